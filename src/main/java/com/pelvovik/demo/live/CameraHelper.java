/*
 * Drives the legacy android.hardware.Camera API for a preview that is rendered through a GL
 * texture and also copied out as NV21 bytes. openCamera picks a front or back camera and a preview
 * size no larger than the requested area. startPreview then binds a SurfaceTexture to a GL texture
 * name and starts the preview. Frame-available callbacks, delivered on a dedicated HandlerThread
 * from API 21, set a flag that updateTexImage consumes on the rendering thread. releaseCamera ends
 * the HandlerThread as well as the camera.
 */
package com.pelvovik.demo.live;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.alvaza.BaseVirtual;

import java.io.IOException;
import java.util.List;

public class CameraHelper implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {

    public static final String TAG = "Camera";

    /**
     * Holds the requested size until choosePreviewSize overwrites it with the chosen one;
     * getPreviewSize hands out this same instance.
     */
    private final BaseVirtual.Size mPreviewSize = new BaseVirtual.Size(0, 0);
    private boolean mIsFrontCamera = true;
    private Camera mCamera;
    private SurfaceTexture mCameraTexture;
    private byte[] mCallbackBuffer;
    /**
     * Set by onFrameAvailable and cleared by updateTexImage; volatile so the unlocked recheck
     * after yielding sees the other thread's write.
     */
    private volatile boolean mTextureAvailable;
    private final Object mTextureSyncObject = new Object();

    private final HandlerThread mHandlerThread;

    public CameraHelper() {
        // Started once here and only stopped by releaseCamera.
        mHandlerThread = new HandlerThread("CameraHandler");
        mHandlerThread.start();
    }

    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.contains(value);
    }

    public void openCamera(boolean frontCamera, int width, int height) {
        // Does nothing if a camera is already open, so switchCamera closes first.
        if (mCamera != null) return;
        mPreviewSize.set(width, height);
        mIsFrontCamera = frontCamera;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        int numberOfCameras = Camera.getNumberOfCameras();

        // Opens the first camera whose facing matches the request.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (mIsFrontCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera = Camera.open(i);
                break;
            }
            if (!mIsFrontCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCamera = Camera.open(i);
                break;
            }
        }
        if (mCamera == null) {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none.
            mCamera = Camera.open();
        }
        if (mCamera == null) return;
        Camera.Parameters parameters = mCamera.getParameters();
        if (isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, parameters.getSupportedFocusModes())) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // Also rewrites mPreviewSize, which startPreview later uses to size the byte buffer.
        choosePreviewSize(parameters, width, height);
        parameters.setRecordingHint(true);
        mCamera.setParameters(parameters);
    }

    public void closeCamera() {
        if (mCamera != null) {
            // Callbacks are detached before stopPreview and release so no frame arrives for a
            // released camera.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.setPreviewCallback(null);
            try {
                mCamera.setPreviewTexture(null);
            } catch (IOException ignored) {
            }
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Until the next startPreview, getPreviewBuffer returns null.
        mCallbackBuffer = null;
    }

    public void switchCamera() {
        closeCamera();
        openCamera(!mIsFrontCamera, mPreviewSize.width, mPreviewSize.height);
    }

    public void releaseCamera() {
        closeCamera();
        if (mCameraTexture != null) {
            mCameraTexture.release();
            mCameraTexture = null;
        }
        // quitSafely lets messages already queued on the looper run before it stops.
        mHandlerThread.quitSafely();
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public void updateTexImage() {
        if (mCameraTexture != null) {
            synchronized (mTextureSyncObject) {
                // Does not wait for a frame: if none is flagged it yields once, rechecks, and
                // returns without updating if still none.
                while (!mTextureAvailable) {
                    Thread.yield();
                    if (!mTextureAvailable) return;
                }
                // The flag is cleared before updating, so a frame that arrives during the update
                // flags a new one.
                mTextureAvailable = false;
                mCameraTexture.updateTexImage();
            }
        }
    }

    public void startPreview(int texture) {
        if (mCameraTexture != null) {
            mCameraTexture.release();
        }
        // Wraps the caller's GL texture name; any earlier SurfaceTexture is released first.
        mCameraTexture = new SurfaceTexture(texture);
        if (mCamera != null) {
            // NV21 uses 12 bits per pixel, so a 1280x720 preview needs 1280*720*12/8 = 1,382,400
            // bytes.
            mCallbackBuffer = new byte[mPreviewSize.width * mPreviewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Frame-available callbacks run on the HandlerThread's looper rather than the
                    // caller's thread.
                    mCameraTexture.setOnFrameAvailableListener(this, new Handler(mHandlerThread.getLooper()));
                } else {
                    mCameraTexture.setOnFrameAvailableListener(this);
                }
                mCamera.setPreviewTexture(mCameraTexture);
                // setPreviewCallback hands a new array per frame; onPreviewFrame copies it into
                // mCallbackBuffer.
                mCamera.setPreviewCallback(this);
            } catch (IOException e) {
                // On failure the field is cleared and the IOException is rethrown unchecked.
                mCameraTexture = null;
                throw new RuntimeException(e);
            }
            mCamera.startPreview();
        }
    }

    private void choosePreviewSize(Camera.Parameters parameters, int width, int height) {
        // Starts from the camera's preferred video size, which can be null.
        Camera.Size preferred = parameters.getPreferredPreviewSizeForVideo();
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // Takes the first size, in the camera's own list order, whose area fits; for 1280x720
        // (921,600) and a list of 1920x1080, 1280x720, 640x480 it picks 1280x720. If none fits,
        // the preferred size stays.
        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width * size.height <= width * height) {
                preferred = size;
                break;
            }
        }
        if (preferred != null) {
            mPreviewSize.set(preferred.width, preferred.height);
            parameters.setPreviewSize(preferred.width, preferred.height);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Log.d(TAG, "onFrameAvailable");
        synchronized (mTextureSyncObject) {
            // A second frame before updateTexImage consumed the first means the earlier one is
            // never shown separately.
            if (mTextureAvailable) {
                Log.w(TAG, " frame could be dropped");
            }
            mTextureAvailable = true;
            mTextureSyncObject.notifyAll();
        }
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        Log.d(TAG, "onPreviewFrame");
        // Copies at most the buffer length, so a larger frame is truncated and a smaller one
        // leaves old bytes at the end.
        System.arraycopy(bytes, 0, mCallbackBuffer, 0, Math.min(mCallbackBuffer.length, bytes.length));
    }

    public byte[] getPreviewBuffer() {
        // Returns the same array each time, overwritten on every preview frame without locking.
        return mCallbackBuffer;
    }

    public BaseVirtual.Size getPreviewSize() {
        return mPreviewSize;
    }

}
