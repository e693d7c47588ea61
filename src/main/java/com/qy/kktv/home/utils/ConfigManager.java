/*
 * Process-wide singleton that keeps only the application context given to init; init needs a
 * non-null context because it calls getApplicationContext on it.
 */
package com.qy.kktv.home.utils;

import android.content.Context;

/**
 * Holds the application context that the app's configuration is read with; KkApplication
 * initialises it first thing in onCreate.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private Context context;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
