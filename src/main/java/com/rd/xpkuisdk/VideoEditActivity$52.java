/*
 * Ties one TransitionEffect entry to the TransitionBlinkBlack animation. It passes 9 and the icon
 * and name resource ids to the base constructor, and createTransition builds the transition.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionBlinkBlack;
import com.rd.xpkuisdk.model.TransitionEffect;

final class VideoEditActivity$52 extends TransitionEffect {
    final VideoEditActivity activity;

    VideoEditActivity$52(VideoEditActivity activity, int iconResId, int nameResId) {
        super(9, iconResId, nameResId);
        this.activity = activity;
    }

    @Override
    protected final Transition createTransition(ImageObject prev, ImageObject next, int maxTransitionMs) {
        // Each call returns a new TransitionBlinkBlack for the given pair, so no transition object
        // is shared between clips.
        return new TransitionBlinkBlack(prev, next, maxTransitionMs);
    }
}
