/*
 * Turns the app-level models (media with start/end animation keyframes, scenes with transitions,
 * music filter settings, a watermark and a trailer) into the editor's internal objects:
 * ImageObject, T transitions, SEO and AnimationEffects. Rectangles held as fractions of the scene
 * are scaled to pixels by buildSize, and clip rectangles pass through fixClipRectF.
 * applyTransitions and getDuration both apply the overlap rule from CoreHelper.isOverlap: an
 * accepted non-blink transition shortens the timeline by its duration. buildWatermark uses
 * getDuration to bound the watermark's time range. Times arrive in seconds and are passed to the
 * editor in milliseconds; the class keeps no mutable state.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceEditorOrPlayerBase;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.transition.TCustomShader;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.utils.MiscUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VirtualVideoBuildUtils {

    private static final String TAG = "VirtualVideoBuildUtils";

    /**
     * Sets up io for one animation segment of mo, running from the startAnim keyframe to the
     * endAnim keyframe. Across the segment it interpolates the show rectangle, the clip rectangle,
     * the rotation and the alpha fade. It also sets the source time range and the timeline range,
     * applies filters, and binds io to mo using the scene's aspect ratio. From the clip step on,
     * both startAnim and endAnim are dereferenced without checks, so neither may be null.
     */
    public static void buildMediaByAnim(boolean bNeedAnim, ImageObject io, MediaObject mo, AnimationObject startAnim, AnimationObject endAnim, Rect sceneRect) {
        // With no animation, the scene rectangle is stored directly on the internal object.
        if (!bNeedAnim) {
            mo.getInternalObj().setSceneRect(sceneRect);
        }
        if (mo.getMediaType() == MediaType.MEDIA_IMAGE_TYPE)
            if (mo.isClearImageDefaultAnimation())
                io.setAnimationType(VisualM.AnimationType.STATIC);
        RectF animRectF = null;
        // The target (end) rectangle is the end keyframe's position when it is non-empty;
        // otherwise it is the media's own show rectangle, still in scene fractions here.
        if (endAnim == null || endAnim.getRectPosition() == null || endAnim.getRectPosition().isEmpty()) {
            animRectF = mo.getShowRectF();
        } else {
            animRectF = endAnim.getRectPosition();
        }
        boolean bIsNeedVirtualMedia = false;
        // A non-empty target is converted to scene pixels, and bIsNeedVirtualMedia records that a
        // destination area exists; that flag drives the layout mode and the default clip chosen
        // below.
        if (animRectF != null && !animRectF.isEmpty()) {
            animRectF = buildSize(animRectF, sceneRect);
            bIsNeedVirtualMedia = true;
        } else {
            animRectF = null;
        }
        // 有显示区域时按比例模式设置布局
        if (bIsNeedVirtualMedia) {
            if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) { // 对于带rect,保持比例的图，保持比例绑定
                io.setLayoutMode(0);
            } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.IGNORE_ASPECTRATIO) { // 对于带rect,拉伸的图，保持比例绑定
                io.setLayoutMode(0);
            } else {
                io.setLayoutMode(2);
            }
        }

        // The end clip, in source pixels, is left null in two cases: when there is no end
        // keyframe, or when the end keyframe has its own clip (that clip is applied later through
        // clipIsValid). Otherwise it comes from the media's clip rectangle, or, when a target area
        // exists, it is derived from the fit mode.
        Rect clipSrcRect_end = null;
        if (endAnim == null || (endAnim.getClipRect() != null && !endAnim.getClipRect().isEmpty())) {
        } else if (mo.getClipRectF() != null && !mo.getClipRectF().isEmpty()) {
            if (!bIsNeedVirtualMedia)
                io.setLayoutMode(1);
            clipSrcRect_end = fixClipRectF(mo.getClipRectF());

        } else {
            if (bIsNeedVirtualMedia) {
                int srcW = mo.getWidthInternal();
                int srcH = mo.getHeightInternal();
                // In expanding mode the source crop is computed by MediaObject2.getClipSrcRect for
                // the target's aspect ratio, and the target rectangle stays unchanged.
                if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    clipSrcRect_end = new Rect();
                    MediaObject2.getClipSrcRect(srcW, srcH, animRectF.width() / animRectF.height(), clipSrcRect_end);
                } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    // In keep-aspect mode the whole source is shown and the target is shrunk to a
                    // centred box with the source's ratio. For example, a 400x300 target at
                    // (100,50) with 1920x1080 source gives a crop of top 37.5, bottom 262.5, so
                    // animRectF becomes (100,87.5,500,312.5).
                    RectF crop = new RectF();
                    fixClipKeep(animRectF.width(), animRectF.height(),
                            (float) srcW / (srcH + 0.f), crop);
                    RectF cropRectF = new RectF(animRectF.left + crop.left, animRectF.top + crop.top,
                            animRectF.left + crop.right, animRectF.top + crop.bottom);
                    animRectF = cropRectF;
                    clipSrcRect_end = new Rect(0, 0, srcW, srcH);
                } else {
                    // Any other fit mode clips the full media using getWidth/getHeight rather than
                    // the internal sizes.
                    clipSrcRect_end = new Rect(0, 0, mo.getWidth(), mo.getHeight());
                }
            }

        }

        // The start rectangle comes from the start keyframe, falling back to the media's show
        // rectangle; buildSize returns null for a null or empty input, which is what triggers the
        // fallback.
        RectF showRectF_start = null;
        if (startAnim.getRectPosition() != null) {
            showRectF_start = buildSize(startAnim.getRectPosition(), sceneRect);
        }
        if (showRectF_start == null) {
            showRectF_start = buildSize(mo.getShowRectF(), sceneRect);
        }
        if (showRectF_start != null) {
            // Passing the start rectangle and the end rectangle makes the editor move the image
            // between them over the segment.
            io.setShowRectangle(showRectF_start, animRectF);
        } else {
            RectF showRectF = null;
            if (mo.getShowRectF() != null && mo.getShowRectF().isEmpty()) {
                showRectF = buildSize(mo.getShowRectF(), sceneRect);
            }
            if (showRectF != null && !showRectF.isEmpty()) {
                io.setShowRectangle(showRectF, animRectF);
            } else {
                io.setShowRectangle(animRectF, animRectF);
            }
        }

        // Separate copies are made so that the start clip and the end clip can each be replaced by
        // their own keyframe's valid clip without touching the other.
        Rect clipStart = new Rect(clipSrcRect_end);
        Rect clipEnd = new Rect(clipSrcRect_end);
        if (startAnim.clipIsValid()) {
            clipStart = fixClipRectF(new RectF(startAnim.getClipRect()));
        }
        if (endAnim.clipIsValid()) {
            clipEnd = fixClipRectF(new RectF(endAnim.getClipRect()));
        }
        io.setClipRectangle(clipStart, clipEnd);

        io.setAngle(mo.getAngleInternal());
        io.setShowAngle(mo.getShowAngle());
        io.setLayoutMode(0);
        // The keyframe's interpolation is mapped by ordinal onto VisualM.AnimationInterpolation,
        // so the two enums must list their values in the same order.
        if (endAnim.getAnimationInterpolation() != null)
            io.setAnimationType(VisualM.AnimationType.MOVE, VisualM.AnimationInterpolation.valueOf(endAnim.getAnimationInterpolation().ordinal()));
        else {
            io.setAnimationType(VisualM.AnimationType.MOVE);
        }
        if (mo.getIntrinsicDuration() > 0) {
            io.setIntrinsicDuration(((int) (mo.getIntrinsicDuration() * 1000)));
        }
        // The source range is trimStart plus the keyframe time multiplied by speed. For example,
        // trimStart 2 s, speed 2, start at 0.5 s and end at 1.5 s give a source range of 3 s to 5
        // s.
        float endAtTime = (endAnim == null ? 0 : endAnim.getAtTime());
        float startAtTime = startAnim.getAtTime();
        io.setTimeRange(MiscUtils.s2ms(mo.getTrimStart() + (startAtTime * mo.getSpeed())),
                MiscUtils.s2ms(mo.getTrimStart() + (endAtTime * mo.getSpeed())));

        // A zero-length range is widened by moving its start back by 1. A range starting at 0 is
        // left as is, so the start never goes negative.
        if (io.getTimeEnd() == io.getTimeStart() && io.getTimeStart() > 0)
            io.setTimeRange(io.getTimeStart() - 1, io.getTimeEnd());

        // Flip types map to 1 for horizontal and 2 for vertical; any other value, including null,
        // maps to 0.
        if (mo.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL)
            io.setFlipType(1);
        else if (mo.getFlipType() == FlipType.FLIP_TYPE_VERTICAL)
            io.setFlipType(2);
        else {
            io.setFlipType(0);
        }

        // Timeline placement adds the keyframe times to timelineFrom without the speed factor, so
        // the segment takes endAtTime minus startAtTime seconds of output.
        if (mo.getTimelineTo() != 0) {
            io.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom() + startAtTime),
                    MiscUtils.s2ms(mo.getTimelineFrom() + endAtTime));
        } else {
            io.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom() + startAtTime),
                    MiscUtils.s2ms(mo.getTimelineFrom() + endAtTime));
        }

        // The end keyframe's filters take precedence over the media's filter list, and the two are
        // never mixed. The first addFilterType call of the batch passes true, and
        // addFilterTypeFinished must follow the last add.
        List<VisualFilterConfig> filterConfigs = endAnim.getVisualFilterConfigList();
        if (filterConfigs != null && filterConfigs.size() > 0) {
            int size = filterConfigs.size();
            for (int i = 0; i < size; i++) {
                final VisualFilterConfig filterConfig = filterConfigs.get(i);
                io.addFilterType(filterConfig.getId(), filterConfig.build(), i == 0);
            }
        } else {
            List<VisualFilterConfig> configList = mo.getFilterList();
            for (int i = 0; configList != null && i < configList.size(); i++) {
                io.addFilterType(configList.get(i).getId(), configList.get(i).build(), i == 0);
            }
        }
        io.addFilterTypeFinished();

        // Rotation interpolates from the start keyframe's value to the end keyframe's value,
        // around the end keyframe's anchor point when it has one.
        if (endAnim.getAnchorPoint() == null) {
            io.setShowAngle(startAnim.getRotate(), endAnim.getRotate());
        } else {
            io.setShowAngle(startAnim.getRotate(), endAnim.getRotate(), endAnim.getAnchorPoint());
        }
        mo.addBindedImageObjectInternal(io, (float) sceneRect.width() / (float) sceneRect.height());
        // Alpha is turned into a fade percentage: alpha 1 gives 0 and alpha 0.25 gives 75. When
        // start and end differ, the fade spans the whole timeline length of the segment and
        // blending is forced on; otherwise blending follows the media's own setting.
        int fadeStart = (int) (100 - startAnim.getAlpha() * 100);
        int fadeEnd = (int) (100 - endAnim.getAlpha() * 100);
        io.setFadeInOutMax(fadeStart, fadeEnd, fadeEnd);
        if (fadeStart != fadeEnd) {
            io.setFadeInOut(io.getTimelineTo() - io.getTimelineFrom(), 0);
            io.setBlendEnabled(true);
        } else {
            io.setBlendEnabled(mo.isBlendEnabled());
        }
        io.setBlendOneMode(true);
        // The mask is applied only when its file is found.
        if (mo.getMaskObject() != null && MiscUtils.existsFile(null, mo.getMaskObject().getMediaPath())) {
            io.setGrayMediaFilePath(mo.getMaskObject().getMediaPath(), 1, 0xFF, mo.getMaskObject().getClipRectF());
        }
    }

    /**
     * 修正裁剪值
     */
    static Rect fixClipRectF(RectF clip) {
        // Left and top are truncated to int. Right and bottom are rebuilt from left/top plus the
        // truncated width/height passed through MiscUtils.alignValue with 2, instead of truncating
        // each edge independently.
        Rect fixedClip = new Rect();
        fixedClip.left = (int) clip.left;
        fixedClip.top = (int) clip.top;
        fixedClip.right = fixedClip.left + MiscUtils.alignValue(((int) clip.width()), 2);
        fixedClip.bottom = fixedClip.top + MiscUtils.alignValue(((int) clip.height()), 2);
        return fixedClip;
    }

    /**
     * Writes into crop the largest box centred inside a showW x showH area whose width-to-height
     * ratio is size. A wide area keeps full height and centres horizontally; otherwise the box
     * keeps full width and centres vertically. For example, 400x300 with size 1 gives crop
     * (50,0,350,300). The width uses Math.round while the height uses int truncation.
     */
    public static synchronized void fixClipKeep(float showW, float showH, float size, RectF crop) {
        if (showW >= Math.round(showH * size)) {
            crop.left = (showW - Math.round(showH * size)) / 2f;
            crop.right = crop.left + Math.round(showH * size);
            crop.top = 0;
            crop.bottom = showH;
        } else {
            crop.left = 0;
            crop.right = showW;
            crop.top = (showH - (int) (showW / size)) / 2f;
            crop.bottom = crop.top + (int) (showW / size);
        }
    }

    /**
     * Maps a rectangle given in fractions of the scene to pixels, scaling each edge by the scene
     * size and offsetting it by the scene origin. For example, (0.25,0.5,0.75,1) in a 1280x720
     * scene at the origin becomes (320,360,960,720). A null scene returns an unscaled copy; null
     * or empty input returns null. The result is grown from its left/top corner to at least 1.6 on
     * each side.
     */
    public static RectF buildSize(RectF rect, Rect sceneSize) {
        if (rect != null && !rect.isEmpty()) {
            final RectF showRect1 = new RectF(rect);
            if (sceneSize != null) {
                float w = sceneSize.width();
                float h = sceneSize.height();
                float left = sceneSize.left + showRect1.left * w;
                float top = sceneSize.top + showRect1.top * h;
                float right = sceneSize.left + showRect1.right * w;
                float bottom = sceneSize.top + showRect1.bottom * h;
                showRect1.set(left, top, right, bottom);
            }
            float wf = showRect1.width();
            float hf = showRect1.height();
            if (wf < 1.6f || hf < 1.6f) {
                float maxW = Math.max(1.6f, wf);
                float maxH = Math.max(1.6f, hf);
                showRect1.set(
                        showRect1.left,
                        showRect1.top,
                        showRect1.left + maxW,
                        showRect1.top + maxH);

            }
            return showRect1;
        }
        return null;
    }

    /**
     * Keeps resources in two cases: those with filter id -1 whose effect type lies in the ordinal
     * range TREMBLE to SPOTLIGHT, and those with any other filter id. It drops resources with
     * filter id -1 and no type. Each kept resource is expanded through
     * FilterEffectUtils.getFilterEffect, and the results are concatenated in input order. The
     * returned list is never null, and it is empty for null or empty input.
     */
    public static List<AnimationEffects> applyFilterEffects(List<EffectResource> list) {
        List<AnimationEffects> ret = new ArrayList<AnimationEffects>();
        if (list != null && list.size() > 0) {
            List<EffectResource> filters = new ArrayList<EffectResource>();
            for (EffectResource media : list) {
                EffectType type = media.getEffectType();
                // 空特效滤镜为-1
                if (type != null && -1 == media.getFilterId()) {
                    if (type.ordinal() >= EffectType.TREMBLE
                            .ordinal()
                            && type.ordinal() <= EffectType.SPOTLIGHT
                            .ordinal()) {
                        filters.add(media);
                    }
                } else {
                    if (media.getFilterId() != -1)
                        filters.add(media);
                }

            }
            for (EffectResource filter : filters) {
                List<AnimationEffects> re = FilterEffectUtils.getFilterEffect(filter);
                if (re != null)
                    ret.addAll(re);
            }
        }
        return ret;
    }

    /**
     * Same selection rule as the list version, applied to one resource; it returns an empty list
     * when the resource is null or rejected.
     */
    public static List<AnimationEffects> applyFilterEffects(EffectResource effectResource) {
        List<AnimationEffects> ret = new ArrayList<AnimationEffects>();
        if (effectResource != null) {
            EffectType type = effectResource.getEffectType();
            if (type != null && -1 == effectResource.getFilterId()) {
                if (type.ordinal() >= EffectType.TREMBLE
                        .ordinal()
                        && type.ordinal() <= EffectType.SPOTLIGHT
                        .ordinal()) {
                    List<AnimationEffects> effectsList = FilterEffectUtils.getFilterEffect(effectResource);
                    if (effectsList != null)
                        ret.addAll(effectsList);
                }
            } else {
                if (effectResource.getFilterId() != -1) {
                    List<AnimationEffects> effectsList = FilterEffectUtils.getFilterEffect(effectResource);
                    if (effectsList != null)
                        ret.addAll(effectsList);
                }
            }
        }
        return ret;
    }

    /**
     * Walks scenes and visuals in parallel, pairing scene i with visual i, and stops when the
     * visuals run out. Each visual's timeline is shifted earlier by offset, the sum of accepted
     * overlapping non-blink transition durations so far. For example, with overlap on and a 1 s
     * transition after scene 0, visual 1 moves from 5000..9000 to 4000..8000. The last scene's
     * transition is never built. Any exception skips only the scene in which it was thrown.
     */
    public static List<T> applyTransitions(List<Scene> datas,
                                           List<VisualM> visualList) {
        List<T> ret = new ArrayList<>();
        boolean isTranstionOverlap = CoreHelper.isOverlap();
        int offset = 0;
        for (int i = 0; i < datas.size(); i++) {
            try {
                Scene scene = datas.get(i);
                Transition transition;
                VisualM curMediaObject;
                // The scene's transition is cleared first, so a scene whose transition is rejected
                // or skipped keeps no earlier transition object.
                scene.getExtScene().setTransition(null);
                if (i >= visualList.size())
                    break;
                curMediaObject = visualList.get(i);

                //update media object data
                curMediaObject.setTimelineRange(curMediaObject.getTimelineFrom() - offset, curMediaObject.getTimelineTo() - offset);
                curMediaObject.enableManualTransitionTimeline(true);
                //apply transition object
                transition = scene.getTransition();
                if (transition == null) {
                    continue;
                }
                if (i + 1 >= datas.size() || i + 1 >= visualList.size()) {
                    continue;
                }
                T curTran = checkTransition(scene, curMediaObject,
                        visualList.get(i + 1), transition, isTranstionOverlap);

                if (curTran == null) {
                    continue;
                }
                //add to tran list
                if (TransitionType.TRANSITION_BLINK_WHITE != transition.getType() && TransitionType.TRANSITION_BLINK_BLACK != transition.getType())
                    offset += isTranstionOverlap ? MiscUtils.s2ms(transition.getDuration()) : 0;
                ret.add(curTran);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static T checkTransition(Scene scene, VisualM curMediaObject,
                                    VisualM nextMediaObject, Transition transition,
                                    boolean isTranstionOverlap) {
        // Returns null when any argument is null, or when either visual is shorter than
        // BuildHelper.MIN_TRANSITION_DU_MS; only an accepted transition is stored on the scene.
        if (curMediaObject == null || nextMediaObject == null || transition == null) {
            return null;
        }
        if (curMediaObject.getDuration() < BuildHelper.MIN_TRANSITION_DU_MS) {
            return null;
        }
        if (nextMediaObject.getDuration() < BuildHelper.MIN_TRANSITION_DU_MS) {
            return null;
        }
        T curTran = createTransitionObject(curMediaObject, nextMediaObject,
                transition, isTranstionOverlap);
        if (curTran != null) {
            scene.getExtScene().setTransition(curTran);
        }
        return curTran;
    }

    /**
     * Converts the duration from seconds to ms with truncation. A transition with a custom filter
     * id becomes a TCustomShader that carries the overlap flag; any other is built by
     * Common.applyTransition. Both visuals must be MGroup instances for the casts to succeed.
     */
    private static T createTransitionObject(VisualM curMediaObject,
                                            VisualM nextMediaObject, Transition transition,
                                            boolean isTranstionOverlap) {
        T ret;
        int duration = (int) (transition.getDuration() * 1000);
        if (transition.getFilterId() != -1) {
            TCustomShader shader = new TCustomShader((MGroup) curMediaObject,
                    (MGroup) nextMediaObject, transition.getFilterId(),
                    Common.applyTransitionParam(transition), duration);
            shader.setOverlap(isTranstionOverlap);
            ret = shader;
        } else {
            ret = Common.applyTransition(transition, (MGroup) curMediaObject,
                    (MGroup) nextMediaObject, duration, isTranstionOverlap);
        }
        return ret;
    }

    /**
     * Applies the audio filter to every video and audio object whose media path equals path; an
     * empty path does nothing and a null filter type means normal. The custom pitch computation is
     * used only for the custom type with a non-NaN pitch; otherwise the pitch comes from pitch_new
     * and musicId. The pitch is recomputed for each matching object.
     */
    public static void setMusicFilter(List<VideoObject> videoList, List<AudioObject> audioList, String path, MusicFilterType filterType, float pitch, MusicFilterType.MusicReverbOption[] options, MusicFilterType.MusicReverbOption[] options_v2, float pitch_new, String musicId) {
        if (TextUtils.isEmpty(path))
            return;
        if (filterType == null)
            filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        boolean isCustomSpecialfffect =
                filterType == MusicFilterType.MUSIC_FILTER_CUSTOM && !Float.isNaN(pitch);
        for (int i = 0; i < videoList.size(); i++) {
            VideoObject videoObject = videoList.get(i);
            if (path.equals(videoObject.getMediaFilePath())) {
                videoObject.setAudioFilterType(filterType.ordinal(), isCustomSpecialfffect ? PitchUtils.getAudioPitch(pitch, options, options_v2, pitch_new) : PitchUtils.getAudioPitch(pitch_new, musicId));
            }
        }

        for (int i = 0; i < audioList.size(); i++) {
            AudioObject audioObject = audioList.get(i);
            if (path.equals(audioObject.getMediaFilePath())) {
                audioObject.setAudioFilterType(filterType.ordinal(), isCustomSpecialfffect ? PitchUtils.getAudioPitch(pitch, options, options_v2, pitch_new) : PitchUtils.getAudioPitch(pitch_new, musicId));
            }

        }
    }

    /**
     * With overlap enabled, a scene's transition is subtracted only if a next scene exists, both
     * scenes last at least 0.05 s, and the type is not blink or null. For example, scenes of 4, 5
     * and 3 s with 1 s transitions on the first two give 12 - 2 = 10 s.
     */
    public static float getDuration(List<Scene> datas) {
        // 时间轴时长（需要减掉有交叠的部分，如场景切换效果有交叠的部分）
        float totalTime = 0;
        Transition transition;
        Scene scene;
        Scene nextMediaObject;
        for (int i = 0; i < datas.size(); i++) {
            float tranDu = 0;
            scene = datas.get(i);
            transition = CoreHelper.isOverlap() ? scene.getTransition() : null;
            if (CoreHelper.isOverlap() && i < datas.size() - 1) {
                nextMediaObject = datas.get(i + 1);
                if (scene.getDuration() >= 0.05f
                        && nextMediaObject.getDuration() >= 0.05f
                        && (transition != null)
                        && (transition.getType() != TransitionType.TRANSITION_BLINK_WHITE)
                        && (transition.getType() != TransitionType.TRANSITION_BLINK_BLACK)
                        && (transition.getType() != TransitionType.TRANSITION_NULL)) {
                    tranDu = transition.getDuration();
                }
            }
            totalTime += (scene.getDuration() - tranDu);
        }
        return totalTime;
    }


    /**
     * Grabs one frame and saves it. The do/while(false) lets each invalid argument break straight
     * to returning false. A missing width or height is read from the video's media info, and a
     * negative time becomes 0.1 s. The result is true only when both the grab and the save
     * succeed.
     */
    public static boolean getSnapShot(String videoPath, String outSnapshot, float time, int w, int h) {
        boolean ret = false;
        do {
            if (videoPath == null || videoPath.isEmpty())
                break;
            if (outSnapshot == null || outSnapshot.isEmpty())
                break;
            if (w <= 0 || h <= 0) {
                VideoConfiguration config = new VideoConfiguration();
                EnhanceVideoEditor.getMediaInfo(videoPath, config, null);
                w = config.getVideoWidth();
                h = config.getVideoHeight();
            }
            if (time < 0) {
                time = 0.1f;
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (EnhanceVideoEditor.getSnapshot(videoPath, bitmap, (int) (time * 1000), false)) {

                // The extension check is case-sensitive, so only a lowercase png extension saves
                // as PNG; anything else uses the other format at quality 80.
                boolean isPng = "png".equals(getExtensionName(outSnapshot));
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, isPng, 80, outSnapshot);
                    ret = true;
                } catch (IOException e) {
                    ret = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } while (false);
        return ret;
    }

    /**
     * Returns the text after the last dot in the path, or an empty string when there is no dot.
     */
    private static String getExtensionName(String path) {
        int dot = path.lastIndexOf(".");
        if (dot > -1) {
            return path.substring(dot + 1);
        }
        return "";
    }

    /**
     * watermark转换为imageobject
     */
    public static void buildWatermark(Watermark watermark, EnhanceVideoEditor videoEditor, BaseVirtual.Size size, List<Scene> datas) {
        // Nothing is added when the watermark path is empty or the file is not found.
        if (watermark.getPath() == null
                || TextUtils.isEmpty(watermark.getPath())
                || !FileUtils.isExist(EnhanceVideoEditor.getContext(), watermark.getPath()))
            return;
        VideoConfiguration vci = new VideoConfiguration();
        int w = 0;
        int h = 0;
        String path = watermark.getPath();
        // For asset paths, either scheme prefix is stripped and the image is decoded only to read
        // its size, then recycled; if decoding fails the size stays 0x0. Other files get their
        // size from the media info.
        if (path.startsWith("asset")) {
            path = path.replaceFirst("assets://", "").replaceFirst("asset://", "");
            try (InputStream in = EnhanceVideoEditor.getContext().getAssets().open(path)) {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                if (bmp != null) {
                    w = bmp.getWidth();
                    h = bmp.getHeight();
                    bmp.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            EnhanceVideoEditor.getMediaInfo(watermark.getPath(), vci, null, true);
            w = vci.getVideoWidth();
            h = vci.getVideoHeight();
        }
        // The SEO receives the original path, prefix included.
        SEO io = new SEO(watermark.getPath(), w, h);
        watermark2ImageObject(watermark, size, w, h, io);

        float startTime = watermark.getStartTime();
        float wmEndTime = watermark.getEndTime();
        // The total duration is at least 1 s. A valid window needs start ≥ 0, start below the
        // total, and end after start, and it is clamped to the total. For example, total 10, start
        // 2, end 15 gives 2000..10000 ms, while start 12 falls back to 0..10000.
        float maxDuration = Math.max(1, getDuration(datas));
        if (maxDuration > startTime && wmEndTime > startTime && startTime >= 0) {
            io.setTimelineRange((int) (startTime * 1000), (int) (Math.min(wmEndTime, maxDuration) * 1000));
        } else {
            io.setTimelineRange(0, (int) (maxDuration * 1000));
        }
        videoEditor.addDataSource(io);
    }


    /**
     * Computes the watermark's pixel rectangle inside the output frame of the given size. The
     * checks run in order: gravity mode, layout rectangle, default mode, then custom rectangle.
     * GIF watermarks turn off one-mode blending.
     */
    public static void watermark2ImageObject(Watermark watermark, BaseVirtual.Size size, int w, int h, ImageObject io) {
        RectF watermarkRect = watermark.getShowRect();

        io.setBlendEnabled(true);
        io.setBlendOneMode(!watermark.getPath().toLowerCase(Locale.US).endsWith(".gif"));
        io.enableRepeat(true);
        Rect rect_dst = new Rect();
        if (watermark.isGravityMode()) {
            Rect source = new Rect(0, 0, size.width, size.height);
            // Gravity.apply places the w x h box in the frame according to the gravity, offset by
            // the x and y adjustments.
            Gravity.apply(watermark.getGravity(), w, h, source,
                    watermark.getXAdj(), watermark.getYAdj(), rect_dst);
            io.setLayoutMode(0);
        } else if (watermark.isUseLayoutRect()) {
            int l = 0;
            int t = 0;
            float scale = (float) w / h;
            if (watermarkRect != null) {
                l = (int) (size.width * watermarkRect.left);
                t = (int) (size.height * watermarkRect.top);
                if (watermarkRect.width() == 0) {
                    h = (int) (size.height * watermarkRect.height());
                    w = (int) (h * scale);
                    l = (int) ((size.width - w) * watermarkRect.left);
                } else if (watermarkRect.height() == 0) {
                    w = (int) (size.width * watermarkRect.width());
                    h = (int) (w / scale);
                    t = (int) ((size.height - h) * watermarkRect.top);
                } else {
                    w = (int) (size.width * watermarkRect.width());
                    h = (int) (size.height * watermarkRect.height());
                }
            }
            rect_dst.set(l, t, l + w, t + h);
            io.setLayoutMode(0);
        } else if (watermark.getShowMode() == Watermark.MODE_DEFAULT) {
            int l = 0;
            int t = 0;
            if (watermarkRect != null) {
                if (watermarkRect.right > 0)
                    w *= watermarkRect.right;
                if (watermarkRect.bottom > 0)
                    h *= watermarkRect.bottom;
                l = (int) ((size.width - w) * watermarkRect.left);
                t = (int) ((size.height - h) * watermarkRect.top);
            }
            rect_dst.set(l, t, l + w, t + h);
            io.setLayoutMode(0);
        } else {
            // Custom modes take every edge as a fraction of the frame; a null rectangle leaves the
            // destination empty. The layout mode is 0 for no scaling, 2 for expanding and 1
            // otherwise.
            if (watermarkRect != null) {
                rect_dst.set(
                        (int) (size.width * watermarkRect.left),
                        (int) (size.height * watermarkRect.top),
                        (int) (size.width * watermarkRect.right),
                        (int) (size.height * watermarkRect.bottom)
                );
            }
            if (watermark.getShowMode() == Watermark.MODE_CUSTOM_RECT_NONE)
                io.setLayoutMode(0);
            else if (watermark.getShowMode() == Watermark.MODE_CUSTOM_RECT_EXPANDING)
                io.setLayoutMode(2);
            else
                io.setLayoutMode(1);
        }
        // The same rectangle at both ends and a static animation keep the watermark still.
        io.setShowRectangle(rect_dst, rect_dst);
        io.setAnimationType(VisualM.AnimationType.STATIC);
    }

    /**
     * Adds a trailer at negative timeline positions counted back from zero. An effect covers
     * -(fade+duration)..0, and the trailer media covers -duration..0 with a fade-in. Nothing is
     * added when the path is empty or no image object can be created, and exceptions are ignored.
     */
    public static void buildTrailer(EnhanceEditorOrPlayerBase editor, Trailer trailer) {
        if (TextUtils.isEmpty(trailer.getPath()))
            return;
        String pathVideo = trailer.getPath();
        ImageObject imageObject = (ImageObject) EnhanceVideoEditor.createMediaObject(pathVideo);
        int fade = (int) (trailer.getFadeDuration() * 1000f), duration = (int) (trailer.getTrailerDuration() * 1000f);
        if (imageObject != null) {
            try {
                int timelineTo = fade + duration;

                AnimationEffects eff = new AnimationEffects(-timelineTo, 0);
                // The first stage passes two values per parameter over 0..fade; the second passes
                // the single final values over fade..timelineTo.
                eff.addFilterType(65548, new VisualM.FilterParameters()
                        .put("default", 0, 0.2f)
                        .put("brightness", 1, 0.45f)
                        .setTimelineRange(0, fade));
                eff.addFilterType(65548, new VisualM.FilterParameters()
                        .put("default", 0.2f)
                        .put("brightness", 0.45f)
                        .setTimelineRange(fade, timelineTo));
                // Closes the filter batch before the effect is handed to the editor.
                eff.addFilterTypeFinished();
                editor.addDataSource(eff);

                // The temporary image object only supplies the width and height for the SEO and is
                // recycled after use.
                SEO seo = new SEO(pathVideo, imageObject.getWidth(), imageObject.getHeight());

                seo.setTimelineRange(-duration, 0);
                seo.setBlendOneMode(true);
                seo.setLayoutMode(1);
                seo.setFadeInOut(fade, 0);
                editor.addDataSource(seo);
                imageObject.recycle();
            } catch (Exception e) {
            }
        }
    }
}
