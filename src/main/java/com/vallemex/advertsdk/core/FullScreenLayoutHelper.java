/*
 * Lays out full-screen ads. The ad view is sized to match its parent, the screen size falls back
 * to the default display when the base class returns none, and the layout resource is
 * layout_base_ad_view.
 */
package com.vallemex.advertsdk.core;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vallemex.advertsdk.R;

public class FullScreenLayoutHelper extends AdLayoutHelper {

    @Override
    public void layoutFullSize(View adView, ViewGroup container, AdData2 adData) {
        // The container and the ad data are not used here. The view fills whatever parent it is
        // added to.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(params);

        adView.invalidate();
    }

    @Override
    public Point getScreenSize() {
        Point screenSize = super.getScreenSize();
        // A null size from the base class triggers a WindowManager lookup. If that throws, null is
        // returned again, so callers must handle null.
        if (screenSize == null) {
            Context context = AppContext.getContext();
            try {
                WindowManager wm = (WindowManager) context.getSystemService(StringDecoder.decode("", ""));
                Display display = wm.getDefaultDisplay();
                screenSize = new Point();
                display.getSize(screenSize);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
                screenSize = null;
            }
        }
        return screenSize;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_base_ad_view;
    }
}
