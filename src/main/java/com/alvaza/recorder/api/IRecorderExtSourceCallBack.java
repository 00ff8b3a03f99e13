package com.alvaza.recorder.api;

import android.graphics.SurfaceTexture;

/**
 * 外部数据源录制回调：准备完成时同时返回接收外部画面的 SurfaceTexture
 */
public interface IRecorderExtSourceCallBack extends IRecorderCallBack {

    /**
     * 预览准备完成
     *
     * @param surfaceTexture 外部画面输入，可能为 null
     */
    void onPrepared(int result, String resultInfo, SurfaceTexture surfaceTexture);
}
