/*
 * Shows an image mask only by the outline of its rectangle, sized and turned like the other masks.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 形状(图片)蒙版：画出图片所占的区域
 */
public class ShapeRender extends MaskRender {

    public ShapeRender(Context context) {
        super(context);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect, Paint paint) {
        canvas.drawRect(rect, paint);
    }
}
