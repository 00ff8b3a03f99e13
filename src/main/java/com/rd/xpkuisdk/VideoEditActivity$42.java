/*
 * Transition effect that passes 0 and the size to its base and returns null from createTransition
 * for any pair of images and duration, so callers get no transition object from it.
 */
package com.rd.xpkuisdk;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpkuisdk.model.TransitionEffect;

final class VideoEditActivity$42
        extends TransitionEffect {
    VideoEditActivity$42(VideoEditActivity activity, int width, int height) {
        super(0, width, height);
    }

    @Override
    protected final Transition createTransition(ImageObject startObject, ImageObject endObject,
                                                int duration) {
        return null;
    }
}
