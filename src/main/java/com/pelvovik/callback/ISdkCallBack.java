package com.pelvovik.callback;

import android.content.Context;

/**
 * SDK 回调: 结果与跳转交给宿主应用
 */
public interface ISdkCallBack {

    /**
     * 得到视频路径
     *
     * @param type 1 简单录制, 2 录制并编辑, 3 普通编辑, 4 普通截取, 5 定长截取
     */
    @Deprecated
    void onGetVideoPath(Context activity, int type, String outputPath);

    /**
     * 截取的时间 (秒)
     *
     * @param type 4 普通截取, 5 定长截取
     */
    void onGetVideoTrimTime(Context activity, int type, float start, float end);

    /**
     * 截取确认
     *
     * @param type 4 普通截取, 5 定长截取
     */
    void onGetVideoTrim(Context activity, int type);

    /**
     * 选择图片 (宿主自己的相册)
     */
    void onGetPhoto(Context activity);

    /**
     * 选择视频 (宿主自己的相册)
     */
    void onGetVideo(Context activity);
}
