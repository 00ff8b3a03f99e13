package com.pelvovik.listener;

/**
 * Export-side hooks: preview asp, an int duration and a pause request.
 */
public interface VideoExportListener {

    float getPreviewAsp();

    int getDuration();

    void onVideoPause();
}
