/*
 * Runs one recording or live-streaming session over a native encoder, keeping all start, stop and
 * encode work on a private HandlerThread. Calls from the app and camera threads post numbered
 * messages (5 start, 6 stop, 4 preview-frame encode, 7 texture encode, 9 periodic info refresh),
 * which handleMessage runs in order on that worker. The recording, startPending and stopping flags
 * are guarded by the instance lock and tie these steps together: recording is set only after a
 * native start succeeds, and frames are posted only while it is set. Native result codes pass
 * through findError and errorTable to become app codes, which are reported as broadcasts and, for
 * encode failures, also on the callback handler. Settings go through the native initialize call,
 * chosen by an operation number, and release stops the worker thread before the native side is
 * torn down.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.rd.lib.utils.DisplayUtil;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.params.AudioParams;
import com.rd.recorder.params.VideoParams;
import com.rd.recorder.util.Logger;
import com.rd.recorder.util.StreamUtil;

import java.security.InvalidParameterException;

/**
 * Serves as the callback of its own worker looper, so handleMessage runs only on the thread the
 * constructor starts.
 */
@SuppressLint("NewApi")
class Recorder implements Handler.Callback {

    /**
     * Carries a texture frame's transform matrix and scale across the message queue, because a
     * Message holds only two ints and one object and the ints already carry the timestamp. The
     * arrays are stored as given, not copied, and the worker thread reads them later.
     */
    private static final class FrameData {
        float[] matrix;
        int[] ints;

        public FrameData(float[] mat, int[] scale) {
            this.matrix = mat;
            this.ints = scale;
        }
    }

    // 错误码
    private static final ErrorInfo[] errorTable = new ErrorInfo[]{
            new ErrorInfo(2, -8, "连接服务器失败！"),
            new ErrorInfo(3, -10, "推送直播数据失败！"),
            new ErrorInfo(4, -11, "打开视频编码器失败！"),
            new ErrorInfo(5, -12, "打开音频编码器失败！"),
            new ErrorInfo(6, -13, "打开视频解码器失败！"),
            new ErrorInfo(7, -14, "打开音频编码器失败！"),
            new ErrorInfo(8, -15, "视频编码失败！"),
            new ErrorInfo(9, -16, "音频编码失败！"),
            new ErrorInfo(10, -17, "视频解码失败！"),
            new ErrorInfo(11, -18, "音频编码失败！"),
            new ErrorInfo(14, -19, "无效参数！")
    };

    /**
     * Native setting call: pos picks the operation and buf holds its values. This class uses 2 for
     * audio, 3 for video, 5 for orientation, 6 for mirror, 7 to initialise with the init-option
     * flag, 8 to tear down and 9 for the live timeout. The config setters treat a non-zero return
     * as a rejection.
     */
    private native int initialize(int pos, int[] buf);

    /**
     * Hands the latest preview buffer to the native side; it is encoded later, when message 4 runs
     * videoEncodeAndTransmit.
     */
    private native void setCameraPreviewData(byte[] yuv);

    public native int audioEncodeAndTransmit(short[] data, int type);

    /**
     * handleEncodeResult reads a result above zero as success and zero or below as failure; the
     * texture variant is read the same way.
     */
    private native int videoEncodeAndTransmit();

    private native int videoTextureEncodeAndTransmit(boolean mirror, int textureId, long timestamp, float[] Matrix, int[] scale);

    /**
     * Returns 0 on success; the start handler maps any other value through findError.
     */
    private native int startStreamTransmission(String streamingUrl, int strColorFormat, long streamingHandle, long apiKey, int dispLog, AudioPlayer AudioPlayer);

    /**
     * handleStop maps a non-zero return to an error code; 0 is reported as 1.
     */
    private native int stopStreamTransmission(AudioPlayer audioPlayer);

    public native int pauseStreamTransmission(AudioPlayer audioPlayer);

