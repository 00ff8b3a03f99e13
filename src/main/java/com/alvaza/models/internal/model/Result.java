/*
 * Holds a time line count and a start show rectangle, both set in the constructor and exposed only
 * through getters.
 */
package com.alvaza.models.internal.model;

import android.graphics.RectF;

public class Result {
    private int mTimelineTotal;
    private RectF showRectStart;
    private RectF showRectEnd;

    public Result(int total, RectF start) {
        mTimelineTotal = total;
        showRectStart = start;
    }

    public int getTimelineTotal() {
        return mTimelineTotal;
    }

    public RectF getShowRectStart() {
        return showRectStart;
    }


}
