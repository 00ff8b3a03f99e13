/*
 * Draws a full grey ring and over it a white arc that begins at the top and runs clockwise in
 * proportion to mProgress/mMax. The setters clamp their input and invalidate the view, so onDraw
 * reads the new values on its next pass.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress (0..100) with a grey track and a white arc.
 */
public class RoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A stroke of 2 dp converted to pixels; it also sets the inset of the radius.
     */
    private final float mStroke;
    private int mMax = 100;
    private int mProgress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStroke = 2 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
    }

    public void setMax(int max) {
        // A maximum of at least 1 keeps the division in onDraw away from zero.
        mMax = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..mMax against the current maximum; for example, 150 with a max of 100
        // stores 100.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is inset by a whole stroke width so the stroke, which is centred on the path,
        // stays inside the view. For example, a 100×80 view at density 2 has a stroke of 4 and r =
        // 40 − 4 = 36.
        float r = Math.min(getWidth(), getHeight()) / 2f - mStroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mPaint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // -90 degrees starts the arc at twelve o'clock. The sweep is 360·progress/max; for
        // example, 25 of 100 draws a quarter ring clockwise.
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360f * mProgress / mMax, false, mPaint);
    }
}
