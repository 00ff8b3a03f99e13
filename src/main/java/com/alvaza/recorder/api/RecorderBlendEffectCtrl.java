/*
 * A control for a blend effect added while recording, adding a timeline range and flexible timing
 * on top of show and hide.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;

/**
 * 用于对录制时的混合特效进行设置、控制
 */
public interface RecorderBlendEffectCtrl extends RecorderResourceCtrlBase {

    void setTimelineRange(float startTime, float endTime);

    void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam flexibleTimeParam);

    BlendEffectObject getBlendEffect();
}
