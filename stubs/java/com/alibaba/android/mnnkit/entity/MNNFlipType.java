/*
 * Stand-in for MNNKit (com.alibaba.android.mnnkit), the face detection and hand gesture SDK, which
 * no Maven repository serves: only the members the camera calls.
 */
package com.alibaba.android.mnnkit.entity;

/**
 * How the input image is flipped before detection.
 */
public enum MNNFlipType {
    FLIP_NONE,
    FLIP_X,
    FLIP_Y,
    FLIP_XY
}
