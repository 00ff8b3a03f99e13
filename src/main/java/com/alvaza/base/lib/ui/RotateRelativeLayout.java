/*
 * RelativeLayout that draws its children rotated by 0, 90, 180 or 270 degrees and maps touches
 * back into their unrotated coordinates. At 90 and 270 degrees, measuring swaps the width and
 * height specs, and layout places the children in a box with swapped sides at the origin.
 * dispatchDraw then rotates the canvas into place. dispatchTouchEvent applies the inverse mapping
 * to a copy of each event, so the children see coordinates in their own frame.
 */
package com.alvaza.base.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 内容按角度（0、90、180、270）旋转显示的 RelativeLayout；90、270 度时宽高互换
 */
public class RotateRelativeLayout extends RelativeLayout {

    /**
     * Always one of 0, 90, 180 or 270 after setOrientation.
     */
    private int mOrientation = 0;

    public RotateRelativeLayout(Context context) {
        super(context);
        // The draw pass is enabled so this layout draws even without a background.
        setWillNotDraw(false);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * @param orientation 角度，取 90 的倍数
     */
    public void setOrientation(int orientation) {
        // Normalizes any angle into 0..359, then rounds it down to a multiple of 90. For example,
        // -90 becomes 270 and 100 becomes 90.
        orientation = ((orientation % 360) + 360) % 360;
        orientation = (orientation / 90) * 90;
        if (mOrientation != orientation) {
            mOrientation = orientation;
            // Both steps are needed: the swapped measurement needs a new layout, and the rotation
            // needs a redraw.
            requestLayout();
            invalidate();
        }
    }

    private boolean isSwapped() {
        return mOrientation == 90 || mOrientation == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSwapped()) {
            // Children are measured against the swapped constraints. The measured size is then
            // swapped back, so the parent sees the rotated footprint.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isSwapped()) {
            // Children are laid out in a box of height by width at the origin, matching the
            // unrotated content before the canvas rotation.
            super.onLayout(changed, 0, 0, b - t, r - l);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        applyRotate(canvas);
        super.dispatchDraw(canvas);
        // Restoring keeps the rotation from affecting anything drawn after the children.
        canvas.restore();
    }

    private void applyRotate(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        switch (mOrientation) {
            case 90:
                // Rotating 90 degrees about the origin moves the content to negative x.
                // Translating by the width first brings it back into view. The other cases use the
                // same idea.
                canvas.translate(w, 0);
                canvas.rotate(90);
                break;
            case 180:
                canvas.translate(w, h);
                canvas.rotate(180);
                break;
            case 270:
                canvas.translate(0, h);
                canvas.rotate(270);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mOrientation == 0) {
            return super.dispatchTouchEvent(event);
        }
        // 触摸点换算到旋转前的坐标
        float x = event.getX();
        float y = event.getY();
        int w = getWidth();
        int h = getHeight();
        float nx, ny;
        switch (mOrientation) {
            case 90:
                // These formulas invert the canvas transform. At 90 degrees, content point (cx,
                // cy) is drawn at (w - cy, cx), so touch (x, y) maps back to (y, w - x).
                nx = y;
                ny = w - x;
                break;
            case 180:
                nx = w - x;
                ny = h - y;
                break;
            default:
                // The default branch covers 270, which is drawn at (cy, h - cx) and inverts to (h
                // - y, x).
                nx = h - y;
                ny = x;
                break;
        }
        // The event is copied so the caller's event keeps its coordinates. The copy is recycled
        // once dispatch returns.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.setLocation(nx, ny);
        boolean handled = super.dispatchTouchEvent(copy);
        copy.recycle();
        return handled;
    }
}
