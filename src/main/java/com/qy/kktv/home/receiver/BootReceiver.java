/*
 * Starts the app's launcher activity about five seconds after a broadcast that ChannelPrefs treats
 * as a real boot, if auto-start is on. The static launchActivity is shared with BootService. It
 * does nothing while the app is in the foreground, and shows a toast instead when there is no
 * network. Every failure is caught and dropped.
 */
package com.qy.kktv.home.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.utils.NetworkUtils;

import unnamed.ToastUtil;

public class BootReceiver extends BroadcastReceiver {

    // 开机延迟启动
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (ChannelPrefs.getInstance().isRealBoot(intent.getAction())  
               && ChannelPrefs.getInstance().isAutoStart()) {
                // The delayed launch is posted to the main looper; onReceive returns before it
                // runs.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchActivity(context, "");
                    }
                }, 5 * 1000);
            }
        } catch (Throwable e) {}
    }

    /**
     * Starts BootService; if startService throws, it falls back to launching the activity
     * directly.
     */
    private void launchBootService(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, BootService.class);
            context.startService(intent);
        } catch (Throwable e) {
            launchActivity(context, "service fail");
        }
    }

    public static void launchActivity(Context context, String fromService) {
        if (ChannelPrefs.getIsInForeground()) {
            return;
        }
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtil.show("网络连接失败，请先检查网络");
                return;
            }
            Intent launchIntentForPackage = context.getPackageManager().
                    getLaunchIntentForPackage(context.getPackageName());
            // A null launch intent, when the package has no launcher entry, means nothing is
            // started.
            if (launchIntentForPackage != null) {
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
                // context such as a receiver or service.
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntentForPackage);
            }
        } catch (Throwable e) {}
    }
}
