package com.rd.lottie.utils;

import android.view.animation.Interpolator;

/**
 * The easing of a keyframe: a cubic bezier from (0,0) to (1,1) with control points (x1,y1) and
 * (x2,y2), as After Effects exports them.
 */
public class BezierInterpolator implements Interpolator {
    private final float x1, y1, x2, y2;

    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        // The x of the control points must stay in 0..1 for time to run forwards
        this.x1 = Math.max(0f, Math.min(1f, x1));
        this.y1 = y1;
        this.x2 = Math.max(0f, Math.min(1f, x2));
        this.y2 = y2;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float x) {
        if (x <= 0f) {
            return 0f;
        }
        if (x >= 1f) {
            return 1f;
        }
        // x(t) rises with t, so halving the interval finds t for x
        float lo = 0f, hi = 1f, t = x;
        for (int i = 0; i < 30; i++) {
            float cx = bezier(t, x1, x2);
            if (Math.abs(cx - x) < 1e-5f) {
                break;
            }
            if (cx < x) {
                lo = t;
            } else {
                hi = t;
            }
            t = (lo + hi) / 2f;
        }
        return bezier(t, y1, y2);
    }
}
