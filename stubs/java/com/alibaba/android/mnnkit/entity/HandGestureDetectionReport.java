/*
 * Stand-in for MNNKit (com.alibaba.android.mnnkit), the face detection and hand gesture SDK, which
 * no Maven repository serves: only the members the camera calls.
 */
package com.alibaba.android.mnnkit.entity;

import android.graphics.RectF;

/**
 * One detected hand: its rect in pixels of the input, the gesture and its score.
 */
public class HandGestureDetectionReport {
    public RectF rect;
    public HandGestureType type;
    public float score;

    public enum HandGestureType {
        HAND_GESTURE_TYPE_FINGER_HEART,
        HAND_GESTURE_TYPE_HAND_OPEN,
        HAND_GESTURE_TYPE_INDEX_FINGER,
        HAND_GESTURE_TYPE_FIST,
        HAND_GESTURE_TYPE_THUMB_UP,
        HAND_GESTURE_TYPE_OTHER
    }
}
