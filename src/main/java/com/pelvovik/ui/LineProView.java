/*
 * Draws a flat progress bar: a full-size background rectangle with a left-aligned rectangle on top
 * whose width is the progress as a share of 100. setProgress clamps the value and requests a
 * redraw, and onDraw reads the stored value on each pass.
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
 * 直线进度条
 */
public class LineProView extends View {
    private static final float MAX_PROGRESS = 100f;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress = 0;

    public LineProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(ContextCompat.getColor(context, R.color.fu_menu_text_color));
        mProPaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
    }

    public float getMaxProgress() {
        return MAX_PROGRESS;
    }

    public void setProgress(float progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0, and the filled part never exceeds
        // the view width.
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBgPaint);
        // Example: with a width of 300 px and progress 40, the filled width is 300 * 40 / 100 =
        // 120 px.
        canvas.drawRect(0, 0, getWidth() * mProgress / MAX_PROGRESS, getHeight(), mProPaint);
    }
}
