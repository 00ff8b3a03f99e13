/*
 * Wraps one particle effect as a frame on the recorder preview and drives that frame's progress
 * from presentation timestamps. The frame is created and added to the preview at index 0 on
 * construction. The owner then calls update with each new pts. While paused, update keeps the last
 * pts so progress freezes. setPausing with resetPts re-reads the recorder's record time and
 * refreshes at once. The visibility flag is only copied onto the frame during update, and recycle
 * releases the particle but leaves the frame to the owner.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class ParticleEffectObjectEx implements RecorderParticleEffectCtrl {
    private String TAG = "RecorderCore(ParticleEffectObjectEx)";
    private final Frame mFrame;
    private boolean mVisibility = true;
    private Particle mParticle;
    private boolean mPausing;
    private long mLastPts;
    private int mStartTimeMs;
    private int mEndTimeMs;
    private ParticleEffect mParticleEffect;

    public ParticleEffectObjectEx(RecorderPreviewUtil recorderPreviewUtil, ParticleEffect particleEffect, Particle particle) throws IOException {
        mParticleEffect = particleEffect;
        mParticle = particle;
        // The effect runs from its timeline start for its own length, the only timing it takes.
        mStartTimeMs = particleEffect.getTimelineFrom();
        mEndTimeMs = mStartTimeMs + particleEffect.getIntrinsicDuration();
        mFrame = Frame.createParticle(particleEffect, recorderPreviewUtil);
        recorderPreviewUtil.addFrameItem(mFrame, 0);
    }

    public Frame getFrame() {
        return mFrame;
    }

    @Override
    public ParticleEffect getParticleEffect() {
        return mParticleEffect;
    }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        mVisibility = visibility;
    }

    @Override
    public synchronized boolean isVisibility() {
        return mVisibility;
    }

    /**
     * Hides the frame and clears the pts and pause state; the next visible update shows the frame
     * again from the new pts.
     */
    public void reset() {
        mLastPts = 0;
        mPausing = false;
        mFrame.setVisibility(false);
    }


    void setPausing(boolean pausing, boolean resetPts) {
        mPausing = pausing;
        // Pausing with a reset snaps progress to the current record time at once instead of
        // waiting for the next tick.
        if (pausing && resetPts) {
            mLastPts = RecorderManager.get().getRecordTime();
            update(mLastPts);
        }
    }

    /**
     * Progress is the elapsed fraction of the effect's span: start 1000, end 3000 and pts 2000
     * give 0.5. A pts before the start gives a negative value and one past the end gives more than
     * 1, both passed on unclamped.
     */
    void update(long pts) {
        if (!mPausing) {
            mLastPts = pts;
        }
        if (mVisibility) {

            if (!mFrame.isVisibility()) {
                mFrame.setVisibility(true);
            }
            long over = mLastPts - mStartTimeMs;
            long available = mEndTimeMs - mStartTimeMs;
            // A zero or negative span would divide by zero or reverse the fraction, so progress is
            // pinned at 0.
            if (available > 0) {
                mFrame.setProgress((float) over / available);
            } else {
                mFrame.setProgress(0f);
            }
        } else {
            if (mFrame.isVisibility()) {
                mFrame.setVisibility(false);
            }
        }
    }

    public void recycle() {
        mParticle.recycle();
    }
}
