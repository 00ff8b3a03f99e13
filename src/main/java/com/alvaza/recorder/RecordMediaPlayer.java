package com.alvaza.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.ExSurfaceTextureWarper;
import com.alvaza.recorder.modal.Frame;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Wraps a native player whose events come back through postEventFromNative. Calls to start, pause
 * and seekTo made before preparation completes are queued and replayed when MEDIA_PREPARED
 * arrives. The player can be bound to a Recorder and can render into a Frame.
 */
class RecordMediaPlayer {

    /**
     * Creates a RecordMediaPlayer object.
     */
    public RecordMediaPlayer(RecorderPreviewUtil util) {
        // setup runs before the preview util is stored. Any native callback during setup finds
        // mFrame null and never reaches the util.
        setup();
        mRecorderPreviewUtil = util;
    }

    /**
     * Creates a RecordMediaPlayer object.
     */
    public RecordMediaPlayer() {
        this(null);
    }

    public boolean isCheckPts() {
        return mCheckPts;
    }

    /**
     * Sets whether to check the timestamp.
     *
     * @param checkPts
     */
    public RecordMediaPlayer setCheckPts(boolean checkPts) {
        mCheckPts = checkPts;
        return this;
    }

    public double getSpeed() {
        return mSpeed;
    }

    /**
     * 设置播放的速度
     * <p>
     * 设置播放的速度只能在播放前调用
     *
     * @param speed 播放速度，>1.0 表示加速，<1.0 表示减速
     */
    public RecordMediaPlayer setSpeed(double speed) {
        // A playing player is paused and not resumed, so start must be called again after changing
        // speed.
        if (isPlaying())
            pause();
        mSpeed = speed;
        logd("Play speed:" + speed);
        native_setSpeed(speed);
        return this;
    }

    /**
     * Sets the data source (file-path) to use.
     *
     * @param path the path of the file you want to play
     * @throws IOException when <code>path</code> is null or the file does not exist.
     */
    public final void setDataSource(String path) throws IOException {
        // Existence is checked on the path as given, while the native side receives it with
        // surrounding whitespace trimmed.
        if ((path != null) && new File(path).exists())
            native_setDataSource(path.trim());
        else
            throw new IOException("Invalid path: " + path);
    }

    /** @hide */
    public final void setEnableDropFrame(boolean drop) {
        native_enableDropFrame(drop);
    }

    /** @hide */
    public final void setEnableHWDecoder(boolean hw) {
        native_enableHWDecoder(hw);
    }

    /**
     * Sets the player to be looping or non-looping.
     *
     * @param looping whether to loop or not
     */
    public final void setAutoRepeat(boolean looping) {
        native_setAutoRepeat(looping);
    }

    /**
     * Sets the time range of the source
     *
     * @param startTime (seconds)
     * @param endTime
     */
    public final void setTimeRange(float startTime, float endTime) {
        // Seconds are converted to milliseconds with truncation, e.g. 1.2345 s becomes 1234 ms.
        native_setTimeRange((int) (startTime * 1000), (int) (endTime * 1000));
    }

    /**
     * Sets the time range of the source
     *
     * @param startTime (millisecond)
     * @param endTime
     */
    public final void setTimeRange(int startTime, int endTime) {
        native_setTimeRange(startTime, endTime);
    }

    /**
     * Initialization internal use
     */
    private void setup() {
        // This is thrown before native setup, so a player that fails here never gets a native
        // context.
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        // Events are delivered on the constructing thread's looper if it has one, otherwise on the
        // main looper. Listeners run on that thread.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        /*
         * Native setup requires a weak reference to our object.
         */
        native_setup(new WeakReference<RecordMediaPlayer>(this),
                RecorderManager.get().isDebugable());
    }

    /**
     * Sets the {@link Surface} to be used as the sink for the video portion of
     * the media.
     *
     * @param surface the Surface to use for video display
     */
    public final void setSurface(Surface surface) {
        native_setVideoSurface(surface);
    }

    final void setSurfaceFrame(Frame frame) {
        // The frame is kept so that surface requests and size changes from native code can reach
        // it.
        mFrame = frame;
        native_setOutputFrame(frame.getInternalObject());
    }

    /**
     * Sets the mute flag.
     *
     * @param muted whether to mute
     * @hide
     */
    public final void setMute(boolean muted) {
        native_mute(muted);
    }

