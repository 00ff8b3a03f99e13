/*
 * Draws the ImageView's drawable as a circle with a border. It hands the drawing to
 * CircleDrawUtils each frame, and falls back to plain ImageView drawing when there is no drawable.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.rd.xpkuisdk.utils.CircleDrawUtils;

/**
 * 图片圆形裁剪
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Of these fields, only borderWidth, shadowColor and borderColor are passed to the drawing
     * call. shadowColor defaults to transparent, so no shadow shows unless it is changed.
     */
    private int shadowRadius = 40, borderWidth = 3,
            // 设置默认边框颜色
            defaultBorderColor = Color.GRAY,
            // 设置默认阴影颜色
            defaultShadowColor = Color.TRANSPARENT,
            // 设置阴影颜色
            shadowColor = defaultShadowColor,
            // 设置圆形边框颜色:
            borderColor = defaultBorderColor;

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            super.onDraw(canvas);
            return;
        }

        try {
            // A new bitmap is made from the drawable on every draw, so it is recycled right after
            // use further down.
            Bitmap b = CircleDrawUtils.drawableToBitmap(drawable);
            if (null != b) {
                int w = getWidth(), h = getHeight();
                // The radius is half the width only. For example, a 200 x 300 view gets a radius
                // of 100, and the height is not considered.
                int roundPx = w / 2;
                CircleDrawUtils.drawCircleBitmap(canvas, w, h, b, roundPx, borderWidth,
                        shadowColor, borderColor);
                b.recycle();
            }
        } catch (Exception e) {
            // A failure is logged and dropped, so that frame shows no circle instead of crashing
            // the draw pass.
            Log.e("CircleImageView", "onDraw failed", e);
        }
    }
}
