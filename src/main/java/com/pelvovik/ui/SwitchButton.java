/*
 * Toggle switch drawn as a rounded track with a round knob. mFraction holds the knob position from
 * 0 to 1. A click calls toggle(), which flips the state, animates mFraction over 200 ms with a
 * ValueAnimator when allowed, and notifies the listener. setChecked takes the same path but never
 * calls the listener. The track colour is chosen by which half of the travel the knob is in.
 */
package com.pelvovik.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 开关按钮
 */
public class SwitchButton extends View {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    /**
     * Both track colours are resolved once, at construction.
     */
    private final int mCheckedColor;
    private final int mUncheckedColor;
    private boolean mChecked = false;
    private boolean mEnableEffect = true;
    private boolean mShadowEffect = true;
    /**
     * 按钮位置 0(关)~1(开)
     */
    private float mFraction = 0;
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCheckedColor = ContextCompat.getColor(context, R.color.main_orange);
        mUncheckedColor = ContextCompat.getColor(context, R.color.fu_menu_text_color);
        mButtonPaint.setColor(ContextCompat.getColor(context, R.color.white));
        setShadowEffect(mShadowEffect);
        // A click toggles the switch with animation and notifies the listener.
        setOnClickListener(v -> toggle());
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Does nothing when the state is unchanged, so no animation restarts.
        if (mChecked == checked) {
            return;
        }
        // Animates only when effects are enabled, and never calls the listener, so programmatic
        // changes do not reach it.
        toggle(mEnableEffect, false);
    }

    public void toggle() {
        toggle(true);
    }

    /**
     * @param animate 是否有切换动画（受 setEnableEffect 控制）
     */
    public void toggle(boolean animate) {
        toggle(animate, true);
    }

    private void toggle(boolean animate, boolean notify) {
        // The state flips immediately and only the knob trails behind, so isChecked already
        // returns the new value during the animation.
        mChecked = !mChecked;
        float target = mChecked ? 1 : 0;
        // Cancels any running animator, so only one writes mFraction. The new animation starts
        // from wherever the knob stopped, for example 0.4 to 1.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Without animation, or while detached from a window, the knob jumps straight to its
        // target.
        if (animate && mEnableEffect && isAttachedToWindow()) {
            mAnimator = ValueAnimator.ofFloat(mFraction, target);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(animation -> {
                mFraction = (float) animation.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        } else {
            mFraction = target;
            invalidate();
        }
        // The listener fires right away, before any animation finishes.
        if (notify && mListener != null) {
            mListener.onCheckedChanged(this, mChecked);
        }
    }

    public void setEnableEffect(boolean enableEffect) {
        mEnableEffect = enableEffect;
    }

    public void setShadowEffect(boolean shadowEffect) {
        mShadowEffect = shadowEffect;
        if (shadowEffect) {
            // Shadow with radius 4 and a downward offset of 2 px.
            mButtonPaint.setShadowLayer(4, 0, 2, 0x33000000);
        } else {
            mButtonPaint.clearShadowLayer();
        }
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch does not consume touches, so clicks cannot toggle it.
        if (!isEnabled()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes exclude padding. r is half the inner height, so the track ends are semicircles.
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float r = h / 2;
        mRectF.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        // The colour switches when the knob passes the halfway point, not when the animation ends.
        mBgPaint.setColor(mFraction >= 0.5f ? mCheckedColor : mUncheckedColor);
        canvas.drawRoundRect(mRectF, r, r, mBgPaint);
        // The knob centre travels from left + r to left + w - r. For example, w = 100 and h = 40
        // give r = 20, and a fraction of 0.5 gives cx = left + 20 + 60 * 0.5 = left + 50.
        float cx = mRectF.left + r + (w - 2 * r) * mFraction;
        // The knob is inset from the track edge by 3 px when the shadow is on, and by 2 px
        // otherwise.
        canvas.drawCircle(cx, mRectF.centerY(), r - (mShadowEffect ? 3 : 2), mButtonPaint);
    }
}
