/*
 * Immutable bus event carrying one toast text, set at construction and read by the subscriber.
 */
package com.qy.kktv.home.d;

/**
 * Bus event: the player screen shows the text as a toast.
 */
public class ToastEvent {
    private final String toast;

    public ToastEvent(String toast) {
        this.toast = toast;
    }

    public String getToast() {
        return toast;
    }
}
