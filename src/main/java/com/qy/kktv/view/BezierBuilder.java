/*
 * setPoints stores a copy of the control points, and execute evaluates the curve at evenly spaced
 * t values by repeated linear interpolation between neighbours.
 */
package com.qy.kktv.view;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples the Bezier curve of a list of control points (any order) with De Casteljau's method.
 */
public class BezierBuilder {
    private List<PointF> points = new ArrayList<>();

    public static BezierBuilder create() {
        return new BezierBuilder();
    }

    public BezierBuilder setPoints(List<PointF> points) {
        // Copies the list, so later changes to the caller's list do not alter the curve; null
        // becomes an empty list.
        this.points = points == null ? new ArrayList<PointF>() : new ArrayList<>(points);
        return this;
    }

    /**
     * Points of the curve for t = 0, step, 2*step, ... up to and including t = 1; an empty list
     * with no control points or a step outside (0, 1].
     */
    public List<PointF> execute(float step) {
        List<PointF> result = new ArrayList<>();
        int n = points.size();
        if (n == 0 || step <= 0f || step > 1f) {
            return result;
        }
        float[] xs = new float[n];
        float[] ys = new float[n];
        // Counts the steps after t = 0, and ceil lets a step that does not divide 1 still reach
        // it: step 0.3 gives 4 steps, t = 0, 0.3, 0.6, 0.9 and then 1, the last clamped by min.
        int count = (int) Math.ceil(1f / step);
        for (int k = 0; k <= count; k++) {
            float t = Math.min(1f, k * step);
            // Refilled for every t because the reduction below overwrites the arrays.
            for (int i = 0; i < n; i++) {
                xs[i] = points.get(i).x;
                ys[i] = points.get(i).y;
            }
            // Each level blends neighbours and leaves one point fewer, so after n-1 levels xs[0]
            // and ys[0] hold the curve point; with one control point the loop is skipped and every
            // sample is that point.
            for (int level = n - 1; level > 0; level--) {
                for (int i = 0; i < level; i++) {
                    xs[i] = xs[i] + (xs[i + 1] - xs[i]) * t;
                    ys[i] = ys[i] + (ys[i + 1] - ys[i]) * t;
                }
            }
            result.add(new PointF(xs[0], ys[0]));
        }
        return result;
    }
}
