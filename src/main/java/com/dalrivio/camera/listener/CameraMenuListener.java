/*
 * Declares the callbacks a camera menu sends to its host: album, flash, countdown, effect panels,
 * music, speed, recording, aspect ratio, flipping and settings. It also has two int getters the
 * menu queries from the host.
 */
package com.dalrivio.camera.listener;

import android.view.MotionEvent;

import com.alvaza.Music;

public interface CameraMenuListener {
    void onAlbum();

    void onCancel();

    void onFlashLamp();

    void onCountDown();

    void onFilter();

    void onBeautify();

    void onMusic();

    void onMusic(Music music);

    void onParticle();

    void onTemplate();

    void onSpeed(double speed);

    void onComplete();

    void onFlip();

    boolean onRecorder(MotionEvent event);

    void onDelete();

    void onProportion(int proportionMode);

    void onRectOrPhoto(int proportion);

    int getVideoList();

    void onSetting();

    int getCameraOnlyMode();

    void swtich2X(boolean switchMultiCamera);
}
