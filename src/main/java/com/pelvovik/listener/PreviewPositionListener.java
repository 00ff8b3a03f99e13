package com.pelvovik.listener;

/**
 * Receives the player position (ms) while the preview plays or seeks.
 */
public interface PreviewPositionListener {
    void onGetPosition(int position);
}
