/*
 * Draws a translucent rounded rectangle that fills the view, with a 270-degree arc turning at its
 * center. A ValueAnimator writes the arc's start angle into mAngle and redraws, and onDraw reads
 * it. The animator runs only while the view is attached and shown: attaching or becoming shown
 * starts it, while hiding or detaching cancels it and drops it.
 */
package com.pelvovik.ui.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 下载中的遮罩：圆角半透明底色上转动一段圆弧
 */
public class LoadingView extends View {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private final RectF mArcRect = new RectF();
    /**
     * Corner radius in pixels for the background; 0 gives square corners.
     */
    private float mRound = 0;
    /**
     * Start angle of the arc in degrees, from 0 to 360, written by the animator.
     */
    private float mAngle = 0;
    /**
     * Null while stopped. start() checks it so that a second animator is never created on top of a
     * running one.
     */
    private ValueAnimator mAnimator;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(ContextCompat.getColor(context, R.color.transparent_black));
        mArcPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
    }

    public void setColor(@ColorInt int color) {
        mBgPaint.setColor(color);
        invalidate();
    }

    public void setRound(float round) {
        mRound = round;
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks every ancestor, so hiding a parent stops the animation too.
        if (isShown()) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This covers a view that is already visible when it is attached.
        if (isShown()) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The infinite animator is cancelled so that it stops invalidating a view that has left
        // the window.
        stop();
        super.onDetachedFromWindow();
    }

    private void start() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0, 360);
        // One full turn per second at constant speed, repeating until cancelled.
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private void stop() {
        if (mAnimator != null) {
            // Each new animator starts again from 0 degrees, not from the last mAngle.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRectF, mRound, mRound, mBgPaint);
        // The arc radius is a sixth of the shorter side. A 120x90 view gives 15 px, an arc box of
        // 30x30 centered at (60, 45).
        float r = Math.min(getWidth(), getHeight()) / 6f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mArcRect.set(cx - r, cy - r, cx + r, cy + r);
        // The 90-degree gap in the 270-degree sweep is what makes the rotation visible.
        canvas.drawArc(mArcRect, mAngle, 270, false, mArcPaint);
    }
}
