/*
 * Carries the output of a build step: a keyframe flag fixed at construction, plus an optional
 * layout RectResult and image object that stay null until set. PIPHelper reads the flag and the
 * layout. toString omits the image object.
 */
package com.alvaza.utils.internal.result;

import com.alvaza.internal.editor.modal.ImageObject;

public class MediaResult {
    private RectResult mResult;
    private boolean hasKeyFrame;
    private ImageObject mImageObject;

    public MediaResult(boolean hasKeyFrame) {
        this.hasKeyFrame = hasKeyFrame;
    }

    public boolean hasKeyFrame() {
        return hasKeyFrame;
    }

    public RectResult getResult() {
        return mResult;
    }

    public void setResult(RectResult result) {
        mResult = result;
    }

    public ImageObject getImageObject() {
        return mImageObject;
    }

    public void setImageObject(ImageObject imageObject) {
        mImageObject = imageObject;
    }

    @Override
    public String toString() {
        return "MediaResult{" +
                "mResult=" + mResult +
                ", hasKeyFrame=" + hasKeyFrame +
                '}';
    }
}
