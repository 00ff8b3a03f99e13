/*
 * Holds a layout rectangle and, optionally, four corner points, as references stored exactly as
 * given with no setters. PIPHelper passes it on to MirrorHelper as part of a MediaResult.
 */
package com.alvaza.utils.internal.result;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * 容器结果集合
 *
 */
public class RectResult {
    private RectF mRectF;
    private PointF lt;
    private PointF rt;
    private PointF lb;
    private PointF rb;

    /**
     * The four points stay null with this constructor, so readers of lt, rt, lb and rb must handle
     * null.
     */
    public RectResult(RectF rectF) {
        mRectF = rectF;
    }

    public RectResult(RectF rectF, PointF lt, PointF rt, PointF lb, PointF rb) {
        mRectF = rectF;
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
    }

    public RectF getRectF() {
        return mRectF;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getLb() {
        return lb;
    }

    public PointF getRb() {
        return rb;
    }

    @Override
    public String toString() {
        return "RectResult{" +
                "mRectF=" + mRectF +
                ", lt=" + lt +
                ", rt=" + rt +
                ", lb=" + lb +
                ", rb=" + rb +
                '}';
    }
}
