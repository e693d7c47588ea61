/*
 * Callback with one no-argument method that is run on dismissal.
 */
package com.qy.kktv.home.utils;

public interface DismissListener {
    public void onDismiss();
}
