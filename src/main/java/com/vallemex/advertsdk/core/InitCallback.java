package com.vallemex.advertsdk.core;

import android.text.TextUtils;
import android.util.Log;

import com.vallemex.advertsdk.core.external.listener.SdkInitListener;
import com.vallemex.advertsdk.utils.KKLog;

import java.net.ConnectException;

import okhttp3.Call;

/**
 * SDK初始化回调类
 * 处理SDK初始化成功或失败的逻辑，缓存配置信息和用户标识
 */
public class InitCallback extends BaseCallback<AdvertInfo> {

    public final DefaultAdManager manager;
    public final SdkInitListener initListener;
    public final String appKey;

    /**
     * 构造函数
     * @param manager 广告管理器实例
     * @param initListener 初始化监听器
     * @param appKey 应用密钥
     */
    public InitCallback(DefaultAdManager manager, SdkInitListener initListener, String appKey) {
        this.manager = manager;
        this.initListener = initListener;
        this.appKey = appKey;
    }

    /**
     * 初始化成功处理方法
     * 缓存服务器返回的配置信息，设置初始化状态，记录日志
     * @param o 服务器返回的SDK信息对象
     */
    @Override
    public void onSuccess(Object o) {
        AdvertInfo advertInfo = (AdvertInfo) o;
        String logTag = StringDecrypt.decrypt("", "");
        KKLog.i(logTag + advertInfo.appId);
        DefaultAdManager.setInit(manager, true);
        // 缓存服务器返回信息
        if (!TextUtils.isEmpty(advertInfo.advertUrl)) {
            ApiEndpoint.setBaseUrl(advertInfo.advertUrl);
        }
        if (!TextUtils.isEmpty(advertInfo.buryingUrl)) {
            ApiEndpoint.setApiHost(advertInfo.buryingUrl);
        }
        PrefsHolder prefsHolder = PrefsHolder.getInstance();
        String appKeyKey = StringDecrypt.decrypt("", "");
        prefsHolder.prefs.edit().putString(appKeyKey, appKey).apply();
        prefsHolder = PrefsHolder.getInstance();
        String appIdKey = StringDecrypt.decrypt("", "");
        prefsHolder.prefs.edit().putString(appIdKey, advertInfo.appId).apply();
        prefsHolder = PrefsHolder.getInstance();
        String didKey = StringDecrypt.decrypt("", "");
        prefsHolder.prefs.edit().putLong(didKey, advertInfo.did).apply();
        CacheSettings.cachedHost = advertInfo.ip;
        String perspective = StringDecrypt.decrypt("", "");
        String eventName = StringDecrypt.decrypt("", "");
        String message = StringDecrypt.decrypt("", "") + advertInfo.appId
                + StringDecrypt.decrypt("", "") + advertInfo.did;
        EventLogger.logEvent(perspective, eventName, message);
        AdCacheHost adCacheHost = AdCacheHost.InstanceHolder.INSTANCE;
        TaskExecutor executor = ThreadConfig.taskExecutor;
        CacheCleanupTask cleanupTask = new CacheCleanupTask(adCacheHost);
        executor.executor.execute(cleanupTask);
        if (initListener != null) {
            initListener.onInitSuccess();
        }
    }

    /**
     * 初始化失败处理方法
     * 网络异常时清空广告URL，记录错误日志，回调失败监听器
     * @param call OkHttp请求调用对象
     * @param e 异常对象
     */
    @Override
    public void onFailure(Call call, Exception e) {
        if (e instanceof ConnectException) {
            ApiEndpoint.setBaseUrl(null);
        }
        String logTag = StringDecrypt.decrypt("", "");
        KKLog.e(logTag + e.getMessage());
        // 记录错误日志
        String tag = StringDecrypt.decrypt("", "");
        String event = StringDecrypt.decrypt("", "");
        String logContent = StringDecrypt.decrypt("", "") + Log.getStackTraceString(e);
        EventLogger.logEvent(tag, event, logContent);
        if (e instanceof AdException) {
            PrefsHolder prefsHolder = PrefsHolder.getInstance();
            String key = StringDecrypt.decrypt("", "");
            if (!TextUtils.isEmpty(prefsHolder.prefs.getString(key, ""))) {
                // 清空配置
                String configTag = StringDecrypt.decrypt("", "");
                Logger.info(configTag + e.getMessage());
                String clearTag = StringDecrypt.decrypt("", "");
                String clearEvent = StringDecrypt.decrypt("", "");
                String content = StringDecrypt.decrypt("", "") + e.getMessage();
                EventLogger.logEvent(clearTag, clearEvent, content);
                PrefsHolder.getInstance().prefs.edit().remove(StringDecrypt.decrypt("", "")).apply();
                PrefsHolder.getInstance().prefs.edit().remove(StringDecrypt.decrypt("", "")).apply();
                PrefsHolder.getInstance().prefs.edit().remove(StringDecrypt.decrypt("", "")).apply();
            }
        }
        if (initListener != null) {
            initListener.onInitFailed(e);
        }
    }
}
