/*
 * Speed picker drawn as a ruler with six marks spaced evenly, where values change linearly within
 * each segment between neighbouring marks. valueToX places the knob for drawing, and xToValue
 * turns touch positions into speeds rounded to one decimal. Every touch event updates the value
 * and reports start, seek or end to the listener.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 刻度尺样式的变速条：刻度 0.1x,1x,2x,5x,10x,100x 等距排列，段内线性
 */
public class RulerSeekbar extends View {

    public interface OnSeekListener {
        void onSeekStart(float value);

        void onSeek(float value);

        void onSeekEnd(float value);
    }

    /**
     * Must stay in ascending order with at least two entries, because both conversions interpolate
     * over each positive-width span MARKS[i]..MARKS[i+1].
     */
    private static final float[] MARKS = new float[]{0.1f, 1f, 2f, 5f, 10f, 100f};
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private float mValue = 1f;
    private OnSeekListener mListener;

    public RulerSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.fu_menu_text_color));
        mLinePaint.setStrokeWidth(mDensity);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mTextPaint.setTextSize(10 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mListener = listener;
    }

    public void setValue(float value) {
        // Clamped to the first and last marks, 0.1 to 100.
        mValue = Math.max(MARKS[0], Math.min(MARKS[MARKS.length - 1], value));
        invalidate();
    }

    private float left() {
        return 16 * mDensity;
    }

    private float segment() {
        // The track is split into five equal segments between insets of 16 dp.
        return (getWidth() - 2 * left()) / (MARKS.length - 1);
    }

    private float valueToX(float value) {
        // Finds the first segment whose upper mark is at least the value, then interpolates inside
        // it. For example, 3 falls in 2..5 with f = 1/3, so x = left + segment * 2.333. A negative
        // f for values below 0.1 is clamped to the first mark.
        for (int i = 0; i < MARKS.length - 1; i++) {
            if (value <= MARKS[i + 1]) {
                float f = (value - MARKS[i]) / (MARKS[i + 1] - MARKS[i]);
                return left() + segment() * (i + Math.max(0, f));
            }
        }
        return left() + segment() * (MARKS.length - 1);
    }

    private float xToValue(float x) {
        // Position in segment units, clamped to 0..5. The index is capped at 4, so the right end
        // uses the last segment with a fraction of 1 and gives 100. For example, pos 3.5 gives 5 +
        // 0.5 * 5 = 7.5.
        float pos = Math.max(0, Math.min(MARKS.length - 1, (x - left()) / segment()));
        int i = Math.min(MARKS.length - 2, (int) pos);
        // Rounding to one decimal: 7.46 becomes 74.6, rounds to 75, and gives 7.5.
        float value = MARKS[i] + (pos - i) * (MARKS[i + 1] - MARKS[i]);
        // 保留一位小数
        return Math.round(value * 10) / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Every event, DOWN included, moves the knob to the touch point. The floor at the first
        // mark keeps the value at or above 0.1.
        mValue = Math.max(MARKS[0], xToValue(event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onSeekStart(mValue);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mListener != null) mListener.onSeek(mValue);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) mListener.onSeekEnd(mValue);
                break;
            default:
                break;
        }
        // Returns true for every action, so the view receives the whole gesture.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(left(), cy, getWidth() - left(), cy, mLinePaint);
        for (int i = 0; i < MARKS.length; i++) {
            float x = left() + segment() * i;
            canvas.drawLine(x, cy - 4 * mDensity, x, cy + 4 * mDensity, mLinePaint);
            // Marks below 1 keep their decimal, as in 0.1x. The rest are cast to int, as in 100x.
            String text = (MARKS[i] < 1 ? String.valueOf(MARKS[i]) : String.valueOf((int) MARKS[i])) + "x";
            canvas.drawText(text, x, cy + 18 * mDensity, mTextPaint);
        }
        canvas.drawCircle(valueToX(mValue), cy, 8 * mDensity, mPointPaint);
    }
}
