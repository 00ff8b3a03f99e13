/*
 * Hosts an OpenGL camera preview that also drives video recording and picture shots. The
 * constructor builds a SurfaceRenderer and a dedicated handler thread. When the renderer reports a
 * camera SurfaceTexture, MSG_WHAT_PREVIEWER_PREPARED is posted, and handleMessage on that thread
 * opens the camera, or for source type 3 loops frame updates. Each camera preview frame then
 * schedules MSG_WHAT_SET_FRAMES so RecorderPreviewUtil pushes the frame through the effect
 * pipeline. Recording starts at once, or is deferred through mPendingRecord until previewer and
 * camera are ready. Shots are requested by setting mShotPictureParam under mShotPictureSync and
 * are finished later by the draw loop, the snapshot listener or Camera.takePicture.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.ExtraDrawFrameInternal;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.FilterParam;
import com.alvaza.recorder.modal.Frame;
import com.alvaza.recorder.modal.FrameGroup;
import com.alvaza.recorder.modal.RecorderVideoConfig;
import com.alvaza.recorder.modal.ShotPictureParam;
import com.alvaza.recorder.utils.CameraSizeUtils;
import com.alvaza.recorder.utils.CameraUtils;
import com.alvaza.recorder.utils.FileLog;
import com.alvaza.recorder.utils.ShotHandler;
import com.alvaza.recorder.utils.Utils;
import com.alvaza.utils.internal.LibsUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the GL view, the Handler.Callback of its own previewer thread, the camera's preview
 * callback and the audio recorder listener at once, so the same fields are touched from the UI
 * thread, the render thread and the previewer thread.
 */
class RecorderPreviewView extends GL2ViewBase implements Handler.Callback, Camera.PreviewCallback, AudioRecorder.AudioRecorderListener {
    public static final String TAG = "RecorderCore(Preview)";
    /**
     * Message codes handled by handleMessage on mPreviewerThread; only MSG_WHAT_PREVIEWER_PREPARED
     * carries a result code in arg1, and MSG_WHAT_ALL_RESOURCE_PAUSE uses arg1 == 1 to request the
     * sync variant of the pause.
     */
    private static final int MSG_WHAT_PREVIEWER_PREPARED = 1;
    private static final int MSG_WHAT_OPEN_CAMERA = 2;
    private static final int MSG_WHAT_SWITCH_CAMERA = 3;
    private static final int MSG_WHAT_SET_FRAMES = 4;
    private static final int MSG_WHAT_ALL_RESOURCE_PAUSE = 5;
    private static final int MSG_WHAT_ALL_RESOURCE_CONTINUE = 6;
    private static final int MSG_WHAT_ALL_RESOURCE_RESET = 7;
    private static final int MSG_WHAT_CLOSE_CAMERA = 8;
    /**
     * mPreviewerPrepared turns true when the renderer has produced a camera SurfaceTexture;
     * mCameraPrepared holds from a successful openCamera until closeCamera. isPreparing and most
     * effect methods gate on these two flags.
     */
    private boolean mPreviewerPrepared, mCameraPrepared;
    /**
     * Volatile because switchCamera reads and sets it on the caller's thread while openCamera
     * clears it on the previewer thread; while true, further switch requests are refused.
     */
    private volatile boolean mCameraSwitching;
    /**
     * Index passed to Camera.open; always 0 or 1 because getNumberOfCameras caps the count at 2
     * and every update wraps with modulo.
     */
    private int mCurrentCameraIndex;
    private Camera.CameraInfo mCurrentCameraInfo;
    private Camera mCurrentCamera;
    private final Handler mPreviewerHandler;
    private HandlerThread mPreviewerThread;
    /**
     * Obtained from RecorderPreviewUtil in onInitialized; it is the camera's preview target and
     * the source of the texture transform matrix handed to extra-draw callbacks.
     */
    private SurfaceTexture mCameraSurfaceTexture;
    private Recorder mRecorder;
    /**
     * prepare audio recorder to record
     */
    private AudioRecorder mAudioRecorder;
    /**
     * Set by startRecord while isPreparing is true; openCamera checks it after the camera is ready
     * and calls onStartRecord, which clears it.
     */
    private boolean mPendingRecord;
    private SurfaceRenderer mRenderer;
    /**
     * Display rotation of the open camera, computed in openCamera; used as the camera frame
     * rotation and, plus 180, as the ExtraDrawFrame rotation.
     */
    private int mCameraDegrees;
    /**
     * record Orientation
     */
    private int mOrientation;
    private byte[] mCallbackBuffer;
    /**
     * True from the first successful prepared message until the next openCamera reports
     * onPrepared, so onPrepared fires once per renderer initialization and not on every camera
     * switch or reopen.
     */
    private boolean mPreviewAndCameraPreparedFirst;
    /**
     * Width and height given to the constructor; fixRendererAsp uses their ratio only when the
     * config carries no video aspect ratio.
     */
    private int[] mWh;
    /**
     * Lock for mShotPictureParam, taken by shot requests on the caller's thread, by draw callbacks
     * on the render thread and by the focus callbacks.
     */
    private final Object mShotPictureSync = new Object();
    /**
     * True while a shot is outstanding; new shot requests return false or are ignored until
     * takePicture's callback or savePicture clears it.
     */
    private boolean mPictureShooting;
    /**
     * camera是否开启了闪光灯，默认关闭
     */
    private boolean mEnableFlashMode;
    /**
     * Pending shot request; null means no frame or camera capture is to be taken.
     */
    private ShotPictureParam mShotPictureParam;
    /**
     * Set in onDrawFrameBegin for the frame that will be captured, then read in onDrawFrame of the
     * same frame to grab the unprocessed camera image.
     */
    private boolean shotFrame;
    private CameraHelper mCameraHelper = new CameraHelper();
    /**
     * Delay in ms used when onPreviewFrame schedules MSG_WHAT_SET_FRAMES; effect additions set it
     * to 100 and the handler resets it to 0 when the message runs, so only the next frame push
     * after an addition is delayed.
     */
    private int mSetFramesDelayTime;

    /**
     * 是否暂停setFrames
     */
    private boolean mPauseSetFrames;
    /**
     * Created lazily by getCameraMedia and passed to updateCameraFrame whenever the camera frame
     * is rebuilt.
     */
    private CameraMedia mCameraMedia;
    private final RecorderPreviewUtil mRecorderPreviewUtil;
    /**
     * Optional zoom handler given the new Camera on each open and asked for the zoom value in
     * setCameraParameters.
     */
    private ICameraZoomHandler mCameraZoomHandler;
    private Frame mWatermarkFrame;

    /**
     * Renderer setup must come before RecorderPreviewUtil is built because the util receives
     * mRenderer; in edit mode initRenderer is skipped and mRenderer stays null. In simulate-record
     * mode no Recorder is created, which is why many methods below check mRecorder for null.
     */
    public RecorderPreviewView(Context context, int[] wh) {
        super(context);
        mWh = wh;
        if (!isInEditMode()) {
            initRenderer(false, 0, 8);
        }
        mPreviewerThread = new HandlerThread("RecorderPThread-" + hashCode());
        mPreviewerThread.start();
        mPreviewerHandler = new Handler(mPreviewerThread.getLooper(), this);
        if (!getConfig().isEnableSimulateRecord()) {
            mRecorder = new Recorder(RecorderManager.get().getRecorderSourceType());
            // A Recorder error also stops audio capture, so no more PCM is sent into the failed
            // recorder through audioEncodeAndTransmit.
            mRecorder.setListener(new Recorder.RecorderListener() {
                @Override
                public void onError(int errCode, String errMsg) {
                    if (mAudioRecorder != null) {
                        mAudioRecorder.stopRecord();
                        mAudioRecorder = null;
                    }
                }
            });
        }
        mRecorderPreviewUtil = new RecorderPreviewUtil(getContext(), mRenderer, mRecorder, mPreviewerHandler);
    }

    public RecorderPreviewUtil getRecorderPreviewUtil() {
        return mRecorderPreviewUtil;
    }

    /**
     * When the configured ratio is NaN, derives a video size with 720 on the short side from mWh.
     * Example: mWh {1080, 1920} gives aspect 0.5625, which is below 1, so the size becomes 720 x
     * 1280 (720 / 0.5625). A 0 by 0 mWh gives NaN and the NaN ratio is passed through unchanged.
     */
    private void fixRendererAsp() {
        float aspectRatio = getConfig().getVideoAspectRatio();
        if (Float.isNaN(aspectRatio)) {
            float aspect = 1.0f * mWh[0] / mWh[1];
            if (!Float.isNaN(aspect)) {
                if (aspect >= 1) {
                    getConfig().setVideoSize((int) (720f * aspect), 720);
                } else {
                    getConfig().setVideoSize(720, (int) (720f / aspect));
                }
                aspectRatio = getConfig().getVideoAspectRatio();
            }
            LogUtil.i(TAG, "fixRendererAsp: fixed " + aspectRatio + " " + aspect + " mWh:" + Arrays.toString(mWh));
        }
        mRenderer.setAspectRatio(aspectRatio);
    }

