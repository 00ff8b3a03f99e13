/*
 * Feeds a renderer's per-frame draw callbacks and the player's audio into one shared Recorder,
 * which encodes and transmits a custom GL source. Setup is lazy: the first drawn frame calls
 * initialize with the renderer's clipped size. A start request that arrives earlier is held in a
 * pending flag and replayed once initialization succeeds. Each frame is bracketed by begin and end
 * transmit calls. Audio comes either from an own AudioRecorder, when the config enables it, or
 * from the player's audio callback. Teardown goes through recycle or the renderer's destroy
 * callback, and both end in recycleRecorder.
 */
package com.alvaza.recorder;

import android.graphics.Color;
import android.opengl.EGL14;
import android.os.SystemClock;

import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.recorder.api.IRecorderSourceCustom;
import com.alvaza.recorder.utils.FileLog;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Recorder fed by a custom render source (the player's GL surface and audio callback).
 */
class SourceCustomRecorder implements IRecorderSourceCustom, AudioRecorder.AudioRecorderListener,
        SurfaceRenderer.RendererStateListener, EnhanceVideoEditor.AudioDataCallbackListener {

    private static final String TAG = "SourceCustomRecorder";

    private VirtualVideoView mVirtualVideoView;
    private GL2ViewBase mGLSurfaceView;
    private AudioRecorder mAudioRecorder;
    /**
     * Set by startRecord before initialization has succeeded; initialize consumes it and clears
     * it.
     */
    private boolean mPendingStart;
    /**
     * Holds the result of initializeTransmit. If that fails it stays false, so onDrawFrameBegin
     * tries to initialize again on the next frame.
     */
    private boolean mInitialized;
    /**
     * Refreshed from the renderer at each frame end and handed to endCustomSourceTransmit.
     */
    private int mBackgroundColor = Color.BLACK;

    private final Recorder mRecorder = new Recorder(2);
    /**
     * Lets recycle (through its queued event) and onDestroyed both call recycleRecorder without
     * releasing the recorder a second time.
     */
    private final AtomicBoolean mRecorderDestroyed;
    /**
     * Read once at construction, so later changes to the config do not switch audio modes for this
     * instance.
     */
    private final boolean mEnableAudioRecorder;

    SourceCustomRecorder() {
        // On a recorder error the mic recorder is stopped and dropped, so the next onStartRecord
        // builds a fresh one.
        mRecorder.setListener(new Recorder.RecorderListener() {
            @Override
            public void onError(int what, String reason) {
                if (mAudioRecorder != null) {
                    mAudioRecorder.stopRecord();
                    mAudioRecorder = null;
                }

            }
        });
        mRecorderDestroyed = new AtomicBoolean(false);
        mEnableAudioRecorder = RecorderManager.get().getWholeRecorderConfig().isEnableAudioRecorder();
    }

    /**
     * Registers this object for frame and audio callbacks. With a null view, nothing is registered
     * and initialize must be called directly.
     */
    public SourceCustomRecorder(VirtualVideoView virtualVideoView) {
        this();
        if (virtualVideoView != null)
            virtualVideoView.getInternalView().setRendererStateListener(this);
        mVirtualVideoView = virtualVideoView;
        if (mVirtualVideoView != null)
            mVirtualVideoView.getInternalView().setAudioDataCallbackListener(this);
    }

    @Override
    public boolean initialize(GL2ViewBase glSurfaceView, int width, int height) {
        mGLSurfaceView = glSurfaceView;
        RecorderManager.get().getWholeRecorderConfig().setPreviewSize(width, height);
        mRecorder.applyConfig(null);
        if (glSurfaceView != null) {
            mInitialized = mRecorder.initializeTransmit(EGL14.eglGetCurrentContext());
            mRecorder.initializeCustomSource(width, height);
            RecorderManager.get().onPrepared(mInitialized ? 1 : -1, null);
            if (mInitialized && mPendingStart) {
                if (mEnableAudioRecorder)
                    onStartRecord();
                else {
                    try {
                        mRecorder.startRecord();
                    } catch (RecorderStateException e) {
                        RecorderManager.get().sendRecordingFailed(e.getResult(), e.getMessage());
                    }
                }
                // Cleared even when the replayed start failed, so a failed start is not retried on
                // later frames.
                mPendingStart = false;
            }
        }
        return mInitialized;
    }

    @Override
    public boolean videoEncodeAndTransmitBegin() {
        return mRecorder.beginCustomSourceTransmit();
    }

    @Override
    public boolean videoEncodeAndTransmitEnd() {
        mRecorder.endCustomSourceTransmit(mBackgroundColor);
        if(mRecorder.isRecording())
            mRecorder.setRecordFrames(null, SystemClock.elapsedRealtimeNanos());
        return true;
    }

    @Override
    public boolean audioEncodeAndTransmit(byte[] buffer) {
        // Short-circuits to false when not recording. A negative encoder result means failure, and
        // zero counts as success.
        return mRecorder.isRecording() && mRecorder.audioBytesEncodeAndTransmit(buffer) >= 0;
    }

    @Override
    public boolean audioMixEncodeAndTransmit(int sampleRate, byte[] mixAudio, float offset, int lengthInBytes, int numChannels) {
        // A sample rate of zero or less is rejected before anything reaches the encoder.
        return mRecorder.isRecording() && sampleRate > 0 && mRecorder.audioBytesEncodeAndTransmit(sampleRate, mixAudio, offset, lengthInBytes, numChannels) >= 0;
    }

    public void startRecord(String saveType, String savePath, double duration) throws RecorderStateException {
        // For this save type, savePath and duration are ignored. The config is reapplied and the
        // peek callback is installed in place of a file path.
        if ("PATH_FUN_MIXAUDIO".equals(saveType)) {
            mRecorder.applyConfig(null);
            mRecorder.setPeekRecord(RecorderManager.get().getPeekRecordCallBack());
        } else
            mRecorder.setPath(saveType, savePath, duration);
        if (!mInitialized)
            mPendingStart = true;
        else if (mEnableAudioRecorder)
            onStartRecord();
        else
            mRecorder.startRecord();
    }

    /**
     * When an audio config exists and there is no mic yet, the mic starts first and then the
     * recorder; any failure rolls both back and reports -3. Otherwise the recorder alone starts,
     * if there is no mic or its getRecordState returns true, and a failure reports -4.
     */
    private void onStartRecord() {
        mRecorder.setForcedCancel(false);
        mRecorder.setPreparing(true);
        if (RecorderManager.get().getWholeRecorderConfig().getAudioConfig() != null && mAudioRecorder == null) {
            try {
                mAudioRecorder = new AudioRecorder(RecorderManager.get().getWholeRecorderConfig().getAudioConfig(), this);
                mAudioRecorder.startRecord();
                mRecorder.startRecord();
            } catch (RuntimeException | RecorderStateException e) {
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
    }

    @Override
    public boolean isRecording() {
        return mRecorder != null && mRecorder.isRecording();
    }

    /**
     * The mic stops before the recorder so no mic samples arrive after the recorder has stopped.
     */
    public boolean stopRecord() {
        if (mAudioRecorder != null) {
            mAudioRecorder.stopRecord();
            mAudioRecorder = null;
        }
        return mRecorder != null && mRecorder.stopRecord(true);
    }

    @Override
    public void recycle() {
        stopRecord();
        if (mGLSurfaceView != null) {
            // Native release is queued to the view's event queue, so it runs there and not on the
            // caller's thread.
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    recycleRecorder();
                }
            });
            mGLSurfaceView = null;
        }
        if (mVirtualVideoView != null) {
            mVirtualVideoView.getInternalView().setRendererStateListener(null);
            mVirtualVideoView.getInternalView().setAudioDataCallbackListener(null);
            mVirtualVideoView = null;
        }
    }

    @Override
    public void setAudioRecording(boolean audioRecording) {
        mRecorder.setAudioRecording(audioRecording);
    }

    @Override
    public void onAudioRecordFailed() {
        // Sets forced cancel to true; onStartRecord resets it to false on the next start.
        mRecorder.setForcedCancel(true);
        mRecorder.setPreparing(false);
        mRecorder.stopRecord(false);
        RecorderManager.get().sendRecordingFailed(-3, "Audio recorder start failed,");
        mAudioRecorder = null;
    }

    @Override
    public void audioEncodeAndTransmit(short[] bytes, int lengthInSamples) {
        int ret = mRecorder.audioEncodeAndTransmit(bytes, lengthInSamples);
        // Here a zero result is also treated as failure, but it is only logged and recording goes
        // on.
        if (ret <= 0)
            Log.w(TAG, "Audio encode failed," + ErrorInfo.fromNativeCode(ret).strErrorInfo);
    }

    @Override
    public int onDrawFrameBegin(SurfaceRenderer renderer) {
        // Initializes lazily with the renderer's clipped size. The result of the begin call is
        // ignored, and 0 is always returned.
        if (!mInitialized)
            initialize(renderer.getGLSurfaceView(), renderer.getClippedWidth(), renderer.getClippedHeight());
        videoEncodeAndTransmitBegin();
        return 0;
    }

    @Override
    public void onDrawFrameEnd(SurfaceRenderer renderer, long time) {
        mBackgroundColor = renderer.getBackgroundColor();
        videoEncodeAndTransmitEnd();
    }

    @Override
    public void onInitializing(SurfaceRenderer renderer, int width, int height) {
    }

    @Override
    public void onInitialized(SurfaceRenderer renderer) {
    }

    @Override
    public void onDestroyed(SurfaceRenderer renderer) {
        // The recorder is released directly in this callback rather than being queued as recycle
        // does.
        if (mRecorder.isRecording())
            stopRecord();
        recycleRecorder();
        if (mVirtualVideoView != null) {
            mVirtualVideoView.getInternalView().setRendererStateListener(null);
            mVirtualVideoView.getInternalView().setAudioDataCallbackListener(null);
            mVirtualVideoView = null;
        }
        mGLSurfaceView = null;
    }

    @Override
    public void onAudioDataCallback(int numChannels, int sampleCount, ByteBuffer byteBuffer) {
        // Unlike audioMixEncodeAndTransmit, there is no isRecording or sample-rate check here,
        // fixed 1 and 1.0f arguments are passed, and the result is ignored.
        mRecorder.audioBytesEncodeAndTransmit(1, byteBuffer, 1.0f, sampleCount, numChannels);
    }

    public void setMute(boolean mute) {
        // Muting only takes effect in mic mode; in any other mode this does nothing and isMute
        // returns false.
        if (mRecorder != null && mEnableAudioRecorder)
            mRecorder.setAudioMute(mute);
    }

    public boolean isMute() {
        if (mRecorder != null && mEnableAudioRecorder)
            return mRecorder.isAudioMute();
        else
            return false;
    }

    public void applyMicFactorConfig() {
        if (mRecorder != null)
            mRecorder.setAudioMixFactor(RecorderManager.get().getMicFactor());
    }

    public void applyAudioFilterConfig() {
        if (mRecorder != null) {
            // The filter is sent as an enum ordinal, so reordering the enum's constants changes
            // the value passed.
            mRecorder.setAudioFilter(RecorderManager.get().getMusicFilterType().ordinal());
            mRecorder.setAudioNsLevel(RecorderManager.get().getAudioNsLevel());
        }
    }

    private void recycleRecorder() {
        // Releases in the reverse order of initialize (source, then transmit). The flag is set
        // after cleanup, so any later call is skipped.
        if (!mRecorderDestroyed.get()) {
            synchronized (this) {
                mRecorder.uninitializeCustomSource();
                mRecorder.uninitializeTransmit();
                mRecorder.cleanUp();
            }
            mRecorderDestroyed.set(true);
        }
    }

}
