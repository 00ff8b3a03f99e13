/*
 * Holds six audio parameters in one int array, indexed by the position constants: input sample
 * rate, input channels, output sample rate, output channels, bitrate and bits per sample. It can
 * be serialized, and it compares equal field by field.
 */
package com.alvaza.recorder.modal;

import java.io.Serializable;
import java.util.Locale;

public class RecorderAudioConfig implements Serializable {

    private static final long serialVersionUID = -3012933014915264308L;
    /**
     * The getters and setters index the array with literal numbers that match these positions.
     */
    private static final int IN_SAMPLERATE_POSITION = 0;
    private static final int IN_NUM_CHANNELS_POSITION = 1;
    private static final int SAMPLERATE_POSITION = 2;
    private static final int NUM_CHANNELS_POSITION = 3;
    private static final int BITRATE_POSITION = 4;
    private static final int BIT_PER_SAMPLE_POSITION = 5;

    private static final int SIZE = 6;
    private final int[] configuration = new int[6];

    public RecorderAudioConfig() {
    }

    /**
     * The values are copied into a fresh six-slot array. A shorter array leaves the remaining
     * slots at zero, and one longer than six makes arraycopy throw.
     */
    public RecorderAudioConfig(int[] conf) {
        this();
        System.arraycopy(conf, 0, this.configuration, 0, conf.length);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RecorderAudioConfig) {
            RecorderAudioConfig conf = (RecorderAudioConfig) obj;
            // All six parameters must match for two configs to be equal.
            return this.getInSamplerate() == conf.getInSamplerate() &&
                    this.getInNumChannels() == conf.getInNumChannels() &&
                    this.getSamplerate() == conf.getSamplerate() &&
                    this.getNumChannels() == conf.getNumChannels() &&
                    this.getBitPerSample() == conf.getBitPerSample() &&
                    this.getBitrate() == conf.getBitrate();
        } else {
            return false;
        }
    }


    @Override
    public String toString() {
        // Prints the bitrate, the input sample rate and the output channel count.
        return String.format(Locale.getDefault(),"bitrate:%d,sample rate:%d,channels:%d", getBitrate(), getInSamplerate(), getNumChannels());
    }


    /**
     * The defaults are 44100 Hz mono input and 44100 Hz stereo output at 65536 bps with 16 bits
     * per sample.
     */
    public void setDefaultConfiguration() {
        this.setInSamplerate(44100);
        this.setInNumChannels(1);
        this.setSamplerate(44100);
        this.setNumChannels(2);
        this.setBitrate(65536);
        this.setBitPerSample(16);
    }


    /**
     * Returns the live backing array, so writes to it change this config directly.
     */
    public int[] getConfiguration() {
        return this.configuration;
    }


    public int getInSamplerate() {
        return this.configuration[0];
    }


    public void setInSamplerate(int inSamplerate) {
        this.configuration[0] = inSamplerate;
    }


    public int getInNumChannels() {
        return this.configuration[1];
    }


    public void setInNumChannels(int inNumChannels) {
        this.configuration[1] = inNumChannels;
    }


    public int getSamplerate() {
        return this.configuration[2];
    }


    public void setSamplerate(int samplerate) {
        this.configuration[2] = samplerate;
    }


    public int getNumChannels() {
        return this.configuration[3];
    }


    public void setNumChannels(int numChannels) {
        this.configuration[3] = numChannels;
    }


    public int getBitrate() {
        return this.configuration[4];
    }


    public void setBitrate(int bitrate) {
        // The bitrate is clamped to at least 8192, so 4000 is stored as 8192 while 65536 is stored
        // unchanged.
        this.configuration[4] = Math.max(8192, bitrate);
    }


    public int getBitPerSample() {
        return this.configuration[5];
    }


    public void setBitPerSample(int bitPerSample) {
        this.configuration[5] = bitPerSample;
    }
}
