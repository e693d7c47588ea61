/*
 * Each environment holds a host string fixed at class load, and getEnvironment matches names
 * case-insensitively.
 */
package com.vallemex.advertsdk.core;

/**
 * Ad server environments with their default hosts (hidden strings). The host in use can be
 * replaced with ApiEndpoint.setBaseUrl.
 */
public enum Environment {
    PROD(StringDecoder.decode("", "")),
    TEST(StringDecoder.decode("", "")),
    DEV(StringDecoder.decode("", ""));

    private final String host;

    Environment(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public static Environment getEnvironment(String name) {
        for (Environment env : values()) {
            if (env.name().equalsIgnoreCase(name)) {
                return env;
            }
        }
        // Any unknown name, including null, yields PROD instead of an error.
        return PROD;
    }
}
