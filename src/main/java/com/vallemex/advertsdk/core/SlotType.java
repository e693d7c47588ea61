/*
 * Maps the two resource kinds to their numeric codes, 1 for image and 2 for video.
 */
package com.vallemex.advertsdk.core;

/**
 * The kind of resource an ad holds (ResourceItem.type).
 */
public enum SlotType {
    IMAGE(1),
    VIDEO(2);

    private final int type;

    SlotType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
