/*
 * Callback for playback progress (two text labels, one float) and play state.
 */
package com.pelvovik.demo.music;

public interface OnMusicPlayListener {
    void onProgress(String start, String end, float progress);

    void onPlayState(boolean state);
}
