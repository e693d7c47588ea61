/*
 * Plays a URL through an IjkMediaPlayer drawn onto a SurfaceView that it adds to a given
 * container. resetData creates the player and the surface and registers this class as the surface
 * callback. Once the surface exists, surfaceCreated plays the last stored URL, and player events
 * are forwarded to the PlayStateListener. stopPlayer releases the player, and removePlayView also
 * drops the surface and hides the container, so resetData must run again before the next playback.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放器的帮助类
 */

public class VideoPlayerHelper implements
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    private IjkMediaPlayer player;
    private SurfaceView surfaceView;
    private Context context;
    private FrameLayout container;
    private PlayStateListener playStateListener;

    public void setPlayStateListener(PlayStateListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    public VideoPlayerHelper(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    /*
        添加画面布局 用于播放视频
        会给视频播放添加一个布局 容器
    */
    private void attachView() {
        // The surface is created once and made the only child of the container. Later calls just
        // show it and the container (hidden by removePlayView) again.
        if (surfaceView == null) {
            surfaceView = new SurfaceView(context);
            container.removeAllViews();
            ViewGroup.LayoutParams params = new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 让视频画面显示在其他视图之上
            surfaceView.setZOrderOnTop(true);
            surfaceView.setZOrderMediaOverlay(true);
            container.addView(surfaceView, params);
        }
        container.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.getHolder().addCallback(this);
    }

    /*
    初始化mediaplayer播放器
     */
    private void initMediaPlayer() {
        // Reuses an existing player; a new one is built only after stopPlayer has cleared the
        // field.
        if (player == null) {
            player = new IjkMediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);


        }
    }

    public void removePlayView() {
        // The player is released before its display surface is removed.
        stopPlayer();
        if (surfaceView != null) {
            container.removeView(surfaceView);
            // Clearing the field makes the next attachView build a fresh surface.
            surfaceView = null;
        }
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    // 释放播放器资源
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            // Nulling the reference keeps a second call from stopping a released player and lets
            // initMediaPlayer create a new one.
            player = null;
        }
    }

    public void resetData() {
        // Player first, then view, so the player already exists when surfaceCreated calls play.
        initMediaPlayer();
        attachView();
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (playStateListener != null) {
            playStateListener.startPlay(iMediaPlayer.getDuration());
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (playStateListener != null) {
            playStateListener.playFinish();
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (playStateListener != null) {
            playStateListener.error();
        }
        return false;
    }

    private String currentUrl;

    /**
     * Only remembers the URL; playback starts when the surface is next created and surfaceCreated
     * passes it to play(String).
     */
    public void play(String url, boolean notification) {
        currentUrl = url;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        play(currentUrl);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    public void play(String url) {
        try {
            // Without a surface there is nothing to draw on, so the call is skipped and currentUrl
            // keeps its old value.
            if (surfaceView == null) {
                return;
            }
            currentUrl = url;
            surfaceView.setVisibility(View.VISIBLE);
            // Stop and reset return the player to its idle state, so a new display and data source
            // can be set for each URL.
            player.stop();
            player.reset();
            player.setDisplay(surfaceView.getHolder());
            player.setDataSource(context, Uri.parse(url), null);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
