/*
 * Wraps one SharedPreferences file, or the app's default preferences, behind typed getters and
 * setters keyed by strings. The constructors resolve the file once and keep a single Editor for
 * the object's life, which every write reuses. The put methods apply asynchronously, while clear
 * and remove commit synchronously and return whether the write succeeded. isNeedReset keeps its
 * start timestamp in the same store, beside the other values.
 */
package com.qy.kktv.home.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class PrefsStore {
    private final SharedPreferences sharedPreferences;
    /**
     * Shared by all writes. Each put applies at once, so no edit is left pending between calls.
     */
    private final SharedPreferences.Editor editor;

    public PrefsStore(Context context) {
        this(context, null, Context.MODE_PRIVATE);
    }

    public boolean clear() {
        editor.clear();
        // commit writes synchronously and returns false if the write failed, unlike the apply used
        // by the put methods.
        return editor.commit();
    }

    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public Set<String> getSet(String key) {
        // Returns null when the key is absent, since null is the default passed.
        return sharedPreferences == null ? null : sharedPreferences.getStringSet(key, null);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public boolean hasContent() {
        // Counts every stored entry, including the start timestamp written by isNeedReset.
        return sharedPreferences.getAll().size() > 0;
    }

    // Clears all values if the last start lies at least 16800 minutes back, then records this start.
    public void isNeedReset() {
        long lastStart = getLong("KFCKEY_LAST_START", 0L);
        // A missing key yields 0, so the first start never clears anything.
        if (lastStart > 0) {
            // Each timestamp is floored to whole minutes before subtracting. For example, a last
            // start of 119999 ms (minute 1) and a current time of 120000 ms (minute 2) give a
            // difference of 1.
            if ((System.currentTimeMillis() / 1000) / 60 - (lastStart / 1000) / 60 >= 16800) {
                clear();
            }
        }
        // Written after any clear, so the new timestamp survives the reset.
        putLong("KFCKEY_LAST_START", System.currentTimeMillis());
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public void putMap(Map<String, String> map) {
        for (String key : map.keySet()) {
            // Each entry is applied separately, and an empty map writes nothing.
            editor.putString(key, map.get(key)).apply();
        }
    }

    public void putSet(String key, Set<String> set) {
        editor.remove(key).apply();
        // With a null set, putStringSet acts as remove, so the key ends up absent.
        editor.putStringSet(key, set).apply();
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public boolean remove(String key) {
        // Commits synchronously and returns the write result.
        return editor.remove(key).commit();
    }

    public PrefsStore(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    /**
     * A null context throws. A null or empty name selects the default preferences and ignores
     * mode; otherwise mode is the mode for getSharedPreferences.
     */
    public PrefsStore(Context context, String name, int mode) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        if (TextUtils.isEmpty(name)) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            sharedPreferences = context.getSharedPreferences(name, mode);
        }
        editor = sharedPreferences.edit();
    }
}
