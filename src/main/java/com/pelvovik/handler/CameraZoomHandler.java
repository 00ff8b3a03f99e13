/*
 * Turns two-finger spreads and pinches on the preview into Camera zoom indices and reports the
 * matching zoom ratio. setMainCamera, then initializeZoom, reads the camera's max zoom and ratio
 * list and resets the index to 0. onTouch tracks the finger distance across events and calls
 * setZoom in whole steps. setZoom clamps the index to 0..mMaxZoom and applies it to the camera.
 * onZoom then sends the ratio for the current index divided by 100 to the callback, or 1.0 when no
 * ratio is known.
 */
package com.pelvovik.handler;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.recorder.api.ICameraZoomHandler;

import java.util.List;

/**
 * 双指缩放变焦: spreading two fingers zooms the camera in, pinching zooms out. The zoom ratio
 * (1.0 = none) goes to the callback.
 */
public class CameraZoomHandler implements ICameraZoomHandler {

    private final Context mContext;
    private final View mView;
    private Camera mCamera;
    private int mZoomValue = 0;
    private int mMaxZoom = 0;
    private List<Integer> mZoomRatios;
    /**
     * A value of -1 means there is no baseline distance; the next two-finger event sets one.
     */
    private float mLastDistance = -1;
    private ZoomCallback mCallback;

    /**
     * @param view the preview, may be null
     */
    public CameraZoomHandler(Context context, View view) {
        mContext = context;
        mView = view;
    }

    public void setCallback(ZoomCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setMainCamera(Camera camera) {
        mCamera = camera;
    }

    /**
     * A camera (re)opened starts unzoomed.
     */
    @Override
    public void initializeZoom() {
        mZoomValue = 0;
        mMaxZoom = 0;
        mZoomRatios = null;
        if (mCamera != null) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                if (parameters.isZoomSupported()) {
                    mMaxZoom = parameters.getMaxZoom();
                    mZoomRatios = parameters.getZoomRatios();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // The ratio is reported even when zoom is unsupported, in which case it is 1.0.
        onZoom();
    }

    @Override
    public int getZoomValue() {
        return mZoomValue;
    }

    /**
     * Two-finger moves from the preview.
     */
    public void onTouch(MotionEvent event) {
        // Single-pointer events only clear the baseline on up or cancel.
        if (event.getPointerCount() < 2) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mLastDistance = -1;
            }
            return;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        switch (event.getActionMasked()) {
            // Lifting a finger clears the baseline, so the next gesture measures from its own
            // start instead of jumping.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastDistance = -1;
                break;
            default:
                if (mLastDistance < 0) {
                    mLastDistance = distance;
                    break;
                }
                // One zoom step per 1/40 of the preview's short side the fingers move.
                int side = mView != null ? Math.min(mView.getWidth(), mView.getHeight())
                        : Math.min(mContext.getResources().getDisplayMetrics().widthPixels,
                        mContext.getResources().getDisplayMetrics().heightPixels);
                float step = Math.max(1, side / 40f);
                // Example: with a 1080 px short side the step is 27 px. Fingers that move 60 px
                // further apart give 2 steps, because the cast truncates 2.22. A 20 px move gives
                // 0, so the baseline is kept and small moves add up. A pinch gives negative steps
                // and zooms out.
                int steps = (int) ((distance - mLastDistance) / step);
                if (steps != 0) {
                    // The baseline moves to the current distance, so any remainder is dropped; in
                    // the 60 px example, the extra 6 px is lost.
                    mLastDistance = distance;
                    setZoom(mZoomValue + steps);
                }
                break;
        }
    }

    private void setZoom(int value) {
        // A max zoom of 0 means zoom is unsupported or the camera was not initialized.
        if (mCamera == null || mMaxZoom <= 0) {
            return;
        }
        value = Math.max(0, Math.min(mMaxZoom, value));
        if (value == mZoomValue) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setZoom(value);
            mCamera.setParameters(parameters);
            // The index changes only if the camera accepted the parameters; on failure the old
            // index stays, but the callback is still called.
            mZoomValue = value;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        onZoom();
    }

    private void onZoom() {
        if (mCallback == null) {
            return;
        }
        float ratio = 1f;
        // An index beyond the ratio list falls back to 1.0.
        if (mZoomRatios != null && mZoomValue < mZoomRatios.size()) {
            // The camera gives ratios in hundredths.
            ratio = mZoomRatios.get(mZoomValue) / 100f;
        }
        mCallback.onZoom(ratio);
    }

    public interface ZoomCallback {
        void onZoom(float value);
    }
}
