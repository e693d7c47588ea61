/*
 * Runs a task on the Android main thread. If the caller is already on that thread, the task runs
 * at once. Otherwise it is posted to KkAdManager's mainHandler. In both cases an exception from
 * the task is printed and sent through EventLogger.logAsync instead of reaching the caller.
 */
package com.vallemex.advertsdk.core;

import android.os.Looper;
import android.util.Log;

import com.vallemex.advertsdk.KkAdManager;

public final class MainThreadRunner {
    public static final MainThreadRunner instance = new MainThreadRunner();

    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logAsync(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), "", Log.getStackTraceString(e));
            }
        } else {
            // The posted task runs later, so the caller returns before it executes.
            KkAdManager.getInstance().mainHandler.post(() -> {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    EventLogger.logAsync(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), "", Log.getStackTraceString(e));
                }
            });
        }
    }
}
