/*
 * Draws a horizontal seek bar and lets the user move it, where the position counts whole seconds
 * after a start time passed to show. Touch drags and D-pad left/right presses move progress,
 * redraw the track, thumb and time label, and call SeekListener.onSeekChanging for each change.
 * When the gesture or key press ends, onSeekChanged reports the final position. A main-looper
 * RepeatHandler speeds up a held left/right key, and a second main-looper handler fires a long
 * click when center/enter is held. Touch mapping and drawing need both the geometry from
 * onSizeChanged and the second counts from show.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.qy.kktv.R;
import com.qy.kktv.home.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

public class SeekView extends View {
    /**
     * 最大值
     */
    private int totalSeconds;
    //可拖动的最大值
    private int maxSeekSeconds;
    /**
     * Current position in seconds after startTime; key steps and touch mapping clamp it to
     * 0..maxSeekSeconds.
     */
    private int progress;

    /**
     * 激活边颜色
     */
    private int activeColor;
    /**
     * 非激活边颜色
     */
    private final int inactiveColor;
    /**
     * 小圆点颜色
     */
    private final int thumbColor;
    /**
     * 小圆点边缘颜色
     */
    private final int focusRingColor;//#FF0000
    private final int unfocusedTextColor;

    private final int focusedTextColor;

    /**
     * Radius of the thumb circle, drawn over the focus ring whose radius is padding.
     */
    private int thumbRadius;
    /**
     * Also the track's inset from each side, so a ring centred at either end stays inside the
     * view.
     */
    private int padding;

    /**
     * Drawn instead of a clock time when progress sits on an in-range limit; null when the
     * attribute is absent.
     */
    private final String maxLabel;

    /**
     * Shift applied to the label when it is pinned to the left or right end of the track.
     */
    private final int textOffset;

    /**
     * Added to the font height in onSizeChanged to place the label baseline.
     */
    private final int labelSpacing;

    /**
     * Distance a finger must move before a touch that is not tracking starts a drag.
     */
    private final int touchSlop;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint;
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private final Date date = new Date();

    /**
     * Track length in pixels (lineEnd minus lineStart), unlike the local of the same name in the
     * constructor, which is the stroke width.
     */
    private float lineWidth;
    private float lineY;
    private float lineStart;
    private float lineEnd;
    /**
     * X where maxSeekSeconds falls; touches at or right of it map straight to maxSeekSeconds.
     */
    private float lineMax;
    /**
     * Label anchor x, starting at the thumb and nudged by textOffset near the edges.
     */
    private float thumbX;
    private float textY;

    private float textHalfWidth;
    private float touchX;
    /**
     * Start of the range in milliseconds; progress seconds are added to it to get seek times.
     */
    private long startTime;

    private boolean isTracking = false;
    /**
     * Position last reported through onSeekChanged or set by show; a release only reports when
     * progress differs from it.
     */
    private int lastProgress;

    /**
     * Set on the first left/right key down and cleared on key up, so auto-repeated downs do not
     * restart the step or the timer.
     */
    private boolean isKeyDown = false;
    /**
     * Set by any touch so the focus ring is drawn; cleared once a seek is reported.
     */
    private boolean hasFocus = false;
    private float mDownX;
    /**
     * False when show clamps the limit to the range end or finds maxTime before startTime; then
     * the limit shows a clock time and reports a real seek time instead of 0.
     */
    private boolean isWithinRange = true;
    /**
     * Progress when the current key hold began, or -1 when no key is held; RepeatHandler measures
     * distance from it.
     */
    private int headProgress = -1;
    /**
     * Seconds per key step: 10 on the first press, 30 or 90 while held, back to 10 on key up.
     */
    private int keyDownSpaceProgress = 10;
    private SeekListener seekListener;

    /**
     * Created lazily and reused, so removeCallbacks in cancelLongClick matches the instance
     * startLongClick posted.
     */
    private Runnable longRunnable = null;
    private Handler longHandler = null;
    private LongClickListener longClickListener;

    public SeekView(Context context) {
        this(context, null, 0);
    }

    public SeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekView);
        totalSeconds = ta.getInt(R.styleable.SeekView_total, 100);
        maxSeekSeconds = ta.getInt(R.styleable.SeekView_max, 100);
        progress = ta.getColor(R.styleable.SeekView_progress, 0);
        int lineWidth = ta.getDimensionPixelSize(R.styleable.SeekView_lint_width,
                (int) getResources().getDimension(R.dimen.sc_road_darrow));
        activeColor = ta.getColor(R.styleable.SeekView_active_color, 0xFFFF0000);
        inactiveColor = ta.getColor(R.styleable.SeekView_inactive_color, 0xFF888888);
        thumbColor = ta.getColor(R.styleable.SeekView_thumb_color, 0xFFFFFFFF);
        focusRingColor = ta.getColor(R.styleable.SeekView_ring_color, 0xFFFF0000);
        thumbRadius = ta.getDimensionPixelSize(R.styleable.SeekView_thumb_radius,
                (int) getResources().getDimension(R.dimen.sc_road_darrow));
        padding = ta.getDimensionPixelSize(R.styleable.SeekView_ring_width,
                (int) getResources().getDimension(R.dimen.sc_road));
        maxLabel = ta.getString(R.styleable.SeekView_max_label);
        int textSize = ta.getDimensionPixelSize(R.styleable.SeekView_text_size,
                (int) getResources().getDimension(R.dimen.sc_tv_secondary));
        unfocusedTextColor = ta.getColor(R.styleable.SeekView_unfocused_text_color, 0xFFFFFFFF);
        focusedTextColor = ta.getColor(R.styleable.SeekView_focused_text_color, 0xFFFFFFFF);

        ta.recycle();
        Resources res = getResources();
        textOffset = (int) getResources().getDimension(R.dimen.sc_road_darrow);
        labelSpacing = (int) res.getDimension(R.dimen.sc_road_small);

        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Initial label colour; onFocusChange switches it later.
        textPaint.setColor(isFocused() ? focusedTextColor : unfocusedTextColor);
        textPaint.setTextSize(textSize);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Bound to the main looper, so repeat steps run on the UI thread with the key events.
        repeatHandler = new RepeatHandler(this);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制未激活区域
        linePaint.setColor(inactiveColor);
        canvas.drawLine(lineStart, lineY, lineEnd, lineY, linePaint);
        //绘制激活区域
        linePaint.setColor(activeColor);
        // Thumb x from the fraction of the whole range: lineStart 20, lineWidth 1000, progress
        // 900, totalSeconds 3600 gives 20 + 0.25 × 1000 = 270.
        touchX = lineStart + (float) progress / (float) totalSeconds * lineWidth;
        canvas.drawLine(lineStart, lineY, touchX, lineY, linePaint);
        //绘制 Ring
        if (isFocused() || hasFocus) {
            linePaint.setColor(focusRingColor);
            canvas.drawCircle(touchX, lineY, padding, linePaint);
        }
        //绘制 Thumb
        linePaint.setColor(thumbColor);
        canvas.drawCircle(touchX, lineY, thumbRadius, linePaint);
        //绘制 原点进度显示文案
        String text = progress == maxSeekSeconds && isWithinRange ? maxLabel : getSeekShowTime(progress);
        textHalfWidth = textPaint.measureText(text) / 2;
        thumbX = touchX;
        // Near an edge the label is aligned away from it: a 60 px label with the thumb at 40 and
        // lineStart 20 gives 40 − 30 < 20, so it is left-aligned at 40 minus textOffset.
        if (thumbX - textHalfWidth < lineStart) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            thumbX -= textOffset;
        } else if (thumbX + textHalfWidth > lineEnd) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            thumbX += textOffset;
        } else {
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        canvas.drawText(text, thumbX, textY, textPaint);
    }

    /**
     * Not the View focus callback; sets the label colour for the given state and redraws.
     */
    public void onFocusChange(boolean gainFocus) {
        if (gainFocus) {
            textPaint.setColor(focusedTextColor);
        } else {
            textPaint.setColor(unfocusedTextColor);
        }
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down is consumed, so it does not reach the default handling.
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // No step at 0; at the right limit nothing moves or repeats either.
                    if (progress <= 0) {
                        return true;
                    }
                    // Ignores auto-repeated downs of a held key; the RepeatHandler does the
                    // stepping after 500 ms.
                    if (isKeyDown) {
                        return true;
                    }
                    isKeyDown = true;
                    headProgress = progress;
                    repeatHandler.removeCallbacksAndMessages(null);
                    // What 0 steps left and 1 steps right; the first repeat comes after 500 ms,
                    // then every 50 ms.
                    repeatHandler.sendEmptyMessageDelayed(0, 500);
                    changeProgress(-keyDownSpaceProgress);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (progress >= maxSeekSeconds) {
                        return true;
                    }
                    if (isKeyDown) {
                        return true;
                    }
                    isKeyDown = true;
                    headProgress = progress;
                    repeatHandler.removeCallbacksAndMessages(null);
                    repeatHandler.sendEmptyMessageDelayed(1, 500);
                    changeProgress(keyDownSpaceProgress);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    //长按
                    if (event.getRepeatCount() == 0) {
                        startLongClick();
                    }
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Stops repeating and resets the hold state first, so the next press starts
                    // again with a 10 second step.
                    repeatHandler.removeCallbacksAndMessages(null);
                    isKeyDown = false;
                    headProgress = -1;
                    keyDownSpaceProgress = 10;
                    // Reports only if the position moved since the last report; the in-range limit
                    // is reported as 0 rather than a time.
                    if (seekListener != null && progress != lastProgress) {
                        if (progress == maxSeekSeconds && isWithinRange) {
                            seekListener.onSeekChanged(0);
                        } else {
                            long seekTime = getSeekTime(progress);
                            seekListener.onSeekChanged(seekTime);
                        }
                        resetTouchFocus();
                        lastProgress = progress;
                        return true;
                    }
                    // Pressing right while already at the in-range limit produces no seek. It is
                    // passed on as onScrollRight.
                    if (seekListener != null && progress == lastProgress &&
                            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                            progress == maxSeekSeconds && isWithinRange) {
                        seekListener.onScrollRight();
                    }
                    return true;
                // On release onNoMoveTap fires even if the long click already ran; then any
                // pending long click is removed.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (null != seekListener) {
                        seekListener.onNoMoveTap();
                    }
                    cancelLongClick();
                    break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void cancelLongClick() {
        try {
            getLongHandler().removeCallbacks(getLongRun());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLongClick() {
        try {
            getLongHandler().postDelayed(getLongRun(), 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        int width = getWidth();
        int height = getHeight();
        lineStart = padding;
        lineEnd = width - padding;
        lineWidth = lineEnd - lineStart;
        // The track sits padding plus a dimension resource above the bottom edge, below the label.
        lineY = height - padding - getResources().getDimension(R.dimen.sc_progress_side);
        // Same formula as show: maxSeekSeconds 1800 of 3600 on a 1000 px track from 20 gives 520;
        // recomputed here since show can run before the view has a size.
        lineMax = lineStart + (float) maxSeekSeconds / totalSeconds * lineWidth;
        textPaint.getFontMetrics(fontMetrics);
        // top is negative, so −top minus bottom plus labelSpacing puts the label baseline near the
        // top of the view.
        textY = -fontMetrics.top - fontMetrics.bottom + labelSpacing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Any touch turns on the ring until a seek is reported.
        hasFocus = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                // Dragging starts on the down event, so the thumb jumps to the finger at once.
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTracking) {
                    trackTouchEvent(event);
                } else {
                    float x = event.getX();
                    if (Math.abs(x - mDownX) > touchSlop) {
                        startDrag(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTracking) {
                    trackTouchEvent(event);
                    // The release position is applied before it is reported.
                    onStopTrackingTouch();
                    setPressed(false);
                } else {// 用户移动距离不超过一定值，表示想让slider跳到TP的位置
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                if (isTracking) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                break;
            default:
                break;
        }
        // Every event is consumed while enabled, so the whole gesture stays with this view.
        return true;
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            // Keeps the parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void startDrag(MotionEvent event) {
        setPressed(true);
        onStartTrackingTouch();
        trackTouchEvent(event);
        attemptClaimDrag();
    }

    private void trackTouchEvent(MotionEvent event) {
        float curTouchX = event.getX();
        int seekProgress;
        // Mapping: lineStart 20, lineWidth 1000, totalSeconds 3600 and x 270 give 250 / 1000 ×
        // 3600 = 900.
        if (curTouchX >= lineMax) {
            seekProgress = maxSeekSeconds;
        } else if (curTouchX <= lineStart) {
            seekProgress = 0;
        } else {
            seekProgress = (int) ((curTouchX - lineStart) / lineWidth * (float) totalSeconds);
        }
        // No redraw or listener call when the second has not changed.
        if (progress == seekProgress) {
            return;
        }
        progress = seekProgress;
        invalidate();
        if (seekListener != null) {
            seekListener.onSeekChanging();
        }
    }

    private void resetTouchFocus() {
        if (hasFocus) {
            hasFocus = false;
            invalidate();
        }
    }

    private void onStartTrackingTouch() {
        isTracking = true;
    }

    private void onStopTrackingTouch() {
        isTracking = false;
        // Same rule as key release: only on change, 0 at an in-range limit, and the touch ring is
        // cleared.
        if (seekListener != null && progress != lastProgress) {
            if (progress == maxSeekSeconds && isWithinRange) {
                seekListener.onSeekChanged(0);
            } else {
                long seekTime = getSeekTime(progress);
                seekListener.onSeekChanged(seekTime);
            }
            resetTouchFocus();
            lastProgress = progress;
        }
    }

    private long getSeekTime(int seekProgress) {
        // Progress seconds become milliseconds added to startTime: startTime 1000 and progress 90
        // give 91000.
        return startTime + seekProgress * 1000;
    }

    private static class RepeatHandler extends Handler {

        /**
         * Weak reference so queued messages do not keep the view reachable.
         */
        private final WeakReference<SeekView> viewRef;

        public RepeatHandler(SeekView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SeekView view = viewRef.get();
            if (view == null) {
                return;
            }
            // The step grows once the hold has moved more than 500 seconds from headProgress: 30
            // before, 90 after.
            if (view.headProgress != -1) {
                int distance = Math.abs(view.headProgress - view.progress);
                if (distance > 500) {
                    view.keyDownSpaceProgress = 90;
                } else {
                    view.keyDownSpaceProgress = 30;
                }
            } else {
                view.keyDownSpaceProgress = 30;
            }
            // Each message steps once and re-queues itself 50 ms later; only key up's
            // removeCallbacksAndMessages stops it, even when clamped at a limit.
            switch (msg.what) {
                case 0:
                    view.changeProgress(-view.keyDownSpaceProgress);
                    sendEmptyMessageDelayed(0, 50);
                    break;
                case 1:
                    view.changeProgress(view.keyDownSpaceProgress);
                    sendEmptyMessageDelayed(1, 50);
                    break;
            }
        }
    }

    /**
     * Clamps to 0..maxSeekSeconds and notifies only on a real change: progress 5 with step −10
     * lands on 0; at 0 the same step does nothing.
     */
    private void changeProgress(int space) {
        int old = progress;
        progress += space;
        if (progress > maxSeekSeconds) {
            progress = maxSeekSeconds;
        } else if (progress < 0) {
            progress = 0;
        }
        if (old != progress) {
            invalidate();
            if (seekListener != null) {
                seekListener.onSeekChanging();
            }
        }
    }

    /**
     * Assigned once in the constructor.
     */
    private final RepeatHandler repeatHandler;

    /**
     * Millisecond times become whole seconds from startTime: start 0, end 3,600,000, max
     * 1,800,000, current 900,000 give totalSeconds 3600, maxSeekSeconds 1800, progress 900, in
     * range.
     */
    public void show(long startTime, long endTime, long maxTime, long currentTime) {
        activeColor = getContext().getResources().getColor(R.color.sc_bar_active);
        this.startTime = startTime;
        if (startTime <= maxTime) {
            totalSeconds = (int) ((endTime - startTime) / 1000L);
            maxSeekSeconds = (int) ((maxTime - startTime) / 1000L);
            progress = (int) ((currentTime - startTime) / 1000L);
            // A limit past the range end is clamped to it and marked out of range.
            if (maxSeekSeconds > totalSeconds) {
                maxSeekSeconds = totalSeconds;
                isWithinRange = false;
            } else {
                isWithinRange = true;
            }
            lineMax = lineStart + (float) maxSeekSeconds / totalSeconds * lineWidth;
            // Matching lastProgress means the next release only reports a real move.
            lastProgress = progress;
        } else {
            totalSeconds = (int) ((endTime - startTime) / 1000L);
            maxSeekSeconds = totalSeconds;
            progress = (int) ((currentTime - startTime) / 1000L);
            isWithinRange = false;
            lineMax = lineStart + lineWidth;
            lastProgress = progress;
        }
        invalidate();
    }

    public void setOnSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    public void setLongClick(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    private Runnable getLongRun() {
        if (longRunnable == null) {
            longRunnable = new Runnable() {
                @Override
                public void run() {
                    if (longClickListener != null)
                        longClickListener.longClick();
                }
            };
        }
        return longRunnable;
    }

    private Handler getLongHandler() {
        if (longHandler == null) {
            longHandler = new Handler(Looper.getMainLooper());
        }
        return longHandler;
    }

    public interface LongClickListener {

        void longClick();
    }


    public interface SeekListener {

        void onScrollRight();

        //点击事件
        void onNoMoveTap();
        //滚动过程中变化打时候

        void onSeekChanging();

        //滚动结束时候
        void onSeekChanged(long seekTime);
    }

    /**
     * Reuses one Date to format HH:mm:ss on every draw without allocating.
     */
    private String getSeekShowTime(int seekProgress) {
        date.setTime(getSeekTime(seekProgress));
        return DateUtils.getSdf("HH:mm:ss").format(date);
    }
}
