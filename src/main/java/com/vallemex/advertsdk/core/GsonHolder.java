/*
 * One Gson instance shared across the SDK through a static field.
 */
package com.vallemex.advertsdk.core;

import com.google.gson.Gson;

public class GsonHolder {
    public static final Gson gson = new Gson();
}
