/*
 * Two-headed bar measured in seconds. The left value counts from the left end and the right value
 * counts back from the right end. When both heads are shown, they are clamped so their sum stays
 * within mMaxValue. Each head is optional, controlled by mIsDrawLeft and mIsDrawRight. The
 * progress setters switch their head on, and the setIsDraw methods turn a head off and zero its
 * value. On DOWN a touch picks the nearest shown head, MOVE positions run through the same
 * setters, and the listener receives the clamped values. onDraw draws the base line, a coloured
 * fill from each head to its own end, the heads as bitmaps or circles, and labels with one
 * decimal.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

import java.util.Locale;

/**
 * 双头拖动条：左头为入场时长(从左量起)，右头为出场时长(从右量起)，单位秒，两者之和不超过最大值
 */
public class DoubleHeadedDragBar extends View {

    public interface OnDoubleDragListener {
        void onDown();

        void onUp();

        void onLeft(float left);

        void onRight(float right);
    }

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLeftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private final float mDensity;
    /**
     * Optional head images. A null or recycled bitmap falls back to a circle in the head's colour.
     */
    private Bitmap mLeftPoint, mRightPoint;
    /**
     * Head size in pixels. The line is inset by half of it, so heads at either end stay inside the
     * view.
     */
    private int mPointSize;
    /**
     * Lower clamp for each head's value. Positions are still measured from 0, so this does not
     * shift the scale.
     */
    private float mMinValue = 0;
    /**
     * Must be positive, because it is the divisor in leftX, rightX and the touch mapping.
     */
    private float mMaxValue = 10;
    private float mLeftProgress = 0;
    private float mRightProgress = 0;
    /**
     * Whether a head is drawn, can be touched, and reserves room in the other head's clamp.
     */
    private boolean mIsDrawLeft = false;
    private boolean mIsDrawRight = false;
    /**
     * 0 无，1 左头，2 右头
     */
    private int mDragging = 0;
    private OnDoubleDragListener mListener;

