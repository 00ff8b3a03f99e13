package com.alvaza.models;

import com.alvaza.internal.editor.modal.AudioConfiguration;

/**
 * 音频配置
 */
public class AudioConfig {
    /**
     * Null until setAudioEncodingParameters is called. Until then every getter returns 0.
     */
    private AudioConfiguration mAudioConfiguration;

    /**
     * 设置音频编码参数
     *
     * @param numChannels 通道数
     * @param sampleRate  采样率
     * @param bitrate     比特率,码率
     * @return
     * @see AudioConfig#getAudioConfiguration()
     */
    public AudioConfig setAudioEncodingParameters(int numChannels, int sampleRate, int bitrate) {
        // Created once and reused. Later calls overwrite all three values on the same instance, so
        // an object obtained from getAudioConfiguration sees the update.
        if (mAudioConfiguration == null) {
            mAudioConfiguration = new AudioConfiguration();
        }
        mAudioConfiguration.setBitrate(bitrate);
        mAudioConfiguration.setNumChannels(numChannels);
        mAudioConfiguration.setInSamplerate(sampleRate);
        return this;
    }

    /**
     * 获取声道
     *
     * @return
     * @see AudioConfig#setAudioEncodingParameters(int, int, int)
     */
    public int getAudioNumChannels() {
        if (mAudioConfiguration != null) {
            return mAudioConfiguration.getNumChannels();
        }
        // 0 means the parameters were never set.
        return 0;
    }

    /**
     * 获取采样率
     *
     * @return
     * @see AudioConfig#setAudioEncodingParameters(int, int, int)
     */
    public int getAudioSampleRate() {
        if (mAudioConfiguration != null) {
            return mAudioConfiguration.getInSamplerate();
        }
        return 0;
    }

    /**
     * 获取码率
     *
     * @return
     * @see AudioConfig#setAudioEncodingParameters(int, int, int)
     */
    public int getAudioBitrate() {
        if (mAudioConfiguration != null) {
            return mAudioConfiguration.getBitrate();
        }
        return 0;
    }

    /**
     * 获取音频编码配置
     *
     * @return 未设置编码参数时为null
     */
    public AudioConfiguration getAudioConfiguration() {
        return mAudioConfiguration;
    }
}
