/*
 * A FrameLayout that passes each touch event first to a GestureDetector and then to an optional
 * TouchRecorder. The detector's inner handler turns flings into left or right swipes and single
 * tap-ups into taps, and reports them to a GestureCallback when one is set. Both the callback and
 * the recorder can be swapped or cleared at any time, and each is null-checked before use.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rd.recorder.TouchRecorder;

public class GlTouchView extends FrameLayout {
    /**
     * Read by the inner GestureHandler on every fling and tap, so a null value just drops those
     * reports.
     */
    protected GestureCallback listener;
    private GestureDetector gestureDetector;

    public final void setGestureListener(GestureCallback callback) {
        listener = callback;
    }

    private TouchRecorder touchHandler;

    public final void setTouchHandler(TouchRecorder touchRecorder) {
        touchHandler = touchRecorder;
    }

    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        if (touchHandler != null)
            touchHandler.onTouch(event);
        // Always consuming the event keeps the view receiving the rest of the gesture after
        // ACTION_DOWN, which the detector needs to see a fling or tap-up.
        return true;
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final void onLongPress(MotionEvent event) {
            // Long presses are passed to the default handler only and are never reported to the
            // callback.
            super.onLongPress(event);
        }

        @Override
        public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (listener != null) {
                // Direction comes only from the start and end x positions: a fling ending at the
                // same x as it began counts as a left swipe.
                if (event1.getX() < event2.getX()) {
                    listener.onSwipeRight();
                } else {
                    listener.onSwipeLeft();
                }
            }
            return super.onFling(event1, event2, velocityX, velocityY);
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            if (listener != null) {
                listener.onTap();
            }
            return super.onSingleTapUp(event);
        }
    }

    // a callback interface for client to capture user actions on this control
    public interface GestureCallback {

        void onSwipeLeft();

        void onSwipeRight();

        void onTap();
    }
}
