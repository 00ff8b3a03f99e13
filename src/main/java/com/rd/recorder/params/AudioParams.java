package com.rd.recorder.params;

/**
 * The sound of a recording.
 */
public class AudioParams {
    private int sampleRate = 44100;
    private int channels = 1;
    private int bitRate = 64000;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * For the encoder: sample rate, channels, bit rate.
     */
    public int[] toIntArray() {
        return new int[]{sampleRate, channels, bitRate};
    }
}
