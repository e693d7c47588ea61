package com.vallemex.advertsdk.core;

import android.content.Context;
import android.view.ViewGroup;

import com.vallemex.advertsdk.core.external.IAdContainer;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class FloatAdView extends BaseAdContainer {

    public FloatAdView(Context rootContext) {
        // 创建容器类型为 “float”
        super(rootContext, AdType.FLOAT);
    }

    @Override
    public void initialize() {
        final AdSlot slot = new AdSlot(
                new FloatAdLayout(),
                new CachedBitmapLoader(),
                new ImageAdBinder()
        );
        this.putHolder(SlotType.IMAGE, slot);
    }

    @Override
    public IAdContainer setParentView(ViewGroup container) {
        if (container == null) {
            // parent 为空时直接抛出异常
            throw new AdException(StringDecoder.decode("", ""));
        }

        super.containerRef = new WeakReference<>(container);

        // 埋点
        EventLogger.logEvent(101, null,
                StringDecoder.decode("", "") + adStatus.getUuid()
                        + String.format(Locale.CHINA, StringDecoder.decode("", ""),
                        container.getWidth(),
                        container.getHeight())
                , null);

        return this;
    }
}
