/*
 * Turns the stored scale setting into the player's picture-fitting mode.
 */
package com.qy.kktv.home.d;

/**
 * Picture fitting of the channel player.
 */
public enum KkViewType {
    MATCH_PARENT, WRAP_CONTENT, INTELLIGENT_MATCH_PARENT;

    /**
     * From the stored scale setting ("USER_SCALE_mk"): 0 fills the screen, 1 keeps the original
     * ratio, anything else (the fixed ratios) lets the player fit the picture.
     */
    public static KkViewType valueOf(int setting) {
        // Example: setting 1 gives WRAP_CONTENT, while 2, 3 or a negative value all give
        // INTELLIGENT_MATCH_PARENT.
        switch (setting) {
            case 0:
                return MATCH_PARENT;
            case 1:
                return WRAP_CONTENT;
            default:
                return INTELLIGENT_MATCH_PARENT;
        }
    }
}
