package com.vallemex.advertsdk.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class ScreenScaler {
    // 屏幕尺寸与设计参考尺寸
    public int screenWidth;
    public int screenHeight;
    public int designWidth = 0;
    public int designHeight = 0;

    // 实际屏幕信息
    public float density = 0;

    // 缩放比例
    public float widthScale;
    public float heightScale;
    public float fontScale;

    // 单例 & 延迟加载 & 线程安全
    public static class Holder {
        public static final ScreenScaler INSTANCE = new ScreenScaler();
    }

    public ScreenScaler() {
        screenWidth = 0;
        screenHeight = 0;
        designWidth = 0;
        designHeight = 0;
        density = 0.0f;
        widthScale = 0.0f;
        heightScale = 0.0f;
        fontScale = 0.0f;
    }

    public final void updateScreenMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(StringDecoder.decode("", ""))).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        density = context.getResources().getDisplayMetrics().density;

        widthScale = (((float) screenWidth / designWidth)) / density;
        heightScale = (((float) screenHeight / designHeight)) / density;
        fontScale = ((float) screenWidth / designWidth);
    }

    public interface ViewScaleCallback {
        void onScaled(View view, float fontScale);
    }

    public void scaleViewTree(ViewGroup parent, ViewScaleCallback callback) {
        Display display = ((WindowManager) parent.getContext().getSystemService(StringDecoder.decode("", ""))).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        boolean isSizeChanged =
                point.x != screenWidth ||
                        point.y != screenHeight ||
                        density != parent.getContext().getResources().getDisplayMetrics().density;
        if (isSizeChanged) {
            updateScreenMetrics(parent.getContext());
        }

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (callback != null)
                callback.onScaled(child, fontScale);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            lp.topMargin = (int) (lp.topMargin * heightScale);
            lp.bottomMargin = (int) (lp.bottomMargin * heightScale);
            lp.leftMargin = (int) (lp.leftMargin * widthScale);
            lp.rightMargin = (int) (lp.rightMargin * widthScale);
            child.setLayoutParams(lp);

            child.setPadding((int) (child.getPaddingLeft() * widthScale),
                    (int) (child.getPaddingTop() * heightScale),
                    (int) (child.getPaddingRight() * widthScale),
                    (int) (child.getPaddingBottom() * heightScale));

            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                // 按字体缩放比例调整字号
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textView.getTextSize() / density) * fontScale);
            }

            if (child instanceof ViewGroup) {
                scaleViewTree((ViewGroup) child, null);
            }
        }
    }


    public static GradientDrawable createRoundRect(int color, float cornerSize) {
        GradientDrawable shapeDrawable;

        try {
            shapeDrawable = new GradientDrawable();

            // 设置形状
            shapeDrawable.setShape(GradientDrawable.RECTANGLE);
            // 设置填充颜色
            shapeDrawable.setColor(color);

            shapeDrawable.setStroke(0, 0);
            // 设置圆角
            shapeDrawable.setCornerRadius(cornerSize);
        } catch (Exception e) {
            shapeDrawable = new GradientDrawable();
        }

        // 返回初始化好的 ShapeDrawable
        return shapeDrawable;
    }
}
