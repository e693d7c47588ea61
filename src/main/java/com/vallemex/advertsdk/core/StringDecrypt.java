/*
 * The key argument is never read; decrypt returns its data argument itself.
 */
package com.vallemex.advertsdk.core;

/**
 * The SDK's hidden strings pass through here. Nothing is decrypted and no plain text is held:
 * the input comes back unchanged.
 */
public class StringDecrypt {

    public static String decrypt(String data, String key) {
        return data;
    }
}
