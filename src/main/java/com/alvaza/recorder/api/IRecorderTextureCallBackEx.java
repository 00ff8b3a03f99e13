package com.alvaza.recorder.api;

/**
 * 摄像头纹理回调，多预览尺寸与一帧结束的通知
 */
public interface IRecorderTextureCallBackEx extends IRecorderTextureCallBack {

    /**
     * 摄像头预览尺寸
     *
     * @param width              预览宽
     * @param height             预览高
     * @param displayOrientation 预览画面旋转角度
     */
    void onGetCameraPreviewSize(int width, int height, int displayOrientation);

    /**
     * 一帧绘制结束（GL 线程）
     */
    void onDrawFrameEnd();
}
