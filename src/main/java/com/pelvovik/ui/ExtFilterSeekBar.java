/*
 * Draws its own track in place of SeekBar's: a thin line, a small dot at the default value, a
 * large round thumb at the current progress and, once the value has been changed by hand, a
 * highlight between the default and the thumb. Both marks use the same progress-to-x mapping over
 * the track.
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
 * 调色的SeekBar：标出默认值，手动调整过时从默认值到当前位置高亮
 */
public class ExtFilterSeekBar extends SeekBar {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBgRect = new RectF();
    private final RectF mProRect = new RectF();
    private final float mLineHeight;
    private final float mPointRadius;
    /**
     * In progress units, on the same scale as getProgress and getMax.
     */
    private int mDefaultValue = 0;
    private boolean mChangedByHand = false;

    public ExtFilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mLineHeight = 2 * density;
        mPointRadius = 8 * density;
        mBgPaint.setColor(ContextCompat.getColor(context, R.color.fu_menu_text_color));
        mProPaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
        mPointPaint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * 默认值(进度值)，未调整时滑块停在这里
     */
    public void setDefaultValue(int defaultValue) {
        mDefaultValue = defaultValue;
        invalidate();
    }

    /**
     * 是否已手动调整过：未调整时不画高亮
     */
    public void setChangedByHand(boolean changedByHand) {
        mChangedByHand = changedByHand;
        invalidate();
    }

    /**
     * Does not call super, so the stock track and thumb are never drawn.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The track is inset by the thumb radius on both sides so the thumb never overlaps the
        // padding.
        float left = getPaddingLeft() + mPointRadius;
        float right = getWidth() - getPaddingRight() - mPointRadius;
        float cy = getHeight() / 2f;
        mBgRect.set(left, cy - mLineHeight / 2, right, cy + mLineHeight / 2);
        canvas.drawRoundRect(mBgRect, mLineHeight, mLineHeight, mBgPaint);
        // At least 1, so a max of 0 does not divide by zero.
        int max = Math.max(1, getMax());
        // Progress maps linearly to x; e.g. a 200 px track, max 100 and default 50 put the dot 100
        // px from the track's left end.
        float dX = left + mBgRect.width() * mDefaultValue / max;
        float pX = left + mBgRect.width() * getProgress() / max;
        if (mChangedByHand) {
            // min and max keep the rectangle valid whether the thumb is left or right of the
            // default.
            mProRect.set(Math.min(dX, pX), mBgRect.top, Math.max(dX, pX), mBgRect.bottom);
            canvas.drawRect(mProRect, mProPaint);
        }
        // The default dot is drawn before the thumb, so the thumb covers it where they meet.
        canvas.drawCircle(dX, cy, mLineHeight * 1.5f, mProPaint);
        canvas.drawCircle(pX, cy, mPointRadius, mPointPaint);
    }
}
