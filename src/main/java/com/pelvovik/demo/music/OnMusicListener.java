/*
 * Receives the SoundInfo chosen in a music fragment, and a close call.
 */
package com.pelvovik.demo.music;

import com.pelvovik.model.SoundInfo;

public interface OnMusicListener {

    void onMusic(SoundInfo soundInfo);

    void onClose();
}