    public DoubleHeadedDragBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPointSize = (int) (20 * mDensity);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.fu_menu_text_color));
        mLeftPaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
        mRightPaint.setColor(ContextCompat.getColor(context, R.color.play_orange));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mTextPaint.setTextSize(10 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param size 手柄大小(dp)
     */
    public void setPoint(Bitmap left, Bitmap right, int size) {
        mLeftPoint = left;
        mRightPoint = right;
        // The size is given in dp and stored in pixels.
        mPointSize = (int) (size * mDensity);
        invalidate();
    }

    public void setMinValue(float minValue) {
        mMinValue = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        // Shrinks the left value to the new max first, then the right value to whatever remains.
        // For example, left 4 and right 5 with a new max of 6 give left 4 and right 2.
        mLeftProgress = Math.min(mLeftProgress, maxValue);
        mRightProgress = Math.min(mRightProgress, maxValue - mLeftProgress);
        invalidate();
    }

    public float getLeftProgress() {
        return mLeftProgress;
    }

    public float getRightProgress() {
        return mRightProgress;
    }

    public void setLeftProgress(float leftProgress) {
        mIsDrawLeft = true;
        // The upper bound leaves room for the right head only when it is shown. For example, with
        // max 10 and right 3 shown, a request of 9 gives 7. The lower clamp is applied last, so
        // mMinValue wins if the bounds conflict.
        mLeftProgress = Math.max(mMinValue, Math.min(leftProgress, mMaxValue - (mIsDrawRight ? mRightProgress : 0)));
        invalidate();
    }

    public void setRightProgress(float rightProgress) {
        mIsDrawRight = true;
        // Mirrors setLeftProgress. For example, with max 10 and left 4 shown, a request of 8 gives
        // 6.
        mRightProgress = Math.max(mMinValue, Math.min(rightProgress, mMaxValue - (mIsDrawLeft ? mLeftProgress : 0)));
        invalidate();
    }

    public void setIsDrawLeft(boolean drawLeft) {
        mIsDrawLeft = drawLeft;
        if (!drawLeft) {
            // Zeroing a hidden head stops it from reserving room in the other head's clamp.
            mLeftProgress = 0;
        }
        invalidate();
    }

    public void setIsDrawRight(boolean drawRight) {
        mIsDrawRight = drawRight;
        if (!drawRight) {
            mRightProgress = 0;
        }
        invalidate();
    }

    public void addDoubleListener(OnDoubleDragListener listener) {
        // Stores a single listener, replacing any earlier one.
        mListener = listener;
    }

    private float lineLeft() {
        return getPaddingLeft() + mPointSize / 2f;
    }

    private float lineWidth() {
        // Kept at least 1 px, so the touch mapping never divides by zero on a tiny view.
        return Math.max(1, getWidth() - getPaddingRight() - mPointSize / 2f - lineLeft());
    }

    private float leftX() {
        // Example: lineLeft 10, width 200, max 10 and left 2.5 give 10 + 50 = 60.
        return lineLeft() + lineWidth() * mLeftProgress / mMaxValue;
    }

    private float rightX() {
        // Measured back from the right end. For example, with the same line, right 2 gives 10 +
        // 200 * 8 / 10 = 170.
        return lineLeft() + lineWidth() * (mMaxValue - mRightProgress) / mMaxValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When no head is shown, touches are neither handled nor consumed.
        if (!isEnabled() || (!mIsDrawLeft && !mIsDrawRight)) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A hidden head gets an infinite distance, so only shown heads can be picked. A
                // tie goes to the left head. The early return above rules out both being hidden.
                float dl = mIsDrawLeft ? Math.abs(x - leftX()) : Float.MAX_VALUE;
                float dr = mIsDrawRight ? Math.abs(x - rightX()) : Float.MAX_VALUE;
                mDragging = dl <= dr ? 1 : 2;
                // Stops the parent from intercepting the rest of this drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Unclamped value on the 0..max scale, which the setters then clamp. For example,
                // a touch 30% along a bar with max 10 gives 3, which the right head turns into 10
                // - 3 = 7.
                float value = (x - lineLeft()) / lineWidth() * mMaxValue;
                if (mDragging == 1) {
                    setLeftProgress(value);
                    // The listener receives the clamped value, not the raw touch value.
                    if (mListener != null) mListener.onLeft(mLeftProgress);
                } else if (mDragging == 2) {
                    setRightProgress(mMaxValue - value);
                    if (mListener != null) mListener.onRight(mRightProgress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = 0;
                if (mListener != null) mListener.onUp();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drawPoint(Canvas canvas, Bitmap bitmap, float x, float cy, Paint paint) {
        float half = mPointSize / 2f;
        if (bitmap != null && !bitmap.isRecycled()) {
            mRectF.set(x - half, cy - half, x + half, cy + half);
            // A null source rect scales the whole bitmap into the head's square.
            canvas.drawBitmap(bitmap, null, mRectF, null);
        } else {
            canvas.drawCircle(x, cy, half, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float h = mDensity;
        // Base line two density units thick, spanning the inset track.
        mRectF.set(lineLeft(), cy - h, lineLeft() + lineWidth(), cy + h);
        canvas.drawRect(mRectF, mLinePaint);
        if (mIsDrawLeft) {
            float x = leftX();
            mRectF.set(lineLeft(), cy - h, x, cy + h);
            canvas.drawRect(mRectF, mLeftPaint);
            drawPoint(canvas, mLeftPoint, x, cy, mLeftPaint);
            // The left label sits above its head.
            canvas.drawText(String.format(Locale.US, "%.1fs", mLeftProgress), x, cy - mPointSize / 2f - 2 * mDensity, mTextPaint);
        }
        if (mIsDrawRight) {
            float x = rightX();
            mRectF.set(x, cy - h, lineLeft() + lineWidth(), cy + h);
            canvas.drawRect(mRectF, mRightPaint);
            drawPoint(canvas, mRightPoint, x, cy, mRightPaint);
            // The right label sits below its head, so both labels stay readable when the heads are
            // close together.
            canvas.drawText(String.format(Locale.US, "%.1fs", mRightProgress), x, cy + mPointSize / 2f + mTextPaint.getTextSize(), mTextPaint);
        }
    }
}
