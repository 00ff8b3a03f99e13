/*
 * Stand-in for ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie), which no Maven
 * repository that the build uses serves: only the members the camera calls.
 */
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {
    public static final int STREAM_MODE = 1;
    public static final int SINGLE_IMAGE_MODE = 2;
    private final int detectorMode;
    private final boolean rawSizeMask;

    private SelfieSegmenterOptions(Builder builder) {
        detectorMode = builder.detectorMode;
        rawSizeMask = builder.rawSizeMask;
    }

    public int getDetectorMode() {
        return detectorMode;
    }

    public boolean isRawSizeMaskEnabled() {
        return rawSizeMask;
    }

    public static class Builder {
        private int detectorMode = STREAM_MODE;
        private boolean rawSizeMask = false;

        public Builder setDetectorMode(int mode) {
            detectorMode = mode;
            return this;
        }

        public Builder enableRawSizeMask() {
            rawSizeMask = true;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(this);
        }
    }
}
