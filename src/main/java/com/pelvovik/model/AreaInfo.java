package com.pelvovik.model;

import android.graphics.RectF;

/**
 * The area an item shows in: its rectangle and rotation angle (degrees).
 */
public class AreaInfo {
    private final RectF mRectF = new RectF();
    private final float mAngle;

    public AreaInfo(RectF rectF, float angle) {
        if (rectF != null) {
            mRectF.set(rectF);
        }
        mAngle = angle;
    }

    public RectF getRectF() {
        return mRectF;
    }

    public float getAngle() {
        return mAngle;
    }
}
