// Stand-in for the TVBus P2P streaming engine's entry class (com.tvbus.engine, native, not served here).
// Plain stand-in: it only keeps the state the app's calls set; it starts no engine and opens no port.
package com.tvbus.engine;

import android.content.Context;

public class TvBusEngine {
    private static final TvBusEngine INSTANCE = new TvBusEngine();

    private Context context;
    private boolean initialised;
    private boolean running;

    public static TvBusEngine getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void func_InitSdk() {
        initialised = true;
        running = true;
    }

    /** Stops the current P2P channel. */
    public void func_stopGo() {
        running = false;
    }

    public void func_destroy() {
        running = false;
        initialised = false;
        context = null;
    }

    public boolean isInitialised() {
        return initialised;
    }

    public boolean isRunning() {
        return running;
    }
}
