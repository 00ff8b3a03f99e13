package com.alvaza.utils.internal;

/**
 * 鼓点检测（原生库实现）
 */
public class beats {

    /**
     * 分析音频文件的鼓点
     *
     * @param path 音频文件
     * @return 鼓点个数，失败时小于等于0
     */
    public native int GetBeatsCount(String path);

    /**
     * 取最近一次分析的鼓点时间（秒）
     *
     * @param beatsOut 输出
     * @param count    个数
     * @return 写入的个数
     */
    public native int GetBeatsTime(float[] beatsOut, int count);
}
