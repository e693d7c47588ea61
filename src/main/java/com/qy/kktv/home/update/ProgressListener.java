/*
 * Package-private progress hook; its arguments come as total length first, then bytes written.
 */
package com.qy.kktv.home.update;

/**
 * Progress of DownloadTask, called on its worker thread.
 */
interface ProgressListener {
    void updateProgress(long fileLength, long writeLength);
}
