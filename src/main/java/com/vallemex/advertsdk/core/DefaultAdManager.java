package com.vallemex.advertsdk.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.vallemex.advertsdk.KkAdManager;
import com.vallemex.advertsdk.R;
import com.vallemex.advertsdk.core.external.IAdContainer;
import com.vallemex.advertsdk.core.external.listener.SdkInitListener;
import com.vallemex.advertsdk.utils.KKLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 单例广告SDK对外接口类
 */
public class DefaultAdManager extends KkAdManager {

    public static KkAdManager instance = new DefaultAdManager();

    /**
     * 是否初始化过
     */
    public boolean isInit = false;

    /**
     * 构造方法，初始化主线程Handler
     */
    public DefaultAdManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean isInit() {
        return isInit;
    }

    @Override
    public void init(Context context, String appKey, SdkInitListener initListener) {
        if (context == null) {
            if (initListener != null) {
                AdException exception = new AdException(StringDecrypt.decrypt("", ""));
                initListener.onInitFailed(exception);
            } else {
                throw new AdException(StringDecrypt.decrypt("", ""));
            }
            return;
        }
        if (!isInit) {
            try {
                AppContext.setContext(context.getApplicationContext());
                CrashReporter crashHandler = CrashReporter.SingletonHolder.INSTANCE;
                crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                initTracker(context);
                if (appKey == null || appKey.trim().length() == 0) {
                    String name = StringDecrypt.decrypt("", "");
                    String format = AppContext.getContext().getString(R.string.param_not_blank, name);
                    throw new IllegalArgumentException(format);
                }
                configureGlobals();
                ScreenScaler screenScaler = ScreenScaler.Holder.INSTANCE;
                screenScaler.designWidth = 960;
                screenScaler.designHeight = 540;
                screenScaler.updateScreenMetrics(context);
                Application app = (Application) context.getApplicationContext();
                String prefsName = StringDecrypt.decrypt("", "");
                if (!TextUtils.isEmpty(prefsName)) {
                    PrefsHolder.defaultName = prefsName;
                }
                RequestInfo data = DeviceInfoFactory.buildRequestInfo(appKey);
                String url = ApiEndpoint.buildUrl(StringDecrypt.decrypt("", ""));
                JsonRequestFactory.createJsonPost(url, data).addDefaultHeader()
                        .enqueue(new InitCallback(this, initListener, appKey));
            } catch (Exception e) {
                String tag = StringDecrypt.decrypt("", "");
                String event = StringDecrypt.decrypt("", "");
                String logContent = StringDecrypt.decrypt("", "") + Log.getStackTraceString(e);
                EventLogger.logEvent(tag, event, logContent);
                KKLog.e(Log.getStackTraceString(e));
                if (initListener != null) {
                    initListener.onInitFailed(e);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        List<KeyListener> keyListeners = ListenerRegistry.getInstance().keyListeners;
        List<KeyListener> listeners = new ArrayList<>(keyListeners);
        for (KeyListener listener : listeners) {
            if (listener.onKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IAdContainer createFullScreenAdContainer(Context context) {
        return new SplashAdView(context);
    }

    @Override
    public IAdContainer createCornerAdContainer(Context context) {
        return new FloatAdView(context);
    }

    public final void initTracker(Context context) {
        try {
            Class<?> clazz = Class.forName(StringDecrypt.decrypt("", ""));
            Method method = clazz.getMethod(StringDecrypt.decrypt("", ""));
            Object tracker = method.invoke(null);
            Method track = clazz.getMethod(StringDecrypt.decrypt("", ""), Context.class);
            track.invoke(tracker, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void configureGlobals() {
        ConfigData2 settings = ConfigManager.getInstance().config;
        settings.appName = StringDecrypt.decrypt("", "");
        settings.appVersion = StringDecrypt.decrypt("", "");
        settings.channel = StringDecrypt.decrypt("",
                "");
        settings.sdkVersion = StringDecrypt.decrypt("", "");
        ConfigManager.getInstance().timeSync = baseMs -> {
            CacheSettings.baseElapsedMs = baseMs;
            CacheSettings.anchorTimeMs = SystemClock.elapsedRealtime();
        };
    }

    @Override
    public void init(Context context, String appKey) {
        if (context == null) {
            throw new AdException(StringDecrypt.decrypt("", ""));
        }
        if (!isInit) {
            try {
                AppContext.setContext(context.getApplicationContext());
                CrashReporter crashHandler = CrashReporter.SingletonHolder.INSTANCE;
                crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                initTracker(context);
                if (appKey == null || appKey.trim().length() == 0) {
                    String name = StringDecrypt.decrypt("", "");
                    String format = AppContext.getContext().getString(R.string.param_not_blank, name);
                    throw new IllegalArgumentException(format);
                }
                configureGlobals();
                ScreenScaler screenScaler = ScreenScaler.Holder.INSTANCE;
                screenScaler.designWidth = 960;
                screenScaler.designHeight = 540;
                screenScaler.updateScreenMetrics(context);
                Application app = (Application) context.getApplicationContext();
                String prefsName = StringDecrypt.decrypt("", "");
                if (!TextUtils.isEmpty(prefsName)) {
                    PrefsHolder.defaultName = prefsName;
                }
                RequestInfo data = DeviceInfoFactory.buildRequestInfo(appKey);
                String url = ApiEndpoint.buildUrl(StringDecrypt.decrypt("", ""));
                JsonRequestFactory.createJsonPost(url, data).addDefaultHeader()
                        .enqueue(new InitCallback(this, null, appKey));
            } catch (Exception e) {
                String tag = StringDecrypt.decrypt("", "");
                String event = StringDecrypt.decrypt("", "");
                String logContent = StringDecrypt.decrypt("", "") + Log.getStackTraceString(e);
                EventLogger.logEvent(tag, event, logContent);
                KKLog.e(Log.getStackTraceString(e));
            }
        }
    }

    public static boolean setInit(DefaultAdManager instance, boolean isInit) {
        instance.isInit = isInit;
        return isInit;
    }

}
