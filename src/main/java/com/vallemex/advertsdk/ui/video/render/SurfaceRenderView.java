/*
 * A SurfaceView that hands its surface holder to the player on creation and takes it back on
 * destruction.
 */
package com.vallemex.advertsdk.ui.video.render;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.vallemex.advertsdk.core.RenderView;
import com.vallemex.advertsdk.ui.video.player.PlayerEngine;

/**
 * Draws a video ad on a SurfaceView: the player gets the surface once it exists.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    public PlayerEngine player;

    public SurfaceRenderView(Context context) {
        super(context);
        // Registering in the constructor means no surface event is missed.
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player must be set before the surface is created to receive the holder here.
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Passing null detaches the player from a surface that is going away.
            player.setDisplay(null);
        }
    }
}
