/*
 * Builds request URLs from a base URL and an API host, both cached in static fields and stored in
 * shared preferences through PrefsHolder. buildUrl and getApiHost fill their field on first use
 * from preferences, with a default when nothing is stored. setBaseUrl and setApiHost write the new
 * value to preferences and then cache it. Every path makes sure the cached value starts with one
 * of two accepted prefixes and prepends a decoded prefix otherwise, so later calls reuse the
 * normalized value without reading preferences again.
 */
package com.vallemex.advertsdk.core;

import android.text.TextUtils;

public class ApiEndpoint {

    static {
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
    }

    /**
     * Cached, normalized base URL. While it is null or empty, buildUrl reloads it from
     * preferences.
     */
    public static String baseUrl;
    public static String apiHost;

    public static String buildUrl(String action) {
        StringBuilder builder = new StringBuilder();
        // Only the first call, or a call after the field is cleared, reads preferences. Later
        // calls just concatenate the cached URL and the action.
        if (TextUtils.isEmpty(baseUrl)) {
            PrefsHolder prefsHolder = PrefsHolder.getInstance();
            String tag = StringDecoder.decode("", "");

            Environment env;
            // When the two decoded values are equal, the production environment is forced and any
            // saved environment key is ignored.
            if (StringDecoder.decode("", "").equals(StringDecoder.decode("", ""))) {
                env = Environment.PROD;
            } else {
                String envKey = StringDecoder.decode("", "");
                String savedEnv = prefsHolder.prefs.getString(envKey, null);
                if (TextUtils.isEmpty(savedEnv)) {
                    env = Environment.getEnvironment(StringDecoder.decode("", ""));
                } else {
                    env = Environment.getEnvironment(savedEnv);
                }
            }

            // A URL stored under the tag overrides the host of the chosen environment.
            baseUrl = prefsHolder.prefs.getString(tag, env.getHost());
            if (!baseUrl.startsWith(StringDecoder.decode("", "")) && !baseUrl.startsWith(StringDecoder.decode("", ""))) {
                baseUrl = StringDecoder.decode("", "") + baseUrl;
            }
        }
        builder.append(baseUrl).append(action);
        return builder.toString();
    }

    public static void setBaseUrl(String baseurl) {
        PrefsHolder prefsHolder = PrefsHolder.getInstance();
        String tag = StringDecoder.decode("", "");
        // Preferences keep the raw value and only the in-memory copy gets the prefix. A null
        // argument leaves baseUrl null, so the next buildUrl call reloads it from preferences.
        prefsHolder.prefs.edit().putString(tag, baseurl).apply();
        if (null != baseurl && !baseurl.startsWith(StringDecoder.decode("", "")) && !baseurl.startsWith(StringDecoder.decode("", ""))) {
            baseurl = StringDecoder.decode("", "") + baseurl;
        }
        baseUrl = baseurl;
    }

    public static void setApiHost(String host) {
        PrefsHolder prefsHolder = PrefsHolder.getInstance();
        String tag = StringDecoder.decode("", "");
        prefsHolder.prefs.edit().putString(tag, host).apply();
        if (null != host && !host.startsWith(StringDecoder.decode("", "")) && !host.startsWith(StringDecoder.decode("", ""))) {
            host = StringDecoder.decode("", "") + host;
        }
        apiHost = host;
    }

    public static String getApiHost() {
        // Follows the same lazy pattern as buildUrl, but uses a single decoded default host and no
        // environment lookup.
        if (TextUtils.isEmpty(apiHost)) {
            PrefsHolder prefsHolder = PrefsHolder.getInstance();
            String tag = StringDecoder.decode("", "");
            String host = StringDecoder.decode("", "");
            apiHost = prefsHolder.prefs.getString(tag, host);
            if (!apiHost.startsWith(StringDecoder.decode("", "")) && !apiHost.startsWith(StringDecoder.decode("", ""))) {
                apiHost = StringDecoder.decode("", "") + apiHost;
            }
        }
        return apiHost;
    }
}
