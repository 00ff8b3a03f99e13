package com.dalrivio.camera.utils;

import com.pelvovik.utils.IMediaParamImp;

/**
 * The tone panel's link to what it adjusts: the values it edits and the slider events.
 */
public interface IMediaFilter {
    IMediaParamImp getFilterConfig();

    void onStartTrackingTouch(int progress, float oldV);

    void onProgressChanged(float value);

    void onStopTrackingTouch();
}
