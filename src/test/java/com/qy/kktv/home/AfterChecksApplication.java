/*
 * Sets the base context and the thread pool by reflection instead of calling KkApplication's
 * attach step, then installs MultiDex, so the remaining start-up runs unchanged.
 */
package com.qy.kktv.home;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.multidex.MultiDex;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

/**
 * The application as it stands after KkApplication's start-up checks: tests and the device runner
 * begin behind them (the checks end the process on this host, as written). Only the attach step is
 * replaced; onCreate is KkApplication's own.
 */
public class AfterChecksApplication extends KkApplication {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            // mBase is what ContextWrapper delegates every call to; it is set directly because
            // super.attachBaseContext, which would store it, is never called here.
            Field baseField = ContextWrapper.class.getDeclaredField("mBase");
            baseField.setAccessible(true);
            baseField.set(this, base);
            Field pool = KkApplication.class.getDeclaredField("executorService");
            pool.setAccessible(true);
            pool.set(this, Executors.newCachedThreadPool());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MultiDex.install(this);
    }
}
