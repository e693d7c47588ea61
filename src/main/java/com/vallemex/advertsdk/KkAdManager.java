/*
 * Defines the public entry point of the ad SDK. getInstance hands back the single object stored in
 * DefaultAdManager.instance, and callers use it to initialize with an app id, check whether it is
 * initialized, build corner or full-screen ad containers and forward key-up events. The version
 * code comes from SdkVersion, and the version name is a decoded string.
 */
package com.vallemex.advertsdk;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.vallemex.advertsdk.core.DefaultAdManager;
import com.vallemex.advertsdk.core.SdkVersion;
import com.vallemex.advertsdk.core.StringDecoder;
import com.vallemex.advertsdk.core.external.IAdContainer;
import com.vallemex.advertsdk.core.external.listener.SdkInitListener;

public abstract class KkAdManager {
    public Handler mainHandler;

    // 获取单实例
    public static KkAdManager getInstance() {
        // This always returns the same static field, so every caller shares one manager: whatever
        // DefaultAdManager has stored there.
        return DefaultAdManager.instance;
    }

    public abstract void init(Context context, String appId);

    public abstract void init(Context context, String appId, SdkInitListener initListener);

    public abstract boolean isInit();

    // 创建小角广告容器
    public abstract IAdContainer createCornerAdContainer(Context context);

    // 创建全屏广告容器
    public abstract IAdContainer createFullScreenAdContainer(Context context);

    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

    public int getVersionCode() {
        return SdkVersion.VERSION_CODE;
    }

    public String getVersionName() {
        return StringDecoder.decode("", "");
    }
}
