/*
 * Holds a PlayerEngine, a RenderView and a data source (asset descriptor, URL with headers, or
 * file descriptor) set from outside, and turns the engine's events into play-state changes. Each
 * new state is stored in currentPlayState before listeners hear of it. Buffering percentages go to
 * the same listeners through onProgress.
 */
package com.vallemex.advertsdk.ui.video.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallemex.advertsdk.core.RenderView;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The view a video ad plays in. The binder sets up its player and source; it keeps the play
 * state and tells its listeners of each change.
 * Play states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 completed, 6 buffering, 7 buffered, 8 start aborted.
 */
public class VideoView extends FrameLayout implements PlayerEngine.EventListener {

    public PlayerEngine player;
    public RenderView renderView;
    public final FrameLayout playerContainer;

    public AssetFileDescriptor assetFileDescriptor;
    public String url;
    public Map<String, String> headers;
    public FileDescriptor fileDescriptor;

    public int currentPlayState = 0;
    // 10 normal, 11 full screen
    public int currentPlayerState = 10;
    public long currentPosition;

    public List<OnStateChangeListener> stateChangeListeners;

    public VideoView(Context context) {
        super(context);
        // The container is added at full size in the constructor, so it exists from construction
        // on.
        playerContainer = new FrameLayout(context);
        addView(playerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setFileDescriptor(FileDescriptor fd) {
        this.fileDescriptor = fd;
    }

    public void setPlayState(int playState) {
        currentPlayState = playState;
        if (stateChangeListeners != null) {
            // Listeners are called on a copy of the list, so one may add or remove listeners from
            // inside its callback without breaking the loop.
            for (OnStateChangeListener listener : new ArrayList<>(stateChangeListeners)) {
                listener.onPlayEvent(playState);
            }
        }
    }

    public void setPlayerState(int playerState) {
        currentPlayerState = playerState;
    }

    /** An ad plays once, at full volume. */
    public void applyPlayerOptions() {
        // Options apply only to an AndroidPlayerEngine that already has a MediaPlayer; called
        // earlier, this does nothing.
        if (player instanceof AndroidPlayerEngine && ((AndroidPlayerEngine) player).mediaPlayer != null) {
            MediaPlayer mediaPlayer = ((AndroidPlayerEngine) player).mediaPlayer;
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    public boolean isInPlaybackState() {
        // True for states 2 through 7 with a player present; error, idle, preparing and aborted
        // start give false.
        return player != null
                && currentPlayState != -1
                && currentPlayState != 0
                && currentPlayState != 1
                && currentPlayState != 8;
    }

    @Override
    public void onPrepared() {
        // Listeners see 2 then 3 in that order, with start called between them; the screen stays
        // on while playing.
        setPlayState(2);
        player.start();
        playerContainer.setKeepScreenOn(true);
        setPlayState(3);
    }

    @Override
    public void onCompletion() {
        playerContainer.setKeepScreenOn(false);
        // Position goes back to 0 at the end, and the screen may turn off again.
        currentPosition = 0;
        setPlayState(5);
    }

    @Override
    public void onError(int what, int extra) {
        playerContainer.setKeepScreenOn(false);
        setPlayState(-1);
    }

    @Override
    public void onInfo(int what, int extra) {
        // Only buffering start and end change state, to 6 and 7; other info codes are ignored.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlayState(6);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlayState(7);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (stateChangeListeners != null) {
            for (OnStateChangeListener listener : new ArrayList<>(stateChangeListeners)) {
                listener.onProgress(percent);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (renderView != null) {
            // A new video size asks the render view to lay out again so it can take the new size.
            renderView.getView().requestLayout();
        }
    }

    public interface OnStateChangeListener {
        void onPlayEvent(int playState);

        void onProgress(int percent);
    }
}
