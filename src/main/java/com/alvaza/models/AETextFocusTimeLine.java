/*
 * Mutable holder for a start and end frame pair, set together by the constructor and changeable
 * separately through setters; nothing here checks that the start precedes the end.
 */
package com.alvaza.models;

/**
 * @hide
 */

public class AETextFocusTimeLine {

    private float startFrame;
    private float endFrame;

    public AETextFocusTimeLine(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }


    public float getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(float startFrame) {
        this.startFrame = startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(float endFrame) {
        this.endFrame = endFrame;
    }
}
