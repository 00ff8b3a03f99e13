/*
 * Outlines a linear mask as one horizontal line through the mask center, turned by the canvas
 * rotation. It reaches twice the longer side of the media area in each direction, so with the
 * center inside the media it spans the whole area at any angle.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 线性蒙版：过中心的一条直线
 */
public class LinearRender extends MaskRender {

    public LinearRender(Context context) {
        super(context);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        float len = Math.max(mShowRect.width(), mShowRect.height()) * 2;
        canvas.drawLine(rect.centerX() - len, rect.centerY(), rect.centerX() + len, rect.centerY(), paint);
    }
}
