/*
 * Turns the scene list into a flat list of VisualM nodes for preview or export, one MGroup per
 * scene, and collects unmuted video audio into the shared original-audio list. The constructor
 * reads scenes, that audio list and the audio effect config from the BaseExtVirtual and resets
 * every media's internal object, so it runs before applyTimeEffects2. applyTimeEffects2 walks the
 * scenes and hands each to doScene, which calls doMediaObject for each media. doMediaObject relies
 * on doMediaObjectImp and BuildImp to build the image object, its optional animation group and its
 * audio settings. Time effects whose type lies between SLOW and REVERSE are parsed by
 * TimeEffectUtils into the same lists.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AEFragTimeLineInfo;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.ext.BaseExtVirtual;
import com.alvaza.utils.internal.result.MediaResult;

import java.util.ArrayList;
import java.util.List;

public class BuildHelper {
    public static final int SNAPSHOT_UNKNOW = 0;
    public static final int SNAPSHOT_NORMAL = 1;
    public static final int SNAPSHOT_EXT = 2;
    /**
     * MIN_TRANSITION_DU is a compile-time constant, so it already has its value here although it
     * is declared further down; it is passed through MiscUtils.s2ms, the same call the timeline
     * code uses on second values.
     */
    public static final int MIN_TRANSITION_DU_MS = MiscUtils.s2ms(BuildHelper.MIN_TRANSITION_DU);
    private final String TAG = "BuildHelper";
    private EnhanceVideoEditor.Size mOutputSize;
    /**
     * Aspect ratio asked for by the export config; DEFAULT_EXPORT_CONFIG_ASP (-1) means none was
     * given, which fixSceneRect checks before passing its flag on.
     */
    private float mExprotConfigAsp;
    private boolean isHWEncoder;

    /**
     * Bound used by applyTimeEffects2 to stop adding scenes; 0 means no bound.
     */
    private int mExportDuration;

    /**
     * The same list instance is handed to BuildAnimHelper, and doMediaObjectImp appends every
     * unmuted video to it, so both objects see the audio gathered during a build.
     */
    private List<VideoObject> mOriginalAudioList;
    private List<AudioObject> mAddedOriginalAudioList;
    private ApplyLottieHandler mApplyAEFragHandler;
    private List<EffectResource> mAddedEffectsByVirtual;
    private List<Scene> mAddedScenes;

    private AudioEffectConfig mAudioEffectConfig;

    private BuildAnimHelper mBuildAnimHelper;
    public static final float MIN_TRANSITION_DU = 0.05f;
    public static final float DEFAULT_EXPORT_CONFIG_ASP = -1f;

    public BuildHelper(Context context, EnhanceVideoEditor.Size outputSize,
                       float exprotConfigAsp, boolean useHWEncoder,

                       int exportDuration,
                       List<AudioObject> addedOriginalAudioList,
                       ApplyLottieHandler applyAEFragHandler,
                       List<EffectResource> addedEffectsByVirtual,
                       BaseExtVirtual extVirtual
    ) {
        mOutputSize = outputSize;
        mExprotConfigAsp = exprotConfigAsp;
        isHWEncoder = useHWEncoder;

        mExportDuration = exportDuration;

        // extVirtual supplies the scenes, the original audio list and the audio effect config, so
        // it must not be null.
        mOriginalAudioList = extVirtual.getOriginalAudioList();
        mAudioEffectConfig = extVirtual.getAudioEffectConfig();
        mAddedOriginalAudioList = addedOriginalAudioList;


        mAddedScenes = extVirtual.getAddedScenes();

        mApplyAEFragHandler = applyAEFragHandler;
        mAddedEffectsByVirtual = addedEffectsByVirtual;


        // Every media's internal object is reset before any scene is built; a null scene list or a
        // null media list is skipped.
        if (mAddedScenes != null) {
            for (Scene scene : mAddedScenes) {
                List<MediaObject> mediaObjectList = scene.getAllMedia();
                if (mediaObjectList != null) {
                    for (MediaObject mediaObject : mediaObjectList) {
                        mediaObject.getInternalObj().reset();
                    }
                }
            }
        }

        // The anim helper shares this builder's original-audio list, export duration and audio
        // config.
        mBuildAnimHelper = new BuildAnimHelper(context, outputSize, mOriginalAudioList, exportDuration,
                mAudioEffectConfig, addedOriginalAudioList);

    }


    /**
     * Each built scene adds one MGroup, in scene order. lineTo grows only for an effect-only first
     * scene and is the base given to doScene. sceneDu carries the next scene's start, because
     * doScene's return value, its scene's end, is stored back into it. Example: scene 0 has media
     * and no AE fragment, so it starts at 0; if doScene returns 4000, scene 1 is built starting at
     * 4000.
     */
    public List<VisualM> applyTimeEffects2(boolean isExport, boolean bgEnabled) {
        List<VisualM> visualMList = new ArrayList<>();
        int lineTo = 0;
        // Assumes extVirtual returned a non-null scene list; the constructor's null check does not
        // cover this loop.
        int count = mAddedScenes.size();
        int sceneDu = 0;

        for (int i = 0; i < count; i++) {
            Scene scene = mAddedScenes.get(i);

            // Stops once lineTo reaches a non-zero export duration; with an export of 5000 and
            // lineTo 5000, the remaining scenes are not built.
            if (mExportDuration != 0 && mExportDuration <= lineTo) {
                break;
            }

            List<MediaObject> mediaObjectList = scene.getAllMedia();
            if (i == 0) {
                // A first scene without media holds only an AE fragment; its length comes from the
                // first fragment and is added to lineTo, and no group is built for it.
                if (mediaObjectList == null || mediaObjectList.size() == 0) {// 只有一个特效

                    List<AEFragTimeLineInfo> aeFragTimeLineInfoList = scene.getAllAEFragmentList();
                    if (aeFragTimeLineInfoList != null && aeFragTimeLineInfoList.size() > 0) {
                        AEFragTimeLineInfo aeFragTimeLineInfo = aeFragTimeLineInfoList.get(0);
                        // isZishuo picks the fragment's intrinsic duration, otherwise its end time
                        // is used; both pass through s2ms.
                        if (mApplyAEFragHandler.isZishuo()) {
                            sceneDu = MiscUtils.s2ms(aeFragTimeLineInfo.getIntrinsicDuration());
                        } else {
                            sceneDu = MiscUtils.s2ms(aeFragTimeLineInfo.getEndTime());

                        }
                        lineTo += sceneDu;
                    }
                    continue;
                }

                // For a first scene with media and an AE fragment, the fragment's length is passed
                // to doScene as the start time, so the scene's group begins after it.
                List<AEFragTimeLineInfo> aeFragTimeLineInfoList = scene.getAllAEFragmentList();
                if (aeFragTimeLineInfoList != null && aeFragTimeLineInfoList.size() > 0) {
                    AEFragTimeLineInfo aeFragTimeLineInfo = aeFragTimeLineInfoList.get(0);
                    if (aeFragTimeLineInfo != null) {
                        if (mApplyAEFragHandler.isZishuo()) {
                            sceneDu = MiscUtils.s2ms(aeFragTimeLineInfo.getIntrinsicDuration());
                        } else {
                            sceneDu = MiscUtils.s2ms(aeFragTimeLineInfo.getEndTime());
                        }
                    }
                }
            } else {
                // Later scenes without media are skipped and do not move the timeline.
                if (mediaObjectList == null || mediaObjectList.size() == 0) continue;

            }

            int sceneStart = lineTo;
            // The returned scene end becomes the start of the next scene.
            sceneDu = doScene(scene, sceneStart, isExport, bgEnabled, sceneDu, visualMList);
        }

        // Only the first virtual-level effect whose type falls in the SLOW..REVERSE ordinal range
        // is applied, over the whole list with no media and aspect 0; the others are ignored. The
        // check depends on the enum placing the time effects between SLOW and REVERSE.
        for (EffectResource effectResource : mAddedEffectsByVirtual) {
            if (effectResource.getEffectType().ordinal() >= EffectType.SLOW.ordinal() && effectResource.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {

                TimeEffectUtils.parseEffect(null, 0, effectResource, visualMList, effectResource.getExtraArgs());
                break;
            }
        }

        return visualMList;
    }


    /**
     * The rect is changed by MiscUtils.fixClipRect only when the display aspect differs from the
     * export aspect by more than 0.001. Since the default config aspect is -1, a positive display
     * aspect always differs from it. The last flag is true only with the hardware encoder and a
     * configured aspect.
     */
    private void fixSceneRect(float disAsp, Rect rect) {
        if (!(Math.abs(disAsp - mExprotConfigAsp) <= 0.001)) {
            MiscUtils.fixClipRect(disAsp, mOutputSize.width, mOutputSize.height, rect, isHWEncoder && mExprotConfigAsp != DEFAULT_EXPORT_CONFIG_ASP);
        }
    }

    /**
     * Starts from the full output size; only COMBINATION_MODE scenes with a positive display
     * aspect are fitted, and every other mode keeps the full frame.
     */
    public Rect initSceneRect(Scene scene) {
        PermutationMode permutationMode = scene.getPermutationMode();
        Rect sceneRect = new Rect(0, 0, mOutputSize.width, mOutputSize.height);

        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            float disAsp = scene.getDisAspectRatio();
            if (disAsp > 0) {
                fixSceneRect(disAsp, sceneRect);
            }


        }

        return sceneRect;
    }

    /**
     * 将所有的画面合并成一个
     */
    public int doScene(Scene scene, int lineBaseTo, boolean isExport, boolean bgEnabled, int sceneLineFrom, List<VisualM> visualMList) {
        // Every media is built at lineBaseTo. The scene length is the largest media end in
        // COMBINATION_MODE and the sum in other modes; with media of 3000 and 2000 that is 3000 or
        // 5000. The group itself is placed from sceneLineFrom.
        PermutationMode permutationMode = scene.getPermutationMode();
        Rect sceneRect = initSceneRect(scene);
        // The rect is stored on the ext scene and also passed to every media and to the background
        // object.
        scene.getExtScene().setSceneRect(sceneRect);
        List<VisualM> sceneVisualMList = new ArrayList<>();
        List<MediaObject> mediaObjectList = scene.getAllMedia();
        int size = mediaObjectList.size();
        List<VisualM> mediaObjectVisualMList = new ArrayList<>();
        int sceneDu = 0;
        for (int j = 0; j < size; j++) {
            MediaObject mediaObject = mediaObjectList.get(j);
            int sceneBaseTo = doMediaObject(mediaObject, lineBaseTo, permutationMode, isExport, sceneRect, mediaObjectVisualMList, 0, sceneVisualMList, j == 0);
            // The speed-change state is reset right after each media is built, before the next
            // one.
            mediaObject.getInternalObj().resetSpeedChangeState();

            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                sceneDu = Math.max(sceneDu, sceneBaseTo);
            } else {
                sceneDu += sceneBaseTo;
            }

        }

        int lineTo = sceneLineFrom;

        // Media without a child group, along with time-effect outputs, end up in sceneVisualMList.
        // When it has entries, only that list forms the group and its length is sceneDu.
        if (sceneVisualMList.size() > 0) {
            int index = 0;
            // A background colour object, if one is created, is inserted at index 0, ahead of the
            // media.
            ImageObject bgColorImageObject = scene.getExtScene().createBGColorImageObject(scene, isExport, bgEnabled, index, sceneDu, sceneRect, permutationMode, mOriginalAudioList, mAudioEffectConfig);
            if (bgColorImageObject != null) {
                sceneVisualMList.add(index, bgColorImageObject);
            }

            MGroup mGroup = new MGroup(sceneVisualMList);
            mGroup.enableMergeMediaLoad(enableMergeMediaLoad(sceneVisualMList));
            // Ends at sceneLineFrom + sceneDu, e.g. 4000 + 3000 = 7000, which the caller uses as
            // the next scene's start.
            lineTo = sceneLineFrom + sceneDu;
            mGroup.setTimelineRange(sceneLineFrom, lineTo);
            if (!isExport) {
                scene.getExtScene().setMGroup(mGroup);
            }

            visualMList.add(mGroup);
        } else if (mediaObjectVisualMList.size() > 0) {
            // Otherwise the group is built from the media child groups. Its end is the latest
            // timelineTo among them plus sceneLineFrom, and the background counts because it is
            // inserted first.
            int index = 0;
            ImageObject bgColorImageObject = scene.getExtScene().createBGColorImageObject(scene, isExport, bgEnabled, index, sceneDu, sceneRect, permutationMode, mOriginalAudioList, mAudioEffectConfig);
            if (bgColorImageObject != null) {
                mediaObjectVisualMList.add(index, bgColorImageObject);
            }
            MGroup mGroup = new MGroup(mediaObjectVisualMList);
            lineTo = getSceneMaxLineTo(mediaObjectVisualMList) + sceneLineFrom;
            mGroup.setTimelineRange(sceneLineFrom, lineTo);
            if (!isExport) {
                // In preview the first media's internal object also keeps the scene group as its
                // root.
                mediaObjectList.get(index).getInternalObj().setRootMGroup(mGroup);
                scene.getExtScene().setMGroup(mGroup);
            }
            visualMList.add(mGroup);
        } else {
            // No visual was produced; sceneLineFrom is returned, so the scene adds no length.
            Log.e(TAG, "doScene: >> " + sceneVisualMList.size());
        }


        return lineTo;
    }

    /**
     * Merged loading is enabled only with at least two visuals where the first is a VideoObject
     * and every later one reports the same file path. Any mismatch returns false at once, and a
     * single visual or a non-video first entry gives false.
     */
    private boolean enableMergeMediaLoad(List<VisualM> sceneVisualMList) {
        boolean enableMergeMediaLoad = false;
        int size = sceneVisualMList.size();
        if (size > 1) {
            VisualM visualM = sceneVisualMList.get(0);
            if (visualM instanceof VideoObject) {
                String filePath = visualM.getMediaFilePath();
                for (int i = 1; i < size; i++) {
                    if (!filePath.equals(sceneVisualMList.get(i).getMediaFilePath())) {
                        return false;
                    }
                    enableMergeMediaLoad = true;
                }
            }
        }


        return enableMergeMediaLoad;

    }


    /**
     * 构建单个媒体的画面，返回其时间线终点
     */
    public int doMediaObject(MediaObject mediaObject, int timelineFrom,
                             PermutationMode permutationMode,
                             boolean isExport,
                             Rect sceneRect,
                             List<VisualM> visualMList,
                             int snapshotType,
                             List<VisualM> etcIgoreRefList,
                             boolean mainMediaObject

    ) {
        ExtMediaObject etcObj = mediaObject.getInternalObj();
        etcObj.setMediaType(0);

        List<VisualM> etcAddedList = null;
        boolean hasTimeEffect = false;
        ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
        // Scans the effect infos for any type whose ordinal lies between SLOW and REVERSE. The
        // first match sets the flag, creates the list that TimeEffectUtils fills, and ends the
        // scan.
        if (effectInfos != null && effectInfos.size() > 0) {
            int size = effectInfos.size();

            for (int i = 0; i < size; i++) {
                EffectInfo effectInfo = effectInfos.get(i);
                EffectType effectType = effectInfo.getEffectType();
                if (effectType != null) {
                    if (effectType.ordinal() >= EffectType.SLOW.ordinal() && effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                        hasTimeEffect = true;
                        etcAddedList = new ArrayList<>();

                        break;

                    }
                }
            }

        }


        // Builds the image object, the optional MGroup and the show rect. The preview rect is
        // always the full output size, while sceneRect may be fitted to the scene aspect.
        MediaResult mediaResult = doMediaObjectImp(isExport, mediaObject, sceneRect, new Rect(0, 0, mOutputSize.width, mOutputSize.height), mOriginalAudioList);
        MGroup childGroup = etcObj.getChildGroup();


        ImageObject bindedImageObject = null;
        int mediaLineTo;
        // With a child group, the group carries timing and effects; the mirror step's last flag is
        // true only when the media has no animation.
        if (childGroup != null) {
            if (mainMediaObject) {
                childGroup.enableMainMedia(true);
            }
            mediaLineTo = childGroup.getTimelineTo();
            MirrorHelper.applyChildGroupEffect(mediaObject, mediaLineTo, childGroup, mediaResult.getResult(), !etcObj.isHasAnim());
            boolean hasKeyFrame = mediaResult.hasKeyFrame();
            // Keyframes carry their own alpha, so the media alpha is set on the group only when
            // there are none.
            if (!hasKeyFrame) {
                AlvaZaUtils.setAlpha(mediaObject, childGroup);
            }
        } else {
            // Without a child group the bound image object bound by createImageObject is the
            // visual, and it always gets the media alpha.
            bindedImageObject = mediaObject.getBindedImageObject();
            if (mainMediaObject) {
                bindedImageObject.enableMainMedia(true);
            }
            mediaLineTo = bindedImageObject.getTimelineTo();
            MirrorHelper.applyChildGroupEffect(mediaObject, mediaLineTo, bindedImageObject, mediaResult.getResult(), true);
            AlvaZaUtils.setAlpha(mediaObject, bindedImageObject);

        }


        int mediaBaseLineTo = timelineFrom;

        // In LINEAR_MODE the range given to fixLineForVirtual is [timelineFrom, timelineFrom +
        // media length]. In other modes both ends equal timelineFrom.
        if (permutationMode == PermutationMode.LINEAR_MODE) {
            mediaBaseLineTo = mediaBaseLineTo + mediaLineTo;
        }

        // For export the media drops its child group reference, but the local childGroup is still
        // added to the output below.
        if (isExport) {
            mediaObject.setChildGroup(null);
        } else {
            etcObj.setHasKeyFrame(mediaResult.hasKeyFrame());
            if (childGroup != null) {
                childGroup.setBlendEnabled(true);
            }

        }
        // Child groups go to the caller's media list and bound images go to the scene list; this
        // split decides which branch doScene takes.
        if (childGroup != null) {
            visualMList.add(childGroup);
        } else {
            etcIgoreRefList.add(mediaObject.getBindedImageObject());

        }

        float start = MiscUtils.ms2s(timelineFrom);
        float to = MiscUtils.ms2s(mediaBaseLineTo);

        etcObj.fixLineForVirtual(start, to);

        // Time effects are read from the internal object's effect resources, not from the effect
        // infos scanned above. They are parsed against the scene aspect (a 1080x1920 scene gives
        // 0.5625), and their results join the scene list.
        if (hasTimeEffect) {


            List<EffectResource> effectResouces = mediaObject.getInternalObj().getEffectResouces();

            if (effectResouces != null) {
                int effectSize = effectResouces.size();
                if (effectSize > 0) {
                    float sceneAsp = sceneRect.width() / (sceneRect.height() + 0f);
                    for (int i = 0; i < effectSize; i++) {
                        EffectResource effectResource = effectResouces.get(i);
                        if (effectResource.getEffectType().ordinal() >= EffectType.SLOW.ordinal() && effectResource.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {

                            TimeEffectUtils.parseEffect(mediaObject, sceneAsp, effectResource, etcAddedList, effectResource.getExtraArgs());
                        }
                    }
                }


            }
            etcIgoreRefList.addAll(etcAddedList);

        }
        // Returns the media's own end, taken from its group or image, without adding timelineFrom;
        // doScene sums or maxes these values.
        return mediaLineTo;
    }

    private MediaResult doMediaObjectImp(boolean isExport,
                                         MediaObject mediaObject,
                                         Rect sceneRect,
                                         Rect outputRect, List<VideoObject> originalAudioList) {

        // The image object is built with media type 0 and without alpha, since doMediaObject sets
        // alpha afterwards.
        ImageObject imageObject = BuildImp.createImageObject(isExport, mediaObject, sceneRect, outputRect, 0, false);

        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        boolean hasAnim = animGroupList != null && animGroupList.size() > 0;
        // Any animation group forces a child MGroup, because applyAnim attaches keyframes only to
        // an MGroup target.
        if (hasAnim) {
            mediaObject.enableChildGroup(true);
        }
        MGroup group = null;
        MediaResult mediaResult;
        // When a child group is enabled it becomes the animation target; otherwise the image
        // object itself is.
        if (mediaObject.isChildGroupEnabled()) {
            group = new MGroup();
            mediaResult = BuildImp.fixMediaAnim(isExport, mediaObject, imageObject, sceneRect, outputRect, group);

        } else {
            mediaResult = BuildImp.fixMediaAnim(isExport, mediaObject, imageObject, sceneRect, outputRect, imageObject);
        }


        if (group != null) {
            // hasAnim was just set by applyAnim. With animation the image angle is zeroed and
            // rotation is left to the keyframes; without it, the group takes the media show angle.
            if (mediaObject.getInternalObj().isHasAnim()) {
                imageObject.setShowAngle(0);
            } else {

                group.setShowAngle(mediaObject.getShowAngle());
            }
            group.addChild(imageObject);

            // Uses the media timeline when from < to, e.g. 1.5 to 4.0 s. A range such as 0 to 0
            // falls back to 0 to duration.
            if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                group.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));

            } else {
                group.setTimelineRange(0, MiscUtils.s2ms(mediaObject.getDuration()));

            }

        } else {
            if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {

                imageObject.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));
            } else {
                imageObject.setTimelineRange(0, MiscUtils.s2ms(mediaObject.getDuration()));
            }

        }

        // Stores the group, or null, which doMediaObject then reads back through getChildGroup.
        mediaObject.setChildGroup(group);
        // Only unmuted video audio is configured and added to originalAudioList; a muted video
        // just gets the mute flag, and images are left alone.
        if (mediaObject.isHasAudio()) {
            if (imageObject instanceof VideoObject) {
                VideoObject videoObject = (VideoObject) imageObject;
                videoObject.setAudioMute(mediaObject.isAudioMute());

                if (!mediaObject.isAudioMute()) {
                    videoObject.setAudioType(2);
                    PitchUtils.fixMusicFilterType(videoObject, mediaObject, mAudioEffectConfig);
                    videoObject.setMixFactor(mediaObject.getMixFactor());
                    videoObject.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mediaObject.getMixFactorPoints()));
                    originalAudioList.add(videoObject);

                }

            }


        }
        return mediaResult;
    }


    /**
     * Latest timelineTo in the list, or 0 when the list is empty.
     */
    private int getSceneMaxLineTo(List<VisualM> mediaObjectVisualMList) {
        int lineTo = 0;
        for (int i = 0, size = mediaObjectVisualMList.size(); i < size; i++) {
            lineTo = Math.max(lineTo, mediaObjectVisualMList.get(i).getTimelineTo());
        }
        return lineTo;

    }

}
