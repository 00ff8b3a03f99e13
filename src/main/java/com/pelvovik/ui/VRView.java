/*
 * A View that turns one-finger drags, two-finger pinches, a fling after release and gyroscope
 * readings into a zoom value and two rotation angles, and reports each update through
 * OnVRListener.onChange. Touch input is ignored until the finger passes the touch slop; then the
 * current values are copied into the temp fields and each move is computed from that copy plus the
 * offset from the down point. The gyroscope path adds per-event angle changes to the same rotation
 * fields, so touch, fling and sensor input all drive one shared state. Touches do nothing until a
 * listener is set.
 */
package com.pelvovik.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.pelvovik.utils.Utils;

/**
 * VR基础UI
 */
public class VRView extends View implements SensorEventListener {

    /**
     * With MAGNIFICATION, a drag across the full view height changes mRotateX by 360 / 4 = 90
     * degrees.
     */
    public static final float MAX_ROTATE = 360.0f;
    //滑到底的滑动倍数
    public static final float MAGNIFICATION = 4.0f;

    /**
     * When false, onTouchEvent declines every event; gyroscope input still applies.
     */
    private boolean mIsControl = true;
    /**
     * Kept in 0..1 by change().
     */
    private float mScale = 0f;
    private float mRotateX;
    private float mRotateY;
    /**
     * Passed unchanged to the listener as range; initValue keeps it at least 0.0001.
     */
    private float mRangeAsp = 1.0f;
    /**
     * Set once a gesture passes the slop; until then a new pointer-down can reset the origin and
     * the pointer count.
     */
    private boolean mThresholdMove = false;

    /**
     * Origin for the drag offset; touchDown moves it to where the slop was passed, so the view
     * does not jump by the slop distance.
     */
    private final PointF mDownPoint = new PointF();
    private final PointF mMovePoint = new PointF();
    /**
     * Pointer count taken at down time; it chooses drag or pinch for the whole gesture.
     */
    private int mPointerCount;
    /**
     * Finger spacing taken in touchDown and used as the divisor of the pinch ratio; reset to 1.0
     * after each gesture.
     */
    private double mStartLen = 1.0;
    private float mTempScale;
    private float mTempRotateX;
    private float mTempRotateY;
    private ValueAnimator mAnimator;
    private VelocityTracker mVelocityTracker;
    /**
     * Pixels per 30 ms, capped at 200, and added directly as degrees by the fling.
     */
    private float mVelocityX;
    private float mVelocityY;

    private SensorManager mSensorManager;
    private Sensor mGyroscopeSensor;
    /**
     * Time of the previous gyroscope event in nanoseconds; 0 means there is no previous sample, so
     * the next event only records its time.
     */
    private long mTimestamp;
    /**
     * Running integrated angle per axis, in radians.
     */
    private final float[] mAngle = new float[3];
    /**
     * Last running angle in degrees; the difference from the new angle gives this event's rotation
     * change.
     */
    private float mPreviousX;
    private float mPreviousY;

    private OnVRListener mListener;

    public VRView(Context context) {
        this(context, null);
    }

    public VRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    /**
     * Sets the starting state without calling change(), so onChange is not called until the next
     * input.
     */
    public void initValue(float scale, float rotateX, float rotateY, float rangeAsp) {
        mScale = scale;
        mRotateX = rotateX;
        mRotateY = rotateY;
        mRangeAsp = Math.max(0.0001f, rangeAsp);
    }

    /**
     * Looks up the manager and gyroscope once, then registers on each call.
     */
    public void openSensor() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        mSensorManager.registerListener(this, mGyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Zeroing the timestamp keeps the time spent closed from being counted as one long dT after
     * reopening.
     */
    public void closeSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mTimestamp = 0;
    }

    public boolean isControl() {
        return mIsControl;
    }

    public void setListener(OnVRListener listener) {
        mListener = listener;
    }

    public void setControl(boolean control) {
        mIsControl = control;
    }

