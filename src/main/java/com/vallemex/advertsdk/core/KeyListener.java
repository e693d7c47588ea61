/*
 * Callback through which a showing ad is offered key events.
 */
package com.vallemex.advertsdk.core;

import android.view.KeyEvent;

public interface KeyListener {
    /** Returns true when the key was used. */
    boolean onKeyEvent(int keyCode, KeyEvent event);
}
