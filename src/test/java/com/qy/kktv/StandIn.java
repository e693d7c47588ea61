package com.qy.kktv;

import com.qy.kktv.home.utils.ServerAddress;

import java.io.IOException;

import standin.server.StandInServer;

/**
 * Starts the stand-in server from stubs/ once per test JVM, on a free port of 127.0.0.1, and points
 * the app's server setting at it. It keeps serving until the JVM ends, so every sandbox shares it.
 */
public final class StandIn {
    private StandIn() {
    }

    public static String server() throws IOException {
        String base = System.getProperty(ServerAddress.PROPERTY);
        // A value already set, by an earlier call or from outside, is reused and no new server
        // starts.
        if (base == null) {
            base = StandInServer.start(0).baseUrl();
            System.setProperty(ServerAddress.PROPERTY, base);
        }
        return base;
    }
}
