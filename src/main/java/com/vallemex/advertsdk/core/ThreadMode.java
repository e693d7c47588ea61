package com.vallemex.advertsdk.core;

/**
 * Which thread ad events are delivered on.
 */
public enum ThreadMode {
    MAIN,
    BACKGROUND
}
