/*
 * Keeps audio settings in a seven-int array, with one index per field: sample rate, channels,
 * quality, mode, bitrate, bits per sample and frames per buffer, in that order from index 0 to
 * index 6. Getters and setters read and write fixed indices, and getConfiguration exposes the
 * array itself. isValid and setInvalidConfig use the same three fields, sample rate, channels and
 * bitrate.
 */
package com.alvaza.internal.editor.modal;

import java.util.Locale;

public class AudioConfiguration {
    private int[] configuration = new int[7];

    public AudioConfiguration() {
        setDefaultConfiguration();
    }

    /**
     * 音频配置
     *
     * @param config 音频配置参数
     */
    public AudioConfiguration(int[] config) {
        // Copies config.length entries. A longer array throws ArrayIndexOutOfBoundsException, and
        // a shorter one leaves the remaining slots at 0, because defaults are not applied here.
        System.arraycopy(config, 0, configuration, 0, config.length);
    }

    /**
     * 比较音频配置是否一致
     *
     * @param config 音频配置参数
     * @return 是否一致
     */
    public boolean equals(AudioConfiguration config) {
        // Compares only sample rate, channel count and frame size per buffer. As an overload
        // rather than an override, it is chosen only when the argument's static type is
        // AudioConfiguration.
        return getInSamplerate() == config.getInSamplerate()
                && getNumChannels() == config.getNumChannels() && getFrameSizePerBuffer() == config.getFrameSizePerBuffer();
    }

    /**
     * 获取每采样点占用位数
     */
    public int getBitPerSample() {
        return configuration[5];
    }

    /**
     * 获取比特率
     */
    public int getBitrate() {
        return configuration[4];
    }

    public int[] getConfiguration() {
        // Returns the live array, so writes to it change this configuration.
        return configuration;
    }

    /**
     * 获取每缓冲帧数
     */
    public int getFrameSizePerBuffer() {
        return configuration[6];
    }

    /**
     * 获取采样率
     */
    public int getInSamplerate() {
        return configuration[0];
    }

    /**
     * 获取声道模式
     */
    public int getMode() {
        return configuration[3];
    }

    /**
     * 获取音频声道数
     */
    public int getNumChannels() {
        return configuration[1];
    }

    /**
     * 获取质量值
     */
    public int getQuality() {
        return configuration[2];
    }

    /**
     * 默认44100，131072 ，查询是否有效
     */
    public boolean isValid() {
        // The default configuration passes this check, with 2 channels, 44100 Hz and a bitrate of
        // 131072.
        return getNumChannels() > 0 && getInSamplerate() > 0
                && getBitrate() > 0;
    }

    /**
     * 设置每采样点占用位数
     *
     * @param bit 位数
     */
    public void setBitPerSample(int bit) {
        configuration[5] = bit;
    }

    /**
     * 设置比特率
     *
     * @param bitrate 比特率
     */
    public void setBitrate(int bitrate) {
        configuration[4] = bitrate;
    }

    /**
     * 设置默认音频参数，44100-》比特率：131072；采样率：44100；质量值：100；声道数：2；每采样点占用位数：16；声道模式：0；每缓冲帧数：192
     */
    public void setDefaultConfiguration() {
        setInSamplerate(44100);
        // 128 * 1024 = 131072.
        setBitrate(128 * 1024);
        setQuality(100);
        setNumChannels(2);
        setBitPerSample(16);
        setMode(0);
        setFrameSizePerBuffer(192);
    }

    /**
     * 设置每缓冲帧数
     *
     * @param frameSize
     */
    public void setFrameSizePerBuffer(int frameSize) {
        configuration[6] = frameSize;
    }

    /**
     * 设置采样率
     *
     * @param samplerate 采样率
     */
    public void setInSamplerate(int samplerate) {
        configuration[0] = samplerate;
    }

    public void setInvalidConfig() {
        // Zeroes exactly the three fields that isValid checks, so isValid then returns false.
        configuration[0] = configuration[1] = configuration[4] = 0;
    }

    /**
     * 设置声道模式
     * @param mode
     */
    public void setMode(int mode) {
        configuration[3] = mode;
    }

    /**
     * 设置声道数
     *
     * @param numChannels 声道数
     */
    public void setNumChannels(int numChannels) {
        // Values of 0 or below are ignored, so setInvalidConfig is the only way to set the channel
        // count to 0.
        if (numChannels > 0)
            configuration[1] = numChannels;
    }

    /**
     * 设置质量值
     *
     * @param quality  质量值
     */
    public void setQuality(int quality) {
        configuration[2] = quality;
    }

    @Override
    public String toString() {
        // Numbers are formatted with the device's default locale.
        return String.format(Locale.getDefault(),
                "bitrate:%d,sample rate:%d,channels:%d",
                getBitrate(), getInSamplerate(), getNumChannels());
    }
}
