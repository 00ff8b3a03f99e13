/*
 * Timeline item that covers a fixed from–to range and hands each draw to a listener. The listener
 * receives the canvas and the current position and does all the painting. With no listener set,
 * the draw is skipped.
 */
package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;

public class CustomDraw implements CustomDrawTimeline {
    private float duration;
    private float timeLineFrom, timeLineTo;
    private CustomDrawListener listener;

    public float getTimeLineFrom() {
        return timeLineFrom;
    }

    public float getTimeLineTo() {
        return timeLineTo;
    }

    /**
     * Moves the range but keeps the duration the constructor computed.
     */
    public void setTimeLine(float from, float to) {
        this.timeLineFrom = from;
        this.timeLineTo = to;
    }

    public CustomDrawListener getListener() {
        return listener;
    }

    public void setListener(CustomDrawListener listener) {
        this.listener = listener;
    }

    public interface CustomDrawListener {
        /**
         * @param curr 当前在timeline中的位置
         */
        void onDraw(Canvas canvas, float curr);

    }

    public CustomDraw(float timeLineFrom, float timeLineTo, CustomDrawListener listener) {
        this.timeLineFrom = timeLineFrom;
        this.timeLineTo = timeLineTo;
        this.listener = listener;
        // Duration is fixed here as to minus from, so a range of 2..5 gives 3.
        this.duration = timeLineTo - timeLineFrom;
    }

    @Override
    public float getStartTime() {
        return timeLineFrom;
    }

    @Override
    public float getEndTime() {
        return timeLineTo;
    }

    @Override
    public void onDraw(Canvas canvas, float time) {
        // Read once into a local so the null check and the call see the same listener, even if
        // setListener runs in between.
        CustomDrawListener listener = this.listener;
        if (listener != null) {
            listener.onDraw(canvas, time);
        }
    }

    @Override
    public float getDuration() {
        return duration;
    }
}
