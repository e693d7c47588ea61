/*
 * Turns channel-switch requests into actions on the player, whether they come from service intents
 * or direct static calls. onStartCommand reads the action and its string extra and dispatches to
 * one of the static methods. Each of those checks LiveMainActivity.isLive(). When a player is
 * live, it broadcasts the action so that player can react. Otherwise the ID, name and number
 * methods start PlayerMainActivity with the same action and extras, while previous and next do
 * nothing. Every request except previous and next carries from_voice set to true.
 */
package com.qy.kktv.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.PlayerMainActivity;

public class VoiceChannelService extends BaseService {



    public static void changeChannelById(Context context, String params){
        if(context == null || TextUtils.isEmpty(params)) {
            return;
        }

        Intent event = new Intent(AppConstants.ACTION_CHANNEL_BY_ID);
        event.putExtra("from_voice", true);

        boolean isLive = LiveMainActivity.isLive();
        if (isLive) {
            event.putExtra("channel_id",params);
            context.sendBroadcast(event);
        } else {
            event.putExtra("channel_id",params);
            event.setClass(context, PlayerMainActivity.class);
            // Required because the application context that onStartCommand passes in is not an
            // activity.
            event.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(event);
        }

    }

    public static void changeChannelByName(Context context, String params) {
        // Unlike the other methods, this one does not check context, so callers must pass a
        // non-null one.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        consoleInfo("changeChannelByName===="+params);
        Intent event = new Intent(AppConstants.ACTION_CHANNEL_BY_NAME);
        boolean isLive = LiveMainActivity.isLive();
        if (isLive) {
            consoleInfo("changeChannelByName===="+"111=="+params);
            event.putExtra("channel_name", params);
            event.putExtra("from_voice", true);
            context.sendBroadcast(event);
        } else {
            consoleInfo("changeChannelByName===="+"222=="+params);
            event.putExtra("channel_name", params);
            event.putExtra("from_voice", true);
            event.setClass(context, PlayerMainActivity.class);
            event.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the name path adds CLEAR_TOP, which removes activities above an existing
            // PlayerMainActivity in its task.
            event.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(event);
        }
    }

    public static void changeChannelByNum(Context context, String params) {
        consoleInfo("changeChannelByNum===paramas=>>>"+params);
        // Accepts one to four digits, e.g. "7" or "0123"; "12345", "-3" or "1a" return early. Four
        // digits keep parseInt within range, at most 9999.
        if (TextUtils.isEmpty(params)||!TextUtils.isDigitsOnly(params)||params.length()>4) {


            return;
        }
        Intent event = new Intent(AppConstants.ACTION_CHANNEL_BY_NUM);
        event.putExtra("from_voice", true);
        boolean isLive = LiveMainActivity.isLive();
        if (isLive) {
            consoleInfo("changeChannelByNum=="+"111=="+params);
            // Sent as an int, although onStartCommand reads channel_num as a string extra.
            event.putExtra("channel_num", Integer.parseInt(params));
            context.sendBroadcast(event);
        } else {
            consoleInfo("changeChannelByNum=="+"22=="+params);
            event.putExtra("channel_num", Integer.parseInt(params));
            event.setClass(context, PlayerMainActivity.class);
            event.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(event);
        }
    }

    /**
     * Only broadcasts; when no player is live, the request is dropped.
     */
    public static void changeChannelPre(Context context) {
        if(context == null){
            return;
        }
        boolean isLive = LiveMainActivity.isLive();
        if (isLive) {
            context.sendBroadcast(new Intent(AppConstants.ACTION_CHANNEL_PRE));
        }
    }

    public static void changeChannelNext(Context context) {
        if(context == null){
            return;
        }
        boolean isLive = LiveMainActivity.isLive();
        if (isLive) {
            context.sendBroadcast(new Intent(AppConstants.ACTION_CHANNEL_NEXT));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed and then call this
        // with a null intent.
        if(intent == null) {
            return START_STICKY;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return START_STICKY;
        }

        // Any failure, such as a rejected startActivity, is swallowed so that the service keeps
        // running.
        try {
            if (action.equals(AppConstants.ACTION_CHANNEL_PRE)) {
                changeChannelPre(getApplicationContext());
            } else if (action.equals(AppConstants.ACTION_CHANNEL_NEXT)) {
                changeChannelNext(getApplicationContext());
            } else if (action.equals(AppConstants.ACTION_CHANNEL_BY_ID) ) {
                changeChannelById(getApplicationContext(),intent.getStringExtra("channel_id"));
            } else if (action.equals(AppConstants.ACTION_CHANNEL_BY_NUM)) {
                changeChannelByNum(getApplicationContext(),intent.getStringExtra("channel_num"));
            } else if (action.equals(AppConstants.ACTION_CHANNEL_BY_NAME)) {
                changeChannelByName(getApplicationContext(),intent.getStringExtra("channel_name"));
            }
        }catch (Throwable ignored){}
        return START_STICKY;
    }

    // Logging is disabled; messages are discarded.
    public static void consoleInfo(String msg) {}

}
