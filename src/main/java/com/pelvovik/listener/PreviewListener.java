package com.pelvovik.listener;

/**
 * Player state, passed on to a position listener that also implements this.
 */
public interface PreviewListener {

    void onPrepared();

    void onPlayPause(boolean isPlaying);

    void onCompletion();
}
