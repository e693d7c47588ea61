/*
 * Lists the five placement choices a corner ad container accepts.
 */
package com.vallemex.advertsdk.core.external;

/**
 * Where a corner ad sits on the screen; DEFAULT is the bottom right corner.
 */
public enum AdPosition {
    DEFAULT,
    LEFT_TOP,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_BOTTOM
}
