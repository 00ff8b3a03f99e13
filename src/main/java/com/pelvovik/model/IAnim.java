/*
 * Holds one animation segment, set through the setters and read back at any progress. It stores a
 * timeline range in ms plus start and end values for rectangle, angle and scale. Each getter
 * blends from start to end through clamp, so callers can pass raw progress.
 */
package com.pelvovik.model;

import android.graphics.RectF;

/**
 * One segment of a subtitle's in, body or out animation on the timeline (ms): the rectangle,
 * angle and scale it runs between. getCurrent* interpolate linearly by the progress (0-1).
 */
public class IAnim {
    private int mLineFrom, mLineTo;
    private final RectF mRectStart = new RectF();
    private final RectF mRectEnd = new RectF();
    private int mAngleStart, mAngleEnd;
    private float mScaleStart = 1f, mScaleEnd = 1f;

    public void setTimelineRange(int from, int to) {
        mLineFrom = from;
        mLineTo = to;
    }

    public int getLineFrom() {
        return mLineFrom;
    }

    public int getLineTo() {
        return mLineTo;
    }

    public int getDuration() {
        return mLineTo - mLineFrom;
    }

    /**
     * A null side is skipped and keeps its earlier value. Both rectangles are copied into the
     * fields, so later changes to the arguments don't reach this segment.
     */
    public void setShowRectangle(RectF start, RectF end) {
        if (start != null) {
            mRectStart.set(start);
        }
        if (end != null) {
            mRectEnd.set(end);
        }
    }

    public void setShowAngle(int start, int end) {
        mAngleStart = start;
        mAngleEnd = end;
    }

    public void setScale(float start, float end) {
        mScaleStart = start;
        mScaleEnd = end;
    }

    public float getScale(float percent) {
        return mScaleStart + (mScaleEnd - mScaleStart) * clamp(percent);
    }

    /**
     * Int angles blend as floats: start 0, end 90 at 0.5 gives 45.0.
     */
    public float getCurrentAngle(float percent) {
        return mAngleStart + (mAngleEnd - mAngleStart) * clamp(percent);
    }

    /**
     * Each call returns a new RectF, so the caller may change it without touching the stored ends.
     */
    public RectF getCurrentRect(float percent) {
        float p = clamp(percent);
        return new RectF(mRectStart.left + (mRectEnd.left - mRectStart.left) * p,
                mRectStart.top + (mRectEnd.top - mRectStart.top) * p,
                mRectStart.right + (mRectEnd.right - mRectStart.right) * p,
                mRectStart.bottom + (mRectEnd.bottom - mRectStart.bottom) * p);
    }

    /**
     * Pins progress to 0-1, so -0.2 gives the start value and 1.5 gives the end value.
     */
    private static float clamp(float percent) {
        return Math.max(0, Math.min(1, percent));
    }
}
