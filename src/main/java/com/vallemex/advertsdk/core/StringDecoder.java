/*
 * The key argument is never read; decode returns its data argument itself.
 */
package com.vallemex.advertsdk.core;

/**
 * The SDK's hidden strings pass through here. Nothing is decoded and no plain text is held:
 * the input comes back unchanged.
 */
public class StringDecoder {

    public static String decode(String data, String key) {
        return data;
    }
}
