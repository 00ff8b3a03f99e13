package com.pelvovik.listener;

import com.pelvovik.model.AudioMusicInfo;

/**
 * A sound or music picked from a list.
 */
public interface OnSelectionListener {

    void onSelection(AudioMusicInfo info);

    void onCancel();
}
