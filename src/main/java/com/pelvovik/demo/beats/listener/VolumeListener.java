/*
 * Supplies the starting volume, takes integer volume changes, and handles pause and confirm.
 */
package com.pelvovik.demo.beats.listener;

public interface VolumeListener {

    void onVideoPause();

    void onChangeVolume(int volume);

    int getVolumeInit();

    void onSure();

}
