/*
 * Shared constants: the JSON media type for OkHttp request bodies and five channel-switch intent
 * actions, each a fixed prefix joined to an action suffix.
 */
package com.qy.kktv.home;

import okhttp3.MediaType;

public class AppConstants  {

    public static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Formatted once when the class loads; intents are matched by this action string, so sender
     * and receiver must use the same value.
     */
    public final static String ACTION_CHANNEL_PRE = String.format("%s.action.CALL_CHANNEL_PRE", "com.mitv.gotv91tv.hz");
    public final static String ACTION_CHANNEL_NEXT = String.format("%s.action.CALL_CHANNEL_NEXT", "com.mitv.gotv91tv.hz");
    public final static String ACTION_CHANNEL_BY_ID = String.format("%s.action.CALL_CHANNEL_BY_ID", "com.mitv.gotv91tv.hz");
    public final static String ACTION_CHANNEL_BY_NUM = String.format("%s.action.CALL_CHANNEL_BY_NUM", "com.mitv.gotv91tv.hz");
    public final static String ACTION_CHANNEL_BY_NAME = String.format("%s.action.CALL_CHANNEL_BY_NAME", "com.mitv.gotv91tv.hz");

}
