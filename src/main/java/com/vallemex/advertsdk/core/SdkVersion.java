/*
 * Holds the SDK's version number as a compile-time constant.
 */
package com.vallemex.advertsdk.core;

public class SdkVersion {

    public static final int VERSION_CODE = 1;

    /** Sent to the ad server as the SDK version. */
    public static final int VERSION = VERSION_CODE;
}
