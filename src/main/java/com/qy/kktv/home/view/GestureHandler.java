/*
 * Turns touch gestures on the live player screen into menu and channel actions on LiveMainActivity
 * and its LivePresenter. Taps are split at two thirds of the screen width. The left part closes
 * the setting menu, opens the time-shift dialog or toggles the channel menu; the right part closes
 * the channel menu or opens settings. Vertical flings switch the channel by one step, with the
 * direction flipped by a stored preference. Horizontal scrolls are measured against lastX, which
 * onDown resets, and a rightward drag that starts in the right area opens the time-shift dialog.
 * Flings and scrolls return false while the channel menu is showing.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.qy.kktv.LiveMainActivity;
import com.qy.kktv.R;
import com.qy.kktv.home.ChannelPrefs;
import com.qy.kktv.home.utils.LogUtil;
import com.qy.kktv.home.utils.ScreenUtils;

import unnamed.LivePresenter;

public class GestureHandler implements GestureDetector.OnGestureListener {

    /**
     * All three thresholds are dimension resources converted to pixels. minDistance and
     * minVelocity gate flings, and horizontalThreshold gates each scroll step.
     */
    private final int minDistance;
    private final int minVelocity;
    private final double horizontalThreshold;

    private LiveMainActivity activity;
    /**
     * Read once at construction from the default display and used only to split taps into left and
     * right areas.
     */
    private int screenWidth;

    public GestureHandler(LiveMainActivity activity) {
        this.activity = activity;
        this.minDistance = (int) activity.getResources().getDimension(R.dimen.kk_gap_60);
        this.minVelocity = (int) activity.getResources().getDimension(R.dimen.gesture_min_velocity);
        this.horizontalThreshold = activity.getResources().getDimension(R.dimen.kk_gap_10);

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Starting point for the horizontal drift measured in onScroll. Returning false leaves the
        // down event unconsumed.
        lastX = e.getX();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        LogUtil.d("onSingleTapUp");

        LivePresenter livePresenter = activity.getLivePresenter();
        if (livePresenter == null) {
            return true;
        }
        if (activity == null) {
            return true;
        }
        // The split point uses integer math: with a width of 1920, 1920 * 2 / 3 is 1280. An x
        // below 1280 is the left area, and an x of exactly 1280 matches neither branch, so that
        // tap does nothing.
        if (event.getX() < screenWidth * 2 / 3) {//左边点击,频道菜单
            // Left-area priority: an open setting menu is closed first. Next, an active time shift
            // (shift time above zero) opens its dialog. Otherwise the channel menu is toggled.
            if (activity.isShowSettingMenu()) {
                activity.hideSettingMenu();
                return true;
            } else if (livePresenter.getShiftPlayTime() > 0l) {
                activity.showTimeShiftDialog();
                return true;
            } else if (activity.isShowingChannelMenu()) {
                activity.hideChannelMenu();
            } else {
                activity.showChannelMenu();
                return true;
            }
        } else if (event.getX() > screenWidth * 2 / 3) {     //右边点击,设置菜单
            // In the right area an open channel menu is only closed. Otherwise settings open,
            // unless they are already showing.
            if (activity.isShowingChannelMenu()) {
                activity.hideChannelMenu();
                return true;
            } else if (!activity.isShowSettingMenu()) {
                activity.showSettingsDialog(livePresenter);
            }
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent v1, MotionEvent v2, float velocityX, float velocityY) {

        LivePresenter livePresenter = activity.getLivePresenter();
        if (livePresenter == null) {
            return true;
        }
        if (activity == null) {
            return true;
        }
        if (activity.isShowingChannelMenu()) {
            return false;
        }
        //  向上滑动
        if (v1.getY() - v2.getY() > minDistance && Math.abs(velocityY) > minVelocity) {
            livePresenter.switchChannel(ChannelPrefs.getInstance().getSwitchReverse() ? 1 : -1);
            return true;
        }
        // 向下滑动
        else if (v2.getY() - v1.getY() > minDistance && Math.abs(velocityY) > minVelocity) {
            livePresenter.switchChannel(!ChannelPrefs.getInstance().getSwitchReverse() ? 1 : -1);
            return true;
        }
        return false;
    }

    /**
     * lastX advances only when a step crosses horizontalThreshold, so small moves add up until
     * they cross it. With a threshold of 10 and lastX at 100, events at 105 and then 112 give
     * diffs of 5 (ignored) and 12, after which lastX becomes 112.
     */
    private float lastX = 0;

    @Override
    public boolean onScroll(MotionEvent v1, MotionEvent v2, float distanceX, float distanceY) {

        if (activity != null && v1 != null && v2 != null) {
            if (activity.isShowingChannelMenu()) {
                return false;
            }
            LivePresenter livePresenter = activity.getLivePresenter();
            if (livePresenter == null) {
                return true;
            }

            float curX = v2.getX();
            float diffX = curX - lastX;

            // distanceX and distanceY are per-event deltas, unlike diffX, which is measured from
            // lastX. Mostly vertical steps return false here.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return false;
            }

            // A rightward drift that starts in the right area opens the time-shift dialog. Every
            // other qualifying drift only advances lastX.
            if(ScreenUtils.isInRight(activity, v1.getX())) {
                if (diffX > 0 && diffX > horizontalThreshold) {
                    activity.showTimeShiftDialog();
                    lastX = curX;
                    return false;
                }
                else if (diffX < 0 && Math.abs(diffX) > horizontalThreshold) {
                    lastX = curX;
                    return false;
                }
            }
            else if(activity != null && ScreenUtils.isInLeft(activity, v1.getX())) {
                if (diffX > 0 && diffX > horizontalThreshold) {
                    lastX = curX;
                }
                else if (diffX < 0 && Math.abs(diffX) > horizontalThreshold) {
                    lastX = curX;
                }
            }
        }
        return true;

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }


}
