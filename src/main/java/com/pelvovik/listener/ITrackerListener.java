/*
 * Supplies the edit drag view RectF and a hook to refresh item rects.
 */
package com.pelvovik.listener;

import android.graphics.RectF;

public interface ITrackerListener {
    RectF getEditDragViewRectF();
    void updateItemRectF();
}
