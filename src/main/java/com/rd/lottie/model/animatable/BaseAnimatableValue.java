/*
 * Keeps the keyframe list shared by animatable values; a single fixed value becomes a one-keyframe
 * list. isStatic holds for no keyframes or one static keyframe, so two keyframes count as animated
 * even when both hold the same value.
 */
package com.rd.lottie.model.animatable;

import com.rd.lottie.value.Keyframe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class BaseAnimatableValue<V, O> implements AnimatableValue<V, O> {
    final List<Keyframe<V>> keyframes;

    BaseAnimatableValue(V value) {
        this(Collections.singletonList(new Keyframe<>(value)));
    }

    BaseAnimatableValue(List<Keyframe<V>> keyframes) {
        // A copy the timeline adjustments may change in place
        this.keyframes = new ArrayList<>(keyframes);
    }

    @Override
    public List<Keyframe<V>> getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        return keyframes.isEmpty() || (keyframes.size() == 1 && keyframes.get(0).isStatic());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + keyframes;
    }
}
