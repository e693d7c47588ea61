package com.belvodex.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The app's own player view: a surface inside a frame, and the media player that draws into it.
 * The player is built for the decoder type asked (0 hardware, 1 system decoder, 2 software, as
 * ChannelPlayer numbers them), opened on setVideoPath, prepared asynchronously, and its events
 * are handed on to the listeners set here. The surface is sized for the aspect ratio code
 * (0 fit, 1 fill, 2 wrap, 3 match parent, 4 16:9, 5 4:3).
 */
public class KktvPlayerView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "KktvPlayerView";

    public static final int PLAYER_HARDWARE = 0;
    public static final int PLAYER_SYSTEM = 1;
    public static final int PLAYER_SOFTWARE = 2;

    public static final int AR_ASPECT_FIT_PARENT = 0;
    public static final int AR_ASPECT_FILL_PARENT = 1;
    public static final int AR_ASPECT_WRAP_CONTENT = 2;
    public static final int AR_MATCH_PARENT = 3;
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;

    // Reported to the error listener when the source cannot even be opened.
    private static final int ERROR_OPEN_FAILED = 1;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private IjkMediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private int currentPlayer = PLAYER_HARDWARE;
    private int currentAspectRatio = AR_MATCH_PARENT;
    private boolean usingMediaCodec;

    private Uri uri;
    private Map<String, String> headers;
    private int seekWhenPrepared;
    private float volume = 1.0f;
    private int videoWidth;
    private int videoHeight;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public KktvPlayerView(Context context) {
        super(context);
    }

    /**
     * Sets the decoder type and aspect ratio used from now on and puts the surface in place.
     * usingMediaCodec asks for hardware decoding whatever the player type.
     */
    public void initVideoView(Context context, int playerType, int aspectRatio, boolean usingMediaCodec) {
        this.currentPlayer = playerType;
        this.currentAspectRatio = aspectRatio;
        this.usingMediaCodec = usingMediaCodec;
        setBackgroundColor(0xFF000000);
        if (surfaceView == null) {
            surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(this);
            addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        setVideoPath(path, headers, 0);
    }

    /**
     * Opens the path with the given request headers; a positive position is sought once the
     * player is prepared.
     */
    public void setVideoPath(String path, Map<String, String> headers, int currentPosition) {
        this.uri = TextUtils.isEmpty(path) ? null : Uri.parse(path);
        this.headers = headers;
        this.seekWhenPrepared = Math.max(currentPosition, 0);
        videoWidth = 0;
        videoHeight = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private IjkMediaPlayer createPlayer(int playerType) {
        IjkMediaPlayer player = new IjkMediaPlayer();
        // Hardware decoding goes through MediaCodec; software and the system decoder type keep
        // decoding in the player itself.
        boolean hardware = usingMediaCodec || playerType == PLAYER_HARDWARE;
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", hardware ? 1 : 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        return player;
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        release(false);
        try {
            mediaPlayer = createPlayer(currentPlayer);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setDataSource(getContext(), uri, headers);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            Log.w(TAG, "Unable to open " + uri, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, ERROR_OPEN_FAILED, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            updateVideoSize();
            int seekTo = seekWhenPrepared;
            if (seekTo != 0) {
                seekTo(seekTo);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            if (targetState == STATE_PLAYING && currentState != STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                updateVideoSize();
            }
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            updateVideoSize();
        }
    };

    private void updateVideoSize() {
        if (mediaPlayer == null) {
            return;
        }
        int w = mediaPlayer.getVideoWidth();
        int h = mediaPlayer.getVideoHeight();
        if (w != videoWidth || h != videoHeight) {
            videoWidth = w;
            videoHeight = h;
            requestLayout();
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Opens the last path again, e.g. after the player was stopped.
     */
    public void resume() {
        openVideo();
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                Log.w(TAG, "stop failed", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    /**
     * Releases the player; with clearTargetState the view also forgets that it should play.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getDuration();
        }
        return -1;
    }

    /**
     * Before the player is prepared the position is kept and sought once it is.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * The new decoder type takes effect with the next open: the current player is released and
     * the caller sets the path again (ChannelPlayer does so right after).
     */
    public void togglePlayer(int playerType) {
        if (playerType == currentPlayer) {
            return;
        }
        currentPlayer = playerType;
        release(false);
    }

    public int getCurrentAspectRatio() {
        return currentAspectRatio;
    }

    public void toggleAspectRatio(int aspectRatio) {
        currentAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (surfaceView != null) {
            int[] size = computeSurfaceSize(currentAspectRatio, width, height, videoWidth, videoHeight);
            surfaceView.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != surfaceView && child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Size of the picture inside a width x height frame. With no known video size the picture
     * fills the frame. For example a 1920x1080 frame with a 4:3 code gives 1440x1080.
     */
    static int[] computeSurfaceSize(int aspectRatio, int width, int height, int videoW, int videoH) {
        if (width <= 0 || height <= 0) {
            return new int[]{Math.max(width, 0), Math.max(height, 0)};
        }
        float ratio;
        switch (aspectRatio) {
            case AR_16_9_FIT_PARENT:
                ratio = 16f / 9f;
                break;
            case AR_4_3_FIT_PARENT:
                ratio = 4f / 3f;
                break;
            case AR_MATCH_PARENT:
                return new int[]{width, height};
            default:
                if (videoW <= 0 || videoH <= 0) {
                    return new int[]{width, height};
                }
                ratio = (float) videoW / videoH;
                break;
        }
        if (aspectRatio == AR_ASPECT_WRAP_CONTENT && videoW > 0 && videoH > 0) {
            // The video's own size, scaled down only when it is larger than the frame.
            float scale = Math.min(1f, Math.min((float) width / videoW, (float) height / videoH));
            return new int[]{Math.round(videoW * scale), Math.round(videoH * scale)};
        }
        float frameRatio = (float) width / height;
        boolean widerThanFrame = ratio > frameRatio;
        if (aspectRatio == AR_ASPECT_FILL_PARENT) {
            // Fill: the picture covers the frame and its overflow is cut off by the layout.
            return widerThanFrame ? new int[]{Math.round(height * ratio), height}
                    : new int[]{width, Math.round(width / ratio)};
        }
        return widerThanFrame ? new int[]{width, Math.round(width / ratio)}
                : new int[]{Math.round(height * ratio), height};
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
