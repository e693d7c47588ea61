/*
 * Each constant stores a percentage and converts it to a 0-255 alpha with integer arithmetic.
 */
package com.qy.kktv.view;

/**
 * Opacity steps as Drawable.setAlpha values (0 to 255).
 */
public enum OpacityInt {
    OPACITY_75(75),
    OPACITY_85(85);

    private final int percent;

    OpacityInt(int percent) {
        this.percent = percent;
    }

    /**
     * The alpha for this step, for example 191 for 75 %.
     */
    public int getOpacityInt() {
        // 75 * 255 = 19125 and /100 gives 191 with the fraction dropped; 85 gives 216.
        return percent * 255 / 100;
    }
}
