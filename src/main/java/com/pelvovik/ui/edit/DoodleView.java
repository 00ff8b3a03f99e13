package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch surface that reports each gesture to OnDoodleListener in coordinates scaled to the view's
 * size, together with a pressure value.
 */
public class DoodleView extends View implements SensorEventListener {


    private final Paint mPaint = new Paint();
    private SensorManager mSensorManager;
    private Sensor mSensor;

    /**
     * Sent with every down and move callback; starts at 1.
     */
    private float mPressure = 1;

    private OnDoodleListener mListener;


    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        }

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#ccBF2543"));
        mPaint.setStyle(Paint.Style.FILL);

    }

    public void setListener(OnDoodleListener listener) {
        mListener = listener;
    }

    /**
     * Removes this view as a sensor listener; call it when the view is no longer used so sensor
     * callbacks stop.
     */
    public void recycler() {
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this, mSensor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null) {
            // getAction() keeps the pointer-index bits, so secondary-pointer down and up events
            // match no case here and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Dividing by the view size maps the view to 0..1. For example, x 270 on a
                    // width of 540 gives 0.5. A finger dragged past the edge gives values outside
                    // that range.
                    mListener.onDown(event.getX() / getWidth(), event.getY() / getHeight(), mPressure);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mListener.onMove(event.getX() / getWidth(), event.getY() / getHeight(), mPressure);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mListener.onUp();
                    break;
            }
        }
        // Returns true even without a listener, so the view keeps receiving the rest of the
        // gesture after ACTION_DOWN.
        return true;
    }

    /**
     * Called when there is a new sensor event. Note that "on changed"
     * is somewhat of a misnomer, as this will also be called if we have a
     * new reading from a sensor with the exact same sensor values (but a
     * newer timestamp).
     *
     * @param event the {@link SensorEvent SensorEvent}. Do not modify this event outside of this
     *              function.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            float pressure = event.values[0];
        }
    }

    /**
     * Called when the accuracy of a sensor has changed.
     *
     * @param sensor   the {@link Sensor Sensor}.
     * @param accuracy the new accuracy of this sensor.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnDoodleListener {
        void onDown(float x, float y, float pressure);

        void onMove(float x, float y, float pressure);

        void onUp();
    }

}
