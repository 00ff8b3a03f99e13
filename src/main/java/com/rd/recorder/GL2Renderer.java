/*
 * Renders camera preview frames through a native filter pipeline on the GL thread. On surface
 * creation it makes a native texture, wraps it in a SurfaceTexture, loads filters from assets and
 * notifies the host. onDrawFrame then steps through a state machine: IDLE waits one frame,
 * RELEASED waits for positive capture and preview sizes and configures the native side, and
 * INITIALIZED renders. Each rendered frame draws the face overlay, latches the camera image,
 * renders into buffer and hands the result to host.onFrameRendered. A FrameProvider bitmap is
 * fetched through the handler and passed to initilizeCustomFrameBmp under the instance monitor
 * that rendering also holds.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;

import com.rd.lib.utils.LogUtil;
import com.rd.recorder.util.Logger;
import com.rd.recorder.opengl.surface.RenderCallback;
import com.rd.recorder.params.VideoParams;

import java.io.IOException;
import java.io.InputStream;

class GL2Renderer implements RenderCallback {
    private static String TAG = "GL2Renderer";

    /* 纹理ID */
    private int textureId;
    /* 保存帧缓冲的对象 */
    private int[] buffer = null;
    /* 默认的帧缓冲对象 */
    private final int[] initialBuffer = new int[]{0, 259};
    /**
     * Created in onSurfaceCreated from textureId, then cleared of its listener, released and
     * nulled in onContentChanged.
     */
    private SurfaceTexture surfaceTexture;

    private boolean facingFront;
    /* 纹理变换矩阵 */
    private final float[] transformMatrix = new float[16];
    /* 主渲染页面对象 */
    private RecorderHost host;

    /*****************************
     * 渲染状态
     ***********************/
    private static final int STATUS_IDLE = 1;
    /**
     * The code compares these with > and >=, so their order IDLE < RELEASED < INITIALIZED must be
     * kept.
     */
    private static final int STATUS_RELEASED = 2;
    private static final int STATUS_INITIALIZED = 3;
    /***************************
     * 当前状态
     *******************/
    private int status;
    /***************************
     * 滤镜的配置
     ******************/
    private int filterConfig;
    /* 由native层使用的句柄 */
    private int m_nNativeHandle;
    private int pendingCount = 0;
    private long timestamp = 0;
    /** 为true时，下一帧只更新纹理，不渲染 */
    public boolean needsRedraw = false;
    /**
     * Capture sizes come from onSurfaceChanged, and preview sizes come from there or from
     * setPreviewSize. The RELEASED state configures only once all four are positive, so the -1 set
     * by resetPreviewSize holds it back.
     */
    private int captureWidth;
    private int captureHeight;
    private int previewWidth;
    private int previewHeight;
    private int counter = 0;
    private boolean bitmapFlag = false;
    private boolean enabled = true;
    private FrameProvider frameSource;
    /**
     * Runs on the handler's looper. A missing or recycled bitmap yields MSG_BITMAP_EMPTY;
     * otherwise the new bitmap is sent with MSG_BITMAP_READY and kept as lastBitmap.
     */
    private Runnable frameTask = new Runnable() {
        @Override
        public final void run() {
            if (frameSource != null) {
                long startTime = System.currentTimeMillis();
                lastFrameTime = startTime;
                Bitmap bitmap = frameSource.getFrame();
                if (bitmap == null || bitmap.isRecycled()) {
                    handler.obtainMessage(MSG_BITMAP_EMPTY).sendToTarget();
                } else {
                    // The previous bitmap is recycled only when a different one arrives, because
                    // recycling the same instance returned twice would destroy the bitmap just
                    // sent.
                    if (lastBitmap != null && lastBitmap != bitmap
                            && !lastBitmap.isRecycled()) {
                        lastBitmap.recycle();
                    }
                    handler.obtainMessage(MSG_BITMAP_READY, bitmap)
                            .sendToTarget();

                    lastBitmap = bitmap;
                }
            } else {
                handler.obtainMessage(MSG_BITMAP_EMPTY).sendToTarget();
            }
        }
    };

    private long lastFrameTime;
    /* action 安全开关 */
    private Object lock = new Object();
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this renderer, and frameTask runs there too.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BITMAP_READY:
                    // Uses the same monitor as the INITIALIZED branch of onDrawFrame, so the
                    // native custom-frame bitmap never changes in the middle of a render.
                    synchronized (GL2Renderer.this) {
                        initilizeCustomFrameBmp((Bitmap) msg.obj);
                        bitmapReady = true;
                    }
                    break;
                case MSG_BITMAP_EMPTY:
                    synchronized (GL2Renderer.this) {
                        bitmapReady = false;
                        initilizeCustomFrameBmp(null);
                    }
                    break;
                default:
                    break;
            }
            // Drops frameTask runs queued while this message waited, so posts from many draw
            // frames collapse instead of piling up.
            handler.removeCallbacks(frameTask);
        }
    };

    public boolean bitmapReady = false;
    private final int MSG_BITMAP_READY = 56;
    private final int MSG_BITMAP_EMPTY = 57;

    private boolean active = true;
    private int orientation = 0;
    private int idleFrames = 0;
    private Bitmap lastBitmap = null;

    /***************************
     * 渲染对象
     *
     * @param host
     *******************/
    public GL2Renderer(RecorderHost host) {
        this.host = host;
        // When the frame buffer is disabled, buffer is null and getBufferHandle reports 0.
        buffer = RecordConfig.isFrameBufferEnabled() ? initialBuffer : null;
    }

    public final SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * @return 帧缓冲的第一个句柄，没有帧缓冲时为0
     */
    public final int getBufferHandle() {
        return buffer == null ? 0 : buffer[0];
    }

    public final void setBuffer(int[] buffer) {
        this.buffer = buffer;
    }

    /**
     * 设置照相机的前后置
     *
     * @param isCameraIsFacingFront true 表明是前置
     */
    public final void setCameraFacingFront(boolean isCameraIsFacingFront) {
        Logger.log("setCameraIsFacingFront-\u300b" + isCameraIsFacingFront);
        idleFrames = 0;
        facingFront = isCameraIsFacingFront;
        // The native side receives the facing together with the host's current camera rotation.
        setFacingFrontCamera(facingFront, host.getCameraRotation());
    }

    public final void setPreviewSize(int previewWidth, int previewHeight) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            // A configured renderer (3) drops back to RELEASED (2), so the next draw reconfigures
            // with the new size; IDLE (1) is left as it is.
            if(status>= STATUS_RELEASED){
                status = STATUS_RELEASED;
            }
            setStatus(1);
            LogUtil.i(TAG, "setPreviewSize " + previewWidth + "," + previewHeight
                    + ",status:" + status);

            Logger.log(this.toString() + "setPreviewSize " + previewWidth
                    + "," + previewHeight
                    + ",status:" + status);
        }

    }

    /**
     * Despite its name, this forwards the value to the render view's setRenderMode and never
     * touches the status field.
     */
    private void setStatus(int status) {
        host.getRenderView().setRenderMode(status);
    }

    final void resetCounter() {
        counter = 0;

    }

    public final void resetPreviewSize() {
        synchronized (this) {
            previewHeight = -1;
            previewWidth = -1;
        }
    }

    @Override
    public final void onResume() {
        idleFrames = 0;
    }

    @Override
    public final void onPause() {
        idleFrames = 0;
    }

    @Override
    public final void onSurfaceCreated() {
        idleFrames = 0;
        host.surfaceCreated = true;
        // The native texture must exist before the SurfaceTexture can wrap it, and status IDLE
        // makes the first draw wait one frame.
        textureId = initilize();
        surfaceTexture = new SurfaceTexture(textureId);
        status = STATUS_IDLE;

        //加载滤镜
        loadFilters();
        // Filters are loaded before the host gets the texture and EGL context, so they exist when
        // the host starts feeding frames.
        host.onSurfaceTextureCreated(surfaceTexture, EGL14.eglGetCurrentContext());
        setStatus(1);
        host.onRendererReady();
    }

    @Override
    public final void onSurfaceChanged(int width, int height) {
        idleFrames = 0;
        captureWidth = width;
        captureHeight = height;
        VideoParams videoParams = host.getVideoParams();
        int oritentation = host.getDisplayOrientation();
        // Forces reconfiguration on the next draw, because the surface size has changed.
        if (status > STATUS_RELEASED) {
            status = STATUS_RELEASED;
        }
        // For a 1280x720 video at orientation 90, preview becomes 720 wide and 1280 high; at 0 or
        // 180 it stays 1280x720.
        if (oritentation % 180 != 0) {
            previewWidth = videoParams.getHeight();
            previewHeight = videoParams.getWidth();
        } else {
            previewWidth = videoParams.getWidth();
            previewHeight = videoParams.getHeight();
        }
        needsRedraw = true;
        setStatus(1);
    }

    /**
     * 释放SurfaceTexture及native资源
     */
    @Override
    public final void onContentChanged() {
        idleFrames = 0;
        host.surfaceCreated = false;
        // Recording, preview and camera are stopped before the SurfaceTexture they feed is
        // released; the native state is freed last.
        host.stopRecord();
        host.stopPreview();
        host.releaseCamera();
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        setStatus(1);
        release();
    }

    public final void requestRender() {
        needsRedraw = true;
    }

    @Override
    public final void onDrawFrame() {
        switch (status) {
            case STATUS_IDLE:
                // The first draw after surface creation only advances the state, so configuration
                // happens one frame later.
                status = STATUS_RELEASED;
                break;
            case STATUS_RELEASED:
                if (previewWidth > 0 && previewHeight > 0 && captureWidth > 0
                        && captureHeight > 0) {
                    synchronized (lock) {
                        orientation = host.getCameraRotation();

                        LogUtil.i(TAG, "Initialize range oritation:" + orientation
                                + ",preview: " + previewWidth + "*" + previewHeight
                                + "----" + captureWidth + "*" + captureHeight);
                        idleFrames = 0;

                        VideoParams prarams = new VideoParams();
                        prarams.setCaptureSize(captureWidth, captureHeight);
                        prarams.setPreviewSize(previewWidth, previewHeight);
                        prarams.setFacingFront(facingFront);
                        filterConfig = initilizeConfiguration(prarams.getConfiguration(),
                                orientation);
                        // On -1 the native configuration failed, status stays RELEASED and the
                        // next frame retries.
                        if (-1 != filterConfig) {
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                            status = STATUS_INITIALIZED;
                        }
                        host.skipRender = false;
                        needsRedraw = true;
                    }
                }
                break;
            case STATUS_INITIALIZED:
                // Render mode 0 is set on every rendered frame, while the resize and lifecycle
                // paths set 1.
                setStatus(0);
                synchronized (this) {
                    // After configuration, a resize or requestRender, or while the host skips
                    // rendering, the frame only clears the overlay and latches the image.
                    if (needsRedraw || host.skipRender) {
                        // 只更新纹理，不输出画面
                        renderFrameFace(null);
                        host.faceBitmap = null;
                        // The latest camera image is still consumed here, so the texture stays
                        // current for the next real render.
                        surfaceTexture.updateTexImage();
                        needsRedraw = false;
                    } else {
                        // The fetched bitmap arrives later through the handler, so it only affects
                        // later frames.
                        handler.post(frameTask);
                        renderFrameFace(host.faceBitmap);
                        surfaceTexture.updateTexImage();
                        surfaceTexture.getTransformMatrix(transformMatrix);
                        // Renders into buffer (or the default target when it is null); the
                        // returned int is forwarded as the frame timestamp and shadows the field
                        // of that name.
                        int timestamp = renderPreivewData(buffer, transformMatrix,
                                RecordConfig.getPreviewRestricted());
                        host.onFrameRendered(EGL14.eglGetCurrentContext(),
                                surfaceTexture, filterConfig,
                                transformMatrix, buffer, timestamp);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * 从assets的filter目录中加载滤镜
     */
    private void loadFilters() {
        try {
            String[] filters = host.getResources().getAssets()
                    .list("filter");
            // With no files under filter the host is told there are no filters, and loading stops.
            if (filters == null || filters.length <= 0) {
                host.onNoFilter();
                return;
            }
            boolean first = true;
            for (int i = 0; i < filters.length; i++) {
                try {
                    String filter = filters[i];
                    // The number before the first dash is the filter id, so a file "3-warm" gives
                    // id 3. A non-numeric prefix throws, the exception is swallowed, that file is
                    // skipped and first stays true for the next one.
                    String[] szs = filter.split("-");
                    if (szs != null && szs.length > 0) {
                        int id = Integer.parseInt(szs[0]);
                        // The host registers the filter before its data loads, so a filter whose
                        // file fails to load is still listed.
                        host.addFilter(id, first);
                        loadFilter(id, "filter/" + filter);
                        first = false;
                    }
                } catch (Exception e) {
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * @param id   滤镜ID
     * @param name assets中的文件路径
     * @return 读取文件出错时为true
     */
    private boolean loadFilter(int id, String name) {
        // The result is true only when reading the asset throws; a native load failure is just
        // logged and still returns false.
        boolean ret = true;
        try {
            InputStream is = host.getResources().getAssets()
                    .open(name);
            byte bytes[] = new byte[is.available()];
            is.read(bytes);
            is.close();
            if (initilizeFilter(id, bytes) < 0) {
                LogUtil.e(TAG, "Initilize camera filter failed!");
            }
            ret = false;
        } catch (Exception e) {
        }
        return ret;
    }

    private native int renderPreivewData(int[] buffer, float[] mvpMatrix, int previewRestricted);

    /**
     * Returns -1 on failure, which onDrawFrame treats as "not configured".
     */
    private native int initilizeConfiguration(int[] pictureSize,
                                              int rotation);

    /**
     * A negative result means the filter bytes were rejected.
     */
    private native int initilizeFilter(int id, byte[] buffer);

    public native void initilizeCustomFrameBmp(Bitmap bitmap);

    private native void setFacingFrontCamera(boolean isFacingFront,
                                             int rotation);

    private native int initilize();

    private native void release();

    public native void renderOSD(Bitmap osd, int renderX, int renderY);

    /**
     * 渲染画面
     */
    public native void renderFrameFace(Bitmap bitmap);




}
