package com.pelvovik.model;

/**
 * Tag of a keyframe (AnimationObject) of a caption or sticker: the scale (disf) the item had
 * when the keyframe was made.
 */
public class AnimationTagInfo {
    private final float mDisf;

    public AnimationTagInfo(float disf) {
        mDisf = disf;
    }

    public float getDisf() {
        return mDisf;
    }
}
