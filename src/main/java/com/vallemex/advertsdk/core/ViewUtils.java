/*
 * Static helpers used by the ad SDK's views.
 */
package com.vallemex.advertsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * View helpers of the ad SDK.
 */
public class ViewUtils {

    /** True when the context is (or wraps) an activity that is neither finishing nor destroyed. */
    public static boolean isActivityValid(Context context) {
        // Unwraps wrappers such as a themed context until an Activity appears; an application
        // context ends at a base that is no Activity, so it fails the check, as does null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
