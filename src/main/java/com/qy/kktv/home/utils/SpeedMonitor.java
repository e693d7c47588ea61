/*
 * A process-wide singleton that samples received bytes on a main-thread Handler. startSpeedMonitor
 * records a baseline and schedules tick. Each tick computes bytes per second since the previous
 * sample, passes the text to the current callback and reschedules itself. stopSpeedMonitor clears
 * the flag and the pending tick, and starting again simply resets the baseline.
 */
package com.qy.kktv.home.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Measures the app's download speed once a second from the bytes it has received, and hands it
 * to the callback on the main thread as text, e.g. "512KB/s" or "1.2MB/s".
 */
public class SpeedMonitor {
    private static final long INTERVAL_MS = 1000;
    private static final SpeedMonitor INSTANCE = new SpeedMonitor();

    public interface SpeedCallback {
        void updateSpeed(String speed);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeedCallback callback;
    private boolean running;
    private long lastBytes;
    private long lastTime;
    private int uid;

    /**
     * The running check drops a tick that was already dequeued when stop was called.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long bytes = readBytes();
            long now = SystemClock.elapsedRealtime();
            // At least 1 ms, so the division below never divides by zero.
            long elapsed = Math.max(1, now - lastTime);
            // A counter that goes backwards, for example after switching from per-uid to total
            // bytes, is reported as 0 rather than as a negative speed.
            long delta = Math.max(0, bytes - lastBytes);
            lastBytes = bytes;
            lastTime = now;
            SpeedCallback cb = callback;
            if (cb != null) {
                // Scales to per second: 262144 bytes over 500 ms gives 524288 B/s, shown as
                // "512KB/s".
                cb.updateSpeed(formatSpeed(delta * 1000 / elapsed));
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    private SpeedMonitor() {
    }

    public static SpeedMonitor getInstance() {
        return INSTANCE;
    }

    public void setCallSpeed(SpeedCallback callback) {
        this.callback = callback;
    }

    public void startSpeedMonitor(Context context) {
        uid = context != null ? context.getApplicationInfo().uid : Process.myUid();
        // Removing any scheduled tick first keeps repeated starts from running two chains of
        // ticks.
        handler.removeCallbacks(tick);
        running = true;
        lastBytes = readBytes();
        lastTime = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stopSpeedMonitor() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private long readBytes() {
        long bytes = TrafficStats.getUidRxBytes(uid);
        // Falls back to the device-wide received total when the per-uid count is unsupported.
        if (bytes == TrafficStats.UNSUPPORTED || bytes < 0) {
            bytes = TrafficStats.getTotalRxBytes();
        }
        return Math.max(0, bytes);
    }

    static String formatSpeed(long bytesPerSecond) {
        // From 1 MiB up one decimal is shown, so 1258291 B/s gives "1.2MB/s"; below that whole KiB
        // are rounded down, so 1023 B/s gives "0KB/s".
        if (bytesPerSecond >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB/s", bytesPerSecond / (1024f * 1024f));
        }
        return (bytesPerSecond / 1024) + "KB/s";
    }
}
