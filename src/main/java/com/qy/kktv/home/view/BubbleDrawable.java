/*
 * Draws a rounded-rectangle bubble with a triangular pointer below its bottom edge, filled with a
 * solid colour or a linear gradient. The owner sets colours, padding, corner radius and pointer
 * size through the setters. onBoundsChange then splits the bounds into a body rectangle and, under
 * it, a strip pointerHeight tall that holds the pointer. Each draw rebuilds the shader and the
 * pointer path from the current sizes and paints both with the one paint, so they share colour,
 * alpha and filter. Because onBoundsChange reads pointerHeight, pointer params must be set before
 * bounds are applied.
 */
package com.qy.kktv.home.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class BubbleDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int endColor;
    /**
     * -1 means no gradient, 0 a horizontal gradient and 1 a vertical one, as read by
     * computeShader.
     */
    private int gradientType = -1;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int radius;
    private int startColor;
    private final RectF rectF = new RectF();

    private int width;
    private int height;

    private int pointerWidth;
    private int pointerHeight;
    /**
     * 0 puts the pointer near the left corner, 1 centres it and 2 puts it near the right corner;
     * any other value draws no pointer.
     */
    private int pointerPosition = 1;
    private final Path pointerPath = new Path();

    private void computeShader() {
        // With no gradient, the paint keeps the solid colour from setBackgroundColor. Other
        // non-negative types build no shader, so any shader set earlier stays on the paint.
        if (gradientType < 0) {
            return;
        }
        Shader shader = null;
        switch (gradientType) {
            case 0: {
                // horizontal gradient
                shader = new LinearGradient(0, 0, width, 0, startColor, endColor, Shader.TileMode.CLAMP);
                break;
            }
            case 1: {
                // vertical gradient, including the pointer
                shader = new LinearGradient(0, 0, 0, height + pointerHeight, startColor, endColor, Shader.TileMode.CLAMP);
                break;
            }
            default: {
                break;
            }
        }
        if (null != shader) {
            this.paint.setShader(shader);
        }
    }

    private boolean generatePointerPath() {
        int startX = getPointerXStart();
        if (startX == -1) {
            return false;
        }
        pointerPath.reset();
        pointerPath.setFillType(Path.FillType.EVEN_ODD);
        // Example: a body of width 200 and height 90 with a centred pointer 20 wide and 10 high
        // gives startX 90 and the triangle (90,90), (110,90), (100,100).
        pointerPath.moveTo(startX, height);

        pointerPath.rLineTo(pointerWidth, 0);
        pointerPath.rLineTo(-pointerWidth / 2f, pointerHeight);
        pointerPath.close();
        return true;
    }

    private int getPointerMinInterval() {
        // Keeps a side pointer clear of the rounded corner. For a 200x90 body with radius 8 this
        // is min(100, 45, 8) = 8, so a left pointer starts at 8 and a right one at 200 - 8 - 20 =
        // 172.
        return (int) Math.min(Math.min(width / 2f, height / 2f), radius);
    }

    private int getPointerXStart() {
        int startX;
        switch (pointerPosition) {
            case 0: {
                startX = getPointerMinInterval();
                break;
            }
            case 1: {
                startX = (int) (width / 2f - pointerWidth / 2f);
                break;
            }
            case 2: {
                startX = width - getPointerMinInterval() - pointerWidth;
                break;
            }
            default: {
                startX = -1;
                break;
            }
        }
        return startX;
    }

    public void draw(Canvas canvas) {
        computeShader();
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // Returns false for an unknown pointer position, so only the body is drawn.
        if (generatePointerPath()) {
            canvas.drawPath(pointerPath, paint);
        }
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public int getOpacity() {
        int alpha = getAlpha();
        // Opacity comes only from the paint alpha: 0 is transparent, 255 is opaque and anything
        // else is translucent.
        return alpha == 0 ? PixelFormat.TRANSPARENT : alpha == 255 ? PixelFormat.OPAQUE :
                PixelFormat.TRANSLUCENT;
    }

    public boolean getPadding(Rect padding) {
        // The bottom padding includes the pointer strip, so content laid out inside stays within
        // the body.
        padding.set(left, top, right, bottom + pointerHeight);
        return true;
    }

    protected void onBoundsChange(Rect bounds) {
        width = bounds.width();
        // For example, bounds 100 high with pointerHeight 10 leave a body 90 high, and the pointer
        // fills y 90 to 100.
        height = bounds.height() - pointerHeight;

        this.rectF.left = 0;
        this.rectF.top = 0;
        this.rectF.right = width;
        this.rectF.bottom = height;
        super.onBoundsChange(bounds);
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void setBackgroundColor(int color) {
        this.paint.setColor(color);
    }

    public void setBackgroundGradient(int startColor, int endColor, int orientation) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.gradientType = orientation;
    }

    public void setBubbleParams(int left, int top, int right, int bottom, int radius) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.radius = radius;
    }

    public void setColorFilter(ColorFilter filter) {
        this.paint.setColorFilter(filter);
    }

    public void setPointerParams(int width, int height, int position) {
        this.pointerWidth = width;
        this.pointerHeight = height;
        this.pointerPosition = position;
    }
}
