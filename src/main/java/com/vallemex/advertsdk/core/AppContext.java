/*
 * Supplies an application Context to the rest of the SDK. A caller may set one explicitly;
 * otherwise getContext resolves the running Application once through reflection and caches it in
 * the static field.
 */
package com.vallemex.advertsdk.core;

import android.app.Application;
import android.content.Context;

public class AppContext {

    public static Context context;

    /**
     * 外部主动传入上下文
     */
    public static void setContext(Context tmp) {
        context = tmp;
    }

    /**
     * 自动解析上下文源
     */
    public static Context resolveApplication() {
        try {
            // Reflection gets the current process object from a static method, then asks it for
            // its Application. Any failure, including a null result, reaches the caller as a
            // NullPointerException.
            Class<?> activityThreadClass = Class.forName(StringDecoder.decode("", ""));
            Object activityThread = activityThreadClass.getMethod(StringDecoder.decode("", "")).invoke(null);
            Object app = activityThreadClass.getMethod(StringDecoder.decode("", "")).invoke(activityThread);
            if (app == null) {
                throw new NullPointerException(StringDecoder.decode("", ""));
            }
            return (Application) app;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new NullPointerException(StringDecoder.decode("", ""));
        }
    }

    public static Context getContext() {
        if (null != context) {
            return context;
        }
        // Resolution runs only while no context has been set. After that, the cached context is
        // returned.
        setContext(resolveApplication());
        return context;
    }

}
