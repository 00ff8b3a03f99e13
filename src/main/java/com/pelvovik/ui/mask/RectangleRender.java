/*
 * Outlines the rectangle mask, rounding its corners by the keyframe's corner radius.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 矩形蒙版(可带圆角，圆角为短边一半的比例)
 */
public class RectangleRender extends MaskRender {

    public RectangleRender(Context context) {
        super(context);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        // The radius is that fraction of half the shorter side. 0.5 on a 200x100 rect gives 25 px,
        // and 1 makes the short ends fully round.
        float r = mKeyFrame.getCornerRadius() * Math.min(rect.width(), rect.height()) / 2;
        canvas.drawRoundRect(rect, r, r, paint);
    }
}
