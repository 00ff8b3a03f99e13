/*
 * Outlines a mirror mask as two parallel lines along the top and bottom of the mask rectangle, so
 * the keyframe height sets the gap between them. Each line reaches twice the longer side of the
 * media area on both sides of the center and turns with the canvas.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 镜面蒙版：两条平行线，间距为蒙版的高
 */
public class MirrorRender extends MaskRender {

    public MirrorRender(Context context) {
        super(context);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        float len = Math.max(mShowRect.width(), mShowRect.height()) * 2;
        canvas.drawLine(rect.centerX() - len, rect.top, rect.centerX() + len, rect.top, paint);
        canvas.drawLine(rect.centerX() - len, rect.bottom, rect.centerX() + len, rect.bottom, paint);
    }
}
