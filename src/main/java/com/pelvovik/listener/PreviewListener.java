package com.pelvovik.listener;

/**
 * A position listener that also hears the player's state.
 */
public interface PreviewListener extends PreviewPositionListener {

    void onPrepared();

    void onPlayPause(boolean isPlaying);

    void onCompletion();
}
