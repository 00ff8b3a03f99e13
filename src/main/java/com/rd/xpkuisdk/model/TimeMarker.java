package com.rd.xpkuisdk.model;

import android.graphics.Point;

/**
 * A marked time of the timeline and the point it is drawn at.
 */
public class TimeMarker {
    private int time;
    private final Point point;

    public TimeMarker(int time, Point point) {
        this.time = time;
        this.point = point;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Point getPoint() {
        return point;
    }
}
