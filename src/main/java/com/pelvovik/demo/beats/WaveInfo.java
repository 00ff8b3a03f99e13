/*
 * Holds one sample point's left and right channel peaks, which normalized divides by a shared
 * maximum.
 */
package com.pelvovik.demo.beats;

/**
 * 波形：一个采样点左右声道的峰值
 */
public class WaveInfo {

    private float mLeft;
    private float mRight;

    public WaveInfo(float left, float right) {
        mLeft = left;
        mRight = right;
    }

    /**
     * 按最大峰值归一化到 0~1；max 为 0 时不变
     */
    public void normalized(float max) {
        // For example, left 0.3 with max 0.6 becomes 0.5; a max of zero or below leaves both
        // values unchanged.
        if (max > 0) {
            mLeft /= max;
            mRight /= max;
        }
    }

    public float getLeft() {
        return mLeft;
    }

    public float getRight() {
        return mRight;
    }
}
