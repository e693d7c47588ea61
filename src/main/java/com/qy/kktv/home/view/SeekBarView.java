/*
 * Shows a time-range seek bar whose progress, limit and duration are whole seconds past a base
 * epoch time set by show(). D-pad left and right keys step the progress, and a main-thread handler
 * repeats the steps with a growing size while a key is held. Touch sets the progress from the x
 * position. Every change calls onSeekChanging; releasing a key or ending a touch calls
 * onSeekChanged once if the progress moved since the last report. onDraw paints a track drawable,
 * a thumb drawable filled up to the current position, a focus circle, and a label with the clock
 * time or the end text.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

public class SeekBarView extends View {

    /**
     * onSeekExceed fires on a right press already at the limit, and only when the limit is
     * reachable; onSeekChanged receives epoch millis for the position and the end; onNoMoveTap
     * fires on center or enter key up.
     */
    public interface SeekListener {
        void onSeekChanging();

        void onSeekExceed();

        void onSeekChanged(long position, long duration);

        void onNoMoveTap();
    }

    /**
     * Also sets the gap under the track, since trackY is the height minus this value; it is read
     * from the ring_width attribute.
     */
    private int trackInset;                  //两边padding宽度
    private final int textMargin;            //文字距离滚动条距离
    private int thumbRadius;                  //滚动按钮半径

    private final int barBackgroundColor;    //滚动条背景色
    private int barProgressColor;            //滚动条进度色
    private final int unfocusedTextColor;    //未聚焦字体颜色
    private final int focusedTextColor;      //聚焦字体颜色
    private final int focusColor;            //聚焦滚动色
    private final String endText;            //末尾文字

    /**
     * Seconds between baseTime and the end of the range; it is the denominator for every
     * progress-to-pixel conversion.
     */
    private int duration;
    private long baseTime;
    /**
     * Measured from the thumb bitmap; used for the padding and for text_x in onDraw.
     */
    private float imageWidth;
    private float imageHeight;

    private float trackStartX;               //滚动条开始位置
    private float trackEndX;                 //滚动条结束位置
    /**
     * X of limitProgress on the track; a touch at or past it snaps to the limit, so a touch cannot
     * seek beyond the limit.
     */
    private float progressEndX;              //progress 位图 X 坐标
    private float thumbX;                    //thumb 位图 X 坐标
    private float trackY;                    //滚动条y坐标
    private float trackLength;               //滚动条长度
    private float textX;                     //当前递增时间X轴坐标
    private float textBaselineY;             //当前textY轴坐标
    private float textHalfWidth;             //当前text宽度一半
    /**
     * Seconds past baseTime; the key and touch paths keep it within 0..limitProgress.
     */
    private int progress;                //当前滚动条位置
    private int limitProgress;           //当前限制滚动条位置
    /**
     * The last progress given to onSeekChanged (or set by show); a release with no net change
     * sends no callback.
     */
    private int lastReportedProgress;    //最后滚动条位置
    private final int touchSlop;         //响应触摸的最小距离

    private float downX;

    private boolean dragging;                //是否触摸滚动
    /**
     * Set on the first key down so the system's auto-repeated key downs are ignored; only
     * SeekRepeatHandler drives repetition until key up.
     */
    private boolean keyRepeating;            //是否连续移动

    private Bitmap thumbBitmap;

    private SeekListener seekListener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private final SeekRepeatHandler repeatHandler; // 按键连续移动处理器
    /**
     * Reused for every label so onDraw does not allocate a Date per frame.
     */
    private final Date seekDate = new Date();

    private Drawable trackDrawable;
    private Drawable thumbDrawable;

    private Drawable focusedThumbDrawable;

    /**
     * Lets onDraw use the focused look during a touch without taking real focus; cleared by
     * resetTouchFocus.
     */
    private boolean touchFocused = false;   // 触摸触发的“伪焦点”

    public SeekBarView(Context context) {
        this(context, null, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * False when show() had to clamp the limit to the end of the range; in that case the end
     * label, the 0 position sentinel and onSeekExceed are not used.
     */
    private boolean maxReachable = true;

    /**
     * Attribute defaults apply when the XML omits them, e.g. duration and limit 100, track stroke
     * 10 px, text size 30 px.
     */
    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekView);
        duration = ta.getInt(R.styleable.SeekView_total, 100);
        limitProgress = ta.getInt(R.styleable.SeekView_max, 100);
        progress = ta.getColor(R.styleable.SeekView_progress, 0);
        final int progressStrokeWidth = ta.getDimensionPixelSize(R.styleable.SeekView_lint_width, 10);
        barProgressColor = ta.getColor(R.styleable.SeekView_active_color, 0xFFFF0000);
        barBackgroundColor = ta.getColor(R.styleable.SeekView_inactive_color, 0xFF888888);
        focusColor = ta.getColor(R.styleable.SeekView_thumb_color, 0xFFFFFFFF);
        ta.getColor(R.styleable.SeekView_ring_color, 0xFFFF0000);
        thumbRadius = ta.getDimensionPixelSize(R.styleable.SeekView_thumb_radius, 10);
        trackInset = ta.getDimensionPixelSize(R.styleable.SeekView_ring_width, 20);
        endText = ta.getString(R.styleable.SeekView_max_label);
        int textSize = ta.getDimensionPixelSize(R.styleable.SeekView_text_size, 30);
        unfocusedTextColor = ta.getColor(R.styleable.SeekView_unfocused_text_color, -1);
        focusedTextColor = ta.getColor(R.styleable.SeekView_focused_text_color, 0xFFFFFFFF);
        ta.recycle();

        final Resources resources = getResources();
        textOffset = (int) resources.getDimension(R.dimen.kk_gap_10);
        textMargin = (int) resources.getDimension(R.dimen.seekbar_text_margin);

        trackPaint.setStrokeWidth(progressStrokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // Sets the starting colour only; later focus changes recolour through onFocusChange.
        textPaint.setColor(isFocused() ? focusedTextColor : unfocusedTextColor);
        textPaint.setTextSize(textSize);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        repeatHandler = new SeekRepeatHandler(this);

        // Must run before setPadding, which reads the imageWidth and imageHeight it sets.
        getImgWH();

        trackDrawable = getResources().getDrawable(R.drawable.seekbar_track);
        thumbDrawable = getResources().getDrawable(R.drawable.seekbar_thumb);
        focusedThumbDrawable = getResources().getDrawable(R.drawable.seekbar_thumb_focused);

        // With a 40x40 thumb this gives left 20, right 20 and bottom 50; onDraw places everything
        // from trackInset, not from the padding.
        setPadding((int) Math.ceil(imageWidth)/2, 0, (int) Math.ceil(imageHeight)/2, (int) Math.ceil(imageHeight) + 10);
    }

    private void getImgWH() {
        //获取图片实高宽
        thumbBitmap = BitmapFactory.decodeResource( getResources() , R.mipmap.ic_seek_thumb );
        imageWidth = thumbBitmap.getWidth();
        imageHeight = thumbBitmap.getHeight();
        getResources().getDimension(R.dimen.seekbar_thumb_size);
    }

    /**
     * Geometry depends on the view size, so it is recomputed here. Example: width 1000 and
     * trackInset 20 give trackStartX 20, trackEndX 980 and trackLength 960; limit 1800 of duration
     * 3600 gives progressEndX 20 + 480 = 500.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 进度条底部y坐标
        trackY = getHeight() - trackInset;
        trackLength = getWidth() - (trackInset * 2f);

        trackStartX = trackInset;
        trackEndX = getWidth() - trackInset;
        progressEndX = trackInset + ((float) limitProgress / duration * trackLength);

        textPaint.getFontMetrics(fontMetrics);
        // top is negative, so -top puts the baseline one ascent below the view top; the margin
        // then pushes the label further down.
        textBaselineY = -fontMetrics.top - fontMetrics.bottom + textMargin;
    }

    //获取当前进度需要显示的时间
    private String getSeekShowTime(int progress) {
        // Example: progress 90 formats the instant baseTime + 90,000 ms as HH:mm:ss.
        seekDate.setTime(getSeekTime(progress));
        return DateUtils.getSdf("HH:mm:ss").format(seekDate);
    }

    //获取当前进度对应的时间戳
    private long getSeekTime(int progress) {
        // The 1000L literal makes the multiplication long, so large second counts do not overflow
        // int before being added to the epoch millis.
        return baseTime + progress * 1000L;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制未强调部分
        trackPaint.setColor(barBackgroundColor);
        // The track spans trackStartX..trackEndX, with its top at trackY and the drawable's own
        // height.
        trackDrawable.setBounds(
                new Rect((int) trackStartX, (int) trackY, (int) (trackEndX), (int) (trackY) + trackDrawable.getIntrinsicHeight())
        );
        trackDrawable.draw(canvas);

        // 绘制强调部分（不使用裁剪）
        trackPaint.setColor(barProgressColor);

        // 计算thumb的X坐标（转换进度为具体像素位置）
        thumbX = trackStartX + ((float) progress / duration * trackLength);

        Drawable cThumbDrawable = thumbDrawable;
        if (isFocused()||touchFocused) {
            cThumbDrawable = focusedThumbDrawable;
        }
        // Stretched from the track start to thumbX, so this drawable acts as the played-part fill
        // over the track.
        cThumbDrawable.setBounds(
                (int) (trackStartX), (int) (trackY), (int) (thumbX), (int) (trackY) + trackDrawable.getIntrinsicHeight()
        );
        cThumbDrawable.draw(canvas);

        // 绘制thumb
        if (isFocused()||touchFocused) {
            trackPaint.setColor(focusColor);
            canvas.drawCircle(thumbX, trackY + trackDrawable.getIntrinsicHeight()/2, thumbRadius, trackPaint);
        }

        // 当前进度对应的文字
        String txt = progress == limitProgress && maxReachable ? endText : getSeekShowTime(progress);
        textHalfWidth = textPaint.measureText(txt) / 2;

        // 自动调整文字位置，防止超出边界
        textX = thumbX;
        // If a centred label would cross the track's left end, it is left-aligned starting
        // textOffset before thumbX; the right end is mirrored. Example: thumbX 30, half width 40,
        // start 20 gives left alignment at x 30 - textOffset.
        if (textX - textHalfWidth < trackStartX) {
            textPaint.setTextAlign(Paint.Align.LEFT); // 左对齐
            textX -= textOffset; // 向左偏移
        } else if (textX + textHalfWidth > trackEndX) {
            textPaint.setTextAlign(Paint.Align.RIGHT); // 右对齐
            textX += textOffset; // 向右偏移
        } else {
            textPaint.setTextAlign(Paint.Align.CENTER); // 居中对齐
        }

        float text_x = textX - imageWidth / 2;
        if (text_x < 0) {
            text_x = 0;
        }
        Matrix matrix = new Matrix();
        //生成矩阵
        matrix.postTranslate(text_x, 0);

        //设置文字
        canvas.drawText(txt, textX, textBaselineY, textPaint);
    }

    /**
     * Pixel shift applied to the label when it is edge-aligned instead of centred.
     */
    private final int textOffset;

    /**
     * Its signature matches no View callback, so the framework never calls it; the label colour
     * changes only when the owner calls it.
     */
    public void onFocusChange(boolean hasFocus) {
        if (hasFocus) {
            textPaint.setColor(focusedTextColor);
        } else {
            textPaint.setColor(unfocusedTextColor);
        }
        invalidate();
    }

    /**
     * Each case returns true so the key is consumed; a down press is swallowed, so focus does not
     * leave the bar downward.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            switch (keyCode) {
                // The first press steps at once by keyStep (10 s); the handler takes over after
                // 500 ms if the key is still held.
                case KeyEvent.KEYCODE_DPAD_LEFT: 
                    if (progress <= 0) return true;
                    if (keyRepeating) return true;
                    keyRepeating = true;
                    keyStartProgress = progress;
                    repeatHandler.removeCallbacksAndMessages(null);
                    repeatHandler.sendEmptyMessageDelayed(SeekRepeatHandler.MESSAGE_REPEAT_LEFT, 500);
                    changeProgress(-keyStep);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT: 
                    // Right at the limit only reports onSeekExceed and starts no repeat.
                    if (progress >= limitProgress) {
                        if(maxReachable){
                            if (seekListener != null) seekListener.onSeekExceed();
                        }
                        return true;
                    }
                    if (keyRepeating) return true;
                    keyRepeating = true;
                    keyStartProgress = progress;
                    repeatHandler.removeCallbacksAndMessages(null);
                    repeatHandler.sendEmptyMessageDelayed(SeekRepeatHandler.MESSAGE_REPEAT_RIGHT, 500);
                    changeProgress(keyStep);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN: 
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Progress when the current key hold began, or -1 when no key is held; the handler measures
     * step growth from it.
     */
    private int keyStartProgress = -1;

    /**
     * Seconds per key step: 10 for the first press, 30 or 90 while repeating, reset to 10 on key
     * up.
     */
    private int keyStep = 10;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Removing messages ends the repeat loop, which otherwise reposts itself every 50
                // ms.
                repeatHandler.removeCallbacksAndMessages(null);
                keyRepeating = false;
                keyStartProgress = -1;
                keyStep = 10;

                // 按键左右释放，通知滚动停止
                if (seekListener != null && progress != lastReportedProgress) {
                    // A 0 position tells the listener the seek reached the reachable limit instead
                    // of giving a time.
                    if (progress == limitProgress && maxReachable) {
                        seekListener.onSeekChanged(0, getSeekTime(duration));
                    } else {
                        seekListener.onSeekChanged(getSeekTime(progress), getSeekTime(duration));
                    }
                    resetTouchFocus();
                    lastReportedProgress = progress;
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (seekListener != null) {
                    seekListener.onNoMoveTap();
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        // Any touch marks the bar as focused for drawing. This is cleared when the touch ends.
        touchFocused = true;
        // ACTION_DOWN starts a drag at once, so a press seeks straight to the touched x.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    trackTouchEvent(event);
                } else {
                    final float dx = event.getX() - downX;
                    if (Math.abs(dx) > touchSlop) {
                        startDrag(event);
                    }
                }
                break;

            case MotionEvent.ACTION_UP://抬起
                if (dragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should be interpreted as a tap-seek to that location.
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }
                break;

            case MotionEvent.ACTION_CANCEL://取消
                if (dragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                break;
        }
        return true;
    }

    /**
     * Claiming the drag stops scrolling parents from intercepting the following moves.
     */
    private void startDrag(MotionEvent event) {
        setPressed(true);
        onStartTrackingTouch();
        trackTouchEvent(event);
        attemptClaimDrag();
    }

    private void onStartTrackingTouch() {
        dragging = true;
    }

    /**
     * Reports the same way as key release, and clears the touch highlight even when nothing is
     * reported.
     */
    private void onStopTrackingTouch() {
        dragging = false;
        // 松手/抬起时发起滚动执行回调
        if (seekListener != null && progress != lastReportedProgress) {
            if (progress == limitProgress && maxReachable) {
                seekListener.onSeekChanged(0, getSeekTime(duration));
            } else {
                seekListener.onSeekChanged(getSeekTime(progress), getSeekTime(duration));
            }
            lastReportedProgress = progress;
        }
        resetTouchFocus();
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Example: x 260 with start 20, length 960 and duration 3600 gives (240 / 960) * 3600 = 900;
     * values before progressEndX stay below the limit, and a cast truncates toward zero.
     */
    private void trackTouchEvent(MotionEvent event) {
        final float x = event.getX();
        int newProgress = 0;
        if (x >= progressEndX) {
            newProgress = limitProgress;
        } else if (x <= trackStartX) {
            newProgress = 0;
        } else {
            // 根据 trackStartX 和 trackLength 计算进度
            newProgress = (int) ((x - trackStartX) / trackLength * duration);
        }
        if (progress == newProgress) {
            return;
        }

        progress = newProgress;
        invalidate();
        if (seekListener != null) {
            seekListener.onSeekChanging();
        }
    }

    private void resetTouchFocus() {
        if (touchFocused) {
            touchFocused = false;
            invalidate();
        }
    }

    /**
     * Clamped to 0..limitProgress. Example: progress 5 with diff -10 gives 0, and a call that
     * changes nothing sends no onSeekChanging.
     */
    private void changeProgress(int diff) {
        int newProgress = progress + diff;
        if (newProgress > limitProgress) {
            newProgress = limitProgress;
        } else if (newProgress < 0) {
            newProgress = 0;
        }

        if (progress == newProgress) {
            return;
        }
        progress = newProgress;
        invalidate();
        if (seekListener != null) {
            seekListener.onSeekChanging();
        }
    }

    // 长按左右键时持续调整进度，移动距离较大时加大步长
    private static class SeekRepeatHandler extends Handler {
        private static final int MESSAGE_REPEAT_LEFT = 0;
        private static final int MESSAGE_REPEAT_RIGHT = 1;
        private static final long REPEAT_INTERVAL = 50;

        /**
         * Held weakly so a queued message does not keep the view reachable; a cleared reference
         * just drops the message.
         */
        private final WeakReference<SeekBarView> viewRef;

        public SeekRepeatHandler(SeekBarView view) {
            // Bound to the main looper, so changeProgress and invalidate run on the UI thread.
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SeekBarView view = viewRef.get();
            if (view == null) return;

            // Once the hold has moved more than 900 s the step becomes 90 s. Example: a 10 s first
            // step plus 30 steps of 30 s is 910 s, about 2 s into the hold, so later steps are 90
            // s.
            if (view.keyStartProgress != -1) {
                if (Math.abs(view.keyStartProgress - view.progress) > 900) {
                    view.keyStep = 90;
                } else {
                    view.keyStep =  30;
                }
            }else {
                view.keyStep =  30;
            }

            switch (msg.what) {
                case MESSAGE_REPEAT_LEFT:
                    view.changeProgress(-view.keyStep);
                    // The loop keeps reposting even at 0 or the limit, where changeProgress does
                    // nothing, until onKeyUp removes it.
                    sendEmptyMessageDelayed(MESSAGE_REPEAT_LEFT, REPEAT_INTERVAL);
                    break;
                case MESSAGE_REPEAT_RIGHT:
                    view.changeProgress(view.keyStep);
                    sendEmptyMessageDelayed(MESSAGE_REPEAT_RIGHT, REPEAT_INTERVAL);
                    break;
            }
        }
    }

    /**
     * All arguments are epoch millis, and startTime becomes baseTime. endTime, maxTime and
     * currentTime become duration, limit and progress in whole seconds past startTime. Example:
     * startTime 0 and endTime 3,600,000 give duration 3600.
     */
    public void show(long startTime, long endTime, long maxTime, long currentTime) {
        baseTime = startTime;
        duration = (int)( (endTime - startTime) / 1000);
        limitProgress = (int)( (maxTime - startTime) / 1000);
        progress = (int) ((currentTime - startTime) / 1000);
        // A max past the end is clamped to the end. The end then shows a clock time and reports a
        // time, not endText or 0.
        if(limitProgress > duration){
            limitProgress = duration;
            maxReachable = false;
        }else{
            maxReachable = true;
        }
        // Recomputed here because the limit may change after layout; before the first layout
        // trackLength is 0 and onSizeChanged sets the real value.
        progressEndX = trackStartX + ((float) limitProgress / duration * trackLength);
        // Setting this to the new position means the first release reports only if the user
        // actually moved.
        lastReportedProgress = progress;
        invalidate();
    }

    public void setBarProgressColor(int color) {
        this.barProgressColor = color;
    }

    public void setIndicatorOuterColor(int color) {
    }

    /**
     * May be null; every callback site checks for null first.
     */
    public void setOnSeekListener(SeekListener listener) {
        seekListener = listener;
    }
}
