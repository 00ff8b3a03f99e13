/*
 * Turns a timed caption into one or more SEO render objects, and later refreshes those objects in
 * place when the caption is edited. createSubtitleEffectsByCaptionAnimation builds a single object
 * spanning the caption, or, when an animation is attached, up to three consecutive segments tagged
 * "_in", "_center" and "_out". fastFixCaptionLite reads those tags to decide how to recompute each
 * existing object's show rectangles. Rectangles come from the caption's show rect scaled to the
 * output size stored by initSize; until initSize runs, that size stays 0x0.
 */
package com.alvaza.utils.internal;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AnimationParameters;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕的特效处理
 */
public class CaptionSEOHandler {
    private static final String TAG = "CaptionSEOHandler";
    /**
     * Starts at 0x0. initSize copies the width and height into this object rather than keeping the
     * caller's Size.
     */
    private BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0,0);

    public void initSize(BaseVirtual.Size outputSize) {
        mOutputSize.set(outputSize.width, outputSize.height);
    }

    /**
     * Converts seconds to milliseconds by truncation, so 1.2345f becomes 1234 ms, not 1235.
     */
    private static int s2ms(float time) {
        return (int) (time * 1000f);
    }

    /**
     * Re-centres baseRect, keeping its size, on a point given as fractions of the output size.
     * With a 1000x500 output, point (0.5, 0.5) and a 200x100 rect, the result is (400, 200, 600,
     * 300). A null point yields a copy of baseRect.
     */
    private RectF createRect(RectF baseRect, PointF pointF) {
        if (pointF != null) {
            float baseRectW = baseRect.width();
            float baseRectH = baseRect.height();
            float x = mOutputSize.width * pointF.x;
            float y = mOutputSize.height * pointF.y;
            return new RectF(x - baseRectW / 2f, y - baseRectH / 2f, x + baseRectW / 2f, y + baseRectH / 2f);
        }
        return new RectF(baseRect);
    }

    /**
     * Scales baseRect about its own centre, so scale 0.5 on a 100x50 rect gives a centred 50x25
     * rect. Any side under 1.6 is widened to 1.6 from the left/top edge, so scale 0 yields a
     * 1.6x1.6 square whose corner sits at the old centre. A negative scale returns an unchanged
     * copy.
     */
    private RectF createRect(RectF baseRect, float scale) {
        if (scale >= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, baseRect.centerX(), baseRect.centerY());
            RectF result = new RectF();
            matrix.mapRect(result, baseRect);
            float resultWidth = result.width();
            float resultHeight = result.height();
            float minSize = 1.6f;
            if (resultWidth < minSize || resultHeight < minSize) { //不能小于1.6f
                result.set(result.left, result.top, result.left + Math.max(minSize, resultWidth), result.top + Math.max(minSize, resultHeight));
            }
            return result;
        }
        return new RectF(baseRect);
    }

    /**
     * Returns an empty list for zero or negative duration. Without animation, one object covers
     * the whole timeline with the caption's filters, fades and a static rectangle. With animation,
     * fixCaptionAnimation builds the segments.
     */
    public ArrayList<SEO> createSubtitleEffectsByCaptionAnimation(CaptionLiteObject caption) {
        ArrayList<SEO> result = new ArrayList<>();
        float captionDuration = caption.getTimelineEnd() - caption.getTimelineStart();
        if (captionDuration <= 0) {
            return result;
        }
        RectF baseRect = getShowRectF(caption.getShowRectF());
        CaptionAnimation anim = caption.getCaptionAnimation();
        if (anim != null) {  //存在动画
            fixCaptionAnimation(caption, baseRect, anim, result);
        } else {  //不存在动画
            SEO animatedImageObject = createBaseSEO(caption);
            List<VisualFilterConfig> list = caption.getFilterList();
            SEOUtils.applyFilterConfigList(caption.getFlipType(), list, animatedImageObject, caption, s2ms(caption.getTimelineEnd() - caption.getTimelineStart()));
            animatedImageObject.setTimelineRange(s2ms(caption.getTimelineStart()), s2ms(caption.getTimelineEnd()));
            animatedImageObject.setFadeInOut(s2ms(caption.getFadeInTime()), s2ms(caption.getFadeOutTime()));
            animatedImageObject.setShowRectangle(baseRect, baseRect);
            // The frame list length uses the ms span actually set on the object, so it matches the
            // truncated timeline range rather than the float duration.
            SEOUtils.fixFrameList(caption, animatedImageObject.getTimelineTo() - animatedImageObject.getTimelineFrom(), animatedImageObject);
            result.add(animatedImageObject);
        }
        return result;
    }

    private RectF getShowRectF(RectF bindShowRf) {
        return SEOUtils.fixShow(bindShowRf, mOutputSize);
    }

    /**
     * 更新字幕特效
     */
    public void fastFixCaptionLite(CaptionLiteObject caption, List<SEO> seoList, boolean bFast) {
        // Only rectangles, angle and, for untagged and center objects, alpha are refreshed here.
        // Timeline ranges and fades stay as they were built, so timing edits are not reflected by
        // this method.
        if (seoList == null) {
            return;
        }
        final CaptionAnimation anim = caption.getCaptionAnimation();
        if (anim != null) {  //存在动画
            RectF baseRect = getShowRectF(caption.getShowRectF());
            for (SEO seo : seoList) {
                Object tag = seo.getTag();
                // Tags are set only by fixCaptionAnimation. Untagged objects come from the
                // no-animation path and get the plain static update.
                if (tag instanceof String) {
                    String tagString = (String) tag;
                    if (TextUtils.equals(tagString, SEO_ANIM_IN)) {
                        // In and out segments get their start/end rectangles rebuilt from the
                        // current animation settings; alpha is not reapplied to them here.
                        fixShowRectFByAnim(anim.getAnimationType(), true, baseRect, anim, seo);
                        seo.setShowAngle(caption.getAngle());
                        seo.rebuild(bFast);
                    } else if (TextUtils.equals(tagString, SEO_ANIM_CENTER)) {
                        fastFixItemSEO(seo, caption, bFast);
                    } else if (TextUtils.equals(tagString, SEO_ANIM_OUT)) {
                        fixShowRectFByAnim(anim.getAnimationTypeOut(), false, baseRect, anim, seo);
                        seo.setShowAngle(caption.getAngle());
                        seo.rebuild(bFast);
                    }
                } else {
                    fastFixItemSEO(seo, caption, bFast);
                }
            }
        } else {
            for (SEO seo : seoList) {
                fastFixItemSEO(seo, caption, bFast);
            }
        }
    }

    /**
     * Resets the object to a static rectangle at the caption's current show rect, then applies
     * angle and alpha before rebuilding.
     */
    private void fastFixItemSEO(SEO seo, CaptionLiteObject caption, boolean bFast) {
        RectF baseRect = getShowRectF(caption.getShowRectF());
        seo.setShowRectangle(baseRect, baseRect);
        seo.setShowAngle(caption.getAngle());
        SEOUtils.applySeoAlpha(seo, caption.getAlpha());
        seo.rebuild(bFast);
    }

    /**
     * Segment tags are written by fixCaptionAnimation and matched by fastFixCaptionLite, so both
     * must use the same values.
     */
    private final static String SEO_ANIM_IN = "_in";
    private final static String SEO_ANIM_OUT = "_out";
    private final static String SEO_ANIM_CENTER = "_center";

    /**
     * Splits the caption into in, center and out segments. The +2.0f reserves two seconds for the
     * center: when in + out + 2 reaches the caption length, in and out are both scaled by
     * captionDuration / animDuration. Example: a 0–3 s caption with 1 s in and 1 s out gives
     * animDuration 4, so each becomes 0.75 s and the segments are 0–750, 750–2250 and 2250–3000
     * ms.
     */
    private void fixCaptionAnimation(CaptionLiteObject caption, RectF baseRect, CaptionAnimation anim, ArrayList<SEO> result) {
        float captionDuration = caption.getTimelineEnd() - caption.getTimelineStart();
        float animDuration = anim.getInDuration() + anim.getOutDuration() + 2.0f;
        float animFadeInTime = anim.getInDuration();
        float animFadeOutTime = anim.getOutDuration();
        if (animDuration >= captionDuration) { //试答在出入场时间分配，让其按比例缩小
            animFadeInTime = captionDuration * animFadeInTime / animDuration;
            animFadeOutTime = captionDuration * animFadeOutTime / animDuration;
        }
        int startTimeMs = 0;
        startTimeMs += s2ms(caption.getTimelineStart());
        // With no in type or zero in time, no in segment is made and the center starts at the
        // caption start.
        if (animFadeInTime > 0 && anim.getAnimationType() != null) {
            int inEndTimeMs = startTimeMs + s2ms(animFadeInTime);
            SEO animatedImageObject = createSeoByAnimParam(caption, anim, anim.getAnimationType(), true, baseRect, startTimeMs, inEndTimeMs);
            SEOUtils.fixFrameList(caption, animatedImageObject.getTimelineTo() - animatedImageObject.getTimelineFrom(), animatedImageObject);
            animatedImageObject.setTag(SEO_ANIM_IN);
            result.add(animatedImageObject);
            startTimeMs = inEndTimeMs;
        }
        SEO animatedImageObject = createBaseSEO(caption);
        if (anim.getAnimationTypeOut() != null) {
            // When an out type exists, the center stops where the out segment begins. If the out
            // time is zero, that point is the caption end.
            animatedImageObject.setTimelineRange(startTimeMs, s2ms(caption.getTimelineEnd() - animFadeOutTime));
        } else {
            animatedImageObject.setTimelineRange(startTimeMs, s2ms(caption.getTimelineEnd()));
        }
        // The center segment has no fade of its own; fades are set only on the in and out
        // segments.
        animatedImageObject.setFadeInOut(0, 0);
        animatedImageObject.setShowRectangle(baseRect, baseRect);
        animatedImageObject.setTag(SEO_ANIM_CENTER);
        SEOUtils.fixFrameList(caption, animatedImageObject.getTimelineTo() - animatedImageObject.getTimelineFrom(), animatedImageObject);
        result.add(animatedImageObject);

        if (animFadeOutTime > 0 && anim.getAnimationTypeOut() != null) {
            // The out segment is anchored to the caption end and its start is derived backwards,
            // so it finishes exactly at s2ms(timelineEnd).
            int endTimeMs = s2ms(caption.getTimelineEnd());
            animatedImageObject = createSeoByAnimParam(caption, anim, anim.getAnimationTypeOut(), false, baseRect, endTimeMs - s2ms(animFadeOutTime), endTimeMs);
            SEOUtils.fixFrameList(caption, animatedImageObject.getTimelineTo() - animatedImageObject.getTimelineFrom(), animatedImageObject);
            animatedImageObject.setTag(SEO_ANIM_OUT);
            result.add(animatedImageObject);
        }
    }

    /**
     * Shared base for every object: repeat enabled and MOVE animation type, which
     * fixShowRectFByAnim replaces with EXPAND for that animation type.
     */
    private SEO createBaseSEO(CaptionLiteObject caption) {
        SEO animatedImageObject = SEOUtils.createSeo(caption);
        animatedImageObject.setShowAngle(caption.getAngle());
        animatedImageObject.enableRepeat(true);
        animatedImageObject.setAnimationType(VisualM.AnimationType.MOVE);
        return animatedImageObject;
    }

    /**
     * Fade length is clamped to the segment length, so a 750 ms segment with a 1 s fade gets a 750
     * ms fade. In segments only fade in, out segments only fade out.
     */
    private SEO createSeoByAnimParam(CaptionLiteObject caption, CaptionAnimation anim, CaptionAnimation.CaptionAnimationType type, boolean isInAnim, RectF baseRect, int startTimeMs, int endTimeMs) {
        SEO animatedImageObject = createBaseSEO(caption);
        if (isInAnim) {
            animatedImageObject.setFadeInOut(Math.min(endTimeMs - startTimeMs, s2ms(anim.getFadeIn())), 0);
        } else {
            animatedImageObject.setFadeInOut(0, Math.min(endTimeMs - startTimeMs, s2ms(anim.getFadeOut())));
        }
        animatedImageObject.setTimelineRange(startTimeMs, endTimeMs);
        fixShowRectFByAnim(type, isInAnim, baseRect, anim, animatedImageObject);
        return animatedImageObject;
    }

    /**
     * Sets the object's start and end rectangles for the given type. The in direction animates
     * from the derived rect to baseRect, and the out direction from baseRect to it. ZOOM uses the
     * zoom scale and MOVE the push point. EXPAND switches the object to a left expand whose flag
     * is true for out. FADE and other types keep a static rect and rely on the fades.
     */
    private void fixShowRectFByAnim(CaptionAnimation.CaptionAnimationType animationType, boolean isInAnim, RectF baseRect, CaptionAnimation anim, SEO animatedImageObject) {
        if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            if (isInAnim) {
                animatedImageObject.setShowRectangle(createRect(baseRect, anim.getZoomIn()), baseRect);
            } else {
                animatedImageObject.setShowRectangle(baseRect, createRect(baseRect, anim.getZoomOut()));
            }
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (isInAnim) {
                PointF beginPPF = anim.getPushStartPointF();
                if (beginPPF == null) {
                    // A missing push point defaults to baseRect's own centre expressed as output
                    // fractions, so the move starts and ends in place.
                    beginPPF = new PointF(baseRect.centerX() / mOutputSize.width, baseRect.centerY() / mOutputSize.height);
                }
                animatedImageObject.setShowRectangle(createRect(baseRect, beginPPF), baseRect);
            } else {
                PointF endPPF = anim.getPushEndPointF();
                if (endPPF == null) {
                    endPPF = new PointF(baseRect.centerX() / mOutputSize.width, baseRect.centerY() / mOutputSize.height);
                }
                animatedImageObject.setShowRectangle(baseRect, createRect(baseRect, endPPF));
            }
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            AnimationParameters.Expand animObj = new AnimationParameters.Expand(AnimationParameters.Direct.LEFT, !isInAnim);
            animatedImageObject.setAnimationType(VisualM.AnimationType.EXPAND, animObj);
            animatedImageObject.setShowRectangle(baseRect, baseRect);
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            animatedImageObject.setShowRectangle(baseRect, baseRect);
        } else {
            animatedImageObject.setShowRectangle(baseRect, baseRect);
        }
    }

}
