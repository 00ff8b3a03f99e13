/*
 * Produces a heartbeat pulse as one MOVE animation whose clip rectangle switches between the full
 * unit frame and a copy scaled to 0.7 about its center, repeating every effectDuration.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class HeartbeatFilterEffectGenerator implements FilterEffectUtils.FilterEffectGenerator {
    private int effectDuration = 500;

    @Override
    public
    List<AnimationEffects> onGenerateEffect(float startTime, float endTime, EffectResourceStore resource) {
        List<AnimationEffects> effectList = new ArrayList<>();
        AnimationEffects item = new AnimationEffects(effectDuration
                , VisualM.AnimationType.MOVE
                , (int) (startTime * 1000)
                , (int) (endTime * 1000));
        RectF rect1 = new RectF(0, 0, 1.0f, 1.0f);
        RectF rect2 = new RectF(rect1);
        FilterEffectUtils.matrix.reset();
        // Scaling by 0.7 about (0.5,0.5) maps the unit rect to (0.15,0.15)-(0.85,0.85).
        FilterEffectUtils.matrix.setScale(0.7f, 0.7f, 0.5f, 0.5f);
        FilterEffectUtils.matrix.mapRect(rect2, rect1);
        // The keyframes are full, shrunk, full, shrunk, full, full at 0, 100, 100, 200, 200 and
        // 500, giving two shrink beats with the rest held full.
        item.addClipTime(rect1, 0);
        item.addClipTime(rect2, 100);
        item.addClipTime(rect1, 100);
        item.addClipTime(rect2, 200);
        item.addClipTime(rect1, 200);
        item.addClipTime(rect1, 500);
        effectList.add(item);
        return effectList;
    }

    public HeartbeatFilterEffectGenerator() {
        super();
    }

    public HeartbeatFilterEffectGenerator(int duration) {
        super();
        this.effectDuration = duration;
    }
}
