package com.vallemex.advertsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.InstanceMap;

public final class PrefsHolder {
    public static final InstanceMap<String, PrefsHolder> instances = new InstanceMap<>();
    public static String defaultName = StringDecoder.decode("", "");
    public SharedPreferences prefs;

    public PrefsHolder() {
    }

    public static PrefsHolder getInstance() {
        String name = defaultName;
        // Use the fallback name when the configured one is null or blank
        boolean blank = true;
        if (name != null) {
            for (int i = 0; i < name.length(); i++) {
                if (!Character.isWhitespace(name.charAt(i))) {
                    blank = false;
                    break;
                }
            }
        }
        if (blank) {
            name = StringDecoder.decode("", "");
        }
        PrefsHolder prefsHolder = instances.get(name);
        if (prefsHolder != null) {
            return prefsHolder;
        }
        PrefsHolder created = new PrefsHolder(name, Context.MODE_PRIVATE);
        instances.put(name, created);
        return created;
    }

    public PrefsHolder(String name, int mode) {
        this.prefs = AppContext.getContext().getSharedPreferences(name, mode);
    }
}
