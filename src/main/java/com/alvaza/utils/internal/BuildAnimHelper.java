/*
 * Turns one public MediaObject into the editor's internal visual and audio objects and adds them
 * to the main, sub or background track lists the caller passes in. doMediaObject is the public
 * entry point. It picks a build path from the permutation mode, the timeline direction, image
 * versus video, whether animation groups exist and whether a time effect is present, then hands
 * clip creation to ImageObjectUtils, BuildImp, MirrorHelper and AnimHelper. onMediaGroupImp wraps
 * forward-timeline clips in an MGroup and sets its range, while doMediaObjectImp handles the
 * linear forward case. Audio goes into two caller-owned lists held as fields, and timeline values
 * are converted from the media's seconds with MiscUtils.s2ms.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.model.Result;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.result.MediaResult;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
@Deprecated
public class BuildAnimHelper {
    private static final String TAG = "BuildAnimHelper";
    private Context mContext;
    private EnhanceVideoEditor.Size mOutputSize;
    private int mExportDuration;
    /**
     * Caller-owned list that receives stand-alone AudioObjects made by createVideoAudio for
     * animated, unmuted videos; this class only appends to it.
     */
    private List<AudioObject> mAddedOriginalAudioList;
    //原始音频列表
    private List<VideoObject> mOriginalAudioList;
    /**
     * Passed to PitchUtils.fixMusicFilterType and the video builders so every audio object made
     * here gets the same effect settings.
     */
    private AudioEffectConfig mAudioEffectConfig;

    /**
     * Stores references only; both lists stay shared with the caller, so objects added during
     * doMediaObject are visible to it afterwards.
     */
    public BuildAnimHelper(Context context, EnhanceVideoEditor.Size outputSizeSize, List<VideoObject> originalAudioList,
                           int exportDuration, AudioEffectConfig audioEffectConfig,
                           List<AudioObject> addedOriginalAudioList) {
        mContext = context;
        this.mOutputSize = outputSizeSize;
        this.mOriginalAudioList = originalAudioList;
        this.mExportDuration = exportDuration;
        this.mAudioEffectConfig = audioEffectConfig;
        mAddedOriginalAudioList = addedOriginalAudioList;
    }

    /**
     * Builds one media item and returns its timeline length in ms, or 0 if nothing was built (for
     * example, all animation groups invalid). updateTime is the main track position before this
     * item, and totalMainTime and totalSubTime are offsets used for sub-track ranges and audio.
     * Visuals land in mainVideoList, subVideoList or inside the media's child group, depending on
     * the path taken.
     */
    public int doMediaObject(final MediaObject media, int updateTime, boolean forwardTimeline, PermutationMode mode, int lastVirtual, boolean isVirtual, Rect input, List<VisualM> mainVideoList, int totalMainTime, List<VisualM> subVideoList, int totalSubTime, List<VisualM> bgVisualList) {
        // A group range is computed relative to the sub track when the timeline is forward or when
        // more than one animation group exists.
        boolean supportGroup = forwardTimeline;
        int duration = 0;
        // Resets the internal object's media type before building; the paths below do not set it
        // again here.
        media.getInternalObj().setMediaType(0);

        final List<AnimationGroup> animationGroups = media.getAnimGroupList();
        // True when there are no animation groups, i.e. the no-animation path is taken; the name
        // reads inverted.
        boolean animationGroupCheck = !(null != animationGroups && animationGroups.size() != 0);
        if (!animationGroupCheck && animationGroups.size() > 1)
            supportGroup = true;

        // 1 marks a time effect (an EffectType between SLOW and REVERSE by ordinal); it forces the
        // non-forward no-animation path and the post-processing at the end.
        int checkResult = 0;
        List<VisualM> colorModeList = null;

        //具有时间特效的list
        if (null != media.getEffectInfos() && media.getEffectInfos().size() > 0) {
            ArrayList<EffectInfo> effects = media.getEffectInfos();
            for (EffectInfo effect : effects) {
                EffectType type = effect.getEffectType();
                if (null != type) {
                    if (type.ordinal() >= EffectType.SLOW.ordinal() && type.ordinal() <= EffectType.REVERSE.ordinal()) {
                        // A time effect overrides any animation groups. Building goes through the
                        // no-animation path on a non-forward timeline, and the clips collect in
                        // colorModeList instead of the caller's lists. Because of that,
                        // checkResult == 1 always means colorModeList is non-null.
                        colorModeList = new ArrayList<>();
                        animationGroupCheck = true;
                        forwardTimeline = false;
                        checkResult = 1;
                        break;
                    }
                }
            }
        }

        // Full output frame, used as the destination rectangle for every clip built below.
        final Rect output = new Rect(0, 0, mOutputSize.width, mOutputSize.height);
        int modeMainDuration = 0;
        // Defaults to the sub track total so paths that don't compute it still pass a sensible end
        // point to onMediaGroupImp.
        int modeSubDuration = totalMainTime;

        // Linear forward path: one ImageObject, optionally wrapped in a child group, built by
        // doMediaObjectImp; never reached with a time effect, since that clears forwardTimeline.
        if (mode == PermutationMode.LINEAR_MODE && forwardTimeline) {
            MediaResult tmpResult = doMediaObjectImp(isVirtual, media, input, output, mOriginalAudioList);
            MGroup childGroup = media.getInternalObj().getChildGroup();
            if (null != childGroup) {
                // Duration is the end of the built object's timeline range, which doMediaObjectImp
                // set to 0..media duration, so it equals the media duration in ms.
                duration = childGroup.getTimelineTo();
                MirrorHelper.applyChildGroupEffect(media, duration, childGroup, tmpResult.getResult(), !media.getInternalObj().isHasAnim());
                // Alpha is applied here only when no keyframe animation was produced, so keyframe
                // alpha is not overwritten.
                if (!tmpResult.hasKeyFrame()) {
                    AlvaZaUtils.setAlpha(media, childGroup);
                }
            } else {
                ImageObject imp = media.getBindedImageObject();
                duration = imp.getTimelineTo();
                MirrorHelper.applyChildGroupEffect(media, duration, imp, tmpResult.getResult(), true);
                AlvaZaUtils.setAlpha(media, imp);
            }

            if (mode == PermutationMode.LINEAR_MODE) {
                // modeMainDuration is the main track total after this item, e.g. updateTime 2000
                // and duration 3000 give 5000.
                modeMainDuration = updateTime + duration;
            } else {
                modeMainDuration = updateTime;
            }

            // A virtual item keeps no child group reference on the media; a real one records the
            // keyframe flag and turns on blending for its group.
            if (isVirtual) {
                media.setChildGroup(null);
            } else {
                media.getInternalObj().setHasKeyFrame(tmpResult.hasKeyFrame());
                if (null != childGroup) {
                    childGroup.setBlendEnabled(true);
                }
            }

            // Grouped results go to the main track; a bare image object goes to the sub track.
            if (null != childGroup) {
                mainVideoList.add(childGroup);
            } else {
                subVideoList.add(media.getBindedImageObject());
            }
        } else {
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // Image with no animation groups: one clip built by createNoAnimImage, wrapped in
                // a group when the timeline is forward.
                if (animationGroupCheck) {
                    if (forwardTimeline) {
                        ArrayList<VisualM> tmpList = new ArrayList<>();
                        //创建片段
                        Result result = ImageObjectUtils.createNoAnimImage(mContext, tmpList, mode, media, updateTime, mExportDuration, lastVirtual,
                                true, isVirtual, input, output, totalMainTime);
                        duration = result.getTimelineTotal();
                        if (mode == PermutationMode.LINEAR_MODE) {
                            modeMainDuration = updateTime + duration;
                            // In linear mode the sub track end also moves by the same duration,
                            // e.g. totalMainTime 5000 and duration 3000 give 8000.
                            modeSubDuration = totalMainTime + duration;
                        } else {
                            modeMainDuration = updateTime;
                        }
                        onMediaGroupImp(supportGroup, forwardTimeline, forwardTimeline ? mainVideoList : bgVisualList, tmpList, modeMainDuration,
                                modeSubDuration, media, mode, duration, result.getShowRectStart());
                    } else {
                        // Non-forward images are added straight to a track list without a group;
                        // with a time effect they go to colorModeList first so TimeEffectUtils can
                        // rework them.
                        if (checkResult == 1) {
                            Result result = ImageObjectUtils.createNoAnimImage(mContext, colorModeList, mode, media, updateTime, mExportDuration, lastVirtual,
                                    false, isVirtual, input, output, totalMainTime);
                            duration = result.getTimelineTotal();
                            // Only the clip just appended (the list's last element) gets the media
                            // animation, sized to that clip's own timeline span.
                            if (media.existsAnimation() && colorModeList.size() > 0) {
                                VisualM visualM = colorModeList.get(colorModeList.size() - 1);
                                fixMediaAnim(media, visualM);
                            }
                        } else {
                            Result result = ImageObjectUtils.createNoAnimImage(mContext, subVideoList, mode, media, updateTime, mExportDuration, lastVirtual,
                                    false, isVirtual, input, output, totalMainTime);
                            duration = result.getTimelineTotal();
                            if (media.existsAnimation() && subVideoList.size() > 0) {
                                VisualM visualM = subVideoList.get(subVideoList.size() - 1);
                                fixMediaAnim(media, visualM);
                            }
                        }
                        if (mode == PermutationMode.LINEAR_MODE) {
                            modeMainDuration = updateTime + duration;
                        } else {
                            modeMainDuration = updateTime;
                        }
                    }
                } else {
                    // Image with animation groups: each valid group adds its own clips and the
                    // item lasts as long as the longest group.
                    int animationGroupsSize = animationGroups.size();
                    ArrayList<VisualM> tmpList = new ArrayList<>();
                    for (int index = 0; index < animationGroupsSize; index++) {
                        int tmpDuration;
                        final AnimationGroup animGroup = animationGroups.get(index);
                        if (animGroup.isValid()) {
                            List<AnimationObject> animationObjects = animGroup.getAnimationObjectList();
                            AnimationObject animationObject = animationObjects.get(0);
                            // The first animation object decides the builder, point-based or
                            // rectangle-based, for the whole group.
                            if (!animationObject.isShowByRectF()) {
                                // Forward timelines collect clips in tmpList for grouping;
                                // otherwise clips go straight onto the sub track.
                                List<VisualM> dstVisualList = forwardTimeline ? tmpList : subVideoList;
                                tmpDuration = ImageObjectUtils.createPointFImage(isVirtual, dstVisualList, mode, media, animGroup, mExportDuration, lastVirtual, forwardTimeline,
                                        updateTime, totalMainTime, input);
                            } else {
                                List<VisualM> dstVisualList = forwardTimeline ? tmpList : subVideoList;
                                tmpDuration = ImageObjectUtils.createRectFImage(isVirtual, dstVisualList, mode, media, animGroup, forwardTimeline, totalMainTime, input);
                            }
                            // Taking the maximum lets groups overlap: spans of 3000 and 4500 give
                            // a duration of 4500.
                            duration = Math.max(duration, tmpDuration);
                        }
                    }
                    if (mode == PermutationMode.LINEAR_MODE) {
                        modeMainDuration = updateTime + duration;
                        modeSubDuration = totalMainTime + duration;
                    } else {
                        modeMainDuration = updateTime;
                    }
                    // For a non-forward timeline this call returns at once, since those clips were
                    // already added to subVideoList.
                    onMediaGroupImp(supportGroup, forwardTimeline, mainVideoList, tmpList, modeMainDuration, modeSubDuration, media, mode, duration, null);
                }
            } else {
                // Video paths mirror the image paths above, but pass mOriginalAudioList and the
                // audio config to the builders so the clip's own sound is registered.
                if (animationGroupCheck) {
                    if (forwardTimeline) {
                        ArrayList<VisualM> tmpList = new ArrayList<>();
                        Result result = ImageObjectUtils.createNoAnimVideo(mContext, tmpList, mOriginalAudioList, mode, media, updateTime, mExportDuration, lastVirtual,
                                true, isVirtual, totalMainTime, input, output, mAudioEffectConfig);
                        duration = result.getTimelineTotal();
                        if (mode == PermutationMode.LINEAR_MODE) {
                            modeMainDuration = updateTime + duration;
                        } else {
                            modeMainDuration = updateTime;
                        }
                        // Unlike the image path, this call passes updateTime and totalMainTime as
                        // the track totals rather than modeMainDuration and modeSubDuration.
                        onMediaGroupImp(supportGroup, forwardTimeline, forwardTimeline ? mainVideoList : bgVisualList, tmpList, updateTime, totalMainTime, media, mode, duration, result.getShowRectStart());

                    } else {
                        if (checkResult == 1) {
                            Result result = ImageObjectUtils.createNoAnimVideo(mContext, colorModeList, mOriginalAudioList, mode, media, updateTime, mExportDuration, lastVirtual,
                                    false, isVirtual, totalMainTime, input, output, mAudioEffectConfig);
                            duration = result.getTimelineTotal();
                            if (media.existsAnimation() && colorModeList.size() > 0) {
                                VisualM visualM = colorModeList.get(colorModeList.size() - 1);
                                fixMediaAnim(media, visualM);
                            }
                        } else {
                            Result result = ImageObjectUtils.createNoAnimVideo(mContext, subVideoList, mOriginalAudioList, mode, media, updateTime, mExportDuration, lastVirtual,
                                    false, isVirtual, totalMainTime, input, output, mAudioEffectConfig);
                            duration = result.getTimelineTotal();
                            if (media.existsAnimation() && subVideoList.size() > 0) {
                                VisualM visualM = subVideoList.get(subVideoList.size() - 1);
                                fixMediaAnim(media, visualM);
                            }
                        }
                        if (mode == PermutationMode.LINEAR_MODE) {
                            modeMainDuration = updateTime + duration;
                        } else {
                            modeMainDuration = updateTime;
                        }
                    }
                } else {
                    // Video with animation groups: the clips are built per group, and the sound is
                    // produced as a separate AudioObject below rather than through the video
                    // clips.
                    int animationGroupsSize = animationGroups.size();
                    int tmpDuration = 0;
                    List<VisualM> imageList = new ArrayList<>();
                    List<VisualM> dstVisualList;
                    // Read before the loop; a muted video gets no separate audio object.
                    boolean hasMuted = media.isAudioMute();

                    for (int index = 0; index < animationGroupsSize; index++) {
                        final AnimationGroup animGroup = animationGroups.get(index);
                        if (animGroup.isValid()) {
                            List<AnimationObject> animationObjects = animGroup.getAnimationObjectList();
                            AnimationObject animationObject = animationObjects.get(0);
                            if (!animationObject.isShowByRectF()) {
                                dstVisualList = forwardTimeline ? imageList : subVideoList;
                                tmpDuration = ImageObjectUtils.createPointFVideo(isVirtual, dstVisualList, mOriginalAudioList, mode, media, animGroup,
                                        updateTime, mExportDuration, lastVirtual,
                                        forwardTimeline, totalMainTime, input);
                            } else {
                                dstVisualList = forwardTimeline ? imageList : subVideoList;
                                tmpDuration = ImageObjectUtils.createRectFVideo(isVirtual, dstVisualList, mOriginalAudioList, mode, media, animGroup,
                                        forwardTimeline, totalMainTime, input);
                            }
                            duration = Math.max(duration, tmpDuration);
                        }
                    }
                    if (!hasMuted) {
                        AudioObject audioObject;
                        // An explicit media timeline range places the audio at totalSubTime plus
                        // that range; otherwise it starts after the main total, e.g. totalSubTime
                        // 0, totalMainTime 5000, duration 3000 gives 5000..8000.
                        if (media.getTimelineFrom() < media.getTimelineTo()) {
                            audioObject = createVideoAudio(media, totalSubTime + MiscUtils.s2ms(media.getTimelineFrom()),
                                    totalSubTime + MiscUtils.s2ms(media.getTimelineTo()));
                        } else {
                            audioObject = createVideoAudio(media, totalSubTime + totalMainTime,
                                    totalSubTime + totalMainTime + duration);
                        }
                        // createVideoAudio returns null when the path does not yield an
                        // AudioObject, so nothing is added then.
                        if (null != audioObject) {
                            mAddedOriginalAudioList.add(audioObject);
                        }
                    }
                    if (mode == PermutationMode.LINEAR_MODE) {
                        modeMainDuration = updateTime + duration;
                        modeSubDuration = totalMainTime + duration;
                    } else {
                        modeMainDuration = updateTime;
                    }
                    onMediaGroupImp(supportGroup, forwardTimeline, mainVideoList, imageList, modeMainDuration, modeSubDuration, media, mode, duration, null);
                }
            }
        }

        // Passes the item's start and end on the main track, converted back to seconds, for every
        // path taken.
        media.getInternalObj().fixLineForVirtual(MiscUtils.ms2s(updateTime), MiscUtils.ms2s(modeMainDuration));

        //具有时间特效
        if (checkResult == 1) {
            List<EffectResource> effectResouces = media.getInternalObj().getEffectResouces();
            if (null != effectResouces) {
                int size = effectResouces.size();
                if (size > 0) {
                    // Aspect ratio of the input frame, e.g. a 1920x1080 input gives about 1.78,
                    // passed to every time effect parse.
                    float ratio = input.width() / ((float) input.height());
                    for (int index = 0; index < size; index++) {
                        EffectResource effectResource = effectResouces.get(index);
                        // Only time effect resources are applied here; other effect types in the
                        // list are skipped.
                        if (effectResource.getEffectType().ordinal() >= EffectType.SLOW.ordinal()
                                && effectResource.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                            TimeEffectUtils.parseEffect(media, ratio, effectResource, colorModeList, effectResource.getExtraArgs());
                        }
                    }
                }
            }
            // The reworked clips join the sub track only now, after every time effect has been
            // applied.
            subVideoList.addAll(colorModeList);
        }
        return duration;
    }

    /**
     * Wraps the clips in tmpList into one MGroup, sets its timeline range, display rectangle,
     * flip, animation and angle, makes it the media's child group and appends it to dstVideoList.
     * It does nothing for a non-forward timeline, and with an empty or null list it only logs,
     * leaving the media's child group unchanged.
     */
    private void onMediaGroupImp(boolean supportGroup, boolean forwardTimeline, List<VisualM> dstVideoList,
                                 List<VisualM> tmpList, int mainTrackTotal, int totalSubTrackTime,
                                 MediaObject mediaObject, PermutationMode mode, int timelineTotal, RectF pointF) {
        if (!forwardTimeline) return;
        if (null != tmpList && tmpList.size() > 0) {
            float lineDuration = mediaObject.getLineDuration();
            // A positive line duration on the media overrides the built length, e.g. 2.5 becomes
            // 2500.
            if (lineDuration > 0) {
                timelineTotal = MiscUtils.s2ms(lineDuration);
            }
            MGroup group = new MGroup(tmpList);
            // Merged media loading is turned on only for video groups holding more than one clip.
            group.enableMergeMediaLoad(mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && tmpList.size() > 1);

            // Sub-track placement: combination mode uses the media's own range or starts at 0;
            // otherwise the group ends at totalSubTrackTime, e.g. 8000 with a length of 3000 gives
            // 5000..8000.
            if (supportGroup) {
                if (mode == PermutationMode.COMBINATION_MODE) {
                    if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                        group.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    } else {
                        group.setTimelineRange(0, timelineTotal);
                    }
                } else {
                    if (lineDuration > 0) {
                        group.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    } else {
                        group.setTimelineRange(totalSubTrackTime - timelineTotal, totalSubTrackTime);
                    }
                }
            } else {
                // Main-track placement: combination mode offsets by mainTrackTotal; otherwise the
                // group ends at mainTrackTotal, e.g. 5000 with a length of 3000 gives 2000..5000.
                if (mode == PermutationMode.COMBINATION_MODE) {
                    if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                        group.setTimelineRange(mainTrackTotal + MiscUtils.s2ms(mediaObject.getTimelineFrom()), mainTrackTotal + MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    } else {
                        group.setTimelineRange(mainTrackTotal, mainTrackTotal + timelineTotal);
                    }
                } else {
                    if (lineDuration > 0) {
                        group.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    } else {
                        group.setTimelineRange(mainTrackTotal - timelineTotal, mainTrackTotal);
                    }
                }
            }
            // The start rectangle from the no-animation builders is applied only when present and
            // non-empty; the animated paths pass null.
            if (null != pointF && !pointF.isEmpty()) {
                group.setShowRectangle(pointF);
            }
            MirrorHelper.fixMediaFlipType(group, mediaObject);

            if (mediaObject.existsAnimation()) {
                fixMediaAnim(mediaObject, group);
            }
            group.setShowAngle(mediaObject.getShowAngle());
            // Setting the child group here is what later lets the caller and the animation code
            // find this group from the media.
            mediaObject.setChildGroup(group);

            dstVideoList.add(group);
        } else {
            Log.e(TAG, "onMediaGroupImp:  list：" + tmpList);
        }
    }

    private MediaResult doMediaObjectImp(boolean isVirtual, final MediaObject media, Rect input, Rect output, List<VideoObject> originalAudioList) {
        ImageObject imageObject = BuildImp.createImageObject(isVirtual, media, input, output, 0, false);

        List<AnimationGroup> animationGroups = media.getAnimGroupList();
        boolean isDst = null != animationGroups && animationGroups.size() > 0;
        // Having any animation group forces a child group, so the animation is applied to the
        // group rather than the image.
        if (isDst) {
            media.enableChildGroup(true);
        }

        MGroup group = null;
        MediaResult result;
        if (media.isChildGroupEnabled()) {
            group = new MGroup();
            // The last argument is the target of the animation: the new group when grouping is
            // enabled, otherwise the image object itself.
            result = BuildImp.fixMediaAnim(isVirtual, media, imageObject, input, output, group);
        } else {
            result = BuildImp.fixMediaAnim(isVirtual, media, imageObject, input, output, imageObject);
        }

        if (null != group) {
            // When the internal object has animation the image's own angle is set to 0; otherwise
            // the group takes the media's show angle.
            if (media.getInternalObj().isHasAnim()) {
                imageObject.setShowAngle(0);
            } else {
                group.setShowAngle(media.getShowAngle());
            }
            group.addChild(imageObject);
            group.setTimelineRange(0, MiscUtils.s2ms(media.getDuration()));
        } else {
            imageObject.setTimelineRange(0, MiscUtils.s2ms(media.getDuration()));
        }
        // Called even when group is null, so a media without grouping has its child group cleared.
        media.setChildGroup(group);

        if (media.isHasAudio() && imageObject instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) imageObject;
            videoObject.setAudioMute(media.isAudioMute());
            if (!media.isAudioMute()) {
                // Audio type 2, the pitch and filter settings and the mix factors are only set for
                // unmuted video, the same case that adds it to the original audio list.
                videoObject.setAudioType(2);
                PitchUtils.fixMusicFilterType(videoObject, media, mAudioEffectConfig);
                videoObject.setMixFactor(media.getMixFactor());
                videoObject.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(media.getMixFactorPoints()));
                originalAudioList.add(videoObject);
            }
        }
        return result;
    }

    /**
     * Applies the media animation to a visual, using the visual's own timeline span as the
     * animation length, e.g. a range of 2000..5000 gives 3000.
     */
    void fixMediaAnim(MediaObject media, VisualM imageObject) {
        AnimHelper.fixMediaAnim(media, imageObject, (imageObject.getTimelineTo() - imageObject.getTimelineFrom()));
    }

    /**
     * Creates a separate AudioObject from the media file, trimmed to the media's trim window and
     * placed at the given timeline range. It returns null when the created object is not an
     * AudioObject.
     */
    AudioObject createVideoAudio(MediaObject media, int timelineFrom, int timelineTo) {
        MediaObject2 audio = EnhanceVideoEditor.createMediaObject(null, media.getMediaPath(), true);
        if (audio instanceof AudioObject) {
            AudioObject videoAudio = (AudioObject) audio;
            videoAudio.setTimeRange(MiscUtils.s2ms(media.getTrimStart()), MiscUtils.s2ms(media.getTrimEnd()));
            videoAudio.setTimelineRange(timelineFrom, timelineTo);
            // Effects, mix, speed and fade are set only for a positive range or the empty 0..0
            // range; any other range still returns the object, but unconfigured.
            if (videoAudio.getTimelineFrom() < videoAudio.getTimelineTo()
                    || (videoAudio.getTimelineTo() == videoAudio.getTimelineFrom()) && videoAudio.getTimelineFrom() == 0) {

                PitchUtils.fixMusicFilterType(videoAudio, media, mAudioEffectConfig);
                videoAudio.setMixFactor(media.getMixFactor());
                videoAudio.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(media.getMixFactorPoints()));
                // Constant speed with its pitch-hold flag is set first, then the speed curve
                // points are set.
                videoAudio.setSpeed(media.getSpeed(), media.getSpeedHoldPitch());
                videoAudio.setSpeed(media.getSpeedCurvePoints());
                videoAudio.setFadeInOut(100, 100);
            }
            return videoAudio;
        }
        return null;
    }
}
