/*
 * Binds an optional media player to a preview frame and keeps playback in step with the recorder's
 * presentation timestamps. The constructor adds the frame, hidden, to the preview at the given
 * index. When a path is given, it also opens a paused, non-repeating player that renders into that
 * frame, undoing both steps if the source fails to open. Each update shows the frame, seeks the
 * player to the matching point inside the timeline range and starts or pauses it, and setPausing
 * can re-sync from the record time. release stops and frees the player and removes and recycles
 * the frame.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.utils.Log;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragTimeLineInfo;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class PlayerObjectExImpl implements PlayerObjectEx{
    private final String TAG;
    private final Frame mFrame;
    private boolean mVisibility = true;
    private RecordMediaPlayer mMediaPlayer;
    private final RecorderPreviewUtil recorderPreviewUtil;
    private boolean mPausing;
    private long mLastPts;
    private long mStartTimeMs;
    private long mEndTimeMs;
    private float mDuration;
    private AEFragmentInfo.FlexibleTimeParam mFlexibleTimeParam;

    public PlayerObjectExImpl(String tag, RecorderPreviewUtil recorderPreviewUtil, String mediaObjectPath, Frame frame,
                              int index, boolean mute) throws IOException {
        this.recorderPreviewUtil = recorderPreviewUtil;
        TAG = tag;
        mFrame = frame;
        mFrame.setVisibility(false);
        recorderPreviewUtil.addFrameItem(mFrame, index);
        if (mediaObjectPath != null) {
            mMediaPlayer = new RecordMediaPlayer(recorderPreviewUtil);
            try {
                mMediaPlayer.setDataSource(mediaObjectPath);
            } catch (IOException e) {
                mMediaPlayer.release();
                mMediaPlayer = null;
                mFrame.remove();
                mFrame.recycle();
                throw e;
            }
            mMediaPlayer.setEnableHWDecoder(!mute);
            mMediaPlayer.setSurfaceFrame(mFrame);
            mMediaPlayer.setAutoRepeat(false);
            mMediaPlayer.pause();
        }
    }

    /**
     * Seconds become whole milliseconds, so 1.5 and 4.0 give 1500 and 4000. An end of zero or less
     * means open-ended and is stored as Long.MAX_VALUE.
     */
    public void setTimelineRange(float startTime, float endTime) {
        mStartTimeMs = (int) (startTime * 1000);
        mEndTimeMs = (int) (endTime * 1000);
        if (mEndTimeMs <= 0) {
            mEndTimeMs = Long.MAX_VALUE;
        }
    }

    private float getDuration() {
        return mDuration;
    }

    public PlayerObjectExImpl setDuration(float duration) {
        this.mDuration = duration;
        return this;
    }

    public PlayerObjectExImpl setFlexibleParam(AEFragmentInfo.FlexibleTimeParam flexibleTimeParam) {
        this.mFlexibleTimeParam = flexibleTimeParam;
        return this;
    }

    @Override
    public void update(long pts) {
        update(pts, true);
    }

    /**
     * realtime is true for ticks coming through update(long) and false for the re-sync from
     * setPausing, so a paused object ignores only realtime ticks.
     */
    private void update(long pts, boolean realtime) {
        if (mPausing && realtime) {
            return;
        }
        mLastPts = pts;
        if (mVisibility) {
            // On the first visible tick the player is flagged to re-check its position. Outside
            // recording, its startPts is also set to this pts so the position counts from now.
            if (!mFrame.isVisibility()) {
                mFrame.setVisibility(true);
                if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
                    mMediaPlayer.setCheckPts(true);
                    if (!RecorderManager.get().isRecording()) {
                        mMediaPlayer.startPts = mLastPts;
                    }
                }
            }
            if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
                // Example: pts 5000, startPts 2000 and range start 1000 give position 3000 and
                // target 2000, which wraps to 500 for a 1500 ms clip.
                long position = (int) (mLastPts - mMediaPlayer.startPts);
                if (position >= mStartTimeMs && position <= mEndTimeMs) {
                    long targetPts = position - mStartTimeMs;
                    long update = targetPts % mMediaPlayer.getDuration();
                    if (mMediaPlayer.isCheckPts()) {
                        // A realtime tick always seeks, while a re-sync seeks only when the player
                        // is at least 200 ms off. Either way the flag clears, so a seek happens
                        // once per re-check.
                        if (realtime || Math.abs(mMediaPlayer.getCurrentPosition() - update) >= 200) {
                            Log.e(TAG, "Player seek, current:" + mMediaPlayer.getCurrentPosition() + ", update pts:" + update
                                    + "," + "speed:" + mMediaPlayer.getSpeed()
                                    + ",duration:" + mMediaPlayer.getDuration());
                            mMediaPlayer.seekTo((int) update);
                        }
                        mMediaPlayer.setCheckPts(false);
                    }
                    if (realtime && !mMediaPlayer.isPlaying()) {
                        // While recording, playback starts only when the preview's
                        // getShortMaxVideo exceeds the clip length by more than 200.
                        if (RecorderCore.isRecording()) {
                            if (recorderPreviewUtil != null && recorderPreviewUtil.getShortMaxVideo() > mMediaPlayer.getDuration() + 200) {
                                mMediaPlayer.start();
                            }
                        } else {
                            mMediaPlayer.start();
                        }
                    }
                } else {
                    // Outside the range only the player pauses; the frame stays visible.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                }
            }
            // With flexible timing and an infinite duration, the target is the flexible-param
            // progress fraction times the clip length. A seek is made only when the player is more
            // than 500 ms away from it.
            if (mMediaPlayer != null && mFlexibleTimeParam != null && Float.isInfinite(getDuration())) {
                int update = (int) (AEFragTimeLineInfo.getFlexibleParamProgress(mFlexibleTimeParam,
                        mMediaPlayer.getDuration() / 1000.0f, getDuration(),
                        (mLastPts - mMediaPlayer.startPts - mStartTimeMs) / 1000.f)
                        * mMediaPlayer.getDuration());
                if (Math.abs(update - mMediaPlayer.getCurrentPosition()) > 500) {
                    mMediaPlayer.seekTo(update);
                }
            }
        } else {
            if (mFrame.isVisibility()) {
                // stop runs only while the frame still shows, so a hidden object pauses its player
                // once rather than on every tick.
                stop();
            }
        }
    }

    @Override
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mFrame.remove();
        mFrame.recycle();
    }


    @Override
    public void setPausing(boolean pausing, boolean resetPts) {
        mPausing = pausing;
        if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
            if (resetPts) {
                // Zeroing startPts and forcing a re-check, then running a non-realtime update at
                // the record time, re-syncs the position even while pausing.
                mMediaPlayer.startPts = 0L;
                mMediaPlayer.setCheckPts(true);
                update(RecorderManager.get().getRecordTime(), false);
            }
            if (pausing) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.start();
            }
        }
    }

    @Override
    public void resetAndPlay() {
        // Hiding the frame makes the next visible update rerun the first-show step and re-check
        // the position.
        mFrame.setVisibility(false);
        mLastPts = 0;
        mPausing = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        }
    }

    @Override
    public void stop() {
        mFrame.setVisibility(false);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void setSpeed(double speed) {
        if (mMediaPlayer != null) {
            // The player receives the reciprocal, so speed 2.0 sets 0.5.
            mMediaPlayer.setSpeed(1.0/speed);
        }
    }

    @Override
    public void setVisibility(boolean visibility) {
        mVisibility = visibility;
        // Hiding takes effect on the frame at once; showing waits for the next update.
        if (!visibility) {
            mFrame.setVisibility(false);
        }
    }

    @Override
    public boolean isVisibility() {
        return mVisibility;
    }

    @Override
    public void resetAll() {

    }
}
