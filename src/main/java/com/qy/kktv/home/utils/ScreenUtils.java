/*
 * Reads the display size in pixels from a Context's resources, tests which horizontal region a
 * touch x falls in, and grows or restores a view's scale.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.view.ViewCompat;

public class ScreenUtils {

    public static int getWidth(Context context) {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        return outMetrics.widthPixels;
    }

    public static int getHeight(Context context) {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        return outMetrics.heightPixels;
    }

    public static boolean isInRight(Context context, float downX) {
        // The threshold uses integer division, so width 1921 gives 960. An x of exactly 960 is
        // neither right nor left.
        return downX > getWidth(context) * 1 / 2;
    }

    public static boolean isInRightThird(Context context, float downX) {
        // For example, width 1920 gives a threshold of 1280.
        return downX > getWidth(context) * 2 / 3;
    }

    public static boolean isInLeft(Context context, float downX) {
        return downX < getWidth(context) * 1 / 2;
    }

    public static void scaleUp(View view) {

        // This grows the view to 103% over 200 ms, while scaleDown restores it in 10 ms, almost
        // instantly.
        ViewCompat.animate(view)
                .setDuration(200)
                .scaleX(1.03f)
                .scaleY(1.03f)
                .start();
    }

    public static void scaleDown(View view) {
        ViewCompat.animate(view)
                .setDuration(10)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .start();
    }
}
