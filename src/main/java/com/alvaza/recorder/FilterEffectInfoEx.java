/*
 * Wraps a copied EffectInfo with a filter Frame in the preview and shows that frame only while the
 * recording time is inside the effect's start and end times, setting its progress through the
 * range. FilterEffectUtil calls update with each pts; while pausing, the last pts is held, and a
 * forced pause samples the recorder's time once. Changes to the filter id or config are pushed
 * into the frame's AnimationEffects object.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.modal.FilterEffectFrame;
import com.alvaza.recorder.modal.Frame;

class FilterEffectInfoEx extends EffectInfo implements RecorderFilterEffectCtrl {

    private Frame mFrame;
    private int mStartTimeMs;
    private int mEndTimeMs;
    private boolean mVisibility = true;
    private long mLastPts;
    private boolean mPausing;

    public FilterEffectInfoEx(RecorderPreviewUtil recorderPreviewUtil, EffectInfo filterEffectInfo) {
        super(filterEffectInfo.getFilterConfig());
        super.setFilterId(filterEffectInfo.getFilterId());
        setTimelineRange(filterEffectInfo.getStartTime(), filterEffectInfo.getEndTime());
        final VisualM.FilterParameters filterParameters = createParameters();
        // The frame starts hidden and is added to the preview; update decides when it appears.
        mFrame = FilterEffectFrame.create(getFilterId(), filterParameters, recorderPreviewUtil);
        mFrame.setVisibility(false);
        recorderPreviewUtil.addFrameItem(mFrame);
    }

    public Frame getFrame() {
        return mFrame;
    }

    @Override
    public EffectInfo setTimelineRange(float start, float end) {
        super.setTimelineRange(start, end);
        // Seconds to whole milliseconds, truncated, e.g. 1.5 s gives 1500.
        mStartTimeMs = (int) (getStartTime() * 1000F);
        mEndTimeMs = (int) (getEndTime() * 1000F);
        return this;
    }

    void update(long pts) {
        if (!mPausing) {
            mLastPts = pts;
        }
        // The && binds first: hidden when turned off, or when outside the range unless the range
        // is 0 to 0, which means shown always; the start test uses the held pts and the end test
        // the current pts.
        if (!mVisibility || (mLastPts < mStartTimeMs || pts >= mEndTimeMs)
                && !(mStartTimeMs == mEndTimeMs && mStartTimeMs == 0)) {
            if (mFrame.isVisibility()) {
                mFrame.setVisibility(false);
            }
        } else {
            if (!mFrame.isVisibility()) {
                mFrame.setVisibility(true);
                // Re-applies the filter id, range and parameters each time the frame becomes
                // visible.
                setEffectInfo(this);
            }
            long progressMs = mLastPts - mStartTimeMs;
            long progressLen = mEndTimeMs - mStartTimeMs;
            if (progressLen > 0) {
                // Example: range 1000 to 3000 ms with held pts 2000 gives 1000 / 2000 = 0.5; an
                // empty range gives 0.
                mFrame.setProgress((float) progressMs / progressLen);
            } else {
                mFrame.setProgress(0f);
            }
        }
    }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        mVisibility = visibility;
    }

    @Override
    public synchronized boolean isVisibility() {
        return mVisibility;
    }

    @Override
    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        super.setFilterConfig(filterConfig);
        setEffectInfo(this);
        return this;
    }

    @Override
    public void setFilterId(int filterId) {
        super.setFilterId(filterId);
        setEffectInfo(this);
    }

    public void setEffectInfo(final EffectInfo effectInfo) {
        // Calls the superclass setter directly, because this class's setFilterId calls back into
        // setEffectInfo.
        super.setFilterId(effectInfo.getFilterId());
        setTimelineRange(effectInfo.getStartTime(), effectInfo.getEndTime());
        // mFrame is null until the constructor assigns it, and then only the fields are updated.
        if (mFrame != null && mFrame.getInternalObject() instanceof AnimationEffects) {
            ((AnimationEffects) mFrame.getInternalObject()).setFilterType(getFilterId(), createParameters());
        }
    }

    private VisualM.FilterParameters createParameters() {
        // With no filter config, default parameters are used.
        return getFilterConfig() != null ? getFilterConfig().build() : new VisualM.FilterParameters();
    }

    public void reset() {
        // Clears the held pts and pause state and hides the frame until the next update shows it.
        mLastPts = 0;
        mPausing = false;
        mFrame.setVisibility(false);
    }

    void setPausing(boolean pausing, boolean force) {
        mPausing = pausing;
        if (pausing && force) {
            // Stores the recorder's current time as the held pts and updates once, so the frame
            // matches the pause point.
            update(mLastPts = RecorderManager.get().getRecordTime());
        }
    }

    @Override
    public EffectInfo getEffectInfo() {
        return this;
    }
}
