/*
 * Bridges Java callers to a native recording engine. Configuration setters go straight to
 * native_applyFeature, keyed by a PARAM_TYPE code. Start, stop and frame-encode requests are
 * posted to a private HandlerThread, so the native start, stop and encode calls run one at a time
 * on that thread. Native code reports back through the static postEventFromNative, using the
 * WeakReference handed over in native_setup. Those events are routed to RecorderManager, the
 * RecorderListener or the peek callback. mRecording is atomic, and mPreparing and mStoping are
 * guarded by this object's monitor, because caller threads, the recorder thread and native
 * callbacks all touch them.
 */
package com.alvaza.recorder;

import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.models.MusicFilterType;
import com.alvaza.recorder.api.IRecorderEncodeDataCallBack;
import com.alvaza.recorder.utils.FileLog;
import com.alvaza.utils.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements Handler.Callback so that the Handler built on the recorder thread's looper hands
 * every MSG_WHAT message to handleMessage on that thread.
 */
class Recorder implements Handler.Callback {
    private static final String TAG = "RecorderCore(R)";
    /**
     * Message codes for the recorder thread's Handler, dispatched in handleMessage.
     */
    private final static int MSG_WHAT_START_RECORD = 1;
    private final static int MSG_WHAT_STOP_RECORD = 2;
    private final static int MSG_WHAT_ENCODE_FRAMES = 3;

    /**
     * Sub-commands sent as the code argument with PARAM_TYPE_CUSTOM_SOURCE, used in the order
     * initialize, begin/end per frame, uninitialize.
     */
    private static final int CUSTOM_SOURCE_INITIALIZE = 0;
    private static final int CUSTOM_SOURCE_TRANSMIT_BEGIN = 1;
    private static final int CUSTOM_SOURCE_TRANSMIT_END = 2;
    private static final int CUSTOM_SOURCE_UNINITIALIZE = 3;

    /**
     * Atomic because it is written on the recorder thread and read from caller threads without a
     * lock.
     */
    private final AtomicBoolean mRecording = new AtomicBoolean();
    /**
     * Overwritten with arg1 of each native info event and reset to 0 by startRecord.
     */
    private int mRecordPosition;
    /**
     * No Java code here assigns it; cleanUp calls native_release only while it is non-zero.
     */
    private long m_lNativeContext;

    private RecorderListener mListener;
    private HandlerThread mRecorderThread;
    private Handler mRecorderHandler;
    /**
     * mPreparing and mStoping are read and written under this object's monitor; mStoping stays
     * true from stopRecord until onStopRecord finishes, which rejects repeated stop requests.
     */
    private boolean mPreparing, mStoping, mAudioRecording, mAudioMute, mForcedCancel, mPausing;

    /**
     * Key passed to setPath when a peek callback is registered.
     */
    static final String PEEK_RECORD_PATH = "PATH_FUN_MIXAUDIO";
    /**
     * Values of the what argument that native code passes to postEventFromNative.
     */
    private final static int EVENT_WHAT_RECORDER_ERROR = 1;
    private final static int EVENT_WHAT_RECORDER_INFO = 2;
    private final static int EVENT_WHAT_PEEK_RECORD_DATA = 3;

    private void setRecording(boolean isRecording) {
        mRecording.set(isRecording);
    }

    public boolean isRecording() {
        return mRecording.get();
    }

    int getRecordPosition() {
        return mRecordPosition;
    }

    synchronized void setPreparing(boolean preparing) {
        mPreparing = preparing;
    }

    synchronized boolean isPreparing() {
        return mPreparing;
    }

    synchronized void setAudioRecording(boolean record) {
        mAudioRecording = record;
    }

    /**
     * First argument of native_applyFeature; each selects how the code, value and object arguments
     * are read.
     */
    private static final int PARAM_TYPE_VIDEO_CONFIGURE = 1;
    private static final int PARAM_TYPE_AUDIO_CONFIGURE = 2;
    private static final int PARAM_TYPE_HWCODE_ENABLED = 3;
    private static final int PARAM_TYPE_RECORD_ORIENTATION = 4;
    private static final int PARAM_TYPE_AUDIO_MUTE = 5;
    private static final int PARAM_TYPE_AUDIO_FILTER = 6;
    private static final int PARAM_TYPE_AUDIO_NSLEVEL = 7;
    private static final int PARAM_TYPE_RECORD_PATH_PARAMS = 8;
    private static final int PARAM_TYPE_PREVIEW_RENDERER = 9;
    private static final int PARAM_TYPE_AUDIO_MIX_FACTOR = 10;
    private static final int PARAM_TYPE_CUSTOM_SOURCE = 11;
    private static final int PARAM_TYPE_PEEK_RECORD_FLAG = 12;