    public void release() {
        closeSensor();
        mSensorManager = null;
        mGyroscopeSensor = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsControl || mListener == null) {
            return false;
        }
        mMovePoint.set(event.getX(), event.getY());
        int action = event.getAction();
        // A second finger that lands before the slop is passed switches the gesture to a pinch.
        if (action == MotionEvent.ACTION_DOWN ||
                (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            if (!mThresholdMove) {
                mDownPoint.set(event.getX(), event.getY());
                mPointerCount = event.getPointerCount();
            }
        }

        float moveX = event.getX() - mDownPoint.x;
        float moveY = event.getY() - mDownPoint.y;
        // For example, with a slop of 8 px a 5 px move is consumed with no change, and an 8 px
        // move calls touchDown.
        if (!mThresholdMove) {
            if (Math.abs(moveX) >= ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
                    Math.abs(moveY) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                touchDown(event);
            } else {  //说明滑动距离小于开始滑动距离
                return true;
            }
        }
        mThresholdMove = true;
        // Three or more fingers end the gesture at once.
        if (mPointerCount == 2) {
            touchTwo(event);
        } else if (mPointerCount == 1) {
            touchOne(event);
        } else {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            touchUp();
            return false;
        }

        // UP reaches touchOne, which ignores it, so velocity is measured here; if either component
        // is above 5, a fling starts.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (mThresholdMove && mPointerCount == 1) {
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(30, 200);
                mVelocityX = mVelocityTracker.getXVelocity();
                mVelocityY = mVelocityTracker.getYVelocity();
                if (Math.abs(mVelocityX) > 5 || Math.abs(mVelocityY) > 5) {
                    valueAnim();
                }
            }

            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
            touchUp();
        }
        return true;
    }

    private void touchUp() {
        mListener.onTouchUp();
        mThresholdMove = false;
        mStartLen = 1.0;
    }

    /**
     * Ends any running fling first, so the copy of the values starts from where the fling stopped.
     */
    private void touchDown(MotionEvent event) {
        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }

        mVelocityTracker = VelocityTracker.obtain();
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
        mListener.onTouchStart();
        mDownPoint.set(event.getX(), event.getY());
        mTempScale = mScale;
        mTempRotateX = mRotateX;
        mTempRotateY = mRotateY;
        mStartLen = getDistance(event);
    }

    /**
     * For example, spreading the fingers to twice their start distance turns an mScale of 0.8 into
     * 0.4; later pointer-up events are ignored.
     */
    private void touchTwo(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE &&
                event.getPointerCount() > 1) {
            double moveLen = getDistance(event);
            float mul = (float) (moveLen / mStartLen);
            mScale = mTempScale / mul;
            change();
        }
    }

    /**
     * For example, with a height of 1000 px, a 500 px downward drag adds 500 / 1000 / 4 * 360 = 45
     * degrees to mRotateX; a rightward drag lowers mRotateY.
     */
    private void touchOne(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mVelocityTracker != null) {
                mVelocityTracker.addMovement(event);
            }
            float moveX = event.getX() - mDownPoint.x;
            float moveY = event.getY() - mDownPoint.y;
            mRotateX = mTempRotateX + moveY / getHeight() / MAGNIFICATION * MAX_ROTATE;
            mRotateY = mTempRotateY - moveX / getWidth() / MAGNIFICATION * MAX_ROTATE;
            change();
        }
    }

    /**
     * Each frame is computed from the copied values, not added to the last frame; after 1000 ms
     * the full velocity has been applied, so an X velocity of 100 lowers mRotateY by 100 degrees.
     */
    private void valueAnim() {
        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }

        mTempRotateX = mRotateX;
        mTempRotateY = mRotateY;
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(1000);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(
                animation -> {
                    float value = (float) animation.getAnimatedValue();
                    float moveX = mVelocityX * value;
                    float moveY = mVelocityY * value;
                    mRotateX = mTempRotateX + moveY;
                    mRotateY = mTempRotateY - moveX;
                    change();
                }
        );
        mAnimator.start();
    }

    private double getDistance(MotionEvent event) {
        return Utils.getDistance(event, mStartLen);
    }

    /**
     * Java % keeps the sign, so a Y of 200 becomes 200 - 360 = -160 and a Y of -200 becomes -200 +
     * 360 = 160; X is clamped, not wrapped.
     */
    private void change() {
        mScale = Math.max(0f, Math.min(mScale, 1.0f));

        if (mRotateY < -180) {
            mRotateY = mRotateY % 360 + 360;
        } else if (mRotateY > 180) {
            mRotateY = mRotateY % 360 - 360;
        }
        mRotateX = Math.max(-90, Math.min(90, mRotateX));
        mRotateY = Math.max(-180, Math.min(180, mRotateY));

        mListener.onChange(mScale, mRangeAsp, mRotateX, mRotateY);
    }

    /**
     * For example, timestamps 20,000,000 ns apart give dT = 0.02 s, and a rate of 1 rad/s adds
     * 0.02 rad, about 1.15 degrees; axis 0 moves mRotateX and axis 1 is subtracted from mRotateY.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (mTimestamp != 0) {
                final float dT = (event.timestamp - mTimestamp) / 1E09F; // 纳秒到秒
                mAngle[0] += event.values[0] * dT;
                mAngle[1] += event.values[1] * dT;
                mAngle[2] += event.values[2] * dT;

                float angleX = (float) Math.toDegrees(mAngle[0]);
                float angleY = (float) Math.toDegrees(mAngle[1]);
                Math.toDegrees(mAngle[2]);

                mRotateX += angleX - mPreviousX;
                mRotateY -= angleY - mPreviousY;

                mPreviousX = angleX;
                mPreviousY = angleY;
                change();
            }
            // Recorded on every gyroscope event, the first one included, so the next event has a
            // base for dT.
            mTimestamp = event.timestamp;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * onTouchStart fires when a gesture passes the slop, onTouchUp when it ends, and onChange
     * after each touch, fling or gyroscope update, with the values already clamped.
     */
    public interface OnVRListener {
        void onTouchStart();

        void onTouchUp();

        void onChange(float scale, float range, float x, float y);
    }
}
