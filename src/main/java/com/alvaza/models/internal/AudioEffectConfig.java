/*
 * Holds audio effect settings: pitch, echo and reverb options, EQ sample and gain arrays, a filter
 * type, a pulsator level and an FFmpeg filter string. Setters keep the arrays by reference rather
 * than copying them. reset returns every field to its starting value.
 */
package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;

public class AudioEffectConfig {

    private float audioPitch = 0.5f;

    private float mApulsatorDB = 0;

    private String ffmpegFitler = null;

    private MusicFilterType musicFilterType;
    private MusicFilterType.MusicReverbOption[] echoParam;
    private MusicFilterType.MusicReverbOption[] reverbParam;
    private int[] mSampleEQ;
    private float[] mGainEQ;

    /**
     * Leaves the EQ arrays as they were; the five-argument form replaces them as well.
     */
    public void setPitch(float pitch, MusicFilterType.MusicReverbOption[] echoParam, MusicFilterType.MusicReverbOption[] reverbParam) {
        audioPitch = pitch;
        this.echoParam = echoParam;
        this.reverbParam = reverbParam;
    }

    /**
     * Replaces pitch, echo, reverb and both EQ arrays in one call; passing null arrays clears
     * them.
     */
    public void setPitch(float pitch, MusicFilterType.MusicReverbOption[] echoParam, MusicFilterType.MusicReverbOption[] reverbParam,
                         int[] sampleEQ, float[] gainEQ) {
        audioPitch = pitch;
        this.echoParam = echoParam;
        this.reverbParam = reverbParam;
        this.mSampleEQ = sampleEQ;
        this.mGainEQ = gainEQ;
    }

    /**
     * Puts pitch back to 0.5 and the level back to 0, and nulls every other setting.
     */
    public void reset() {
        echoParam = null;
        reverbParam = null;
        musicFilterType = null;
        audioPitch = 0.5f;
        mApulsatorDB = 0f;
        ffmpegFitler = null;
        mSampleEQ = null;
        mGainEQ = null;
    }

    public void setMusicFilterType(MusicFilterType musicFilterType) {
        this.musicFilterType = musicFilterType;
    }

    public MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public float getAudioPitch() {
        return audioPitch;
    }

    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return echoParam;
    }

    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return reverbParam;
    }

    public int[] getSampleEQ() {
        return mSampleEQ;
    }

    public void setSampleEQ(int[] mSampleEQ) {
        this.mSampleEQ = mSampleEQ;
    }

    public float[] getGainEQ() {
        return mGainEQ;
    }

    public void setGainEQ(float[] mGainEQ) {
        this.mGainEQ = mGainEQ;
    }

    public float getApulsatorDB() {
        return mApulsatorDB;
    }

    public void setApulsatorDB(float mApulsatorDB) {
        this.mApulsatorDB = mApulsatorDB;
    }

    public String getFfmpegFitler() {
        return ffmpegFitler;
    }

    public void setFFmpegFitler(String ffmpegFitler) {
        this.ffmpegFitler = ffmpegFitler;
    }
}
