/*
 * Hides the current channel list or settings menu after 20 seconds without a key press, using one
 * shared Handler. setMenu registers the fragment, key handling calls resetTimer, and a delayed
 * message with what 1 calls hideSelf on it.
 */
package com.qy.kktv.home.view;

import android.os.Handler;
import android.os.Message;

import com.qy.kktv.BaseFragment;

/**
 * 用于控制菜单显示窗口的隐藏
 */
public class MenuTimeoutHandler extends Handler {
    private static MenuTimeoutHandler instance = new MenuTimeoutHandler();

    private BaseFragment menu;  //当前显示的频道列表或设置菜单

    public static MenuTimeoutHandler getInstance() {
        return instance;
    }

    private MenuTimeoutHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            if (menu != null) {
                menu.hideSelf();
            }
        }
    }

    /**
     * Removing first keeps at most one timeout pending, so the 20 s count restarts from now.
     */
    public void resetTimer() {
        stopTimer();
        startTimer();
    }

    public void setMenu(BaseFragment menu) {
        this.menu = menu;
    }

    public void startTimer() {  //20秒后如果没有按键，则隐藏当前频道列表或设置列表
        this.sendEmptyMessageDelayed(1, 20000);
    }

    public void stopTimer() {
        this.removeMessages(1);
    }
}
