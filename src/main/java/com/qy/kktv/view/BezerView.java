/*
 * Draws five random control points joined by a red polyline, plus a black curve through the points
 * that BezierBuilder returns for them. Every measure pass and every refresh call replace the
 * points, so the curve changes on relayout. onDraw only renders whatever the last initPoints
 * produced.
 */
package com.qy.kktv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BezerView extends View {

	private List<PointF> controlPoints = new ArrayList<>();
	/**
	 * Null until the first initPoints; onDraw skips the curve while it is null or empty.
	 */
	private List<PointF> bezierPoints;
	private Paint linePaint;
	private Paint pointPaint;
	private Paint bezierPaint;
	private Path linePath;
	private Path bezierPath;

	public BezerView(Context context) {
		super(context);
		init();
	}

	public BezerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BezerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(4);
		linePaint.setStyle(Paint.Style.STROKE);

		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setStrokeWidth(4);
		pointPaint.setStyle(Paint.Style.STROKE);
		pointPaint.setColor(Color.RED);

		bezierPaint = new Paint();
		bezierPaint.setAntiAlias(true);
		bezierPaint.setStrokeWidth(8);
		bezierPaint.setStyle(Paint.Style.STROKE);
		bezierPaint.setColor(Color.BLACK);

		linePath = new Path();
		bezierPath = new Path();
	}

	/**
	 * Places five random control points with x in [100, width/2 + 100) and y in [100, height/2 +
	 * 100). For example, width 800 gives x from 100 to 499. nextInt needs a positive bound, so a
	 * measured width or height below 2 gives 100.
	 */
	private void initPoints() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		if (controlPoints.size() > 0) {
			controlPoints.clear();
		}

		Random random = new Random();
		for (int i = 0; i < 5; i++) {
			int x = random.nextInt(Math.max(1, width / 2)) + 100;
			int y = random.nextInt(Math.max(1, height / 2)) + 100;
			PointF point = new PointF(x, y);
			controlPoints.add(point);
		}
		// t = 0.001f 为精度
		bezierPoints = BezierBuilder.create().setPoints(controlPoints).execute(0.001f);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int size = controlPoints.size();
		linePath.reset();
		// Reads the first control point without a size check, so it relies on onMeasure having
		// filled controlPoints before the first draw.
		linePath.moveTo(controlPoints.get(0).x, controlPoints.get(0).y);
		// The growing path is drawn once per point. The first lineTo targets the start point
		// itself, giving a zero-length first segment.
		for (int i = 0; i < size; i++) {
			PointF point = controlPoints.get(i);
			linePath.lineTo(point.x, point.y);
			canvas.drawPath(linePath, linePaint);
			canvas.drawCircle(point.x, point.y, 10, pointPaint);
		}

		if (bezierPoints == null || bezierPoints.isEmpty()) {
			return;
		}

		bezierPath.reset();
		// Starts at the first curve point, then visits every point including the first again,
		// joining them with straight segments.
		bezierPath.moveTo(bezierPoints.get(0).x, bezierPoints.get(0).y);
		for (int i = 0; i < bezierPoints.size(); i++) {
			bezierPath.lineTo(bezierPoints.get(i).x, bezierPoints.get(i).y);
		}

		canvas.drawPath(bezierPath, bezierPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Because the points are regenerated here, each layout pass picks new random points.
		initPoints();
	}

	public void refresh() {
		// New points followed by invalidate, so the next onDraw shows a fresh curve.
		initPoints();
		invalidate();
	}
}
