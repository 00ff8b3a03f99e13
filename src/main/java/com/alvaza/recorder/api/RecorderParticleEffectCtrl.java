/*
 * A show and hide control for a particle effect added while recording.
 */
package com.alvaza.recorder.api;

import com.alvaza.internal.editor.modal.ParticleEffect;

/**
 * 用于对录制时的粒子特效进行设置、控制
 */
public interface RecorderParticleEffectCtrl extends RecorderResourceCtrlBase {

    ParticleEffect getParticleEffect();
}
