package com.rd.xpkuisdk.model;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * One sample of the crop chart: at a time (ms), the crop rect and its point on the curve.
 */
public class ChartSample {
    /** The sample's height as a fraction of the chart, from the top. */
    public double value;
    private int time;
    private Point point;
    private RectF rect;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** The time the sample's crop starts at. */
    public int getPosition() {
        return time;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public RectF getCropRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }
}
