/*
 * Listener for a download's stages: start, progress, and then success with the file, error, or
 * cancel.
 */
package com.qy.kktv.home.update;

import java.io.File;

/**
 * Events of one download (DownloadManager / DownloadTask2), delivered on the main thread.
 */
public interface DownloadCallback {
    void onStarted();

    /** Bytes written so far and the total expected. */
    void onLoading(long current, long total);

    void onSuccess(File file);

    /** The cause may be null when the download gave no file. */
    void onError(Throwable throwable);

    void onCancelled();
}
