package com.alvaza.recorder.api;

/**
 * 录制回调，含拍照（截图）结果
 */
public interface IRecorderCallBackShot extends IRecorderCallBack {

    /**
     * 拍照结果
     *
     * @param result    1 成功，否则为错误码
     * @param pathOrMsg 成功时为图片路径，失败时为错误信息
     */
    void onScreenShot(int result, String pathOrMsg);
}
