/*
 * The caller drives this recording source: initialize it once on the GL thread, then wrap each
 * drawn frame between videoEncodeAndTransmitBegin and videoEncodeAndTransmitEnd. Audio goes
 * through the transmit methods, and recycle releases everything.
 */
package com.alvaza.recorder.api;

import com.alvaza.internal.view.GL2ViewBase;

/**
 * 自定义数据源录制：由调用者在自己的 GL 线程提交画面与音频
 */
public interface IRecorderSourceCustom {

    /**
     * 在 GL 线程初始化
     */
    boolean initialize(GL2ViewBase glSurfaceView, int width, int height);

    /**
     * 一帧画面开始（绘制之前）
     */
    boolean videoEncodeAndTransmitBegin();

    /**
     * 一帧画面结束（绘制之后），录制中时提交编码
     */
    boolean videoEncodeAndTransmitEnd();

    /**
     * 提交音频 PCM
     */
    boolean audioEncodeAndTransmit(byte[] buffer);

    /**
     * 提交混音音频
     */
    boolean audioMixEncodeAndTransmit(int sampleRate, byte[] mixAudio, float offset, int lengthInBytes, int numChannels);

    boolean isRecording();

    /**
     * 释放
     */
    void recycle();
}
