/*
 * Supplies the SoundInfo and handles adding, trimming and deleting music, plus the next and close
 * actions.
 */
package com.pelvovik.demo.beats.listener;

import com.pelvovik.model.SoundInfo;

public interface BeatsListener {
    SoundInfo getSoundInfo();

    void onAddMusic();

    void onTrimMusic();

    void onDeleteMusic();

    void onClickNext();

    void onClose();
}
