/*
 * Handles media-mount broadcasts by looking for channels.txt at the mount path, then reading it
 * and saving its channels as own channels on a background thread. The toast and the
 * UpdateSelfBuild bus event are posted back to the main looper.
 */
package com.qy.kktv.home.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qy.kktv.home.d.SelfBeanData;
import com.qy.kktv.home.d.UpdateSelfBuild;
import com.qy.kktv.home.utils.CustomChannelUtil;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.RxBus;

import java.io.File;

import unnamed.ToastUtil;

/**
 * When a USB drive is mounted while the player runs, an own-channel list at its root
 * (channels.txt, "name,url" lines as in the LAN upload) is added to the own channels.
 */
public class DeviceUsbReceiver extends BroadcastReceiver {
    static final String CHANNEL_FILE = "channels.txt";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent == null || !Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        // The mount intent's data is the mount point as a file URI; without a path there is
        // nowhere to look.
        if (data == null || data.getPath() == null) {
            return;
        }
        final File file = new File(data.getPath(), CHANNEL_FILE);
        if (!file.isFile()) {
            return;
        }
        // The background thread runs after onReceive returns, so it holds the application context
        // instead of the receiver's context.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SelfBeanData beanData;
                try {
                    beanData = CustomChannelUtil.readChannels(file);
                    CustomChannelUtil.refreshCustomChannels(appContext, beanData.getData());
                } catch (Exception e) {
                    LogUtil.e("DeviceUsbReceiver", "import failed: " + e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Decides by what was read, not by what was stored: an empty file gives
                        // the failure toast even though refreshCustomChannels has already run.
                        if (beanData.getData() != null && !beanData.getData().isEmpty()) {
                            ToastUtil.show("成功添加自建频道");
                            RxBus.getDefault().post(new UpdateSelfBuild());
                        } else {
                            ToastUtil.show("添加频道失败");
                        }
                    }
                });
            }
        }, "usb-channels").start();
    }
}
