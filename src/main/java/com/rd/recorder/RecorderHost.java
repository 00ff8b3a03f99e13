/*
 * Owns one camera preview for a Context and drives its recordings. bindPreview builds a RecordView
 * around a GL2Renderer; once the texture and EGL context arrive through onSurfaceTextureCreated,
 * onRendererReady posts openCamera, which attaches the camera to that texture. While a Recorder
 * runs, onFrameRendered hands it each drawn frame and an AudioCapture thread feeds it microphone
 * samples. The receiver registered in the constructor turns start and stop broadcasts into
 * RecordListener calls, and pictures and errors are reported through posts to the main looper.
 * release closes the camera, ends recording and unregisters the receiver, and the host is not used
 * after it.
 */
package com.rd.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rd.recorder.params.AudioParams;
import com.rd.recorder.params.VideoParams;
import com.rd.recorder.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * One camera preview with its recorder: opens the camera onto the renderer's texture, records
 * the rendered frames and the microphone, takes pictures, and tells the RecordListener.
 */
@SuppressWarnings("deprecation")
class RecorderHost {
    /**
     * Set by the renderer while its surface lives.
     */
    boolean surfaceCreated;
    /**
     * The renderer then only latches camera frames without drawing them.
     */
    boolean skipRender;
    /**
     * The picture drawn over the next frame, or null.
     */
    Bitmap faceBitmap;

    private final Context context;
    /**
     * Carries listener calls and openCamera onto the main looper; release clears what is still
     * pending.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Its filter matches the start, stop and failure actions, but onRecordResult acts only on
     * start and stop.
     */
    private final BroadcastReceiver resultReceiver;
    /**
     * Filter ids in the order they were reported; each access locks on the list itself.
     */
    private final List<Integer> filterIds = new ArrayList<>();
    private RecordConfig config;
    private RecordView renderView;
    private GL2Renderer renderer;
    private ViewGroup container;
    private RecordListener listener;
    private TouchRecorder touchHandler;
    private Camera camera;
    /**
     * -1 means no particular camera, so chooseCamera picks one by facing.
     */
    private int cameraId = -1;
    private boolean frontCamera;
    private Camera.Size previewSize;
    /**
     * True while an autoFocus or takePicture callback is pending; it blocks focus and pictures
     * meanwhile and is cleared by their callbacks or by releaseCamera.
     */
    private boolean busy;
    private SurfaceTexture surfaceTexture;
    private EGLContext eglContext;
    private Recorder recorder;
    /**
     * Read when a successful stop result arrives: true deletes the file at recordingPath and
     * reports onStop, false reports onSegmentRecorded.
     */
    private boolean cancelling;
    private String recordingPath;
    /**
     * Wall-clock time of the last successful start result; progress and segment durations are
     * measured from it.
     */
    private long recordStartTime;
    private AudioCapture audioCapture;
    private int rotation;
    /**
     * Position in filterIds; a position outside the list gives filter id 0.
     */
    private int filterIndex;

