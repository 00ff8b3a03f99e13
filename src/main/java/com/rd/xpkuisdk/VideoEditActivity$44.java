/*
 * Transition effect that passes 2 and the size to its base and, for any two images and duration,
 * returns a TransitionOverlap; there is no asset to prepare.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionOverlap;
import com.rd.xpkuisdk.model.TransitionEffect;

final class VideoEditActivity$44
        extends TransitionEffect {
    VideoEditActivity$44(VideoEditActivity activity, int width, int height) {
        super(2, width, height);
    }

    @Override
    protected final Transition createTransition(ImageObject startObject, ImageObject endObject, int duration) {
        // A new object is built on each call, so no transition is shared between image pairs.
        return new TransitionOverlap(startObject, endObject, duration);
    }
}
