/*
 * Outlines a five-pointed star inscribed in the mask rectangle. Horizontal and vertical radii are
 * scaled separately, so it stretches with the rectangle. The Path is reused on every draw.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 五角星蒙版
 */
public class FiveStarRender extends MaskRender {
    private final Path mPath = new Path();

    public FiveStarRender(Context context) {
        super(context);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        mPath.reset();
        float rx = rect.width() / 2, ry = rect.height() / 2;
        // Ten vertices 36 degrees apart start at -90 degrees, which is the top point. Even i are
        // outer points and odd i are inner points. For example, i = 1 sits at -54 degrees, at
        // 0.382 of each radius.
        for (int i = 0; i < 10; i++) {
            // 外顶点与内顶点交替，内半径为外半径的0.382
            float k = i % 2 == 0 ? 1f : 0.382f;
            double a = Math.toRadians(-90 + i * 36);
            float x = (float) (rect.centerX() + rx * k * Math.cos(a));
            float y = (float) (rect.centerY() + ry * k * Math.sin(a));
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        mPath.close();
        canvas.drawPath(mPath, paint);
    }
}
