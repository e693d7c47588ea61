/*
 * Draws a filled, right-pointing triangle play icon whose color follows the view's drawable state
 * through a color state list.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.qy.kktv.R;

public class PlayButton extends View{
	private ColorStateList iconColors;
	
	public PlayButton(Context context) {
		this(context,null);
	}

	public PlayButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Colors for each state come from this resource; onDraw looks up the current state and
		// falls back to white.
		iconColors = getResources().getColorStateList(R.color.main_page_icon_text_color);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();

		int iconWidth = width/3;
		int iconHeight = height/3;

		// Integer division truncates before scaling. Width 300 gives iconWidth 100 and
		// (300-100)/10*6 = 120, so the triangle spans x 120 to 220. Height 300 puts y from 100 to
		// 200, with the tip at 150.
		int iconXPosition = (width-iconWidth)/10*6;
		int iconYPosition = (height-iconHeight)/2;

		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置颜色
        int color = iconColors.getColorForState(getDrawableState(), Color.WHITE);
        mPaint.setColor(color);
        
        // 设置路径
        Path mPath = new Path();
        mPath.moveTo(iconXPosition, iconYPosition);
        int toX = iconXPosition + iconWidth;
        int toY = height / 2;
        mPath.lineTo(toX, toY);
        mPath.lineTo(iconXPosition, iconYPosition + iconHeight);
        mPath.close();
        canvas.drawPath(mPath, mPaint); // 绘制这个路径
	}

}
