/*
 * Process-wide singleton holding one shared list of key listeners.
 */
package com.vallemex.advertsdk.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The key listeners of the ads now showing; KkAdManager.onKeyUp offers each key to them.
 */
public class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    /**
     * A copy-on-write list lets listeners be added or removed while a key is being offered,
     * because each iteration walks a snapshot.
     */
    public final List<KeyListener> keyListeners = new CopyOnWriteArrayList<>();

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }
}
