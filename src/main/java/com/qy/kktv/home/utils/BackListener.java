/*
 * Single-method callback that a dialog's owner implements to react when the dialog is closed with
 * BACK.
 */
package com.qy.kktv.home.utils;

/**
 * Told when a dialog is left with BACK.
 */
public interface BackListener {
    void onBack();
}
