/*
 * Callback pair through which a download reports progress as a percentage or ends with the
 * exception that stopped it.
 */
package com.qy.kktv.home.utils;

import java.io.File;

/**
 * Progress of ApkDownloadTask, on the main thread.
 */
public interface DownloadListener {
    /** Percent done (100 when the file is complete) and the target file. */
    void dnPro(int progress, File file);

    void dnFail(Exception e);
}
