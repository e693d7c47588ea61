/*
 * Keeps an in-memory snapshot of the stored User-Agent overrides, keyed by play url. freshData
 * must run before the lookups return anything, since the map starts empty. Lookups never touch the
 * preferences themselves.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qy.kktv.home.KkApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * User-Agent overrides by play url, kept in the "url_user_agent" preferences. freshData loads
 * them into memory (LoginActivity does so at start); hasKey and findValue read that copy.
 */
public class PrefsStore {
    private static final String PREFS_NAME = "url_user_agent";
    private static final PrefsStore INSTANCE = new PrefsStore();

    /**
     * volatile together with whole-map replacement means each reader sees either the old snapshot
     * or the new one, never a half-filled map.
     */
    private volatile Map<String, String> values = new HashMap<>();

    private PrefsStore() {
    }

    public static PrefsStore getInst() {
        return INSTANCE;
    }

    /**
     * Reloads the stored overrides; without an application context the copy stays as it was.
     */
    public void freshData() {
        Context context = KkApplication.get();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, String> fresh = new HashMap<>();
        // Only String values are kept, and any other stored type is dropped.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                fresh.put(entry.getKey(), (String) entry.getValue());
            }
        }
        // The new map is built completely before it is published in one assignment.
        values = fresh;
    }

    public boolean hasKey(String url) {
        // A null or empty url is always false, even if such a key was stored.
        return !TextUtils.isEmpty(url) && values.containsKey(url);
    }

    public String findValue(String url) {
        // Returns null for a null url, an unknown url, or before freshData has loaded anything.
        return url == null ? null : values.get(url);
    }
}