    /**
     * Prepares the player for playback, asynchronously.
     * <p>
     * 如果不预先调用prepareAsync()，那么player会在调用start()、seekTo()时，自动调用prepareAsync()，
     * 和普通prepareAsync()不同的是，start()、seekTo()会等prepare完成后，再执行相应的操作
     */
    public final void prepareAsync() {
        // Only one prepare is issued at a time. mPlayerPreparing is cleared when MEDIA_PREPARED
        // arrives or on reset, so repeated start, pause or seekTo calls before then do not
        // prepare again.
        if (!mPlayerPreparing && m_nNativeContext != 0) {
            native_prepareAsync();
            mPlayerPreparing = true;
        }
    }

    /**
     * Resets the RecordMediaPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepareAsync().
     */
    public final void reset() {
        logd("resetAndPlay");
        // Listeners survive a reset. Only queued progress callbacks and pending start, pause and
        // seek requests are dropped.
        if (mEventHandler != null)
            mEventHandler.removeCallbacks(mProgressRunnable);
        if (m_nNativeContext != 0)
            native_reset();
        resetVideoSize();
        mPlayerPrepared = false;
        mPlayerPreparing = false;
        mPendingPause = false;
        mPendingStart = false;
        mPendingSeekTo = -1;
    }

    /** Resets the video size. */
    private final void resetVideoSize() {
        // -1 marks the size as unknown until native code reports it.
        mVideoWidth = -1;
        mVideoHeight = -1;
    }

    /**
     * Releases resources associated with this RecordMediaPlayer object.
     */
    public void release() {
        resetVideoSize();

        // Listeners are cleared first, so events still queued on the handler find nothing to call.
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
        mOnProgressListener = null;
        if (m_nNativeContext != 0) {
            // The recorder is unbound before the native player is released.
            bindRecorder(null);
            native_release();
        }
        if (mEventHandler != null)
            mEventHandler.removeCallbacks(mProgressRunnable);
    }

    /**
     * Checks whether the RecordMediaPlayer is playing.
     *
     * @return true if currently playing, false otherwise
     */
    public final boolean isPlaying() {
        if (m_nNativeContext != 0)
            return native_isPlaying();
        else
            return false;
    }

    /**
     * Starts or resumes playback.
     */
    public final void start() {
        logd("start");
        // The start is queued and performed by the MEDIA_PREPARED handler. A queued start takes
        // priority over a queued pause.
        if (!mPlayerPrepared) {
            prepareAsync();
            mPendingStart = true;
        } else if (!isPlaying()) {
            doStart();
        }
    }

    private void doStart() {
        if (m_nNativeContext != 0) {
            native_start();
            if (mEventHandler != null)
                mEventHandler.postDelayed(mProgressRunnable, 100);
        }
    }

    /**
     * Pauses playback. Call start() to resume.
     */
    public final void pause() {
        logd("pause");
        if (m_nNativeContext != 0) {
            // Unlike start, a pause is queued only when a native context exists.
            if (!mPlayerPrepared) {
                prepareAsync();
                mPendingPause = true;
            } else {
                doPause();
            }
        }
    }

