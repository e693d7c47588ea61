/*
 * Plain serializable holder for the init request; it has no constructor of its own, so every field
 * is null or 0 until the caller fills it.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;

/**
 * The body of the SDK init request: the app key and what identifies the device.
 */
public class RequestInfo implements Serializable {
    public String key;
    public String androidId;
    public String cdid;
    // brand
    public String cs;
    public long did;
    // model
    public String jx;
    public String mac;
    public String macWifi;
    public String osName;
    public int osVer;
    public String pkg;
    public int sdkVer;
}
