/*
 * The shared show and hide contract that the recording resource controls extend.
 */
package com.alvaza.recorder.api;

/**
 * 录制时添加的资源的控制：显示、隐藏
 */
public interface RecorderResourceCtrlBase {

    void setVisibility(boolean visibility);

    boolean isVisibility();
}
