/*
 * Adds per-frame begin and end hooks, plus a teardown notice, to the extra draw listener on the
 * preview GL thread.
 */
package com.alvaza.recorder.api;

import com.alvaza.listener.ExtraDrawFrameListener;

/**
 * 录制预览的附加绘制监听：多一帧开始、结束与销毁的通知（GL 线程）
 */
public interface RecorderExtraDrawFrameListener extends ExtraDrawFrameListener {

    void onDrawFrameBegin();

    void onDrawFrameEnd();

    /**
     * 预览的 GL 环境销毁
     */
    void onDestroyed();
}
