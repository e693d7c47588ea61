package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

/**
 * Bridge to the play-source plug-in (miui.apk, a separate host program that AppUtils extracts to
 * the "dex" folder). When the plug-in is there, its entry class PLUGIN_ENTRY is loaded and each
 * call goes to its method of the same name and parameters. Without a plug-in, or when a call
 * fails, a url is handed on unchanged and the other calls do nothing.
 */
class AdminBridge {
    private static final String TAG = "AdminBridge";
    static final String PLUGIN_ENTRY = "com.miui.plugin.PlayCore";

    private Object core;
    private Context context;

    /**
     * Loads the plug-in's entry class, when the plug-in file exists, and hands it the context.
     */
    synchronized void attachContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (core != null) {
            return;
        }
        File plugin = AppUtils.getPluginFile(this.context);
        if (!plugin.isFile()) {
            Log.i(TAG, "no plug-in, urls are played as given");
            return;
        }
        try {
            File optimized = this.context.getDir("dex_opt", Context.MODE_PRIVATE);
            DexClassLoader loader = new DexClassLoader(plugin.getAbsolutePath(), optimized.getAbsolutePath(),
                    null, getClass().getClassLoader());
            Class<?> entry = loader.loadClass(PLUGIN_ENTRY);
            core = entry.getDeclaredConstructor().newInstance();
            invoke("attachContext", new Class<?>[]{Context.class}, this.context);
        } catch (Throwable e) {
            Log.w(TAG, "plug-in not loaded", e);
            core = null;
        }
    }

    void beginApp(Bundle extras) {
        invoke("beginApp", new Class<?>[]{Bundle.class}, extras);
    }

    void stopApp() {
        invoke("stopApp", new Class<?>[0]);
    }

    /**
     * The url the player should open for url: the plug-in's answer, or url itself.
     */
    String parseChannel(String url) {
        Object result = invoke("parseChannel", new Class<?>[]{String.class}, url);
        return result instanceof String ? (String) result : url;
    }

    /**
     * Programme information the plug-in gives for a channel; null without a plug-in.
     */
    String parseEpgInfo(String url, String epgId, boolean fullInfo) {
        Object result = invoke("parseEpgInfo", new Class<?>[]{String.class, String.class, boolean.class}, url, epgId, fullInfo);
        return result instanceof String ? (String) result : null;
    }

    void stopPlay(String url) {
        invoke("stopPlay", new Class<?>[]{String.class}, url);
    }

    void adjustShopBanner(String url, ImageView image) {
        invoke("adjustShopBanner", new Class<?>[]{String.class, ImageView.class}, url, image);
    }

    void hookView(View[] views) {
        invoke("hookView", new Class<?>[]{View[].class}, (Object) views);
    }

    private synchronized Object invoke(String name, Class<?>[] types, Object... args) {
        if (core == null) {
            return null;
        }
        try {
            Method method = core.getClass().getMethod(name, types);
            return method.invoke(core, args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Throwable e) {
            Log.w(TAG, "plug-in call " + name + " failed", e);
            return null;
        }
    }
}
