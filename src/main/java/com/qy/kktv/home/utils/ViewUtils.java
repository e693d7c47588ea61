/*
 * Wraps LayoutInflater so that a failed inflation is logged with its stack trace instead of
 * thrown.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtils {

    /** Inflates the layout without attaching it; null when inflation fails. */
    public static View inflateView(Context context, int layoutId, ViewGroup container) {
        try {
            // attachToRoot is false, so the container only supplies layout params, and the caller
            // must add the view itself.
            return LayoutInflater.from(context).inflate(layoutId, container, false);
        } catch (Exception e) {
            Log.e("ViewUtils", "inflate failed: " + Log.getStackTraceString(e));
            // Callers have to check the result for null.
            return null;
        }
    }
}
