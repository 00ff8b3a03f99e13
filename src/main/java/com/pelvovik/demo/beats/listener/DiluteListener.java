package com.pelvovik.demo.beats.listener;

/**
 * onChangeVolume passes fadeIn and fadeOut, and getVolumeInit returns the starting values.
 */
public interface DiluteListener {


    void onVideoPause();

    void onChangeVolume(float fadeIn, float fadeOut);

    float[] getVolumeInit();

    void onSure();

    void onRefresh();

}
