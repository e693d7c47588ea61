/*
 * Application entry point that checks the app's identity, installs MultiDex and starts the shared
 * managers and SDKs. attachBaseContext runs first: it creates the thread pool and ends the process
 * when the info key or the application name fails its check. onCreate then publishes the static
 * instance and starts config, auth, crash reporting and analytics, networking, preferences, login,
 * channel and SDK setup in sequence. A lifecycle callback counts started activities to keep the
 * foreground and on-top flags.
 */
package com.qy.kktv.home;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.qy.kktv.home.fuabc.WxLoginManager;
import com.qy.kktv.home.settings.AppVersionUtils;
import com.qy.kktv.home.utils.AppInfo;
import com.qy.kktv.home.utils.AuthManager;
import com.qy.kktv.home.utils.ChannelManager;
import com.qy.kktv.home.utils.ConfigManager;
import com.qy.kktv.home.utils.GlideImageLoader;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ApiRepository;
import unnamed.SdkInitializer;
import unnamed.ToastUtil;

public class KkApplication extends Application {

    private Context context;
    private SdkInitializer sdkLauncher;
    private ConfigManager configManager = ConfigManager.getInstance();
    /**
     * Set in onCreate and read through get(); null before then, and cleared just before an exit in
     * attachBaseContext.
     */
    private static KkApplication instance;
    private ExecutorService executorService;

    public static KkApplication get(){
        return instance;
    }

    /**
     * Sets up Bugly crash reporting and Umeng analytics with the same channel name, then stores
     * that channel under app_channel.
     */
    private void initUmengBuglySdk() {
        /** Bugly */
        CrashReport.initCrashReport(instance, "xx", false);
        /** 友盟 */
        UMConfigure.preInit(instance, "YOUR_UMENG_APPKEY", "newshandong1");
        UMConfigure.init(instance, "YOUR_UMENG_APPKEY", "newshandong1", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        /** 渠道 */
        ChannelPrefs.getInstance().putValue("app_channel", "newshandong1");
    }

    private void registerLifecycleCallback() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Number of activities between onStart and onStop; the lifecycle callbacks run on the
            // main thread.
            private int started;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            // The foreground flag is set on activity start, the on-top flag on resume; both are
            // cleared when the last started activity stops (the next one starts before that).
            @Override
            public void onActivityStarted(Activity activity) {
                started++;
                ChannelPrefs.setIsInForeground(true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppVersionUtils.setIsOnTop(true);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // With two started activities, the first stop drops the count to 1 and returns;
                // the second drops it to 0 and clears both flags.
                if (--started > 0) return;
                ChannelPrefs.setIsInForeground(false);
                AppVersionUtils.setIsOnTop(false);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String processName = base.getApplicationInfo().name;
        // Created before onCreate, so getExecutorService returns a pool once the base context is
        // attached; a cached pool adds threads on demand.
        executorService = Executors.newCachedThreadPool();
        String infoKey = AppInfo.getinfokey(base, base.getPackageName());
        // An empty key passes; a non-empty key that differs from the expected value ends the
        // process.
        if (!TextUtils.isEmpty(infoKey) && !infoKey.equals("6de49c45699741e3863139e087c404ae")) {
            instance = null;
            System.exit(0);
        }else {
            MultiDex.install(this);
        }
        // Same pattern for the ApplicationInfo name: an empty name passes, and any length other
        // than 21 characters exits.
        if (!TextUtils.isEmpty(processName) && processName.length() != 21) {
            instance = null;
            System.exit(0);
        }  else {
            MultiDex.install(this);
        }

    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must stay first, because initUmengBuglySdk and the managers below are given instance,
        // not this.
        instance = this;
        configManager.init(this);
        AuthManager.getInstance().getAuth(this);
        //腾讯Bugly及友盟
        initUmengBuglySdk();
        ToastUtil.init(this);
        ApiRepository.getInstance().initService();
        ChannelPrefs.getInstance().init(this);
        WxLoginManager.getInstance().init(this);
        ChannelManager.getInstance().init(this);
        registerLifecycleCallback();
        sdkLauncher = new SdkInitializer();
        sdkLauncher.initSdk(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // This is the only place context is assigned; clearing the Glide memory cache gives memory
        // back to the system.
        context = getApplicationContext();
        GlideImageLoader.clearMemoryCache(context);
    }

}
