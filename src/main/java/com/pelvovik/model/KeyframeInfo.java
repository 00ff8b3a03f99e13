package com.pelvovik.model;

import android.graphics.RectF;

/**
 * A keyframe drawn on a timeline item: its time (ms) and where it was drawn, for hit tests.
 */
public class KeyframeInfo {
    private int mTime;
    private final RectF mRectF = new RectF();

    public KeyframeInfo(int time, RectF rectF) {
        upData(time, rectF);
    }

    public void upData(int time, RectF rectF) {
        mTime = time;
        mRectF.set(rectF);
    }

    /**
     * Forgets where it was drawn, so a keyframe not drawn in this frame can't be hit.
     */
    public void reset() {
        mRectF.setEmpty();
    }

    public int getTime() {
        return mTime;
    }

    public RectF getRectF() {
        return mRectF;
    }
}
