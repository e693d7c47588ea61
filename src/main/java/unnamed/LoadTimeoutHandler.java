/*
 * Runs one timeout task on a main-looper Handler. beginLoadTimer starts it; endLoadTimer or reset
 * cancels it. Each time it fires, it either posts itself again for another full timeout, while
 * waitedRounds is below repeatTimes, or reports ERROR_LOAD_TIMEOUT to the player on the main
 * thread. repeatTimes is read when the task fires, so a reloadTimeConfig call made before then
 * applies to the running timer.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.qy.kktv.home.settings.PlaySettings;
import com.qy.kktv.home.utils.LogUtil;

/**
 * Watches the loading of a url, from the start of its parse to the prepared player. When it takes
 * longer than ChannelPlayer.getLoadTimeout() (once more for each allowed repeat), the player is
 * told through callError(ERROR_LOAD_TIMEOUT), so the next stream is tried.
 */
class LoadTimeoutHandler {
    static final int ERROR_LOAD_TIMEOUT = -2001;

    private final ChannelPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int repeatTimes;
    private int waitedRounds;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The total wait is (repeatTimes + 1) timeouts: a repeat count of 2 with a 10 s
            // timeout reports after 30 s. getLoadTimeout is read again on each round.
            if (waitedRounds < repeatTimes) {
                waitedRounds++;
                handler.postDelayed(this, player.getLoadTimeout());
                return;
            }
            LogUtil.d("LoadTimeout", "load timeout: " + player.getLiveUrl());
            player.callError(ERROR_LOAD_TIMEOUT);
        }
    };

    LoadTimeoutHandler(ChannelPlayer player) {
        this.player = player;
    }

    /**
     * Reads the settings that apply to the url about to load.
     */
    void reloadTimeConfig(String url) {
        // A negative setting is clamped to 0, which means a single timeout round.
        repeatTimes = Math.max(0, PlaySettings.getInstance().getLoadingRepeatTimes());
    }

    void beginLoadTimer() {
        // Removing first keeps at most one pending task, so restarting the timer never reports the
        // error twice.
        handler.removeCallbacks(timeoutRunnable);
        waitedRounds = 0;
        handler.postDelayed(timeoutRunnable, player.getLoadTimeout());
    }

    void endLoadTimer() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Unlike endLoadTimer, this also clears the round count.
     */
    void reset() {
        handler.removeCallbacks(timeoutRunnable);
        waitedRounds = 0;
    }
}
