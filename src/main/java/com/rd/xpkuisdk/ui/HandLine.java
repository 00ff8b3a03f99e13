/*
 * A view that draws a 10-pixel black bar down its horizontal centre and a handle drawable
 * stretched over a vertical band, handleBounds. setRange places the band as fractions of the view
 * height. Touches inside the band drag it, and each accepted move reports the new top and bottom
 * fractions to a RangeListener. The band only has a real size once the view has been laid out,
 * because setRange and the drag limits are built on getHeight and getWidth.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpkuisdk.ResourceIds;

public class HandLine extends View {
    private Paint linePaint = new Paint();
    private Drawable handle;
    private Rect handleBounds = new Rect();
    private RangeListener dragListener;
    private boolean dragging = false;

    public HandLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HandLine(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(3.0f);
        Resources res = getResources();
        // The handle drawable is loaded once here and is re-bounded on each draw.
        handle = res.getDrawable(ResourceIds.DrawableIds.handLine);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws made on this canvas are anti-aliased and bitmap-filtered, which keeps the
        // stretched handle smooth.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawRect(new Rect(getWidth() / 2 - 5, 0, getWidth() / 2
                + 5, getHeight()), linePaint);
        // Bounds are applied on each draw, so the handle always follows the latest band set by
        // setRange or a drag.
        handle.setBounds(handleBounds);
        handle.draw(canvas);
    }

    public final void setRange(double topPercentage, double bottomPercentage) {
        // Fractions are applied to the current height: at 400 pixels, setRange(0.25, 0.5) gives a
        // band from 100 to 200. Called before layout, the height is 0 and the band is empty.
        int top = (int) (getHeight() * topPercentage);
        int bottom = (int) (getHeight() * bottomPercentage);
        int left = 0;
        int right = getWidth();
        handleBounds.set(left, top, right, bottom);
        invalidate();
    }

    public final void setDragListener(RangeListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // A press counts only when its y lies strictly inside the band; presses outside it
                // start no drag and notify no one.
                if (handleBounds.top < event.getY() && event.getY() < handleBounds.bottom) {
                    dragging = true;
                    // Notify the listener
                    if (dragListener != null)
                        dragListener.onDragStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if ((dragListener != null) && (handleBounds.top < event.getY() && event.getY() < handleBounds.bottom)) {
                    // This is the band's centre. The new top moves the band so that its centre
                    // sits under the finger: with band 100..200 and y 170, the centre is 150 and
                    // the band becomes 120..220.
                    int deltaY = (handleBounds.top + handleBounds.height() / 2);
                    int top = (int) (event.getY() - deltaY) + handleBounds.top;
                    // check limits
                    if (top >= 0) {
                        int bottom = top + handleBounds.height();
                        if (bottom <= getHeight()) {
                            handleBounds.set(handleBounds.left, top, handleBounds.right, bottom);
                            dragListener.onRangeChanged(
                                    (handleBounds.top + 0) / (double) getHeight(),
                                    (handleBounds.bottom + 0) / (double) getHeight());
                        }
                    }
                    // Repaint canvas
                    invalidate();
                }
                // Cleared only after the release has been handled, so the final position is still
                // applied on ACTION_UP.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Check if coordinates are inside boundaries
                if ((dragListener != null) && (handleBounds.top < event.getY() && event.getY() < handleBounds.bottom)) {
                    // Same centring step as on release: the band keeps its height and follows the
                    // finger while the finger stays inside it.
                    int deltaY = (handleBounds.top + handleBounds.height() / 2);
                    int top = (int) (event.getY() - deltaY) + handleBounds.top;
                    // check limits
                    if (top >= 0) {
                        int bottom = top + handleBounds.height();
                        if (bottom <= getHeight()) {
                            handleBounds.set(handleBounds.left, top, handleBounds.right, bottom);
                            dragListener.onRangeChanged( (handleBounds.top + 0) / (double) getHeight(), (handleBounds.bottom + 0) / (double) getHeight());
                        }
                    }
                }
                break;
            default:
                dragging = false;
                break;
        }
        // dragging stays true from a press inside the band through each following move, so moves
        // are redrawn here without their own invalidate.
        if (dragging) {
            invalidate();
        }
        return true;
    }

    public interface RangeListener {
        void onDragStart();

        void onRangeChanged(double topPercentage, double bottomPercentage);
    }
}