    private void doPause() {
        native_pause();
        if (mEventHandler != null)
            mEventHandler.removeCallbacks(mProgressRunnable);
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    public final void seekTo(int msec) {
        if (mPlayerPrepared) {
            logd("seekTo " + msec);
            doSeekTo(msec);
        } else {
            // Only the latest pending seek is kept, and it runs after the pending start or pause
            // once prepared. Since -1 means no pending seek, a negative msec here is discarded.
            mPendingSeekTo = msec;
            prepareAsync();
        }
    }

    private void doSeekTo(int msec) {
        if (m_nNativeContext != 0)
            native_seekTo(msec);
    }

    /**
     * Stops playback.
     */
    public final void stop() {
        logd("stop");
        if (m_nNativeContext != 0) {
            native_stop();
            if (mEventHandler != null)
                mEventHandler.removeCallbacks(mProgressRunnable);
        }
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public final int getCurrentPosition() {
        // The native position is multiplied by the speed and truncated to int, e.g. 2000 ms at
        // speed 1.5 reports 3000 ms.
        return (int) (native_getCurrentPosition() * mSpeed);
    }

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    public final int getDuration() {
        // The duration is scaled the same way, e.g. 4000 ms at speed 0.5 reports 2000 ms.
        return (int) (native_getDuration() * mSpeed);
    }

    /**
     * Sets the playing speed of a specified period
     *
     * @param timeStart Start time (ms)
     * @param timeEnd   End time (ms)
     * @param speed     Playback speed, >1.0 means to speed up, <1.0 means to slow down
     */
    public final void setRateRange(long timeStart, long timeEnd, float speed) {
        native_setRateRange(timeStart, timeEnd, speed);
    }

    /**
     * Get the snapshot interface at the specified time.
     *
     * @param pts    The snapshot time stamp
     * @param bitmap the snapshot
     */
    private boolean getSnapshot(long pts, final Bitmap bitmap, boolean fast) {
        // Returns false without a native context instead of calling into native code.
        if (m_nNativeContext != 0)
            return native_getSnapshot(pts, bitmap, fast);
        else
            return false;
    }

    // ------------------------------------------
    // hidden
    void bindRecorder(Recorder recorder) {
        native_setMixHandle(recorder);
    }

    public boolean isPrepared() {
        return mPlayerPrepared;
    }

    public final void setPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public final void setCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public final void setErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public final void setProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public final void setOnSeekCompleteListener(
            OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public final void setInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private void setVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * Gets the width of the video.
     *
     * @return the width of the video, or -1 if the width has not been
     * determined yet.
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    /**
     * Gets the height of the video.
     *
     * @return the height of the video, or -1 if the height has not been
     * determined yet.
     */
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /*
     * Called from native code when an event happens. Surface requests are
     * answered directly; other events are posted to the EventHandler. A weak
     * reference to the RecordMediaPlayer object is used (this is the cookie
     * passed to native_setup()).
     */
    private static Object postEventFromNative(Object module_ref, int what,
                                              int arg1, int arg2, Object obj) {
        RecordMediaPlayer player = (RecordMediaPlayer) ((WeakReference<?>) module_ref)
                .get();
        // The player may already have been collected while native code still holds the cookie. The
        // event is then dropped and null goes back to native code.
        if (player == null) {
            return null;
        }
        // Surface requests are answered on the calling native thread, because the result is
        // returned directly. An arg1 of 0 asks for a surface to attach; any other value asks to
        // detach.
        if (what == MEDIA_GET_SURFACE)
            return player.onGetSurface(arg1 == 0);
        // Without a handler, all other events are dropped.
        if (player.mEventHandler != null) {
            Message m = player.mEventHandler.obtainMessage(what, arg1, arg2,
                    obj);
            player.mEventHandler.sendMessage(m);
        }
        return null;
    }

    /*
     * Returns a Surface when attaching, or true when detaching succeeded;
     * otherwise null.
     */
    private Object onGetSurface(boolean create) {
        // Null is returned whenever no frame has been set through setSurfaceFrame, so requests
        // arriving before that get nothing.
        Boolean result = null;
        if (mFrame != null) {
            if (create) {
                // Either wrapper type is unwrapped to a SurfaceTexture, and a new Surface is built
                // on it. Any other result, including null, yields null.
                Object surface = mRecorderPreviewUtil.attatchSurfaceTexture(mFrame);
                if (surface instanceof ExSurfaceTextureWarper)
                    return new Surface(((ExSurfaceTextureWarper) surface).getSurfaceTexture());
                else if (surface instanceof SurfaceTexture)
                    return new Surface((SurfaceTexture)surface);
                return null;
            }
            else if (mRecorderPreviewUtil.detachSurfaceTexture(mFrame))
                result = true;
        }
        return result;
    }

    protected void finalize() {
        // Native finalization runs only while a native context remains.
        if (m_nNativeContext != 0) {
            native_finalize();
        }
    }

    private void logd(String msg) {
        // Debug logging depends on the manager's debug flag, while handler errors are logged
        // regardless.
        if (RecorderManager.get().isDebugable())
            Log.d(TAG, msg);
    }

    // ----------------------------------------------------------------------
    // Native methods
    private native void native_setup(Object RecordMediaPlayer_this,
                                     boolean debug);

    private native void native_setDataSource(String path);

    private native void native_enableDropFrame(boolean enable);

    private native void native_enableHWDecoder(boolean enable);

    private native void native_start();

    private native void native_stop();

    private native void native_pause();

    private native void native_mute(boolean mute);

    protected native void native_setMixFactor(float factor);

    private native void native_setVideoSurface(Surface eh);

    private native void native_reset();

    private native void native_release();

    private native void native_prepareAsync();

    private native void native_seekTo(int msec);

    private native boolean native_isPlaying();

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native void native_setAutoRepeat(boolean auto);

    private native void native_setSpeed(double speed);

    private native void native_setTimeRange(int start, int end);
    
    private synchronized native boolean native_getSnapshot(long pts, Bitmap bitmap, boolean fast);

    private native void native_setMixHandle(Object obj);
    private native void native_setOutputFrame(Object obj);
    private native void native_setRateRange(long start, long end, float speed);
    
    private native void native_finalize();

    static native void native_init();

    // ----------------------------------------------------------------------

    protected String TAG = "RecorderCore(player)";

    /**
     * Error info id: unknown
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;

    /**
     * Started to buffer data in realtime
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;

    /**
     * Finished to buffer data in realtime
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * video tracks are slow to waiting for data.
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    /**
     * The video is too complex for the decoder: it can't decode frames fast
     * enough. Possibly only the audio plays fine at this stage.
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    /**
     * The video is streamed and its container is not valid for progressive
     * playback i.e the video's index (e.g moov atom) is not at the start of the
     * file.
     */
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

    /**
     * Metadata update
     */
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;

    public interface OnInfoListener {
        /**
         * Callback to notify an info event is available.
         *
         * @param mp
         * @param what  the type of info or warning.
         *              <ul>
         *              <li>{@link RecordMediaPlayer#MEDIA_INFO_UNKNOWN}
         *              <li>{@link RecordMediaPlayer#MEDIA_INFO_VIDEO_TRACK_LAGGING}
         *              <li>{@link RecordMediaPlayer#MEDIA_INFO_BUFFERING_START}
         *              <li>{@link RecordMediaPlayer#MEDIA_INFO_BUFFERING_END}
         *              <li>{@link RecordMediaPlayer#MEDIA_INFO_NOT_SEEKABLE}
         *              <li>{@link RecordMediaPlayer#MEDIA_INFO_BAD_INTERLEAVING}
         *              </ul>
         * @param extra an extra code, specific to the info.
         * @return true if the method handled the info, false if it didn't.
         */
        boolean onInfo(RecordMediaPlayer mp, int what, int extra);
    }

    public interface OnProgressListener {
        /**
         * 回调来通知媒体播放进度
         *
         * @param acurrentpos 当前播放进度
         */
        void onProgress(final int acurrentpos);
    }

    /**
     * Interface definition of a callback to be invoked when the
     * video size is first known or updated
     */
    private interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         *
         * @param mp     the RecordMediaPlayer associated with this callback
         * @param width  the width of the video
         * @param height the height of the video
         */
        void onVideoSizeChanged(RecordMediaPlayer mp, int width, int height);
    }

    /**
     * 播放完成监听器
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during
         * playback.
         *
         * @param mp the RecordMediaPlayer that reached the end of the file
         */
        void onCompletion(RecordMediaPlayer mp);
    }

    /**
     * 播放准备好监听器
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the RecordMediaPlayer that is ready for playback
         */
        void onPrepared(RecordMediaPlayer mp);
    }