    public native int continueStreamTransmission(AudioPlayer audioPlayer);

    public native int onBind(AudioPlayer aduioPlayer);

    private native int getRecordUploadedTime();

    private native int getRecordFps();

    public native void enableMixAudio(boolean b);

    public native int setAudioMute(boolean micMute);

    private native void setMixAudioFactor(double factor);

    public native int updateOSD(Bitmap bitmap, int x, int y);

    private native int setCountdownTime(long coundown);

    private native void setCustomData(Bitmap bitmap, byte[] buffer);

    /************************************************************************************/
    private int sessionId = 0;//记录器id
    private Context context;
    /**
     * Set only between a successful native start and handleStop; frames are posted and encoded
     * only while it is set.
     */
    private boolean recording;
    /**
     * Set when a start message is queued and cleared by the worker after the attempt, so
     * startRecord rejects a second request in between.
     */
    private boolean startPending;
    /**
     * Set by stopRecord and cleared by handleStop, so at most one stop message is queued at a
     * time.
     */
    private boolean stopping;
    private int status;
    private int m_nNativeHandle;
    /**
     * Type 1 takes the live path, which puts the live parameter in the start command; type 2 puts
     * 0 in that slot. startRecord rejects any other value.
     */
    private int recordType = 0;
    private String streamKey = null;
    /**
     * checkSdkVersion sets this to -1, which makes the start handler wait for an EGL context and
     * pass its native handle; the value also goes to the native start.
     */
    private int colorFormat = 17;// 编码颜色空间
    private int timeout = 10000;
    private final int defaultTimeout = 10000;
    private EGLContext eglContext;
    private int textureId;

    private Handler callbackHandler;
    private Handler workHandler;
    private HandlerThread handlerThread;

    /**
     * Incremented on the worker before each native start attempt.
     */
    int startCount = 0;
    private boolean paused = false;
    private int reserved = 0;

