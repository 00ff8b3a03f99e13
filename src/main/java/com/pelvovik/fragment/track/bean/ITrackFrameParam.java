package com.pelvovik.fragment.track.bean;

import android.graphics.RectF;

/**
 * One tracked frame: when it is (s, from the tracked item's start), where the item was at the
 * start, where the target is now (0 - 1 of the preview), and the offset of the two.
 */
public class ITrackFrameParam {

    public final float atTime;
    public final RectF baseRectF;
    public final RectF trackRectF;
    public final float dx;
    public final float dy;

    public ITrackFrameParam(float atTime, RectF baseRectF, RectF trackRectF, float dx, float dy) {
        this.atTime = atTime;
        this.baseRectF = baseRectF;
        this.trackRectF = trackRectF;
        this.dx = dx;
        this.dy = dy;
    }
}
