package com.qy.kktv.home.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * Wraps one SharedPreferences, with a single Editor shared by all writes. put* calls apply
 * asynchronously, while clear and remove commit synchronously and return the result.
 */
public class PrefsStore {
    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;

    public PrefsStore(Context context) {
        this(context, null, 0);
    }

    public boolean clear() {
        editor.clear();
        return editor.commit();
    }

    public boolean contains(String str) {
        return sharedPreferences.contains(str);
    }

    public boolean getBoolean(String str) {
        return sharedPreferences.getBoolean(str, false);
    }

    public boolean getBoolean(String str, boolean z) {
        return sharedPreferences.getBoolean(str, z);
    }

    public int getInt(String str) {
        return sharedPreferences.getInt(str, 0);
    }

    public int getInt(String str, int i) {
        return sharedPreferences.getInt(str, i);
    }

    public long getLong(String str) {
        return sharedPreferences.getLong(str, 0);
    }

    public long getLong(String str, long j) {
        return sharedPreferences.getLong(str, j);
    }

    public Set<String> getSet(String str) {
        return sharedPreferences == null ? null : sharedPreferences.getStringSet(str, null);
    }

    public String getString(String str) {
        return sharedPreferences.getString(str, "");
    }

    public String getString(String str, String str2) {
        return sharedPreferences.getString(str, str2);
    }

    public boolean hasContent() {
        return sharedPreferences.getAll().size() > 0;
    }

    // Clears all values if the last start lies at least 16800 minutes back, then records this start.
    public void isNeedReset() {
        long j2 = getLong("KFCKEY_LAST_START", 0L);
        if (j2 > 0) {
            // Both times are cut to whole minutes first. 16800 minutes is 11 days 16 hours. If the
            // clock has moved backwards, the difference is negative and nothing is cleared.
            if ((System.currentTimeMillis() / 1000) / 60 - (j2 / 1000) / 60 >= 16800) {
                clear();
            }
        }
        // Always written, including right after clear, so the next start has a reference time.
        putLong("KFCKEY_LAST_START", System.currentTimeMillis());
    }

    public void putBoolean(String str, boolean z) {
        editor.putBoolean(str, z).apply();
    }

    public void putInt(String str, int i) {
        editor.putInt(str, i).apply();
    }

    public void putLong(String str, long j) {
        editor.putLong(str, j).apply();
    }

    public void putMap(Map<String, String> map) {
        for (String str : map.keySet()) {
            // Each entry is applied on its own rather than in one batch.
            editor.putString(str, map.get(str)).apply();
        }
    }

    public void putSet(String str, Set<String> set) {
        // The old key is removed before the new set is stored.
        editor.remove(str).apply();
        editor.putStringSet(str, set).apply();
    }

    public void putString(String str, String str2) {
        editor.putString(str, str2).apply();
    }

    public boolean remove(String str) {
        return editor.remove(str).commit();
    }

    public PrefsStore(Context context, String str) {
        this(context, str, 0);
    }

    /**
     * A null context throws. A null or empty name selects the default preferences and ignores i;
     * otherwise i is the mode for getSharedPreferences, where 0 is MODE_PRIVATE.
     */
    public PrefsStore(Context context, String str, int i) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        if (TextUtils.isEmpty(str)) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            sharedPreferences = context.getSharedPreferences(str, i);
        }
        editor = sharedPreferences.edit();
    }
}
