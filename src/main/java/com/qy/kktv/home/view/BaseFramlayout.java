/*
 * A plain FrameLayout subclass with no added behaviour. The one- and two-argument constructors
 * chain to the three-argument one with null attributes and default style 0, so creation from XML
 * and creation in code end up in the same place.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root frame of the settings popup (R.id.all_frame in R.layout.epg_main). The menu and the
 * settings panel (BaseLayer subclasses) are built on it.
 */
public class BaseFramlayout extends FrameLayout {

    public BaseFramlayout(Context context) {
        this(context, null);
    }

    public BaseFramlayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFramlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
