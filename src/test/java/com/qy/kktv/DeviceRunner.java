/*
 * Runs the app on a simulated device from the command line. One JUnit test reads an entry and a
 * key script from system properties, opens that entry through Device, and prints the screen at the
 * start and again after each key. The class-level setup starts the server once, before the test,
 * and prints its address.
 */
package com.qy.kktv;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The device runner: starts the stand-in server, opens an entry of the app behind the start-up
 * checks, presses the keys it is given and prints what the screen shows after each step.
 *
 * mvn -q test -Dtest=DeviceRunner -Dentry=player -Dkeys="WAIT:3000 OK DOWN"
 *
 * Entries and keys: see Device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRunner {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("stand-in server: " + StandIn.server());
    }

    @Test
    public void run() throws Exception {
        // Frames come at the display's pace as the clock moves, so an endless animation (a marquee)
        // does not push the clock on by itself (one run per process: the frame clock starts fresh).
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Without -Dentry the player is opened.
        String entry = System.getProperty("entry", "player");
        Device device = Device.open(entry);
        System.out.println("== start " + entry + " ==\n" + device.screen());
        // Keys are split on runs of spaces or commas, so "OK,DOWN" and "OK  DOWN" give the same
        // two steps. An unset or blank -Dkeys splits to one empty string, which is skipped below.
        for (String step : System.getProperty("keys", "").trim().split("[\\s,]+")) {
            if (step.isEmpty()) continue;
            device.step(step);
            System.out.println("== after " + step + " ==\n" + device.screen());
        }
    }
}
