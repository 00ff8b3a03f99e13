/*
 * Abstract base for watermarks drawn from a View that subclasses supply. It keeps the same time
 * span, rectangle, gravity and offset settings as Watermark, but its gravity defaults to top-left.
 * Here only setGravity changes gravity mode.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

public abstract class WatermarkBuilder {

    private float startTime = 0;
    private float endTime = 0;

    private RectF showRect = new RectF();

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public RectF getShowRect() {
        return showRect;
    }

    /**
     * Unlike Watermark.setShowRect, this leaves isGravityMode unchanged, so a gravity set earlier
     * stays active.
     */
    public void setShowRect(RectF rect) {
        showRect = rect;
    }

    private boolean isGravityMode = false;
    private int mGravity = Gravity.TOP | Gravity.LEFT;

    public int getGravity() {
        return mGravity;
    }

    public boolean isGravityMode() {
        return isGravityMode;
    }

    public void setGravity(int gravity) {
        this.mGravity = gravity;
        isGravityMode = true;
    }

    private int yAdj = 0;
    private int xAdj;

    public void setXAdj(int xAdj) {
        this.xAdj = xAdj;

    }

    public void setYAdj(int yAdj) {
        this.yAdj = yAdj;
    }

    public int getXAdj() {
        return xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    /**
     * Each subclass returns the View whose content forms the watermark.
     */
    public abstract View getView();

}
