package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qy.kktv.home.settings.PlaySettings;
import com.qy.kktv.home.utils.LogUtil;

import java.util.ArrayDeque;

/**
 * Watches buffering after the player is prepared. A stall longer than the buffer timeout is
 * reported through ChannelPlayer.callError(ERROR_BUFFER_TIMEOUT). When the channel has other
 * streams, buffering more often than the allowed frequency within a minute is reported as
 * ERROR_BUFFER_FREQUENT, so a steadier stream is tried.
 */
class BufferTimer {
    static final int ERROR_BUFFER_TIMEOUT = -2002;
    static final int ERROR_BUFFER_FREQUENT = -2003;
    private static final long FREQUENCY_WINDOW_MS = 60 * 1000;

    private final ChannelPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Long> bufferStarts = new ArrayDeque<>();
    private int streamSize;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("BufferTimer", "buffer timeout: " + player.getLiveUrl());
            player.callError(ERROR_BUFFER_TIMEOUT);
        }
    };

    BufferTimer(ChannelPlayer player) {
        this.player = player;
    }

    void setStreamsize(int size) {
        streamSize = size;
    }

    void beginBufferTimer() {
        handler.removeCallbacks(timeoutRunnable);
        long now = SystemClock.elapsedRealtime();
        bufferStarts.addLast(now);
        while (!bufferStarts.isEmpty() && now - bufferStarts.peekFirst() > FREQUENCY_WINDOW_MS) {
            bufferStarts.removeFirst();
        }
        if (streamSize > 1 && bufferStarts.size() > PlaySettings.getInstance().getMaxFrequency()) {
            bufferStarts.clear();
            LogUtil.d("BufferTimer", "buffering too often: " + player.getLiveUrl());
            player.callError(ERROR_BUFFER_FREQUENT);
            return;
        }
        handler.postDelayed(timeoutRunnable, PlaySettings.getInstance().getBufferTimeout());
    }

    void endBufferTimer() {
        handler.removeCallbacks(timeoutRunnable);
    }

    void reset() {
        handler.removeCallbacks(timeoutRunnable);
        bufferStarts.clear();
    }
}
