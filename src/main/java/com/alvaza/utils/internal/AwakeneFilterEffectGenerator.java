/*
 * Builds the looping "zoom pulse" effect as one MOVE animation of clip rectangles in unit
 * coordinates. Each rectangle shrinks the full frame around its center through the shared
 * FilterEffectUtils.matrix.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 灵魂出窍：一个周期 effectDuration（默认 600 ms）内画面由原大逐步放大到 1.25 倍，然后回到原大
 */
class AwakeneFilterEffectGenerator implements FilterEffectUtils.FilterEffectGenerator {
    /**
     * Length of one cycle, in milliseconds.
     */
    private int effectDuration = 600;

    @Override
    public List<AnimationEffects> onGenerateEffect(float startTime, float endTime, EffectResourceStore resource) {
        List<AnimationEffects> effectList = new ArrayList<>();
        // Start and end times are multiplied by 1000 and truncated to give the active range.
        AnimationEffects item = new AnimationEffects(effectDuration
                , VisualM.AnimationType.MOVE
                , (int) (startTime * 1000)
                , (int) (endTime * 1000));
        RectF full = new RectF(0, 0, 1.0f, 1.0f);
        int steps = 5;
        // With a 600 ms cycle the zoom takes 600 * 5 / 6 = 500 ms, in six keys at 0, 100, ..., 500
        // ms.
        int grow = effectDuration * 5 / 6;
        for (int i = 0; i <= steps; i++) {
            float scale = 1.0f + 0.25f * i / steps;
            RectF rect = new RectF();
            FilterEffectUtils.matrix.reset();
            // A 1 / scale crop around the center: at scale 1.25 the rectangle is 0.8 wide, (0.1,
            // 0.1, 0.9, 0.9).
            FilterEffectUtils.matrix.setScale(1 / scale, 1 / scale, 0.5f, 0.5f);
            FilterEffectUtils.matrix.mapRect(rect, full);
            item.addClipTime(rect, grow * i / steps);
        }
        // A full-frame key shares the 500 ms time with the largest zoom, and another full-frame
        // key holds until 600 ms, the end of the cycle.
        item.addClipTime(new RectF(full), grow);
        item.addClipTime(new RectF(full), effectDuration);
        effectList.add(item);
        return effectList;
    }
}