    /**
     * The callback that is invoked when a seek operation completes.
     */
    public interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the RecordMediaPlayer that issued the seek operation
         */
        public abstract void onSeekComplete(RecordMediaPlayer mp, int position);
    }

    /**
     * 播放错误监听器
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp    the RecordMediaPlayer the error pertains to
         * @param what  the type of error that has occurred
         * @param extra an extra code, specific to the error.
         * @return True if the method handled the error, false if it didn't.
         * Returning false will cause the error to be logged.
         */
        boolean onError(RecordMediaPlayer mp, int what, int extra);
    }

    /**
     * Interface definition for a callback to be invoked indicating
     * buffering status of a media resource.
     */
    private interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream.
         *
         * @param mp      the RecordMediaPlayer the update pertains to
         * @param percent the percentage (0-100) of the content
         *                that has been buffered or played thus far
         */
        void onBufferingUpdate(RecordMediaPlayer mp, int percent);
    }

    // ----------------------------------------------------------------------

    long startPts;
    private boolean mCheckPts;
    /**
     * This is null only when no looper was available at construction. Progress ticks and event
     * delivery then never happen.
     */
    private EventHandler mEventHandler;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnProgressListener mOnProgressListener;
    private boolean mPlayerPrepared;
    private boolean mPlayerPreparing;
    private boolean mPendingStart, mPendingPause;
    /**
     * -1 means no pending seek.
     */
    private int mPendingSeekTo = -1;
    /**
     * Java code never assigns this. A value of 0 means there is no native player, and most calls
     * then skip native code.
     */
    private long m_nNativeContext; // accessed by native methods
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;
    
    private RecorderPreviewUtil mRecorderPreviewUtil;
    private Frame mFrame;
    /**
     * This factor is applied to the native positions and durations reported to callers.
     */
    private double mSpeed = 1;

    /**
     * 播放进度回调处理
     */
    private Runnable mProgressRunnable = new Runnable() {

        @Override
        public void run() {
            if (mOnProgressListener != null) {
                mOnProgressListener.onProgress(getCurrentPosition());
            }
            if (mEventHandler != null) {
                // Removing before reposting keeps at most one progress callback pending, so
                // repeated starts do not multiply the ticks.
                mEventHandler.removeCallbacks(mProgressRunnable);
                mEventHandler.postDelayed(mProgressRunnable, 300);
            }
        }
    };

    /**
     * Handles native events on the looper chosen in setup. It holds a strong reference to the
     * player.
     */
    private class EventHandler extends Handler {
        private RecordMediaPlayer mMediaPlayer;

        public EventHandler(RecordMediaPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            // Events that arrive after the native context is gone are ignored.
            if (mMediaPlayer.m_nNativeContext == 0) {
                return;
            }
            switch (msg.what) {
                case MEDIA_NOP:
                    return;

                case MEDIA_PREPARED:
                    // The size is recorded and the player marked prepared before pending actions
                    // run, so getters and the listener see the prepared state.
                    mVideoWidth = msg.arg1;
                    mVideoHeight = msg.arg2;
                    mPlayerPrepared = true;
                    mPlayerPreparing = false;
                    // A pending start wins over a pending pause, and both flags are cleared either
                    // way.
                    if (mPendingStart) {
                        mPendingStart = mPendingPause = false;
                        doStart();
                    } else if (mPendingPause) {
                        mPendingPause = mPendingStart = false;
                        doPause();
                    }
                    // The seek runs after the start or pause, and the prepared listener is called
                    // last.
                    if (mPendingSeekTo >= 0) {
                        doSeekTo(mPendingSeekTo);
                        mPendingSeekTo = -1;
                    }
                    if (mOnPreparedListener != null)
                        mOnPreparedListener.onPrepared(mMediaPlayer);
                    return;

                case MEDIA_PLAYBACK_COMPLETE:
                    if (mOnCompletionListener != null)
                        mOnCompletionListener.onCompletion(mMediaPlayer);
                    // Progress ticks stop at completion, just as at error, stop and pause.
                    if (mEventHandler != null)
                        mEventHandler.removeCallbacks(mProgressRunnable);
                    return;

                case MEDIA_SEEK_COMPLETE:
                    if (mOnSeekCompleteListener != null)
                        mOnSeekCompleteListener.onSeekComplete(RecordMediaPlayer.this, msg.arg1);
                    return;

                case MEDIA_SET_VIDEO_SIZE:
                    mVideoWidth = msg.arg1;
                    mVideoHeight = msg.arg2;
                    if (mOnVideoSizeChangedListener != null)
                        mOnVideoSizeChangedListener.onVideoSizeChanged(
                                mMediaPlayer, mVideoWidth, mVideoHeight);
                    // The output frame, if any, is given the new size as well.
                    if (mFrame != null)
                        mFrame.setFrameSize(mVideoWidth, mVideoHeight);
                    return;

                case MEDIA_ERROR:
                    // The error is logged only when no listener is set or the listener returns
                    // false.
                    if (!(mOnErrorListener != null && mOnErrorListener
                            .onError(mMediaPlayer, msg.arg1, msg.arg2))) {
                        Log.e(TAG, "Player error (" + msg.arg1 + "," + msg.arg2
                                + ")");
                    }
                    if (mEventHandler != null)
                        mEventHandler.removeCallbacks(mProgressRunnable);
                    return;
                case MEDIA_INFO:
                    if (mOnInfoListener != null)
                        mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                    return;
                default:
                    // Codes with no case here, such as MEDIA_BUFFERING_UPDATE and
                    // MEDIA_TIMED_TEXT, are logged as unknown.
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    // ----------------------------------------------------------------------
    // Media player constants

    /**
     * Media player error.
     */
    private static final int MEDIA_ERROR = 100;

    /**
     * getSurface
     */
    private static final int MEDIA_GET_SURFACE = 300;

    /**
     * Media player info.
     */
    private static final int MEDIA_INFO = 200;

    /**
     * Called to notify the client that prepare is complete.
     */
    private static final int MEDIA_PREPARED = 1;

    /**
     * Called when the end of a media source has been reached during playback.
     */
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;

    /**
     * Called by the AlvaZa the indicate an update of seek complete
     */
    private static final int MEDIA_SEEK_COMPLETE = 4;

    /**
     * Buffering update.
     */
    private static final int MEDIA_BUFFERING_UPDATE = 3;

    /**
     * Called to transfer the video size when width height changed
     */
    private static final int MEDIA_SET_VIDEO_SIZE = 5;

    /**
     * Timed text.
     */
    private static final int MEDIA_TIMED_TEXT = 99;

    /**
     * Message that is ignored.
     */
    private static final int MEDIA_NOP = 0;
}
