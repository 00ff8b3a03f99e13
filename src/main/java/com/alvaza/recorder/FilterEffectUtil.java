/*
 * Keeps the FilterEffectInfoEx wrappers for the recorder, in a list that sets the update order and
 * in a SparseArray keyed by the source EffectInfo's hashCode for lookups. update passes each pts
 * to every wrapper, and reset and pausing are forwarded the same way. Every method that touches
 * the two collections is synchronized on this object, so changes can't interleave with an update
 * pass.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.models.EffectInfo;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.modal.ResourceOpsOnRecord;

import java.util.ArrayList;

class FilterEffectUtil implements ResourceOpsOnRecord {
    private RecorderPreviewUtil mRecorderPreviewUtil;
    private ArrayList<FilterEffectInfoEx> mFilterEffectInfoExes;
    private SparseArray<FilterEffectInfoEx> mSAFilterEffectInfoExes;

    public FilterEffectUtil(RecorderPreviewUtil recorderPreviewUtil) {
        mRecorderPreviewUtil = recorderPreviewUtil;
        mFilterEffectInfoExes = new ArrayList<>();
        mSAFilterEffectInfoExes = new SparseArray<>();
    }

    synchronized void update(long pts) {
        for (FilterEffectInfoEx filterEffectInfoEx : mFilterEffectInfoExes) {
            filterEffectInfoEx.update(pts);
        }
    }

    public synchronized RecorderFilterEffectCtrl addFilterEffect(final EffectInfo effectInfo, int drawOrder) {
        if (effectInfo == null) {
            return null;
        }
        // An EffectInfo whose hashCode is already a key gets the existing wrapper back, and no new
        // frame is made.
        FilterEffectInfoEx ret = mSAFilterEffectInfoExes.get(effectInfo.hashCode());
        if (ret != null) {
            return ret;
        }
        // The wrapper's constructor adds its frame to the preview, and remove or clear recycles
        // it.
        ret = new FilterEffectInfoEx(mRecorderPreviewUtil, effectInfo);
        mSAFilterEffectInfoExes.put(effectInfo.hashCode(), ret);
        mFilterEffectInfoExes.add(ret);
        return ret;
    }

    public synchronized boolean removeFilterEffect(final EffectInfo effectInfo) {
        if (effectInfo == null) {
            return false;
        }
        // Removal also finds the wrapper by hashCode, so it needs the same hashCode that was used
        // when adding.
        final FilterEffectInfoEx filterEffectInfoEx = mSAFilterEffectInfoExes.get(effectInfo.hashCode());
        if (filterEffectInfoEx != null) {
            mSAFilterEffectInfoExes.remove(effectInfo.hashCode());
            // Removes the wrapper from both the map and the list and recycles its frame.
            mFilterEffectInfoExes.remove(filterEffectInfoEx);
            filterEffectInfoEx.getFrame().removeAndRecycle();
            return true;
        }
        return false;
    }

    public synchronized boolean clearFilterEffects() {
        // True only when there was at least one effect to clear.
        boolean result = mFilterEffectInfoExes.size() > 0;
        for (FilterEffectInfoEx filterEffectInfoEx : mFilterEffectInfoExes) {
            filterEffectInfoEx.getFrame().removeAndRecycle();
        }
        mFilterEffectInfoExes.clear();
        mSAFilterEffectInfoExes.clear();
        return result;
    }

    @Override
    public void setSpeed(double v) {

    }

    @Override
    public synchronized void resetAll() {
        for (FilterEffectInfoEx filterEffectInfoEx : mFilterEffectInfoExes) {
            filterEffectInfoEx.reset();
        }
    }

    @Override
    public synchronized void setPausing(boolean pausing, boolean force) {
        for (FilterEffectInfoEx filterEffectInfoEx : mFilterEffectInfoExes) {
            filterEffectInfoEx.setPausing(pausing, force);
        }
    }

}
