/*
 * A SeekBar turned upright. The superclass works in a landscape frame whose width is this view's
 * height, and this class swaps dimensions in measuring and sizing and rotates the canvas when
 * drawing. Touch is handled here rather than by the superclass: a move sets progress from the
 * vertical position and reports it to the OnProgressListener, and press and release are also
 * forwarded.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    private OnProgressListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Swapping the arguments makes the superclass lay out its track and thumb along the view's
        // height.
        super.onSizeChanged(height, width, oldHeight, oldWidth);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs exchanged, then reports the result transposed, so a bar measured
        // 300 wide by 40 tall becomes 40 wide by 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by -height maps the superclass's left-to-right
        // track onto bottom-to-top, so minimum progress sits at the bottom.
        c.rotate(-90.0f);
        c.translate((float) (-getHeight()), 0.0f);

        Rect bounds = getProgressDrawable().getBounds();
        Drawable dr = getThumb();
        Rect drBounds = dr.getBounds();
        // In the rotated frame the thumb's x is track length * progress / max, in integer math:
        // 300 px at 40 of 100 gives 120.
        float progress = (bounds.right - bounds.left) * getProgress() / getMax();
        dr.setBounds((int) progress, drBounds.top, ((int) progress) + dr.getIntrinsicWidth(), drBounds.bottom);
        super.onDraw(c);
    }

    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Progress grows upward as max - max*y/height. With max 100 and height 400, y =
                // 100 gives 75; the top gives 100 and the bottom gives 0.
                int i = getMax() - (int) (getMax() * event.getY() / getHeight());
                // Clamped to 0..100 whatever max is, since a y outside the view gives values
                // beyond that range.
                int clamped = i < 100 ? i : 100;
                setProgressAndNotify(clamped > 0 ? clamped : 0);
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchUp();
                }
                break;
        }
        // Returns true while enabled, so the move and up events keep arriving.
        return true;
    }

    public final void setProgressAndNotify(int pro) {
        setProgress(pro);

        if (this.listener != null) {
            this.listener.onProgressChanged(pro);
        }

        // Re-running the size pass with the current dimensions makes the superclass lay out its
        // drawables again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public final void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public interface OnProgressListener {
        public void onProgressChanged(int progress);

        public void onTouchDown();

        public void onTouchUp();
    }
}
