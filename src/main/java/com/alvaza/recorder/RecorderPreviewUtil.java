/*
 * Owns the native preview renderer and the ordered list of frames whose internal objects are
 * passed to native code on every preview frame. The constructor creates the effect managers and
 * the default custom-draw and camera frames, then calls native_setup; initialize must follow to
 * pass the output size and custom filters. setPreviewFrames, called per preview frame, throttles
 * to the configured frame rate, picks a timestamp, updates each effect manager and the music util
 * to it, and submits the frames between begin and end features. Pause, resume, reset and speed
 * calls fan out across the same managers.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.ExSurfaceTextureWarper;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.CustomDrawFrame;
import com.alvaza.recorder.modal.Frame;
import com.alvaza.recorder.modal.FrameGroup;
import com.alvaza.recorder.modal.RecorderVideoConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecorderPreviewUtil
{
    private static final String TAG = "RecorderCore(UtilEditorRenderer)";

    /**
     * Feature codes for native_applyFeature; arg1, arg2 and obj mean different things for each
     * code.
     */
    private static final int FEATURE_TYPE_CTRL_SURFACE_TEXTURE = 1;
    private static final int FEATURE_TYPE_INITIALIZE_SIZE_AND_PARAMS = 2;
    private static final int FEATURE_TYPE_SET_FRAME_PROGRESS = 3;
    private static final int FEATURE_TYPE_SET_CUSTOM_FILTERS = 4;
    private static final int FEATURE_TYPE_SET_FRAME_BEGIN = 5;
    private static final int FEATURE_TYPE_SET_FRAME_END = 6;


    /**
     * Checked by release: non-zero means native_release is still owed, and zeroing it stops a
     * later release from calling it again.
     */
    private long m_lNativeContext; //nativePtr
    /**
     * Timestamp in milliseconds handed to the managers on the last frame that was not throttled.
     */
    private long mPts;
    /**
     * Index of the last frame slot submitted at the configured frame rate; setPreviewFrames skips
     * frames that do not reach a new slot.
     */
    private int mLastSetFrameCount;
    private Recorder mRecorder;
    /**
     * A value of -1 means the first pts of a simulated recording has not been captured yet.
     */
    private long mSimulateRecordFirstPtsMs = -1;
    /**
     * Start of the current measurement window of about one second, used to count frames for the
     * simulated fps.
     */
    private long mSimulateRecordLastPtsForFPS = 0;
    private int mSimulateRecordLastFrameCount = 0;
    private int mSimulateRecordingFPS;
    private double mRecorderSpeed = 1.0;
    private boolean mSimulateRecording;

    private List<Frame> mFramesList;
    /**
     * Snapshot of the internal objects in mFramesList order, rebuilt on every add or remove and
     * passed to native code and the recorder.
     */
    private MediaObject2[] mInternalFrameObjects;
    private RenderNode mRenderNode;

    private BlendEffectUtil mBlendEffectUtil;
    private FilterEffectUtil mFilterEffectUtil;
    private MediaObjectUtil mMediaObjectUtil;
    private ParticleEffectUtil mParticleEffectUtil;
    private Frame.CameraFrame mCameraFrame;
    private FrameGroup mCameraFrameGroup;
    private final CustomDrawFrame mCustomDrawFrame;
    private Frame mWatermarkFrame;
    private Handler mHandler;

    static native void native_init();

    /**
     * @param frameObjectsArray 帧合集
     * @param pts               常量单位为us
     */
    private native int native_setPreviewFrames(Object[] frameObjectsArray, long pts);

    private native void native_setup(Object textureRenderer_New, Object surfaceRenderer);

    private native void native_release();

    /**
     * Unified method
     *
     * @param featureType 功能类型
     * @param arg1        参数1
     * @param arg2        参数2
     * @param obj         object类型参数
     * @return java object类型
     */
    private native Object native_applyFeature(int featureType, int arg1, int arg2, Object obj);

    public long getPts()
    {
        return mPts;
    }

    public RecorderPreviewUtil(Context cxt, SurfaceRenderer hyRenderer, Recorder recorder, Handler handler)
    {
        mHandler = handler;
        // Order matters. The custom draw frame is added to the empty list first, so it is
        // appended. The camera frame and group are then inserted before it, giving camera, group,
        // custom draw, so the custom layer stays on top.
        mFramesList = new ArrayList<>();
        mBlendEffectUtil = new BlendEffectUtil(this);
        mFilterEffectUtil = new FilterEffectUtil(this);
        mMediaObjectUtil = new MediaObjectUtil(this);
        mParticleEffectUtil = new ParticleEffectUtil(this);
        mCustomDrawFrame = Frame.createCustomDrawFrame(0, 0, this);
        addFrameItem(mCustomDrawFrame);
        mCustomDrawFrame.setVisibility(false);

        //init camera
        mCameraFrameGroup = FrameGroup.create(this,
            mCameraFrame = Frame.CameraFrame.create(
                getConfig().getVideoConfiguration().getPreviewWidth(),
                getConfig().getVideoConfiguration().getPreviewHeight(), this));

        addFrameItem(mCameraFrame);
        addFrameItem(mCameraFrameGroup);

        mRenderNode = RenderNode.createRootNode();
        // Native code gets only a weak reference, so it does not keep this object alive;
        // postEventFromNative resolves it.
        native_setup(new WeakReference<>(this), hyRenderer);
        mRecorder = recorder;
    }

    public void setShortMaxVideo(int shortMaxVideo)
    {
        nShortMaxVideo = shortMaxVideo;
    }
    public int getShortMaxVideo(){
        return nShortMaxVideo;
    }
    /**
     * Defaults to Integer.MAX_VALUE; this class only stores and returns it.
     */
    private int nShortMaxVideo=Integer.MAX_VALUE;

    public void initialize(int width, int height)
    {
        // The native output size comes from the recorder's video width and height, while the
        // custom draw canvas uses the size passed in.
        RecorderVideoConfig config = RecorderManager.get().getWholeRecorderConfig().getVideoConfiguration();
        native_applyFeature(FEATURE_TYPE_INITIALIZE_SIZE_AND_PARAMS, config.getVideoWidth(),
            config.getVideoHeight(), mRenderNode);
        mCustomDrawFrame.setFrameSize(width, height);

        List<CustomFilter> filters = EnhanceVideoEditor.getAllRegistedCustomFilters();
        if (filters.size() > 0) {
            // Each registered filter is marshalled into one byte array in registration order. The
            // native call is skipped when no filters are registered.
            byte[][] objects = new byte[filters.size()][];
            int i = 0;
            for (CustomFilter filter : filters) {
                objects[i] = filter.marshall();
                i++;
            }
            native_applyFeature(FEATURE_TYPE_SET_CUSTOM_FILTERS, 0, 0, objects);
        }
    }

    public void release()
    {
        // Frames are recycled after the native side is released, and the list is emptied so a
        // second release recycles nothing.
        if (mRenderNode != null)
            mRenderNode.destroy();
        if (m_lNativeContext != 0) {
            native_release();
            m_lNativeContext = 0;
        }

        for (Frame frame : mFramesList)
            frame.recycle();
        mFramesList.clear();
    }

    public Object attatchSurfaceTexture(Frame frame)
    {
        // arg1 0 attaches a surface texture to the frame's internal object; arg1 1 detaches it.
        return native_applyFeature(FEATURE_TYPE_CTRL_SURFACE_TEXTURE,
            0, 0, frame.getInternalObject());
    }

    public boolean detachSurfaceTexture(Frame frame)
    {
        return native_applyFeature(FEATURE_TYPE_CTRL_SURFACE_TEXTURE,
            1, 0, frame.getInternalObject()) == null;
    }

    public Frame.CameraFrame getCameraFrame()
    {
        return mCameraFrame;
    }

    public SurfaceTexture getCameraSurfaceTexture()
    {
        // Zeroing the clock origin makes the next setPreviewFrames restart elapsed preview time
        // from zero for the new camera texture.
        mFirstFramePts = 0;
        final Object object = attatchSurfaceTexture(mCameraFrame);
        // Any native result other than an ExSurfaceTextureWarper yields null.
        if (object instanceof ExSurfaceTextureWarper)
            return ((ExSurfaceTextureWarper) object).getSurfaceTexture();
        return null;
    }

    public void resetCameraGroupStatus()
    {
        mCameraFrameGroup.resetStatus();
    }

    CustomDrawFrame getCustomDrawFrame()
    {
        return mCustomDrawFrame;
    }

    BlendEffectUtil getBlendEffectUtil()
    {
        return mBlendEffectUtil;
    }

    ParticleEffectUtil getParticleEffectUtil()
    {
        return mParticleEffectUtil;
    }

    FilterEffectUtil getFilterEffectUtil()
    {
        return mFilterEffectUtil;
    }

    MediaObjectUtil getMediaObjectUtil()
    {
        return mMediaObjectUtil;
    }

    public Handler getHandler()
    {
        return mHandler;
    }

    private long getRecordPosition(long ptsMs)
    {
        // In simulated mode, position is the elapsed time since the first recording frame divided
        // by the recording speed. For example, first pts 1000, ptsMs 5000 and speed 2.0 give 2000.
        // The fps is the frame count of the last window of at least one second, capped at the
        // configured frame rate. Status is reported only once a window has counted frames.
        if (getConfig().isEnableSimulateRecord()) { //simulate
            if (isRecording() && mSimulateRecordFirstPtsMs == -1) {
                mSimulateRecordFirstPtsMs = ptsMs;
                mSimulateRecordLastFrameCount = 0;
                mSimulateRecordLastPtsForFPS = 0;
            }

            int sec = (int) ((ptsMs - mSimulateRecordLastPtsForFPS) / 1000);

            if (sec >= 1) {
                mSimulateRecordLastPtsForFPS = ptsMs;
                mSimulateRecordingFPS = mSimulateRecordLastFrameCount;
                mSimulateRecordLastFrameCount = 0;
            } else
                mSimulateRecordLastFrameCount++;
            //add recordTime
            long recPosPts = (long)((ptsMs - mSimulateRecordFirstPtsMs) / mRecorderSpeed);
            if (mSimulateRecordingFPS > 0) {
                mSimulateRecordingFPS = Math.min(mSimulateRecordingFPS,
                    RecorderManager.get().getWholeRecorderConfig().getVideoFrameRate());
                RecorderManager.get().onGetRecordStatus((int) recPosPts, mSimulateRecordingFPS);
            }
            return recPosPts;
        } else if (mRecorder != null) {
            //add recordTime
            return RecorderManager.get().getRecordTime() + mRecorder.getRecordPosition();
        }
        return 0;
    }

    public boolean isRecording()
    {
        if (getConfig().isEnableSimulateRecord())
            return mSimulateRecording;

        if (mRecorder != null)
            return mRecorder.isRecording();
        return false;
    }

    void setRecordSpeed(double recordSpeed)
    {
        // The speed also divides simulated positions in getRecordPosition.
        mRecorderSpeed = recordSpeed;
        setSpeedForAllResource(recordSpeed);
    }

    void setSimulateRecord(boolean record)
    {
        if (record) {
            mSimulateRecording = true;
        } else {
            mSimulateRecording = false;
            // Stopping forgets the first pts, so the next simulated recording starts again from
            // position 0.
            mSimulateRecordFirstPtsMs = -1;
        }
    }

    public void applyFrameProgress(Frame frameItem)
    {
        native_applyFeature(FEATURE_TYPE_SET_FRAME_PROGRESS,
            (int) (frameItem.getProgress() * 10000), 0, frameItem.getInternalObject());
    }

    public void updateCameraFrame(int angle, CameraMedia cameraMedia)
    {
        int w = getConfig().getPreviewWidth();
        int h = getConfig().getPreviewHeight();
        mCameraFrame.setFrameSize(w, h);
        mCameraFrame.setAngle(angle);
        // With auto-clip, the preview aspect ratio is inverted for 90 or 270 degree angles before
        // the destination rectangle is computed. For example, 1280x720 at 90 degrees uses 0.5625.
        // The clip rectangle is then cleared.
        if (getConfig().isEnableCameraAutoClip()) {
            Rect out = new Rect();
            float videoRatio = w / (float) h;
            if (((angle % 180) != 0)) {
                videoRatio = 1 / videoRatio;
            }
            MediaObject2.getClipDstRect(videoRatio, getConfig().getVideoWidth(), getConfig().getVideoHeight(), out);
            mCameraFrame.setShowRectangle(out);
            mCameraFrame.setClipRectangle(null);

        }
        if (cameraMedia != null)
            cameraMedia.applyCameraChanged();

    }

    public synchronized void addFrameItem(Frame item)
    {
        // Defaults to type 1, which places the item just below the custom draw layer.
        addFrameItem(item, 1);
    }

    public boolean enableCameraTakePicture(){
        // Taking a picture is allowed only when the particle, media object and blend managers are
        // all empty; filters are not counted.
        return !(mParticleEffectUtil.hasData()||mMediaObjectUtil.hasData()||mBlendEffectUtil.hasData());
    }

    public synchronized void addFrameItem(Frame item, int type)
    {
        // Items already in the list are ignored. Type 2 inserts just before the camera frame, so
        // the camera frame must already be present. Type 1 inserts before the custom draw frame
        // when that frame is present. Otherwise the item is appended when it is the watermark or
        // no watermark exists, or placed before the watermark so the watermark stays last.
        if (!mFramesList.contains(item)) {
            int customDrawItemIndex = mFramesList.indexOf(mCustomDrawFrame);
            if (type == 2) {
                int cameraIndex = mFramesList.indexOf(mCameraFrame);
                mFramesList.add(cameraIndex, item);
            } else if (type == 1 && customDrawItemIndex >= 0)// customDrawItem/type==1在item的下方
                mFramesList.add(customDrawItemIndex, item);
            else if (item == mWatermarkFrame || mWatermarkFrame == null)
                mFramesList.add(item);
            else {
                int wmIndex = mFramesList.indexOf(mWatermarkFrame);
                mFramesList.add(wmIndex, item);
            }

            // The native array is rebuilt after each insertion, so it always mirrors the list
            // order.
            mInternalFrameObjects = new MediaObject2[mFramesList.size()];
            for (int i = 0; i < mFramesList.size(); i++) {
                mInternalFrameObjects[i] = mFramesList.get(i).getInternalObject();
            }
        }
    }

    public synchronized void removeFrameItem(Frame item)
    {
        mFramesList.remove(item);
        // The array is rebuilt even when the item was not in the list.
        mInternalFrameObjects = new MediaObject2[mFramesList.size()];
        for (int i = 0; i < mFramesList.size(); i++) {
            mInternalFrameObjects[i] = mFramesList.get(i).getInternalObject();
        }
    }

    public void refreshWatermark(Context context)
    {
        Watermark watermark = RecorderManager.get().getWatermark();
        // The old watermark frame is unlinked before it is recycled, so no later frame submission
        // references it.
        if (mWatermarkFrame != null) {
            removeFrameItem(mWatermarkFrame);
            mWatermarkFrame.recycle();
        }
        if (watermark == null) {
            mWatermarkFrame = null;
        } else {
            mWatermarkFrame = Frame.createWatermarkFrame(context, watermark, this);
            // Frame creation may return null, in which case no watermark frame is added. Type 0
            // combined with mWatermarkFrame already pointing at it appends it at the end.
            if (mWatermarkFrame != null)
                addFrameItem(mWatermarkFrame, 0);
        }
    }

    private long mFirstFramePts;

    public void setPreviewFrames()
    {
        // The first call fixes the clock origin, so ptsNs is the elapsed time since the first
        // preview frame.
        if (0 == mFirstFramePts)
            mFirstFramePts = SystemClock.elapsedRealtimeNanos();
        long ptsNs = SystemClock.elapsedRealtimeNanos() - mFirstFramePts;
        long ptsMs = ptsNs / 1000000;

        //计算帧率
        double curFCount = Math.round(ptsMs / 1000.0 * RecorderManager.get().getWholeRecorderConfig().getVideoFrameRate());
        // Frames are throttled to the configured rate. At 30 fps, ptsMs 1000 gives slot 30, and a
        // second call in that slot returns early. ptsMs 0 is never skipped.
        if (curFCount <= mLastSetFrameCount && ptsMs > 0)
            return;
        mLastSetFrameCount = (int) curFCount;

        // The record position is taken before the begin feature, so simulated fps counting and the
        // status callback happen outside the native frame bracket.
        long recordPts = isRecording() ? getRecordPosition(ptsMs) : -1;
        try {
            // Begin and end bracket every submission, and the finally block sends end even when an
            // update throws.
            native_applyFeature(FEATURE_TYPE_SET_FRAME_BEGIN, 0, 0, null);
            mPts = isRecording() ? recordPts : ptsMs;
            // The custom layer is shown only on frames where it was redrawn successfully.
            if (drawCustom(mPts))
                mCustomDrawFrame.setVisibility(true);
            else {
                mCustomDrawFrame.setVisibility(false);
            }

            // Every manager and the music util receive the same timestamp, so all overlays and
            // music stay aligned with the submitted frame.
            mFilterEffectUtil.update(mPts);
            mBlendEffectUtil.update(mPts);
            mMediaObjectUtil.update(mPts);
            mParticleEffectUtil.update(mPts);
            RecorderManager.get().getRecorderMusicUtil().update(mPts);
            // Native code expects microseconds, hence the millisecond timestamp times 1000.
            native_setPreviewFrames(mInternalFrameObjects, mPts * 1000);
            // real recording add recordTime with framesRecord
            if (!getConfig().isEnableSimulateRecord()) {
                if (mRecorder != null) {
                    // The real recorder receives the same frame snapshot with the nanosecond
                    // preview time.
                    mRecorder.setRecordFrames(mInternalFrameObjects, ptsNs);
                }
            }
        } finally {
            native_applyFeature(FEATURE_TYPE_SET_FRAME_END, 0, 0, null);
        }
    }


    void pauseAllResource(boolean savePausePTS)
    {
        mFilterEffectUtil.setPausing(true, savePausePTS);
        mBlendEffectUtil.setPausing(true, savePausePTS);
        mParticleEffectUtil.setPausing(true, savePausePTS);
        mMediaObjectUtil.setPausing(true, savePausePTS);
        mCustomDrawFrame.setPausing(true, savePausePTS);
        RecorderManager.get().getRecorderMusicUtil().setPausing(true, savePausePTS);
    }

    void continueAllResource()
    {
        // Resume always passes true as the second flag, so the music util re-arms its players and
        // restarts them from the current record time.
        mFilterEffectUtil.setPausing(false, true);
        mBlendEffectUtil.setPausing(false, true);
        mParticleEffectUtil.setPausing(false, true);
        mMediaObjectUtil.setPausing(false, true);
        mCustomDrawFrame.setPausing(false, true);
        RecorderManager.get().getRecorderMusicUtil().setPausing(false, true);
    }

    void resetAllResource()
    {
        mParticleEffectUtil.resetAll();
        mBlendEffectUtil.resetAll();
        mFilterEffectUtil.resetAll();
        mCustomDrawFrame.resetAll();
        mMediaObjectUtil.resetAll();
        //set music player...
        RecorderManager.get().getRecorderMusicUtil().resetAll();
    }

    private void setSpeedForAllResource(double speed)
    {
        mParticleEffectUtil.setSpeed(speed);
        mBlendEffectUtil.setSpeed(speed);
        //filter没有速度
        mMediaObjectUtil.setSpeed(speed);
        //set music player...
        RecorderManager.get().getRecorderMusicUtil().setSpeed(speed);
    }

    private boolean drawCustom(long pts)
    {
        // The lock on the custom draw frame keeps its dirty state and drawing consistent with
        // other threads using the same monitor. Drawing runs only when the frame is dirty.
        synchronized (mCustomDrawFrame) {
            if (mCustomDrawFrame.isDirty()) {
                Canvas canvas = mRenderNode.start(mCustomDrawFrame.getWidth(), mCustomDrawFrame.getHeight());
                try {
                    mCustomDrawFrame.onDraw(canvas, pts);
                } catch (Exception e) {
                    // A drawing exception returns false so the layer is hidden, and the finally
                    // block still ends the canvas.
                    e.printStackTrace();
                    return false;
                } finally {
                    mRenderNode.end(canvas);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    public RecorderConfigImpl getConfig()
    {
        return RecorderManager.get().getWholeRecorderConfig();
    }

    // called from native code with a weak reference to this object
    private static Object postEventFromNative(Object ruWeak, int arg, final int ptsLow, final int ptsHigh, Object obj)
    {
        // The object passed in is the WeakReference given to native_setup; it is null once this
        // object has been collected.
        final RecorderPreviewUtil theRef = ((WeakReference<RecorderPreviewUtil>) ruWeak).get();
        if (theRef == null) {
            return null;
        }

        return null;
    }

    @Override
    protected void finalize() throws Throwable
    {
        try {
            // Collection runs release, and the native-context check inside it keeps native_release
            // from running twice.
            release();
        } finally {
            super.finalize();
        }
    }
}
