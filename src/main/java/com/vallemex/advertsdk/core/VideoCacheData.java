package com.vallemex.advertsdk.core;

import java.io.FileDescriptor;

public class VideoCacheData extends AdData2 {
    public String videoUrl;
    // the cached video file, opened
    public FileDescriptor videoFd;

    public VideoCacheData(AdModel adModel) {
        super(adModel);
    }

    public String getCacheKey() {
        return videoUrl;
    }
}
