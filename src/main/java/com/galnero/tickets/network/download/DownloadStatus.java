/*
 * Mutable record of one download's paths, progress bytes and failure reason; status and id start
 * at -1.
 */
package com.galnero.tickets.network.download;

public class DownloadStatus {
    public String localPath;
    public String localUri;
    public int status = -1;
    public long id = -1;
    public long bytesSoFar;
    public long totalSize;
    public String reason;
}
