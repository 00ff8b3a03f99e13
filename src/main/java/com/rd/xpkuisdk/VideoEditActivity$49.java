/*
 * Ties one TransitionEffect entry to the TransitionLeft animation. It passes 6 and the icon and
 * name resource ids to the base constructor, and createTransition builds the transition.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionLeft;
import com.rd.xpkuisdk.model.TransitionEffect;

final class VideoEditActivity$49 extends TransitionEffect {
    final VideoEditActivity activity;

    VideoEditActivity$49(VideoEditActivity activity, int iconResId, int nameResId) {
        super(6, iconResId, nameResId);
        this.activity = activity;
    }

    @Override
    protected final Transition createTransition(ImageObject prev, ImageObject next, int maxTransitionMs) {
        // Each call returns a new TransitionLeft for the given pair, so no transition object is
        // shared between clips.
        return new TransitionLeft(prev, next, maxTransitionMs);
    }
}
