/*
 * Holds one shared set of playback buffering and loading limits read from the play_settings.prefs
 * store. Until init supplies a Context, every getter returns its built-in default. After init,
 * each getter reads the value stored under its key and falls back to that same default.
 */
package com.qy.kktv.home.settings;

import android.content.Context;

public class PlaySettings {
    private static PlaySettings instance = null;

    private Context context;
    private PrefsStore prefs;

    /**
     * Creates the instance on the first call only. It holds no store until init is called.
     */
    public static PlaySettings getInstance() {
        if (instance == null) {
            synchronized (PlaySettings.class) {
                if (instance == null) {
                    instance = new PlaySettings();
                }
            }
        }
        return instance;
    }

    private PlaySettings() {
    }

    public int getBufferCountTime() {
        return prefs == null ? 10000 : prefs.getInt("buffer_timeout", 10000);
    }

    public long getBufferPeriod() {
        return prefs == null ? 120000L : prefs.getLong("buffer_timeout_period", 120000L);
    }

    public int getBufferTimeout() {
        return prefs == null ? 20000 : prefs.getInt("buffer_max_timeout", 20000);
    }

    public int getLoadingRepeatTimes() {
        return prefs == null ? 0 : prefs.getInt("loading_repeat_times", 0);

    }

    public int getLoadingTimeout() {
        return prefs == null ? 3000 : prefs.getInt("loading_timeout", 3000);
    }

    public int getLoadingTimeout(String str) {
        return getLoadingTimeout();
    }

    public int getMaxFrequency() {
        return prefs == null ? 5 : prefs.getInt("buffer_times", 5);
    }

    /**
     * Must run before the getters can read stored values. Calling it again replaces the store with
     * a new one over the same file name.
     */
    public void init(Context context) {
        this.context = context;
        prefs = new PrefsStore(context, "play_settings.prefs");
        loadData();
    }

    private void loadData() {
    }
}
