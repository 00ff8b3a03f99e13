/*
 * Converts between FlipType values and the integer codes that VisualM takes. It also applies a
 * media's animation, blend, flip, show rectangle or quad, and angle to a scene object.
 * applyChildGroupEffect picks an AnimHelper routine by target kind and media type, then calls
 * applyShowAngle when asked.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.result.RectResult;

public class MirrorHelper {

    private static final String TAG = "MirrorHelper";

    public static void fixMediaFlipType(VisualM visualM, MediaObject media) {
        fixMediaFlipType(visualM, media.getFlipType());
    }

    public static void fixMediaFlipType(VisualM visualM, final FlipType type) {
        visualM.setFlipType(getFlipType(type));
    }

    /**
     * Maps horizontal to 1, vertical to 2, vertical-and-horizontal to 3, and every other value,
     * including null, to 0.
     */
    public static int getFlipType(FlipType type) {
        if (type == FlipType.FLIP_TYPE_HORIZONTAL) {
            return 1;
        } else if (type == FlipType.FLIP_TYPE_VERTICAL) {
            return 2;
        } else if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            return 3;
        }
        return 0;
    }

    /**
     * Inverse check of getFlipType: code 0 matches FLIP_TYPE_NONE or null, and any code outside 0
     * to 3 matches nothing.
     */
    public static boolean isSameFlipType(int value, final FlipType type) {
        if (value == 1) {
            return type == FlipType.FLIP_TYPE_HORIZONTAL;
        } else if (value == 2) {
            return type == FlipType.FLIP_TYPE_VERTICAL;
        } else if (value == 3) {
            return type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        } else if (value == 0) {
            return type == FlipType.FLIP_TYPE_NONE || type == null;
        }
        return false;
    }


    public static void applyChildGroupEffect(MediaObject mediaObject, int duration, VisualM visualM, RectResult rectResult, boolean clear) {
        if (visualM == null) return;
        // Groups get the group filter, using the media's mask and its own duration alongside the
        // passed duration. Non-group objects of media type 2 get the background-media effect, and
        // all others get the media animation.
        if (visualM instanceof MGroup) {
            AnimHelper.fixGroupFilter(mediaObject, mediaObject.getMaskObject(),
                    mediaObject.getDuration(),
                    (MGroup) visualM, duration);
        } else if (mediaObject.getInternalObj().getMediaType() == 2) {
            AnimHelper.fixMediaEffectBGMedia(mediaObject, visualM,
                    duration);
        } else {
            AnimHelper.fixMediaAnim(mediaObject, visualM,
                    duration);
        }
        visualM.setBlendParameters(mediaObject.getBlendParameters());
        MirrorHelper.fixMediaFlipType(visualM, mediaObject);
        if (clear)
            MirrorHelper.applyShowAngle(mediaObject, visualM, rectResult);
    }

    /**
     * Sets the shape only for a non-empty rect, but always sets the show angle, even when
     * rectResult is null.
     */
    public static void applyShowAngle(final MediaObject mediaObject, VisualM visualM, RectResult rectResult) {
        if (rectResult != null && !rectResult.getRectF().isEmpty()) {
            if (mediaObject.isShowByRectF()) {
                if (mediaObject.getBindedImageObject() instanceof VideoObject || mediaObject.isClearImageDefaultAnimation()) {
                    visualM.setShowRectangle(rectResult.getRectF());
                } else {
                    // Images without a cleared default animation get a MOVE from the rect to a
                    // copy zoomed by 1.05 on both axes through MiscUtils.zoomRectF.
                    visualM.setAnimationType(VisualM.AnimationType.MOVE);
                    final RectF dest = MiscUtils.zoomRectF(rectResult.getRectF(), (float) 1.05, (float) 1.05);
                    visualM.setShowRectangle(rectResult.getRectF(), dest);
                }
            } else {
                // Without RectF display, the four corner points form a quad in the order left-top,
                // right-top, left-bottom, right-bottom.
                visualM.setShowQuad2(new Quad2(rectResult.getLt(), rectResult.getRt(),
                        rectResult.getLb(), rectResult.getRb()));
            }
        }
        visualM.setShowAngle(mediaObject.getShowAngle());

    }
}
