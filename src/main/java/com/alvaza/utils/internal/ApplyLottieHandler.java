/*
 * Prepares Lottie-based AE fragments for rendering and playback. It loads a theme's fragment
 * through a listener, then pairs each AEFragTimeLineInfo's editable layers with media objects.
 * Motion media (video, filtered, rotated or extra-drawn) is wrapped into MGroup timelines, and an
 * ImageAssetDelegate is installed that serves each Lottie image asset from those groups, from
 * decoded bitmaps or from the fragment's image folder. prepareAEFragTimeLineInfo reads the theme
 * and scene list that loadAEFragmentForMV stores. For every fragment it rebuilds the shared
 * mMediaObjects and mRefIdList, builds groups before installing the delegate, and then fills the
 * sorted thumb lists. The remaining public methods pass player completion, stop and reset on to
 * every fragment in a list.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.rd.lottie.ImageAssetDelegate;
import com.rd.lottie.LottieImageAsset;
import com.rd.lottie.manager.ImageAssetManager;
import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.AEFragTimeLineInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.models.mv.ThemeInfo;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplyLottieHandler {
    /**
     * Tolerance used by fixCustomClip: a crop whose aspect ratio differs from the layer's by less
     * than 0.01 is kept as it is and is not re-fitted.
     */
    private static final float SAME_ASP = 0.01f;
    private String TAG = "ApplyLottieHandler";
    private boolean mIsVideoAnimation = false;
    private boolean isZishuo = false;
    /**
     * Unique, non-empty refIds of the editable layers, in layer order, rebuilt on each prepare
     * call; getMediaObject uses a refId's position here as an index into mMediaObjects.
     */
    private List<String> mRefIdList;
    private ThemeInfo mThemeInfo;
    /**
     * Flattened media of all scenes in scene order, rebuilt on each prepare call; in the all-scene
     * path, media i is paired with editable layer i.
     */
    private List<MediaObject> mMediaObjects;
    /**
     * Maximum bitmap size passed to LottieHandlerUtils when the delegate decodes assets;
     * prepareAEFragTimeLineInfo may replace it with the output width.
     */
    private int mAEImageSizeLimit = CoreHelper.getAEImageSizeLimit();

    public ApplyLottieHandler() {
        mRefIdList = new ArrayList<>();
    }

    /**
     * 获取素材帧率
     */
    public int getFrameRate() {
        // Falls back to 30 when no theme has been loaded yet.
        return mThemeInfo != null ? mThemeInfo.getFrameRate() : 30;
    }

    public boolean IsVideoAnimation() {
        return mIsVideoAnimation;
    }

    public void setIsVideoAnimation(boolean isVideoAnimation) {
        this.mIsVideoAnimation = isVideoAnimation;
    }

    public void setIsZishuo(boolean isZishuo) {
        this.isZishuo = isZishuo;
    }

    public boolean isZishuo() {
        return isZishuo;
    }

    private List<Scene> mAllScenes;

    /**
     * Returns true when no load is started: no theme, an empty or missing file path, a null
     * listener, or a load that threw. Returns false once AEFragmentUtils.load has taken the path,
     * after which the result reaches the listener through the callbacks.
     */
    public boolean loadAEFragmentForMV(Context context, int type,
                                       List<Scene> allScenes,
                                       final AnimationLoadListener listener) {
        // The theme and scene list are stored before the early return, so later preparation sees
        // them even when nothing is loaded here.
        mThemeInfo = CoreHelper.getCurrentMV(type);
        mAllScenes = allScenes;
        String path = mThemeInfo != null ? mThemeInfo.getLtPath() : null;
        if (TextUtils.isEmpty(path) || listener == null || !FileUtils.isExist(path)) {
            return true;
        }
        try {
            AEFragmentUtils.load(path, new AEFragmentUtils.AEFragmentListener() {
                @Override
                public void onLoadComplete(AEFragmentInfo aeFragment) {
                    // The loaded fragment is cast to the implementation type the listener expects;
                    // a failed load is reported as null, not as an error code.
                    listener.onCompleted((AEFragmentInfoImpl) aeFragment);
                }

                @Override
                public void onLoadFailed(int errorCode, String errorInfo) {
                    listener.onCompleted(null);
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }


    private int getAEImageSizeLimit() {
        return mAEImageSizeLimit;
    }

    public void prepareAEFragTimeLineInfo(Context context,
                                          List<AEFragTimeLineInfo> aeFragTimeLineInfos, int width,
                                          boolean isUse1080BMPForAE,
                                          BaseVirtual.Size inputSize) {
        // Must be set before the per-fragment loop, because the delegates installed there read
        // this field each time they decode a bitmap; with isUse1080BMPForAE the limit becomes the
        // output width.
        mAEImageSizeLimit = isUse1080BMPForAE ? width : CoreHelper.getAEImageSizeLimit();
        for (AEFragTimeLineInfo info : aeFragTimeLineInfos) {
            prepareAEFragTimeLineInfo(context, info, isUse1080BMPForAE, inputSize);
            // Written after preparation, so it does not affect the drawable created inside
            // prepareAEFragTimeLineInfo for this fragment.
            info.aeFragmentInfo.outputMaxWH = width;
        }
    }

    public void updateThumb(List<AEFragTimeLineInfo> aeFragTimeLineInfos, float time) {
        if (aeFragTimeLineInfos == null) {
            return;
        }
        for (AEFragTimeLineInfo info : aeFragTimeLineInfos) {
            info.preloadAtTime(time);
        }
    }


    /**
     * Builds the MGroup that plays one media object inside one editable layer. The group holds one
     * ImageObject per sorted timeline of the layer, and the group's tag is the layer refId, which
     * fetchResource later matches against the asset id. Video objects are muted, and their sound
     * is added as a separate AudioObject. At the end the group becomes the media's root group,
     * even when it was not added to the fragment.
     */
    private void buildAsMGroup(AEFragTimeLineInfo aeFragTimeLineInfo,
                               LayerInfoImpl editLayerInfo, MediaObject mediaObject, BaseVirtual.Size inputSize) {
        // Bindings from any earlier build are dropped first, so repeated preparation does not
        // stack audio or groups on the same media.
        mediaObject.cleanBindImageObjectInternal();
        if (mediaObject instanceof CameraMedia) {
            aeFragTimeLineInfo.aeFragmentInfo.setRenderType(0);
            ((CameraMedia) mediaObject).buildAsMGroup(aeFragTimeLineInfo, editLayerInfo);
            return;
        }
        // A layer that starts after the fragment's trim end is never visible, so no group is built
        // for it.
        if (editLayerInfo.getStartTime() > aeFragTimeLineInfo.getTrimEnd()) {
            return;
        }
        aeFragTimeLineInfo.aeFragmentInfo.setRenderType(0);
        int minTimeDuration;
        int maxTimeDuration;
        MGroup mGroup = new MGroup();
        List<AEFragmentInfo.TimeLine> allLines = editLayerInfo.getSortedTimeLine();
        float startTime = editLayerInfo.getStartTime();
        mGroup.setTag(editLayerInfo.getRefId());
        // Several timelines share one group with merged media loading; a single timeline instead
        // repeats its source for the whole range.
        if (allLines.size() > 1) {
            mGroup.enableNoneDefaultOutput(true);
            mGroup.enableMergeMediaLoad(true);
        } else {
            mGroup.enableMergeMediaLoad(false);
            mGroup.enableRepeat(true);
        }

        if (isZishuo) {
            minTimeDuration = MiscUtils.s2ms(0);
            maxTimeDuration = MiscUtils.s2ms(Math.min(mediaObject.getTrimEnd(), aeFragTimeLineInfo.getIntrinsicDuration()));
        } else {
            // Layer start converted to the outer timeline: layer start minus the fragment trim
            // start, plus the fragment's own start. Example: layer 2..5, trim 1..4, fragment start
            // 10 gives from 2-1+10 = 11 and to min(5,4)-1+10 = 13, before s2ms.
            float min = editLayerInfo.getStartTime() - aeFragTimeLineInfo.getTrimStart();

            minTimeDuration = MiscUtils.s2ms(min + aeFragTimeLineInfo.getStartTime());

            float max = Math.min(editLayerInfo.getEndTime(), aeFragTimeLineInfo.getTrimEnd()) - aeFragTimeLineInfo.getTrimStart();

            maxTimeDuration = MiscUtils.s2ms(max + aeFragTimeLineInfo.getStartTime());
        }

        mGroup.setTimelineRange(minTimeDuration, maxTimeDuration);

        // Length of the group range, used below both as the maximum source length and as the cap
        // on each child's timeline end; an empty or inverted range stops the build before any
        // child is made.
        final int durationTL = mGroup.getTimelineTo() - mGroup.getTimelineFrom();
        if (durationTL <= 0) {
            return;
        }


        //提前初始化
        int timeStart, timeEnd;
        boolean isForceSW = CoreHelper.isForceSWDecoder();
        // One ImageObject per timeline line, each reading the same source with the same trimmed
        // time range.
        for (AEFragmentInfo.TimeLine line : allLines) {
            ImageObject object = mediaObject.getInternalObj().createImageObject();
            if (object instanceof VideoObject) {
                ((VideoObject) object).enableForceSW(isForceSW);
                object.enableRepeat(true);
            }
            //处理时间线裁减问题
            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                timeStart = MiscUtils.s2ms(mediaObject.getTrimStart());

                int time = timeStart + durationTL;

                timeEnd = Math.min(time, MiscUtils.s2ms(mediaObject.getTrimEnd()));
            } else {
                timeStart = 0;
                timeEnd = Math.min(durationTL, MiscUtils.s2ms(mediaObject.getIntrinsicDuration()));
            }
            object.setTimeRange(timeStart, timeEnd);
            // Adds the inverse of the displayed angle to the internal angle; the sum can reach 360
            // or more, which is why setDefaultClip takes it modulo 360.
            object.setAngle(mediaObject.getAngleInternal() + (360 - mediaObject.getShowAngle()));

            MirrorHelper.fixMediaFlipType(object, mediaObject);

            object.setLayoutMode(0);

            Rect clipRect = mediaObject.getClipRect();
            // With no user crop, a centred crop matching the layer aspect is computed; otherwise
            // the user crop is adapted to the layer aspect.
            if (clipRect == null || clipRect.isEmpty()) {
                setDefaultClip(mediaObject, object, editLayerInfo.getAspectRatio());
            } else {
                fixCustomClip(mediaObject, editLayerInfo.getAspectRatio(), object);
            }


            float fWidth = line.getStartTime() - startTime;
            float fHeight = line.getEndTime() - startTime;

            object.setTimelineRange(MiscUtils.s2ms(fWidth), Math.min(durationTL, MiscUtils.s2ms(fHeight)));

            AlvaZaUtils.applyFilterChanged(mediaObject, editLayerInfo.getAspectRatio(), Collections.singletonList(object));

            object.enableRepeat(true);

            // The video track is always muted. A separate AudioObject is added only when the
            // fragment has no overlapping motion timelines and the media itself is not muted, so
            // overlapping copies never play the sound twice.
            if (object instanceof VideoObject) {
                ((VideoObject) object).setAudioMute(true);
                if (!aeFragTimeLineInfo.isVideoOverlappedTimeline() && !mediaObject.isAudioMute()) {
                    MediaObject2 mediaObject2 = EnhanceVideoEditor.createMediaObject(null, object.getMediaFilePath(), true);
                    if (mediaObject2 instanceof AudioObject) {
                        AudioObject audio = (AudioObject) mediaObject2;
                        audio.enableRepeat(true);
                        audio.setTimeRange(object.getTimeStart(), object.getTimeEnd());
                        // The object's timeline is relative to the group, so the group's start is
                        // added to place the audio on the outer timeline.
                        audio.setTimelineRange(mGroup.getTimelineFrom() + object.getTimelineFrom(),
                                mGroup.getTimelineFrom() + object.getTimelineTo());
                        audio.setAudioType(2);
                        audio.setMixFactor(mediaObject.getMixFactor());
                        audio.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mediaObject.getMixFactorPoints()));
                        mediaObject.getInternalObj().addBindAudioObjectInternal(audio);
                        aeFragTimeLineInfo.addOriginalAudio(audio);
                    }

                }
            }

            // Children with inverted timeline or source ranges are logged and left out, not added.
            if (object.getTimelineFrom() <= object.getTimelineTo() && object.getTimeStart() <= object.getTimeEnd()) {
                mGroup.addChild(object);
            } else {
                Log.e(TAG, "buildAsMGroup: imageObject: " + object);
            }
            // Media that draws extra frames gets only one child, from the first timeline.
            if (mediaObject.getInternalObj().extraDrawFrameEnabled())
                break;
        }
        // The group is handed to the fragment only if its range is non-empty and it has at least
        // one child; in every case that reaches here it is still set as the media's root group.
        if (mGroup.getTimelineFrom() < mGroup.getTimelineTo() && mGroup.getChildCount() > 0) {
            aeFragTimeLineInfo.addMGroup(mGroup);
        } else {
            Log.e(TAG, "buildAsMGroup: groupM: " + mGroup);
        }
        mediaObject.getInternalObj().setRootMGroup(mGroup);
        mediaObject.getInternalObj().checkExtraDrawEnabled();
    }

    /**
     * For 90 or 270 degrees the media width and height are swapped before fitting, so the crop is
     * computed in the displayed orientation; the same rectangle is passed as both clip arguments.
     */
    private void setDefaultClip(MediaObject mediaObject, ImageObject object, float asp) {
        final Rect outRect = new Rect();
        int angle = object.getAngle() % 360;
        if (angle == 90 || angle == 270) {
            MiscUtils.fixClipRect(asp, mediaObject.getHeight(), mediaObject.getWidth(), outRect);
        } else {
            MiscUtils.fixClipRect(asp, mediaObject.getWidth(), mediaObject.getHeight(), outRect);
        }
        object.setClipRectangle(outRect, outRect);
    }


    //源截取比例和新输出比例是否相同
    private void fixCustomClip(MediaObject mediaObject,
                               float asp, ImageObject object) {
        // The crop is kept when its aspect matches the layer within SAME_ASP. For
        // landscape-rotated media it is compared with the inverse aspect. Example: a 1920x1080
        // crop (1.777) on a 16:9 layer is kept unchanged. A mismatched crop is re-fitted around
        // its centre by fixClipImp, and then setClipImp maps it by the displayed angle.
        RectF clipRectF = mediaObject.getClipRectF();
        float clipAsp = clipRectF.width() / clipRectF.height();
        Rect clipRect = mediaObject.getClipRect();
        int srcAngle = mediaObject.getShowAngle();

        Rect editRect;
        if (mediaObject.checkIsLandRotate()) {
            if (Math.abs(clipAsp - 1.0f / asp) < SAME_ASP) {
                editRect = clipRect;
            } else
                editRect = fixClipImp(srcAngle, asp, clipRect);
        } else {
            if (Math.abs(clipAsp - asp) < SAME_ASP) {
                editRect = clipRect;
            } else
                editRect = fixClipImp(srcAngle, asp, clipRect);
        }
        setClipImp(editRect, object, srcAngle, mediaObject.getWidth(), mediaObject.getHeight());
    }

    /**
     * Maps a crop given in displayed coordinates back into source coordinates for the shown angle;
     * width and height swap for 90 and 270. Example for 90 with source width 1080: edit
     * (100,200,500,400) becomes left 200, top 1080-500 = 580, size 200x400, giving
     * (200,580,400,980). Other angles pass through unchanged.
     */
    private void setClipImp(Rect editRect, ImageObject object, int srcAngle, int srcWidth, int srcHeight) {
        Rect rectNew;
        Rect clipRect = new Rect(editRect);
        if (srcAngle == 90) {
            clipRect.left = editRect.top;
            clipRect.top = srcWidth - editRect.right;
            clipRect.right = clipRect.left + editRect.height();
            clipRect.bottom = clipRect.top + editRect.width();

            rectNew = new Rect(clipRect);

        } else if (srcAngle == 180) {
            clipRect.left = srcWidth - editRect.right;
            clipRect.top = srcHeight - editRect.bottom;
            clipRect.right = clipRect.left + editRect.width();
            clipRect.bottom = clipRect.top + editRect.height();

            rectNew = new Rect(clipRect);
        } else if (srcAngle == 270) {
            clipRect.left = srcHeight - editRect.bottom;
            clipRect.top = editRect.left;
            clipRect.right = clipRect.left + editRect.height();
            clipRect.bottom = clipRect.top + editRect.width();

            rectNew = new Rect(clipRect);
        } else {
            rectNew = new Rect(clipRect);
        }
        object.setClipRectangle(rectNew, new Rect(clipRect));
    }


    /**
     * Fits the target aspect (inverted for 90 or 270) inside the size of editRect using
     * MiscUtils.fixClipRect. The result is then moved so its centre sits on editRect's centre,
     * using the distance from outRect's left and top edges to its own centre; the size of outRect
     * is kept.
     */
    private Rect fixClipImp(int angle, float asp, Rect editRect) {
        final Rect outRect = new Rect();
        int srcAngle = angle;

        if (srcAngle == 90 || srcAngle == 270) {
            MiscUtils.fixClipRect(1 / asp, editRect.width(), editRect.height(), outRect);
        } else {
            MiscUtils.fixClipRect(asp, editRect.width(), editRect.height(), outRect);
        }
        Rect clipRect = new Rect();
        clipRect.left = (int) Math.floor(editRect.centerX() - (outRect.centerX() - outRect.left));
        clipRect.top = (int) Math.floor(editRect.centerY() - (outRect.centerY() - outRect.top));
        clipRect.right = clipRect.left + outRect.width();
        clipRect.bottom = clipRect.top + outRect.height();
        return clipRect;
    }

    private boolean isMotionMedia(MediaObject object) {
        // Media that needs MGroup playback rather than a single bitmap: video, a non-trivial
        // filter, extra frame drawing, any non-zero shown or internal angle, or an image flagged
        // as motion.
        return object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE || !isNormalFilter(object) || object.getInternalObj().extraDrawFrameEnabled() || object.getShowAngle() != 0 || object.getAngle() != 0 || (object.isMotionImage() && object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
    }

    private boolean isNormalFilter(MediaObject object) {
        // Counts as no filter when the list is null or empty, or holds a single config whose id is
        // 0.
        return object.getFilterList() == null
                || object.getFilterList().size() <= 0
                || (object.getFilterList().size() == 1 && ((VisualFilterConfig) object.getFilterList().get(0)).getId() == 0);
    }

    public void prepareAEFragTimeLineInfo(Context context,
                                          AEFragTimeLineInfo aeFragTimeLineInfo, boolean isUse1080BMPForAE, BaseVirtual.Size inputSize) {
        // The drawable and applied layer infos must exist before the editable and non-editable
        // layer lists are read and groups are attached.
        aeFragTimeLineInfo.createLottieDrawable(context, isUse1080BMPForAE);
        aeFragTimeLineInfo.aeFragmentInfo.applyLayerInfos();

        // These casts assume the fragment info returns LayerInfoImpl lists.
        List<LayerInfoImpl> editableLayerInfos = (List<LayerInfoImpl>) aeFragTimeLineInfo.aeFragmentInfo.getEditableLayers();
        List<LayerInfoImpl> noneEditLayerInfos = (List<LayerInfoImpl>) aeFragTimeLineInfo.aeFragmentInfo.getNoneEditLayers();

        mMediaObjects = new ArrayList<>();

        // Null scenes and scenes without media are skipped, so media indexes count only real
        // entries.
        if (mAllScenes != null) {
            int size = mAllScenes.size();
            for (int i = 0; i < size; i++) {
                Scene scene = mAllScenes.get(i);
                if (scene == null || (scene.getAllMedia() == null)) {
                    continue;
                }
                int count = scene.getAllMedia().size();
                for (int k = 0; k < count; k++) {
                    mMediaObjects.add(scene.getAllMedia().get(k));
                }
            }
        }

        // Duplicate or empty refIds are dropped, so an index here can differ from the layer's
        // index in editableLayerInfos when layers share a refId.
        mRefIdList.clear();
        for (int index = 0; index < editableLayerInfos.size(); index++) {
            LayerInfoImpl layerInfo = editableLayerInfos.get(index);
            if (layerInfo == null) {
                continue;
            }

            String refId = layerInfo.getRefId();
            if (TextUtils.isEmpty(refId) || mRefIdList.contains(refId)) {
                continue;
            }
            mRefIdList.add(refId);
        }
        // Groups from a previous preparation are cleared before new ones are built.
        aeFragTimeLineInfo.clearVideos();

        boolean useAllScene = aeFragTimeLineInfo.aeFragmentInfo.isUseAllScene();
        LogUtil.i(TAG, "prepareAEFragTimeLineInfo: " + useAllScene
                + " editableLayerInfos:" + editableLayerInfos.size()
                + " noneEditLayerInfos:" + noneEditLayerInfos.size()
                + " mMediaObjects:" + mMediaObjects.size());

        // Per-layer mode: each layer uses its own media object, or a MediaObject created from its
        // path.
        if (!useAllScene) {
            // First pass only sets the overlap flag, stopping at the first motion layer with an
            // overlapped timeline. It must finish before any buildAsMGroup call, which reads the
            // flag to decide whether to add separate audio.
            for (LayerInfoImpl item : editableLayerInfos) {
                boolean isMotion = false;
                MediaObject mediaObjectB = item.getMediaObject();
                LogUtil.i(TAG, "prepareAEFragTimeLineInfo: item: " + item.getName() + " >" + item.getRefId() + " " + mediaObjectB + " " + item.getPath());
                if (mediaObjectB != null && isMotionMedia(mediaObjectB)) {
                    isMotion = true;
                } else if (FileUtils.isExist(item.getPath())) {
                    MediaObject mediaObject = null;
                    try {
                        // This MediaObject is used only for the motion test; a path that cannot be
                        // opened is logged and counts as not motion.
                        mediaObject = new MediaObject(item.getPath());
                        isMotion = isMotionMedia(mediaObject);
                    } catch (InvalidArgumentException e) {
                        Log.w(TAG, "prepareAEFragTimeLineInfo: a: " + item.getPath());
                    }
                }
                if (isMotion && item.isOverlappedTimeline()) {
                    aeFragTimeLineInfo.setVideoOverlappedTimeline(true);
                    break;
                }
            }

            for (LayerInfoImpl layerInfo : editableLayerInfos) {
                if (layerInfo != null) {
                    MediaObject mediaObject = layerInfo.getMediaObject();
                    // A layer's own media object wins over its path; if neither gives media, no
                    // group is built for the layer.
                    if (mediaObject == null && !TextUtils.isEmpty(layerInfo.getPath())) {
                        try {
                            mediaObject = new MediaObject(layerInfo.getPath());
                        } catch (InvalidArgumentException e) {
                            LogUtil.w(TAG, "prepareAEFragTimeLineInfo: b: " + layerInfo.getPath());
                        }
                    }
                    if (mediaObject != null && isMotionMedia(mediaObject)) {
                        buildAsMGroup(aeFragTimeLineInfo, layerInfo, mediaObject, inputSize);
                    }
                }
            }
        } else {
            // All-scene mode: scene media and editable layers are paired by position, without
            // reading the layers' own media.
            int mediaCount = mMediaObjects.size();
            if (mIsVideoAnimation) {
                // Copies each layer's start and end onto the first scene's media. This requires a
                // non-null, non-empty scene list and at least as many editable layers as that
                // scene has media.
                for (int i = 0; i < mAllScenes.get(0).getAllMedia().size(); i++) {
                    LayerInfoImpl layerInfo = editableLayerInfos.get(i);
                    MediaObject mediaObject = mAllScenes.get(0).getAllMedia().get(i);
                    mediaObject.setTimelineRange(layerInfo.getStartTime(), layerInfo.getEndTime());
                }
            }
            int layerCount = editableLayerInfos.size();
            float progress = 1.0f;
            // With fewer media than layers, the fragment is trimmed to where the first unfilled
            // layer starts. Example: 3 media and 5 layers, layer index 3 starting at progress 0.6,
            // gives a trim of 0..0.6.
            if (mediaCount < layerCount) {
                LayerInfoImpl layerInfo = editableLayerInfos.get(mediaCount);
                progress = layerInfo.getStartProgress();
            }
            // The trim applies only to MV fragments outside video animation, with a progress
            // strictly between 0 and 1; every other case plays in full.
            if (progress <= 0.0f || progress >= 1.0f) {
                progress = 1.0f;
            } else if (mIsVideoAnimation || !aeFragTimeLineInfo.fromMV) {
                progress = 1.0f;
            }
            // Pairs beyond the shorter of the two lists are ignored, both for the overlap check
            // and for group building.
            int count = Math.min(mMediaObjects.size(), editableLayerInfos.size());
            for (int i = 0; i < count; i++) {
                MediaObject mediaObject = mMediaObjects.get(i);
                LayerInfoImpl layerInfo = editableLayerInfos.get(i);
                if (isMotionMedia(mediaObject) && layerInfo.isOverlappedTimeline()) {
                    aeFragTimeLineInfo.setVideoOverlappedTimeline(true);
                    break;
                }
            }
            for (int i = 0; i < count; i++) {
                MediaObject mediaObject = mMediaObjects.get(i);
                LayerInfoImpl layerInfo = editableLayerInfos.get(i);
                if (isMotionMedia(mediaObject)) {
                    buildAsMGroup(aeFragTimeLineInfo, layerInfo, mediaObject, inputSize);
                }
            }
            aeFragTimeLineInfo.setTrimProgress(0, progress);
        }
        // Installed after all groups exist, because fetchResource looks groups up in the
        // fragment's MGroup list by tag.
        setImageAssetDelegate(aeFragTimeLineInfo);
        createListForPrepareLoad(useAllScene, aeFragTimeLineInfo, noneEditLayerInfos, editableLayerInfos);
    }

    /**
     * Fills the fragment's thumb lists used for asset lookup and preloading. Editable layers take
     * their layer's time range; non-editable layers span 0 to the fragment duration. Editable
     * thumbs are sorted by start time, and applyLottieThumbs is called once both lists are filled.
     */
    private void createListForPrepareLoad(boolean useAllScene, AEFragTimeLineInfo aeFragTimeLineInfo, List<LayerInfoImpl> noneEditLayerInfos, List<LayerInfoImpl> editableLayerInfos) {
        float duration = aeFragTimeLineInfo.aeFragmentInfo.getDuration();
        int count = editableLayerInfos.size();
        for (int i = 0; i < count; i++) {
            LayerInfoImpl item = editableLayerInfos.get(i);
            float start = item.getStartTime();
            float end = item.getEndTime();
            // Source priority: the layer's media object, then its path, then in all-scene mode the
            // media found by refId. That last media may be null, and the thumb is still added.
            if (item.getMediaObject() != null) {
                aeFragTimeLineInfo.getLottieThumbs().add(new LottieThumb(start, end, item.getRefId(), item.getMediaObject(), item));
            } else if (!TextUtils.isEmpty(item.getPath())) {
                aeFragTimeLineInfo.getLottieThumbs().add(new LottieThumb(start, end, item.getRefId(), item.getPath(), item));
            } else if (useAllScene) {
                MediaObject mediaObject = getMediaObject(item.getRefId(), editableLayerInfos);
                aeFragTimeLineInfo.getLottieThumbs().add(new LottieThumb(start, end, item.getRefId(), mediaObject, item));
            }
        }
        Collections.sort(aeFragTimeLineInfo.getLottieThumbs(), new Comparator<LottieThumb>() {
            @Override
            public int compare(LottieThumb item1, LottieThumb item2) {
                return Float.compare(item1.getStart(), item2.getStart());
            }
        });

        if (noneEditLayerInfos != null) {
            int countNone = noneEditLayerInfos.size();
            if (countNone > 0) {
                for (int i = 0; i < countNone; i++) {
                    LayerInfoImpl item = noneEditLayerInfos.get(i);
                    if (item.getMediaObject() != null) {
                        aeFragTimeLineInfo.getNoneEditThumbList().add(new LottieThumb(0, duration, item.getRefId(), item.getMediaObject(), item));
                    } else if (!TextUtils.isEmpty(item.getPath())) {
                        aeFragTimeLineInfo.getNoneEditThumbList().add(new LottieThumb(0, duration, item.getRefId(), item.getPath(), item));
                    } else {
                        // Non-editable layers with neither media nor path fall back to a matching
                        // theme background file; if none matches, no thumb is added.
                        String bgPath = getBgFile(item.getRefId(), noneEditLayerInfos);
                        if (!TextUtils.isEmpty(bgPath)) {
                            aeFragTimeLineInfo.getNoneEditThumbList().add(new LottieThumb(0, duration, item.getRefId(), bgPath, item));
                        }
                    }
                }
            }
        }
        aeFragTimeLineInfo.applyLottieThumbs();
    }

    private void setImageAssetDelegate(final AEFragTimeLineInfo aeFragTimeLineInfo) {
        aeFragTimeLineInfo.getLottieDrawable().setImageAssetDelegate(new ImageAssetDelegate() {
            // Asset file names whose bitmap decoded to null; later requests for them return null
            // without decoding again, until recycle clears the list.
            private List<String> mFailedKeyList = Collections.synchronizedList(new ArrayList<String>());

            // Returns the file of the first thumb whose key equals the asset id, or null if none
            // matches.
            private String getFile(List<LottieThumb> thumbs, String id) {
                int count = thumbs.size();
                for (int i = 0; i < count; i++) {
                    LottieThumb thumb = thumbs.get(i);
                    if (thumb.getLottieKey().equals(id)) {
                        return thumb.getFile();
                    }
                }
                return null;
            }

            private MediaObject getMedia(List<LottieThumb> thumbs, String id) {
                int count = thumbs.size();
                for (int i = 0; i < count; i++) {
                    LottieThumb thumb = thumbs.get(i);
                    if (thumb.getLottieKey().equals(id)) {
                        return thumb.getMediaObject();
                    }
                }
                return null;
            }

            private AEFragmentInfo.LayerInfo getLayerInfo(LottieImageAsset asset) {
                return aeFragTimeLineInfo.aeFragmentInfo.getLayer(asset.getId());
            }

            @Override
            public ImageAssetDelegate.Resource<?> fetchResource(LottieImageAsset asset) {
                // During video animation no image asset is supplied at all.
                if (mIsVideoAnimation || mFailedKeyList.contains(asset.getFileName())) {
                    LogUtil.w(TAG, "fetchResource: " + mIsVideoAnimation + " " + asset.getFileName());
                    return null;
                }
                Resource<?> result = null;
                // Lookup order: the layer's media object, then a file path, then a PNG in the
                // fragment's image folder. Media or files with a group tagged with the same refId
                // are served from that group, otherwise as a bitmap limited to
                // getAEImageSizeLimit.
                MediaObject mediaObject = getMedia(aeFragTimeLineInfo.getLottieThumbs(), asset.getId());
                if (mediaObject != null) {
                    for (MGroup group : aeFragTimeLineInfo.getMGroupList()) {
                        Object tag = group.getTag();
                        if (tag == null || !tag.equals(asset.getId())) {
                            continue;
                        }

                        result = ImageAssetManager.MediaGroupResource.obtain(group, getLayerInfo(asset));
                        break;
                    }
                    if (result == null) {
                        result = ImageAssetManager.BitmapResource.obtain(LottieHandlerUtils.getBitmapByMedia(mediaObject, asset,getAEImageSizeLimit()), getLayerInfo(asset));
                    }
                } else {
                    String file = getFile(aeFragTimeLineInfo.getLottieThumbs(), asset.getId());
                    if (!TextUtils.isEmpty(file)) {
                        for (MGroup group : aeFragTimeLineInfo.getMGroupList()) {
                            Object tag = group.getTag();
                            if (tag == null || !tag.equals(asset.getId())) {
                                continue;
                            }
                            AEFragmentInfo.LayerInfo layerInfo = aeFragTimeLineInfo.aeFragmentInfo.getLayer(asset.getId());
                            result = ImageAssetManager.MediaGroupResource.obtain(group, layerInfo);
                        }

                        if (result == null) {
                            result = ImageAssetManager.BitmapResource.obtain(LottieHandlerUtils.getBitmap(file, asset,getAEImageSizeLimit()), getLayerInfo(asset));
                        }
                    } else {
                        //查看PNG  目录下是否有PNG资源
                        result = loadLocalImagePNG(asset);
                    }
                }
                // Only bitmap results are checked; a null bitmap is recorded as failed and turned
                // into a null result.
                if (result instanceof ImageAssetManager.BitmapResource) {
                    if (result.getContent() == null) {
                        mFailedKeyList.add(asset.getFileName());
                        result = null;
                    }
                }
                return result;
            }

            private ImageAssetManager.BitmapResource loadLocalImagePNG(LottieImageAsset asset) {
                String images = aeFragTimeLineInfo.getAeFragmentInfo().getImagesFolder();
                // Only absolute folders are used; the asset's directory name and file name are
                // appended directly. Any exception while building or loading is printed and gives
                // null.
                if (!TextUtils.isEmpty(images) && images.startsWith("/")) {
                    try {
                        File file = new File(images, asset.getDirName() + asset.getFileName());
                        String path = file.getAbsolutePath();
                        if (FileUtils.isExist(path)) {
                            return ImageAssetManager.BitmapResource.obtain(LottieHandlerUtils.getBitmap(path, asset,getAEImageSizeLimit()), getLayerInfo(asset));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return null;
            }

            @Override
            public ImageAssetDelegate.Resource<?> fetchResourceBg(LottieImageAsset asset) {
                // Background assets come from the non-editable thumbs; their file is decoded
                // without the size limit used for editable assets.
                String file = getFile(aeFragTimeLineInfo.getNoneEditThumbList(), asset.getId());
                if (!TextUtils.isEmpty(file)) {
                    return ImageAssetManager.BitmapResource.obtain(BitmapExFactory.decodeFile(file), getLayerInfo(asset));
                }
                return loadLocalImagePNG(asset);
            }

            @Override
            public void recycle() {
                mFailedKeyList.clear();
            }
        });
    }

    /**
     * Maps a refId to media by its position in mRefIdList. Only the first min(refIds, media)
     * positions are searched, so an id past the media count returns null. Example: refIds [a,b,c]
     * and two media give null for "c".
     */
    private MediaObject getMediaObject(String id, List<LayerInfoImpl> editLayerInfos) {
        MediaObject mediaObject = null;
        int count = mMediaObjects.size();
        int mediaIndex = -1;
        int refCount = Math.min(mRefIdList.size(), count);
        for (int i = 0; i < refCount; i++) {
            String s = mRefIdList.get(i);
            if (id.equals(s)) {
                mediaIndex = i;
                break;
            }
        }
        if (mediaIndex != -1 && count > mediaIndex) {
            mediaObject = mMediaObjects.get(mediaIndex);
        }
        return mediaObject;
    }


    /**
     * A layer name without a dot is matched whole.
     * Example: "bg.png" gives "bg", and the first non-empty theme path containing "bg" is
     * returned.
     */
    private String getBgFile(String id, List<LayerInfoImpl> noneEditLayerInfos) {
        // Only layers with the given refId are checked, and the first non-empty theme path whose
        // text contains the derived name wins. Null is returned when no theme or path list is
        // loaded or nothing matches.
        for (LayerInfoImpl info : noneEditLayerInfos) {
            if (info.getRefId().equals(id)) {
                if (mThemeInfo != null && mThemeInfo.getAENoneEditPathList() != null) {
                    int dot = info.getName().indexOf(".");
                    String nameA = dot >= 0 ? info.getName().substring(0, dot) : info.getName();
                    for (String s : mThemeInfo.getAENoneEditPathList()) {
                        if (TextUtils.isEmpty(s)) {
                            continue;
                        }
                        if (s.contains(nameA)) {
                            return s;
                        }
                    }
                }

            }
        }
        return null;
    }

    public void onPlayerCompletion(List<AEFragTimeLineInfo> timeLineInfos) {
        for (AEFragTimeLineInfo aeFragTimeLineInfo : timeLineInfos) {
            if (aeFragTimeLineInfo != null) {
                // The flag passed tells each fragment whether it starts at time 0 on the outer
                // timeline.
                aeFragTimeLineInfo.resetDrawable(aeFragTimeLineInfo.getStartTime() == 0);
            }
        }
    }

    public void stop(List<AEFragTimeLineInfo> timeLineInfos) {
        for (AEFragTimeLineInfo aeFragTimeLineInfo : timeLineInfos) {
            if (aeFragTimeLineInfo != null) {
                // Only cached content is dropped; groups and thumbs built during preparation stay
                // in place.
                aeFragTimeLineInfo.clearCache();
            }
        }
    }

    public void reset(List<AEFragTimeLineInfo> timeLineInfos) {
        for (AEFragTimeLineInfo aeFragTimeLineInfo : timeLineInfos) {
            if (aeFragTimeLineInfo != null) {
                aeFragTimeLineInfo.reset();
            }
        }
        // Also clears the video-animation flag, so the next preparation serves image assets again
        // unless the flag is set anew.
        this.mIsVideoAnimation = false;
    }

    /**
     * Receives the loaded fragment, or null when loading failed.
     */
    public interface AnimationLoadListener {
        void onCompleted(AEFragmentInfoImpl info);
    }

}
