/*
 * Records the requested url in AppState as the current link. It logs the channel, adding the
 * resolved url only when that url is non-empty and differs from the requested one.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qy.kktv.state.AppState;

/**
 * Publishes what the play window now shows once a source is prepared: the url asked for becomes
 * the app's current link (AppState, which tells P2P links apart).
 */
public class WindowUtil {

    public static void sendWindow(Context context, String url, String realUrl, String channelId) {
        // A null url is stored as an empty string, so this call never hands AppState a null.
        AppState.getInstance().setLink(url == null ? "" : url);
        LogUtil.d("WindowUtil", "playing channel=" + channelId + " url=" + url
                + (TextUtils.isEmpty(realUrl) || TextUtils.equals(url, realUrl) ? "" : " real=" + realUrl));
    }
}
