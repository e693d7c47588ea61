/*
 * Draws the image view's usual content into an offscreen bitmap, then shows it through a mask
 * shaped as a rectangle with square left corners and round right corners. On each onDraw,
 * makeRoundRectFrame builds the mask at the view's current size. The mask is drawn onto the real
 * canvas first. The content is then drawn over it with SRC_IN, so only the pixels inside the
 * rounded shape stay visible.
 */
package com.qy.kktv.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ScreenImageView extends AppCompatImageView {

    /**
     * Radii are in pixels and do not scale with the view, so a view shorter than 140 px gets
     * corners clamped by the path.
     */
    private float[] roundRadii = new float[]{
            0f, 0f,    // 左上角：x,y 圆角半径
            70f, 70f,    // 右上角：x,y 圆角半径
            70f, 70f,  // 右下角：x,y 圆角半径
            0f, 0f     // 左下角：x,y 圆角半径
    };

    /**
     * Shared by both drawBitmap calls; its xfermode is cleared at the end of onDraw so the next
     * frame's mask is drawn in normal mode.
     */
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScreenImageView(Context context) {
        super(context);
    }

    public ScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the alpha of this bitmap matters: under SRC_IN the content keeps the mask's coverage,
     * so the green colour never shows.
     */
    private Bitmap makeRoundRectFrame(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), roundRadii, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        Bitmap bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        Canvas contentCanvas = new Canvas(bitmap);
        Bitmap maskBitmap = makeRoundRectFrame(w, h);

        // 调用系统绘制（绘制到离屏 Bitmap 上）
        super.onDraw(contentCanvas);

        // 使用硬件图层
        setLayerType(View.LAYER_TYPE_HARDWARE, maskPaint);
        //绘制遮罩的 Bitmap
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        //设置混合模式
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //绘制实际内容
        canvas.drawBitmap(bitmap, 0, 0, maskPaint);
        // 清除混合模式
        maskPaint.setXfermode(null);
    }

}
