/*
 * Thread that releases one MediaPlayer when started, so the caller need not wait for release.
 */
package com.vallemex.advertsdk.core;

import android.media.MediaPlayer;

import com.vallemex.advertsdk.ui.video.player.AndroidPlayerEngine;

/**
 * Releases a video ad's old MediaPlayer off the main thread (release can block).
 */
public class PlayerReleaseThread extends Thread {
    public final AndroidPlayerEngine engine;
    public final MediaPlayer mediaPlayer;

    public PlayerReleaseThread(AndroidPlayerEngine engine, MediaPlayer mediaPlayer) {
        this.engine = engine;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void run() {
        // Any exception from release is caught and printed, so a failing release cannot end the
        // thread with an uncaught error.
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