    /**
     * Native initialisation (operation 7) runs before the worker thread exists; callbackHandler
     * later receives encode-failure notices.
     */
    Recorder(Context context, Handler callbackHandler) {
        this.context = context;
        sessionId = 0;
        this.callbackHandler = callbackHandler;
        initialize(7, new int[]{RecorderCore.isInitOptionEnabled() ? 1 : 0});
        // sessionId is 0 at this point, so the thread name ends in 0.
        handlerThread = new HandlerThread("LiveCarRecorderThread" + sessionId);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper(), this);
    }

    public final int getStatus() {
        return status;
    }

    public final void setRecordType(int type) {
        this.recordType = type;
    }

    @SuppressLint("NewApi")
    final void release() {
        // Frame messages are removed and the worker ends with what is already due (a stop
        // included); the native side is torn down once it has ended, so no encode or stop reaches
        // it afterwards.
        if (workHandler != null) {
            workHandler.removeMessages(4);
            workHandler.removeMessages(7);
        }
        if (handlerThread != null) {
            if (DisplayUtil.hasJellyBeanMr2()) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            // Blocks the caller until the worker has run what was already due and exited; if the
            // caller is interrupted, the wait ends early and its interrupt flag is restored.
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            handlerThread = null;
        }
        // Nulled under the same lock that onPreviewFrame and encodeTexture hold when they check
        // it, so they stop posting once it is gone.
        synchronized (this) {
            workHandler = null;
        }
        // Operation 8 tears down the native side only after the worker has ended.
        initialize(8, null);
        callbackHandler = null;
    }

    /**
     * Accepts only API 18 and up, where colorFormat becomes -1 to select the EGL texture path at
     * start; older versions get InvalidParameterException.
     */
    final void checkSdkVersion() {
        final boolean supportRecord = Build.VERSION.SDK_INT >= 18;
        if (supportRecord) {
            colorFormat = -1;
        } else {
            throw new InvalidParameterException("颜色空间不支持");
        }
    }

    final void setEglContext(final EGLContext eglContext) {
        this.eglContext = eglContext;
    }

    final void setTextureId(final int textureId) {
        synchronized (this) {
            this.textureId = textureId;
        }
    }

    private void setRecording(boolean recording) {
        synchronized (this) {
            this.recording = recording;
        }
    }

    final boolean isRecording() {
        synchronized (this) {
            return recording;
        }
    }

    final void setMirror(final boolean mirror) {
        // Operation 6 with 1 for mirrored and 0 for not.
        initialize(6, new int[]{mirror ? 1 : 0});
    }

    final void setVideoConfig(VideoParams vp) {
        // A null argument is ignored; a non-zero native result only logs a warning.
        if (vp != null) {
            int ret = initialize(3, vp.toIntArray());
            if (ret != 0) {
                LogUtil.w(Recorder.class.getSimpleName(), "配置了无效视频参数！");
            }
        }
    }

    //设置音频参数
    final void setAudioConfig(AudioParams ap) {
        if (ap != null) {
            int ret = initialize(2, ap.toIntArray());
            if (ret != 0) {
                LogUtil.w(Recorder.class.getSimpleName(), "配置了无效音频参数！");
            }
        }
    }

    //设置录制的方向
    final void setRecordOrientation(int orientation) {

        Logger.log("setRecordOrientation-》" + orientation);
        // Operation 5 with the orientation value passed unchanged.
        initialize(5, new int[]{orientation});
    }

    final void setStreamKey(final String streamKey) {
        this.streamKey = streamKey;
    }

    /***********************************开始录制***************************************************/
    @SuppressLint("DefaultLocale")
    final void startRecord() throws RecordException {
        // Checking and queueing happen under the instance lock, so two callers cannot both pass
        // the startPending check. The command is pipe-separated: session id, server, stream key,
        // then the live parameter for type 1 or 0 for type 2. For example, session 0, server s,
        // key k and type 2 give 0|s|k|0. Any start already queued is removed first, and the
        // outcome arrives later as a start broadcast.
        synchronized (this) {//录制标识
            if (isRecording()) {
                throw new RecordException(-4, "录制进行中...");
            }
            Logger.log(toString() + "startRecord");
            synchronized (this) {
                if (recordType == 2) {
                    if (startPending) {
                        throw new RecordException(-4, "本地录制正在准备...");
                    }
                    final String startCmd = String.format("%d|%s|%s|0", sessionId, RecorderCore.getStreamConfig().getServer(), streamKey);
                    startPending = true;
                    workHandler.removeMessages(5);
                    workHandler.obtainMessage(5, startCmd).sendToTarget();
                } else if (recordType == 1) {
                    if (startPending) {
                        throw new RecordException(-4, "直播正在准备...");
                    }
                    final String startCmd = String.format("%d|%s|%s|%s", sessionId, RecorderCore.getStreamConfig().getServer(), streamKey, RecorderCore.getStreamConfig().getLiveParam() + "");
                    startPending = true;
                    Logger.log(toString() + "startRecordMSG_WHAT_START_RECORDlive");
                    workHandler.removeMessages(5);
                    workHandler.obtainMessage(5, startCmd).sendToTarget();
                } else {
                    Logger.log(toString() + "startRecordMSG_WHAT_START_RECORD222");
                    throw new RecordException(-1, "Start record  failed,wrong recording type!");
                }
            }
        }

    }

    /*******************************************************************************/
    final boolean stopRecord() {
        // Returns true only when this call queued the stop, and false while another stop is
        // pending. Refresh messages and any queued stop are removed, then a stop with arg1 0 is
        // posted, so its result is broadcast.
        boolean flag = false;
        synchronized (this) {
            if (!stopping) {
                stopping = true;
                if (workHandler != null) {
                    workHandler.removeMessages(9);
                    workHandler.removeMessages(6);
                    workHandler.obtainMessage(6, 0, 0).sendToTarget();
                }
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Runs on the worker. When not recording, it only clears stopping and reports nothing.
     */
    private void handleStop(final boolean silent) {
        synchronized (this) {
            if (!recording) {
                stopping = false;
                return;
            }
        }

        // Pending frame encodes are dropped before the native stop, so none runs against a stopped
        // stream.
        workHandler.removeMessages(7);
        workHandler.removeMessages(4);
        final int ret = stopStreamTransmission(RecorderCore.getAudioPlayer());
        setRecording(false);
        int errorCode = 0;
        String resultInfo = "";
        // Silent stops come from encode failures, which report through their own failure
        // broadcast.
        if (!silent) {
            if (ret != 0) {
                ErrorInfo err = findError(ret);
                if (err != null) {
                    resultInfo = err.message;
                    errorCode = err.appResult;
                } else {
                    errorCode = -1;
                }
            } else {
                // A native 0 is reported as 1, the same success code the start result uses.
                errorCode = 1;
            }
            context.sendBroadcast(IntentFactory.createStopResultIntent(sessionId, recordType, errorCode, resultInfo));
        }
        // Cleared last, so stopRecord refuses a new stop until this one finishes.
        synchronized (this) {
            stopping = false;
        }
    }

    /**
     * The buffer reaches the native side at once, under the lock. Only one encode message is kept
     * queued, so frames that arrive faster than the worker encodes replace earlier ones instead of
     * piling up.
     */
    final void onPreviewFrame(byte[] data) {
        synchronized (this) {
            if (recording && workHandler != null) {
                setCameraPreviewData(data);
                workHandler.removeMessages(4);
                workHandler.sendEmptyMessage(4);
            }
        }
    }

    public final boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    //暂停直播
    final int pauseLive() {
        // Returns the native pause result, or -1 when not recording; the queued preview encode is
        // dropped.
        int n = -1;
        if (isRecording()) {
            workHandler.removeMessages(4);
            paused = true;
            n = pauseStreamTransmission(RecorderCore.getAudioPlayer());
            LogUtil.w("onLivePause", n + "...");
        }
        return n;
    }

    //继续直播
    final int continueLive() {
        // Acts only when paused and returns -1 otherwise.
        int n = -1;
        if (isPaused()) {
            paused = false;
            n = continueStreamTransmission(RecorderCore.getAudioPlayer());
        }
        return n;
    }

    /**
     * A positive result refreshes the uploaded time and fps for types 1 and 2. Zero or below is a
     * failure: the code is mapped through findError, the session is stopped silently, and the
     * failure goes to callbackHandler as message 1 (arg1 type, arg2 code) and out as a failure
     * broadcast carrying result and result_info.
     */
    private void handleEncodeResult(int recs) {

        int errorCode = -1;
        String resultInfo = "";

        if (recs <= 0) {
            ErrorInfo info = findError(recs);
            if (info != null) {
                resultInfo = info.message;
                recs = info.appResult;
                Logger.log("handleVideoEncodeOrNotify->" + recs + "---jan" + info.message);


            } else {
                if (recordType == 1) {
                    resultInfo = "推送直播数据失败！";
                    recs = -10;

                } else
                    if (recordType == 2) {
                    resultInfo = "本地录制失败！";
                    recs = -1;
                }
                Logger.log("handleVideoEncodeOrNotify-live>" + recs + "---jan" + resultInfo);

            }
            // If the mapped code comes out as 0, errorCode keeps its -1 default, so listeners
            // still see a failure.
            if (recs == 0) {
                Logger.log("recorder.handleVideoEncodeOrNotify->" + recs + "--" + resultInfo);
                LogUtil.w("recorder.handleVideoEncodeOrNotify->",recs+"--"+resultInfo);
            } else {
                errorCode = recs;
            }

            handleStop(true);
            if (callbackHandler != null) {
                callbackHandler.obtainMessage(1, recordType, errorCode).sendToTarget();
            }
            Intent it = IntentFactory.createFailureIntent(recordType);
            it.putExtra("result", errorCode);
            it.putExtra("result_info", resultInfo);
            context.sendBroadcast(it);
        } else if (recordType == 1 || recordType == 2) {
            RecorderCore.updateRecordInfo(getRecordUploadedTime(), getRecordFps());
        }
    }

    /**
     * The 64-bit timestamp is split into arg1 (upper 32 bits) and arg2 (lower 32 bits). Only the
     * newest texture frame stays queued.
     */
    final void encodeTexture(long timestamp, float[] matrix, int[] scale) {
        synchronized (this) {
            if (recording && workHandler != null) {
                workHandler.removeMessages(7);
                FrameData data = new FrameData(matrix, scale);
                workHandler.obtainMessage(7, (int) (timestamp >> 32), (int) timestamp, data).sendToTarget();
            }
        }
    }

    // 根据消息类型分发处理
    @Override
    public boolean handleMessage(Message msg) {
        try {
            // All work is skipped once release has nulled workHandler.
            if (workHandler != null) {
                switch (msg.what) {
                    //摄像头拍摄像素数据的方式--》记录器
                    case 4:
                    case 7:
                        if (isRecording()) {
                            int result;
                            if (msg.what == 7) {
                                // Rebuilds the timestamp; the mask stops the low word's sign from
                                // filling the upper bits. For example, 0x180000000 is sent as arg1
                                // 1 and arg2 0x80000000, which is negative as an int. Masked, it
                                // rebuilds to 0x180000000; unmasked, it would become -2147483648.
                                long timestamp = ((long) msg.arg1 << 32) | (msg.arg2 & 0xffffffffL);
                                FrameData data = (FrameData) msg.obj;

                                result = videoTextureEncodeAndTransmit(RecorderCore.isMirror(), textureId, timestamp, data.matrix, data.ints);
                            } else {
                                // Holds the lock that onPreviewFrame holds around
                                // setCameraPreviewData, so the preview buffer is not replaced
                                // during this encode.
                                synchronized (this) {

                                    result = videoEncodeAndTransmit();

                                }
                            }
                            handleEncodeResult(result);
                        }
                        break;
                    //开始录制或直播
                    case 5:
                        String errMsg = "";
                        final String param = String.valueOf(msg.obj);
                        Logger.log(toString() + "onStartRecord" + param);
                        int errorCode = 0;
                        try {
                            long handle = 0;
                            // With colorFormat -1, the worker spins until setEglContext supplies a
                            // context and then passes its native handle. API 21 and up use the
                            // long native handle; older versions use the int handle.
                            if (Build.VERSION.SDK_INT >= 18 && colorFormat == -1) {
                                // 等待EGL上下文就绪
                                while (colorFormat == -1) {
                                    if (eglContext != null) {
                                        break;
                                    }
                                }
                                if (Build.VERSION.SDK_INT >= 21) {
                                    handle = eglContext.getNativeHandle();
                                } else {
                                    handle = eglContext.getHandle();
                                }
                            }
                            //开始记录
                            Logger.log(toString() + "onStartRecord:start" + handle);
                            startCount++;
                            int dispLog = StreamUtil.getDispLog();
                            errorCode = startStreamTransmission(param, colorFormat, handle, 0L, dispLog, RecorderCore.getAudioPlayer());
                            Logger.log(toString() + "startStreamTransmission---" + errorCode);
                            // 设置超时时间
                            int timeoutResult = initialize(9, new int[]{RecorderCore.getLiveTimeout()});
                            Logger.log(toString() + "onStartRecord:setApiLiveTimeOut  -time-" + timeoutResult);
                            //configure-混音的设置
                            enableMixAudio(RecorderCore.isMixAudioEnabled());

                            // The mix factor is divided by 100 before it reaches the native side,
                            // so 80 becomes 0.8.
                            setMixAudioFactor(RecorderCore.getMixAudioFactor() / 100D);
                            Logger.log(toString() + "onStartRecord:star  -mixaudio-");
                        } catch (Exception ex) {
                            LogUtil.i(toString(), "onStartRecordException" + ex.getMessage());
                            Logger.log(toString() + "onStartRecord:Exception：" + errMsg + "ex-" + ex.toString());
                            ex.printStackTrace();
                            errMsg = ex.getMessage();
                        }
                        // Native start codes are turned into app codes here; on success recording
                        // is set and the result becomes 1.
                        if (errorCode != 0) {

                            ErrorInfo err = findError(errorCode);
                            if (err != null) {
                                LogUtil.w(toString(), "onStartRecordException" + err.message + "-" + err.appResult);
                                errMsg = err.message;
                                errorCode = err.appResult;
                                Logger.log(toString() + "//11-onStartRecord:" + errorCode + "-" + errMsg);
                            } else {
                                if (recordType == 1) {
                                    //直播失败
                                    errorCode = -8;
                                }
                            }
                            Logger.log(toString() + "--onStartRecord:" + errorCode);
                            synchronized (this) {
                                startPending = false;
                            }
                            Logger.log(toString() + "///onStartRecord:" + startPending);
                        } else {
                            Logger.log(toString() + "///onStartRecord设置start成功的标识isRecording:" + startPending);
                            setRecording(true);
                            errorCode = 1;
                        }

                        // Cleared on both paths, so startRecord accepts a new request after this
                        // attempt.
                        synchronized (this) {
                            startPending = false;
                        }
                        Logger.log(toString() + "//send-onStartRecord:" + errorCode + "-" + errMsg);
                        //开始记录的时候已经设置启动结果的广播
                        LogUtil.i("Recorder", "onStartRecord successed");
                        // The start broadcast carries 1 on success, or the mapped code and message
                        // on failure.
                        context.sendBroadcast(IntentFactory.createStartResultIntent(sessionId, recordType, errorCode, errMsg));
                        break;
                    // 停止录制
                    case 6:
                        // arg1 1 would make the stop silent; stopRecord always sends 0.
                        handleStop(msg.arg1 == 1);
                        break;
                    // 录制中每800ms更新一次录制信息
                    case 9:
                        // Passes a positive value only to refresh upload time and fps, then
                        // reposts itself every 800 ms while recording; stopRecord removes it.
                        handleEncodeResult(1);
                        workHandler.removeMessages(9);
                        if (isRecording()) {
                            msg = workHandler.obtainMessage(9);
                            workHandler.sendMessageDelayed(msg, 800);
                        }
                        break;
                    default:
                        Logger.log(toString() + "handleMessage-default" + msg.what);
                        break;
                }
            }
        } catch (Exception ex) {
            // Exceptions from any message are logged and swallowed, so the worker looper keeps
            // running.
            Logger.log(toString() + "Check handler" + msg.what + "," + ex.getMessage());
            LogUtil.w(Recorder.class.getSimpleName(), "Check handler" + msg.what + "," + ex.getMessage());
        }
        // Every message is reported as handled.
        return true;
    }

    private static ErrorInfo findError(int err) {
        final ErrorInfo[] table = errorTable;
        int pos = -err;
        int errorLine = 0;
        int errorNo = 0;
        if (err < -65535) {
            errorLine = pos >> 16;
            errorNo = pos & 0xFFFF;
        }

        for (int i = 0; i < errorTable.length; i++) {
            if (table[i].errorNo == errorNo) {
                LogUtil.w(Recorder.class.getSimpleName(), String.format("errorLine:%d,errorNo:%d,appResult:%d", errorLine, table[i].errorNo, table[i].appResult));
                return table[i];
            }
        }
        // Built from the negated error number, an empty message and the decoded line when no table
        // row matches.
        return new ErrorInfo(-errorNo, -errorNo, "", errorLine);
    }


}
