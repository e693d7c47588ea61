package com.vallemex.advertsdk.core;

import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.vallemex.advertsdk.R;

public class FloatAdLayout extends AdLayoutHelper {

    @Override
    public void applyLayoutParams(View view, ViewGroup parent, AdData2 adInfo) {
        if (parent != null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.invalidate();
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) getWidthPx();
        layoutParams.height = (int) getHeightPx();

        switch (position) {
            case LEFT_TOP:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case LEFT_BOTTOM:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case RIGHT_TOP:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            default:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }

        view.setLayoutParams(layoutParams);
        view.invalidate();
    }

    @Override
    public Point getSize() {
        Point point = super.getSize();
        if (point == null) {
            point = new Point((int) getWidthPx(), (int) getHeightPx());
        }

        return point;
    }


    public float getHeightPx() {
        Display display = ((WindowManager) AppContext.getContext().getSystemService(StringDecoder.decode("", ""))).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y * 0.3638889f;
    }

    public float getWidthPx() {
        Display display = ((WindowManager) AppContext.getContext().getSystemService(StringDecoder.decode("", ""))).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x * 0.27291667f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_base_ad_view_float;
    }
}
