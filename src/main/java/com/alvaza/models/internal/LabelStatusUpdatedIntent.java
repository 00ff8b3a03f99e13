/*
 * An Intent whose action is "status_updated_" plus a media object's id, and which keeps that
 * object when it is a LabelObject.
 */
package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MediaObject2;

public class LabelStatusUpdatedIntent extends Intent {

    private LabelObject mLabelObject;

    public static String createAction(MediaObject2 mediaObject) {
        return "status_updated_" + mediaObject.getId();
    }

    public LabelStatusUpdatedIntent setData(MediaObject2 mediaObject) {
        setAction(createAction(mediaObject));
        // Other media types still set the action but leave the label reference null.
        if (mediaObject instanceof LabelObject) {
            mLabelObject = (LabelObject) mediaObject;
        }
        return this;
    }
}
