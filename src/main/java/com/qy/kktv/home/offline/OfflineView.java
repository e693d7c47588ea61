/*
 * A FrameLayout whose content is the view_offline layout; every constructor chains to the
 * three-argument one, which inflates that layout into this view.
 */
package com.qy.kktv.home.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.qy.kktv.home.R;

public class OfflineView extends FrameLayout {

    public OfflineView(Context context) {
        this(context, null);
    }

    public OfflineView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OfflineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_offline, this);
    }
}
