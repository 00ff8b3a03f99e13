/*
 * A single callback that hands over the current SoundInfo.
 */
package com.pelvovik.demo.beats.listener;

import com.pelvovik.model.SoundInfo;

public interface MusicListener {
    SoundInfo getMusic();
}
