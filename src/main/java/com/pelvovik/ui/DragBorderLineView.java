/*
 * Draws a thin line through the view's center, vertical, horizontal or both, in the main_orange
 * color; setShowLine toggles each line and onDraw draws whichever are on.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 拖动时的参考线：拖到中间吸附时画出竖直/水平中线
 */
public class DragBorderLineView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowVertical = false;
    private boolean mShowHorizontal = false;

    public DragBorderLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
        // A stroke width of 1 dp.
        mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /**
     * @param vertical   显示竖直中线
     * @param horizontal 显示水平中线
     */
    public void setShowLine(boolean vertical, boolean horizontal) {
        // Redraws only when a flag actually changes, so repeated calls with the same values cost
        // no redraw.
        if (mShowVertical != vertical || mShowHorizontal != horizontal) {
            mShowVertical = vertical;
            mShowHorizontal = horizontal;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowVertical) {
            // Lines sit at half the width or height, e.g. x = 150 on a 300-wide view.
            canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), mPaint);
        }
        if (mShowHorizontal) {
            canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, mPaint);
        }
    }
}
