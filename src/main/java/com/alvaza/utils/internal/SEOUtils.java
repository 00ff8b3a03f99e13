/*
 * Builds and updates SEO render objects from a CaptionLiteObject, scaling its normalized
 * rectangles and points by the output size and converting its times from seconds to milliseconds.
 * Creation starts in createSeo (image source, blend parameters, alpha).
 * createSubtitleEffectsObject then applies a static rectangle and filters. The animation path
 * instead runs fixSEOEffectsByAnimationObject, which sets timing, frame list, nine-patch, filters
 * and finally keyframes or quads, in that order. createSubtitleEffectsByAnimationObject also turns
 * the caption's music list into internal audio objects spanning the caption's time range, while
 * fastRefresh updates only angle and rectangle before a rebuild.
 */
package com.alvaza.utils.internal;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.models.internal.IFrame;
import com.alvaza.models.internal.model.IAnimationSet;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class SEOUtils {
    private static final String TAG = "SEOUtils";

    private SEOUtils() {
    }

    /**
     * Picks the image source by priority: raw bytes first, then a non-empty path, otherwise a
     * size-only SEO. Blend parameters are copied only when present.
     */
    static SEO createSeo(CaptionLiteObject captionLiteObject) {
        SEO animatedImageObject;
        if (captionLiteObject.getBytes() != null) {
            animatedImageObject = new SEO(captionLiteObject.getBytes(), captionLiteObject.getWidth(),
                    captionLiteObject.getHeight());
        } else if (!TextUtils.isEmpty(captionLiteObject.getPath())) {
            animatedImageObject = new SEO(captionLiteObject.getPath(), captionLiteObject.getWidth(),
                    captionLiteObject.getHeight());
        } else {
            animatedImageObject = new SEO(captionLiteObject.getWidth(), captionLiteObject.getHeight());
        }
        if (null != captionLiteObject.getBlendParameters()) {
            animatedImageObject.setBlendParameters(captionLiteObject.getBlendParameters());
        }
        applySeoAlpha(animatedImageObject, captionLiteObject.getAlpha());
        return animatedImageObject;
    }

    /**
     * Converts caption opacity (1 = opaque) into a truncated 0–100 transparency value for the SEO;
     * e.g. 0.75 gives 25 and 1 gives 0.
     */
    public static void applySeoAlpha(SEO seo, float captionAlpha) {
        int alpha = (int) ((1 - captionAlpha) * 100);
        seo.setAlpha(alpha);
    }

    public static SEO createSubtitleEffectsObject(CaptionLiteObject captionLiteObject,
                                                  BaseVirtual.Size outputSize) {
        SEO animatedImageObject = createSeo(captionLiteObject);
        animatedImageObject.setShowAngle(captionLiteObject.getAngle(), captionLiteObject.getAngle());
        // The caption rectangle is in fractions of the output; fixShow multiplies it by width and
        // height, and a null rectangle stays null.
        RectF showRect = fixShow(captionLiteObject.getShowRectF(), outputSize);
        animatedImageObject.setTimelineRange(s2ms(captionLiteObject.getTimelineStart()),
                s2ms(captionLiteObject.getTimelineEnd()));
        animatedImageObject.setFadeInOut(s2ms(captionLiteObject.getFadeInTime()),
                s2ms(captionLiteObject.getFadeOutTime()));
        animatedImageObject.setShowRectangle(showRect, showRect);

        List<VisualFilterConfig> filterList = captionLiteObject.getFilterList();
        // The duration is read back from the SEO after setTimelineRange, so filter animations are
        // timed against the millisecond values actually stored.
        final int duration = animatedImageObject.getTimelineTo() - animatedImageObject.getTimelineFrom();

        if (filterList != null && filterList.size() > 0) {
            applyFilterConfigList(captionLiteObject.getFlipType(), filterList, animatedImageObject, captionLiteObject, duration);
        } else {
            applyFilterConfigList(captionLiteObject.getFlipType(), captionLiteObject.getFilterList(), animatedImageObject, captionLiteObject,
                    duration);
        }

        return animatedImageObject;
    }

    /**
     * @param originDuration 原始帧动画所有图片耗时
     */
    public static void fixFrameList(CaptionLiteObject captionLiteObject, int originDuration, SEO seo) {
        // Frame times are in milliseconds from the animation start. Only frames before
        // originDuration are registered, and lastTime ends as the time of the last registered
        // frame in list order.
        List<IFrame> frameList = captionLiteObject.getFrameList();
        if (frameList != null && frameList.size() > 0) {
            // Old paths are cleared only when a new frame list exists; a null or empty list leaves
            // the SEO's frames and repeat indices untouched.
            seo.resetMediaFilePaths();
            int startIndex = -1;
            int endIndex = -1;
            // set timeandimage
            int lastTime = 0;
            for (int i = 0; i < frameList.size(); i++) {
                IFrame frame = frameList.get(i);
                if (frame.getAtTime() < originDuration) {
                    seo.addMediaFilePath(frame.getAtTime(), frame.getPath());
                    lastTime = frame.getAtTime();
                }
            }
            int timePer = 20;// 补上预计时长
            if (frameList.size() >= 2) {
                int st = frameList.get(frameList.size() - 1).getAtTime()
                        - frameList.get(frameList.size() - 2).getAtTime();
                if (st > 0) {
                    timePer = st;
                }
            }
            // The last frame is given 20 ms, or the gap between the last two frames when that is
            // positive; e.g. last frames at 400 and 440 give 440 + 40 = 480. This uses the last
            // listed frame even if it was not registered.
            seo.setIntrinsicDuration(timePer + frameList.get(frameList.size() - 1).getAtTime());

            // set repeat if exists TimeList

            List<TimeArray> timelist = captionLiteObject.getTimeList();
            if (timelist != null && timelist.size() > 0) {
                if (timelist.size() < 2) {
                    // error
                } else {
                    // Only the second TimeArray entry is read as the repeat window, and its begin
                    // and end may come in either order.
                    TimeArray timePair = timelist.get(1);
                    // If the window begins before the last registered frame, frame indices are
                    // derived; otherwise the animation plays once over originDuration with both
                    // repeat indices at -1.
                    if (timePair.getBegin() < lastTime) {// repeat time important
                        int start = Math.min(timePair.getBegin(), timePair.getEnd());
                        int end = Math.max(timePair.getBegin(), timePair.getEnd());
                        // fix start end
                        for (int i = 0; i < frameList.size(); i++) {
                            // startIndex is the first frame at or after start, and endIndex the
                            // first at or after end, which also stops the scan; e.g. frames 0,
                            // 100, 200, 300 with window 100..250 give 1 and 3. When no frame
                            // reaches start, both stay -1.
                            IFrame frame = frameList.get(i);
                            if (startIndex < 0) {
                                if (frame.getAtTime() >= start) {
                                    startIndex = i;
                                }
                            }
                            if (frame.getAtTime() >= end) {
                                endIndex = i;
                                break;
                            }
                        }
                        if (startIndex >= 0) {
                            // If no frame reaches end, frameList.size() becomes the end index, so
                            // the repeat runs from startIndex through the last frame.
                            if (endIndex < 0) {
                                endIndex = frameList.size(); // 最后一个当作从start到结束的repeat
                            }
                        }
                        seo.setRepeatStartIndex(startIndex);
                        seo.setRepeatEndIndex(endIndex);
                    } else {
                        seo.setIntrinsicDuration(originDuration); // 直接播放一遍
                        seo.setRepeatStartIndex(-1);
                        seo.setRepeatEndIndex(-1);
                    }
                }
            }

        }
    }

    /**
     * Returns a one-element list; audio binding runs after the SEO is built and stores its result
     * on the caption, not in the list.
     */
    public static List<SEO> createSubtitleEffectsByAnimationObject(
            CaptionLiteObject captionLiteObject, BaseVirtual.Size outputSize) {
        ArrayList<SEO> seoList = new ArrayList<>();
        // get seo
        SEO seo = createSubtitleEffectsSEOByAnimationObject(captionLiteObject, outputSize);
        seoList.add(seo);
        bindAudio(captionLiteObject);
        return seoList;
    }

    /**
     * Each music item is converted through PitchUtils and given the caption's timeline range in
     * milliseconds. The music is bound even when conversion returned null, while an
     * InvalidArgumentException skips binding for that item only. With no music, the caption's
     * internal audio list is set to null.
     */
    private static void bindAudio(CaptionLiteObject captionLiteObject) {
        List<Music> audioList = captionLiteObject.getAudioList();
        if (audioList != null && audioList.size() > 0) {
            final List<AudioObject> internalAudioList = new ArrayList<AudioObject>();
            final int size = audioList.size();
            AudioObject audioObj;
            for (int i = 0; i < size; i++) {
                Music music = audioList.get(i);
                try {
                    audioObj = PitchUtils.musicToAudioObject(music);
                    if (audioObj != null) {
                        audioObj.setTimelineRange(MiscUtils.s2ms(captionLiteObject.getTimelineStart()),
                                MiscUtils.s2ms(captionLiteObject.getTimelineEnd()));
                        internalAudioList.add(audioObj);
                    }
                    music.bindAudioObject(audioObj);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            captionLiteObject.setBindInternalAudioList(internalAudioList);
        } else {
            captionLiteObject.setBindInternalAudioList(null);
        }

    }


    public static SEO createSubtitleEffectsSEOByAnimationObject(CaptionLiteObject captionLiteObject,
                                                                BaseVirtual.Size outputSize) {
        SEO seo = createSeo(captionLiteObject);
        fixSEOEffectsByAnimationObject(seo, captionLiteObject, outputSize);
        return seo;

    }

    /**
     * @param seo               目标变更
     * @param captionLiteObject 数据源
     */
    public static void fixSEOEffectsByAnimationObject(SEO seo, CaptionLiteObject captionLiteObject,
                                                      BaseVirtual.Size outputSize) {

        // The caption span in milliseconds, e.g. 1.5 s to 4 s gives 2500; it bounds frame times
        // and keyframe times below.
        int originDuration = s2ms(captionLiteObject.getTimelineEnd() - captionLiteObject.getTimelineStart());
        seo.setTimelineRange(s2ms(captionLiteObject.getTimelineStart()), s2ms(captionLiteObject.getTimelineEnd()));
        seo.setFadeInOut(s2ms(captionLiteObject.getFadeInTime()), s2ms(captionLiteObject.getFadeOutTime()));
        // Blending and repeat are always turned on for animated captions built here.
        seo.setBlendEnabled(true);
        seo.enableRepeat(true);

        applySeoAlpha(seo, captionLiteObject.getAlpha());
        seo.setShowAngle(captionLiteObject.getAngle(), captionLiteObject.getAngle());

        // set FrameList
        fixFrameList(captionLiteObject, originDuration, seo);

        // Nine-patch is applied only for a non-empty rectangle, passing the first two entries of
        // getNinePatchSize with it.
        if (!captionLiteObject.getNinePatchRectF().isEmpty()) {
            int[] sizes = captionLiteObject.getNinePatchSize();
            seo.setNinePatch(captionLiteObject.getNinePatchRectF(), sizes[0], sizes[1]);
        }

        // Filter animations are timed over the SEO's own timeline span in milliseconds.
        applyFilterConfigList(captionLiteObject.getFlipType(), captionLiteObject.getFilterList(), seo, captionLiteObject,
                seo.getTimelineTo() - seo.getTimelineFrom());

        applyAnimationList(captionLiteObject, seo, outputSize, originDuration);
    }


    /**
     * Updates only rotation and show rectangle, then calls rebuild(false); timing, filters and
     * frames are left as they are.
     */
    public static void fastRefresh(SEO animatedImageObject, int rotate, BaseVirtual.Size outputSize,
                                   RectF srcRectF) {
        animatedImageObject.setShowAngle(rotate, rotate);
        RectF showRect = fixShow(srcRectF, outputSize);
        animatedImageObject.setShowRectangle(showRect, showRect);
        animatedImageObject.rebuild(false);

    }

    /**
     * The first animation object decides the mode for the whole list: rectangle keyframes when it
     * shows by rectangle, otherwise quad points. With no animations, the caption's own rectangle
     * or four corner points are used instead.
     */
    public static void applyAnimationList(CaptionLiteObject captionLiteObject, SEO seo, BaseVirtual.Size outputSize,
                                          int originDuration) {
        List<AnimationObject> animationObjectList = captionLiteObject.getAnimationList();
        if (animationObjectList != null && animationObjectList.size() > 0) {
            AnimationObject firstOne = animationObjectList.get(0);
            if (firstOne.isShowByRectF()) {
                RectF showRect = fixShow(captionLiteObject.getShowRectF(), outputSize);
                seo.setShowRectangle(showRect, showRect);

                List<VisualM.KeyFrame> keyFrames = new ArrayList<VisualM.KeyFrame>();

                int count = animationObjectList.size();
                AnimationObject ao;
                for (int i = 0; i < count; i++) {
                    ao = animationObjectList.get(i);
                    // Keyframes stop at the first object whose time is negative or past
                    // originDuration, and later objects are dropped even if valid; e.g. with
                    // originDuration 2000, an atTime of 2.5 s ends the list.
                    if (ao.getAtTime() < 0 || s2ms(ao.getAtTime()) > originDuration) {
                        Log.e(TAG, "applyAnimationList: please check CaptionLiteObject AnimationObject.setAtTime(float)");
                        break;
                    }
                    VisualM.KeyFrame frame = new VisualM.KeyFrame(s2ms(ao.getAtTime()),
                            fixShow(ao.getRectPosition(), outputSize), ao.getRotate());

                    // Same opacity-to-transparency conversion as applySeoAlpha, so 0.4 gives 60.
                    frame.setAlpha((int) ((1 - ao.getAlpha()) * 100));
                    keyFrames.add(frame);

                }
                seo.setKeyFrames(keyFrames);
                return;
            } else {
                fixAnimObjectByPointFList(seo, animationObjectList, outputSize, captionLiteObject);
                return;
            }
        }
        if (captionLiteObject.isShowByRectF()) {
            RectF showRect = fixShow(captionLiteObject.getShowRectF(), outputSize);
            seo.setShowRectangle(showRect, showRect);
        } else {
            PointF lt = buildSize(captionLiteObject.getLt(), outputSize);
            PointF rt = buildSize(captionLiteObject.getRt(), outputSize);
            PointF lb = buildSize(captionLiteObject.getLb(), outputSize);
            PointF rb = buildSize(captionLiteObject.getRb(), outputSize);
            // A quad is set only when all four corners were present; otherwise the SEO keeps its
            // earlier shape and the corners are logged.
            if (lt != null && rt != null && lb != null && rb != null) {
                seo.setShowQuad2(new Quad2(lt, rt, lb, rb));
            } else {
                Log.e(TAG, "applyAnimationList:  lt:" + captionLiteObject.getLt() + " rt:"
                        + captionLiteObject.getRt() + " lb:" + captionLiteObject.getLb() + "  rb:"
                        + captionLiteObject.getRb());
            }
        }

    }

    /**
     * The first object's quad is added without a time check. Each later one is added only if its
     * atTime in seconds is within the caption's duration in seconds; out-of-range ones are logged
     * and skipped without stopping the loop.
     */
    private static void fixAnimObjectByPointFList(SEO seo,
                                                  List<AnimationObject> animationObjectList, BaseVirtual.Size outputSize, CaptionLiteObject captionLiteObject) {
        AnimationObject ao;
        AnimationObject first = animationObjectList.get(0);
        PointF lt = buildSize(first.getLt(), outputSize);
        PointF rt = buildSize(first.getRt(), outputSize);
        PointF lb = buildSize(first.getLb(), outputSize);
        PointF rb = buildSize(first.getRb(), outputSize);
        Quad2 quad2 = new Quad2(lt, rt, lb, rb);
        // Opacity to transparency written as 100 - a * 100; e.g. 0.25 gives 75.
        int alpha = (int) (100 - first.getAlpha() * 100);
        seo.setBlendEnabled(true);
        seo.enableRepeat(true);
        seo.addShowQuad2AndTime(quad2, s2ms(first.getAtTime()), alpha);
        final float lineDura = captionLiteObject.getTimelineEnd() - captionLiteObject.getTimelineStart();
        int count = animationObjectList.size();
        for (int i = 1; i < count; i++) {
            ao = animationObjectList.get(i);
            lt = buildSize(ao.getLt(), outputSize);
            rt = buildSize(ao.getRt(), outputSize);
            lb = buildSize(ao.getLb(), outputSize);
            rb = buildSize(ao.getRb(), outputSize);
            quad2 = new Quad2(lt, rt, lb, rb);
            alpha = (int) (100 - ao.getAlpha() * 100);
            if (ao.getAtTime() <= lineDura) {
                seo.addShowQuad2AndTime(quad2, s2ms(ao.getAtTime()), alpha);
            } else {
                Log.e(TAG, "createSEO: time error： atTime:" + ao.getAtTime() + " subline:" + lineDura);
            }
        }
    }

    /**
     * Returns a scaled copy, so the caption's own rectangle is not modified; e.g. (0.1, 0.2, 0.5,
     * 0.6) on 1000x500 gives (100, 100, 500, 300).
     */
    static RectF fixShow(RectF showRect, BaseVirtual.Size outputSize) {
        if (showRect != null) {
            RectF ret = new RectF(showRect);
            ret.left *= outputSize.width;
            ret.right *= outputSize.width;
            ret.top *= outputSize.height;
            ret.bottom *= outputSize.height;
            return ret;
        }
        return null;
    }

    /**
     * Unlike fixShow, a null size also yields null, and callers check for null corners before
     * building a quad.
     */
    static PointF buildSize(PointF point, BaseVirtual.Size size) {
        if (point != null && size != null)
            return new PointF(point.x * size.width, point.y * size.height);
        return null;
    }

    /**
     * Mirrors only when the mapped flip type differs from the SEO's current one; a null flip
     * leaves the SEO unchanged.
     */
    public static void applyFlip(FlipType flip, SEO seo) {
        if (null != flip) {
            if (MirrorHelper.getFlipType(flip) != seo.getFlipType()) {
                MirrorHelper.fixMediaFlipType(seo, flip);
            }
        }
    }

    /**
     * Filters built from the configs come first; the same list is passed to
     * AnimHelper.anim2FilterList only when the caption has animations, and the resulting list is
     * handed to setFilterType.
     */
    static void applyFilterConfigList(FlipType filp, List<VisualFilterConfig> configs, SEO seo,
                                      IAnimationSet bindEffects, int originDuration) {

        applyFlip(filp, seo);

        final List<VisualM.FilterParameters> list = new ArrayList<VisualM.FilterParameters>();
        if (configs != null && configs.size() > 0) {
            int count = configs.size();
            for (int i = 0; i < count; i++) {
                VisualFilterConfig config = configs.get(i);
                list.add(config.build());
            }
        }
        if (bindEffects.existsAnimation()) {
            AnimHelper.anim2FilterList(list, bindEffects, originDuration, true);
        }
        seo.setFilterType(list);
    }

    /**
     * Truncates toward zero, e.g. 1.2345 s gives 1234 ms.
     */
    private static int s2ms(float time) {
        return (int) (time * 1000);
    }


}
