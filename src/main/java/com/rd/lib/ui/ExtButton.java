/*
 * A Button with click throttling, a marquee that scrolls without real focus, rotation that falls
 * back to a Rotatable parent on old platforms, and tinting that follows the button state.
 * Backgrounds and bitmap compound drawables are wrapped in stateful drawables whose onStateChange
 * calls updateColorFilter. That method darkens them while pressed and greys them while disabled.
 */
package com.rd.lib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.Button;

public class ExtButton extends Button implements Rotatable {

    /**
     * Minimum gap between accepted clicks; useShortClickDelay lowers it to 10 ms.
     */
    private int clickIntervalMs = 1500;
    private long lastClickTime;
    private boolean tintEnabled = true;

    public ExtButton(Context context) {
        this(context, null);
    }

    public ExtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accepts a click when the gap since the last accepted click is zero or negative, or at least
     * clickIntervalMs. Otherwise it returns false and no listener runs. With 1500 ms, clicks at T
     * and T+800 ms: the second is dropped and lastClickTime stays at T, so the next click is
     * accepted only from T+1500 ms.
     */
    @Override
    public boolean performClick() {
        long currentTimeMillis = System.currentTimeMillis();
        long l = currentTimeMillis - this.lastClickTime;

        boolean result = false;

        if ((0L >= l) || (l >= this.clickIntervalMs)) {
            this.lastClickTime = currentTimeMillis;
            result = super.performClick();
        }

        return result;
    }

    @Override
    public boolean isFocused() {
        // TextView scrolls a marquee only while the view is focused or selected. Reporting focus
        // here keeps it scrolling.
        if (getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
            return true;
        }

        return super.isFocused();
    }

    public final void useShortClickDelay() {
        this.clickIntervalMs = 10;
    }

    @Override
    @SuppressLint("NewApi")
    public final void setRotationCompat(int rotation) {
        // On API 11 and up the view rotates itself by the negated angle. Older platforms pass the
        // unchanged angle to a Rotatable parent; if the parent is not Rotatable, nothing happens.
        if (Build.VERSION.SDK_INT >= 11) {
            setRotation(-rotation);

            return;
        }

        ViewParent parent = this.getParent();

        if (parent instanceof Rotatable) {
            ((Rotatable) parent).setRotationCompat(rotation);
        }
    }

    /**
     * Scans the state array for enabled and pressed. Pressed and enabled applies disabledFilter,
     * which multiplies each channel by 0x88/0xFF and adds 1, so white 255 becomes 137. Not enabled
     * applies grayscaleFilter, and any other case removes the filter. With tintEnabled false the
     * filter is left alone, but the drawable still redraws.
     */
    final void updateColorFilter(Drawable drawable, int[] states) {
        boolean enabled = false;
        boolean pressed = false;

        for (int state : states) {
            enabled |= (state == android.R.attr.state_enabled);
            pressed |= (state == android.R.attr.state_pressed);
        }

        if (tintEnabled) {

            //按下
            if (enabled && pressed) {
                drawable.setColorFilter(disabledFilter);
            }
            //不可点击
            else if (!enabled) {
                drawable.clearColorFilter();
                drawable.setColorFilter(grayscaleFilter);
            }
            //可点击
            else {
                drawable.clearColorFilter();
            }
        }

        drawable.invalidateSelf();
    }

    static final ColorFilter disabledFilter = new LightingColorFilter(0xFF888888, 0x00010101);
    static final ColorFilter grayscaleFilter;

    static {
        // Each colour channel becomes 0.2 times R+G+B, so white 255 becomes 153 and pure red
        // becomes 51 in all three channels. Alpha is kept.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                0.2F, 0.2F, 0.2F, 0F, 0F,
                0.2F, 0.2F, 0.2F, 0F, 0F,
                0.2F, 0.2F, 0.2F, 0F, 0F,
                0F, 0F, 0F, 1F, 0F
        });

        grayscaleFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Wrapping makes the background stateful so its tint follows the button state. A null
        // background is passed through unchanged.
        if (background != null) {
            super.setBackgroundDrawable(new StateLayerDrawable(background));
        } else {
            super.setBackgroundDrawable(background);
        }
    }

    protected final class StateLayerDrawable extends LayerDrawable {

        public StateLayerDrawable(Drawable d) {
            super(new Drawable[]{d});
        }

        @Override
        protected final boolean onStateChange(int states[]) {
            updateColorFilter(this, states);
            return super.onStateChange(states);
        }

        @Override
        public final boolean isStateful() {
            return true;
        }
    }

    protected final class StateBitmapDrawable extends BitmapDrawable {

        public StateBitmapDrawable(Bitmap b) {
            super(b);
        }

        @Override
        protected final boolean onStateChange(int states[]) {
            updateColorFilter(this, states);
            return super.onStateChange(states);
        }

        @Override
        public final boolean isStateful() {
            return true;
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {

        // Only BitmapDrawables are rebuilt, as StateBitmapDrawables sharing the same bitmap.
        // Bounds are copied because TextView draws compound drawables at the bounds they already
        // carry. Other drawable types pass through without tinting.
        if (top != null && top instanceof BitmapDrawable) {
            Rect rect = new Rect(top.getBounds());
            top = new StateBitmapDrawable(((BitmapDrawable) top).getBitmap());
            top.setBounds(rect);
        }
        if (left != null && left instanceof BitmapDrawable) {
            Rect rect = new Rect(left.getBounds());
            left = new StateBitmapDrawable(((BitmapDrawable) left).getBitmap());
            left.setBounds(rect);
        }
        if (right != null && right instanceof BitmapDrawable) {
            Rect rect = new Rect(right.getBounds());
            right = new StateBitmapDrawable(((BitmapDrawable) right).getBitmap());
            right.setBounds(rect);
        }
        if (bottom != null && bottom instanceof BitmapDrawable) {
            Rect rect = new Rect(bottom.getBounds());
            bottom = new StateBitmapDrawable(((BitmapDrawable) bottom).getBitmap());
            bottom.setBounds(rect);
        }

        super.setCompoundDrawables(left, top, right, bottom);
    }
}
