package com.alvaza.models;

/**
 * 已注册的MV信息
 */
public interface MVInfo {

    int getId();

    String getName();

    String getIcon();

    /**
     * @return 片头时长(秒)
     */
    float getHeadDuration();

    /**
     * @return 片尾时长(秒)
     */
    float getLastDuration();

    /**
     * @return MV的宽高比
     */
    float getAspectRatio();
}
