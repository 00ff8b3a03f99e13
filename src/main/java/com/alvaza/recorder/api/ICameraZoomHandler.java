package com.alvaza.recorder.api;

import android.hardware.Camera;

/**
 * 摄像头变焦：摄像头打开后设置给它，预览参数取它的当前变焦值
 */
public interface ICameraZoomHandler {

    /**
     * 当前摄像头
     */
    void setMainCamera(Camera camera);

    /**
     * 摄像头（重新）打开后初始化变焦
     */
    void initializeZoom();

    /**
     * 当前变焦值（Camera.Parameters#setZoom）
     */
    int getZoomValue();
}
