package com.qy.kktv.home;

import okhttp3.MediaType;

/**
 * Shared network constants.
 */
public class NetConstants {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
}
