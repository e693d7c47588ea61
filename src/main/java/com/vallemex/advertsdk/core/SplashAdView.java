package com.vallemex.advertsdk.core;

import android.content.Context;
import android.view.ViewGroup;

import com.vallemex.advertsdk.core.external.IAdContainer;

public class SplashAdView extends BaseAdContainer {

    public SplashAdView(Context rootContext) {
        // 创建容器类型为 “splash”
        super(rootContext, AdType.SPLASH);
    }

    @Override
    public void initialize() {
        Long appTimeOut = 5000L;
        EventLogger.logEvent(102, null,
                StringDecoder.decode("", "") + adStatus.getUuid() +
                        StringDecoder.decode("", "") + appTimeOut, null);
        // 超时时间不少于3秒时才采用
        if (appTimeOut >= 3 * 1000) {
            super.timeOut = appTimeOut;
        }
        final AdSlot videoSlot = new AdSlot(
                new FullScreenLayoutHelper(),
                new VideoFileLoader(),
                new VideoAdBinder()
        );
        this.putHolder(SlotType.VIDEO, videoSlot);

        final AdSlot imageSlot = new AdSlot(
                new FullScreenLayoutHelper(),
                new CachedBitmapLoader(),
                new ImageAdBinder()
        );
        this.putHolder(SlotType.IMAGE, imageSlot);
    }

    @Override
    public IAdContainer setParentView(ViewGroup container) {
        // 不需要外部的 parent，此处无用
        return this;
    }
}
