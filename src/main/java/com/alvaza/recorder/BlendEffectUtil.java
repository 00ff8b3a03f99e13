/*
 * Specialises the generic player-object registry for blend effects: its factory builds a
 * BlendEffectObjectEx for each model object, and add, remove and clear delegate to the base
 * class's bookkeeping.
 */
package com.alvaza.recorder;

import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;

import java.io.IOException;

class BlendEffectUtil extends RecorderPlayerUtil<BlendEffectObject, BlendEffectObjectEx, RecorderBlendEffectCtrl> {
    BlendEffectUtil(RecorderPreviewUtil recorderPreviewUtil) {
        super(recorderPreviewUtil);
    }

    @Override
    protected RecorderBlendEffectCtrl createPlayerObjectEx(BlendEffectObject object) throws IOException {
        return new BlendEffectObjectEx(recorderPreviewUtil, object);
    }

    RecorderBlendEffectCtrl addBlendEffect(final BlendEffectObject object) {
        return addPlayerObject(object);
    }

    boolean removeBlendEffect(final BlendEffectObject object) {
        return removePlayerObject(object);
    }

    boolean clearBlendEffects() {
        return clearPlayerObjects();
    }
}
