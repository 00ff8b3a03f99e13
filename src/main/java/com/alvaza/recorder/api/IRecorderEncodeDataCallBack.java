package com.alvaza.recorder.api;

import java.nio.ByteBuffer;

/**
 * 录制编码前的音视频数据回调（在编码线程）
 */
public interface IRecorderEncodeDataCallBack {

    /**
     * 数据形式：bit0 为 1 时回调原生内存地址（long），否则回调 ByteBuffer
     */
    int flag();

    /**
     * 视频数据（RGBA）
     *
     * @param bufferId 原生内存地址
     * @param width    宽
     * @param height   高
     * @param stride   行宽（像素）
     * @param size     字节数
     * @param pts      时间戳
     */
    void onGetVideoEncodeData(long bufferId, int width, int height, int stride, int size, long pts);

    void onGetVideoEncodeData(ByteBuffer buffer, int width, int height, int stride, int size, long pts);

    /**
     * 音频数据（PCM）
     *
     * @param bufferId   原生内存地址
     * @param length     字节数
     * @param sampleRate 采样率
     * @param channels   声道数
     * @param pts        时间戳
     */
    void onGetAudioEncodeData(long bufferId, int length, int sampleRate, int channels, long pts);

    void onGetAudioEncodeData(ByteBuffer buffer, int length, int sampleRate, int channels, long pts);
}
