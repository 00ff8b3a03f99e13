/*
 * Describes a watermark image path or text, shown between a start and an end time. It is placed
 * either by an explicit rectangle or by a gravity with x/y offsets. setShowRect turns gravity mode
 * off and setGravity turns it on, so whichever was called last decides the placement.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.view.Gravity;

/**
 * 水印
 */
public class Watermark {

    private float startTime = 0;
    private float endTime = 0;

    /**
     * Starts as an empty rectangle; setShowRect stores the caller's object itself, so later
     * changes to it show here.
     */
    private RectF showRect = new RectF();

    /**
     * setShowMode takes one of these values; MODE_DEFAULT is used until it is called.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_CUSTOM_RECT_EXPANDING = 1;
    public static int MODE_CUSTOM_RECT_KEEP = 2;
    public static int MODE_CUSTOM_RECT_NONE = 3;
    private int showMode = MODE_DEFAULT;

    private boolean isUseLayoutRect = false;

    public boolean isUseLayoutRect() {
        return isUseLayoutRect;
    }

    public void setUseLayoutRect(boolean enable) {
        isUseLayoutRect = enable;
    }

    public int getShowMode() {
        return showMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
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

    private int xAdj;

    public void setShowRect(RectF rect) {
        isGravityMode = false;
        showRect = rect;
    }

    private String path;

    public Watermark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    private String mText;
    private boolean isGravityMode = false;
    /**
     * Bottom-right until setGravity is called; isGravityMode tells whether gravity or showRect
     * applies.
     */
    private int mGravity = Gravity.BOTTOM | Gravity.RIGHT;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public int getGravity() {
        return mGravity;
    }

    public boolean isGravityMode() {
        return isGravityMode;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Watermark setGravity(int gravity) {
        this.mGravity = gravity;
        isGravityMode = true;
        return this;
    }

    private int yAdj = 0;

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

}
