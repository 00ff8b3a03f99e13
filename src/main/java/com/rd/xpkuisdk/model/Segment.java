package com.rd.xpkuisdk.model;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A segment of the video timeline: its time on the timeline (start, end), the source time it
 * shows (sourceStart, sourceEnd), its rect and its thumbnails.
 */
public class Segment {
    private int start;
    private int end;
    private int sourceStart;
    private int sourceEnd;
    private Rect rect = new Rect();
    private ArrayList<ThumbSlice> thumbs = new ArrayList<ThumbSlice>();

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /** end - start */
    public int getLength() {
        return end - start;
    }

    public int getSourceStart() {
        return sourceStart;
    }

    public void setSourceStart(int sourceStart) {
        this.sourceStart = sourceStart;
    }

    public int getSourceEnd() {
        return sourceEnd;
    }

    public void setSourceEnd(int sourceEnd) {
        this.sourceEnd = sourceEnd;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public ArrayList<ThumbSlice> getThumbs() {
        return thumbs;
    }

    public void setThumbs(ArrayList<ThumbSlice> thumbs) {
        this.thumbs = thumbs;
    }
}
