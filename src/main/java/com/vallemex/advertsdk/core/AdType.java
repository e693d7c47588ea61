/*
 * Container kinds with the code sent in fetch requests: 1 for splash, 2 for float.
 */
package com.vallemex.advertsdk.core;

/**
 * The kind of container; its number is sent when an ad is fetched.
 */
public enum AdType {
    SPLASH(1),
    FLOAT(2);

    private final int type;

    AdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
