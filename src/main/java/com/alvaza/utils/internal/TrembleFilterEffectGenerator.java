/*
 * Builds one repeating MOVE animation between the effect's start and end, which are given in
 * seconds and stored in milliseconds. The animation crops the frame to its central 1/1.1 and jumps
 * that crop between eight offsets, 50 ms apart, over a 400 ms cycle. The crop is computed with the
 * static matrix held by FilterEffectUtils, which is reset first so no earlier transform carries
 * over.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 抖动：画面放大 1.1 倍后，每 50 ms 向四个方向轮流偏移，一个周期 effectDuration（默认 400 ms）
 */
class TrembleFilterEffectGenerator implements FilterEffectUtils.FilterEffectGenerator {
    private int effectDuration = 400;

    @Override
    public List<AnimationEffects> onGenerateEffect(float startTime, float endTime, EffectResourceStore resource) {
        List<AnimationEffects> effectList = new ArrayList<>();
        AnimationEffects item = new AnimationEffects(effectDuration
                , VisualM.AnimationType.MOVE
                , (int) (startTime * 1000)
                , (int) (endTime * 1000));
        RectF full = new RectF(0, 0, 1.0f, 1.0f);
        RectF center = new RectF();
        FilterEffectUtils.matrix.reset();
        // 1/1.1 about the centre: the crop is about (0.045, 0.045, 0.955, 0.955)
        FilterEffectUtils.matrix.setScale(1 / 1.1f, 1 / 1.1f, 0.5f, 0.5f);
        FilterEffectUtils.matrix.mapRect(center, full);
        // d is 80 % of the crop margin, about 0.036, so each offset keeps the crop inside the
        // frame; for example, left 0.045 - 0.036 stays above 0.
        float d = center.left * 0.8f;
        float[][] offsets = {{0, 0}, {-d, 0}, {d, -d}, {0, d}, {d, 0}, {-d, -d}, {0, 0}, {d, d}};
        // 400 / 8 = 50 ms per offset, so keyframe i sits at i * 50 ms; the closing keyframe at
        // effectDuration returns the crop to the centre.
        int step = effectDuration / offsets.length;
        for (int i = 0; i < offsets.length; i++) {
            RectF rect = new RectF(center);
            rect.offset(offsets[i][0], offsets[i][1]);
            item.addClipTime(rect, i * step);
        }
        item.addClipTime(new RectF(center), effectDuration);
        effectList.add(item);
        return effectList;
    }
}
