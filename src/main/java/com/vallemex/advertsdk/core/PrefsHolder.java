package com.vallemex.advertsdk.core;

import android.content.SharedPreferences;

import unnamed.InstanceMap;

public final class PrefsHolder {
    public static final InstanceMap<String, PrefsHolder> instances = new InstanceMap<>();
    public static String defaultName = StringDecoder.decode("", "");
    public SharedPreferences prefs;

    public PrefsHolder() {
    }

    public static PrefsHolder getInstance() {
        String str = defaultName;
        // Use the fallback name when the configured one is null or blank
        boolean blank = true;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    blank = false;
                    break;
                }
            }
        }
        if (blank) {
            str = StringDecoder.decode("", "");
        }
        PrefsHolder prefsHolder = (PrefsHolder) instances.get(str);
        if (prefsHolder != null) {
            return prefsHolder;
        }
        PrefsHolder prefsHolder2 = new PrefsHolder(str, 0);
        instances.put(str, prefsHolder2);
        return prefsHolder2;
    }

    public PrefsHolder(String str, int i) {
        this.prefs = AppContext.getContext().getSharedPreferences(str, i);
    }
}
