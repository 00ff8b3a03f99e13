package com.pelvovik.fragment.recorder;

/**
 * What the recorder menu (RecorderFragment) asks of the recording screen.
 */
public interface RecorderMenuListener {

    /**
     * 0 photo and video, 1 video only, 2 photo only
     */
    int getMenuStatue();

    /**
     * Enough has been recorded to go on
     */
    boolean isNext();

    void onNext();

    void onCancel();

    /**
     * Start or stop recording (or take a photo)
     */
    void onRecorder(boolean isPhoto);

    /**
     * Seconds to wait before recording starts (0: none)
     */
    void onDelay(int delay);

    void onFlash();

    void onMusic();

    void onSwitch();

    void onFilter();

    void onBeauty();

    void onSpeed(double speed);

    void onDeleteMusic();

    /**
     * Delete the recorded clip at index
     */
    void onDeleteFile(int index);
}
