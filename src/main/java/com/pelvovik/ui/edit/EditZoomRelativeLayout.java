/*
 * Lets single-finger touches reach the children and turns a second finger into a pinch reported to
 * OnZoomListener. onInterceptTouchEvent takes over the stream as soon as a second pointer goes
 * down. startZoom records the starting finger distance, and onTouchEvent reports the ratio to it
 * on each move, then calls onUp when the gesture ends.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可双指缩放的布局：单指事件照常交给子控件，双指时拦截并回调缩放比例(相对按下时)
 */
public class EditZoomRelativeLayout extends RelativeLayout {

    public interface OnZoomListener {
        /**
         * 双指按下
         */
        void onDown();

        /**
         * 单指按下
         */
        void onSingleDown();

        /**
         * 缩放
         *
         * @param scale 当前两指距离 / 按下时两指距离
         */
        void onZoom(double scale);

        /**
         * 抬起
         */
        void onUp();
    }

    private OnZoomListener mListener;
    private double mStartDistance = 0;
    private boolean mIsZoom = false;

    public EditZoomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnZoomListener listener) {
        mListener = listener;
    }

    /**
     * Uses only pointers 0 and 1, so a third finger does not change the distance.
     */
    private static double distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mIsZoom = false;
            if (mListener != null) {
                mListener.onSingleDown();
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
            startZoom(ev);
            return true;
        }
        // Once zooming, keeps intercepting so the children get no more events from this gesture.
        return mIsZoom || super.onInterceptTouchEvent(ev);
    }

    private void startZoom(MotionEvent ev) {
        mIsZoom = true;
        mStartDistance = distance(ev);
        if (mListener != null) {
            mListener.onDown();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starts the zoom when this layout already receives the events itself, so
                // interception never saw the second finger.
                if (event.getPointerCount() == 2 && !mIsZoom) {
                    startZoom(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: fingers 200px apart at the start and 300px now give onZoom(1.5); a zero
                // start distance is skipped to avoid dividing by zero.
                if (mIsZoom && event.getPointerCount() >= 2 && mStartDistance > 0 && mListener != null) {
                    mListener.onZoom(distance(event) / mStartDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsZoom && mListener != null) {
                    mListener.onUp();
                }
                mIsZoom = false;
                return true;
            default:
                return mIsZoom || super.onTouchEvent(event);
        }
    }
}
