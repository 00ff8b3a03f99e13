package com.rd.lottie.model.animatable;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.value.Keyframe;

import java.util.List;

/**
 * A property of the composition: its keyframes, and an animation that reads them.
 */
public interface AnimatableValue<K, A> {
    List<Keyframe<K>> getKeyframes();

    boolean isStatic();

    BaseKeyframeAnimation<K, A> createAnimation();
}
