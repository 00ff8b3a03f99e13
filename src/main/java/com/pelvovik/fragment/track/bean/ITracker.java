/*
 * Contract for a switchable tracker over a timeline range that collects frame rectangles with
 * rotation and scale and refreshes its state against a VirtualVideo.
 */
package com.pelvovik.fragment.track.bean;

import android.graphics.RectF;

import com.alvaza.VirtualVideo;

public interface ITracker {
    /**
     * 清除关键帧动画
     */
    void clearAllKeyFrame();

    int getTimeLineFrom();

    int getTimeLineTo();

    boolean isEnableTracking();

    void setEnableTracking(boolean enableTracking);

    void addFrameRect(float duration, RectF src, RectF dst, float degree, float masterScale);

    /**
     * 追踪打点,刷新追踪状态
     *
     * @param mVirtualVideo
     */
    void trackerRefresh(VirtualVideo mVirtualVideo);

}
