/*
 * Fluent contract for attaching animations by type: as a list, as a mode with a duration, or as an
 * IAnimation with a duration. Animations can then be read back by type.
 */
package com.alvaza.models.internal.model;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.SimpleAnimation;

import java.util.List;

public interface IAnimationSet<E> {
    E setAnimationList(List<AnimationObject> list);

    E setAnimation(int type, int mode, float duration);

    E setAnimation(int type, IAnimation animation, float duration);

    SimpleAnimation getAnimation(int type);

    boolean existsAnimation();
}
