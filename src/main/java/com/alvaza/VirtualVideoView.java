/*
 * Previews a VirtualVideo by forwarding playback controls to the inherited mPlaybackPreview and
 * passing its callbacks on to a PlayerListener. Inside, times are milliseconds; at the public API
 * they are seconds, so positions, durations and seek completions are divided by 1000 and seek
 * targets are multiplied by 1000. A VirtualVideo is first bound through setBuildVirtualVideo, and
 * build() then resets the preview and asks that VirtualVideo to build into this view. The
 * seek-complete bridge is installed once, in the constructor, and reads mOnSeekCompleteListener on
 * every event, so replacing that field takes effect without reinstalling anything.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.AlvaZaUtils;
import com.alvaza.utils.internal.ext.ExtVirtualVideo;
import com.alvaza.utils.internal.ext.ExtVirtualVideoView;

import java.util.Locale;

/**
 * VirtualVideoView is a display control for preview a VirtualVideo object
 * <p/>
 * More info please refer to VirtualVideo.
 */
public final class VirtualVideoView extends
        BaseVirtualView<ExtVirtualVideoView> implements PlayerControl {
    private static final String TAG = "AlvaZa(VirtualVideoView)";
    /**
     * Assigned only by a non-null setOnPlaybackListener and cleared by cleanUp; build errors,
     * frame shots and forwarded playback events all go through it.
     */
    private PlayerListener mListener;
    private VirtualVideo mVirtualVideo;

    /**
     * Read on each seek completion by the callback that setListeners installs; it is never handed
     * to the preview directly.
     */
    private OnSeekCompleteListener mOnSeekCompleteListener;

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers the seek-complete bridge once; later setOnSeekCompleteListener calls only swap
        // the field that the bridge reads.
        setListeners();

        mExtVirtualView = new ExtVirtualVideoView(this, mPlaybackPreview);
        mPlaybackPreview.setUseAudioManagerConfig(true);
        // Audio focus is requested by default; callers can turn it off with
        // setRequestAudioFocus(false).
        setRequestAudioFocus(true);
    }

    /**
     * Set whether request audio focus.
     *
     * @param request request audio focus
     */
    public void setRequestAudioFocus(boolean request) {
        mPlaybackPreview.setRequestAudioFocus(request);
    }

    /**
     * Snaps a millisecond time to the nearest frame boundary at the preview frame rate. Example at
     * 30 fps with ms 1010: 1010*30 = 30300, divided by 1000f gives 30.3, adding 0.5 gives 30.8,
     * the cast gives 30, and 30*1000/30 returns 1000.
     */
    public int getCorrectTimeStamp(int ms) {
        int previewFrameRate = mPlaybackPreview.getPreviewFrameRate();
        float f = ms * previewFrameRate / 1000f;
        return (int) (f + 0.5f) * 1000 / previewFrameRate;
    }

    /**
     * The seconds are truncated to whole milliseconds before snapping: 1.0109 s becomes 1010 ms,
     * then 1000 ms, and 1.0 s is returned.
     */
    public float getCorrectTimeStampS(float s) {
        return getCorrectTimeStamp((int) (s * 1000f)) / 1000f;
    }

    /**
     * Bind a VirtualVideo along with package mode
     *
     * @param virtual VirtualVideo instance
     */
    void setBuildVirtualVideo(VirtualVideo virtual) {
        // Must be called before build(); with no VirtualVideo bound, build() only resets the
        // preview.
        mVirtualVideo = virtual;
        mExtVirtualView.setVirtualVideo(mVirtualVideo);
    }

    /**
     * Build operation which should be called firstly in finite state machine.
     */
    @Override
    public void build() {
        // The reset runs even when mVirtualVideo is null, so build() always clears the preview
        // first.
        mPlaybackPreview.reset();
        try {
            if (mVirtualVideo != null) {
                mVirtualVideo.build(this);
            }
        } catch (InvalidStateException e) {
            if (mListener != null) {
                // The failure is reported with what -11, extra 0 and the exception message; with
                // no listener it is dropped.
                mListener.onPlayerError(-11, 0, e.getMessage());
            }
        }
    }

    void bindExtVirtual(ExtVirtualVideo extVirtual) {
        extVirtual.bind(this, mPlaybackPreview);
    }

    /**
     * Set playback frame rate.
     * <p>
     * The value is clamped to the range 0..30.
     *
     * @param framerate frame rate value
     */
    @Override
    public void setPreviewFrameRate(int framerate) {
        // Example: 60 becomes 30 and -5 becomes 0.
        mPlaybackPreview
                .setPreviewFrameRate(Math.min(30, Math.max(0, framerate)));
    }

    /**
     * Codes accepted by AlvaZaUtils.checkErrorWhat are passed through unchanged. Any other code is
     * reported as what -101 with the original what moved into extra, and the original extra is
     * dropped. Without a listener the method returns false.
     */
    boolean onVideoViewError(int what, int extra, String srcMsg) {
        if (mListener != null) {
            if (AlvaZaUtils.checkErrorWhat(what))
                return mListener.onPlayerError(what, extra, srcMsg);

            return mListener.onPlayerError(-101, what, srcMsg);
        }
        return false;
    }

    @Override
    public void setOnPlaybackListener(final PlayerListener listener) {
        // A null listener detaches the preview callback but leaves mListener as it was, so build
        // errors and frame shots can still reach the earlier listener.
        if (listener == null) {
            mPlaybackPreview.setOnPlaybackListener(null);
            return;
        }

        mListener = listener;
        mPlaybackPreview.setOnPlaybackListener(new EnhancePlaybackView.EnhancePlaybackViewLisener() {
            @Override
            public void onPlayerPrepared(EnhancePlaybackView view) {
                // Expanding mode takes its ratio from the preview view's own width and height;
                // every other mode uses the video's pixel size. Adding 0.0f forces float division,
                // so 1280 by 720 gives 1.777… instead of 1.
                if (mAspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    if (null != mPreviewFrameLayout) {
                        mPreviewFrameLayout.setAspectRatio(mPlaybackPreview.getWidth() / (mPlaybackPreview.getHeight() + 0.0f));
                    }
                } else {
                    if (null != mPreviewFrameLayout) {
                        mPreviewFrameLayout.setAspectRatio(mPlaybackPreview.getVideoWidth() / (mPlaybackPreview.getVideoHeight() + 0.0f));
                    }
                }

                if (mListener != null) {
                    mListener.onPlayerPrepared();
                }
            }

            @Override
            public boolean onPlayerError(EnhancePlaybackView view, int what, int extra) {
                // Preview errors carry no message, so a null message is passed on.
                return onVideoViewError(what, extra, null);
            }

            @Override
            public void onPlayerCompletion(EnhancePlaybackView view) {
                // The bound VirtualVideo hears about completion before the listener does.
                if (null != mVirtualVideo)
                    mVirtualVideo.onPlayerCompletion();
                if (mListener != null) {
                    mListener.onPlayerCompletion();
                }
            }

            @Override
            public void onGetCurrentPosition(EnhancePlaybackView view, int position) {
                // Example: 2500 ms becomes 2.5 s; clearWordView and the listener receive the same
                // seconds value.
                float positionTime = position / 1000f;
                clearWordView(positionTime);
                if (mListener != null)
                    mListener.onGetCurrentPosition(positionTime);
            }
        });
    }

    /**
     * Make a shot of current playback frame as a bitmap.
     * The result is delivered through {@link #onFrameShot(Bitmap)}.
     */
    public void shotFrame() {
        // The flag is set before the refresh so that the redraw it triggers can pick it up; the
        // bitmap comes back through onFrameShot.
        nShotFrame = true;
        mPlaybackPreview.refresh();
    }

    @Override
    public void onFrameShot(Bitmap frame) {
        // With no listener set, the captured frame is dropped.
        if (mListener != null) {
            mListener.onFrame(frame);
        }
    }


    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (listener != null) {
            mOnSeekCompleteListener = listener;
        } else {
            // Null clears the field and keeps the installed callback in place.
            mOnSeekCompleteListener = null;
        }
    }

    /**
     * setAutoRepeat
     *
     * @param autorepeat autorepeat
     */
    public void setAutoRepeat(boolean autorepeat) {
        Log.i(TAG, "setAutoRepeat :" + autorepeat);
        mPlaybackPreview.setAutoRepeat(autorepeat);
    }

    /**
     * setSWDecoderSize
     *
     * @param number 软解码线程数
     */
    @Deprecated
    public void setSWDecoderSize(int number) {
        mPlaybackPreview.setSWDecoderSize(number);
    }

    @Override
    public void start() {
        Log.i(TAG, "start ");
        mPlaybackPreview.start();
    }

    @Override
    public void start(float startTimeSec) {
        // Seeks with mode 1 (sent as 1|2 = 3) before starting; a negative startTimeSec skips the
        // seek and playback starts from the current position.
        seekTo(startTimeSec, 1);
        Log.i(TAG, "start ");
        mPlaybackPreview.start();
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
        mPlaybackPreview.pause();
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop");
        mPlaybackPreview.stop();
        // The VirtualVideo is notified only after the preview has stopped.
        if(mVirtualVideo != null){
            mVirtualVideo.onPlayerStop();
        }
    }

    public int getVideoWidth() {
        // Returns the inherited preview size, not a size read from the source media.
        return getPreviewWidth();
    }

    public int getVideoHeight() {
        return getPreviewHeight();
    }

    @Override
    public float getDuration() {
        return mPlaybackPreview.getDuration() / 1000f;
    }

    @Override
    public float getCurrentPosition() {
        return mPlaybackPreview.getCurrentPosition() / 1000f;
    }

    @Deprecated
    public boolean isReleasePlaybackOnPause() {
        // Always false; the matching setter ignores its argument.
        return false;
    }

    @Deprecated
    public void setReleasePlaybackOnPause(boolean b) {

    }


    /**
     * Seek with the default mode 5.
     */
    @Override
    public void seekTo(float timeSec) {
        // The mode sent to the preview is 5|2 = 7.
        seekTo(timeSec, 5);
    }

    /**
     * Seek to the given time; flag 2 is always added to the mode.
     */
    public void seekTo(float timeSec, int mode) {
        Log.d(TAG, String.format(Locale.getDefault(), "seekTo:%.4f", timeSec));
        // clearWordView runs even for negative times, which are otherwise ignored.
        clearWordView(timeSec);
        if (timeSec >= 0) {
            // Example: 1.2345 s truncates to 1234 ms, and mode 1 is sent as 3.
            mPlaybackPreview.seekTo((int) (timeSec * 1000), mode | 2);

            if (null != mVirtualVideo) {
                // Every accepted seek sends the VirtualVideo the same onPlayerCompletion hook that
                // the end of playback sends.
                mVirtualVideo.onPlayerCompletion();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlaybackPreview.isPlaying();
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // After cleanUp, both setOnPlaybackListener and setBuildVirtualVideo must be called again;
        // reset() clears only the VirtualVideo and keeps the listener.
        mListener = null;
        mVirtualVideo = null;
    }

    @Override
    public void reset() {
        super.reset();
        mVirtualVideo = null;
    }

    /**
     * Register custom filter.
     *
     * @param filter which extended VisualCustomFilter
     * @return register result code
     * @see VisualCustomFilter
     */
    @Override
    public int registerCustomFilter(VisualCustomFilter filter) {
        // The filter's internal form is registered, and the preview's result code is returned
        // unchanged; a null filter throws NullPointerException.
        return mPlaybackPreview.registerCustomFilter(filter.getFilterInternl());
    }

    private void setListeners() {
        mPlaybackPreview.setOnSeekCompleteListener(new EnhanceVideoEditor.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EnhanceVideoEditor editor, int i) {
                if (mOnSeekCompleteListener != null) {
                    // The editor reports milliseconds; the listener receives seconds, e.g. 1500
                    // becomes 1.5.
                    mOnSeekCompleteListener.onSeekComplete(i / 1000f);
                }
            }
        });
    }

}
