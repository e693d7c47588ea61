// Stand-in for the Xiri (iFlytek) voice SDK's com.iflytek.xiri.AppService (not served here).
// The SDK's service hands the app's channel catalogue and live state to the voice assistant; this stand-in
// records what it receives (read it with getLastChannels / getLastLiveChannel / isLastLivePlaying) and
// passes calls sent to the service ("_rootkey" + "_action" extras) to the registered sub-service.
package com.iflytek.xiri;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.iflytek.xiri.video.channel.ChannelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppService extends Service {
    private static volatile List<ChannelItem> lastChannels = Collections.emptyList();
    private static volatile String lastLiveChannel;
    private static volatile boolean lastLivePlaying;

    private final Map<String, AbstractSubService> subServices = new HashMap<>();

    public static void updateTVChannel(Context context, List<ChannelItem> channels) {
        lastChannels = channels == null ? Collections.<ChannelItem>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(channels));
    }

    public static void notifyTVLiveStatus(Context context, String channelName, boolean playing) {
        lastLiveChannel = channelName;
        lastLivePlaying = playing;
    }

    public static List<ChannelItem> getLastChannels() {
        return lastChannels;
    }

    public static String getLastLiveChannel() {
        return lastLiveChannel;
    }

    public static boolean isLastLivePlaying() {
        return lastLivePlaying;
    }

    synchronized void addSubService(String rootKey, AbstractSubService subService) {
        subServices.put(rootKey, subService);
    }

    synchronized void removeSubService(String rootKey) {
        subServices.remove(rootKey);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            AbstractSubService target;
            synchronized (this) {
                target = subServices.get(intent.getStringExtra("_rootkey"));
            }
            if (target != null) {
                Bundle extras = intent.getExtras();
                target.handleAction(intent.getStringExtra("_action"), extras == null ? new Bundle() : extras);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
