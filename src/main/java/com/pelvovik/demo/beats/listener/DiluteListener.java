package com.pelvovik.demo.beats.listener;

/**
 * onChangeVolume passes st and et, and getVolumeInit returns the starting values.
 */
public interface DiluteListener {


    void onVideoPause();

    void onChangeVolume(float st, float et);

    float[] getVolumeInit();

    void onSure();

    void onRefresh();

}
