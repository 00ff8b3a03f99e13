/*
 * Stand-in for ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie), which no Maven
 * repository that the build uses serves: only the members the camera calls. Its model is not
 * rebuilt: every request fails, so no mask is ever reported.
 */
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public class Segmentation {

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter() {
            private boolean mClosed = false;

            @Override
            public Task<SegmentationMask> process(InputImage image) {
                return Tasks.forException(new IllegalStateException(mClosed
                        ? "Segmenter closed" : "No segmentation model in this build"));
            }

            @Override
            public void close() {
                mClosed = true;
            }
        };
    }
}
