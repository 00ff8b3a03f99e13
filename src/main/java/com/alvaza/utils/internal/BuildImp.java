package com.alvaza.utils.internal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.result.MediaResult;
import com.alvaza.utils.internal.result.RectResult;

import java.util.ArrayList;
import java.util.List;

public class BuildImp {
    private static final String TAG = "BuildImp";



    public static ImageObject createImageObject(boolean isExport, MediaObject mediaObject, Rect sceneRect, Rect outputRect, int mediaType, boolean fixAlpha) {

        // Scene and preview rects are recorded on the internal object only in preview; the media
        // type is set before the internal object creates the image object.
        if (!isExport) {
            mediaObject.getInternalObj().setSceneRect(sceneRect);
            mediaObject.getInternalObj().setPreviewRect(outputRect);
        }
        mediaObject.getInternalObj().setMediaType(mediaType);
        ImageObject imageObject = null;
        imageObject = mediaObject.getInternalObj().createImageObject();
        imageObject.setAnimationType(VisualM.AnimationType.STATIC);
        // A video gets the software-decoder flag, the constant speed with its pitch-hold setting,
        // and then the speed curve points. The trim range is applied only when start < end, so a 0
        // to 0 trim leaves it unset.
        if (imageObject instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) imageObject;
            videoObject.enableForceSW(mediaObject.isForceSWDecoder());
            videoObject.setSpeed(mediaObject.getSpeed(), mediaObject.getSpeedHoldPitch());
            videoObject.setSpeed(mediaObject.getSpeedCurvePoints());

            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                imageObject.setTimeRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
            }

        } else {
            imageObject.setSpeed(mediaObject.getSpeed());

        }
        if (fixAlpha) {
            AlvaZaUtils.setAlpha(mediaObject, imageObject);
        }

        float disAsp;
        // Display aspect is scene width over height, e.g. 1920x1080 gives about 1.778; a null or
        // empty rect uses 1.
        if (sceneRect != null && !sceneRect.isEmpty()) {
            disAsp = sceneRect.width() / (sceneRect.height() + 0f);
        } else {
            disAsp = 1f;
        }
        mediaObject.bindImageObjectInternal(imageObject, disAsp);
        imageObject.enableRepeat(true);
        imageObject.setLayoutMode(0);
        return imageObject;
    }


    public static MediaResult fixMediaAnim(boolean isExport, MediaObject mediaObject,
                                           ImageObject imageObject, Rect sceneRect, Rect output, VisualM target) {
        // The show rect is computed before the animation. Only preview keeps its RectF on the
        // internal object, but both modes attach it to the result.
        RectResult rectResult = ApplyMediaHelper.fixMediaShowRect(isExport, mediaObject, imageObject, false, sceneRect, output);
        MediaResult mediaResult = applyAnim(mediaObject, output, target);
        if (!isExport) {
            mediaObject.getInternalObj().setShowRectF(rectResult.getRectF());
        }


        mediaResult.setResult(rectResult);
        return mediaResult;
    }

    private static MediaResult applyAnim(MediaObject mediaObject, Rect output, VisualM target) {
        // Builds keyframes only from the first animation group. hasAnim is stored on the internal
        // object, where doMediaObjectImp and doMediaObject read it back.
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        boolean hasAnim = animGroupList != null && animGroupList.size() > 0;
        MediaResult mediaResult = new MediaResult(hasAnim);
        mediaObject.getInternalObj().setHasAnim(hasAnim);
        boolean isMGroup = target instanceof MGroup;
        // Old keyframes and show quads are cleared so a rebuild starts empty, and blending is
        // always turned on.
        if (isMGroup) {
            ((MGroup) target).setKeyFrames(null);
        }
        target.removeShowQuad2List();
        target.setBlendEnabled(true);

        if (hasAnim) {
            AnimationGroup animationGroup = animGroupList.get(0);
            List<AnimationObject> animationObjectList = animationGroup.getAnimationObjectList();
            int size = animationObjectList.size();
            float lineDu;

            // Animation length comes from the group's line duration when the media timeline is
            // unset or invalid, and from the media duration if that is 0. Otherwise it is to -
            // from, e.g. 2.0 to 5.0 gives 3.0.
            if (mediaObject.getTimelineFrom() < 0 || mediaObject.getTimelineTo() <= mediaObject.getTimelineFrom()) {

                lineDu = animationGroup.getLineDuration();
                if (lineDu == 0f) {
                    lineDu = mediaObject.getDuration();
                }
            } else {
                lineDu = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();

            }
            final List<VisualM.KeyFrame> keyFrames = new ArrayList<>();
            AnimationObject firstObject = animationObjectList.get(0);
            // The first object's isShowByRectF choice sets the frame type for all objects: rect
            // frames scaled to the output size, or four-corner quads.
            if (firstObject.isShowByRectF()) {
                BaseVirtual.Size outSize = new BaseVirtual.Size(output.width(), output.height());

                AnimationObject animObject;
                for (int i = 0; i < size; i++) {
                    animObject = animationObjectList.get(i);

                    // Stops at the first keyframe outside [0, lineDu] and keeps the earlier ones;
                    // with lineDu 3 and times 0, 2, 4, 1, only 0 and 2 are kept.
                    if (animObject.getAtTime() < 0 || animObject.getAtTime() > lineDu) {
                        Log.e(TAG, "fixMediaAnim: please check  AnimationObject.setAtTime(float)！");
                        break;
                    }
                    keyFrames.add(createRectFrame(animObject, outSize));
                }
            } else {
                AnimationObject animObject;
                for (int i = 0; i < size; i++) {
                    animObject = animationObjectList.get(i);

                    if (animObject.getAtTime() < 0 || animObject.getAtTime() > lineDu) {
                        Log.e(TAG, "fixMediaAnim: please check  AnimationObject.setAtTime(float)！");
                        break;
                    }
                    keyFrames.add(createPointFFrame(animObject));

                }
            }

            // Only an MGroup target receives the frames; an ImageObject target gets none.
            if (isMGroup) {
                ((MGroup) target).setKeyFrames(keyFrames);
            }

        }
        return mediaResult;
    }

    public static MediaResult fixGroup(MediaObject mediaObject, MGroup etcGroup, ImageObject imageObject, Rect outRect, Rect sceneRect) {
        // Resets trim and timeline first, then runs the show rect and animation in preview mode
        // with the group as the target.
        updateTimeLine(mediaObject, imageObject);

        return fixMediaAnim(false, mediaObject, imageObject, sceneRect, outRect, etcGroup);
    }


    public static MediaResult fixGroup(MediaObject mediaObject, ImageObject imageObject, Rect outRect, Rect sceneRect) {
        updateTimeLine(mediaObject, imageObject);

        return fixMediaAnim(false, mediaObject, imageObject, sceneRect, outRect, imageObject);

    }

    public static void updateTimeLine(MediaObject mediaObject, ImageObject imageObject) {

        // Trim is applied to videos and motion images, and only when start < end.
        if (imageObject instanceof VideoObject || mediaObject.isMotionImage()) {
            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                imageObject.setTimeRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
            }

        }
        // The timeline range always starts at 0. It uses the duration when the media timeline is
        // invalid and the line duration otherwise.
        if (mediaObject.getTimelineFrom() < 0 || mediaObject.getTimelineFrom() >= mediaObject.getTimelineTo()) {
            imageObject.setTimelineRange(0, MiscUtils.s2ms(mediaObject.getDuration()));

        } else {
            imageObject.setTimelineRange(0, MiscUtils.s2ms(mediaObject.getLineDuration()));
        }

    }


    private static PointF copyPointF(PointF etcPointF) {
        // A new PointF is made each time, so the keyframe never shares a point object with the
        // AnimationObject.
        return new PointF(etcPointF.x, etcPointF.y);
    }

    private static VisualM.KeyFrame createRectFrame(AnimationObject animationObject, BaseVirtual.Size size) {
        // Time goes through s2ms, the rect is mapped to the output size by AnimHelper.fixShow,
        // rotation is passed as given, and alpha goes through getAlphaValue.
        VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(
                MiscUtils.s2ms(animationObject.getAtTime()),
                AnimHelper.fixShow(animationObject.getRectPosition(), size),
                animationObject.getRotate());
        keyFrame.setAlpha(AlvaZaUtils.getAlphaValue(animationObject.getAlpha()));
        return keyFrame;

    }

    private static VisualM.KeyFrame createPointFFrame(AnimationObject animationObject) {
        // Corners are passed in the order lt, rt, lb, rb; quad frames take no rotation argument.
        VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(animationObject.getAtTime()),
                new Quad2(
                        copyPointF(animationObject.getLt()),
                        copyPointF(animationObject.getRt()),
                        copyPointF(animationObject.getLb()),
                        copyPointF(animationObject.getRb())
                ));

        keyFrame.setAlpha(AlvaZaUtils.getAlphaValue(animationObject.getAlpha()));
        return keyFrame;

    }


    /**
     * hdr 修复透明度
     */
    public static void copyParam2HDRImageObject(ImageObject alphaTarget, ImageObject imageObject, float alpha) {
        // The clip covers the whole image at start and end. Show rects are copied from alphaTarget
        // as new Rect instances, along with its flip and timeline.
        Rect rect = new Rect(0, 0, imageObject.getWidth(), imageObject.getHeight());
        imageObject.setClipRectangle(new Rect(rect), new Rect(rect));
        imageObject.setShowRectangle(new Rect(alphaTarget.getShowRectangleStart()), new Rect(alphaTarget.getShowRectangleEnd()));

        imageObject.setFlipType(alphaTarget.getFlipType());

        imageObject.setTimelineRange(alphaTarget.getTimelineFrom(), alphaTarget.getTimelineTo());
        imageObject.setAnimationType(VisualM.AnimationType.STATIC);
        imageObject.enableRepeat(true);
        imageObject.setLayoutMode(0);
        // Blending is on only for alpha below 1, e.g. 0.5 blends and 1 does not; blend-one mode is
        // set in both cases.
        if (alpha < 1) {
            imageObject.setBlendEnabled(true);
        } else {
            imageObject.setBlendEnabled(false);
        }
        AlvaZaUtils.setAlpha(imageObject, alpha);
        imageObject.setBlendOneMode(true);
    }
}
