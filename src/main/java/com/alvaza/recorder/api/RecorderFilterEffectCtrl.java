/*
 * A show and hide control for a recording filter effect that exposes its EffectInfo.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.EffectInfo;

/**
 * 用于对录制时的滤镜特效进行设置、控制
 */
public interface RecorderFilterEffectCtrl extends RecorderResourceCtrlBase {

    EffectInfo getEffectInfo();
}