    /**
     * Throws if the native library is not loaded, since the renderer depends on it. Fit modes map
     * to renderer layout modes 0, 1 and 2; any other value keeps the renderer's default. Aspect
     * ratio and max side are set before the listeners and before setRenderer starts the GL thread.
     */
    @Override
    protected void initRenderer(boolean translucent, int depth, int stencil) {
        if (!LibsUtils.isLibraryLoaded()) {
            throw new IllegalStateException("RecorderCore not initialized!");
        }
        setEGLContextClientVersion(3);
        setEGLConfigChooser(translucent, depth, stencil);
        mRenderer = new SurfaceRenderer(this);
        AspectRatioFitMode aspectRatioFitMode = getConfig().getAspectRatioFitMode();
        if (aspectRatioFitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            mRenderer.setLayoutMode(0);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            mRenderer.setLayoutMode(1);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            mRenderer.setLayoutMode(2);
        }
        fixRendererAsp();
        calcRendererMaxSide();
        mRenderer.setStateListener(new SurfaceRenderer.RendererStateListener() {
            // Runs when a new surface is being set up; clearing both flags forces the prepared
            // message and the one-time onPrepared report to happen again for this surface.
            @Override
            public void onInitializing(SurfaceRenderer renderer, int surfaceWidth, int surfaceHeight) {
                mPreviewerPrepared = false;
                mPreviewAndCameraPreparedFirst = false;
                mRecorderPreviewUtil.initialize(surfaceWidth, surfaceHeight);
                LogUtil.i(TAG, String.format("onInitializing size:(%d,%d)", surfaceWidth, surfaceHeight));
            }

            // Result code 1 means success, -6 means the util produced no camera SurfaceTexture;
            // the code travels to the previewer thread, where a failure is reported through
            // RecorderManager.onPrepared.
            @Override
            public void onInitialized(SurfaceRenderer renderer) {
                mCameraSurfaceTexture = mRecorderPreviewUtil.getCameraSurfaceTexture();
                int result = 1;
                if (mCameraSurfaceTexture == null) {
                    result = -6;
                }
                if (result == 1 && !getConfig().isEnableSimulateRecord()
                        && mRecorder != null) {
                    mRecorder.applyConfig(renderer);
                    // eglGetCurrentContext is read on the render thread, where the renderer's
                    // context is current, so the Recorder's encoder can share it; below API 17
                    // EGL14 is unavailable and this step is skipped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mRecorder.initializeTransmit(EGL14.eglGetCurrentContext());
                    }
                }
                mPreviewerHandler.obtainMessage(MSG_WHAT_PREVIEWER_PREPARED, result, 0).sendToTarget();
            }

            // Returns 1 to ask the renderer to capture this frame when a shot needs no focus wait
            // (or focus has finished) and does not use the camera. For a camera shot it posts
            // takePicture to the UI thread once, guarded by cameraTaked, and keeps drawing
            // normally by returning 0.
            @Override
            public int onDrawFrameBegin(SurfaceRenderer renderer) {
                synchronized (mShotPictureSync) {
                    if (null != mShotPictureParam) {
                        if (!mShotPictureParam.checkAutoFocus || mShotPictureParam.autoFocused) {
                            if (!mShotPictureParam.useCameraTakePicture) {
                                shotFrame = true;
                                return 1;
                            } else if (!mShotPictureParam.cameraTaked) {
                                mShotPictureParam.cameraTaked = true;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (mShotPictureSync) {
                                            takePicture();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                // Every frame that is not the capture frame clears the flag, so onDrawFrame copies
                // the original image only for the captured frame.
                shotFrame = false;
                if (RecorderManager.get().getExtraDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.get().getExtraDrawListener()).onDrawFrameBegin();
                }
                return 0;
            }

            // The extra-draw listener takes precedence; the texture callback gets its end
            // notification only when no extra-draw listener of the extended type is set.
            @Override
            public void onDrawFrameEnd(SurfaceRenderer renderer, long texture) {
                if (RecorderManager.get().getExtraDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.get().getExtraDrawListener()).onDrawFrameEnd();
                } else if (RecorderManager.get().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderManager.get().getTextureCallBack()).onDrawFrameEnd();
                }
            }

            // Detaches the frame listener and the Recorder's transmit link before the GL context
            // they depend on goes away.
            @Override
            public void onDestroyed(SurfaceRenderer renderer) {
                if (null != mCameraSurfaceTexture)
                    mCameraSurfaceTexture.setOnFrameAvailableListener(null);
                if (RecorderManager.get().getExtraDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.get().getExtraDrawListener()).onDestroyed();
                }
                if (!getConfig().isEnableSimulateRecord()
                        && mRecorder != null) {
                    mRecorder.uninitializeTransmit();
                }
            }
        });
        mRenderer.setOnInfoListener(new SurfaceRenderer.OnInfoListener() {
            @Override
            public void onInfo(SurfaceRenderer renderer, int what, int extra, Object obj) {
                RecorderManager.get().onRecorderInfo(what, extra, obj);
            }
        });
        mRenderer.setExtraDrawListener(new SurfaceRenderer.ExtraDrawListener() {
            private ExtraDrawFrame mExtraDrawFrame;
            private float[] mTextureTransformMatrix = new float[16];

            // Fills the transform from the camera SurfaceTexture and describes the frame with the
            // configured preview size; the rotation is mCameraDegrees plus 180, so 90 becomes 270.
            private void initFrame(ExtraDrawFrame extraDrawFrame, float[] transform, int textureId, int flags) {
                mCameraSurfaceTexture.getTransformMatrix(transform);
                extraDrawFrame.textureId = textureId;
                extraDrawFrame.width = getConfig().getPreviewWidth();
                extraDrawFrame.height = getConfig().getPreviewHeight();
                extraDrawFrame.degress = mCameraDegrees + 180;
                extraDrawFrame.flags = flags;
            }

            // Copies the current camera texture into a new bitmap, swapping width and height when
            // the rotation is 90 or 270. Example: preview 1280 x 720 with mCameraDegrees 90 gives
            // rotation 270, so the bitmap is 720 x 1280.
            private Bitmap shotOriginal(SurfaceRenderer renderer, int textureId, int flags) {
                float[] transform = new float[16];
                ExtraDrawFrame extraDrawFrame = new ExtraDrawFrame();
                extraDrawFrame.internalObj = new ExtraDrawFrameInternal(renderer);
                initFrame(extraDrawFrame, transform, textureId, flags);
                int width, height;
                if (extraDrawFrame.degress % 180 == 90) {
                    width = extraDrawFrame.height;
                    height = extraDrawFrame.width;
                } else {
                    width = extraDrawFrame.width;
                    height = extraDrawFrame.height;
                }
                // Rebuilds the size with the long side equal to the larger dimension and the short
                // side scaled by the same ratio; for 720 x 1280 this yields 720 x 1280 again.
                int max = Math.max(width, height);
                int w, h;
                if (width > height) {
                    w = max;
                    h = (int) (w * height * 1.0f / width);
                } else {
                    h = max;
                    w = (int) (h * width * 1.0f / height);
                }
                if (width >= w) {
                    width = w;
                    height = h;
                }
                return getBitmap(extraDrawFrame, width, height);
            }

            // Returns the texture id the renderer should use next, or 0 to keep its own when
            // neither an extra-draw listener nor a texture callback is registered.
            @Override
            public long onDrawFrame(SurfaceRenderer renderer, int textureId, int flags, Object obj) {
                long newTextureId = 0;
                if (shotFrame) {
                    synchronized (mShotPictureSync) {
                        if (null != mShotPictureParam) {
                            // The original image is captured only once per shot and only when an
                            // original path was requested; the bitmap is later mirrored or rotated
                            // by fixShotOriginal.
                            if (!TextUtils.isEmpty(mShotPictureParam.originalPath) &&
                                    null == mShotPictureParam.mOriginalBmp) {
                                mShotPictureParam.mOriginalBmp = shotOriginal(renderer, textureId, flags);
                            }
                        }
                    }
                }
                // Read once: the listener may be removed from another thread while this frame draws.
                ExtraDrawFrameListener extraDrawListener = RecorderManager.get().getExtraDrawListener();
                // The ExtraDrawFrame and transform array are reused across frames and refilled
                // each time by initFrame.
                if (null != extraDrawListener) {
                    if (null == mExtraDrawFrame) {
                        mExtraDrawFrame = new ExtraDrawFrame();
                        mExtraDrawFrame.internalObj = new ExtraDrawFrameInternal(renderer);
                    }
                    initFrame(mExtraDrawFrame, mTextureTransformMatrix, textureId, flags);
                    newTextureId = extraDrawListener.onDrawFrame(mExtraDrawFrame, mRecorderPreviewUtil.getPts(), null);
                    // glFinish makes sure the callback's rendering into a different texture has
                    // completed before the renderer samples it.
                    if (newTextureId > 0 && newTextureId != textureId) {
                        GLES20.glFinish();
                    }
                } else if (null != RecorderManager.get().getTextureCallBack()) {
                    mCameraSurfaceTexture.getTransformMatrix(mTextureTransformMatrix);
                    newTextureId = RecorderManager.get().getTextureCallBack().onDrawFrame(textureId, mTextureTransformMatrix, flags);
                    if (newTextureId > 0 && newTextureId != textureId) {
                        GLES20.glFinish();
                    }
                }
                return newTextureId;
            }
        });
        mRenderer.setSnapshotListener(new SurfaceRenderer.SnapshotListener() {
            // Hands the renderer's snapshot to doShotPicture only once the focus condition of the
            // pending shot is satisfied; otherwise the bitmap is not used here.
            @Override
            public void onSnapshot(SurfaceRenderer renderer, final Bitmap tmpBitmap) {
                synchronized (mShotPictureSync) {
                    if (null != mShotPictureParam) {
                        if (!mShotPictureParam.checkAutoFocus || mShotPictureParam.autoFocused)
                            doShotPicture(tmpBitmap);
                    }
                }
            }
        });
        setRenderer(mRenderer);
    }

