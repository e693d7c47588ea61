/*
 * Callbacks reporting transfer progress as a percentage and each file's start and outcome.
 */
package com.qy.kktv.home.utils;

import java.io.File;

public interface TransferListener {
    void onUploadingProgressUpdate(int percent);

    void onUploadingFile(File file, boolean success);

    void onDownloadingFile(File file, boolean success);
}
