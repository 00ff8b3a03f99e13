/*
 * Stand-in for ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie), which no Maven
 * repository that the build uses serves: only the members the camera calls. Its model is not
 * rebuilt.
 */
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface Segmenter extends Closeable {
    Task<SegmentationMask> process(InputImage image);

    @Override
    void close();
}
