/*
 * A single-line text view that shows an ellipsis by default and scrolls its text as a marquee only
 * on request. TextView runs a marquee only while the view reports focus or selection. For that
 * reason isFocused and isSelected return flags that startStopMarqueeReflect sets, after which
 * TextView's hidden startStopMarquee method is called through reflection.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Method;

public class InnerMarqueeTextView extends AppCompatTextView {

    private boolean focused;
    private boolean selected;

    private void init() {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setFreezesText(true);
        setFocusable(false);
        // A limit of -1 makes the marquee repeat without end.
        setMarqueeRepeatLimit(-1);
    }

    public InnerMarqueeTextView(Context context) {
        super(context);
        init();
    }

    public InnerMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InnerMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reflection failures, such as the method not existing, are printed and otherwise ignored,
     * leaving whatever ellipsize mode was already set.
     */
    public static void startStopMarquee(TextView tv, boolean start) {
        try {
            Method startStopMarqueeMethod = TextView.class.getDeclaredMethod("startStopMarquee", boolean.class);
            startStopMarqueeMethod.setAccessible(true);
            startStopMarqueeMethod.invoke(tv, start);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * The ellipsize mode and both flags must change before the reflective call, so that TextView's
     * own check sees the view as focused and selected.
     */
    public void startStopMarqueeReflect(boolean start) {
        if (start) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
        }
        focused = start;
        selected = start;
        startStopMarquee(this, start);
    }

}
