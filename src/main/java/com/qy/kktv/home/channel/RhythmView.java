package com.qy.kktv.home.channel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" marker: a few vertical bars that rise and fall in turn while the view is shown.
 */
public class RhythmView extends View {
    private static final int BAR_COUNT = 3;
    private static final long FRAME_DELAY = 120;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean openAnimation = true;
    private int frame;
    private Drawable itemBackground;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            if (isRunning()) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public RhythmView(Context context) {
        this(context, null);
    }

    public RhythmView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RhythmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    /** colorRes is a colour resource id. */
    public void setColor(int colorRes) {
        paint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    /** Background drawn behind the bars, following the row it sits in. */
    public void setItemBackgroundDrawable(Drawable drawable) {
        itemBackground = drawable;
        invalidate();
    }

    public void setOpenAnimation(boolean open) {
        openAnimation = open;
        restart();
    }

    private boolean isRunning() {
        return openAnimation && getVisibility() == VISIBLE && getWindowToken() != null;
    }

    private void restart() {
        removeCallbacks(tick);
        if (isRunning()) {
            postDelayed(tick, FRAME_DELAY);
        } else {
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restart();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (itemBackground != null) {
            itemBackground.setBounds(0, 0, getWidth(), getHeight());
            itemBackground.draw(canvas);
        }
        float slot = w / (float) BAR_COUNT;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar runs through a 4-step rise and fall, shifted against its neighbours.
            int step = openAnimation ? (frame + i * 2) % 6 : 2;
            int level = step <= 3 ? step + 1 : 7 - step;
            float barHeight = h * level / 4f;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            float bottom = getPaddingTop() + h;
            canvas.drawRect(left, bottom - barHeight, left + barWidth, bottom, paint);
        }
    }
}
