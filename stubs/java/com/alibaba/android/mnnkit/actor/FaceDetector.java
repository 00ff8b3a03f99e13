/*
 * Stand-in for MNNKit (com.alibaba.android.mnnkit), the face detection and hand gesture SDK, which
 * no Maven repository serves: only the members the camera calls. Its ML model is not rebuilt: the
 * detector is created at once and finds no face in any image.
 */
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class FaceDetector {
    private boolean mReleased = false;

    public enum FaceDetectMode {
        MOBILE_DETECT_MODE_VIDEO,
        MOBILE_DETECT_MODE_IMAGE
    }

    public static class FaceDetectorCreateConfig {
        public FaceDetectMode mode = FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
    }

    private FaceDetector() {
    }

    public static void createInstanceAsync(Context context, FaceDetectorCreateConfig config,
                                           InstanceCreatedListener<FaceDetector> listener) {
        if (listener != null) {
            listener.onSucceeded(new FaceDetector());
        }
    }

    /**
     * No model: an empty result, or null after release.
     */
    public FaceDetectionReport[] inference(Bitmap bitmap, long detectConfig, int inAngle, int outAngle, MNNFlipType flipType) {
        return mReleased ? null : new FaceDetectionReport[0];
    }

    public void release() {
        mReleased = true;
    }
}