    /**
     * Allocates an ARGB_8888 bitmap of the requested size and lets the frame fill it from its
     * texture.
     */
    private Bitmap getBitmap(ExtraDrawFrame extraDrawFrame, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        extraDrawFrame.asBitmap(bitmap);
        return bitmap;
    }

    /**
     * 计算最大边
     */
    private void calcRendererMaxSide() {
        // The max side is the largest of the screen's long side, 1280, the configured preview max
        // side and the output max side. Example: a 1080 x 2340 screen with both config maxima
        // below 2340 gives 2340.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int maxSide = Math.max(screenWidth, screenHeight);
        int newMaxSide = Math.max(maxSide, 1280);
        newMaxSide = Math.max(getConfig().getPreviewMaxSide(), newMaxSide);
        newMaxSide = Math.max(getConfig().getOutputMaxSide(), newMaxSide);
        mRenderer.setMaxSide(newMaxSide);
    }

    /**
     * Synchronized on this, the same lock as openCamera and closeCamera, so teardown cannot
     * interleave with a camera open in progress; resetSize runs before the base class destroys the
     * surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            stopPreviewAndRecord();
            if (mRenderer != null) {
                mRenderer.resetSize();
            }
            super.surfaceDestroyed(holder);
        }
    }

    /**
     * 销毁RecorderPreviewView
     */
    public void onDestroy() {
        // Order matters: stop recording and preview, release the Recorder, quit and join the
        // previewer thread so no message runs afterwards, then release the renderer and effects.
        stopPreviewAndRecord();
        if (mRecorder != null)
            mRecorder.cleanUp();
        if (mPreviewerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mPreviewerThread.quitSafely();
            } else {
                mPreviewerThread.quit();
            }
            try {
                mPreviewerThread.join();
            } catch (InterruptedException e) {
            }
            mPreviewerThread = null;
        }
        if (null != mRenderer) {
            mRenderer.release();
            mRenderer = null;
        }
        // Closes the camera directly because the close message queued by stopPreview may never run
        // once the thread has quit.
        closeCamera();
        if (mRecorderPreviewUtil != null)
            mRecorderPreviewUtil.getBlendEffectUtil().clearBlendEffects();
        if (null != mRecorderPreviewUtil) mRecorderPreviewUtil.release();
    }

    /**
     * Clearing every pending message also cancels delayed focus fallbacks and frame pushes before
     * the close request is queued.
     */
    private synchronized void stopPreviewAndRecord() {
        if (isRecording()) {
            stopRecord();
        }
        mPreviewerHandler.removeCallbacksAndMessages(null);
        stopPreview();
    }

    /**
     * Does nothing until the previewer is prepared; the prepared message calls it again. Removing
     * earlier open requests keeps a burst of calls from opening the camera twice.
     */
    private void startPreview() {
        if (mPreviewerPrepared) {
            if (RecorderManager.get().getRecorderSourceType() == 3) {
                mPreviewerHandler.sendEmptyMessage(MSG_WHAT_SET_FRAMES);
            } else {
                mPreviewerHandler.removeMessages(MSG_WHAT_OPEN_CAMERA);
                mPreviewerHandler.obtainMessage(MSG_WHAT_OPEN_CAMERA).sendToTarget();
            }
        }
    }

    /**
     * Cancels pending frame pushes and any earlier close request so exactly one close runs on the
     * previewer thread.
     */
    private void stopPreview() {
        mPreviewerHandler.removeMessages(MSG_WHAT_SET_FRAMES);
        mPreviewerHandler.removeMessages(MSG_WHAT_CLOSE_CAMERA);
        mPreviewerHandler.obtainMessage(MSG_WHAT_CLOSE_CAMERA).sendToTarget();
    }

    /**
     * 开始录制
     *
     * @param path    视频文件保存路径
     * @param speed   画面播放的速度
     * @param pathYUV
     */
    public void startRecord(String path, String pathYUV, double speed) throws RecorderStateException {
        // Throws code -4 if a recording is already running. Simulate mode only notifies and flags
        // the util; real mode configures path, speed and orientation first so a deferred start
        // through mPendingRecord uses them.
        if (isRecording())
            throw new RecorderStateException(-4, "Recording...");
        Log.d(TAG, "startRecord(" + speed + "): " + path);
        mRecorderPreviewUtil.setRecordSpeed(speed);
        if (getConfig().isEnableSimulateRecord()) {
            RecorderManager.get().onSyncRecordBegin(1, null);
            mRecorderPreviewUtil.setSimulateRecord(true);
        } else {
            mRecorder.setPath(path, pathYUV, speed);
            mRecorder.setRecordOrientation(getRecordOrientation());
            if (isPreparing()) {
                mPendingRecord = true;
            } else {
                onStartRecord();
            }
        }
    }

    /**
     * 停止录制
     *
     * @return
     */
    public boolean stopRecord() {
        // Speed returns to 1 and resources are paused on the previewer thread; the audio recorder
        // is stopped before the video recorder so no PCM arrives after stopRecord.
        mRecorderPreviewUtil.setRecordSpeed(1.0f);
        mPreviewerHandler.sendEmptyMessage(MSG_WHAT_ALL_RESOURCE_PAUSE);
        if (getConfig().isEnableSimulateRecord()) {
            mRecorderPreviewUtil.setSimulateRecord(false);
            RecorderManager.get().onRecordEnd(1, null);
            return true;
        } else {
            if (mAudioRecorder != null) {
                mAudioRecorder.stopRecord();
                mAudioRecorder = null;
            }
            return mRecorder.stopRecord(true);
        }
    }

    /**
     * 暂停当前录制，再次开启录制{@link #continueRecord()}
     *
     * @return
     */
    public int pauseRecord() {
        // Returns -1 when there is no Recorder, as in simulate mode; otherwise the Recorder's own
        // result.
        int result = -1;
        if (mRecorder != null)
            result = mRecorder.pauseRecord();
        return result;
    }

    /**
     * 继续录制
     *
     * @return
     */
    public int continueRecord() {
        int result = -1;
        if (mRecorder != null)
            result = mRecorder.continueRecord();
        return result;
    }

    /**
     * 重置录制
     */
    public void resetRecord() {
        // Runs on the previewer thread so the reset is ordered with other queued resource
        // messages.
        mPreviewerHandler.sendEmptyMessage(MSG_WHAT_ALL_RESOURCE_RESET);
    }

    /**
     * Same pause message as stopRecord but with arg1 1, selecting the sync variant in
     * pauseAllResource.
     */
    public void syncRecord() {
        mPreviewerHandler.obtainMessage(MSG_WHAT_ALL_RESOURCE_PAUSE, 1, 0).sendToTarget();
    }

    /**
     * With an audio config and no audio recorder yet, audio starts before video; any failure stops
     * both and reports -3. Otherwise video starts only when there is no audio recorder or it
     * reports an active record state, and a start failure reports -4. mPendingRecord is cleared on
     * every path.
     */
    private void onStartRecord() {
        if (mRecorder == null)
            return;
        mRecorder.setForcedCancel(false);
        mRecorder.setPreparing(true);
        if (RecorderManager.get().getWholeRecorderConfig().getAudioConfig() != null && mAudioRecorder == null) {
            try {
                mAudioRecorder = new AudioRecorder(RecorderManager.get().getWholeRecorderConfig().getAudioConfig(), this);
                mAudioRecorder.startRecord();
                mRecorder.startRecord();
            } catch (Exception e) {
                if (mAudioRecorder != null)
                    mAudioRecorder.stopRecord();
                mRecorder.setPreparing(false);
                mRecorder.stopRecord(false);
                mAudioRecorder = null;
                RecorderManager.get().sendRecordingFailed(-3, "Audio recorder start failed," + e.getMessage());
                FileLog.writeThrowable(e);
            }
        } else if (mAudioRecorder == null || mAudioRecorder.getRecordState()) {
            try {
                mRecorder.startRecord();
            } catch (RecorderStateException e) {
                RecorderManager.get().sendRecordingFailed(-4, "Audio recorder start failed," + e.getMessage());
            }
        }
        mPendingRecord = false;
    }

    @Override
    public void setAudioRecording(boolean isRecording) {
        mRecorder.setAudioRecording(isRecording);
    }

    @Override
    public void onAudioRecordFailed() {
        mRecorder.setForcedCancel(true);
        mRecorder.setPreparing(false);
        mRecorder.stopRecord(false);
        mAudioRecorder = null;
        RecorderManager.get().sendRecordingFailed(-3, "Audio recorder start failed,");
    }

    @Override
    public void audioEncodeAndTransmit(short[] pcm, int len) {
        int retCode = mRecorder.audioEncodeAndTransmit(pcm, len);
        // A non-positive native return code means the PCM chunk was not encoded; it is only logged
        // and recording continues.
        if (retCode <= 0) {
            Log.w(TAG, "Audio encode failed," + ErrorInfo.fromNativeCode(retCode).strErrorInfo);
        }
    }

    /**
     * Orientation changes are ignored while recording, so one file keeps one orientation; with no
     * Recorder (simulate mode) the value never changes.
     */
    public void setOrientation(int orientation) {
        if (mRecorder != null && !mRecorder.isRecording() && mOrientation != orientation) {
            mOrientation = orientation;
        }
    }

    public int getRecordOrientation() {
        // Reduces to 0..359 for non-negative input and turns 90 into 270 and 270 into 90, leaving
        // 0 and 180 alone. Example: 450 becomes 90 and then 270.
        int orientation = mOrientation % 360;
        if (orientation % 180 != 0) {
            orientation = (orientation + 180) % 360;
        }
        return orientation;
    }

    /**
     * 是否处于编码状态
     *
     * @return true 等待开始录制 false 准备就绪
     */
    public boolean isPreparing() {
        // For source type 3 no camera is opened, so only the previewer and the Recorder's own
        // preparing state count.
        boolean preparing;
        if (RecorderManager.get().getRecorderSourceType() == 3) {
            preparing = !mPreviewerPrepared || (mRecorder != null && mRecorder.isPreparing());
        } else {
            preparing = !mPreviewerPrepared || !mCameraPrepared || (mRecorder != null && mRecorder.isPreparing());
        }
        return preparing;
    }

    /**
     * 是否正在录制
     *
     * @return
     */
    @Override
    public boolean isRecording() {
        // Uses the util's state, so it also reports simulated recordings.
        return mRecorderPreviewUtil != null && mRecorderPreviewUtil.isRecording();
    }

    /**
     * 录制状态
     * 是否处于暂停状态
     *
     * @return
     */
    public boolean isPausing() {
        return mRecorder != null && mRecorder.isPausing();
    }

    public synchronized boolean isShooting() {
        return mPictureShooting;
    }

    /**
     * get current Recorder
     *
     * @return
     */
    public Recorder getRecorder() {
        return mRecorder;
    }

    /**
     * 是否已经静音
     *
     * @return
     */
    public boolean isMute() {
        return mRecorder != null && mRecorder.isAudioMute();
    }

    /**
     * 设置静音
     *
     * @param mute
     */
    public void setMute(boolean mute) {
        if (mRecorder != null) {
            mRecorder.setAudioMute(mute);
        }
    }

    public void setCameraZoomHandler(ICameraZoomHandler cameraZoomHandler) {
        this.mCameraZoomHandler = cameraZoomHandler;
    }

    /**
     * Only source type 0 supports switching. The facing flag for the next index is written at
     * once, then the previewer thread closes the camera and opens that same next index. With one
     * camera the index wraps to 0 and the same camera is reopened.
     */
    public boolean switchCamera() {
        if (mPreviewerHandler != null && RecorderManager.get().getRecorderSourceType() == 0) {
            if (mCameraSwitching) {
                Log.w(TAG, "Camera switching...");
                return false;
            }
            mCameraSwitching = true;
            checkCameraInfo((mCurrentCameraIndex + 1) % getNumberOfCameras());
            mPreviewerHandler.obtainMessage(MSG_WHAT_SWITCH_CAMERA).sendToTarget();
            return true;
        } else {
            return false;
        }
    }

    public boolean isFacingFront() {
        return getConfig().getVideoConfiguration().getCameraIsFacingFront();
    }

    public boolean getFlashMode() {
        return mEnableFlashMode;
    }

    public boolean setFlashMode(boolean enable) {
        // The wish is stored even with no camera open, so setCameraParameters applies it on the
        // next open. Returns false without a camera or on a parameter error, and true when the
        // camera lacks torch support and nothing was changed.
        mEnableFlashMode = enable;
        if (mCurrentCamera != null) {
            try {
                Camera.Parameters parameters = mCurrentCamera.getParameters();
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (Utils.isSupported(Camera.Parameters.FLASH_MODE_TORCH, flashModes)) {
                    parameters.setFlashMode(mEnableFlashMode ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    mCurrentCamera.setParameters(parameters);
                }
            } catch (Exception e) {
                Log.e(TAG, "setFlashMode->" + e.getMessage() + "..");
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Beauty, face and filter setters below all act on the util's camera frame; the beauty and
     * face ones do nothing when no camera frame exists.
     */
    public void enableBeautify(boolean enable) {
        Frame.CameraFrame cameraFrame = mRecorderPreviewUtil.getCameraFrame();
        if (cameraFrame != null) {
            cameraFrame.enableBeauty(enable);
        }
    }

    public void enableBeautify(VisualFilterConfig.SkinBeauty skinBeauty) {
        Frame.CameraFrame cameraFrame = mRecorderPreviewUtil.getCameraFrame();
        if (cameraFrame != null) {
            if (skinBeauty != null)
                cameraFrame.setBeautyValue(skinBeauty);
        }
    }

    public void enableFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        Frame.CameraFrame cameraFrame = mRecorderPreviewUtil.getCameraFrame();
        if (cameraFrame != null) {
            cameraFrame.setFaceAdjustment(faceAdjustment);
        }
    }

    public void enableFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra adjustmentExtra) {
        Frame.CameraFrame cameraFrame = mRecorderPreviewUtil.getCameraFrame();
        if (cameraFrame != null) {
            cameraFrame.setFaceAdjustmentExtra(adjustmentExtra);
        }
    }

    public void setColorFilter(int colorFilterId, int colorFilterIntens, double colorIntens) {
    }

    public void setFilterValue(float time) {
        if (null != mRecorderPreviewUtil) {
            mRecorderPreviewUtil.getCameraFrame().setLookUpFilterValue(time);
        }
    }

    public void setLookupFilter(String path, String modeName, double value) {

    }

    public void setLookupFilter(String lookupPath) {
        if (null != mRecorderPreviewUtil) {
            mRecorderPreviewUtil.getCameraFrame().setLookUpFilter(getContext(), lookupPath);
        }
    }

    public void setFilter(VisualFilterConfig visualFilterConfig) {
        if (mRecorderPreviewUtil != null) {
            mRecorderPreviewUtil.getCameraFrame().setFilter(getContext(), visualFilterConfig);
        }
    }

    public void setToneList(List<VisualFilterConfig> toneCurveFilters) {
        if (mRecorderPreviewUtil != null) {
            mRecorderPreviewUtil.getCameraFrame().setToneList(getContext(), toneCurveFilters);
        }
    }

    /**
     * 设置音频配置信息
     */
    public void applyAudioFilterConfig() {
        if (mRecorder != null) {
            // The music filter type is passed as its enum ordinal; the noise level is applied with
            // it, both only when a Recorder exists.
            mRecorder.setAudioFilter(RecorderManager.get().getMusicFilterType().ordinal());
            mRecorder.setAudioNsLevel(RecorderManager.get().getAudioNsLevel());//设置噪声
        }
    }

    /**
     * 添加AE 特效
     *
     * @param fragmentInfo
     * @param parameters
     * @return
     */
    public synchronized RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo fragmentInfo, RecorderAEFragmentCtrl.Parameters parameters) {
        // Synchronized on this, as are onPreviewFrame's scheduling and the frame-push handler.
        // Returns null before the previewer is prepared. Re-enables frame scheduling, drops any
        // queued push and delays the next one by 100 ms.
        if (mRecorderPreviewUtil == null || !mPreviewerPrepared)
            return null;
        mPauseSetFrames = false;
        mPreviewerHandler.removeMessages(MSG_WHAT_SET_FRAMES);
        mSetFramesDelayTime = 100;
        RecorderAEFragmentCtrl recorderAEFragmentCtrl = mRecorderPreviewUtil.getCustomDrawFrame().addAEFragment(getContext(), fragmentInfo, parameters);
        // The fragment duration is scaled by 1000 and cast to int for the short-video limit, e.g.
        // 2.5 becomes 2500.
        mRecorderPreviewUtil.setShortMaxVideo((int) (fragmentInfo.getDuration() * 1000f));
        return recorderAEFragmentCtrl;
    }

    /**
     * 删除添加的AEFragment
     *
     * @param aeFragment
     */
    public synchronized boolean removeAEFragment(AEFragmentInfo aeFragment) {
        if (mRecorderPreviewUtil == null || !mPreviewerPrepared)
            return false;
        return mRecorderPreviewUtil.getCustomDrawFrame().removeAEFragment(aeFragment);
    }

    /**
     * 清空添加的AE特效
     *
     * @return
     */
    public synchronized boolean clearAEFragments(boolean pauseAutoSetFrames) {
        // Returns false before the previewer is prepared. pauseAutoSetFrames decides whether
        // onPreviewFrame keeps scheduling frame pushes after the clear.
        if (mRecorderPreviewUtil != null && mPreviewerPrepared) {
            mPreviewerHandler.removeMessages(MSG_WHAT_SET_FRAMES);
            mPauseSetFrames = pauseAutoSetFrames;
            FrameGroup frameGroup = mRecorderPreviewUtil.getCameraFrame().getParent();
            if (frameGroup != null) {
                // The camera frame group is hidden and the camera media unbuilt; the camera frame
                // is then rebuilt on the previewer thread with the current display rotation.
                frameGroup.setVisibility(false);
                if (mCameraMedia != null) {
                    mCameraMedia.unbuild();
                }
                mPreviewerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        int camera = mCurrentCameraIndex;
                        int rotation = Utils.getCameraDisplayRotation(context, camera);
                        mRecorderPreviewUtil.updateCameraFrame(rotation, mCameraMedia);
                    }
                });
            }
            return mRecorderPreviewUtil.getCustomDrawFrame().clearAEFragment();
        } else {
            return false;
        }
    }

    /**
     * Package-level hook: once recording begins, resources paused by stopRecord or syncRecord are
     * resumed on the previewer thread.
     */
    void onRecordBegin() {
        mPreviewerHandler.sendEmptyMessage(MSG_WHAT_ALL_RESOURCE_CONTINUE);
    }

    /*******************************
     *
     * Current function
     *              BlendEffect
     *******************************/

    /**
     * 添加一个blend特效
     *
     * @param blendEffectObject blend effect
     * @return the ctrl of blend
     */
    public RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject blendEffectObject) {
        // Same pattern as addAEFragment: returns null before the previewer is prepared, resumes
        // frame scheduling and delays the next frame push by 100 ms.
        if (mRecorderPreviewUtil == null || !mPreviewerPrepared)
            return null;
        mPauseSetFrames = false;
        mPreviewerHandler.removeMessages(MSG_WHAT_SET_FRAMES);
        mSetFramesDelayTime = 100;
        return mRecorderPreviewUtil.getBlendEffectUtil().addBlendEffect(blendEffectObject);
    }

    /**
     * remove a blend effect
     *
     * @param effectObject blend effect
     * @return true if remove success
     */
    public boolean removeBlendEffect(BlendEffectObject effectObject) {
        // False when the util is missing or the previewer is not yet prepared; otherwise the
        // result of the blend util.
        return mRecorderPreviewUtil != null && mPreviewerPrepared
                && mRecorderPreviewUtil.getBlendEffectUtil().removeBlendEffect(effectObject);
    }

    /**
     * clear the effect layer
     *
     * @return true if clear-effect success
     */
    public boolean clearBlendEffects() {
        return mRecorderPreviewUtil != null && mPreviewerPrepared
                && mRecorderPreviewUtil.getBlendEffectUtil().clearBlendEffects();
    }

    /**************************************
     *
     * Current function -
     *              ParticleEffect
     **************************************/

    /**
     * 添加一个粒子特效
     *
     * @param particle
     * @return the ctrl of particle
     */
    public RecorderParticleEffectCtrl addParticleEffect(Particle particle) {
        // Same readiness check and 100 ms frame-push delay as addBlendEffect, applied to the
        // particle util.
        if (mRecorderPreviewUtil == null || !mPreviewerPrepared)
            return null;
        mPauseSetFrames = false;
        mPreviewerHandler.removeMessages(MSG_WHAT_SET_FRAMES);
        mSetFramesDelayTime = 100;
        return mRecorderPreviewUtil.getParticleEffectUtil().addParticleEffect(particle);
    }

    /**
     * remove a particle effect
     *
     * @param particle particle effect
     * @return true if remove success
     */
    public boolean removeParticleEffect(Particle particle) {
        return mRecorderPreviewUtil != null && mPreviewerPrepared
                && mRecorderPreviewUtil.getParticleEffectUtil().removeParticle(particle);
    }

    /**
     * clear the effect layer
     *
     * @return true if clear-effect success
     */
    public boolean clearParticleEffects() {
        return mRecorderPreviewUtil != null && mPreviewerPrepared
                && mRecorderPreviewUtil.getParticleEffectUtil().clearParticleEffects();
    }

    /**
     * 添加一个MediaObject
     *
     * @param mediaObject the MediaObject
     * @param head
     * @return the Ctrl of MediaObject
     */
    public RecorderMediaObjectCtrl addMediaObject(MediaObject mediaObject, boolean head) {
        // Same readiness check and 100 ms frame-push delay as the other additions; head is passed
        // on to the media object util unchanged.
        if (mRecorderPreviewUtil == null || !mPreviewerPrepared)
            return null;
        mPauseSetFrames = false;
        mPreviewerHandler.removeMessages(MSG_WHAT_SET_FRAMES);
        mSetFramesDelayTime = 100;
        return mRecorderPreviewUtil.getMediaObjectUtil().addMediaObject(mediaObject, head);
    }

    /**
     * remove a mediaobj
     *
     * @param mediaObject mediaobj
     * @return true if remove success
     */
    public boolean removeMediaObject(MediaObject mediaObject) {
        return mRecorderPreviewUtil != null && mPreviewerPrepared
                && mRecorderPreviewUtil.getMediaObjectUtil().removeMediaObject(mediaObject);
    }

    /**
     * clear the effect layer
     *
     * @return true if clear-effect success
     */
    public boolean clearMediaObjects() {
        return mRecorderPreviewUtil != null && mPreviewerPrepared
                && mRecorderPreviewUtil.getMediaObjectUtil().clearMediaObjects();
    }

    /**
     * 添加Filter 特效
     *
     * @param effectInfo
     * @param filterBlend
     * @return
     */
    public RecorderFilterEffectCtrl addFilterEffect(EffectInfo effectInfo, int filterBlend) {
        // Unlike the other additions, adding a filter effect leaves frame scheduling and its delay
        // unchanged.
        if (mRecorderPreviewUtil == null || !mPreviewerPrepared)
            return null;
        return mRecorderPreviewUtil.getFilterEffectUtil().addFilterEffect(effectInfo, filterBlend);
    }

    public boolean removeFilterEffect(EffectInfo effectInfo) {
        return mRecorderPreviewUtil != null && mPreviewerPrepared
                && mRecorderPreviewUtil.getFilterEffectUtil().removeFilterEffect(effectInfo);
    }

    public boolean clearFilterEffects() {
        return mRecorderPreviewUtil != null && mPreviewerPrepared
                && mRecorderPreviewUtil.getFilterEffectUtil().clearFilterEffects();
    }

    /**
     * Focuses on the centre of the view with no callback.
     */
    public void cameraAutoFocus() {
        cameraFocus(true, getWidth() / 2, getHeight() / 2, null, false);
    }

    /**
     * With a front camera or no camera, a pending shot is marked focused at once so it does not
     * wait. In camera mode "auto" the camera's autofocus runs; otherwise CameraUtils focuses at
     * the view point mapped onto the preview size. Both paths post a 2000 ms fallback on the
     * previewer thread that marks the shot focused even if no focus callback arrives.
     */
    public void cameraFocus(boolean autofocus, final int viewX, final int viewY, final AutoFocusCallback callback, boolean fixFirstFrame) {
        if (isFacingFront() || mCurrentCamera == null) {
            setAutoFocusedWhileShot();
            return;
        }
        // autoFocus can throw RuntimeException, for example while the camera is not previewing; it
        // is only logged and the fallback still runs.
        if (autofocus && "auto".equals(mCurrentCamera.getParameters().getFocusMode())) {
            try {
                mCurrentCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (callback != null)
                            callback.onAutoFocus(success);
                        setAutoFocusedWhileShot();
                    }
                });
            } catch (RuntimeException ex) {
                LogUtil.w(TAG, "cameraFocus: " + ex.getMessage());
            }
            mPreviewerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAutoFocusedWhileShot();
                }
            }, 2000);
        } else {
            int width = getConfig().getPreviewWidth();
            int height = getConfig().getPreviewHeight();
            CameraUtils.handleFocus(mCurrentCamera, viewX, viewY, getWidth(), getHeight(), width, height, new AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success) {
                    if (callback != null)
                        callback.onAutoFocus(success);
                    setAutoFocusedWhileShot();
                }
            }, fixFirstFrame);
            mPreviewerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setAutoFocusedWhileShot();
                }
            }, 2000);
        }
    }

    /**
     * Only shots created with checkAutoFocus are flipped; a shot that never asked for focus stays
     * unaffected.
     */
    private void setAutoFocusedWhileShot() {
        synchronized (mShotPictureSync) {
            if (null != mShotPictureParam) {
                if (mShotPictureParam.checkAutoFocus)
                    mShotPictureParam.autoFocused = true;
            }
        }
    }

    /**
     * Created on first use around the util's camera frame and then reused by updateCameraFrame
     * calls.
     */
    public MediaObject getCameraMedia() {
        if (null == mCameraMedia) {
            mCameraMedia = new CameraMedia(mRecorderPreviewUtil.getCameraFrame());
        }
        return mCameraMedia;
    }

    public Camera getCamera() {
        return mCurrentCamera;
    }

    /**
     * Returns null while no camera is open.
     */
    public Camera.Parameters getCameraParameter() {
        if (null != mCurrentCamera) {
            return mCurrentCamera.getParameters();
        }
        return null;
    }

    /**
     * 设置/取消曝光锁
     */
    public boolean setAutoExposureLock(boolean lock) {
        // The exposure and white-balance calls below delegate to CameraHelper, which openCamera
        // and closeCamera keep pointed at the current Camera.
        return mCameraHelper.setAutoExposureLock(lock);
    }


    public List<String> getSupportedWhiteBalance() {
        return mCameraHelper.getSupportedWhiteBalance();
    }

    /**
     * 设置/取消白平衡锁
     */
    public boolean setAutoWhiteBalanceLock(boolean lock) {
        return mCameraHelper.setAutoWhiteBalanceLock(lock);
    }

    /**
     * 获取白平衡锁
     */
    public boolean getAutoWhiteBalanceLock() {
        return mCameraHelper.getAutoWhiteBalanceLock();
    }


    /**
     * 设置白平衡
     *
     * @param value
     * @return
     */
    public boolean setWhiteBalance(String value) {
        return mCameraHelper.setWhiteBalance(value);
    }


    /**
     * 获取当前白平衡
     *
     * @return
     */
    public String getWhiteBalance() {
        return mCameraHelper.getWhiteBalance();
    }

    /**
     * 获取曝光锁
     *
     * @return
     */
    public boolean getAutoExposureLock() {
        return mCameraHelper.getAutoExposureLock();
    }

    /**
     * Runs on mPreviewerThread. A prepared result of 1 is handled only once per surface; failures
     * go straight to RecorderManager.onPrepared. The watermark is refreshed after either outcome.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_PREVIEWER_PREPARED:
                if (msg.arg1 == 1) {
                    if (mPreviewerPrepared) {
                        return true;
                    }
                    mPreviewerPrepared = true;
                    mPreviewAndCameraPreparedFirst = true;
                    if (RecorderManager.get().getRecorderSourceType() == 0) {
                        // For source type 0, starts with index 1 when a front camera is configured
                        // and at least two cameras exist, otherwise index 0.
                        mCurrentCameraIndex = isFacingFront() && getNumberOfCameras() > 1 ? 1 : 0;
                    }
                    startPreview();
                } else {
                    String errMsg = null;
                    if (msg.obj != null)
                        errMsg = msg.obj.toString();
                    RecorderManager.get().onPrepared(msg.arg1, errMsg, mCameraSurfaceTexture);
                }
                refreshWatermark();
                break;

            case MSG_WHAT_CLOSE_CAMERA:
                closeCamera();
                break;

            case MSG_WHAT_SWITCH_CAMERA:
                // The current camera must be released before another is opened; the index wraps
                // with the clamped camera count.
                closeCamera();
                mCurrentCameraIndex = (mCurrentCameraIndex + 1) % getNumberOfCameras();
                openCamera();
                break;

            case MSG_WHAT_OPEN_CAMERA:
                openCamera();
                break;

            case MSG_WHAT_SET_FRAMES:
                // Synchronized with onPreviewFrame's scheduling. For source type 3 the message
                // reschedules itself every 16 ms while the view is attached; isAttachedToWindow
                // exists only from API 19, so older systems always reschedule.
                synchronized (this) {
                    mSetFramesDelayTime = 0;
                    mRecorderPreviewUtil.setPreviewFrames();
                    if (RecorderManager.get().getRecorderSourceType() == 3) {
                        if (Build.VERSION.SDK_INT < 19 || isAttachedToWindow()) {
                            mPreviewerHandler.sendEmptyMessageDelayed(MSG_WHAT_SET_FRAMES, 16);
                        }
                    }
                }
                break;
            case MSG_WHAT_ALL_RESOURCE_PAUSE:
                if (mRecorderPreviewUtil != null)
                    mRecorderPreviewUtil.pauseAllResource(msg.arg1 == 1);
                break;
            case MSG_WHAT_ALL_RESOURCE_CONTINUE:
                if (mRecorderPreviewUtil != null)
                    mRecorderPreviewUtil.continueAllResource();
                break;
            case MSG_WHAT_ALL_RESOURCE_RESET:
                if (mRecorderPreviewUtil != null)
                    mRecorderPreviewUtil.resetAllResource();
                break;
        }
        // Returning false lets Handler fall back to its own handleMessage, which does nothing for
        // this plain Handler.
        return false;
    }

    /**
     * Clamps the count to 1..2, so index arithmetic never divides by zero and a device with more
     * cameras only cycles through the first two.
     */
    private int getNumberOfCameras() {
        return Math.max(1, Math.min(2, Camera.getNumberOfCameras()));
    }

    /**
     * Camera callbacks arrive on the thread that opened the camera, here the previewer thread. The
     * raw frame goes to the optional data callback with the configured preview size, or null with
     * 0 by 0 when no data came.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mCurrentCamera != null) {
            if (RecorderManager.get().getCameraFrameDataCallBack() != null) {
                RecorderVideoConfig config = getConfig().getVideoConfiguration();
                if (data != null)
                    RecorderManager.get().getCameraFrameDataCallBack().onPreviewFrame(data, config.getPreviewWidth(), config.getPreviewHeight());
                else
                    RecorderManager.get().getCameraFrameDataCallBack().onPreviewFrame(null, 0, 0);
            }
            // Each camera frame schedules one frame push unless scheduling is paused; a nonzero
            // delay set by an effect addition postpones that push.
            synchronized (RecorderPreviewView.this) {
                if (!mPauseSetFrames) {
                    if (mSetFramesDelayTime > 0) {
                        mPreviewerHandler.sendEmptyMessageDelayed(MSG_WHAT_SET_FRAMES, mSetFramesDelayTime);
                    } else {
                        mPreviewerHandler.sendEmptyMessage(MSG_WHAT_SET_FRAMES);
                    }
                }
            }
        }
    }

    /**
     * All configuration is read live from RecorderManager's shared config, so changes made
     * elsewhere take effect on the next read.
     */
    private RecorderConfigImpl getConfig() {
        return RecorderManager.get().getWholeRecorderConfig();
    }

    /**
     * Steps run in a fixed order: open, size, parameters, zoom, attach texture and callback, start
     * preview, focus, then flag readiness and start any pending recording. The first open after
     * preparation reports onPrepared, with -401 when the app key check fails. Any exception
     * releases the camera, reports -2 and ends the switch.
     */
    private synchronized void openCamera() {
        try {
            mCurrentCamera = Camera.open(mCurrentCameraIndex);
            mCameraHelper.setCurrentCamera(mCurrentCamera);
            if (null != mCurrentCamera) {
                mCurrentCameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(mCurrentCameraIndex, mCurrentCameraInfo);
                if (mCameraZoomHandler != null) {
                    mCameraZoomHandler.setMainCamera(mCurrentCamera);
                }
                // Preview size is set before the other parameters and before the preview starts,
                // because it also updates the config and renderer max side used below.
                prepareCameraSize();
                setCameraParameters();
                if (mCameraZoomHandler != null) {
                    mCameraZoomHandler.initializeZoom();
                }
                mCameraDegrees = Utils.getCameraDisplayRotation(getContext(), mCurrentCameraIndex);
                try {
                    // The SurfaceTexture must be attached before startPreview so frames go to the
                    // GL texture; an IOException is only printed.
                    mCurrentCamera.setPreviewTexture(mCameraSurfaceTexture);
                    mCurrentCamera.setPreviewCallback(this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCurrentCamera.startPreview();
                cameraAutoFocus();
                mCameraPrepared = true;
                mCameraSwitching = false;
                // A recording requested while the camera was still preparing starts here, after
                // the camera state is ready.
                if (mPendingRecord) {
                    onStartRecord();
                }
                mRecorderPreviewUtil.updateCameraFrame(mCameraDegrees, mCameraMedia);
                String cameraDesc = String.format(Locale.getDefault(), "Use camera %d ,facing front:%s", mCurrentCameraIndex, isFacingFront());
                if (mPreviewAndCameraPreparedFirst) {
                    if (RecorderManager.checkAppKey())
                        RecorderManager.get().onPrepared(1, cameraDesc, mCameraSurfaceTexture);
                    else
                        RecorderManager.get().onPrepared(-401, "Auth failed", null);
                    mPreviewAndCameraPreparedFirst = false;
                }

                if (RecorderManager.get().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderManager.get().getTextureCallBack()).onGetCameraPreviewSize(getConfig().getPreviewWidth(), getConfig().getPreviewHeight(), mCameraDegrees);
                }
                RecorderManager.get().onCameraStatus(1, cameraDesc);
            }
        } catch (Exception e) {
            if (null != mCurrentCamera) {
                mCurrentCamera.release();
                mCameraHelper.setCurrentCamera(mCurrentCamera = null);
            }
            RecorderManager.get().onCameraStatus(-2, e.getMessage());
            Log.e(TAG, "Camera open failed," + e.getMessage());
            e.printStackTrace();
            mCameraSwitching = false;
        }
    }

    /**
     * Runs only for a camera that reached mCameraPrepared; a camera that failed earlier in
     * openCamera is released by its catch block instead. Preview is stopped and callbacks detached
     * before release.
     */
    private synchronized void closeCamera() {
        if (mCameraPrepared && mCurrentCamera != null) {
            mCurrentCamera.stopPreview();
            try {
                mCurrentCamera.setPreviewTexture(null);
            } catch (IOException e) {
            }
            mCurrentCamera.setPreviewCallback(null);
            mCurrentCamera.setPreviewCallbackWithBuffer(null);
            mCameraPrepared = false;
            mCurrentCamera.release();
            mCameraHelper.setCurrentCamera(mCurrentCamera = null);
        }
    }

    private boolean setCameraParameters() {
        if (mCurrentCamera == null) {
            Log.w(TAG, "The Camera is closed the time!");
            return false;
        }
        try {
            Camera.Parameters parameters = mCurrentCamera.getParameters();
            // The configured frame rate is scaled by 1000 to match Camera fps range units, e.g. 30
            // becomes 30000.
            Utils.chooseFixedPreviewFps(parameters, getConfig().getPreviewFrameRate() * 1000);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous video focus is preferred; auto is the fallback, and with neither
            // supported the focus mode is left as the camera reports it.
            if (Utils.isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, focusModes)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (Utils.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, focusModes)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            parameters.setRecordingHint(RecorderManager.get().getWholeRecorderConfig().isEnableRecordingHint());
            if (isFacingFront()) {
                // For the front camera, spot metering is selected through the vendor parameter
                // only if its list of values advertises it.
                String exposure = parameters.get("auto-exposure-values");
                if (null != exposure && exposure.contains("spot-metering"))
                    parameters.set("auto-exposure", "spot-metering");
            }

            if (parameters.isZoomSupported() && mCameraZoomHandler != null) {
                parameters.setZoom(mCameraZoomHandler.getZoomValue());
            }
            /**add flash mode*/
            parameters.setFlashMode(mEnableFlashMode ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            if (getConfig().isToggleVideoStabilization()) {
                parameters.setVideoStabilization(true);
            }

            // A configured white balance is used only when the camera supports it; an empty or
            // unsupported value falls back to auto.
            String whiteBalance = getConfig().getWhiteBalance();
            if (!TextUtils.isEmpty(whiteBalance)) {
                List<String> whiteBalances = parameters.getSupportedWhiteBalance();
                if (whiteBalances != null && whiteBalances.contains(whiteBalance)) {
                    parameters.setWhiteBalance(whiteBalance);
                } else {
                    parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                }
            } else {
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }
            Utils.setExposureCompensation(mCurrentCamera, getConfig().getExposureCompensation());
            mCurrentCamera.setParameters(parameters);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "setCameraParameters: " + e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置当前摄像头位置
     *
     * @param cameraIndex
     */
    private void checkCameraInfo(int cameraIndex) {
        // Writes the facing of the given camera index into the shared config, which isFacingFront
        // then reads.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, cameraInfo);
        getConfig().getVideoConfiguration().setCameraIsFacingFront(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * 拍照
     *
     * @param autoFocus      自动对焦
     * @param path           存储路径
     * @param pathOrg
     * @param width          图片宽度，为0时按视图大小选择最佳拍照尺寸
     * @param height         图片高度，为0时按视图大小选择最佳拍照尺寸
     * @param quanlityOfJpeg jpeg 质量
     * @param callback
     * @return
     */
    public boolean shotPicture(boolean autoFocus, final String path, String pathOrg, int width, int height, int quanlityOfJpeg, final Callback callback) {
        // With width or height 0 and a camera open, the view size chooses the best camera picture
        // size, oriented like the view. Example: view 1080 x 1920 and best size 4000 x 3000 give
        // ratio below 1, so width 3000 and height 4000.
        Camera.Size autoCameraPictureSize = null;
        if (width == 0 || height == 0) {
            if (mCurrentCamera == null)
                return false;
            width = getWidth();
            height = getHeight();
            autoCameraPictureSize = CameraUtils.getBestPictureSize(mCurrentCamera, width, height);
            int max = Math.max(autoCameraPictureSize.width, autoCameraPictureSize.height);
            int min = Math.min(autoCameraPictureSize.width, autoCameraPictureSize.height);
            float originalViewRatio = width * 1.0f / height;
            if (originalViewRatio >= 1.0f) {
                width = max;
                height = min;
            } else {
                height = max;
                width = min;
            }
        }
        LogUtil.i(TAG, "shotPicture: " + width + "*" + height);
        FilterParam filterParam = mRecorderPreviewUtil.getCameraFrame().getFilterParam().copy();
        // The camera path is used when the util allows it and either a callback is given or no
        // face adjustment is set; otherwise the shot is taken from the rendered frame. Both paths
        // refuse a second shot while one is outstanding.
        if (mRecorderPreviewUtil.enableCameraTakePicture()
                && (null != callback || (filterParam.getFaceAdjustment() == null && filterParam.getFaceAdjustmentExtra() == null))) {
            synchronized (mShotPictureSync) {
                if (mPictureShooting) {
                    return false;
                }
                mShotPictureParam = new ShotPictureParam(true, callback, filterParam);
                mShotPictureParam.mAutoCameraPictureSize = autoCameraPictureSize;
                if (autoFocus) {
                    mShotPictureParam.checkAutoFocus = true;
                    cameraAutoFocus();
                } else mShotPictureParam.checkAutoFocus = false;
                mShotPictureParam.path = path;
                mShotPictureParam.width = width;
                mShotPictureParam.height = height;
                mShotPictureParam.quality = quanlityOfJpeg;
                mShotPictureParam.originalPath = pathOrg;
                mPictureShooting = true;
            }
            return true;
        } else {
            synchronized (mShotPictureSync) {
                if (mPictureShooting) {
                    return false;
                }
                mShotPictureParam = new ShotPictureParam();
                mShotPictureParam.useCameraTakePicture = false;
                if (autoFocus) {
                    mShotPictureParam.checkAutoFocus = true;
                    cameraAutoFocus();
                } else mShotPictureParam.checkAutoFocus = false;
                mShotPictureParam.path = path;
                mShotPictureParam.width = width;
                mShotPictureParam.height = height;
                mShotPictureParam.quality = quanlityOfJpeg;
                mShotPictureParam.originalPath = pathOrg;
                mPictureShooting = true;
            }
            return true;
        }
    }

    /**
     * Runs on the UI thread under mShotPictureSync. With no camera the shot is dropped and the
     * shooting state cleared.
     */
    private void takePicture() {
        final long startTime = System.currentTimeMillis();
        if (mCurrentCamera == null) {
            mPictureShooting = false;
            mShotPictureParam = null;
            return;
        }
        mCurrentCamera.getParameters().getPreviewSize();
        List<Camera.Size> supportSizes = mCurrentCamera.getParameters().getSupportedPictureSizes();
        Camera.Size size = null;
        // Picture size priority: the size chosen in shotPicture, then a supported size found from
        // the requested height and width in that order, then the best size for the view, and 1280
        // x 720 as the last resort.
        if (mShotPictureParam.mAutoCameraPictureSize != null && mShotPictureParam.mAutoCameraPictureSize.width > 0 && mShotPictureParam.mAutoCameraPictureSize.height > 0) {
            size = mShotPictureParam.mAutoCameraPictureSize;
        } else {
            size = CameraSizeUtils.contains(supportSizes, mShotPictureParam.height, mShotPictureParam.width);
            if (size == null) {
                size = CameraUtils.getBestPictureSize(mCurrentCamera, getWidth(), getHeight());
            }
        }
        final Camera.Parameters parameters = mCurrentCamera.getParameters();
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);
        } else {
            parameters.setPictureSize(1280, 720);
        }
        // The camera always encodes at quality 100; the requested quality stays in
        // mShotPictureParam for ShotHandler.
        parameters.setJpegQuality(100);
        parameters.setPictureFormat(ImageFormat.JPEG);
        mCurrentCamera.setParameters(parameters);
        Camera.Size pictureSize = mCurrentCamera.getParameters().getPictureSize();
        LogUtil.i(TAG, "takePicture: setPictureSize:" + pictureSize.width + "*" + pictureSize.height);
        final ShotHandler shotHandler = new ShotHandler(getContext(), mShotPictureParam);

        // onPictureTaken arrives on the thread that opened the camera. JPEG processing runs on a
        // pool thread, while preview restart and state reset happen right away so a new shot can
        // be requested.
        mCurrentCamera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        }, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] origin, Camera camera) {
                LogUtil.i(TAG, "onPictureTaken: " + origin.length + "  " + (System.currentTimeMillis() - startTime) + " ms");
                ThreadPoolUtils.executeEx(new Runnable() {
                    @Override
                    public void run() {
                        String tmpPath = shotHandler.onPictureTaken(origin);
                        LogUtil.i(TAG, "onPictureTaken: " + (System.currentTimeMillis() - startTime) + " ms");
                        RecorderManager.get().onShotCallback(1, tmpPath);
                    }
                });
                if (mCurrentCamera != null) {
                    mCurrentCamera.startPreview();
                }
                mPictureShooting = false;
                mShotPictureParam = null;
            }
        });
    }

    /**
     * 拍照
     *
     * @param autoFocus 自动对焦
     * @param callback
     */
    public void shotPicture(boolean autoFocus, ShotPictureCallBack callback) {
        // Render-path shot with a bitmap callback; size and paths stay at ShotPictureParam
        // defaults, and doShotPicture fills a zero size from the captured bitmap.
        synchronized (mShotPictureSync) {
            if (mPictureShooting) {
                return;
            }
            mShotPictureParam = new ShotPictureParam();
            if (autoFocus) {
                mShotPictureParam.checkAutoFocus = true;
                cameraAutoFocus();
            } else mShotPictureParam.checkAutoFocus = false;
            mShotPictureParam.callBack = callback;
            mPictureShooting = true;
        }
    }

    /**
     * Low-preview mode takes the low size from CameraSizeUtils. Otherwise the configured video
     * size is adjusted against supported sizes, taking the view ratio into account when auto clip
     * is on and the recording hint is off. The final size is read back from the same Size object.
     */
    private void prepareCameraSize() {
        final int degrees = Utils.getCameraDisplayRotation(getContext(), mCurrentCameraIndex);
        try {
            Camera.Parameters parameters = mCurrentCamera.getParameters();
            if (getConfig().isEnableLowPreview()) {
                RecorderManager.Size preSize = CameraSizeUtils.checkLowSize(mCurrentCamera, parameters.getSupportedPreviewSizes());
                parameters.setPreviewSize(preSize.width, preSize.height);
                getConfig().getVideoConfiguration().setPreviewVideoSize(preSize.width, preSize.height);
            } else {
                Camera.Size size = mCurrentCamera.new Size(getConfig().getVideoConfiguration().getVideoWidth(), getConfig().getVideoConfiguration().getVideoHeight());
                LogUtil.i(TAG, "view:" + getWidth() + "*" + getHeight() + " size:" + size.width + "*" + size.height);
                float surfaceRatio = 0;
                if (getConfig().isEnableCameraAutoClip() && !getConfig().isEnableRecordingHint()) {
                    // An unmeasured view yields ratio 0 instead of a division by zero.
                    if (getWidth() == 0 || getHeight() == 0) {
                        surfaceRatio = 0;
                    } else {
                        surfaceRatio = getWidth() * 1.0f / getHeight();
                    }
                    CameraSizeUtils.getBestSupportedPreviewSize(getConfig().getVideoAspectRatio(), degrees, size, parameters.getSupportedPreviewSizes(), surfaceRatio);
                } else {
                    CameraSizeUtils.getBestSupportedPreviewSize(size, parameters.getSupportedPreviewSizes());
                }
                LogUtil.i(TAG, size.width + ":" + size.height);
                getConfig().getVideoConfiguration().setPreviewVideoSize(size.width, size.height);
                parameters.setPreviewSize(size.width, size.height);
            }
            mCurrentCamera.setParameters(parameters);

        } catch (Exception e) {
            Log.e(TAG, "preparePreview->" + e.getMessage());
            e.printStackTrace();
            // Any failure retries with a 640 x 480 base size, or the low size in low-preview mode
            // when one is found, so the camera still gets a supported preview size.
            Camera.Size size = mCurrentCamera.new Size(640, 480);
            Camera.Parameters parameters = mCurrentCamera.getParameters();
            if (getConfig().isEnableLowPreview()) {
                RecorderManager.Size preSize = CameraSizeUtils.checkLowSize(mCurrentCamera, parameters.getSupportedPreviewSizes());
                if (preSize != null) {
                    parameters.setPreviewSize(preSize.width, preSize.height);
                    getConfig().getVideoConfiguration().setPreviewVideoSize(preSize.width, preSize.height);
                } else {
                    CameraSizeUtils.getBestSupportedPreviewSize(size, parameters.getSupportedPreviewSizes());
                    parameters.setPreviewSize(size.width, size.height);
                    getConfig().getVideoConfiguration().setPreviewVideoSize(size.width, size.height);
                }
            } else {
                CameraSizeUtils.getBestSupportedPreviewSize(size, parameters.getSupportedPreviewSizes());
                parameters.setPreviewSize(size.width, size.height);
                getConfig().getVideoConfiguration().setPreviewVideoSize(size.width, size.height);
            }
            mCurrentCamera.setParameters(parameters);
        }
        // Refreshes the facing flag and recomputes the renderer max side, since the preview size
        // may have changed.
        checkCameraInfo(mCurrentCameraIndex);
        calcRendererMaxSide();
    }

    public void enableExtraDraw(boolean enable, boolean keepOES) {
        mRecorderPreviewUtil.getCameraFrame().enableExtraDraw(enable, keepOES);
    }

    /**
     * Sensor orientation of the open camera, or 0 while no camera is prepared.
     */
    public int getCameraOrientation() {
        if (mCameraPrepared && mCurrentCameraInfo != null)
            return mCurrentCameraInfo.orientation;
        return 0;
    }

    public void refreshWatermark() {
        mRecorderPreviewUtil.refreshWatermark(getContext());
    }

    /**
     * Called under mShotPictureSync from the snapshot listener. A zero requested size takes the
     * bitmap's size. Clearing mShotPictureParam stops further captures at once, while
     * mPictureShooting stays true until savePicture finishes.
     */
    private void doShotPicture(final Bitmap tmpBitmap) {
        final ShotPictureParam param = mShotPictureParam;
        if (param.height == 0 || mShotPictureParam.width == 0) {
            mShotPictureParam.width = tmpBitmap.getWidth();
            mShotPictureParam.height = tmpBitmap.getHeight();
        }
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                savePicture(param, tmpBitmap, param.mOriginalBmp);
            }
        });
        mShotPictureParam = null;
    }

    /**
     * Front shots are mirrored horizontally, back shots rotated 180 degrees about the centre; the
     * input bitmap is recycled and a new one returned.
     */
    private Bitmap fixShotOriginal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        if (RecorderCore.isFaceFront()) {
            matrix.postScale(-1f, 1f);
            matrix.postTranslate(bitmap.getWidth(), 0f);
        } else {
            matrix.postRotate(180f, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        }
        Bitmap tmpBitmap;
        tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return tmpBitmap;
    }

    /**
     * Runs on a pool thread. With a callback, the bitmap is handed over and not recycled;
     * otherwise the original is saved first, the main image goes to path, and code 1 with the path
     * is reported.
     */
    private void savePicture(ShotPictureParam param, Bitmap bitmap, Bitmap oriBitmap) {
        try {
            if (null != param.callBack) {
                param.callBack.onShotPicture(bitmap);
            } else {
                if (null != oriBitmap) {
                    if (!TextUtils.isEmpty(param.originalPath)) {
                        oriBitmap = fixShotOriginal(oriBitmap);
                        ShotHandler.saveFile(param, oriBitmap, param.originalPath);
                    }
                    if (!oriBitmap.isRecycled()) {
                        oriBitmap.recycle();
                    }
                }
                if (!TextUtils.isEmpty(param.path))
                    ShotHandler.saveFile(param, bitmap, param.path);
                RecorderManager.get().onShotCallback(1, param.path);
            }
        } catch (Exception | OutOfMemoryError e) {
            // Any exception or OutOfMemoryError reports -7 through the callback or through
            // onShotCallback.
            e.printStackTrace();
            if (null != param.callBack) {
                param.callBack.onShotFailed(-7, e.getMessage());
            } else
                RecorderManager.get().onShotCallback(-7, e.getMessage());
        } finally {
            // Without a callback this method owns the bitmap and recycles it; with one, the
            // receiver owns it.
            if (null == param.callBack) {
                if (bitmap != null)
                    try {
                        if (!bitmap.isRecycled())
                            bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            // The shooting state is cleared even on failure, so a later shot is not blocked.
            mShotPictureParam = null;
            mPictureShooting = false;
        }
    }

    /**
     * Applies the manager's mic mix factor only when a Recorder exists.
     */
    public void applyMicFactorConfig() {
        if (mRecorder != null) {
            mRecorder.setAudioMixFactor(RecorderManager.get().getMicFactor());
        }
    }

    /**
     * Clip coordinates are fractions of the camera frame size; null or empty clips select the full
     * frame. Returns true even when nothing is applied because the previewer is not ready.
     */
    public boolean setClipRectF(RectF clip) {
        if (mRecorderPreviewUtil == null || !mPreviewerPrepared || mRecorderPreviewUtil.getCameraFrame() == null) {
            return true;
        }
        int width = mRecorderPreviewUtil.getCameraFrame().getWidth();
        int height = mRecorderPreviewUtil.getCameraFrame().getHeight();
        Rect rect;
        if (clip == null || clip.isEmpty()) {
            rect = new Rect(0, 0, width, height);
        } else {
            // Example: a 720 x 1280 frame with clip (0.1, 0.2, 0.9, 0.8) gives Rect(72, 256, 648,
            // 1024).
            rect = new Rect((int) (clip.left * width), (int) (clip.top * height),
                    (int) (clip.right * width), (int) (clip.bottom * height));
        }
        mRecorderPreviewUtil.getCameraFrame().setClipRectangle(rect);
        return true;
    }
}
