/*
 * Builds the "spotlight" effect as one MOVE animation. A fixed-size crop window is moved through
 * five clip-rectangle keys that return to where they started.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚光灯：画面放大到 1.6 倍，取景在一个周期 effectDuration（默认 2000 ms）内从左上经右上、右下、左下扫回左上
 */
class SpotlightFilterEffectGenerator implements FilterEffectUtils.FilterEffectGenerator {
    /**
     * Length of one cycle, in milliseconds.
     */
    private int effectDuration = 2000;

    @Override
    public List<AnimationEffects> onGenerateEffect(float startTime, float endTime, EffectResourceStore resource) {
        List<AnimationEffects> effectList = new ArrayList<>();
        AnimationEffects item = new AnimationEffects(effectDuration
                , VisualM.AnimationType.MOVE
                , (int) (startTime * 1000)
                , (int) (endTime * 1000));
        // The window is 1 / 1.6 = 0.625 of the frame, so its far offset is 0.375 and it always
        // stays inside 0..1.
        float size = 1 / 1.6f;
        float far = 1.0f - size;
        // The fifth corner repeats the first, closing the loop.
        float[][] corners = {{0, 0}, {far, 0}, {far, far}, {0, far}, {0, 0}};
        // 2000 / 4 = 500 ms per leg, so the keys fall at 0, 500, 1000, 1500 and 2000 ms; e.g. the
        // third key is (0.375, 0.375, 1.0, 1.0).
        int step = effectDuration / (corners.length - 1);
        for (int i = 0; i < corners.length; i++) {
            RectF rect = new RectF(corners[i][0], corners[i][1], corners[i][0] + size, corners[i][1] + size);
            item.addClipTime(rect, i * step);
        }
        effectList.add(item);
        return effectList;
    }
}
