/*
 * Ties one TransitionEffect entry to the TransitionDown animation. It passes 5 and the icon and
 * name resource ids to the base constructor, and createTransition builds the transition.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionDown;
import com.rd.xpkuisdk.model.TransitionEffect;

final class VideoEditActivity$48 extends TransitionEffect {
    final VideoEditActivity activity;

    VideoEditActivity$48(VideoEditActivity activity, int iconResId, int nameResId) {
        super(5, iconResId, nameResId);
        this.activity = activity;
    }

    @Override
    public final Transition createTransition(ImageObject prev, ImageObject next, int maxTransitionMs) {
        // Each call returns a new TransitionDown for the given pair, so no transition object is
        // shared between clips.
        return new TransitionDown(prev, next, maxTransitionMs);
    }
}
