/*
 * Lets players reach the Android view a video is drawn on.
 */
package com.vallemex.advertsdk.core;

import android.view.View;

/**
 * The surface a video ad is drawn on.
 */
public interface RenderView {
    View getView();
}
