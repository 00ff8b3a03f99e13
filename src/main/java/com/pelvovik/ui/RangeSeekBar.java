/*
 * Lets the user pick a millisecond range with two handles, mMinValue and mMaxValue, on a scale
 * from mAbsoluteMin to mAbsoluteMax, and can show a playback position inside that range. valueToX
 * and xToValue convert between values and pixels on a track inset by 8 dp on each side, and both
 * touch handling and drawing rely on them. A touch first picks a handle on DOWN, then moves it on
 * MOVE with listener updates, and reports onPlay on UP or CANCEL. Handle values are capped by
 * mAbsoluteMax and, when it is positive, by mDuration. Call initData before setHandleValue so the
 * clamping uses the intended scale.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * 范围拖动栏：两个手柄选出一段(单位毫秒)，并画出当前播放位置
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        /**
         * 手柄拖动中
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, int min, int max);

        /**
         * 松手后从 position(范围起点) 播放
         */
        void onPlay(int position);

        /**
         * 按下手柄
         */
        void onActionDown(int position);
    }

    /**
     * Marks the handle the current gesture drags. It is NONE between gestures, so a MOVE without a
     * preceding DOWN changes nothing.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    /**
     * The three bar colours are read on every onDraw. progresTextColor is copied into mTextPaint
     * only by initColor, so a later change needs another initColor call.
     */
    protected int progressBetweenColor = 0xffff6a00;
    protected int progressNormalCcolor = 0xff999999;
    protected int progressProgressColor = 0xffffb400;
    protected int progresTextColor = 0xff999999;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    /**
     * Screen density, used to turn the dp sizes below into pixels.
     */
    private final float mDensity;

    /**
     * The absolute bounds define the drawn scale. mDuration adds a tighter cap on the handles only
     * when it is positive.
     */
    private int mAbsoluteMin = 0;
    private int mAbsoluteMax = 10 * 1000;
    private int mDuration = 10 * 1000;
    private int mMinValue = 0;
    private int mMaxValue = 10 * 1000;
    /**
     * The playback position. It is drawn only when auto-scroll is on and it lies past the left
     * handle.
     */
    private int mProgress = 0;
    private boolean mAutoScroll = false;
    private boolean mCanTouchRight = false;
    private int mPressed = NONE;
    private OnRangeSeekBarChangeListener mListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(10 * mDensity);
        initColor();
    }

    /**
     * 音频总时长(毫秒)，手柄不会超出它
     */
    public void setDuration(int duration) {
        // The handles are not re-clamped here. The new cap takes effect on the next setHandleValue
        // call or drag.
        mDuration = duration;
        invalidate();
    }

    public void initData(int min, int max, Context context) {
        mAbsoluteMin = min;
        // Keeps the scale at least 1 ms wide, so the divisor in valueToX is never zero. For
        // example, initData(0, 0) gives a scale of 0..1.
        mAbsoluteMax = Math.max(min + 1, max);
        // Both handles reset to cover the whole scale.
        mMinValue = min;
        mMaxValue = mAbsoluteMax;
        invalidate();
    }

    public void initColor() {
        mTextPaint.setColor(progresTextColor);
        invalidate();
    }

    public void setHandleValue(int min, int max) {
        // The cap is mAbsoluteMax, or mDuration when that is positive and smaller. For example,
        // max 10000 with duration 6000 gives a limit of 6000, and a duration of 0 leaves the cap
        // at 10000.
        int limit = Math.min(mAbsoluteMax, mDuration > 0 ? mDuration : mAbsoluteMax);
        // The min is clamped into [mAbsoluteMin, limit] first, then the max into [mMinValue,
        // limit], so the handles never cross. For example, min 7000 and max 3000 with a limit of
        // 6000 give 6000 and 6000.
        mMinValue = Math.max(mAbsoluteMin, Math.min(min, limit));
        mMaxValue = Math.max(mMinValue, Math.min(max, limit));
        invalidate();
    }

    public void resetProgress() {
        // Rewinds the played part to the start of the selected range.
        mProgress = mMinValue;
        invalidate();
    }

    /**
     * 播放进度随 setProgress 走动(画出已播放的部分)
     */
    public void setAutoScroll() {
        mAutoScroll = true;
    }

    /**
     * 右手柄也能拖动
     */
    public void canTouchRight() {
        mCanTouchRight = true;
    }

    public void setProgress(int progress) {
        // Not clamped. onDraw stops the played segment at the right handle, and hides it at or
        // below the left handle.
        mProgress = progress;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    private float padding() {
        return 8 * mDensity;
    }

    /**
     * Linear map onto the padded track. For example, a width of 316 px at density 1 gives w = 300,
     * and value 5000 on 0..10000 maps to 8 + 150 = 158.
     */
    private float valueToX(int value) {
        float w = getWidth() - 2 * padding();
        return padding() + w * (value - mAbsoluteMin) / (float) (mAbsoluteMax - mAbsoluteMin);
    }

    private int xToValue(float x) {
        float w = getWidth() - 2 * padding();
        // The fraction is clamped to 0..1, so touches past either end snap to the scale bounds.
        // The int cast then truncates.
        float f = Math.max(0, Math.min(1, (x - padding()) / w));
        return (int) (mAbsoluteMin + f * (mAbsoluteMax - mAbsoluteMin));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Chooses the left handle unless right-handle dragging is enabled and the touch is
                // strictly nearer the right handle. A tie goes to the left handle.
                float dl = Math.abs(x - valueToX(mMinValue));
                float dr = Math.abs(x - valueToX(mMaxValue));
                mPressed = (mCanTouchRight && dr < dl) ? RIGHT : LEFT;
                if (mListener != null) {
                    mListener.onActionDown(mPressed == LEFT ? mMinValue : mMaxValue);
                }
                // Stops the parent from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Uses the same cap as setHandleValue, so dragging cannot go past a positive
                // duration.
                int limit = Math.min(mAbsoluteMax, mDuration > 0 ? mDuration : mAbsoluteMax);
                int value = Math.min(xToValue(x), limit);
                // Each handle stops at the other one instead of crossing it.
                if (mPressed == LEFT) {
                    mMinValue = Math.min(value, mMaxValue);
                } else if (mPressed == RIGHT) {
                    mMaxValue = Math.max(value, mMinValue);
                }
                // Any drag rewinds the playback position to the range start, which hides the
                // played segment until progress advances.
                mProgress = mMinValue;
                if (mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, mMinValue, mMaxValue);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both UP and CANCEL report onPlay, and they always pass the range start, even
                // after the right handle was dragged.
                mPressed = NONE;
                if (mListener != null) {
                    mListener.onPlay(mMinValue);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private String format(int ms) {
        // Integer division drops the milliseconds. For example, 65999 ms becomes 65 s, shown as
        // 01:05. Minutes do not wrap, so 3600 s shows as 60:00.
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layers are drawn in order: grey track, selected range, played part, handles, then
        // labels. Later layers cover earlier ones.
        float cy = getHeight() / 2f;
        float h = 2 * mDensity;
        mPaint.setColor(progressNormalCcolor);
        mRectF.set(padding(), cy - h, getWidth() - padding(), cy + h);
        canvas.drawRect(mRectF, mPaint);
        float left = valueToX(mMinValue), right = valueToX(mMaxValue);
        mPaint.setColor(progressBetweenColor);
        mRectF.set(left, cy - h, right, cy + h);
        canvas.drawRect(mRectF, mPaint);
        // The played part starts at the left handle and never extends past the right handle.
        if (mAutoScroll && mProgress > mMinValue) {
            mPaint.setColor(progressProgressColor);
            mRectF.set(left, cy - h, Math.min(right, valueToX(mProgress)), cy + h);
            canvas.drawRect(mRectF, mPaint);
        }
        mPaint.setColor(progressBetweenColor);
        canvas.drawCircle(left, cy, 6 * mDensity, mPaint);
        canvas.drawCircle(right, cy, 6 * mDensity, mPaint);
        // The start label sits above the track, starting at the left handle.
        canvas.drawText(format(mMinValue), left, cy - 8 * mDensity, mTextPaint);
        String end = format(mMaxValue);
        // The end label sits below the track and is shifted left by its measured width, so it ends
        // at the right handle.
        canvas.drawText(end, right - mTextPaint.measureText(end), cy + 8 * mDensity + mTextPaint.getTextSize(), mTextPaint);
    }
}
