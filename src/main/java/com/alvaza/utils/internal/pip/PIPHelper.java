/*
 * Builds the render-tree node for one picture-in-picture media object. The media is wrapped in an
 * image object, and when that object is an unmuted video it is also added to the caller's audio
 * list. An HDR companion may be attached, and the image object is either nested in a child group
 * or used directly. The layout and keyframe data from BuildImp.fixGroup feed MirrorHelper's
 * child-group effect and decide whether a static alpha is applied. The result hangs under either
 * the bound scene's group or a new root spanning the object's timeline, and that root is stored on
 * the media object's internal object.
 */
package com.alvaza.utils.internal.pip;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.BuildImp;
import com.alvaza.utils.internal.MirrorHelper;
import com.alvaza.utils.internal.PitchUtils;
import com.alvaza.utils.internal.AlvaZaUtils;
import com.alvaza.utils.internal.result.MediaResult;

import java.util.List;

/**
 * 画中画的辅助类
 *
 */
public class PIPHelper {
    private static final String TAG = "PIPHelper";

    /**
     * 将MediaObject 转成 MGroup
     */
    public static MGroup mediaObjectToMGroup(MediaObject mediaObject, List<VideoObject> audioList, EnhanceVideoEditor.Size size, AudioEffectConfig effectConfig) {
        // dst is a separate Rect with the same full-output bounds, so the builders below receive
        // two distinct rectangle instances.
        Rect dstRect = new Rect(0, 0, size.width, size.height);
        Rect dst = new Rect(dstRect);

        boolean hasAnimation = false;

        ImageObject obj = BuildImp.createImageObject(false, mediaObject, dstRect, dst, 1, false);
        List<AnimationGroup> animationList = mediaObject.getAnimGroupList();
        // Any non-empty animation group list marks the object as animated, which later resets its
        // static angle and rectangle and changes the flag passed to MirrorHelper.
        if (animationList != null && animationList.size() > 0) {
            hasAnimation = true;
        }
        if (mediaObject.isHasAudio()) {
            // Audio setup applies only when the built object is a VideoObject; other image objects
            // ignore the media's audio flags.
            if (obj instanceof VideoObject) {
                VideoObject videoObject = (VideoObject) obj;
                // Type is 2 for an independent mix factor and 0 otherwise, but an unmuted object
                // is set to 2 again just below, so this choice only lasts when muted.
                videoObject.setAudioType(mediaObject.isIndependentMixFactor() ? 2 : 0);
                videoObject.setAudioMute(mediaObject.isAudioMute());
                if (!mediaObject.isAudioMute()) {
                    videoObject.setAudioType(2);
                    PitchUtils.fixMusicFilterType(videoObject, mediaObject, effectConfig);
                    videoObject.setMixFactor(mediaObject.getMixFactor());
                    videoObject.setAudioFadeInOut(MiscUtils.s2ms(mediaObject.getAudioFadeIn()), MiscUtils.s2ms(mediaObject.getAudioFadeOut()));
                    // Only unmuted video objects reach the caller's list; PipUpdateHelper passes
                    // the view's original audio list here.
                    audioList.add(videoObject);
                }
            }
        }

        //HDR
        ImageObject hdrObject = mediaObject.getInternalObj().createHDRImageObject();
        // An HDR companion switches on the child-group path, because the HDR object is added into
        // the compound next to obj.
        if (hdrObject != null) {
            mediaObject.enableChildGroup(true);
        }

        //去讲mediaObject做一下动画变换，处理build时的变换信息
        if (hasAnimation) {
            // Animated objects get angle 0 and both show rectangles set to fresh copies of the
            // full-output rectangle.
            obj.setShowAngle(0);
            obj.setShowRectangle(new Rect(dst), new Rect(dst));
        }

        MGroup compound = null;
        MediaResult mediaResult;
        if (mediaObject.isChildGroupEnabled()) {
            compound = new MGroup();
            compound.enableRepeat(true);
            // Adding 0f forces float division: a 1920x1080 output gives about 1.778, where integer
            // division would give 1.
            compound.setDisAspectRatio(size.width / (size.height + 0f));

            mediaResult = BuildImp.fixGroup(mediaObject, compound, obj, dstRect, dst);
            compound.addChild(obj);
        } else {
            mediaResult = BuildImp.fixGroup(mediaObject, obj, dstRect, dst);
        }
        if (hdrObject != null) {
            // The HDR object copies obj's parameters plus the HDR settings, joins the compound
            // after obj, and is bound to the internal object, whose filters and extra-draw state
            // are then refreshed.
            BuildImp.copyParam2HDRImageObject(obj, hdrObject, mediaObject.getHDR());
            compound.addChild(hdrObject);
            mediaObject.getInternalObj().bindedHDRImageObject(hdrObject);
            mediaObject.getInternalObj().applyFilterChangedForInternalObject();
            mediaObject.getInternalObj().checkExtraDrawEnabled();
        }
        // The child group is cleared here and set again below only on the compound path, so a flat
        // object ends with no child group.
        mediaObject.setChildGroup(null);
        int start = MiscUtils.s2ms(mediaObject.getTimelineFrom());
        int end = MiscUtils.s2ms(mediaObject.getTimelineTo());
        // Milliseconds, e.g. start 2000 and end 5500 give 3500.
        final int duration = end - start;

        mediaObject.getInternalObj().fixLineForVirtual(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());

        //设置容器的动画
        if (compound != null) {
            // The last flag is always true for a flat object, and true for a compound only when
            // the media has no animation.
            MirrorHelper.applyChildGroupEffect(mediaObject, duration, compound, mediaResult.getResult(), !hasAnimation);
        } else {
            MirrorHelper.applyChildGroupEffect(mediaObject, duration, obj, mediaResult.getResult(), true);
        }

        // A static alpha is set only without keyframes, on the compound if one exists and
        // otherwise on obj; the keyframe flag is stored either way.
        if (!mediaResult.hasKeyFrame()) {
            //设置透明度
            if (compound != null) {
                AlvaZaUtils.setAlpha(mediaObject, compound);
            } else {
                AlvaZaUtils.setAlpha(mediaObject, obj);
            }
        }
        mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
        MGroup root = null;
        Scene bindScene = mediaObject.getInternalObj().getBindScene();
        // A scene-bound object reuses the scene's group as root with its range untouched; an
        // unbound object gets a new root limited to start through end in milliseconds.
        if (bindScene != null) {
            root = bindScene.getExtScene().getMGroup();
        } else {
            root = new MGroup();
            root.setDisAspectRatio(size.width / (size.height + 0f));
            root.setTimelineRange(start, end);//范围控制
        }
        if (compound != null) {
            // Only compounds inside a scene root need a range relative to that root; a new root
            // already carries the absolute range.
            if (bindScene != null) {
                applyTimeLine(root, mediaObject, compound);
            }
            mediaObject.setChildGroup(compound);
            root.addChild(compound);
        } else {
            //修改修改为图片本身
            root.addChild(obj);
            if (hdrObject != null) {
                root.addChild(hdrObject);
            }
        }
        // This stored root is what PipUpdateHelper.removeMediaObjectImp removes from the view and
        // recycles for unbound objects.
        mediaObject.getInternalObj().setRootMGroup(root);
        return root;
    }

    /**
     * 时间线叠加
     */
    private static void applyTimeLine(MGroup root, MediaObject mediaObject, MGroup compound) {
        //根容器的起点
        int rootFrom = root.getTimelineFrom();
        // The root's own range is read so the compound's range can be expressed as an offset from
        // the root start.
        int rootTo = root.getTimelineTo();
        // A usable object range needs a non-negative start before its end; otherwise the compound
        // spans the whole root.
        if (mediaObject.getTimelineFrom() >= 0 && mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
            // Example: root 10000 to 20000, and s2ms yields 8000 and 15000; start is max(0, -2000)
            // = 0 and end is min(10000, 5000) = 5000.
            int start = Math.max(0, MiscUtils.s2ms(mediaObject.getTimelineFrom()) - rootFrom);//根据起点微调，确保出现在rootTo内部
            int end = Math.min(rootTo - rootFrom, MiscUtils.s2ms(mediaObject.getTimelineTo()) - rootFrom);//根据终点微调，确保出现在rootTo内部
            compound.setTimelineRange(start, end);
        } else {
            compound.setTimelineRange(0, rootTo - rootFrom);
        }
    }
}
