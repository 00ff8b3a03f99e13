/*
 * Outlines a circular mask as an oval that fills the mask rectangle, so unequal width and height
 * give an ellipse.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 圆形蒙版
 */
public class CircularRender extends MaskRender {

    public CircularRender(Context context) {
        super(context);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        canvas.drawOval(rect, paint);
    }
}
