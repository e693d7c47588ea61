/*
 * Draws a seek bar for time-shifted TV. It shows a two-hour window of one channel's timeline and
 * lets the user pick a time between a lower bound and an upper bound. The lower bound is the init
 * time minus the maximum shift, seven days by default, and the upper bound is the init time plus
 * an optional look-ahead. resetData sets the channel and selection and clears the window, so the
 * next onDraw rebuilds it, reloads that day's guide lists from EpgManager2 and paints the track,
 * ticks, programme points, header title and thumb. D-pad keys step the selection, with a handler
 * repeating the step while a key is held, touch drags slide the window through moveTime, and a tap
 * jumps to the tapped time. All these paths share currentTime, visibleEndTime and offsetTime, and
 * the optional listener hears when each interaction starts and ends.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.qy.kktv.R;
import com.qy.kktv.home.d.DataChannel;
import com.qy.kktv.home.d.Program;
import com.qy.kktv.home.d.YhContent;
import com.qy.kktv.home.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.EpgManager2;

public class TimeShiftBar extends View {

    /**
     * One static Paint is shared by every instance and every draw method, so each method sets text
     * size, alignment and colour itself before drawing, because settings from the previous caller
     * carry over.
     */
    private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Repeats a seek while a D-pad key is held. Message 0 steps back and message 1 steps forward,
     * and each one re-posts itself until onKeyUp removes both.
     */
    private Handler seekHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The step grows with distance from where the hold began: within an hour of
            // seekStartTime it is 90 s per tick, and beyond that 310 s. At one tick per 50 ms this
            // is 30 min of timeline per second, rising to about 103 min per second. seekStartTime
            // is -1 when no hold is active, so the 90 s step applies then.
            if (seekStartTime > 0 && Math.abs(seekStartTime - currentTime) > 60 * 60 * 1000) {
                seekStepTime = 310 * 1000;
            }else {
                seekStepTime = 90 * 1000;
            }
            switch (msg.what) {
                case 0:
                    changeSelectTime(-seekStepTime);
                    // The loop keeps re-posting even after changeSelectTime stops at a bound, so
                    // it runs until the key is released.
                    seekHandler.sendEmptyMessageDelayed(0, 50);
                    break;
                case 1:
                    changeSelectTime(seekStepTime);
                    seekHandler.sendEmptyMessageDelayed(1, 50);
                    break;
            }
        }
    };
    /**
     * Scratch rectangle reused for the bounds of every drawable. Each draw step sets all the sides
     * it needs before calling setBounds.
     */
    private Rect drawRect = new Rect();
    /**
     * 604800000 ms is 7 × 24 h, the default distance from the init time back to the earliest
     * selectable time.
     */
    private long maxShiftTime = 604800000L;
    /**
     * With 0 the upper bound equals the init time, so no time after it can be selected.
     */
    private long maxAheadTime = 0;
    private int rangeHeight;
    private Drawable leftBackground;
    private Drawable backgroundDrawable;
    private Drawable rightBackground;
    private Drawable currentThumb;
    private Drawable programPoint;
    private Drawable tickDrawable;
    private Drawable programBackground;
    Drawable currentIndicator;
    private float lastTouchX;
    private boolean isTouchSeeking;
    private int sidePadding;
    private int textPadding;
    private int headerPadding;
    private int headerTextSize;
    private int currentTextColor;
    int indicatorWidth;
    private int rulerGap;
    int headerHeight;
    private int programTextTop;
    int programHeight;
    int programDividerHeight;
    private int currentHeight;
    private int currentWidth;
    int currentProgramWidth;
    private int hourTickHeight;
    private int halfHourTickHeight;
    private int timeTextPadding;
    private int programPointHeight;
    private int programPointWidth;
    /**
     * Set in onMeasure from the view width. It feeds halfShiftTime.
     */
    private long msPerPixel;
    private long currentTime;
    private DataChannel channel;
    /**
     * Cached result of getOffsetTime, refreshed whenever the window moves. getVisibleStartTime,
     * getXByTime and endDrag read it.
     */
    private long offsetTime;
    private long initTime;
    /**
     * Selection at the moment a key hold began, or -1 when no hold is active. The seek handler
     * compares against it to choose the step size.
     */
    private long seekStartTime = -1;

    /**
     * Earliest selectable time: the init time minus the maximum shift.
     */
    private long getMinEndTime() {
        return getInitTime() - getMaxShiftTime();
    }

    /**
     * Looks up the guide for the day of the given time, using an empty id when no channel is set.
     * Returns null when EpgManager2 has no Program for that date.
     */
    private List<YhContent> getProgramContents(long time) {
        Program program = EpgManager2.getInstance().getProgram(
                channel == null ? "" : channel.getEpgId(),
                EpgManager2.formatProgramDate(time));
        if (program != null)
            return program.getContent();
        return null;
    }

    /**
     * Searches the list for the right edge's day when the time falls on that day, and otherwise
     * the list for the left edge's day, for an entry whose half-open range [start, end) holds the
     * time. If none matches, it also scans the guide filed under the previous date, which is where
     * an entry that runs past midnight would appear. Returns null when nothing covers the time.
     */
    private YhContent getProgramContentByTime(long time) {
        List<YhContent> programs;
        if (DateUtils.getDay(time) == DateUtils.getDay(visibleEndTime)) {
            programs = endDayPrograms;
        } else {
            programs = startDayPrograms;
        }
        if (programs != null && programs.size() > 0) {
            for (YhContent program : programs) {
                if (program != null && time >= program.getStartTime() && time < program.getEndTime()) {
                    return program;
                }
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DATE, -1);
        Program program = EpgManager2.getInstance().getProgram(channel == null ? "" : channel.getEpgId(),
                EpgManager2.formatProgramDate(calendar.getTimeInMillis()));
        if (program != null && program.getContent() != null && program.getContent().size() > 0) {
            for (YhContent p : program.getContent()) {
                if (p != null && time >= p.getStartTime() && time < p.getEndTime()) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Programme under the selection. drawCurrentProgram refreshes it on every frame, and it is
     * null when no guide entry covers currentTime.
     */
    private YhContent selectedProgram;

    /**
     * initTime is taken from the clock first, so the clamp to [getMinEndTime, getMaxTime] uses
     * bounds based on now. Both times are then rounded up to the next whole minute only when their
     * seconds are 30 or more. For example 10:15:42 becomes 10:16:00, while 10:15:12 keeps its
     * seconds.
     */
    public void resetData(long currentTime, DataChannel channel) {
        this.channel = channel;
        this.initTime = System.currentTimeMillis();
        if (currentTime > getMaxTime()) {
            this.currentTime = getMaxTime();
        } else if (currentTime < getMinEndTime()) {
            this.currentTime = getMinEndTime();
        } else {
            this.currentTime = currentTime;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.initTime);
        if (cal.get(Calendar.SECOND) >= 30) {
            cal.add(Calendar.MINUTE, 1);
            DateUtils.clearCalendar(cal, Calendar.SECOND, Calendar.MILLISECOND);
        }
        this.initTime = cal.getTimeInMillis();

        cal.setTimeInMillis(this.currentTime);
        if (cal.get(Calendar.SECOND) >= 30) {
            cal.add(Calendar.MINUTE, 1);
            DateUtils.clearCalendar(cal, Calendar.SECOND, Calendar.MILLISECOND);
        }
        this.currentTime = cal.getTimeInMillis();
        // -1 makes onDraw rebuild the window around the new selection.
        this.visibleEndTime = -1;
        invalidate();
    }

    /**
     * Shift of the window's left edge near the ends of the range, capped at ±halfShiftTime. It is
     * positive while the right edge is pinned at max time, negative within an hour of the earliest
     * time, and 0 otherwise. getVisibleStartTime and getXByTime apply it.
     */
    public long getOffsetTime() {
        if (visibleEndTime == getMaxTime()) {
            // With the right edge pinned at max and the selection at max, currentTime + 1 h - max
            // is 1 h, so the result is halfShiftTime whenever that is under an hour.
            return Math.min(this.currentTime + 3600000L - getMaxTime(), this.halfShiftTime);
        } else if (this.currentTime < getMinEndTime() + 3600000L) {
            return Math.max(currentTime - 3600000L - getMinEndTime(), -this.halfShiftTime);
        } else {
            return 0;
        }
    }

    /**
     * Right edge of the two-hour window. The left edge is derived from it in getVisibleStartTime.
     * It is -1 until onDraw or a seek sets it.
     */
    private long visibleEndTime;

    public long getInitTime() {
        // A value of -1 means the bound follows the live clock instead of a fixed snapshot.
        return initTime == -1 ? System.currentTimeMillis() : initTime;
    }

    public long getMaxTime() {
        return getInitTime() + getMaxAheadTime();
    }

    /**
     * Half the header box width converted to milliseconds in onMeasure. It limits getOffsetTime
     * and shifts the points where the window stops following the selection.
     */
    private long halfShiftTime;

    public long getCurrentTime() {
        return currentTime;
    }

    public YhContent getSelectProgramContent() {
        return selectedProgram;
    }

    public long getMaxAheadTime() {
        return this.maxAheadTime;
    }

    /**
     * Negative values become 0. postInvalidate lets this run off the UI thread. The current
     * selection is not re-clamped here.
     */
    public synchronized void setMaxAheadTime(long maxAheadTime) {
        if (maxAheadTime < 0) {
            maxAheadTime = 0;
        }
        if (maxAheadTime != this.maxAheadTime) {
            this.maxAheadTime = maxAheadTime;
        }
        postInvalidate();
    }

    public long getMaxShiftTime() {
        return this.maxShiftTime;
    }

    /**
     * Same rules as setMaxAheadTime: negative values become 0, and the redraw is posted.
     */
    public synchronized void setMaxShiftTime(long maxShiftTime) {
        if (maxShiftTime < 0) {
            maxShiftTime = 0;
        }
        if (maxShiftTime != this.maxShiftTime) {
            this.maxShiftTime = maxShiftTime;
        }
        postInvalidate();
    }

    /**
     * onStartOperate and onFinishOperate bracket a key press or a touch. onSeekBarValueChange
     * reports the chosen time after a key release or a tap.
     */
    public interface OnSeekBarChangeListener {
        public void onStartOperate();

        public void onFinishOperate();

        public void onSeekBarValueChange(TimeShiftBar bar, long progress);

        /**
         * 选择时间已到达边界
         *
         * @param direction 0 左边界
         */
        public void onOverstepBorder(int direction);
    }

    /**
     * Distance from either end of the range inside which the window stops centring on the
     * selection: one hour minus halfShiftTime.
     */
    private long getCurrentBroad() {
        return 3600000L - halfShiftTime;
    }

    /**
     * Moves the selection and then repositions the window. When a move would carry the selection
     * across min + broad or max - broad, it stops exactly on that line first, and a later call
     * carries it past. For example, with the line at 12:00, a selection at 11:55 and a target of
     * 12:10, the result is 12:00. Equal times return without redrawing.
     */
    public void setSelectTime(long time) {
        long maxTime = getMaxTime();
        long minEndTime = getMinEndTime();
        if (time == currentTime) {
            return;
        } else if (time > currentTime) {
            if (time >= minEndTime + getCurrentBroad() && currentTime < minEndTime + getCurrentBroad()) {
                this.currentTime = minEndTime + getCurrentBroad();
            } else if (time >= maxTime - getCurrentBroad() && currentTime < maxTime - getCurrentBroad()) {
                this.currentTime = maxTime - getCurrentBroad();
            } else {
                this.currentTime = time;
            }
            // Past the lower zone the window is centred: its right edge is one hour after the
            // selection, capped at max. For example, a selection at 12:00 with max 14:00 gives a
            // right edge of 13:00, showing 11:00–13:00.
            if (this.currentTime >= minEndTime + getCurrentBroad()) {
                this.visibleEndTime = Math.min(this.currentTime + 3600000L, maxTime);
            } else {
                // Inside the lower zone the window is pinned, with its right edge at min + 2 h -
                // halfShiftTime, so the selection moves across a still window.
                this.visibleEndTime = minEndTime + 7200000L - halfShiftTime;
            }
            // Offset must be recomputed after visibleEndTime changes, because it depends on
            // whether the right edge now equals max.
            offsetTime = getOffsetTime();
            // Moving forward may bring the next day into view, so its guide is requested ahead of
            // time.
            loadNextDayProgram();
        } else if (time < currentTime) {
            if (time <= maxTime - getCurrentBroad() && currentTime > maxTime - getCurrentBroad()) {
                this.currentTime = maxTime - getCurrentBroad();
            } else if (time <= minEndTime + getCurrentBroad() && currentTime > minEndTime + getCurrentBroad()) {
                this.currentTime = minEndTime + getCurrentBroad();
            } else {
                this.currentTime = time;
            }
            if (time >= minEndTime + getCurrentBroad()) {
                this.visibleEndTime = Math.min(this.currentTime + 3600000L, maxTime);
            } else {
                this.visibleEndTime = minEndTime + 7200000L - halfShiftTime;
            }
            offsetTime = getOffsetTime();
            // Moving backward may bring the previous day into view, so its guide is requested.
            loadPreDayProgram();
        }
        invalidate();
    }

    /**
     * Guide entries for the day of the right edge and of the left edge. They are filled by
     * resetPrograms, and startDayPrograms is null unless the window crosses midnight.
     */
    private List<YhContent> endDayPrograms, startDayPrograms;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Loads default sizes and drawables from resources. Several fields read the same dimension
     * resource. The three-argument constructor calls this before reading XML attributes, so the
     * attributes can override rangeHeight and the track background.
     */
    private void init() {
        this.rangeHeight = (int) getResources().getDimension(R.dimen.playcontroller_seekbar_range_height);
        this.sidePadding = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_side_padding);
        this.backgroundDrawable = this.getResources().getDrawable(R.drawable.seekbar_background);
        this.leftBackground = this.getResources().getDrawable(R.drawable.seekbar_background_left);
        this.rightBackground = this.getResources().getDrawable(R.drawable.seekbar_background_right);
        this.currentThumb = this.getResources().getDrawable(R.mipmap.seekbar_current_thumb);
        this.currentHeight = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_thumb_width);
        this.currentWidth = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_indicator_width);
        this.currentProgramWidth = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_current_program_width);
        this.programBackground = this.getResources().getDrawable(R.drawable.seekbar_program_background);
        this.textPadding = (int) this.getResources().getDimension(R.dimen.playcontroller_title_padding);
        this.headerPadding = (int) this.getResources().getDimension(R.dimen.playcontroller_title_padding);
        this.headerTextSize = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_title_size);
        this.currentTextColor = this.getResources().getColor(R.color.current_seekbar);
        this.rulerGap = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_ruler_gap);
        this.indicatorWidth = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_thumb_width);
        programDividerHeight = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_indicator_width);
        this.currentIndicator = this.getResources().getDrawable(R.mipmap.seekbar_current_indicator);
        this.programPoint = this.getResources().getDrawable(R.mipmap.seekbar_program_point);
        this.programPointHeight = (int) this.getResources().getDimension(R.dimen.playcontroller_title_padding);
        this.programPointWidth = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_thumb_width_half);
        this.timeTextPadding = (int) this.getResources().getDimension(R.dimen.playcontroller_title_padding);
        this.programTextSize = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_program_text_size);
        this.programTextColor = this.getResources().getColor(R.color.current_seekbar);
        this.programTextTop = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_thumb_width);
        this.tickDrawable = this.getResources().getDrawable(R.drawable.seekbar_hour_tick);
        this.hourTickHeight = (int) this.getResources().getDimension(R.dimen.playcontroller_title_padding);
        this.halfHourTickHeight = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_range_height);
        this.halfHourTickWidth = (int) this.getResources().getDimension(R.dimen.playcontroller_seekbar_range_height);
    }

    public TimeShiftBar(Context context) {
        this(context, null);
    }

    public TimeShiftBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init must run before the attributes are read, because the attribute reads use the defaults
     * as fallbacks. The view is made focusable so D-pad keys reach onKeyDown.
     */
    public TimeShiftBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayControllerSeekBar, defStyleAttr,
                0);

        this.rangeHeight = a.getDimensionPixelSize(R.styleable.PlayControllerSeekBar_rangeHeight, rangeHeight);

        if (a.hasValue(R.styleable.PlayControllerSeekBar_android_background)) {
            this.backgroundDrawable = a.getDrawable(R.styleable.PlayControllerSeekBar_android_background);
        }
        this.timeTextPadding = this.textPadding;
        a.recycle();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        // A finger must move this many pixels from the down point before a release counts as a
        // drag instead of a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private int halfHourTickWidth;
    private int programTextColor;
    private int programTextSize;
    /**
     * Combined index into startDayPrograms followed by endDayPrograms, remembered between frames
     * by drawProgram. -1 means start again from the last entry.
     */
    private int currentProgramIndex = -1;

    /**
     * A single short press moves the selection by these 10 s. The seek handler replaces it with 90
     * s or 310 s on its first tick, and onKeyUp restores it.
     */
    private static final int TIME_CHANGE_STEP = 1000 * 10;
    private long seekStepTime = TIME_CHANGE_STEP;

    /**
     * Adds diff to the selection, clamped to [getMinEndTime, getMaxTime]. It returns false without
     * changing anything when the selection already sits on the bound in that direction. For
     * example, 30 s below max plus a 90 s step lands exactly on max. A zero diff takes the
     * backward branch and ends in setSelectTime as a no-op.
     */
    private boolean changeSelectTime(long diff) {
        if (diff > 0) {
            long maxTime = getMaxTime();
            if (currentTime < maxTime) {
                long time = currentTime + diff;
                setSelectTime(time > maxTime ? maxTime : time);
            } else {
                return false;
            }
        } else {
            long minEndTime = getMinEndTime();
            if (currentTime > minEndTime) {
                long time = currentTime + diff;
                setSelectTime(time < minEndTime ? minEndTime : time);
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled() && getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                stopScroll();
                if (seekBarListener != null) {
                    seekBarListener.onStartOperate();
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                long minEndTime = getMinEndTime();
                // At the lower bound the listener hears onOverstepBorder(0), and the step below
                // then changes nothing.
                if (currentTime <= minEndTime) {
                    if (seekBarListener != null) {
                        seekBarListener.onOverstepBorder(0);
                    }
                }
                if (isKeySeeking) {
                    return true;
                }
                isKeySeeking = true;
                seekStartTime = currentTime;
                // Cancels any pending repeat in the other direction, so only one direction repeats
                // at a time.
                seekHandler.removeMessages(1);
                seekHandler.sendEmptyMessageDelayed(0, 500);
                changeSelectTime(-seekStepTime);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (isKeySeeking) {
                    return true;
                }
                isKeySeeking = true;
                seekStartTime = currentTime;
                seekHandler.removeMessages(0);
                seekHandler.sendEmptyMessageDelayed(1, 500);
                changeSelectTime(seekStepTime);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True from the first left or right key-down until that key's release. It guards against
     * stepping again on auto-repeat events.
     */
    private boolean isKeySeeking = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While no key seek is active, every key-up goes to the default handling.
        if (!isKeySeeking) {
            return super.onKeyUp(keyCode, event);
        }
        if (isEnabled() && getVisibility() == View.VISIBLE) {
            // On release, title scrolling restarts after 300 ms, which gives the header time to
            // redraw the new title first.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (seekBarListener != null) {
                    seekBarListener.onFinishOperate();
                }
                invalidate();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScroll();
                    }
                }, 300);
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Stops both repeat loops and resets the hold state, so the next press starts
                // again at the 10 s step and with a fresh seekStartTime.
                seekHandler.removeMessages(1);
                seekHandler.removeMessages(0);
                isKeySeeking = false;
                seekStartTime = -1;
                seekStepTime = TIME_CHANGE_STEP;
                setSelectTime(currentTime);
                if (seekBarListener != null) {
                    seekBarListener.onSeekBarValueChange(this, currentTime);
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                seekHandler.removeMessages(1);
                seekHandler.removeMessages(0);
                isKeySeeking = false;
                seekStartTime = -1;
                seekStepTime = TIME_CHANGE_STEP;
                setSelectTime(currentTime);
                if (seekBarListener != null) {
                    seekBarListener.onSeekBarValueChange(this, currentTime);
                }

                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private OnSeekBarChangeListener seekBarListener;

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.seekBarListener = l;
    }

    /**
     * Slides the window by a drag amount, where a positive diff (finger moving right) shows
     * earlier times. The new right edge is capped at max and kept at least 2 h above min. The
     * selection moves by the distance the edge actually moved, so the thumb keeps its place on
     * screen. For example, a right edge at 14:00 with diff 10 min gives 13:50, and the selection
     * moves back 10 min too. At either limit the edge does not move and neither does the
     * selection.
     */
    public void moveTime(long diff) {
        if (diff == 0) {
            return;
        }
        long maxTime = getMaxTime();
        long minEndTime = getMinEndTime();
        long tempVisibleEndTime = visibleEndTime - diff;
        tempVisibleEndTime = tempVisibleEndTime > maxTime ? maxTime : tempVisibleEndTime;
        tempVisibleEndTime = tempVisibleEndTime - 7200000L < minEndTime ? minEndTime + 7200000L
                : tempVisibleEndTime;
        // The direction of the move decides whether the next or the previous day's guide is
        // requested.
        if (tempVisibleEndTime > visibleEndTime) {
            this.currentTime = currentTime - (visibleEndTime - tempVisibleEndTime);
            this.visibleEndTime = tempVisibleEndTime;
            offsetTime = getOffsetTime();
            loadNextDayProgram();
        } else {
            this.currentTime = currentTime - (visibleEndTime - tempVisibleEndTime);
            this.visibleEndTime = tempVisibleEndTime;
            offsetTime = getOffsetTime();
            loadPreDayProgram();
        }
        invalidate();
    }

    private int touchSlop;
    private float downTouchX;
    /**
     * Id of the pointer whose x drives the drag. It is replaced on every ACTION_DOWN.
     */
    private int activePointerId = 0xFF;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() && getVisibility() == VISIBLE) {
            return false;
        }
        // getX with an out-of-range pointer index throws IllegalArgumentException. It is caught
        // here, and the event still counts as consumed.
        try {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A down starts a drag at once and asks the parent not to intercept, so later
                    // moves are tracked without waiting for the touch slop.
                    activePointerId = event.getPointerId(event.getPointerCount() - 1);
                    final float x = event.getX(event.findPointerIndex(activePointerId));
                    lastTouchX = x;
                    downTouchX = x;
                    setPressed(true);
                    beginDrag();
                    attemptClaimDrag();
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTouchSeeking) {
                        trackTouchEvent(event);
                    } else {
                        final float currentX = event.getX(event.findPointerIndex(activePointerId));
                        if (Math.abs(currentX - downTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            beginDrag();
                            trackTouchEvent(event);
                            attemptClaimDrag();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The final position is applied as a last move, then endDrag decides whether
                    // the release was a tap.
                    if (isTouchSeeking) {
                        trackTouchEvent(event);
                        endDrag(event);
                        setPressed(false);
                    } else {
                        beginDrag();
                        trackTouchEvent(event);
                        endDrag(event);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (isTouchSeeking) {
                        endDrag(event);
                        setPressed(false);
                    }
                    invalidate();
                    break;

            }
        } catch (IllegalArgumentException e) {
        }
        return true;
    }

    /**
     * A release beyond touch slop is a drag that was already applied by moves, so nothing jumps. A
     * tap above the view's top on screen is ignored. Otherwise the selection jumps to the tapped
     * point of the 2-hour window, at most to the max time. For example, with a track 1200 wide a
     * tap 300 past the side padding gives 0.25 × 2 h, 30 min after the window's start.
     */
    void endDrag(MotionEvent event) {
        if (seekBarListener != null) {
            seekBarListener.onFinishOperate();
        }

        // isTouchSeeking is cleared before the slop test, so both the drag path and the tap path
        // end the touch-seeking state.
        final float x = event.getX(event.findPointerIndex(activePointerId));
        isTouchSeeking = false;
        if (Math.abs(x - downTouchX) > touchSlop) {
            return;
        }
        int location[] = new int[2];
        this.getLocationOnScreen(location);
        if (event.getRawY() < location[1]) {
            return;
        }

        int width = this.getWidth() - this.sidePadding * 2;
        float percentage = 0;
        if (x < this.sidePadding) {
            percentage = 0;
        } else if (x > width + this.sidePadding) {
            percentage = 1;
        } else {
            percentage = (x - this.sidePadding) / width;
        }

        // 7.2E06 ms is the two-hour span of the full track width.
        long adjust = (long) (percentage * 7.2E06F);
        // With offset ≥ 0 the base is end - 2 h + offset. With a negative offset the base is
        // getVisibleStartTime() + offset, which works out to end - 2 h. These are the same bases
        // getXByTime uses, so a tap lands where the thumb is drawn.
        this.currentTime = Math.min((offsetTime >= 0 ? getVisibleStartTime() : getVisibleStartTime() + offsetTime) + adjust, getMaxTime());
        invalidate();

        if (seekBarListener != null) {
            seekBarListener.onSeekBarValueChange(this, this.currentTime);
        }
    }

    /**
     * Replaces the middle part of the track between the two side caps.
     */
    public void setBackgroundRangeDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
        this.invalidate();
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    /**
     * Days that the loaded lists belong to. -1 forces the first load.
     */
    private int visibleEndDay = -1;
    private int visibleStartDay = -1;

    /**
     * Reloads the two programme lists when the day of the right edge or of the left edge changes,
     * or while a list it needs is not loaded yet. endDayPrograms holds the right edge's day. When
     * the window spans midnight, startDayPrograms holds the left edge's day, otherwise it is null.
     * Any reload resets the draw index.
     */
    private void resetPrograms() {
        int endDay = DateUtils.getDay(visibleEndTime);
        int startDay = DateUtils.getDay(getVisibleStartTime());
        // A list that is still null, because the guide is not available yet, triggers a new lookup
        // on every frame until it arrives.
        if (endDay != visibleEndDay || startDay != visibleStartDay || endDayPrograms == null
                || (endDay != startDay && startDayPrograms == null)) {
            currentProgramIndex = -1;
            if (endDay == startDay) {
                visibleEndDay = endDay;
                visibleStartDay = startDay;
                endDayPrograms = getProgramContents(visibleEndTime);
                startDayPrograms = null;
            } else {
                visibleEndDay = endDay;
                visibleStartDay = startDay;
                startDayPrograms = getProgramContents(getVisibleStartTime());
                endDayPrograms = getProgramContents(visibleEndTime);
            }
        }
    }

    /**
     * Called at ACTION_DOWN and again on moves and taps, so onStartOperate can fire more than once
     * per touch.
     */
    void beginDrag() {
        if (seekBarListener != null) {
            seekBarListener.onStartOperate();
        }
        isTouchSeeking = true;
    }

    /**
     * Turns the horizontal movement since the last event into milliseconds at 2 h per track width.
     * For example, a track 1200 px wide and a 60 px move to the right give 0.05 × 7.2e6 = 360000
     * ms, so the window shows times 6 min earlier. Events with no movement are skipped.
     */
    private void trackTouchEvent(MotionEvent event) {
        int width = this.getWidth() - this.sidePadding * 2;
        final float x = event.getX(event.findPointerIndex(activePointerId));
        final float previousX = lastTouchX;
        if (x == previousX) {
            return;
        }
        lastTouchX = x;

        final float percentage = (x - previousX) / width;
        long diff = (long) (percentage * 7.2E06F);
        moveTime(diff);
    }

    /**
     * Auto-scrolling begins only if drawCurrentProgram has flagged the title as too long or
     * truncated through isScrolling.
     */
    public void startScroll() {
        if (isScrolling) {
            isAutoScrolling = true;
            invalidate();
        }
    }

    /**
     * Clears both scroll flags and the offset, so the next draw measures the title again.
     */
    public void stopScroll() {
        isScrolling = false;
        isAutoScrolling = false;
        this.titleScrollOffset = 0;
    }

    private boolean isAutoScrolling = false;
    private boolean isScrolling = false;
    /**
     * Pixel shift of the scrolling title. It starts at -20 until stopScroll first resets it to 0.
     */
    private int titleScrollOffset = -20;
    private boolean hasMeasured = false;

    /**
     * Height comes from font metrics. The header holds two lines of header text plus paddings,
     * then come the ruler gap, the track, programmeTextTop and a two-line programme area. Then
     * msPerPixel = 7200000 / (width - sidePadding), using integer division. For example, width
     * 1280 and padding 40 give 5806 ms per pixel. A header box 300 px wide then gives
     * halfShiftTime = 150 × 5806 = 870900 ms, about 14.5 min.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        if (hasMeasured) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
            hasMeasured = true;
        }
        textPaint.setTextSize(headerTextSize);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        int textHeight = fmi.bottom - fmi.top;
        textPaint.setTextSize(programTextSize);
        Paint.FontMetricsInt pFmi = textPaint.getFontMetricsInt();
        int programTextHeight = pFmi.bottom - pFmi.top;
        headerHeight = textHeight * 2 + textPadding + headerPadding * 2;
        programHeight = programTextHeight * 2 + timeTextPadding;
        height = headerHeight + rulerGap + rangeHeight + programTextTop + programHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(width);
        }

        if (heightMode != MeasureSpec.UNSPECIFIED) {
            height = MeasureSpec.getSize(height);
        }
        this.msPerPixel = 7200000L / (width - sidePadding);
        this.halfShiftTime = currentProgramWidth / 2 * msPerPixel;
        setMeasuredDimension(width, height);
    }

    /**
     * Stops a parent container from taking over the rest of the gesture.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int rangeTop = this.getRangeTop();
        // The window is built here after resetData, using the same centred or pinned rule as
        // setSelectTime.
        if (visibleEndTime == -1) {
            if (currentTime >= getMinEndTime() + getCurrentBroad()) {
                this.visibleEndTime = Math.min(currentTime + 3600000L, getMaxTime());
            } else {
                this.visibleEndTime = getMinEndTime() + 7200000L - halfShiftTime;
            }
            this.offsetTime = getOffsetTime();
        }
        // The track is drawn in three parts: the left cap over the left padding, the middle
        // between the paddings, and the right cap over the right padding.
        drawRect.left = 0;
        drawRect.right = this.sidePadding;
        drawRect.top = rangeTop;
        drawRect.bottom = rangeTop + rangeHeight;
        this.leftBackground.setBounds(drawRect);
        this.leftBackground.draw(canvas);

        drawRect.left = this.sidePadding;
        drawRect.right = width - this.sidePadding;
        drawRect.top = rangeTop;
        drawRect.bottom = rangeTop + rangeHeight;
        this.backgroundDrawable.setBounds(drawRect);
        this.backgroundDrawable.draw(canvas);

        drawRect.left = width - this.sidePadding;
        drawRect.right = width;
        drawRect.top = rangeTop;
        drawRect.bottom = rangeTop + rangeHeight;
        this.rightBackground.setBounds(drawRect);
        this.rightBackground.draw(canvas);

        // Lists are refreshed before drawing, because drawProgram and drawCurrentProgram read
        // them. drawCurrentProgram leaves the canvas clipped to the header column, and drawCurrent
        // runs after it under that clip.
        resetPrograms();
        drawTime(canvas);
        drawProgram(canvas);
        drawCurrentProgram(canvas);
        drawCurrent(canvas);
    }

    /**
     * Starts at the last half-hour mark at or before the right edge and steps back 30 min while
     * still inside the window. For example, with the right edge at 13:47 and no offset, ticks fall
     * at 13:30, 13:00, 12:30 and 12:00. Ticks on the hour use hourTickHeight, and the others use
     * halfHourTickHeight, both rising from the bottom of the track.
     */
    private void drawTime(Canvas canvas) {
        int minute = DateUtils.getMinute(visibleEndTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(visibleEndTime);
        DateUtils.clearCalendar(calendar, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        if (minute >= 30) {
            calendar.set(Calendar.MINUTE, 30);
        } else {
            calendar.set(Calendar.MINUTE, 0);
        }
        long time = calendar.getTimeInMillis();
        while (time >= getVisibleStartTime() && time <= visibleEndTime) {
            int x = getXByTime(time);
            drawRect.left = x - this.halfHourTickWidth / 2;
            drawRect.right = x + this.halfHourTickWidth / 2;
            drawRect.bottom = getRangeTop() + rangeHeight;
            if (DateUtils.getMinute(time) > 0) {
                drawRect.top = drawRect.bottom - this.halfHourTickHeight;
            } else {
                drawRect.top = drawRect.bottom - this.hourTickHeight;
            }
            this.tickDrawable.setBounds(drawRect);
            this.tickDrawable.draw(canvas);
            time -= 1800000L;
        }
    }

    /**
     * Prefix for time labels: empty for today, a fixed word for yesterday, and otherwise the
     * weekday name.
     */
    private String getDay(long time) {
        if (DateUtils.isToday(time)) {
            return "";
        } else if (DateUtils.isYesterday(time)) {
            return "昨天";
        } else {
            return DateUtils.getDayOfWeek(time);
        }
    }

    /**
     * Runs when the right edge's hour is 20 or later, or when the edge is at or after the start of
     * tomorrow. In the first case it asks for the guide filed under the day before the edge, and
     * in the second for the edge's own day. The callback leaves the result unused.
     */
    private void loadNextDayProgram() {
        long tomorrowTime = DateUtils.getTomorrowTime();
        if (DateUtils.getHour(visibleEndTime) > 19 || visibleEndTime >= tomorrowTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(visibleEndTime);
            if (visibleEndTime >= tomorrowTime) {
                calendar.add(Calendar.DATE, 0);
            } else {
                calendar.add(Calendar.DATE, -1);
            }
            EpgManager2.getInstance()
                    .loadProgramByChannelId(getContext(),
                            channel == null ? "" : channel.getEpgId(), EpgManager2.formatProgramDate(calendar.getTimeInMillis()),
                            new EpgManager2.ProgramCallback() {
                                @Override
                                public void onFinish(Program program) {

                                }
                            });
        }
    }

    /**
     * When the right edge is before 05:00, the guide for the day before the edge is requested
     * without a callback.
     */
    private void loadPreDayProgram() {
        if (DateUtils.getHour(visibleEndTime) < 5) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(visibleEndTime);
            calendar.add(Calendar.DATE, -1);
            EpgManager2.getInstance()
                    .loadProgramByChannelId(getContext(),
                            channel == null ? "" : channel.getEpgId(), EpgManager2.formatProgramDate(calendar.getTimeInMillis()),
                            null);
        }
    }

    /**
     * Top of the track: below the header and the ruler gap.
     */
    private int getRangeTop() {
        return this.headerHeight + this.rulerGap;
    }

    /**
     * The header box is centred on the selection, and all drawing after it is clipped to that
     * column. The title is the programme under currentTime, or empty when there is none.
     */
    private void drawCurrentProgram(Canvas canvas) {
        int x = getXByTime(currentTime);
        setVipProgress(currentTime > System.currentTimeMillis() && getMaxAheadTime() > 0);
        drawRect.left = x - this.currentProgramWidth / 2;
        drawRect.right = x + this.currentProgramWidth / 2;
        drawRect.top = 0;
        drawRect.bottom = headerHeight;
        programBackground.setBounds(drawRect);
        programBackground.draw(canvas);

        canvas.clipRect(drawRect.left, 0, drawRect.right, this.getHeight(), Region.Op.INTERSECT);
        textPaint.setTextSize(headerTextSize);
        textPaint.setTextAlign(isAutoScrolling ? Paint.Align.LEFT : Paint.Align.CENTER);
        textPaint.setColor(currentTextColor);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // ascent is negative, so the title's baseline sits below the header's middle. drawCurrent
        // places the time label above the middle, using bottom.
        int textHeight = headerHeight / 2 + textPadding / 2 - fmi.ascent;
        selectedProgram = getProgramContentByTime(currentTime);
        String title = "";
        if (selectedProgram != null && !TextUtils.isEmpty(selectedProgram.getTitle())) {
            title = selectedProgram.getTitle();
        }
        Rect rect = new Rect();
        textPaint.getTextBounds(title, 0, title.length(), rect);
        // Truncation happens only on the frame that first sets isScrolling. A title wider than the
        // box minus 20 px is cut to 12 characters, and otherwise any title over 10 characters is
        // cut to 10. Later frames draw the full title.
        if ((drawRect.right - drawRect.left) - 20 < rect.width() && !isScrolling) {
            isScrolling = true;
            if (title.length() > 12 && !isAutoScrolling) {
                title = title.substring(0, 12) + "...";
            }
        } else if (title.length() > 10 && !isScrolling) {
            title = title.substring(0, 10) + "...";
            isScrolling = true;
        }
        // While auto-scrolling, the left-aligned text starts rect.width()/3 + offset to the left
        // of the centre. The offset grows by one per frame and wraps to 0 at half the text width.
        // For example, a 300 px title moves from 100 px to 250 px left of centre, then starts
        // over.
        if (titleScrollOffset == rect.width() / 2) {
            titleScrollOffset = 0;
        }
        canvas.drawText(title, x - (titleScrollOffset + (isAutoScrolling ? rect.width() / 3 : 0)), textHeight,
                textPaint);
        if (isAutoScrolling) {
            titleScrollOffset++;
            invalidate();
        }

    }

    /**
     * Draws the thumb centred vertically on the track, the indicator just below the header, and
     * the time label above the header's middle. Exact equality with max or min selects a fixed
     * message. These values are reached through the clamping in changeSelectTime.
     */
    private void drawCurrent(Canvas canvas) {
        int x = getXByTime(currentTime);
        int rangeTop = this.getRangeTop();
        this.drawRect.left = x - this.currentWidth / 2;
        this.drawRect.right = x + this.currentWidth / 2;
        this.drawRect.top = rangeTop + this.rangeHeight / 2 - this.currentHeight / 2;
        this.drawRect.bottom = this.drawRect.top + this.currentHeight;
        this.currentThumb.setBounds(drawRect);
        this.currentThumb.draw(canvas);

        drawRect.left = x - this.indicatorWidth / 2;
        drawRect.right = x + this.indicatorWidth / 2;
        drawRect.top = this.headerHeight;
        drawRect.bottom = drawRect.top + this.programDividerHeight;
        this.currentIndicator.setBounds(drawRect);
        this.currentIndicator.draw(canvas);

        textPaint.setTextSize(headerTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(currentTextColor);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        int textHeight = headerHeight / 2 - textPadding / 2 - fmi.bottom;
        String text = "";
        if (currentTime == getMaxTime()) {
            text = getMaxAheadTime() > 0 ? "已达到最大时间" : "直播中";
        } else if (currentTime == getMinEndTime()) {
            text = "已到达7天回看起点";
        } else {
            String day = getDay(currentTime);
            text = TextUtils.isEmpty(day) ? DateUtils.formatDateSecond(currentTime)
                    : (day + " " + DateUtils.formatDateSecond(currentTime));
        }
        canvas.drawText(text, x, textHeight, textPaint);
    }

    /**
     * Left edges of the last point and the last label drawn in the current frame, or -1 when none
     * is drawn yet. They are reset at the start of each drawProgram call.
     */
    private int lastPointLeft = -1;
    private int lastLabelLeft = -1;

    /**
     * Uses one combined index over both lists. Indices below startDaySize read startDayPrograms,
     * and higher ones read endDayPrograms. The method walks forward from the last index and then
     * backward, collecting programmes whose start lies inside the window and stopping once past an
     * edge. The furthest forward match is remembered so the next frame can start there.
     */
    private void drawProgram(Canvas canvas) {
        int endDaySize = endDayPrograms != null ? endDayPrograms.size() : 0;
        int startDaySize = startDayPrograms != null ? startDayPrograms.size() : 0;
        // After a reload the walk starts from the last combined entry. When both edges are on the
        // same day startDaySize is 0, so the index covers endDayPrograms only.
        if (currentProgramIndex == -1) {
            if (visibleEndDay == visibleStartDay) {
                currentProgramIndex = endDaySize - 1;
            } else {
                currentProgramIndex = (endDaySize + startDaySize) - 1;
            }
        }
        if (currentProgramIndex < 0 && currentProgramIndex >= startDaySize + endDaySize)
            return;
        lastPointLeft = -1;
        lastLabelLeft = -1;
        long visibleStartTime = getVisibleStartTime();
        List<YhContent> visiblePrograms = new ArrayList<>();
        int endIndex = currentProgramIndex;
        // The breaks in both loops rely on start times rising with the index.
        for (int i = currentProgramIndex + 1; i < endDaySize + startDaySize; i++) {
            YhContent content = null;
            if (i >= startDaySize) {
                int endDayPosition = i - startDaySize;
                content = endDayPrograms.get(endDayPosition);
            } else {
                content = startDayPrograms.get(i);
            }
            if (content != null) {
                if (content.getStartTime() <= visibleEndTime && content.getStartTime() >= visibleStartTime) {
                    visiblePrograms.add(content);
                    endIndex = i;
                } else if (content.getStartTime() > visibleEndTime) {
                    break;
                }
            }

        }
        for (int i = currentProgramIndex; i >= 0; i--) {
            YhContent content = null;
            if (i >= startDaySize) {
                int endDayPosition = i - startDaySize;
                content = endDayPrograms.get(endDayPosition);
            } else {
                content = startDayPrograms.get(i);
            }
            if (content != null) {
                if (content.getStartTime() <= visibleEndTime && content.getStartTime() >= visibleStartTime) {
                    visiblePrograms.add(content);
                } else if (content.getStartTime() < visibleStartTime) {
                    break;
                }
            }
        }
        if (visiblePrograms.size() <= 0)
            return;
        // The furthest forward match is kept for the next frame. With no visible programme the
        // method returns earlier and the index stays unchanged.
        currentProgramIndex = endIndex;
        for (YhContent program : visiblePrograms) {
            drawProgramPoint(canvas, program);
        }
    }

    /**
     * Skips a point whose right side would pass the left edge of the last drawn point. Its label
     * is skipped the same way against lastLabelLeft, which stores the left edge of the last
     * drawn label.
     */
    private void drawProgramPoint(Canvas canvas, YhContent content) {
        // A start time outside the window maps to -1, but drawProgram only passes programmes that
        // start inside it.
        int x = getXByTime(content.getStartTime());
        int rangeTop = getRangeTop();
        if (lastPointLeft != -1 && x + programPointWidth / 2 > lastPointLeft) {

        } else {
            this.drawRect.left = x - this.programPointWidth / 2;
            this.drawRect.right = x + this.programPointWidth / 2;
            this.drawRect.top = rangeTop + this.rangeHeight / 2 - this.programPointHeight / 2;
            this.drawRect.bottom = this.drawRect.top + this.programPointHeight;
            this.lastPointLeft = this.drawRect.left;
            this.programPoint.setBounds(drawRect);
            this.programPoint.draw(canvas);
            setVipProgress(content.getStartTime() > System.currentTimeMillis() && getMaxAheadTime() > 0);
            // The day prefix comes from the selected time's day, and the clock part from the
            // programme's start.
            String day = getDay(currentTime);
            if (TextUtils.isEmpty(day)) {
                day = DateUtils.formatDateSecond(content.getStartTime());
            } else {
                day += " " + DateUtils.formatDateSecond(content.getStartTime());
            }
            String title = "";
            if (content != null && !TextUtils.isEmpty(content.getTitle())) {
                title = content.getTitle();
            }

            // Titles longer than 8 characters are cut to 8 plus an ellipsis. The label width is
            // the wider of its two lines.
            if (title.length() > 8) {
                title = title.substring(0, 8) + "...";
            }
            textPaint.setTextSize(programTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(programTextColor);
            int size = (int) Math.max(textPaint.measureText(day), textPaint.measureText(title));
            if (lastLabelLeft != -1 && x + size / 2 > lastLabelLeft) {

            } else {
                lastLabelLeft = x - size / 2;
                Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();

                // Both lines are placed around the middle of the programme area, below the track.
                // The time line ends timeTextPadding/2 above that middle, using bottom, and the
                // title begins below it, using ascent.
                int textHeight = programTextTop + rangeTop + programHeight / 2 - timeTextPadding / 2 - fmi.bottom;
                canvas.drawText(day, x, textHeight, textPaint);
                textHeight = programTextTop + rangeTop + programHeight / 2 - timeTextPadding / 2 - fmi.ascent;
                canvas.drawText(title, x, textHeight, textPaint);
            }
        }

    }

    public void setVipProgress(boolean isVip) {
        currentTextColor = getResources().getColor(R.color.current_seekbar);
        programTextColor = getResources().getColor(R.color.current_seekbar);
    }

    /**
     * Maps a time inside the window linearly onto the track, with 2 h spanning its full width, and
     * returns -1 outside the window. For example, with no offset, a track 1200 px wide and padding
     * 40, a time 30 min after the left edge lands at 0.25 × 1200 + 40 = 340. With a negative
     * offset, times are measured from end - 2 h instead of from the left edge.
     */
    private int getXByTime(long time) {
        if (time > visibleEndTime || time < getVisibleStartTime()) {
            return -1;
        }
        int trackWidth = this.getWidth() - this.sidePadding * 2;
        double t = 0;
        if (offsetTime >= 0) {
            t = (time - getVisibleStartTime());
        } else {
            t = (time - (getVisibleStartTime() + offsetTime));
        }
        double percentage = t / 7.2E06;
        return (int) (percentage * trackWidth) + this.sidePadding;
    }

    /**
     * A non-zero offset, of either sign, moves the left edge later by its size, so the visible
     * span becomes shorter than 2 h.
     */
    private long getVisibleStartTime() {
        if (offsetTime != 0) {
            return visibleEndTime - 7200000L + Math.abs(offsetTime);
        } else {
            return visibleEndTime - 7200000L;
        }
    }

    /**
     * Scales a fraction in 0..1 by size.
     */
    private float normalizedToScreen(float normalizedCoord, double size) {
        return (float) (0 + (size) * normalizedCoord);
    }

    public void setJump(boolean isJump) {
    }

}
