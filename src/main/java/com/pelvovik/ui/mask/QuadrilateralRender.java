/*
 * Outlines a four-cornered mask. The keyframe's point list gives the corners as fractions of the
 * mask rectangle, joined in list order and closed. A plain rectangle is drawn when the list is
 * null or does not hold exactly four points.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * 四边形蒙版：四个顶点为蒙版区域内的比例(0~1)，没有顶点时为矩形
 */
public class QuadrilateralRender extends MaskRender {
    private final Path mPath = new Path();

    public QuadrilateralRender(Context context) {
        super(context);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        List<PointF> list = mKeyFrame.getPointFList();
        if (list == null || list.size() != 4) {
            canvas.drawRect(rect, paint);
            return;
        }
        mPath.reset();
        for (int i = 0; i < list.size(); i++) {
            PointF p = list.get(i);
            // For a rect at left 100, top 50, sized 200x80, the point (0.25, 1) lands at (150,
            // 130).
            float x = rect.left + p.x * rect.width();
            float y = rect.top + p.y * rect.height();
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
