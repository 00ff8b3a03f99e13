/*
 * Transition effect that passes 4 and the size to its base and, for any two images and duration,
 * returns a TransitionUp with no asset to prepare.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionUp;
import com.rd.xpkuisdk.model.TransitionEffect;

final class VideoEditActivity$47
        extends TransitionEffect {
    VideoEditActivity$47(VideoEditActivity activity, int width, int height) {
        super(4, width, height);
    }

    @Override
    protected final Transition createTransition(ImageObject startObject, ImageObject endObject, int duration) {
        // Each call returns a fresh object for the given pair of images and duration.
        return new TransitionUp(startObject, endObject, duration);
    }
}