    /**
     * must not be modified, native code
     */
    private native Object native_applyFeature(int type, int code, int value, Object object);

    /**
     * must not be modified, native code
     */
    private native int native_initializeTransmit(long eglContext);

    /**
     * must not be modified, native code
     */
    private native int native_audioMixEncodeAndTransmit(int bgm, byte[] pcmBuffer, float stetio,
            int start, int end);

    /**
     * must not be modified, native code
     */
    private native int native_audioMixEncodeAndTransmit(int bgm, ByteBuffer pcmBuffer,
            float stetio, int start, int end);

    synchronized boolean isPausing() {
        return mPausing;
    }

    /**
     * must not be modified, native code
     */
    private native int native_pauseRecord();

    /**
     * must not be modified, native code
     */
    private native int native_continueRecord();

    // ---------------------------------------------------------------------

    public void setPeekRecord(IRecorderEncodeDataCallBack callback) {

        // Stored before the native flag is set, so postEventFromNative can forward peek events as
        // soon as native starts sending them.
        mPeekRecordCallBack = callback;
        if (callback != null) {
            // bit 1 of the flag selects native buffer addresses instead of ByteBuffers
            mPeekNativeBuffer = (callback.flag() & 1) == 1;
            // setPeekRecordFlag
            native_applyFeature(PARAM_TYPE_PEEK_RECORD_FLAG, mPeekRecordCallBack.flag(), 0, null);
            // Rate 1 reaches native as 10000 through setPath's scaling.
            setPath(PEEK_RECORD_PATH, "", 1);// mix audio
        }
    }

    /**
     * The rate is sent as fixed point with four decimals: 1 becomes 10000 and 0.25 becomes 2500,
     * and anything below 0.0001 is truncated away. Key and path travel together as a two-element
     * Object array.
     */
    public void setPath(String key, String path, double rate) {
        native_applyFeature(PARAM_TYPE_RECORD_PATH_PARAMS, (int) (rate * 10000), 0,
                new Object[] {
                        key, path
                });
    }

    /**
     * constructor
     */
    public Recorder(int inputType) {
        // The native side gets only a WeakReference, so its callbacks do not keep this object
        // reachable; postEventFromNative returns early once it has been collected.
        native_setup(new WeakReference<>(this), RecorderManager.get().isDebugable(), inputType);
        mRecorderThread = new HandlerThread("RecorderThread-" + hashCode() + "(" + inputType + ")");
        mRecorderThread.start();
        // Every message posted to this Handler runs serially on mRecorderThread, and this object
        // handles them.
        mRecorderHandler = new Handler(mRecorderThread.getLooper(), this);
    }

    public void setListener(RecorderListener listener) {
        mListener = listener;
    }

    /**
     * Ignored while recording, so configuration changes take effect only before startRecord. Sends
     * the video config with the front-mirror flag as 1/0, then the audio config, the
     * hardware-encode flag and the preview renderer.
     */
    void applyConfig(SurfaceRenderer previewRenderer) {
        if (!isRecording()) {
            native_applyFeature(PARAM_TYPE_VIDEO_CONFIGURE,
                    getConfig().isEnableFrontMirror() ? 1 : 0, 0, getConfig()
                    .getVideoConfiguration().getConfiguration());
            native_applyFeature(PARAM_TYPE_AUDIO_CONFIGURE, 0, 0, getConfig().getAudioConfig()
                    .getConfiguration());
            native_applyFeature(PARAM_TYPE_HWCODE_ENABLED, getConfig().isEnableHW() ? 1 : 0, 0,
                    null);
            native_applyFeature(PARAM_TYPE_PREVIEW_RENDERER, 0, 0, previewRenderer);
        }
    }

    /**
     * Returns false without a native call when the CoreUtils check fails. On Lollipop and later
     * the 64-bit getNativeHandle is passed, and on older versions the int getHandle. Native
     * results of 0 or more count as success.
     */
    boolean initializeTransmit(EGLContext glContext) {
        return CoreUtils.hasJELLY_BEAN_MR2()
                && native_initializeTransmit(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? glContext.getNativeHandle() : glContext.getHandle()) >= 0;
    }

