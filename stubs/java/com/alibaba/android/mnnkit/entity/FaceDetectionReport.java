/*
 * Stand-in for MNNKit (com.alibaba.android.mnnkit), the face detection and hand gesture SDK, which
 * no Maven repository serves: only the members the camera calls.
 */
package com.alibaba.android.mnnkit.entity;

import android.graphics.Rect;

/**
 * One detected face: its id, its rect in pixels of the input and 106 key points as x, y pairs
 * (212 values).
 */
public class FaceDetectionReport {
    public int faceID;
    public Rect rect;
    public float[] keyPoints;
}
