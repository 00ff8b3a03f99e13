/*
 * Outlines a heart from four cubic Bezier curves inside the mask rectangle. It starts at the top
 * notch, at the middle and 30% down, and runs down the left lobe to the bottom tip, then back up
 * the right lobe to the notch. Every point is a fraction of the width or height, so the heart
 * stretches with the rectangle.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 爱心蒙版
 */
public class LoveRender extends MaskRender {
    private final Path mPath = new Path();

    public LoveRender(Context context) {
        super(context);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        float l = rect.left, t = rect.top, w = rect.width(), h = rect.height();
        mPath.reset();
        mPath.moveTo(l + w / 2, t + h * 0.3f);
        mPath.cubicTo(l + w * 0.5f, t, l, t, l, t + h * 0.35f);
        mPath.cubicTo(l, t + h * 0.65f, l + w * 0.4f, t + h * 0.8f, l + w / 2, t + h);
        mPath.cubicTo(l + w * 0.6f, t + h * 0.8f, l + w, t + h * 0.65f, l + w, t + h * 0.35f);
        mPath.cubicTo(l + w, t, l + w * 0.5f, t, l + w / 2, t + h * 0.3f);
        mPath.close();
        canvas.drawPath(mPath, paint);
    }
}
