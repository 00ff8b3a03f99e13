/*
 * Holds one thumbnail's source and destination rects, two cut flags and a bitmap that is set after
 * construction; recycle frees the bitmap and clears the field.
 */
package com.rd.xpkuisdk.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A loaded timeline thumbnail: its key, its bitmap and where it is drawn.
 */
public class ThumbInfo {
    public final int key;
    public Rect srcRect;
    public Rect dstRect;
    public boolean cutStart;
    public boolean cutEnd;
    public Bitmap bitmap;

    public ThumbInfo(int key, Rect srcRect, Rect dstRect, boolean cutStart, boolean cutEnd) {
        this.key = key;
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.cutStart = cutStart;
        this.cutEnd = cutEnd;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Cleared even when the bitmap was already recycled, so bitmap reads null afterwards and a
        // second call skips the recycle.
        bitmap = null;
    }
}