    RecorderHost(Context context, RecordConfig config) {
        this.context = context;
        this.config = config;
        // Only the wanted facing; openCamera replaces it with the facing of the camera really
        // opened.
        this.frontCamera = config.frontCamera;
        // Copied so a host made after RecordConfig.setRotation still records upright.
        this.rotation = RecordConfig.getRotation();
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onRecordResult(intent);
            }
        };
        // Registered on this same context, which release unregisters it from.
        context.registerReceiver(resultReceiver, IntentFactory.createFilter());
    }

    boolean hasContext(Context context) {
        // Identity, not equality: RecordConfig keeps this host only for the very same Context
        // object.
        return this.context == context;
    }

    Resources getResources() {
        return context.getResources();
    }

    RecordView getRenderView() {
        return renderView;
    }

    void applyConfig(RecordConfig recordConfig) {
        config = recordConfig;
        // Only a change of facing acts at once; the size, audio, mirror and focus settings are
        // read again at the next openCamera, startRecord or tap.
        if (frontCamera != recordConfig.frontCamera) {
            frontCamera = recordConfig.frontCamera;
            // Forgets the old id so chooseCamera searches by the new facing.
            cameraId = -1;
            reopenCamera();
        }
    }

    /**
     * Puts a fresh preview surface in the container; the camera opens once its texture exists.
     */
    void bindPreview(ViewGroup container, RecordListener listener) {
        this.listener = listener;
        // A recording of the preview taken away goes with it: a stop still to come drops its file
        cancelling = true;
        releaseCamera();
        removePreview();
        this.container = container;
        renderer = new GL2Renderer(this);
        renderView = new RecordView(context, renderer);
        // The handler is read on each touch; with none the event is not consumed and passes on.
        renderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TouchRecorder handler = touchHandler;
                if (handler != null) {
                    handler.onTouch(event);
                    return true;
                }
                return false;
            }
        });
        // Index 0 keeps the preview behind the container's other children.
        container.addView(renderView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removePreview() {
        if (renderView != null && container != null) {
            container.removeView(renderView);
        }
        renderView = null;
        container = null;
    }

    void setTouchHandler(TouchRecorder handler) {
        touchHandler = handler;
    }

    void setCameraId(int id) {
        if (id != cameraId) {
            cameraId = id;
            reopenCamera();
        }
    }

    void setRotation(int degrees) {
        rotation = degrees;
        // A recorder in use gets the turn at once; otherwise startRecord applies the stored value.
        if (recorder != null) {
            recorder.setRecordOrientation(degrees);
        }
    }

    // ------------------------------------------------------------------ renderer side

    /**
     * How far the camera's frames are turned from the screen's upright.
     */
    int getCameraRotation() {
        Camera.CameraInfo info = getCameraInfo();
        return info != null ? info.orientation : 0;
    }

    /**
     * The turn the frames are shown at on the portrait screen.
     */
    int getDisplayOrientation() {
        Camera.CameraInfo info = getCameraInfo();
        if (info == null) {
            // Until a valid cameraId is known (it is -1 before a camera opens by facing), 90 is
            // assumed.
            return 90;
        }
        // A front camera's turn is taken the other way: orientation 270 gives (360 - 270) % 360 =
        // 90, while a back camera at 90 stays 90, and the modulo keeps 0 at 0.
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation;
    }

    VideoParams getVideoParams() {
        return new VideoParams(config.width, config.height);
    }

    void onSurfaceTextureCreated(SurfaceTexture texture, EGLContext context) {
        // The camera previews into this texture, and a recording shares this EGL context.
        surfaceTexture = texture;
        eglContext = context;
        texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                RecordView view = renderView;
                if (view != null) {
                    // The view is read once, so removePreview setting it to null between the check
                    // and the call can't be hit.
                    view.requestRender();
                }
            }
        });
        if (recorder != null) {
            // A recorder already made switches to the new context.
            recorder.setEglContext(context);
        }
    }

    /**
     * The renderer can take frames: the camera opens onto its texture.
     */
    void onRendererReady() {
        // The camera is opened from the main looper, not the caller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    void onNoFilter() {
        synchronized (filterIds) {
            filterIds.clear();
        }
    }

    void addFilter(int id, boolean first) {
        synchronized (filterIds) {
            // A first entry starts a fresh list, so a repeated report replaces the old ids rather
            // than adding to them.
            if (first) {
                filterIds.clear();
            }
            filterIds.add(id);
        }
    }

    List<String> getFilterList() {
        List<String> list = new ArrayList<>();
        synchronized (filterIds) {
            for (Integer id : filterIds) {
                list.add(String.valueOf(id));
            }
        }
        return list;
    }

    void setFilter(int position) {
        filterIndex = position;
    }

    int getFilterId() {
        synchronized (filterIds) {
            // With ids [3, 7], position 1 gives 7 and position 2 gives 0.
            return filterIndex >= 0 && filterIndex < filterIds.size() ? filterIds.get(filterIndex) : 0;
        }
    }

    /**
     * A frame was drawn into the frame buffer: it is handed to the recorder while recording.
     */
    void onFrameRendered(EGLContext context, SurfaceTexture texture, int filterConfig, float[] matrix,
                         int[] buffer, int timestamp) {
        // Read once into a local, so a release that nulls the field mid-call can't be hit here.
        Recorder current = recorder;
        if (current != null && current.isRecording()) {
            current.setEglContext(context);
            // Only the second entry of the buffer array is used, as the texture id, and only when
            // it exists.
            if (buffer != null && buffer.length > 1) {
                current.setTextureId(buffer[1]);
            }
            // The matrix is cloned, so later writes to the caller's array do not reach the
            // recorder; the size is that of the config in effect.
            current.encodeTexture(timestamp, matrix.clone(), new int[]{config.width, config.height});
        }
    }

    // ------------------------------------------------------------------ camera

    private Camera.CameraInfo getCameraInfo() {
        // Out-of-range ids, -1 included, give null rather than an exception.
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /**
     * The camera asked for by id, else the first one facing the wanted way, else the first one.
     */
    private int chooseCamera() {
        int count = Camera.getNumberOfCameras();
        // A valid explicit id wins; -1 falls through to the search by facing.
        if (cameraId >= 0 && cameraId < count) {
            return cameraId;
        }
        int wanted = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        // -1 when the device has no camera, which openCamera reports as an error.
        return count > 0 ? 0 : -1;
    }

    private void openCamera() {
        // Nothing happens until both texture and renderer exist, and an open camera is kept rather
        // than opened twice.
        if (camera != null || surfaceTexture == null || renderer == null) {
            return;
        }
        int id = chooseCamera();
        try {
            if (id < 0) {
                throw new RuntimeException("no camera");
            }
            camera = Camera.open(id);
            // Keeps the id actually opened, so getCameraInfo and setCameraId compare against it.
            cameraId = id;
            Camera.CameraInfo info = getCameraInfo();
            // This can differ from the facing asked for when no camera faces that way and
            // chooseCamera fell back to camera 0.
            frontCamera = info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            Camera.Parameters parameters = camera.getParameters();
            previewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            // Continuous video focus is set only when focus is enabled and the camera offers it;
            // otherwise the camera's own default stays.
            if (config.focusEnabled && parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            Logger.log("openCamera failed: " + e);
            // A failure at any step releases what was opened, so camera is null again, and the
            // listener gets -2.
            releaseCamera();
            if (listener != null) {
                listener.onCameraError(-2);
            }
            return;
        }
        renderer.setCameraFacingFront(frontCamera);
        if (previewSize != null) {
            // The frames show turned on the portrait screen
            if (getDisplayOrientation() % 180 != 0) {
                // For example, a back camera at 90 with a 1280x720 preview makes the renderer use
                // 720x1280.
                renderer.setPreviewSize(previewSize.height, previewSize.width);
            } else {
                renderer.setPreviewSize(previewSize.width, previewSize.height);
            }
        }
        if (listener != null) {
            listener.onCameraReady(1);
        }
    }

    /**
     * The camera size whose pixel count is nearest the recording's.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Products are taken in long so large sizes can't overflow int. For 360x640 (230400
        // pixels), 640x480 (76800 off) beats 320x240 (153600 off); the strict comparison keeps the
        // earlier size on a tie.
        long wanted = (long) config.width * config.height;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs((long) size.width * size.height - wanted) < Math.abs((long) best.width * best.height - wanted)) {
                best = size;
            }
        }
        return best;
    }

    private void reopenCamera() {
        // With no camera open nothing happens, and the next openCamera uses the new settings.
        if (camera != null) {
            releaseCamera();
            openCamera();
        }
    }

    void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    void releaseCamera() {
        if (camera != null) {
            // A RuntimeException is only logged, so camera is still set to null.
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                Logger.log("releaseCamera: " + e);
            }
            camera = null;
        }
        // Clears the flag, as a pending focus or picture callback won't come from a released
        // camera.
        busy = false;
    }

    boolean isCameraBusy() {
        return camera == null || busy;
    }

    void focus() {
        if (camera == null || busy) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null || !modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return;
        }
        // Set before asking, so another focus or a picture can't overlap until onAutoFocus clears
        // it.
        busy = true;
        // Auto mode replaces the continuous video focus openCamera may have set, and stays after
        // the focus completes.
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera c) {
                busy = false;
            }
        });
    }

    boolean hasFlash() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    boolean isFlashOn() {
        // The flash counts as on only in torch mode.
        return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    boolean setFlash(boolean on) {
        // hasFlash is false without a camera, so camera is non-null past this point.
        if (!hasFlash()) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return true;
    }

    void switchCamera() {
        // Flips the facing and forgets the id; with no camera open, the next openCamera picks by
        // the new facing.
        frontCamera = !frontCamera;
        cameraId = -1;
        if (camera != null) {
            reopenCamera();
        }
    }

    boolean isFrontCamera() {
        return frontCamera;
    }

    // ------------------------------------------------------------------ pictures

    void takePicture(final String path, final int width, final int height, final int quality) {
        if (camera == null || busy) {
            return;
        }
        busy = true;
        // The turn is taken now, from the camera that shoots, for use in the later callback.
        final int turn = getDisplayOrientation();
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                busy = false;
                // The camera stops its preview to take a picture, so it is started again here.
                c.startPreview();
                Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (photo != null && turn != 0) {
                    android.graphics.Matrix matrix = new android.graphics.Matrix();
                    matrix.postRotate(turn);
                    Bitmap turned = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                    // createBitmap can return the same bitmap, which must not be recycled.
                    if (turned != photo) {
                        photo.recycle();
                    }
                    photo = turned;
                }
                savePicture(photo, path, width, height, quality);
            }
        });
    }

    void takeSnapshot(final String path, final int width, final int height, final int quality) {
        final RecordView view = renderView;
        if (view == null) {
            return;
        }
        // Run on the GL thread, where the view's context is current for glReadPixels.
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                int w = view.getWidth();
                int h = view.getHeight();
                if (w <= 0 || h <= 0) {
                    return;
                }
                // Four bytes per RGBA pixel: a 1080x1920 view needs 8294400 bytes.
                ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
                GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                pixels.rewind();
                frame.copyPixelsFromBuffer(pixels);
                // GL rows run bottom up
                android.graphics.Matrix flip = new android.graphics.Matrix();
                flip.postScale(1, -1);
                Bitmap upright = Bitmap.createBitmap(frame, 0, 0, w, h, flip, false);
                frame.recycle();
                savePicture(upright, path, width, height, quality);
            }
        });
    }

    /**
     * Crops the picture's middle to the asked shape, scales it to the asked size, saves it and
     * tells the listener on the main thread.
     */
    private void savePicture(Bitmap picture, final String path, int width, int height, int quality) {
        if (picture == null) {
            postError(-1, "picture failed");
            return;
        }
        // The larger ratio makes the crop fill the asked size. A 720x1280 picture asked at 300x300
        // gives scale 0.4167, a 720x720 crop from y = (1280 - 720) / 2 = 280, then scaled to
        // 300x300.
        float scale = Math.max(width / (float) picture.getWidth(), height / (float) picture.getHeight());
        int cropWidth = Math.min(picture.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(picture.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - cropWidth) / 2,
                (picture.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap out = Bitmap.createScaledBitmap(cropped, width, height, true);
        FileOutputStream stream = null;
        try {
            File file = new File(path);
            // Parent directories are made when the path has a parent.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            stream = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (IOException e) {
            // On a write error the listener gets -1 and no onComplete.
            postError(-1, "picture not saved: " + e.getMessage());
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs; after release it is null and the call
                // is dropped.
                if (listener != null) {
                    listener.onComplete(path);
                }
            }
        });
    }

    // ------------------------------------------------------------------ recording

    /**
     * Failures the recorder finds while recording (message 1: record type, error code).
     */
    private final Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled: sound capture stops and the error code in arg2 goes to
            // the listener with an empty message.
            if (msg.what == 1) {
                stopAudio();
                if (listener != null) {
                    listener.onError(msg.arg2, "");
                }
            }
        }
    };

    void startRecord(String target, String streamKey) {
        if (eglContext == null) {
            // The frames are recorded from the preview's GL texture
            postError(-1, "preview not ready");
            return;
        }
        if (recorder == null) {
            // One recorder is made on first use and reused for later recordings until release.
            recorder = new Recorder(context, callbackHandler);
            recorder.checkSdkVersion();
        }
        recorder.setVideoConfig(getVideoParams());
        // Null audio settings when the microphone is off.
        recorder.setAudioConfig(config.audioEnabled ? new AudioParams() : null);
        recorder.setMirror(config.mirrored);
        recorder.setRecordOrientation(rotation);
        // A stream key makes it a live stream (1) to the address; without one the file (2)
        recorder.setRecordType(streamKey != null ? 1 : 2);
        recorder.setStreamKey(streamKey != null ? streamKey : "");
        // The target goes into the process-wide StreamConfig, a file path or a stream address.
        RecorderCore.getStreamConfig().setServer(target);
        recorder.setEglContext(eglContext);
        // Clears any cancel left from an earlier stop or bindPreview, so this recording's file is
        // kept unless cancelled.
        cancelling = false;
        recordingPath = target;
        try {
            recorder.startRecord();
        } catch (RecordException e) {
            // A start that fails at once reaches the listener through onError with the exception's
            // code.
            postError(e.getCode(), e.getMessage());
        }
    }

    int stopCapture(boolean cancel) {
        if (recorder == null || !recorder.isRecording()) {
            return -1;
        }
        // Read by onRecordResult when the stop result arrives.
        cancelling = cancel;
        stopAudio();
        // 0 only says the stop was accepted; the outcome comes later in the stop broadcast.
        return recorder.stopRecord() ? 0 : -1;
    }

    void stopRecord() {
        if (recorder != null && recorder.isRecording()) {
            stopAudio();
            // cancelling is left as it was, so the stop result follows the last request.
            recorder.stopRecord();
        }
    }

    void onRecordInfo(final int recordedTime, int fps) {
        // Wall-clock time since the start result is taken now and used when the recorder reports 0
        // or less.
        final int elapsed = (int) (System.currentTimeMillis() - recordStartTime);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(recordedTime > 0 ? recordedTime : elapsed);
                }
            }
        });
    }

    private void onRecordResult(Intent intent) {
        // A broadcast without a result counts as -1, a failure.
        int result = intent.getIntExtra(IntentFactory.EXTRA_RESULT, -1);
        String info = intent.getStringExtra(IntentFactory.EXTRA_RESULT_INFO);
        if (IntentFactory.ACTION_START_RESULT.equals(intent.getAction())) {
            if (result == 1) {
                // The microphone starts only after the recorder confirms, and the start time is
                // reset for this recording.
                recordStartTime = System.currentTimeMillis();
                if (config.audioEnabled) {
                    startAudio();
                }
                if (listener != null) {
                    listener.onStart();
                }
            } else if (listener != null) {
                listener.onError(result, info);
            }
        } else if (IntentFactory.ACTION_STOP_RESULT.equals(intent.getAction())) {
            // Sound capture ends on every stop result, success or not.
            stopAudio();
            if (result != 1) {
                if (listener != null) {
                    listener.onError(result, info);
                }
            } else if (cancelling) {
                cancelling = false;
                if (recordingPath != null) {
                    // A cancelled recording's file is deleted before onStop.
                    new File(recordingPath).delete();
                }
                if (listener != null) {
                    listener.onStop();
                }
            } else if (listener != null) {
                // The segment length is wall-clock time since the start result: a stop 5200 ms
                // later reports 5200.
                listener.onSegmentRecorded((int) (System.currentTimeMillis() - recordStartTime));
            }
        }
    }

    private void postError(final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(code, message);
                }
            }
        });
    }

    private void startAudio() {
        // Any earlier capture is finished first, so only one thread feeds the recorder.
        stopAudio();
        if (recorder != null) {
            audioCapture = new AudioCapture(recorder, new AudioParams());
            audioCapture.start();
        }
    }

    private void stopAudio() {
        if (audioCapture != null) {
            audioCapture.finish();
            audioCapture = null;
        }
    }

    /**
     * Reads the microphone and hands the samples to the recorder until finished.
     */
    private static final class AudioCapture extends Thread {
        private final Recorder recorder;
        private final AudioParams params;
        /**
         * Volatile, so the false written by finish on another thread ends the read loop.
         */
        private volatile boolean running = true;

        AudioCapture(Recorder recorder, AudioParams params) {
            super("RdAudioCapture");
            this.recorder = recorder;
            this.params = params;
        }

        void finish() {
            running = false;
        }

        @Override
        public void run() {
            int channelConfig = params.getChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            // The minimum size is in bytes; AudioRecord gets twice it and each read fills size / 2
            // samples. A 3584-byte minimum gives a 7168-byte record buffer and reads of 1792
            // samples.
            int size = AudioRecord.getMinBufferSize(params.getSampleRate(), channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // A zero or negative size is an error code, and the thread ends without recording.
            if (size <= 0) {
                return;
            }
            AudioRecord record = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, params.getSampleRate(), channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, size * 2);
                record.startRecording();
            } catch (RuntimeException e) {
                Logger.log("audio capture failed: " + e);
                if (record != null) {
                    record.release();
                }
                return;
            }
            short[] buffer = new short[size / 2];
            try {
                while (running) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        // A short read is copied to its exact length; a full read passes the
                        // buffer itself, which the next read overwrites.
                        short[] samples = read == buffer.length ? buffer : java.util.Arrays.copyOf(buffer, read);
                        recorder.audioEncodeAndTransmit(samples, 0);
                    }
                }
            } finally {
                // The record is stopped and released however the loop ends.
                record.stop();
                record.release();
            }
        }
    }

    /**
     * Stops everything and lets the context go.
     */
    void release() {
        // Taken before stopRecord, whose stopAudio sets the field to null, so the thread can still
        // be joined.
        AudioCapture capture = audioCapture;
        stopRecord();
        if (capture != null) {
            capture.finish();
            try {
                // Waits until the thread has stopped and released its AudioRecord; an interrupt is
                // kept on the current thread.
                capture.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        releaseCamera();
        removePreview();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        listener = null;
        touchHandler = null;
        // Drops pending posts, so no listener call or openCamera runs after release.
        mainHandler.removeCallbacksAndMessages(null);
        try {
            context.unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered any more
        }
    }
}
