package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.BaseVirtual.Size;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.VisualM.FilterParameters;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MaskObject.KeyFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.model.IAnimationSet;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimHelper {

    /**
     * Media filters come first, then animation entries; when imageObject is an MGroup or mo is not
     * a MediaObject, only the animation entries are set.
     */
    public static void fixMediaAnim(IAnimationSet<?> mo, VisualM imageObject, int duration) {
        ArrayList<FilterParameters> dstFilterList = new ArrayList<>();
        if (!(imageObject instanceof MGroup)) {
            if (mo instanceof MediaObject) {
                MediaObject mediaObject = (MediaObject) mo;
                AlvaZaUtils.applyFilterList(mediaObject, 1.0f,
                        (ImageObject) imageObject, dstFilterList);
            }
        }
        anim2FilterList(dstFilterList, mo, duration, false);
        if (imageObject != null) {
            imageObject.setFilterType(dstFilterList);

        }
    }

    public static void fixMediaEffectBGMedia(MediaObject mo, VisualM imageObject,
                                             int duration) {
        ArrayList<FilterParameters> dstFilterList = new ArrayList<>();

        if (imageObject instanceof ImageObject) {
            AlvaZaUtils.applyFilterList(mo, 1.0f, (ImageObject) imageObject,
                    dstFilterList);
        }

        mask2FilterList(dstFilterList, mo.getMaskObject(), mo, duration, imageObject);
        if (imageObject != null) {
            imageObject.setFilterType(dstFilterList);

        }

    }

    /**
     * getAnimation(1) yields an entry timed from 0 and getAnimation(2) one ending at duration, so
     * the list grows by zero to two entries, the first before the second.
     */
    public static void anim2FilterList(List<FilterParameters> list, IAnimationSet<?> mo, int duration, boolean removeFilter) {
        SimpleAnimation simpleAnimation = mo.getAnimation(1);
        if ((simpleAnimation != null)
                && (simpleAnimation.getDuration() >= 0 || simpleAnimation
                .isKok())) {
            FilterParameters filterParameters = new FilterParameters();
            filterParameters.setTimelineRange(0, MiscUtils.s2ms(simpleAnimation
                    .getDuration()));

            // A kok animation, or one of zero length, spans the whole clip from 0 to duration;
            // otherwise it spans only its own length.
            if (simpleAnimation.isKok()
                    || (simpleAnimation.getDuration() == 0)) {
                filterParameters.setTimelineRange(0, 0 + duration);
            } else {
                filterParameters.setTimelineRange(0, MiscUtils
                        .s2ms(simpleAnimation.getDuration()));
            }
            filterParameters.filterType = simpleAnimation.getAnimId();
            if (simpleAnimation.isScreen()) {
                filterParameters
                        .appendFlag(2); // 全屏
            }
            filterParameters.setDuration(MiscUtils.s2ms(simpleAnimation.getCycleDuration()));
            // removeFilter swaps the appendFlag(1, 15) call for flag 4; every call in this class
            // passes false.
            if (removeFilter) {
                filterParameters.appendFlag(4);
            } else {
          filterParameters.appendFlag(1, 15);
            }
            list.add(filterParameters);
        }
        simpleAnimation = mo.getAnimation(2);
        if ((simpleAnimation != null)
                && (simpleAnimation.getDuration() > 0)) {
            FilterParameters filterParameters = new FilterParameters();
            filterParameters.setDuration(MiscUtils.s2ms(simpleAnimation.getCycleDuration()));
            float duration2 = simpleAnimation.getDuration();
            // The range is anchored at the clip end: with duration 5000 and s2ms(duration2) of
            // 1500, the filter runs from 3500 to 5000.
            filterParameters.setTimelineRange(duration - MiscUtils.s2ms(duration2),
                    duration);
            filterParameters.filterType = simpleAnimation.getAnimId();
            if (simpleAnimation.isScreen()) {
                // 全屏
                filterParameters
                        .appendFlag(2);
            }
            if (removeFilter) {
                filterParameters.appendFlag(4);
            } else {
          filterParameters.appendFlag(1, 15);
            }

            list.add(filterParameters);
        }

    }

    public static void fixGroupFilter(MediaObject mediaObject, MaskObject maskObject,
                                      float duration, VisualM visualM, int gDuration) {
        ArrayList<FilterParameters> filterParameters = new ArrayList<>();
        // Mask entries precede animation entries; the mask gets the float duration, the animations
        // the int gDuration.
        mask2FilterList(filterParameters, maskObject, mediaObject, duration, visualM);
        anim2FilterList(filterParameters, mediaObject, gDuration, false);
        visualM.setFilterType(filterParameters, true);
    }

    private static void mask2FilterList(List<FilterParameters> list, MaskObject maskObject, MediaObject mediaObject, float audioduration, VisualM visualM) {
        if (maskObject == null)
            return;

        // There are three cases. A mask file on disk becomes a gray image on the bound
        // ImageObject, a positive mask id adds template entries to list, and otherwise a previous
        // gray media is cleared.
        if (MiscUtils.existsFile(EnhanceVideoEditor.getContext(), maskObject.getMediaPath())) {// bitmap
            // mask
            mediaObject.setBlendEnabled(true);
            ImageObject imageObject = mediaObject.getBindedImageObject();
            if (imageObject != null) {
                maskObject.setGrayMedia(true);
                imageObject.setBlendEnabled(true);
                // Legacy masks pass the clip rectangle with 0 and 255; others pass the repeat flag
                // and the keyframe list, which then never reaches list.
                if (maskObject.isLegacyMode()) {
                    imageObject.setGrayMediaFilePath(maskObject.getMediaPath(),
                            0, 255, maskObject.getClipRectF());
                } else
                    imageObject.setGrayMediaFilePath(maskObject.getMediaPath(),
                            maskObject.isRepeat(),
                            doMaskObjectToFilterParametersList(maskObject,
                                    audioduration));
            }
        } else {// 模板
            if (maskObject.getMaskId() > 0) {
                // This is the only branch that uses visualM.
                visualM.setBlendEnabled(true);
                mediaObject.setBlendEnabled(true);

                ImageObject imageObject = mediaObject.getBindedImageObject();
                if (imageObject != null) {
                    maskObject.setGrayMedia(false);
                    imageObject.setGrayMediaFilePath(null, 0, 0, null);
                }

                List<FilterParameters> list2 = doMaskObjectToFilterParametersList(maskObject, audioduration);
                list.addAll(list2);
            } else {
                if (maskObject.isGrayMedia()) {
                    ImageObject imageObject = mediaObject.getBindedImageObject();
                    if (imageObject != null) {
                        maskObject.setGrayMedia(false);
                        imageObject.setGrayMediaFilePath(null, 1, 255, null);
                    }

                }

            }
        }
    }

    private static List<FilterParameters> doMaskObjectToFilterParametersList(
            MaskObject maskObject, float audioduration) {
        List<FilterParameters> filterParameters = new ArrayList<>();
        List<KeyFrame> keyFrames = maskObject.getFrameList();
        // Without keyframes the mask yields a single entry built from its own settings.
        if (keyFrames == null || keyFrames.size() <= 0) {
            filterParameters.add(maskObject.build());
        } else {
            int duration = MiscUtils.s2ms(audioduration);

            for (int i = 0; i < keyFrames.size(); i++) {
                KeyFrame keyFrame = keyFrames.get(i);
                int time = MiscUtils.s2ms(keyFrame.getAtTime());
                // Keyframes at or after the clip end are skipped.
                if (time >= duration)
                    continue;
                KeyFrame beginKeyFrame = keyFrame;
                KeyFrame endKeyFrame;
                if (i < keyFrames.size() - 1) {
                    endKeyFrame = keyFrames.get(i + 1);
                } else {
                    // The last keyframe is paired with a new end frame at audioduration that
                    // carries the mask's current angle, center, size and other settings, so the
                    // final segment moves toward them.
                    endKeyFrame = new KeyFrame(
                            audioduration);
                    endKeyFrame.setAngle(maskObject.getAngle())
                            .setCenter(maskObject.getCenter())
                            .setCornerRadius(maskObject.getCornerRadius())
                            .setDisf(maskObject.getDisf())
                            .setFeather(maskObject.getFeather())
                            .setInvert(maskObject.isInvert())
                            .setSize(maskObject.getSize());

                }
                FilterParameters parameters = beginKeyFrame
                        .build(endKeyFrame);

                // Each pair covers its start time up to the next keyframe, and the last pair runs
                // to the clip end. With keyframes at 0 and 2 and audioduration 5, this gives
                // ranges from s2ms(0) to s2ms(2) and from s2ms(2) to s2ms(5).
                parameters.setTimelineRange(time,
                        i == keyFrames.size() - 1 ? duration
                                : MiscUtils.s2ms(endKeyFrame
                                .getAtTime()));
                parameters.filterType = maskObject.getMaskId();
                filterParameters.add(parameters);

                // The loop stops once a pair ends exactly at audioduration, such as when a
                // keyframe sits at the clip end.
                if (endKeyFrame.getAtTime() == audioduration)// 结束了
                    break;
            }
        }

        return filterParameters;
    }

    /**
     * Works on a copy, so the caller's rect is untouched; horizontal edges are multiplied by width
     * and vertical ones by height, so left 0.25 with width 1280 becomes 320. A null rect gives
     * null.
     */
    public static RectF fixShow(RectF rectf, Size size) {
        if (rectf != null) {
            rectf = new RectF(rectf);
            rectf.left *= size.width;
            rectf.right *= size.width;
            rectf.top *= size.height;
            rectf.bottom *= size.height;
            return rectf;
        }
        return null;
    }

}
