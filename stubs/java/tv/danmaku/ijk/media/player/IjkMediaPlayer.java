// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (native FFmpeg player, not served here).
// It decodes and draws nothing. prepareAsync() opens the data source for real on a background thread
// (HTTP(S): the server must answer with a status below 400 and at least one byte; a file path or file://
// must exist and be readable, and an MP4 file reports the duration its header tells; rtmp/rtsp: the host's port must accept a TCP connection) and then reports,
// on the main thread, onPrepared (+ MEDIA_INFO_VIDEO_RENDERING_START once started) or onError.
// getNowPlaying() tells a runner which data source is playing now.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int IJK_LOG_UNKNOWN = 0;
    public static final int IJK_LOG_DEFAULT = 1;
    public static final int IJK_LOG_VERBOSE = 2;
    public static final int IJK_LOG_DEBUG = 3;
    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_WARN = 5;
    public static final int IJK_LOG_ERROR = 6;
    public static final int IJK_LOG_FATAL = 7;
    public static final int IJK_LOG_SILENT = 8;

    private static final int DEFAULT_TIMEOUT_MS = 10000;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            PAUSED = 5, STOPPED = 6, ERROR = 7, END = 8;

    private static volatile IjkMediaPlayer nowPlaying;
    private static volatile int logLevel = IJK_LOG_DEFAULT;
    private static Handler mainHandler;

    private final Map<String, String> options = new HashMap<>();
    private volatile String dataSource;
    private Map<String, String> headers;
    private int state = IDLE;
    // Bumped by every call that abandons the current source, so late probe results are dropped.
    private int generation;
    private boolean renderingStartSent;
    private long positionMs;
    private volatile long durationMs;
    private long startedAtMs;
    private boolean looping;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
    }

    /** Data source of the player that is playing now, or null when none plays. */
    public static String getNowPlaying() {
        IjkMediaPlayer p = nowPlaying;
        return p == null ? null : p.dataSource;
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Only stores the value under category:name, whereas the library passes options on to the
     * native player. The only options ever read back here are player start-on-prepared and format
     * timeout, user_agent and headers.
     */
    public void setOption(int category, String name, String value) {
        synchronized (options) {
            options.put(category + ":" + name, value);
        }
    }

    public void setOption(int category, String name, long value) {
        setOption(category, name, String.valueOf(value));
    }

    private String option(int category, String name) {
        synchronized (options) {
            return options.get(category + ":" + name);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        String path = uri.toString();
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        }
        setDataSource(path, headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        setDataSource(path, null);
    }

    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("data source is null");
        }
        generation++;
        this.dataSource = path;
        durationMs = 0;
        this.headers = headers == null ? null : new HashMap<>(headers);
        state = INITIALIZED;
        renderingStartSent = false;
        positionMs = 0;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (state != INITIALIZED && state != STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        final int gen = ++generation;
        final String source = dataSource;
        final Map<String, String> hdrs = headers;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final int extra = probe(source, hdrs);
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (extra == 0) {
                            onProbeOk();
                        } else {
                            onProbeFailed(extra);
                        }
                    }
                });
            }
        }, "ijk-stand-in-prepare");
        t.setDaemon(true);
        t.start();
    }

    private void onProbeOk() {
        state = PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        // ijkplayer's "start-on-prepared" player option defaults to 1: playback starts by itself.
        String sop = option(OPT_CATEGORY_PLAYER, "start-on-prepared");
        if (state == PREPARED && (sop == null || !"0".equals(sop.trim()))) {
            start();
        }
    }

    private void onProbeFailed(int extra) {
        state = ERROR;
        boolean handled = onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, extra);
        // As the library does: an error nobody handled ends in onCompletion.
        if (!handled && state == ERROR && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /** Opens the source for real. Returns 0 when it answers, else the error's extra code. */
    private int probe(String source, Map<String, String> hdrs) {
        int timeout = DEFAULT_TIMEOUT_MS;
        String t = option(OPT_CATEGORY_FORMAT, "timeout");
        if (t != null) {
            try {
                // The option is in microseconds, as in FFmpeg: 5000000 gives 5000 ms, anything
                // under 1000000 gives the 1000 ms floor, and an unparsable value keeps 10000 ms.
                timeout = (int) Math.max(1000, Long.parseLong(t.trim()) / 1000);
            } catch (NumberFormatException ignored) {
            }
        }
        try {
            Uri uri = Uri.parse(source);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                // An HTTP source always reports duration 0 here, even a finite file that the
                // library would give a length for.
                return probeHttp(source, hdrs, timeout);
            }
            if (scheme.isEmpty() || scheme.equals("file")) {
                File f = new File(scheme.isEmpty() ? source : uri.getPath());
                if (!f.isFile() || !f.canRead()) {
                    return MEDIA_ERROR_IO;
                }
                durationMs = mp4Duration(f);
                return 0;
            }
            int port = uri.getPort();
            if (port < 0) {
                port = scheme.startsWith("rtmp") ? 1935 : scheme.equals("rtsp") ? 554 : -1;
            }
            if (uri.getHost() == null || port < 0) {
                return MEDIA_ERROR_UNSUPPORTED;
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), port), timeout);
            } finally {
                socket.close();
            }
            return 0;
        } catch (SocketTimeoutException e) {
            return MEDIA_ERROR_TIMED_OUT;
        } catch (Exception e) {
            return MEDIA_ERROR_IO;
        }
    }

    /** The length an MP4 file's movie header (moov/mvhd) tells, in ms; 0 when it has none. */
    private static long mp4Duration(File f) {
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(f))) {
            long end = f.length();
            long at = 0;
            while (at + 8 <= end) {
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
                if (size < 8) {
                    return 0;
                }
                if (type.equals("moov")) {
                    end = at + size;
                    at += 8;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long scale = in.readInt() & 0xffffffffL;
                    long length = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    // For example, a timescale of 600 and a length of 36000 give 36000 * 1000 /
                    // 600 = 60000 ms.
                    return scale == 0 ? 0 : length * 1000 / scale;
                }
                in.skipBytes((int) (size - 8));
                at += size;
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    private int probeHttp(String source, Map<String, String> hdrs, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setInstanceFollowRedirects(true);
            String ua = option(OPT_CATEGORY_FORMAT, "user_agent");
            if (ua != null) {
                conn.setRequestProperty("User-Agent", ua);
            }
            String extraHeaders = option(OPT_CATEGORY_FORMAT, "headers");
            if (extraHeaders != null) {
                for (String line : extraHeaders.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        conn.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            if (hdrs != null) {
                for (Map.Entry<String, String> e : hdrs.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                return MEDIA_ERROR_IO;
            }
            InputStream in = conn.getInputStream();
            try {
                return in.read(new byte[188]) > 0 ? 0 : MEDIA_ERROR_MALFORMED;
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (state == PREPARED || state == PAUSED) {
            state = STARTED;
            startedAtMs = SystemClock.elapsedRealtime();
            // A paused player is still the one getNowPlaying reports. Only its own stop, reset or
            // release clears it, and a later start of another player replaces it.
            nowPlaying = this;
            if (!renderingStartSent) {
                renderingStartSent = true;
                final int gen = generation;
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation && state == STARTED && onInfoListener != null) {
                            onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (state == STARTED) {
            positionMs = getCurrentPosition();
            state = PAUSED;
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (state != IDLE && state != END) {
            generation++;
            positionMs = 0;
            state = STOPPED;
        }
        leaveNowPlaying();
    }

    @Override
    public void reset() {
        generation++;
        dataSource = null;
        headers = null;
        state = IDLE;
        renderingStartSent = false;
        positionMs = 0;
        leaveNowPlaying();
    }

    @Override
    public void release() {
        reset();
        state = END;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    private void leaveNowPlaying() {
        if (nowPlaying == this) {
            nowPlaying = null;
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * Always 0, and onVideoSizeChanged is never called, whereas the library reports the decoded
     * frame size.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    /**
     * Moves only the clock-based position and posts onSeekComplete; nothing is read from the
     * source.
     */
    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (state != PREPARED && state != STARTED && state != PAUSED) {
            return;
        }
        positionMs = Math.max(0, msec);
        startedAtMs = SystemClock.elapsedRealtime();
        final int gen = generation;
        main().post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    /**
     * Wall-clock time since the start or the last seek, added to the saved position and never
     * capped at the duration; a start at 0 read 2500 ms later gives 2500. The library instead
     * reports the decoder's position.
     */
    @Override
    public long getCurrentPosition() {
        if (state == STARTED) {
            return positionMs + (SystemClock.elapsedRealtime() - startedAtMs);
        }
        return positionMs;
    }

    /** A live stream has no duration (0, as ijk reports for live); a local MP4 file has the one its header tells. */
    @Override
    public long getDuration() {
        return durationMs;
    }

    /**
     * Ignored here, whereas the library sets the output volume.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    /**
     * Only stored: playback never reaches an end here, and onCompletion comes only after an
     * unhandled error, so looping never takes effect.
     */
    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * Stored but never called, since no buffering is ever reported here.
     */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
