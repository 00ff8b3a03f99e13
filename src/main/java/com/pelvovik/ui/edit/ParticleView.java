/*
 * Turns touches into positions relative to the view's size and forwards down, move and up/cancel
 * events to a ParticleTouchListener.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 粒子绘制层：把触摸点按控件大小换算为比例(0~1)回调
 */
public class ParticleView extends View {

    public interface ParticleTouchListener {
        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y);

        void onTouchUp();
    }

    private ParticleTouchListener mListener;

    public ParticleView(Context context) {
        super(context);
    }

    public void setListener(ParticleTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, or before layout when the size is zero and would be divided by, the
        // event goes to the default View handling.
        if (mListener == null || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        // Dividing by the size and clamping keeps values in 0..1 even when the finger leaves the
        // view: x 540 on a 1080-wide view gives 0.5, and -20 gives 0.
        float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
        float y = Math.max(0, Math.min(1, event.getY() / getHeight()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onTouchUp();
                break;
            default:
                break;
        }
        // Consumes every event once a listener is set, so the later move and up events keep
        // arriving here.
        return true;
    }
}
