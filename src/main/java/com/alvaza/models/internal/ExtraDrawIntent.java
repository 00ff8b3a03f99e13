/*
 * An Intent that names an extra-draw request for one media object and carries the frame to draw,
 * along with pts and result fields for the exchange.
 */
package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.models.ExtraDrawFrame;

public class ExtraDrawIntent extends Intent {
    public long pts;
    public long result;
    private ExtraDrawFrame mExtraDrawFrame;

    /**
     * The action is "extra_draw_" plus the media id, so each media object gets its own action; id
     * 7 gives "extra_draw_7".
     */
    public static String createAction(MediaObject2 mediaObject) {
        return "extra_draw_" + mediaObject.getId();
    }

    public ExtraDrawIntent setData(MediaObject2 mediaObject, ExtraDrawFrame drawFrame) {
        setAction(createAction(mediaObject));
        mExtraDrawFrame = drawFrame;
        return this;
    }

    public ExtraDrawFrame getExtraDrawFrame() {
        return mExtraDrawFrame;
    }
}
