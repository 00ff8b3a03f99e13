/*
 * Handles touches over the preview, drawing the current MaskRender and turning gestures into its
 * offset, scale and rotate calls. One finger moves the center by the change since the last event.
 * With two or more fingers, the distance ratio and angle change between pointers 0 and 1 scale and
 * rotate the mask. The mLast fields carry the previous positions between events and are rebuilt
 * when fingers go down or up, so the mask does not jump. onDown is reported when a gesture starts,
 * and every move reports the live keyframe through onChange.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.MaskObject;

/**
 * 蒙版编辑层：画出当前蒙版的轮廓，单指拖动移动，双指缩放、旋转
 */
public class MaskView extends View {

    public interface OnMaskListener {
        /**
         * 按下
         */
        void onDown();

        /**
         * 蒙版改变
         */
        void onChange(MaskObject.KeyFrame current);
    }

    private MaskRender mMaskRender;
    private OnMaskListener mListener;
    /**
     * While hidden, nothing is drawn and touches are refused, so they pass to views below.
     */
    private boolean mIsHide = false;
    private float mLastX, mLastY;
    private float mLastDistance, mLastAngle;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnMaskListener listener) {
        mListener = listener;
    }

    public void setMaskRender(MaskRender maskRender) {
        mMaskRender = maskRender;
        invalidate();
    }

    public MaskRender getMaskRender() {
        return mMaskRender;
    }

    /**
     * 当前蒙版的关键帧，没有蒙版时为null
     */
    public MaskObject.KeyFrame getKeyFrame() {
        return mMaskRender != null ? mMaskRender.getKeyFrame() : null;
    }

    public void setKeyframe(MaskObject.KeyFrame keyframe) {
        if (mMaskRender != null) {
            mMaskRender.setKeyFrame(keyframe);
            invalidate();
        }
    }

    public void setHide(boolean hide) {
        mIsHide = hide;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsHide && mMaskRender != null) {
            mMaskRender.draw(canvas);
        }
    }

    private static float distance(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the first down means this view gets no further events of that
        // gesture.
        if (mIsHide || mMaskRender == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                if (mListener != null) {
                    mListener.onDown();
                }
                // Returning true claims the gesture, so the MOVE events that follow arrive here.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the pinch baseline. A third finger changes nothing,
                // since distance and angle read pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    mLastDistance = distance(event);
                    mLastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float d = distance(event), a = angle(event);
                    // This skips scaling when the baseline distance is 0, which would divide by
                    // zero.
                    if (mLastDistance > 0) {
                        mMaskRender.scale(d / mLastDistance);
                    }
                    // The difference is not wrapped, but rotate's modulo absorbs it. Going from
                    // 179 to -179 gives -358, which becomes a turn of +2 degrees.
                    mMaskRender.rotate(a - mLastAngle);
                    mLastDistance = d;
                    mLastAngle = a;
                } else {
                    // Single-finger drag: the change in pixels since the last event.
                    mMaskRender.offset(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                invalidate();
                if (mListener != null) {
                    mListener.onChange(mMaskRender.getKeyFrame());
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一指后，以剩下的手指继续拖动
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                // If at least two fingers remain, the pinch baseline is rebuilt from a remaining
                // pair. With three fingers, lifting index 0 uses pointers 1 and 2, and lifting
                // index 2 uses pointers 0 and 1.
                if (event.getPointerCount() > 2) {
                    int second = event.getActionIndex() <= 1 ? 2 : 1;
                    float dx = event.getX(index) - event.getX(second), dy = event.getY(index) - event.getY(second);
                    mLastDistance = (float) Math.sqrt(dx * dx + dy * dy);
                    mLastAngle = (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(index), event.getX(second) - event.getX(index)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending or cancelling a gesture clears the snap guide lines.
                mMaskRender.onTouchUp();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
