/*
 * Subclasses of this Handler supply three download callbacks: success with path and content URI,
 * progress in bytes so far over total, and failure with a reason.
 */
package com.galnero.tickets.network.download;

import android.os.Handler;

public abstract class DownloadHandler extends Handler {
    /**
     * 下载成功
     */
    public abstract void doDownloadSuccess(String path, String contentUri);

    /**
     * 下载进度
     */
    public abstract void doDownloadProgress(long downloadSoFar, long downloadTotalSize);

    /**
     * 下载失败
     */
    public abstract void doDownloadFail(String reason);
}
