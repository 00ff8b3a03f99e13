/*
 * Stand-in for ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie), which no Maven
 * repository that the build uses serves: only the members the camera calls. Its model is not
 * rebuilt.
 */
package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

/**
 * A mask: one float (foreground confidence) per pixel.
 */
public class SegmentationMask {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    public SegmentationMask(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