    /**
     * Plain PCM path: bgm 0, stetio 1 and a zero start/end range.
     */
    int audioBytesEncodeAndTransmit(byte[] pcmBuffer) {
        return native_audioMixEncodeAndTransmit(0, pcmBuffer, 1, 0, 0);
    }

    /**
     * Only a positive bgm reaches native; 0 or negative returns -1 with no native call.
     */
    int audioBytesEncodeAndTransmit(int bgm, byte[] pcmBuffer, float stetio, int start, int end) {
        if (bgm > 0)
            return native_audioMixEncodeAndTransmit(bgm, pcmBuffer, stetio, start, end);

        return -1;
    }

    int audioBytesEncodeAndTransmit(int bgm, ByteBuffer pcmBuffer, float stetio, int start, int end) {
        if (bgm > 0)
            return native_audioMixEncodeAndTransmit(bgm, pcmBuffer, stetio, start, end);

        return -1;
    }

    /**
     * Removes pending encode messages and drops the Handler reference first; setRecordFrames,
     * stopRecord and onStopRecord null-check it and stop posting. The thread is then quit:
     * quitSafely lets messages already due finish, while quit discards them.
     */
    public void cleanUp() {
        if (mRecorderThread != null) {
            mRecorderHandler.removeMessages(MSG_WHAT_ENCODE_FRAMES);
            mRecorderHandler = null;
        }
        if (mRecorderThread != null) {
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                mRecorderThread.quitSafely();
            } else {
                mRecorderThread.quit();
            }
            // Wait for the recorder thread to finish its last native call before the context
            // is released.
            if (mRecorderThread != Thread.currentThread()) {
                try {
                    mRecorderThread.join();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that join cleared, so callers can still see it.
                    Thread.currentThread().interrupt();
                }
            }
            mRecorderThread = null;
        }
        // Runs after the thread has stopped, so no queued native call uses the context after
        // release.
        if (m_lNativeContext != 0)
            native_release();
    }

    void initializeCustomSource(int videoWidth, int videoHeight) {
        // Width and height go to native as a two-element int array.
        native_applyFeature(PARAM_TYPE_CUSTOM_SOURCE, CUSTOM_SOURCE_INITIALIZE, 0, new int[] {
                videoWidth, videoHeight
        });
    }

    /**
     * True only when native returns a Long equal to 1; null or any other type gives false.
     */
    boolean beginCustomSourceTransmit() {
        Object object = native_applyFeature(PARAM_TYPE_CUSTOM_SOURCE,
                CUSTOM_SOURCE_TRANSMIT_BEGIN, 0, null);
        if (object instanceof Long) {
            return 1 == (Long) object;
        }
        return false;
    }

    void endCustomSourceTransmit(int textureId) {
        // The texture id rides in the value argument.
        native_applyFeature(PARAM_TYPE_CUSTOM_SOURCE, CUSTOM_SOURCE_TRANSMIT_END, textureId, null);
    }

    void uninitializeCustomSource() {
        native_applyFeature(PARAM_TYPE_CUSTOM_SOURCE, CUSTOM_SOURCE_UNINITIALIZE, 0, null);
    }

    // -------------------------------------------------------------------------------------------------

    /**
     * must not be modified, native code
     */
    private native void native_setup(Object recorder_this, boolean debug, int inputType);

    /**
     * must not be modified, native code
     */
    static native void native_init();

    /**
     * must not be modified, native code
     */
    private native int native_startRecord();

    /**
     * must not be modified, native code
     */
    private native int native_setRecordFrames(Object[] bundles, long timestamp);

    /**
     * Runs on the recorder thread, once for each MSG_WHAT_ENCODE_FRAMES that setRecordFrames
     * posts.
     */
    private native void native_encodeFrames();

    /**
     * must not be modified, native code
     */
    private native int native_stopRecord();

    /**
     * must not be modified, native code
     */
    private native void native_release();

    /**
     * must not be modified, native code
     */
    public static native int apiIsRDEncyptVideo(String testPath);

    /**
     * must not be modified, native code
     */
    public static native int apiRDVideoEncypt(String testPath);

    /**
     * must not be modified, native code
     */
    public native int audioEncodeAndTransmit(short[] pcmBuffer, int length);

    /**
     * must not be modified, native code
     */
    public native int uninitializeTransmit();

    // ---------------------------------------------------------------------------------
    public void setAudioFilter(int filterType) {
        native_applyFeature(PARAM_TYPE_AUDIO_FILTER, filterType, 0, null);
    }

    public void setAudioNsLevel(int level) {
        native_applyFeature(PARAM_TYPE_AUDIO_NSLEVEL, level, 0, null);
    }

    public void setAudioMixFactor(int factor) {
        native_applyFeature(PARAM_TYPE_AUDIO_MIX_FACTOR, factor, 0, null);
    }

    private synchronized boolean isAudioRecoding() {
        return mAudioRecording;
    }

    public void setAudioMute(boolean audioMute) {
        // Kept in Java for isAudioMute and also pushed to native as 1/0.
        mAudioMute = audioMute;
        native_applyFeature(PARAM_TYPE_AUDIO_MUTE, audioMute ? 1 : 0, 0, null);
    }

    public boolean isAudioMute() {
        return mAudioMute;
    }

    void setRecordOrientation(int orientation) {
        native_applyFeature(PARAM_TYPE_RECORD_ORIENTATION, orientation, 0, null);
    }

    public synchronized void setForcedCancel(boolean forcedCancel) {
        // Read by onStartRecord on the recorder thread to skip the native start and issue a silent
        // stop.
        this.mForcedCancel = forcedCancel;
    }

    public void startRecord() throws RecorderStateException {
        // Error code -4 when a recording is already running; a start that is queued but not yet
        // run does not trigger it, because mRecording is set only in onStartRecord.
        if (isRecording())
            throw new RecorderStateException(-4, "Recording...");

        synchronized (this) {
            mPreparing = true;
            // Dropping any queued start first means several calls before the thread runs collapse
            // into one onStartRecord.
            mRecorderHandler.removeMessages(MSG_WHAT_START_RECORD);
            mRecorderHandler.obtainMessage(MSG_WHAT_START_RECORD).sendToTarget();
        }
        mRecordPosition = 0;
    }

    /**
     * Runs on the recorder thread. A native start result of 0 or less is a failure, and a forced
     * cancel is treated as result 0. For example, with mForcedCancel set, 0 goes through
     * ErrorInfo, the listener's onError fires, and stopRecord(false) is queued instead of
     * onRecordBegin.
     */
    private void onStartRecord() {
        int viewResult;
        if (!mForcedCancel) {

            // set style & ns effect
            MusicFilterType filterType = RecorderManager.get().getMusicFilterType();
            if (filterType != null) {
                setAudioFilter(filterType.ordinal());
            }
            setAudioMixFactor(RecorderManager.get().getMicFactor());
            int audioNsLevel = RecorderManager.get().getAudioNsLevel();
            if (audioNsLevel > 0) {
                setAudioNsLevel(audioNsLevel);
            }
            // start record
            viewResult = native_startRecord();
        } else {
            viewResult = 0;
        }
        String info = "";
        if (viewResult <= 0) {
            // Maps the native code to an app code and message; with no mapping the raw code is
            // logged and reported with an empty message.
            final ErrorInfo errorInfo = ErrorInfo.fromNativeCode(viewResult);
            if (null != errorInfo) {
                info = errorInfo.strErrorInfo;
                viewResult = errorInfo.nAppResult;
                FileLog.writeLog("onStartRecord:" + viewResult + "," + info);
                Log.e(TAG, "onStartRecord:" + viewResult + "," + info);

            } else {
                FileLog.writeLog("onStartRecord:" + viewResult);
            }
            if (null != mListener)
                mListener.onError(viewResult, info);
        } else {
            // Any positive native result sets the recording flag and is normalized to 1 for
            // onRecordBegin.
            setRecording(true);
            viewResult = 1;
        }

        synchronized (this) {
            // Cleared only after the outcome is known, so isPreparing stays true for the whole
            // native start.
            mPreparing = false;
        }
        if (mForcedCancel)
            stopRecord(false);
        else {
            RecorderManager.get().onRecordBegin(viewResult, info);
        }
    }

    /**
     * Returns false while a stop is already pending. The notify choice travels in arg1 as 1 or 0,
     * and any earlier queued stop is replaced.
     */
    public synchronized boolean stopRecord(boolean notify) {
        if (mStoping)
            return false;

        mStoping = true;

        if (null != mRecorderHandler) {
            mRecorderHandler.removeMessages(MSG_WHAT_STOP_RECORD);
            mRecorderHandler.obtainMessage(MSG_WHAT_STOP_RECORD, notify ? 1 : 0, 0).sendToTarget();
        }
        return true;
    }

    /**
     * Runs on the recorder thread, and also directly from onRecorderError. If recording never
     * began it just clears mStoping, without an end event.
     */
    private void onStopRecord(boolean notify) {
        synchronized (this) {
            if (!mRecording.get()) {
                mStoping = false;
                return;
            }
        }
        if (null != mRecorderHandler)
            mRecorderHandler.removeMessages(MSG_WHAT_ENCODE_FRAMES);
        int viewResult = native_stopRecord();
        if (notify) {
            String errorInfoStr = "";
            // As in onStartRecord, 0 or less is a failure. The ErrorInfo app code is used when a
            // mapping exists, and -1 otherwise.
            if (viewResult <= 0) {
                final ErrorInfo errorInfo = ErrorInfo.fromNativeCode(viewResult);
                if (null != errorInfo) {
                    errorInfoStr = errorInfo.strErrorInfo;
                    viewResult = errorInfo.nAppResult;
                } else
                    viewResult = -1;
            }
            RecorderManager.get().onRecordEnd(viewResult, errorInfoStr);
        }
        // Flags are cleared before mRecording turns false. Once setRecording(false) runs,
        // setRecordFrames drops frames and startRecord can queue a new start.
        synchronized (this) {
            mPreparing = false;
            mStoping = false;
        }
        setRecording(false);
    }

    /**
     * Returns -1 without a native call when not recording. Otherwise it drops queued encodes and
     * sets mPausing, so setRecordFrames ignores frames until continueRecord.
     */
    public int pauseRecord() {
        int reuslt = -1;
        if (isRecording()) {
            if (null != mRecorderHandler)
                mRecorderHandler.removeMessages(MSG_WHAT_ENCODE_FRAMES);
            mPausing = true;
            // pause native record
            reuslt = native_pauseRecord();
        }
        return reuslt;
    }

    /**
     * Returns -1 unless a pause is in effect, and otherwise clears mPausing before resuming
     * natively.
     */
    public int continueRecord() {
        int reuslt = -1;

        if (isPausing()) {
            mPausing = false;
            reuslt = native_continueRecord();
        }

        return reuslt;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_START_RECORD:
                onStartRecord();
                return true;

            case MSG_WHAT_STOP_RECORD:
                onStopRecord(msg.arg1 == 1);
                return true;

            case MSG_WHAT_ENCODE_FRAMES:
                native_encodeFrames();
                return true;

            default:
                break;
        }

        // Unknown message codes report false so the Handler treats them as unhandled.
        return false;
    }

    /**
     * Called by the frame producer. It returns quietly while stopping, paused or not recording.
     * Frames are handed to native on the caller's thread, and encoding is queued on the recorder
     * thread only when native reports at least 1.
     */
    public void setRecordFrames(MediaObject2[] mediaObjects, long timestamp) {
        if (mStoping || !mRecording.get() || mPausing)
            return;

        if (native_setRecordFrames(mediaObjects, timestamp) < 1)
            return;

        if (null != mRecorderHandler)
            mRecorderHandler.obtainMessage(MSG_WHAT_ENCODE_FRAMES).sendToTarget();
    }

    /**
     * Looked up from RecorderManager on every call, not cached, so it reflects the latest applied
     * config.
     */
    private RecorderConfigImpl getConfig() {
        return RecorderManager.get().getWholeRecorderConfig();
    }

    @SuppressWarnings({
            "unused", "unchecked", "ConstantConditions"
    })
    private static Object postEventFromNative(
            Object recorderRef, int what, int arg1, int arg2, Object obj) {

        final Recorder recorderWeakRef = ((WeakReference<Recorder>) recorderRef).get();
        if (null == recorderWeakRef)
            return null;

        switch (what) {
            case EVENT_WHAT_RECORDER_INFO:
                recorderWeakRef.mRecordPosition = arg1;
                RecorderManager.get().onGetRecordStatus(arg1, arg2);
                break;

            case EVENT_WHAT_RECORDER_ERROR:
                recorderWeakRef.onRecorderError(arg1);
                break;

            case EVENT_WHAT_PEEK_RECORD_DATA:
                if (recorderWeakRef.mPeekRecordCallBack != null) {
                    recorderWeakRef.onGetPeekRecordData(arg1, arg2, obj);
                }

                break;

            default:
                break;
        }

        return null;
    }

    /**
     * Maps the native code through ErrorInfo. A resulting 0 becomes -1, so listeners never see 0
     * as a failure code. It then stops with notify on the calling thread, so onRecordEnd fires
     * before onError and sendRecordingFailed.
     */
    private void onRecorderError(int errorCode) {
        String info = "";
        final ErrorInfo errorInfo = ErrorInfo.fromNativeCode(errorCode);
        if (null != errorInfo) {
            info = errorInfo.strErrorInfo;
            errorCode = errorInfo.nAppResult;
        }
        FileLog.writeLog("Recorder got error:" + errorCode + ",info:" + info);

        if (errorCode == 0)
            errorCode = -1;

        onStopRecord(true);
        if (null != mListener)
            mListener.onError(errorCode, info);
        RecorderManager.get().sendRecordingFailed(errorCode, info);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    @SuppressWarnings({
            "unused", "ConstantConditions"
    })
    private void onGetPeekRecordData(int mediaType, int position, Object object) {

        try {

            switch (mediaType) {
                case 1: // video
                    final Object[] videoObjects = (Object[]) object;
                    if (mPeekNativeBuffer) {
                        final long bufferId = (Long) videoObjects[1];
                        // Video is reported as 4 bytes per pixel with a stride equal to the width;
                        // 720x1280 gives a size of 3,686,400. A zero address or an empty buffer is
                        // skipped.
                        if (bufferId != 0)
                            mPeekRecordCallBack.onGetVideoEncodeData(bufferId,
                                    getConfig().getVideoWidth(), getConfig().getVideoHeight(),
                                    getConfig().getVideoWidth(),
                                    getConfig().getVideoWidth() * getConfig().getVideoHeight() * 4,
                                    (Long) videoObjects[0]);
                    } else {
                        final ByteBuffer byteBuffer = (ByteBuffer) videoObjects[1];
                        if (byteBuffer != null && byteBuffer.remaining() > 0)
                            mPeekRecordCallBack.onGetVideoEncodeData(byteBuffer,
                                    getConfig().getVideoWidth(), getConfig().getVideoHeight(),
                                    getConfig().getVideoWidth(),
                                    getConfig().getVideoWidth() * getConfig().getVideoHeight() * 4,
                                    (Long) videoObjects[0]);
                    }
                    break;
                case 2: // audio
                    final Object[] audioObjects = (Object[]) object;
                    final long timeStamp = (Long) audioObjects[0];
                    // The Long length is narrowed to int before it is passed on.
                    final int length = (int) ((Long) audioObjects[2]).longValue();
                    if (mPeekNativeBuffer) {
                        final long bufferId = (Long) audioObjects[1];
                        if (bufferId != 0)
                            mPeekRecordCallBack.onGetAudioEncodeData(bufferId, length,
                                    getConfig().getAudioConfig().getSamplerate(),
                                    getConfig().getAudioConfig().getNumChannels(), timeStamp);
                    } else {
                        final ByteBuffer byteBuffer = (ByteBuffer) audioObjects[1];
                        if (byteBuffer != null && byteBuffer.remaining() > 0)
                            mPeekRecordCallBack.onGetAudioEncodeData(byteBuffer, length,
                                    getConfig().getAudioConfig().getSamplerate(),
                                    getConfig().getAudioConfig().getNumChannels(), timeStamp);
                    }
                    break;

                default:
                    break;
            }
        } catch (RuntimeException e) {
            FileLog.writeLog("onGetPeekRecordData:" + mediaType + "," + e);
            Log.e(TAG, "onGetPeekRecordData:" + mediaType + "," + e);
        }
    }

    /**
     * Set by setPeekRecord from the low bit of the callback's flag; it selects which element type
     * onGetPeekRecordData expects.
     */
    private boolean mPeekNativeBuffer;
    private IRecorderEncodeDataCallBack mPeekRecordCallBack;

    /**
     * Receives failures from onStartRecord and from native error events.
     */
    public interface RecorderListener {
        void onError(int errorCode, String message);
    }
}
