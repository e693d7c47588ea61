package com.vallemex.advertsdk.core;

import android.content.Context;
import android.view.ViewGroup;

import com.vallemex.advertsdk.core.external.IAdContainer;

public class SplashAdView extends BaseAdContainer {

    public SplashAdView(Context rootContext) {
        // 创建容器类型为 “splash”
        super(rootContext, ContainerType.SPLASH);
    }

    @Override
    public void initialize() {
        Long appTimeOut = 5000L;
        EventLogger.logError(102, null,
                StringDecoder.decode("", "") + adRequest.getUuid() +
                        StringDecoder.decode("", "") + appTimeOut, null);
        // 超时时间不少于3秒时才采用
        if (appTimeOut >= 3 * 1000) {
            super.timeOut = appTimeOut;
        }
        final AdSlot videoSlot = new AdSlot(
                new FullSizeAdLayout(),
                new VideoFileLoader(),
                new VideoAdBinder()
        );
        this.putHolder(MediaType.VIDEO, videoSlot);

        final AdSlot imageSlot = new AdSlot(
                new FullSizeAdLayout(),
                new CachedBitmapLoader(),
                new ImageAdBinder()
        );
        this.putHolder(MediaType.IMAGE, imageSlot);
    }

    @Override
    public IAdContainer setParentView(ViewGroup container) {
        // 不需要外部的 parent，此处无用
        return this;
    }
}
