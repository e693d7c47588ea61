/*
 * Holds a start time and a completion counter for one ChannelPlayer. reset restarts both, and each
 * handleComplete increments the counter and logs the elapsed time together with the player's
 * current url.
 */
package unnamed;

import android.os.SystemClock;

import com.qy.kktv.home.utils.LogUtil;

/**
 * Times one play of a ChannelPlayer: reset when a url is loaded, and on completion logs how long
 * the url played and how often it has completed since.
 */
class PlayStatistics {
    private final ChannelPlayer player;
    private long startTime;
    private int completeCount;

    PlayStatistics(ChannelPlayer player) {
        this.player = player;
        reset();
    }

    void reset() {
        // elapsedRealtime is monotonic, so a wall-clock change while playing does not distort the
        // measured span.
        startTime = SystemClock.elapsedRealtime();
        completeCount = 0;
    }

    void handleComplete() {
        completeCount++;
        long playedMs = SystemClock.elapsedRealtime() - startTime;
        LogUtil.d("PlayStatistics", "complete #" + completeCount + " after " + playedMs + " ms, url=" + player.getLiveUrl());
    }
}
