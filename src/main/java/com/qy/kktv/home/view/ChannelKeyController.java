/*
 * Routes remote-control key presses on the live screen to the activity and the presenter. An open
 * Wi-Fi dialog takes every key, and an open channel list or settings menu makes every key pass on
 * unhandled. Otherwise OK opens the channel list, MENU or a long OK opens settings, up and down
 * switch channels, left and right open time shift or change volume, and digits build a channel
 * number. Digit entry shares channelNumber and one pending TimerTask on a single Timer; each digit
 * cancels and reschedules that task, so the number is tuned 2.5 s after the last digit.
 */
package com.qy.kktv.home.view;

import android.view.KeyEvent;

import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.home.ChannelPrefs;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.LivePresenter;

public class ChannelKeyController {
    private Timer timer;
    private LiveMainActivity activity;
    /**
     * The one pending submit task; each new digit cancels it and replaces it with a fresh one.
     */
    private TimerTask channelNumTask;
    /**
     * Digits typed so far, written on the main thread and read and reset to 0 by the Timer thread.
     */
    private int channelNumber;
    LivePresenter livePresenter;

    public ChannelKeyController(LiveMainActivity activity) {
        this.activity = activity;
        this.timer = new Timer();
        this.channelNumber = 0;
        livePresenter = activity.getLivePresenter();
        activity.getLiveView();
    }


    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        int direction = -1;
        // Returning false hands the key back to the caller's default handling.
        if (activity == null ||
                livePresenter == null) {
            return false;
        }

        // The Wi-Fi dialog is checked first, so it receives every key even while a menu is open.
        if (activity.isShowWifiDialog()) {
            activity.settingWifiDialog(keyCode, keyEvent);
            return true;
        }

        // 如果频道列表显示中，则不处理按键
        if (activity.isShowingChannelMenu()) {
            return false;
        }
        // 如果直播配置菜单显示中，则不处理按键
        if (activity.isShowSettingMenu()) {
            return false;
        }

        if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode
                || KeyEvent.KEYCODE_ENTER == keyCode) {
            // Tracked so that holding OK reaches onKeyLongPress (settings).
            keyEvent.startTracking();
            if (!activity.isShowingChannelMenu()) {
                activity.showChannelMenu();
            }
            return true;
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {

            if (activity.isShowingChannelMenu()) {
                activity.hideChannelMenu();
            }
            activity.showSettingsDialog(livePresenter);
            return true;
        } else if (KeyEvent.KEYCODE_0 <= keyCode && KeyEvent.KEYCODE_9 >= keyCode) {
            // Digit key codes are consecutive, so KEYCODE_7 - KEYCODE_0 gives 7.
            changeChannelNum(livePresenter, keyCode - KeyEvent.KEYCODE_0);
            return true;
        }
        if (KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_CHANNEL_UP == keyCode) {
            // With reverse off, UP gives -1; with reverse on, it gives +1. DOWN below is the
            // mirror, so the two keys always move in opposite directions.
            direction = ChannelPrefs.getInstance().getSwitchReverse() ? 1 : -1;
            livePresenter.switchChannel(direction);
            return true;
        } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_CHANNEL_DOWN == keyCode) {
            direction = ChannelPrefs.getInstance().getSwitchReverse() ? -1 : 1;
            livePresenter.switchChannel(direction);
            return true;
        } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
            // Channels that support playback of past programs open the time-shift dialog and
            // consume the key; others change volume but still return false.
            if (livePresenter.getCurrentChannel() != null && livePresenter.getCurrentChannel().isSupportBack()) {
                activity.showTimeShiftDialog();
                return true;
            }
            livePresenter.volumeDown();
        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            if (livePresenter.getCurrentChannel() != null && livePresenter.getCurrentChannel().isSupportBack()) {
                activity.showTimeShiftDialog();
                return true;
            }
            livePresenter.volumeUp();
        }
        return false;
    }

    /**
     * Key-up events are never consumed.
     */
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode
                || KeyEvent.KEYCODE_ENTER == keyCode) {
            // Long-pressing OK opens settings (in place of the channel menu its key down opened,
            // as MENU does) and records the tip flag. It still returns false.
            if (activity.isShowingChannelMenu()) {
                activity.hideChannelMenu();
            }
            activity.showSettingsDialog(livePresenter);
            ChannelPrefs.getInstance().putValue("IS_COMPETE_SETTING_TIP", true);
        }
        return false;
    }

    /**
     * Typing 1, 2, 3, 4 gives 1234. A fifth digit 5 makes 12345, which has five characters, so
     * entry restarts at 5.
     */
    private void changeChannelNum(LivePresenter livePresenter, int num) {
        this.channelNumber = channelNumber * 10 + num;
        if (5 <= String.valueOf(this.channelNumber).length()) {
            channelNumber = num; // 超过4位时从当前输入的数字重新开始
        }
        activity.showChannelNum(channelNumber);
        // Only the task for the latest digit may fire; an earlier one would tune a partial number.
        if (channelNumTask != null) {
            channelNumTask.cancel();
        }
        channelNumTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread 2500 ms after the last digit and tunes on the main
                // thread. A number of 0 is never submitted.
                if (channelNumber != 0) {
                    final int number = channelNumber;
                    activity.runOnUiThread(() -> livePresenter.changeChannelByNumber(number));
                    channelNumber = 0;
                }
                activity.hideChannelNum();
            }
        };
        // The Timer has one thread, so the tasks run one after another.
        timer.schedule(channelNumTask, 2500);
    }
}
