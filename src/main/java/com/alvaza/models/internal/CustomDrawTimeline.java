/*
 * Timeline item that reports its span and draws itself onto a canvas at a position.
 */
package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.AEFragmentInfo;

/**
 * 自定义绘画对象
 */
public interface CustomDrawTimeline extends AEFragmentInfo.TimeLine{

    void onDraw(Canvas canvas, float curr);

    float getDuration();
}
