package com.alvaza.recorder.api;

/**
 * 摄像头预览数据回调（NV21）
 */
public interface IRecorderPreivewCallBack {

    /**
     * @param data   预览帧数据，摄像头关闭时为 null
     * @param width  预览宽
     * @param height 预览高
     */
    void onPreviewFrame(byte[] data, int width, int height);
}
