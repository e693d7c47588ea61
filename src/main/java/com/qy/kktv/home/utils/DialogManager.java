/*
 * Singleton counter whose methods are synchronized so increments from several threads are not
 * lost; show only increments, and resetCount sets the count back to zero.
 */
package com.qy.kktv.home.utils;

/**
 * Counts the dialogs the app has put on screen since the last reset.
 */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    private int count;

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void show() {
        count++;
    }

    public synchronized void resetCount() {
        count = 0;
    }
}
