package com.rd.recorder.params;

/**
 * The size and encoding of a recorded video, and the sizes the preview renderer works at.
 */
public class VideoParams {
    private int width = 360;
    private int height = 640;
    private int frameRate = 25;
    private int bitRate = 0;
    private int captureWidth;
    private int captureHeight;
    private int previewWidth;
    private int previewHeight;
    private boolean facingFront;

    public VideoParams() {
    }

    public VideoParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Bits a second; 0 takes one of about a tenth of a bit per pixel and frame.
     */
    public int getBitRate() {
        return bitRate > 0 ? bitRate : (int) ((long) width * height * frameRate / 10);
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    /**
     * The size of the surface the frames are drawn on.
     */
    public void setCaptureSize(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    /**
     * The size of the camera frames, turned as they show.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setFacingFront(boolean facingFront) {
        this.facingFront = facingFront;
    }

    /**
     * For the renderer: capture width and height, preview width and height, 1 for a front camera.
     */
    public int[] getConfiguration() {
        return new int[]{captureWidth, captureHeight, previewWidth, previewHeight, facingFront ? 1 : 0};
    }

    /**
     * For the encoder: width, height, frame rate, bit rate.
     */
    public int[] toIntArray() {
        return new int[]{width, height, frameRate, getBitRate()};
    }
}
