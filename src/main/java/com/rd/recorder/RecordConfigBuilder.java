package com.rd.recorder;

/**
 * Builds the settings of the camera and its recordings.
 */
public class RecordConfigBuilder {
    int width = 360;
    int height = 640;
    boolean audioEnabled = false;
    boolean focusEnabled = false;
    boolean mirrored = false;
    boolean frontCamera = false;

    /**
     * The size of the recorded video.
     */
    public RecordConfigBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Records the microphone too.
     */
    public RecordConfigBuilder enableAudio() {
        audioEnabled = true;
        return this;
    }

    /**
     * Lets a tap focus the camera.
     */
    public RecordConfigBuilder enableFocus() {
        focusEnabled = true;
        return this;
    }

    /**
     * Records the picture mirrored.
     */
    public RecordConfigBuilder setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        return this;
    }

    public RecordConfigBuilder setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        return this;
    }

    public RecordConfig build() {
        return new RecordConfig(this);
    }
}
