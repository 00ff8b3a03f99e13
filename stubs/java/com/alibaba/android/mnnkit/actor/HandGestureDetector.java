/*
 * Stand-in for MNNKit (com.alibaba.android.mnnkit), the face detection and hand gesture SDK, which
 * no Maven repository serves: only the members the camera calls. Its ML model is not rebuilt: the
 * detector is created at once and finds no hand in any image.
 */
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class HandGestureDetector {
    private boolean mReleased = false;

    public enum HandDetectMode {
        HAND_DETECT_MODE_VIDEO,
        HAND_DETECT_MODE_IMAGE
    }

    public static class HandCreateConfig {
        public HandDetectMode mode = HandDetectMode.HAND_DETECT_MODE_VIDEO;
    }

    private HandGestureDetector() {
    }

    public static void createInstanceAsync(Context context, HandCreateConfig config,
                                           InstanceCreatedListener<HandGestureDetector> listener) {
        if (listener != null) {
            listener.onSucceeded(new HandGestureDetector());
        }
    }

    /**
     * No model: an empty result, or null after release.
     */
    public HandGestureDetectionReport[] inference(Bitmap bitmap, int inAngle, int outAngle, MNNFlipType flipType) {
        return mReleased ? null : new HandGestureDetectionReport[0];
    }

    public void release() {
        mReleased = true;
    }
}
