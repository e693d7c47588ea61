/*
 * Adapts the system MediaPlayer to PlayerEngine: each MediaPlayer callback it implements is
 * forwarded to eventListener when one is set. Nothing here creates mediaPlayer, and setDisplay and
 * start do nothing while it is null. The preparing flag is cleared once preparation ends, by
 * success or by error.
 */
package com.vallemex.advertsdk.ui.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * PlayerEngine on the system MediaPlayer.
 */
public class AndroidPlayerEngine extends PlayerEngine implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public final Context appContext;
    public MediaPlayer mediaPlayer;
    public boolean preparing;

    public AndroidPlayerEngine(Context context) {
        // Only the application context is kept, so the engine holds no activity.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mediaPlayer.setDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // start in a bad state throws IllegalStateException; it is reported as
            // MEDIA_ERROR_UNKNOWN with extra 0, the same path as a player error.
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            if (eventListener != null) {
                eventListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Clearing preparing here as in onPrepared means a failed preparation also leaves the flag
        // false.
        preparing = false;
        if (eventListener != null) {
            eventListener.onError(what, extra);
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (eventListener != null) {
            eventListener.onCompletion();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (eventListener != null) {
            eventListener.onInfo(what, extra);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (eventListener != null) {
            eventListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        if (eventListener != null) {
            eventListener.onPrepared();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (eventListener != null) {
            eventListener.onVideoSizeChanged(width, height);
        }
    }
}
