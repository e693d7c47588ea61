/*
 * Drives one channel's playback through a URL-resolving pipeline. setDataSource or resume call
 * loadUrl, which posts a delayed message to a main-looper handler; the handler starts a background
 * ParseTask that resolves the URL into a KPlaySource through PlaySourceManager. On success, a
 * second handler message picks the decoder, hands the resolved URL and headers to the player, and
 * seeks if the source asks for it. Load and buffer timers and play statistics are reset for each
 * load and stopped on error, completion or stop, with the load timer also ended on prepare. Player
 * callbacks are relayed to a single PlayStateListener, and viewType must be set before the player
 * prepares because onPrepared switches on it.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvodex.player.KktvPlayerView;
import com.belvodex.player.VideoPlayer;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.d.KPlaySource;
import com.qy.kktv.home.d.KkDecoderType;
import com.qy.kktv.home.d.KkViewType;
import com.qy.kktv.home.settings.PlaySettings;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.StringUtils;
import com.qy.kktv.home.utils.WindowUtil;
import com.qy.kktv.state.AppState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ChannelPlayer extends BasePlayer {

    /**
     * Message codes for the handler: MSG_CHANGE_URL carries a raw URL to parse, while MSG_SET_URL
     * carries a parsed KPlaySource to play.
     */
    private static final int MSG_CHANGE_URL = 1;
    private static final int MSG_SET_URL    = 2;

    private PlayStateListener playStateListener;   //播放状态监听器

    /**
     * When non-null, this replaces whatever adaptDecoderByURL derived from decoderType.
     */
    private KkDecoderType overrideDecoderType = null;
    /**
     * Current decoder choice; setSpecialUrlDecode may switch it to SOFTWARE, and MSG_SET_URL falls
     * back to it when the parsed source has no positive decoder type.
     */
    private KkDecoderType decoderType         = KkDecoderType.HARDWARE;

    /**
     * Switched on by adjust when the player prepares, so it has to be set first through
     * setChannelSettings, setmKkViewType or toggleViewType.
     */
    private KkViewType viewType;

    private String         streamId   = "";
    private String         channelId;
    /**
     * The URL last passed to setDataSource, kept apart from liveUrl and reported together with
     * liveRealUrl when the player prepares.
     */
    private String         currentPlayUrl;

    /**
     * Last parsed source, written by the handler on MSG_SET_URL and reused by
     * changeDecodeDirectLiveUrl to replay without parsing again.
     */
    private KPlaySource    playSource;
    private ParseTask      parseTask;
    private PlayStatistics playStatistics;
    private LoadTimeoutHandler loadTimer;
    private BufferTimer        bufferTimer;

    /**
     * Previous URL checked by startParse, so the soft-decode prefix scan runs only when the URL
     * changes.
     */
    private String lastUrl = "111";
    private List<String> decodeUrls;
    /**
     * Resolved URL actually handed to the player, as opposed to the requested liveUrl.
     */
    private String liveRealUrl = "";

    /**
     * Set in onPrepared and cleared at each startParse; buffering info events while it is false
     * are not timed or reported.
     */
    private volatile boolean prepared;

    /**
     * Helpers receive this player and the listeners are installed before any load, so the first
     * load already has its timers and callbacks; the soft-decode prefix list is read once here.
     */
    public ChannelPlayer(Context context) {
        super(context);
        playStatistics = new PlayStatistics(this);
        loadTimer = new LoadTimeoutHandler(this);
        bufferTimer = new BufferTimer(this);
        handler = new PlayerHandler(this);
        initStateListener();
        initSoftDecode();
    }

    /**
     * Maps viewType to the player's aspect-ratio code: MATCH_PARENT gives 0 and the other two give
     * 1, the same mapping as viewTypeToInt.
     */
    private void adjust() {
        switch (viewType){
            case INTELLIGENT_MATCH_PARENT:
                player.toggleAspectRatio(1);
                break;
            case MATCH_PARENT:
                player.toggleAspectRatio(0);
                break;
            case WRAP_CONTENT:
                player.toggleAspectRatio(1);
                break;
        }
    }

    /**
     * 根据当前解码设置返回解码器类型（url 未使用）
     */
    private int adaptDecoderByURL(String url) {
        // Example: with decoderType SOFTWARE and no override, this returns
        // KktvPlayerView.PLAYER_SOFTWARE; an enum value matching no case leaves 0.
        int type = 0;
        switch (decoderType) {
            case HARDWARE:
                type = KktvPlayerView.PLAYER_HARDWARE;
                break;
            case SYS_DECODER:
                type = KktvPlayerView.PLAYER_SYSTEM;
                break;
            case SOFTWARE:
                type = KktvPlayerView.PLAYER_SOFTWARE;
                break;
        }
        if (overrideDecoderType != null) {
            type = overrideDecoderType.toInt();
        }
        return type;
    }

    /**
     * Cancels the in-flight parse with interruption so a stale result is not played after a newer
     * request; doInBackground and onPostExecute both check isCancelled.
     */
    private void cancelPlayTask() {
        if (parseTask != null) {
            try {
                parseTask.cancel(true);
                parseTask = null;
            } catch (Exception e) {
                LogUtil.e("xct:", Log.getStackTraceString(e));
            }
        }
    }

    private void initStateListener() {
        player.setOnPreparedListener(new VideoPlayer.PreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Applies the view type, marks the player prepared so later buffering events
                // count, and stops the load timer before notifying the listener.
                adjust();
                prepared = true;
                loadTimer.endLoadTimer();
                if (playStateListener != null) {
                    playStateListener.onPrepared(liveUrl);
                }
                WindowUtil.sendWindow(context,currentPlayUrl,liveRealUrl,channelId);
            }
        });
        player.setOnInfoListener(new VideoPlayer.InfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtil.i("xct:", "Media player onInfo(" + what + ", " + extra + ")");
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        if (playStateListener != null) {
                            playStateListener.onRenderStart();
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        // Only buffering after preparation starts the buffer timer and reaches the
                        // listener; earlier buffering falls within the still-running load timer.
                        if(prepared){
                            bufferTimer.beginBufferTimer();
                            if (playStateListener != null) {
                                playStateListener.onBufferingStart();
                            }
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (prepared) {
                            bufferTimer.endBufferTimer();
                            if (playStateListener != null) {
                                playStateListener.onBufferingEnd();
                            }
                        }
                        // start() runs on every buffering end, whether or not the player is
                        // prepared.
                        start();
                        break;
                }
                return false;
            }
        });
        player.setOnErrorListener(new VideoPlayer.ErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtil.i("xct:", "Media player onError(" + what + ", " + extra + ")mOriginUrl=" + liveUrl);
                // Both timers are stopped so neither keeps running after the failure is reported.
                loadTimer.endLoadTimer();
                bufferTimer.endBufferTimer();
                notifyError(what, extra);
                return false;
            }
        });
        player.setOnCompletionListener(new VideoPlayer.CompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                LogUtil.i("xct:", "Media player onCompletion");
                loadTimer.endLoadTimer();
                bufferTimer.endBufferTimer();
                // Statistics are closed before the listener hears of the completion.
                playStatistics.handleComplete();
                handleCompete();
            }
        });
    }

    /**
     * Reached on the main looper through MSG_CHANGE_URL, or directly from toggleDecoderType;
     * decType is passed through to ParseTask as its parse mode.
     */
    private void startParse(String url, int decType) {
        cancelPlayTask();

        // Reset before the new load so that buffering callbacks are ignored until the new stream
        // prepares.
        prepared = false;
        if (playStateListener != null) {
            playStateListener.onURLParseStart();
        }
        loadTimer.beginLoadTimer();

        // Example: toggleDecoderType reparses the same liveUrl, so the prefix scan is skipped and
        // cannot force SOFTWARE over the decoder just chosen.
        if (!TextUtils.isEmpty(url) && !lastUrl.equals(url)) {
            setSpecialUrlDecode(url);
            lastUrl = url;
        }
        parseTask = new ParseTask(this, url, decType, context, channelId, streamId);
        parseTask.execute();
    }

    /**
     * MATCH_PARENT maps to 0 and every other view type to 1, matching adjust.
     */
    private int viewTypeToInt(KkViewType type){
        int vt = 1;
        switch (type) {
            case MATCH_PARENT:
                vt = 0;
                break;
        }
        return vt;
    }

    //=======================public=======================================//

    public void setDeocoder(KkDecoderType vt) {
        decoderType = vt;
    }

    public String getCurrentPlayUrl(){
        return currentPlayUrl;
    }
    @Override
    public void resume() {
        // Reloads liveUrl from scratch, so a resume parses the URL again rather than continuing
        // the old stream.
        loadUrl(liveUrl, 0);
    }

    @Override
    public void stopPlayback() {
        // Besides the base stop, a pending parse is cancelled so its result is dropped in
        // onPostExecute instead of being posted for playing.
        super.stopPlayback();
        cancelPlayTask();
        loadTimer.endLoadTimer();
        bufferTimer.endBufferTimer();
    }

    public void attachView(ViewGroup view) {
        if (view != null) {
            // Existing children are removed first, so attaching twice to one container leaves a
            // single player view, centred and filling it.
            view.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            view.addView(player.getView(), lp);
        }
    }

    public void setChannelSettings(int decoder, int view) {
        // The integer codes are converted through each enum's valueOf.
        decoderType = KkDecoderType.valueOf(decoder);
        viewType = KkViewType.valueOf(view);
    }

    public String getLiveReal() {
        return liveRealUrl;
    }

    public void setLiveReal(String s) {
        liveRealUrl = s;
    }

    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void initSoftDecode() {
        decodeUrls = new ArrayList<>();
        // The empty list is replaced by the list from preferences, which setSpecialUrlDecode still
        // checks for null.
        decodeUrls = ChannelPrefs.getInstance().getDecodeUrls();
    }

    /**
     * Any prefix match forces SOFTWARE, and nothing here switches back, so later URLs keep
     * software decoding until the decoder is set again.
     */
    public void setSpecialUrlDecode(String url) {
        List<String> softdecodeUrl = decodeUrls;
        if (softdecodeUrl != null) {
            for (String s : softdecodeUrl) {
                if (url.startsWith(s)) {
                    setDeocoder(KkDecoderType.SOFTWARE);
                }
            }
        }
    }

    public int getLoadTimeout() {
        // The timeout is looked up for the current liveUrl, so it can differ per channel.
        return PlaySettings.getInstance().getLoadingTimeout(liveUrl);
    }

    public void setStreamSize(int s) {
        if (bufferTimer != null) {
            bufferTimer.setStreamsize(s);
        }
    }

    public void setStreamId(String id) {
        streamId = id;
    }

    public void setChannelId(String id){
        channelId = id;
    }

    /**
     * Replays the last parsed source with another decoder without a new parse, and does nothing
     * before the first MSG_SET_URL.
     */
    public void changeDecodeDirectLiveUrl(int decType) {
        if (playSource == null) {
            return;
        }
        player.togglePlayer(decType);
        player.setVideoPath(playSource.getUrl(), playSource.getExtraInfo());
    }

    public void toggleAspectRatio(int aspectRatio) {
        if (player == null) {
            return;
        }
        try {
            // Any Throwable from the player is swallowed, so a ratio change never propagates an
            // error to the caller.
            player.toggleAspectRatio(aspectRatio);
        } catch (Throwable e) {
        }
    }


    /**
     * Reports a failure not raised by the player, such as -999 for a parsed source with no URL;
     * the code goes out as both what and extra.
     */
    public void callError(int error) {
        loadTimer.endLoadTimer();
        bufferTimer.endBufferTimer();
        notifyError(error, error);
    }

    /**
     * Errors carry liveUrl, the requested URL, not the resolved liveRealUrl.
     */
    synchronized void notifyError(int what, int extra) {
        LogUtil.d("xct:", "what:" + what + ",extra:" + extra);
        if (playStateListener != null) {
            playStateListener.onError(what, extra, liveUrl);
        }
    }

    public void handleCompete() {
        if (playStateListener != null) {
            playStateListener.onCompete();
        }
    }

    @Override
    public void setDataSource(String url) {
        LogUtil.v("xct:", "url:" + url);
        // currentPlayUrl is updated only here; resume reloads liveUrl and leaves it unchanged.
        currentPlayUrl = url;
        loadUrl(url, 0);
    }

    public void setChannelName(String channelName) {
    }
    //===========================getter&setter======================================//

    public KkDecoderType getDecoderType(){
        return decoderType;
    }
    public KkViewType getViewType() {
        return viewType;
    }

    public KkViewType getmKkViewType() {
        return viewType;
    }

    public void setmKkViewType(KkViewType vt) {
        viewType = vt;
    }

    /**
     * Applies the ratio to the player at once and keeps the choice for the next onPrepared.
     */
    public void toggleViewType(KkViewType vt) {
        player.toggleAspectRatio(viewTypeToInt(vt));
        viewType = vt;
    }

    public void toggleDecoderType(KkDecoderType vt) {
        // A type matching none of the three leaves mode 0, so the parsed source's own type or
        // decoderType decides in the handler.
        int mode = 0;
        if (vt == KkDecoderType.SYS_DECODER) {
            mode = KktvPlayerView.PLAYER_SYSTEM;
        } else if (vt == KkDecoderType.HARDWARE) {
            mode = KktvPlayerView.PLAYER_HARDWARE;
        } else if (vt == KkDecoderType.SOFTWARE) {
            mode = KktvPlayerView.PLAYER_SOFTWARE;
        }
        this.decoderType = vt;
        // Parses again with the chosen mode. Mode 1 goes through adaptDecoderByURL, so an override
        // can still win.
        startParse(liveUrl, mode);
    }

    public int getCurrentDecode() {
        return player.getPlayerType();
    }

    /**
     * delay is in milliseconds; the URL is queued for parsing rather than parsed at once.
     */
    void loadUrl(String url, long delay) {
        if (StringUtils.isBlank(url)) {
            return;
        }

        loadTimer.reloadTimeConfig(url);

        // The source manager is told to stop the previous URL before liveUrl is overwritten.
        PlaySourceManager.getInstance().stopPlay(liveUrl);

        this.liveUrl = url;
        playStatistics.reset();
        bufferTimer.reset();
        loadTimer.reset();

        // Only the newest request survives: loadUrl(a, 500) followed by loadUrl(b, 0) drops a's
        // message, so only b is parsed.
        handler.removeMessages(MSG_CHANGE_URL);
        Message msg = handler.obtainMessage(MSG_CHANGE_URL, url);
        handler.sendMessageDelayed(msg, delay);
    }

    private PlayerHandler handler;

    /**
     * Runs on the main looper and holds the player weakly; being an inner class, it also writes
     * the outer playSource field and reads decoderType directly.
     */
    private class PlayerHandler extends Handler {
        private WeakReference<ChannelPlayer> playerRef;

        public PlayerHandler(ChannelPlayer player) {
            super(Looper.getMainLooper());
            playerRef = new WeakReference<ChannelPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {

            if (MSG_CHANGE_URL == msg.what && playerRef.get() != null) {
                if (msg.obj != null && msg.obj instanceof String) {
                    String url = (String) msg.obj;
                    playerRef.get().startParse(url, 0);
                }
            }
            if (MSG_SET_URL == msg.what && playerRef.get() != null) {
                if (msg.obj == null) {
                    return;
                }
                try {
                    playSource = (KPlaySource) msg.obj;
                    if (playSource == null || TextUtils.isEmpty(playSource.getUrl())) {
                        playerRef.get().callError(-999);
                    } else {
                        String url = playSource.getUrl();
                        Map<String, String> headers = playSource.getExtraInfo();
                        int type = playSource.getDecType();
                        // A positive type, stamped by ParseTask or set by the parser, wins;
                        // otherwise the current decoderType is used.
                        if (type > 0) {
                            playerRef.get().player.togglePlayer(type);
                        } else {
                            playerRef.get().player.togglePlayer(decoderType.toInt());
                        }
                        // liveRealUrl is updated before setVideoPath, so onPrepared reports the
                        // resolved URL.
                        playerRef.get().setLiveReal(url);
                        playerRef.get().player.setVideoPath(url, headers);
                        // Resumes at the source's seek time (seconds) when one is given; the player takes ms.
                        if (playSource.getSeekTime() > 0) {
                            playerRef.get().player.seekTo(playSource.getSeekTime() * 1000);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.printstackEx(e);
                }
            }
        }
    }

    /**
     * Static with a weak reference, so a pending parse does not keep the player alive; result 0
     * means cancelled, 1 means a parse failure or a collected player, and 2 means success.
     */
    private static class ParseTask extends AsyncTask<String, String, Integer> {

        private WeakReference<ChannelPlayer> playerRef;
        private String url;
        private KPlaySource playSource;
        private int parseMode;
        private String channelId;

        public ParseTask(ChannelPlayer player, String url, int parseMode, Context ctx, String channelId, String streamId) {
            playerRef = new WeakReference<ChannelPlayer>(player);
            this.url = url;
            this.parseMode = parseMode;
            this.channelId = channelId;
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (isCancelled()) {
                return 0;
            }

            String url = this.url;
            KPlaySource playSource = PlaySourceManager.getInstance().parse(url);

            // A source that comes back without a URL gets the requested one, so it can still be
            // played directly.
            if (playSource != null && TextUtils.isEmpty(playSource.getUrl())) {
                playSource.setUrl(url);
            }

            if (playerRef.get() == null) {
                return 1;
            }
            if (playSource == null) {
                // A task cancelled by a newer startParse leaves the newer load's timer running.
                if (!isCancelled()) playerRef.get().loadTimer.endLoadTimer();
                return 1;//parseError
            }
            this.playSource = playSource;
            if (!TextUtils.isEmpty(channelId)) {
                // Records the parsed EPG name for the channel in the shared app state.
                AppState.getInstance().putLoop(channelId, playSource.getEpgName());
            }
            return 2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A collected player or a cancelled task drops the result, so only the newest parse
            // reaches the handler.
            if (playerRef.get() == null || isCancelled()) {
                return;
            }
            ChannelPlayer player = playerRef.get();
            switch (result) {
                case 0://cancel
                    playerRef.get().loadTimer.endLoadTimer();
                    break;
                case 1://parseError
                    // The load timer is stopped and the error reported only when a listener is
                    // set.
                    if (player.playStateListener != null) {
                        playerRef.get().loadTimer.endLoadTimer();
                        player.playStateListener.onURLParseError(0);
                    }
                    break;
                case 2://parse success
                    if (player.playStateListener != null) {
                        player.playStateListener.onURLParseEnd(playSource);
                    }
                    // Example: parseMode 0 from loadUrl stays 0, so no type is stamped here and
                    // the handler falls back to the source's type or decoderType.
                    int decType = parseMode;
                    // 0：硬解，2：软解，其余按当前解码设置决定
                    if (decType != 0 && decType != 2 && playSource != null) {
                        decType = playerRef.get().adaptDecoderByURL(playSource.getUrl());
                    }
                    if (decType > 0) {
                        playSource.setDecType(decType);
                    }
                    if (playerRef.get() != null) {
                        // Playing goes through MSG_SET_URL on the handler rather than happening
                        // inside the task.
                        Message msg = playerRef.get().handler.obtainMessage(MSG_SET_URL, playSource);
                        playerRef.get().handler.sendMessage(msg);
                    }
                    break;
            }
        }
    }

    //============播放状态监听====================================================
    public interface PlayStateListener {
        //播放回调
        void onPrepared(String url);

        //播放错误
        void onError(int what, int extra, String url);

        /**
         * Called on playback completion, after the statistics are closed.
         */
        void onCompete();

        //渲染开始
        void onRenderStart();

        //缓冲开始
        void onBufferingStart();

        //缓冲结束
        void onBufferingEnd();

        //开始解析url
        void onURLParseStart();

        //url解析结束
        void onURLParseEnd(KPlaySource playSource);

        /**
         * The shown parse path always reports code 0.
         */
        void onURLParseError(int code);
    }
}
