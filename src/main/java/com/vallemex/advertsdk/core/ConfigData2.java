/*
 * A mutable field holder with no logic: four strings the SDK reports about itself and four keys
 * for its encrypted calls, kept as hex or base64 text.
 */
package com.vallemex.advertsdk.core;

/**
 * The SDK's global settings: what it reports about itself and the keys of its encrypted calls.
 */
public class ConfigData2 {
    public String appName;
    public String appVersion;
    public String channel;
    public String sdkVersion;

    // hex AES key of requests marked for the current key
    public String primaryKey;
    // hex AES key of answers to RSA-marked requests
    public String secondaryKey;
    // hex AES key that RSA-marked requests are encrypted with
    public String aesKey;
    // base64 RSA public key that wraps aesKey
    public String rsaPublicKey;
}
