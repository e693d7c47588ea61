/*
 * An eagerly built process-wide holder: one settings object and one OkHttp client shared by SDK
 * calls, plus a time hook that stays null until someone sets it.
 */
package com.vallemex.advertsdk.core;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the SDK's settings, its HTTP client and the hook that takes the server time.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public final ConfigData2 config = new ConfigData2();
    public final OkHttpClient httpClient;
    public TimeSync timeSync;

    public ConfigManager() {
        // Every call through this client passes the crypto interceptor, with a 10 s connect
        // timeout and a 20 s read timeout.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new CryptoInterceptor())
                .build();
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public interface TimeSync {
        /** Takes the server time (ms) that an answer carries. */
        void syncTime(Long serverTime);
    }
}
