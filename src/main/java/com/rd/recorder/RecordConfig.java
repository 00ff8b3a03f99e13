package com.rd.recorder;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * The camera recorder of the app: settings made by a RecordConfigBuilder, and the calls that
 * preview, record and take pictures. One camera preview is bound at a time.
 */
public class RecordConfig {
    /**
     * Below this much free space (bytes) nothing is recorded.
     */
    private static final long MIN_FREE_BYTES = 20L * 1024 * 1024;

    final int width;
    final int height;
    final boolean audioEnabled;
    final boolean focusEnabled;
    final boolean mirrored;
    final boolean frontCamera;

    RecordConfig(RecordConfigBuilder builder) {
        width = builder.width;
        height = builder.height;
        audioEnabled = builder.audioEnabled;
        focusEnabled = builder.focusEnabled;
        mirrored = builder.mirrored;
        frontCamera = builder.frontCamera;
    }

    private static RecordConfig config = new RecordConfigBuilder().build();
    private static RecorderHost host;
    private static int rotation = 0;

    static RecordConfig getConfig() {
        return config;
    }

    public static synchronized void setConfig(RecordConfig recordConfig) {
        config = recordConfig;
        RecorderCore.setMirror(recordConfig.mirrored);
        if (host != null) {
            host.applyConfig(recordConfig);
        }
    }

    /**
     * Shows the camera in the container and tells the listener what happens.
     */
    public static synchronized void bindPreview(ViewGroup container, RecordListener listener) {
        Context context = container.getContext();
        if (host == null || !host.hasContext(context)) {
            if (host != null) {
                host.release();
            }
            host = new RecorderHost(context, config);
            RecorderCore.setHost(host);
        }
        host.bindPreview(container, listener);
    }

    /**
     * The handler the preview's touches go to.
     */
    public static synchronized void bindGestureHandler(TouchRecorder handler) {
        if (host != null) {
            host.setTouchHandler(handler);
        }
    }

    /**
     * The camera to open (its number among the device's cameras).
     */
    public static synchronized void setCameraId(int cameraId) {
        if (host != null) {
            host.setCameraId(cameraId);
        }
    }

    /**
     * Lets the preview of the context go: stops recording, closes the camera.
     */
    public static synchronized void unregister(Context context) {
        if (host != null && host.hasContext(context)) {
            host.release();
            host = null;
            RecorderCore.setHost(null);
        }
    }

    /**
     * The turn of the device (0, 90, 180, 270); recordings are made upright for it.
     */
    public static synchronized void setRotation(int degrees) {
        rotation = degrees;
        if (host != null) {
            host.setRotation(degrees);
        }
    }

    static int getRotation() {
        return rotation;
    }

    /**
     * Records to the target: a file, or a stream address when a stream key is given.
     */
    public static synchronized void startRecord(String target, String streamKey) {
        if (host != null) {
            host.startRecord(target, streamKey);
        }
    }

    /**
     * Ends the recording and keeps its file; 0 when a stop was asked, -1 when nothing records.
     */
    public static synchronized int stopCapture() {
        return host != null ? host.stopCapture(false) : -1;
    }

    /**
     * Ends the recording and drops its file; 0 when a stop was asked, -1 when nothing records.
     */
    public static synchronized int cancelCapture() {
        return host != null ? host.stopCapture(true) : -1;
    }

    /**
     * Ends the segment being recorded and keeps its file, as stopCapture: the listener then hears
     * onSegmentRecorded, whose autoNext LiveCameraActivity sets just before.
     */
    public static synchronized void resetListeners() {
        stopCapture();
    }

    /**
     * The colour filters of the camera (their ids), in the order setFilter takes them.
     */
    public static synchronized List<String> getCameraList() {
        return host != null ? host.getFilterList() : Collections.<String>emptyList();
    }

    public static synchronized void setFilter(int position) {
        if (host != null) {
            host.setFilter(position);
        }
    }

    /**
     * The id of the filter the preview is drawn with, 0 for none.
     */
    static synchronized int getPreviewRestricted() {
        return host != null ? host.getFilterId() : 0;
    }

    /**
     * Frames go through a frame buffer when they are recorded from the GL texture (Android 4.3
     * and later).
     */
    static boolean isFrameBufferEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static synchronized void tapFocus() {
        if (host != null && config.focusEnabled) {
            host.focus();
        }
    }

    /**
     * Whether the camera is closed or busy taking a picture or focusing.
     */
    public static synchronized boolean isCameraBusy() {
        return host == null || host.isCameraBusy();
    }

    public static synchronized boolean hasFlash() {
        return host != null && host.hasFlash();
    }

    public static synchronized boolean isFlashOn() {
        return host != null && host.isFlashOn();
    }

    /**
     * False when the camera can't light.
     */
    public static synchronized boolean setFlash(boolean on) {
        return host != null && host.setFlash(on);
    }

    public static synchronized void switchCamera() {
        if (host != null) {
            host.switchCamera();
        }
    }

    public static synchronized boolean isFrontCamera() {
        return host != null ? host.isFrontCamera() : config.frontCamera;
    }

    /**
     * A photo from the camera, w by h, saved as a JPEG of that quality (0..100); the listener gets
     * onComplete(path).
     */
    public static synchronized void takePicture(String path, int width, int height, int quality) {
        if (host != null) {
            host.takePicture(path, width, height, quality);
        }
    }

    /**
     * The preview as shown, w by h, saved as a JPEG of that quality (0..100); the listener gets
     * onComplete(path).
     */
    public static synchronized void takeSnapshot(String path, int width, int height, int quality) {
        if (host != null) {
            host.takeSnapshot(path, width, height, quality);
        }
    }

    /**
     * Whether the external storage is mounted and has room to record.
     */
    public static boolean isStorageReady() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() >= MIN_FREE_BYTES;
    }

    /**
     * The recorder engine's option, given to each recorder as it starts.
     */
    public static boolean isOptionEnabled() {
        return RecorderCore.isInitOptionEnabled();
    }

    public static void setOptionEnabled(boolean enabled) {
        RecorderCore.setInitOptionEnabled(enabled);
    }
}
