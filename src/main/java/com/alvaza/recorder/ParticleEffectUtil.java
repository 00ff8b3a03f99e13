/*
 * Keeps the particle effects shown on the recorder preview, each wrapped in a
 * ParticleEffectObjectEx that owns a frame. Entries live in a list, used for ordered per-frame
 * updates and bulk operations, and in a sparse array keyed by the particle's hashCode, used for
 * lookup and removal. Add, remove and clear keep the two in step under the object's lock. update
 * passes the current pts to every entry, and resetAll and setPausing forward recorder state the
 * same way. setSpeed does nothing, so speed changes leave the effects untouched.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.ResourceOpsOnRecord;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("checkstyle:needbraces")
class ParticleEffectUtil implements ResourceOpsOnRecord {
    private static final String TAG = "ParticleEffectUtil";

    private ArrayList<ParticleEffectObjectEx> mParticleEffectInfoExes;
    private SparseArray<ParticleEffectObjectEx> mSAParticleEffectInfoExes;
    private RecorderPreviewUtil mRecorderPreviewUtil;

    public ParticleEffectUtil(RecorderPreviewUtil previewUtil) {
        mRecorderPreviewUtil = previewUtil;
        mParticleEffectInfoExes = new ArrayList<>();
        mSAParticleEffectInfoExes = new SparseArray<>();
    }

    public boolean hasData() {
        return mParticleEffectInfoExes.size() > 0;
    }

    synchronized void update(long pts) {
        for (ParticleEffectObjectEx particleEffectInfoEx : mParticleEffectInfoExes) {
            particleEffectInfoEx.update(pts);
        }
    }

    /**
     * Calls recycle on the particle before reading its effect. It then sizes the effect to the
     * configured video width and height and has it emit from the particle's gravity or center
     * point with history off. Registration happens last.
     */
    RecorderParticleEffectCtrl addParticleEffect(Particle particle) {
        RecorderConfigImpl config = mRecorderPreviewUtil.getConfig();
        particle.recycle();
        ParticleEffect particleEffect = particle.getEffect();
        particleEffect.setIntrinsicSize(config.getVideoWidth(), config.getVideoHeight());
        particleEffect.enableEmit(true);
        particleEffect.setEmitPosition(particle.getGravityOrCenterPoint().x,
                particle.getGravityOrCenterPoint().y);
        particleEffect.enableHistory(false);
        return addItem(particle, particleEffect);
    }

    /**
     * Particles with equal hashCode share one entry, so a repeat add returns the existing
     * controller and ignores the new effect. An IOException while building the wrapper is printed
     * and yields null, leaving both collections unchanged.
     */
    private synchronized RecorderParticleEffectCtrl addItem(Particle particle, ParticleEffect particleEffect) {
        if (particle == null) {
            return null;
        }
        ParticleEffectObjectEx particleEffectInfoEx = mSAParticleEffectInfoExes.get(particle.hashCode());
        if (particleEffectInfoEx != null) {
            return particleEffectInfoEx;
        }
        try {
            particleEffectInfoEx = new ParticleEffectObjectEx(mRecorderPreviewUtil, particleEffect, particle);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // keyed by the particle, as in the lookup and removal
        mSAParticleEffectInfoExes.put(particle.hashCode(), particleEffectInfoEx);
        mParticleEffectInfoExes.add(particleEffectInfoEx);
        return particleEffectInfoEx;
    }

    /**
     * 删除
     */
    public synchronized boolean removeParticle(Particle particle) {
        // Returns false for null or an unregistered particle. Otherwise the entry leaves both
        // collections and its particle is recycled.
        if (particle == null) {
            return false;
        }
        ParticleEffectObjectEx particleEffectInfoEx = mSAParticleEffectInfoExes.get(particle.hashCode());
        if (particleEffectInfoEx != null) {
            mSAParticleEffectInfoExes.remove(particle.hashCode());
            mParticleEffectInfoExes.remove(particleEffectInfoEx);
            particleEffectInfoEx.recycle();
            return true;
        }
        return false;
    }

    public synchronized boolean clearParticleEffects() {
        // Captured before clearing, so clearing an empty set returns false.
        boolean ret = mParticleEffectInfoExes.size() > 0;
        for (ParticleEffectObjectEx particleEffectInfoEx : mParticleEffectInfoExes) {
            // Each frame is removed from the preview and recycled before its particle is recycled.
            particleEffectInfoEx.getFrame().removeAndRecycle();
            particleEffectInfoEx.recycle();
        }
        mParticleEffectInfoExes.clear();
        mSAParticleEffectInfoExes.clear();
        return ret;
    }

    @Override
    public synchronized void resetAll() {
        for (ParticleEffectObjectEx particleEffectInfoEx : mParticleEffectInfoExes) {
            particleEffectInfoEx.reset();
        }
    }

    @Override
    public synchronized void setPausing(boolean pausing, boolean resetPts) {
        for (ParticleEffectObjectEx particleEffectInfoEx : mParticleEffectInfoExes) {
            particleEffectInfoEx.setPausing(pausing, resetPts);
        }
    }

    @Override
    public void setSpeed(double speed) {
    }
}
