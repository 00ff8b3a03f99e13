/*
 * A custom-drawn SeekBar whose highlight runs from an origin point to the thumb rather than from
 * the left end. The origin is set as a fraction of the track width through setLeftValue,
 * independent of max, while the thumb sits at progress over max on the same track.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 以中间某点为原始值的SeekBar：进度从原始值(左边值)画到当前位置
 */
public class ExtSeekBar3 extends SeekBar {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBgRect = new RectF();
    private final RectF mProRect = new RectF();
    private final float mLineHeight;
    private final float mPointRadius;
    /**
     * 原始值占最大值的比例，如 0.5 表示中间为原始值
     */
    private float mLeftValue = 0;

    public ExtSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mLineHeight = 2 * density;
        mPointRadius = 8 * density;
        mBgPaint.setColor(ContextCompat.getColor(context, R.color.fu_menu_text_color));
        mProPaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
        mPointPaint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    public void setLeftValue(float leftValue) {
        mLeftValue = leftValue;
        invalidate();
    }

    /**
     * Replaces SeekBar's drawing entirely; super is not called.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + mPointRadius;
        float right = getWidth() - getPaddingRight() - mPointRadius;
        float cy = getHeight() / 2f;
        mBgRect.set(left, cy - mLineHeight / 2, right, cy + mLineHeight / 2);
        canvas.drawRoundRect(mBgRect, mLineHeight, mLineHeight, mBgPaint);
        // E.g. a 200 px track with a left value of 0.5 puts the origin 100 px in.
        float origin = left + mBgRect.width() * mLeftValue;
        // A max of 0 pins the thumb to the left end instead of dividing by zero.
        float pX = getMax() > 0 ? left + mBgRect.width() * getProgress() / getMax() : left;
        // Drawn whatever the origin, so with an origin of 0 the highlight grows from the left end
        // like a plain progress bar.
        mProRect.set(Math.min(origin, pX), mBgRect.top, Math.max(origin, pX), mBgRect.bottom);
        canvas.drawRect(mProRect, mProPaint);
        // The origin dot appears only when the origin is not the left end.
        if (mLeftValue > 0) {
            canvas.drawCircle(origin, cy, mLineHeight * 1.5f, mProPaint);
        }
        canvas.drawCircle(pX, cy, mPointRadius, mPointPaint);
    }
}
