/*
 * Copies display, audio, mask, blend, chroma-key, filter and corner-point settings from one
 * MediaObject onto another and leaves the source as it is; callers set the target's own rect
 * before calling.
 */
package com.pelvovik.utils.helper;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

public class CopyHelper {

    public static void copy(MediaObject to, MediaObject from) {
        to.setClearImageDefaultAnimation(from.isClearImageDefaultAnimation());
        to.setAlpha(from.getAlpha());
        to.setShowAngle(from.getShowAngle());
        to.setFlipType(from.getFlipType());

        to.setMusicNsLevel(from.getMusicNsLevel());
        to.setMixFactor(from.getMixFactor());
        to.setMusicFilterType(from.getMusicFilterType(), from.getPitch());
        to.setAudioFadeIn(from.getAudioFadeIn());
        to.setAudioFadeOut(from.getAudioFadeOut());
        //遮罩和抠绿
        to.setMaskObject(from.getMaskObject());
        to.setBlendParameters(from.getBlendParameters());
        to.setChromaKey(from.getChromaKey());
        // A rejected filter list is only logged, and the settings copied above stay in place.
        try {
            to.changeFilterList(from.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Corner points are copied only when the source isn't placed by a rect; otherwise the
        // target keeps the rect the caller set.
        if (!from.isShowByRectF()) {
            to.setShowPointFs(from.getLt(), from.getRt(), from.getLb(), from.getRb());
        }
    }
}
