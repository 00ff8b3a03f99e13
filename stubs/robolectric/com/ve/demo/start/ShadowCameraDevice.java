/*
 * Unlike a device, every preview frame is the same all-zero buffer, auto focus always succeeds,
 * and takePicture runs without a started preview.
 */
package com.ve.demo.start;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the device's cameras under Robolectric, over Robolectric's ShadowCamera (which keeps the cameras and
 * parameters Device registers): while it previews with a preview callback it gives a plain frame of its preview size
 * at its frame rate, as a camera does, on the thread that opened it; auto focus completes; a picture is a plain JPEG of
 * its picture size (the preview stops, as it does on a device).
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    @RealObject
    private Camera mCamera;
    private Handler mEvents;
    private volatile Camera.PreviewCallback mPreviewCallback;
    private volatile Thread mSensor;

    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        ShadowCameraDevice device = Shadow.extract(camera);
        device.mEvents = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        Log.i("Camera", "open camera " + cameraId);
        return camera;
    }

    @Override
    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        mPreviewCallback = cb;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (mSensor != null || mEvents == null) {
            return;
        }
        Camera.Size size = getParameters().getPreviewSize();
        int fps = Math.max(1, getParameters().getPreviewFrameRate());
        final byte[] frame = new byte[size.width * size.height * 3 / 2];
        mSensor = new Thread(() -> {
            while (mSensor == Thread.currentThread() && isPreviewing() && !isReleased()) {
                try {
                    Thread.sleep(1000 / fps);
                } catch (InterruptedException e) {
                    return;
                }
                boolean posted = mEvents.post(() -> {
                    Camera.PreviewCallback callback = mPreviewCallback;
                    if (callback != null && isPreviewing() && !isReleased()) {
                        callback.onPreviewFrame(frame, mCamera);
                    }
                });
                if (!posted) {
                    return;
                }
            }
        }, "CameraSensor");
        mSensor.setDaemon(true);
        mSensor.start();
    }

    @Override
    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        mSensor = null;
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        mSensor = null;
    }

    @Override
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        mEvents.post(() -> invokeAutoFocusCallback(true, mCamera));
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = getParameters().getPictureSize();
        // Only the shutter and JPEG callbacks are called here, while a device also calls the raw
        // callback, with null data when it has none.
        mEvents.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.GRAY);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                picture.recycle();
                Log.i("Camera", "picture " + size.width + "x" + size.height);
                jpeg.onPictureTaken(out.toByteArray(), mCamera);
            }
        });
    }
}
