/*
 * Supplies the music SoundInfo and handles the next and close actions.
 */
package com.pelvovik.demo.beats.listener;

import com.pelvovik.model.SoundInfo;

public interface TrimListener {
    SoundInfo getMusic();

    void onClickNext();

    void onClose();
}
