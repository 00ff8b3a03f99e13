/*
 * ImageSpan that centres its drawable vertically within the line box instead of on the baseline.
 */
package com.pelvovik.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class HotelListImageSpan extends ImageSpan {
    public HotelListImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Center the drawable vertically within the line
        int transY = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);

        // Restoring undoes the translate, so text drawn after the span keeps its own position.
        canvas.restore();
    }
}
