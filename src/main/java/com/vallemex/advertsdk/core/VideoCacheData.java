/*
 * Ad data for a video ad: its URL plus an open handle on the cached file.
 */
package com.vallemex.advertsdk.core;

import java.io.FileDescriptor;
import java.io.InputStream;

public class VideoCacheData extends AdData2 {
    public String videoUrl;
    // the cached video file, opened
    public FileDescriptor videoFd;
    // the stream that owns videoFd, held so that collecting it does not close the descriptor
    public InputStream videoStream;

    public VideoCacheData(AdModel adModel) {
        super(adModel);
    }

    /**
     * Keyed by video URL, so ads with the same URL share a key; null until videoUrl is set.
     */
    public String getCacheKey() {
        return videoUrl;
    }
}
