/*
 * Wraps a player view that it builds and owns, forwarding playback calls to it and handing it out
 * through getView so callers can place it in a layout. The constructor sets up the view on the
 * application context and installs one fixed set of player callbacks; each callback looks up
 * whichever listener the setters last stored, so listeners can be set, replaced or cleared at any
 * time after construction. Public aspect ratio codes 1 to 3, with any other value as the default,
 * are translated to the view's codes on the way in and back on the way out. Once prepared, the
 * view starts playing by itself, and on an error playback is stopped before the caller's listener
 * runs.
 */
package com.belvodex.player;

import android.content.Context;
import android.view.View;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer {
  private KktvPlayerView playerView;
  private PreparedListener preparedListener;
  private InfoListener infoListener;
  private CompletionListener completionListener;
  private ErrorListener errorListener;

  public VideoPlayer(Context context, int playerType, int aspectRatio, boolean usingMediaCodec) {
    // The view receives the application context, not the context passed in.
    Context appContext = context.getApplicationContext();
    playerView = new KktvPlayerView(appContext);
    playerView.initVideoView(appContext, playerType, getRealAspectRatio(aspectRatio), usingMediaCodec);

    // The callbacks are registered on the view, so this must run after the view is created.
    initIjkListener();
  }

  private void initIjkListener() {
    playerView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(IMediaPlayer mp) {
        // Playback starts before the caller's listener is notified, so the listener sees a player
        // that is already running.
        playerView.start();
        if (preparedListener != null) {
          preparedListener.onPrepared(mp);
        }
      }
    });

    playerView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
      @Override
      public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (infoListener != null) {
          // The listener's result goes back to the view; with no listener the info event is
          // reported as not handled.
          return infoListener.onInfo(mp, what, extra);
        }
        return false;
      }
    });
    playerView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(IMediaPlayer mp) {
        if (completionListener != null) {
          completionListener.onCompletion(mp);
        }
      }
    });
    playerView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Playback is stopped before the listener runs, and false is returned when no listener is
        // registered.
        playerView.stopPlayback();
        if (errorListener != null) {
          return errorListener.onError(mp, what, extra);
        }
        return false;
      }
    });
  }

  // Maps the render view's aspect ratio code back to the public ratio code.
  public int getAspectRatio() {
    // Any view code not listed, including the match-parent default, reads back as 0, so a ratio
    // set with 0 reads back as 0.
    switch (playerView.getCurrentAspectRatio()) {
      case KktvPlayerView.AR_ASPECT_FIT_PARENT:
        return 1;
      case KktvPlayerView.AR_16_9_FIT_PARENT:
        return 3;
      case KktvPlayerView.AR_4_3_FIT_PARENT:
        return 2;

      default:
        return 0;
    }
  }

  public int getCurrentPosition() {
    return playerView.getCurrentPosition();
  }

  public int getDuration() {
    return playerView.getDuration();
  }

  public int getPlayerType() {
    return playerView.getCurrentPlayer();
  }

  public View getView() {
    return playerView;
  }

  public boolean isPlaying() {
    return playerView.isPlaying();
  }

  public void pause() {
    playerView.pause();
  }

  public void release() {
    playerView.release(true);
    IjkMediaPlayer.native_profileEnd();
  }

  public void resume() {
    playerView.resume();
  }

  public void seekTo(int pos) {
    playerView.seekTo(pos);
  }

  public void setOnCompletionListener(CompletionListener listener) {
    completionListener = listener;
  }

  public void setOnErrorListener(ErrorListener listener) {
    errorListener = listener;
  }

  public void setOnInfoListener(InfoListener listener) {
    infoListener = listener;
  }

  public void setOnPreparedListener(PreparedListener listener) {
    preparedListener = listener;
  }

  public void setVideoPath(String path, Map<String, String> headers) {
    playerView.setVideoPath(path, headers);
  }

  public void setVolume(float volume) {
    playerView.setVolume(volume);
  }

  public void start() {
    playerView.start();
  }

  public void stopPlayback() {
    playerView.stopPlayback();
  }

  public void toggleAspectRatio(int aspectRatio) {
    // Uses the same translation as the constructor, so an unknown code falls back to match-parent.
    playerView.toggleAspectRatio(getRealAspectRatio(aspectRatio));
  }

  public void togglePlayer(int playerType) {
    // Asking for the player type already in use returns early without touching the view.
    if (playerType == getPlayerType()) return;

    playerView.togglePlayer(playerType);
  }

  public void setVideoPath(String path, Map<String, String> headers, int currentPosition) {
    // Like the two-argument overload, but also passes the view a position to resume from.
    playerView.setVideoPath(path, headers, currentPosition);
  }

  /**
   * The boolean results of the info and error callbacks are returned to the player view.
   */
  public interface PreparedListener {
    void onPrepared(IMediaPlayer mp);
  }

  public interface InfoListener {
    boolean onInfo(IMediaPlayer mp, int what, int extra);
  }

  public interface CompletionListener {
    void onCompletion(IMediaPlayer mp);
  }

  public interface ErrorListener {
    boolean onError(IMediaPlayer mp, int what, int extra);
  }

  // Maps the public ratio code to the render view's aspect ratio code.
  private int getRealAspectRatio(int aspectRatio) {
    // For example, 2 selects 4:3 fit-parent; 0, negatives and anything above 3 fall back to
    // match-parent.
    switch (aspectRatio) {
      case 1:
        return KktvPlayerView.AR_ASPECT_FIT_PARENT;
      case 2:
        return KktvPlayerView.AR_4_3_FIT_PARENT;
      case 3:
        return KktvPlayerView.AR_16_9_FIT_PARENT;

      default:
        return KktvPlayerView.AR_MATCH_PARENT;
    }
  }
}
