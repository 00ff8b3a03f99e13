/*
 * Computes a centred default rectangle, as fractions of the container, for a picture-in-picture
 * item of a given aspect ratio, filling 90% of the side that limits it.
 */
package com.pelvovik.utils.helper;

import android.graphics.RectF;
import android.view.ViewGroup;

public class PipHelper {

    /**
     * 根据画中画尺寸，获取默认的位置
     *
     * @param piptSize 画中画宽高比
     */
    public static RectF getDefaultShowRectF(ViewGroup viewGroup, float piptSize) {
        float viewSize = viewGroup.getWidth() * 1f / viewGroup.getHeight();
        RectF interceptFrame;
        // Example: a 1920x1080 container (ratio 1.78) with pip ratio 1.0 gives rate 0.9/1.78 ≈
        // 0.506, so the rect is 0.247, 0.05, 0.753, 0.95.
        if (viewSize > piptSize) { //高为主边,宽为辅助边
            float rate = piptSize * 0.9f / viewSize;
            interceptFrame = new RectF((1 - rate) / 2f, 0.05f, (rate + 1) / 2f, 0.95f);
        } else { //宽为主边
            float rate = 0.9f / piptSize * viewSize;
            interceptFrame = new RectF(0.05f, (1 - rate) / 2f, 0.95f, (rate + 1) / 2f);
        }
        return interceptFrame;
    }

}
