/*
 * Binds cached video ad data to a VideoAdView by building and tearing down a MediaPlayer inside
 * the view's VideoView. bindView passes the loader's file descriptor to the VideoView. When the
 * view is in state 0 or 8, it creates an AndroidPlayerEngine and a SurfaceRenderView, chooses a
 * data source and starts asynchronous preparation. Otherwise it resumes a player that is already
 * in a playback state. Either way it then registers itself as a state listener, and onPlayEvent
 * calls load on state 3 or reports a failure on state -1. unbindView reverses this: it detaches
 * the callbacks, stops the player and hands it to PlayerReleaseThread, removes the surface, closes
 * any asset descriptor and resets the state to 0.
 */
package com.vallemex.advertsdk.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallemex.advertsdk.ui.video.player.AndroidPlayerEngine;
import com.vallemex.advertsdk.ui.video.player.PlayerEngine;
import com.vallemex.advertsdk.ui.video.player.VideoView;
import com.vallemex.advertsdk.ui.video.render.SurfaceRenderView;
import com.vallemex.advertsdk.ui.view.VideoAdView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoAdBinder extends AdViewPresenter implements VideoView.OnStateChangeListener {

    @Override
    public ViewHolder<VideoAdView, VideoCacheData> createRenderer() {
        return new ViewHolderImpl<VideoAdView, VideoCacheData>();
    }

    @Override
    public View createView(Context context, AdLayoutHelper layoutHelper) {
        return new VideoAdView(context, layoutHelper);
    }

    @Override
    public void unbindView(View adView) {
        // A null view is ignored. Any other view must be a VideoAdView, or the cast throws
        // ClassCastException.
        if (adView == null) return;

        VideoAdView videoAdView = (VideoAdView) adView;
        VideoView videoView = videoAdView.getAdVideoView();
        // State 0 is what this method sets after teardown, and it is what bindView treats as
        // needing a new player, so in that state there is nothing to release. The listener is
        // still removed below.
        if (videoView.currentPlayState != 0) {
            PlayerEngine player = videoView.player;
            if (player != null) {
                AndroidPlayerEngine engine = (AndroidPlayerEngine) player;
                // The callbacks are cleared first, so the old player can no longer call back into
                // the engine while it is stopped and released.
                engine.mediaPlayer.setOnErrorListener(null);
                engine.mediaPlayer.setOnCompletionListener(null);
                engine.mediaPlayer.setOnInfoListener(null);
                engine.mediaPlayer.setOnBufferingUpdateListener(null);
                engine.mediaPlayer.setOnPreparedListener(null);
                engine.mediaPlayer.setOnVideoSizeChangedListener(null);
                try {
                    // stop throws IllegalStateException in player states where it is not allowed.
                    // That error becomes play state -1, and teardown carries on.
                    engine.mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    ((VideoView) engine.eventListener).setPlayState(-1);
                }
                // the old MediaPlayer is released off this thread
                MediaPlayer oldMediaPlayer = engine.mediaPlayer;
                // The field is cleared before the release thread starts, so later reads of
                // engine.mediaPlayer see null rather than a player that is being released.
                engine.mediaPlayer = null;
                new PlayerReleaseThread(engine, oldMediaPlayer).start();
                videoView.player = null;
            }
            RenderView renderView = videoView.renderView;
            if (renderView != null) {
                // Removing the surface lets the next bindView add a fresh SurfaceRenderView at
                // index 0.
                videoView.playerContainer.removeView(renderView.getView());
                videoView.renderView = null;
            }
            AssetFileDescriptor assetFileDescriptor = videoView.assetFileDescriptor;
            if (assetFileDescriptor != null) {
                try {
                    // A failure to close the asset descriptor is only printed and does not stop
                    // the reset below.
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Position and state are reset last, so the next bindView sees state 0 and builds a
            // new player.
            videoView.currentPosition = 0L;
            videoView.setPlayState(0);
        }
        // The listener is removed whatever the state, pairing with the add at the end of bindView.
        // A null list means bindView never ran on this view.
        List<VideoView.OnStateChangeListener> list = videoAdView.getAdVideoView().stateChangeListeners;
        if (list != null) {
            list.remove(this);
        }
    }

    @Override
    public void bindView(View adView, AdData2 data) {
        // Both casts assume this presenter receives only a VideoAdView and a VideoCacheData. Any
        // other type throws ClassCastException.
        VideoAdView videoAdView = (VideoAdView) adView;
        VideoCacheData videoData = (VideoCacheData) data;
        VideoView videoView = videoAdView.getAdVideoView();

        // This descriptor is used below only when neither an asset descriptor nor a URL is set on
        // the view.
        videoView.setFileDescriptor(videoData.videoFd);
        // states 0 and 8 need a new player; otherwise the existing one is resumed
        if (videoView.currentPlayState == 0 || videoView.currentPlayState == 8) {
            // The engine receives every MediaPlayer callback and gets the VideoView as its
            // eventListener, which the catch blocks below cast back to VideoView.
            AndroidPlayerEngine engine = new AndroidPlayerEngine(videoView.getContext());
            videoView.player = engine;
            engine.eventListener = videoView;
            engine.mediaPlayer = new MediaPlayer();
            engine.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            engine.mediaPlayer.setOnErrorListener(engine);
            engine.mediaPlayer.setOnCompletionListener(engine);
            engine.mediaPlayer.setOnInfoListener(engine);
            engine.mediaPlayer.setOnBufferingUpdateListener(engine);
            engine.mediaPlayer.setOnPreparedListener(engine);
            engine.mediaPlayer.setOnVideoSizeChangedListener(engine);
            videoView.applyPlayerOptions();
            // Any render view left from an earlier bind is removed first, so the container holds
            // only one surface.
            if (videoView.renderView != null) {
                videoView.playerContainer.removeView(videoView.renderView.getView());
            }

            SurfaceRenderView surfaceRenderView = new SurfaceRenderView(videoView.getContext());
            videoView.renderView = surfaceRenderView;
            surfaceRenderView.player = videoView.player;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // Index 0 places the video surface beneath the container's other children, filling it
            // and centred.
            videoView.playerContainer.addView(videoView.renderView.getView(), 0, layoutParams);

            PlayerEngine player = videoView.player;
            if (player != null) {
                // Sources are tried in this order: the asset descriptor, then a non-empty URL,
                // then the plain file descriptor. If none is set, the player stays unprepared and
                // neither state below is changed.
                boolean dataSourceSet = false;
                AssetFileDescriptor assetFileDescriptor = videoView.assetFileDescriptor;
                if (assetFileDescriptor != null) {
                    AndroidPlayerEngine assetEngine = (AndroidPlayerEngine) player;
                    try {
                        assetEngine.mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                                assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    } catch (Exception e) {
                        ((VideoView) assetEngine.eventListener).setPlayState(-1);
                        // A source that cannot be set is marked as play state -1 and rethrown as
                        // AdException, so preparation never starts for it.
                        throw new AdException(e);
                    }
                    dataSourceSet = true;
                } else if (!TextUtils.isEmpty(videoView.url)) {
                    String url = videoView.url;
                    Map<String, String> headers = videoView.headers;
                    AndroidPlayerEngine urlEngine = (AndroidPlayerEngine) videoView.player;
                    try {
                        // The URL is opened with the engine's app context and the view's request
                        // headers.
                        urlEngine.mediaPlayer.setDataSource(urlEngine.appContext, Uri.parse(url), headers);
                    } catch (Exception e) {
                        ((VideoView) urlEngine.eventListener).setPlayState(-1);
                        throw new AdException(e);
                    }
                    dataSourceSet = true;
                } else {
                    FileDescriptor fileDescriptor = videoView.fileDescriptor;
                    if (fileDescriptor != null) {
                        AndroidPlayerEngine fdEngine = (AndroidPlayerEngine) videoView.player;
                        try {
                            fdEngine.mediaPlayer.setDataSource(fileDescriptor);
                        } catch (Exception e) {
                            ((VideoView) fdEngine.eventListener).setPlayState(-1);
                            throw new AdException(e);
                        }
                        dataSourceSet = true;
                    }
                }
                if (dataSourceSet) {
                    AndroidPlayerEngine prepareEngine = (AndroidPlayerEngine) videoView.player;
                    try {
                        prepareEngine.preparing = true;
                        // prepareAsync returns at once. Readiness arrives later through the
                        // prepared listener, which is the engine set above.
                        prepareEngine.mediaPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                        ((VideoView) prepareEngine.eventListener).setPlayState(-1);
                    }
                    videoView.setPlayState(1);
                    videoView.setPlayerState(11);
                }
            }

        } else if (videoView.isInPlaybackState()) {
            AndroidPlayerEngine engine = (AndroidPlayerEngine) videoView.player;
            try {
                engine.mediaPlayer.start();
            } catch (IllegalStateException e) {
                ((VideoView) engine.eventListener).setPlayState(-1);
            }
            videoView.setPlayState(3);
            videoView.playerContainer.setKeepScreenOn(true);
        }

        if (videoView.stateChangeListeners == null) videoView.stateChangeListeners = new ArrayList<VideoView.OnStateChangeListener>();
        // Each bindView adds this binder once, and unbindView removes one entry, so binds and
        // unbinds must be paired to avoid duplicate callbacks.
        videoView.stateChangeListeners.add(this);
    }

    @Override
    public void onPlayEvent(int what) {
        // State 3 is the one bindView sets after start. Reaching it triggers load, while state -1
        // is reported through listener.onFailure when a listener is set.
        if (what == 3) {
            load();
        } else if (what == -1) {
            Exception e = new Exception(StringDecoder.decode("", ""));
            if (listener != null) {
                listener.onFailure(e);
            }
        }
    }

    @Override
    public void onProgress(int process) {

    }
}
