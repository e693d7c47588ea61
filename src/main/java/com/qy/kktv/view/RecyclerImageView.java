/*
 * Clears its drawable whenever it is detached, so whoever attaches it again must set the image
 * again.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that lets go of its picture when it leaves the window, so a large background
 * (the cannot-play picture) does not stay in memory while nothing shows it.
 */
public class RecyclerImageView extends ImageView {

    public RecyclerImageView(Context context) {
        super(context);
    }

    public RecyclerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after super has finished the detach, and the image is not restored on a later
        // attach.
        setImageDrawable(null);
    }
}
