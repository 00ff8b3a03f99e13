package com.rd.xpkuisdk.model;

import android.graphics.Rect;

/**
 * A thumbnail's part in a timeline segment: which thumbnail (id), the part of it (srcRect), where
 * it is drawn (dstRect), and whether the segment cuts it at its start or end.
 */
public class ThumbSlice {
    public final int id;
    public final Rect srcRect;
    public final Rect dstRect;
    public final boolean cutStart;
    public final boolean cutEnd;

    public ThumbSlice(int id, Rect srcRect, Rect dstRect, boolean cutStart, boolean cutEnd) {
        this.id = id;
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.cutStart = cutStart;
        this.cutEnd = cutEnd;
    }
}
