/*
 * Abstract player contract: setDisplay and start go in, and player events come back out through
 * the EventListener in eventListener.
 */
package com.vallemex.advertsdk.ui.video.player;

import android.view.SurfaceHolder;

/**
 * A media player behind a video ad; it reports what happens to its event listener.
 */
public abstract class PlayerEngine {
    /**
     * May be null; implementations check it before every call.
     */
    public EventListener eventListener;

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void start();

    public interface EventListener {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);

        void onInfo(int what, int extra);

        void onBufferingUpdate(int percent);

        void onVideoSizeChanged(int width, int height);
    }
}
