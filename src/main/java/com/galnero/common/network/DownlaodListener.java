/*
 * Callbacks for a download: its start, progress as total and current, the finished file, or a
 * failure message.
 */
package com.galnero.common.network;

import java.io.File;

public interface DownlaodListener {
    void onSuccess(File file);
    void onFailure(String msg);
    void onLoading(long total, long current, boolean isUploading);
    void onStart();
}
