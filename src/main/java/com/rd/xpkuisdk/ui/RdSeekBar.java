/*
 * A SeekBar that also paints filled circles over its track at given progress positions. Each
 * position is placed in proportion to getMax across the width between the paddings.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.rd.xpkuisdk.ResourceIds;

public class RdSeekBar extends SeekBar {
    private Paint dotPaint = new Paint();
    private int dotRadius = 8;
    private int[] dotPositions;

    public RdSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        Resources resources = getResources();
        dotPaint.setColor(resources.getColor(ResourceIds.ColorIds.seekBarDotColor));
        dotRadius = resources.getDimensionPixelSize(ResourceIds.DimenIds.seekBarDotRadius);
    }

    /**
     * Positions are in progress units; the array is stored, not copied, and null removes the dots.
     */
    public final void setDotPositions(int[] dotPositions) {
        this.dotPositions = dotPositions;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotPositions != null) {
            int length = dotPositions.length;
            int top = getHeight() / 2;
            int l = getPaddingLeft(), r = getPaddingRight(), w = getWidth();
            for (int i = 0; i < length; i++) {
                int posFraction = dotPositions[i];
                // Adding 0.0 forces floating-point division; for example, max 100, position 25,
                // paddings of 10 and width 220 give x 60.
                int left = (int) (l + (posFraction + 0.0) / getMax() * (w - l - r));
                canvas.drawCircle(left, top, dotRadius, dotPaint);
                canvas.drawCircle(left, top, dotRadius, dotPaint);
            }
        }
    }
}
