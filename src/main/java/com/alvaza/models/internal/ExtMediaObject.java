/*
 * Wraps one MediaObject with the editor-side state needed to place and render it: its timeline
 * span, display rectangles, render groups, bound image, HDR and audio objects, and per-effect
 * resources. Timeline placement comes in through fixLineForVirtual, which stores the span and
 * rebuilds the effect resources from the media's effect list; setEffectInfos rebuilds them from
 * scratch and pushes filters to an image object. The class is also a BroadcastReceiver:
 * checkExtraDrawEnabled registers one action filter per extra-draw target, onReceive maps an
 * incoming action back to its VisualM and asks the listener to draw, and reset unregisters it.
 */
package com.alvaza.models.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.BroadcastManager;
import com.alvaza.utils.internal.PitchUtils;
import com.alvaza.utils.internal.AlvaZaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with BroadcastManager only while checkExtraDrawEnabled finds a listener set; reset
 * and every call to checkExtraDrawEnabled unregister it first.
 */
public final class ExtMediaObject extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private final static String TAG = "ExtMediaObject";

    public void setSceneRect(Rect sceneRect) {
        // Copied, so later edits to the caller's Rect do not move this scene rect.
        this.mSceneRect = new Rect(sceneRect);
    }

    public Rect getSceneRect() {
        return mSceneRect;
    }

    /**
     * Defaults to the unit rect 0,0,1,1 until setCoreShowRectF replaces it with a copy.
     */
    private RectF mCoreShowRectF = new RectF(0, 0, 1, 1);

    public RectF getShowRectF() {
        return mShowRectF;
    }

    public void setShowRectF(RectF showRectF) {
        // Stored by reference, unlike the scene and core rects, so later edits by the caller show
        // through here.
        this.mShowRectF = showRectF;
    }

    private RectF mShowRectF;
    private boolean hasAnim = false;

    public boolean isHasAnim() {
        return hasAnim;
    }

    public void setHasAnim(boolean hasAnim) {
        this.hasAnim = hasAnim;
    }

    /**
     * Set by setSpeedChanged and cleared only by resetSpeedChangeState.
     */
    private boolean bSpeedChangedState = false;

    public void setSpeedChanged(boolean change) {
        bSpeedChangedState = change;
    }

    public boolean isChangedSpeed() {
        return bSpeedChangedState;
    }

    public void resetSpeedChangeState() {
        bSpeedChangedState = false;
    }

    public RectF getCoreShowRectF() {
        return mCoreShowRectF;
    }

    public void setCoreShowRectF(RectF coreShowRectF) {
        this.mCoreShowRectF = new RectF(coreShowRectF);
    }

    private Rect mSceneRect = new Rect();

    @Override
    public String toString() {
        return "ExtMediaObject{" +
                "mCoreShowRectF=" + mCoreShowRectF +
                ", mShowRectF=" + mShowRectF +
                ", mSceneRect=" + mSceneRect +
                ", mMediaObject=" + mMediaObject +
                ", nLineFromForVirtual=" + nLineFromForVirtual +
                ", nLineToForVirtaul=" + nLineToForVirtaul +
                ", mMGroup=" + rootMGroup +
                ", childGroup=" + childGroup +
                ", nMediaType=" + nMediaType +
                '}';
    }

    private final MediaObject mMediaObject;

    private Rect mPreviewRect = new Rect();

    public Rect getPreviewRect() {
        return mPreviewRect;
    }

    public void setPreviewRect(final Rect previewRect) {
        this.mPreviewRect = previewRect;
    }

    private boolean isCombinationMode = false;

    public boolean isCombinationMode() {
        return isCombinationMode;
    }

    public void setCombinationMode(boolean combinationMode) {
        isCombinationMode = combinationMode;
    }

    /**
     * Timeline bounds in the same units as effect start and end times; both stay 0 until
     * fixLineForVirtual is called.
     */
    private float nLineFromForVirtual, nLineToForVirtaul;

    private MGroup rootMGroup;
    private Scene mBindScene;

    public void setRootMGroup(final MGroup MGroup) {
        this.rootMGroup = MGroup;
    }

    public MGroup getRootMGroup() {
        return rootMGroup;
    }

    public int getDuration() {
        // Span between the two bounds passed through MiscUtils.s2ms; for bounds 2.5 and 7.5 it
        // returns s2ms(5.0).
        return MiscUtils.s2ms(nLineToForVirtaul - nLineFromForVirtual);
    }

    private MGroup childGroup;

    private int nMediaType = ExtMediaType.TYPE_MEDIA;

    public int getMediaType() {
        return nMediaType;
    }

    public void setMediaType(int type) {
        nMediaType = type;
    }

    public MGroup getChildGroup() {
        return childGroup;
    }

    private List<AnimationEffects> mAnimationEffects;

    /**
     * Created on first add and set back to null by clearAnimationEffectByVirtual, so the getter
     * may return null.
     */
    private List<AnimationEffects> mAnimationEffectByVirtual;

    public List<AnimationEffects> getAnimationEffects() {
        return mAnimationEffects;
    }

    public void setAnimationEffects(List<AnimationEffects> mAnimationEffects) {
        this.mAnimationEffects = mAnimationEffects;
    }

    public void addAnimationEffectByVirtual(AnimationEffects animationEffects) {
        if (mAnimationEffectByVirtual == null) {
            mAnimationEffectByVirtual = new ArrayList<>();
        }
        mAnimationEffectByVirtual.add(animationEffects);
    }

    public void clearAnimationEffectByVirtual() {
        if (mAnimationEffectByVirtual != null) {
            mAnimationEffectByVirtual.clear();
            mAnimationEffectByVirtual = null;
        }
    }

    public List<AnimationEffects> getAnimationEffectByVirtual() {
        return mAnimationEffectByVirtual;
    }

    public void setChildGroup(MGroup childGroup) {
        this.childGroup = childGroup;
        // Besides storing the group, hands it to the doodle image and the mask caption so they use
        // the same child group, and points the doodle's brush mask source at this media.
        MediaObject mediaObject = mMediaObject;
        if (mediaObject != null) {
            Doodle doodle = mMediaObject.getDoodle();
            if (doodle != null) {
                if (doodle.getImage() != null) {
                    doodle.getImage().setGroup(childGroup);
                }
                doodle.setBrushMaskSource(mMediaObject);
            }
            MaskObject object = mMediaObject.getMaskObject();
            if (object != null && object.getCaption() != null) {
                object.getCaption().setChildGroup(childGroup);
            }
        }
    }

    public ExtMediaObject(MediaObject mediaObject) {
        this.mMediaObject = mediaObject;
    }

    /**
     * 判断当前Media是否只是原视频（无特效、滤镜、变速、裁剪等处理）
     *
     * @return
     */
    public boolean isOnlyThisVideo() {
        // True only when every check passes: video type, mix factor 100, not muted, no effect
        // infos, no flip, no clip rect, speed 1.0 with duration equal to intrinsic duration, angle
        // 0, fit mode null or KEEP_ASPECTRATIO, no animation groups, and a filter list that is
        // empty or holds one invalid filter.
        if (mMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && (mMediaObject.getMixFactor() == 100) && !mMediaObject.isAudioMute()) {
            ArrayList<EffectInfo> effectInfos = mMediaObject.getEffectInfos();
            if (effectInfos == null || effectInfos.size() == 0) {
                FlipType flipType = mMediaObject.getFlipType();
                if (flipType != null && flipType != FlipType.FLIP_TYPE_NONE) {
                    return false;
                }
                RectF clipRectF = mMediaObject.getClipRectF();
                if (clipRectF == null || clipRectF.isEmpty()) {
                    if (mMediaObject.getSpeed() == 1.0f && mMediaObject.getDuration() == mMediaObject.getIntrinsicDuration()) {
                        if (mMediaObject.getAngle() != 0) {
                            return false;
                        }
                        if (mMediaObject.getAspectRatioFitMode() != null && mMediaObject.getAspectRatioFitMode() != AspectRatioFitMode.KEEP_ASPECTRATIO) {
                            return false;
                        }
                        if (mMediaObject.getAnimGroupList() != null && mMediaObject.getAnimGroupList().size() != 0) {
                            return false;
                        }
                        List<VisualFilterConfig> filterList = mMediaObject.getFilterList();
                        if (filterList == null || filterList.size() == 0) {
                            return true;
                        } else if (filterList != null) {
                            // A single valid filter falls through to the final false, the same
                            // result as two or more filters.
                            if (filterList.size() == 1) {
                                boolean valid = filterList.get(0).isValid();
                                if (!valid) {//过滤器空
                                    return true;
                                }
                            }
                            if (filterList.size() > 1) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Keyed by EffectInfo; cleared and refilled by setEffectInfos and updated entry by entry by
     * fixFilterEffectList.
     */
    private Map<EffectInfo, EffectResource> mEffectResourceMap = new HashMap<>();

    /**
     * Returns null, not an empty list, when the map is empty; order follows HashMap iteration, not
     * the order of the effect list, and null values are skipped.
     */
    public List<EffectResource> getEffectResouces() {
        List<EffectResource> mEffectResourcesList = null;
        if (mEffectResourceMap != null && mEffectResourceMap.size() > 0) {
            mEffectResourcesList = new ArrayList<>();
            for (Map.Entry<EffectInfo, EffectResource> entry : mEffectResourceMap.entrySet()) {
                if (entry != null) {
                    EffectResource effectResource = entry.getValue();
                    if (effectResource != null) {
                        mEffectResourcesList.add(effectResource);
                    }
                }
            }
        }
        return mEffectResourcesList;
    }

    /**
     * Stores the new span before fixFilterEffectList runs, because filter resources are offset and
     * clamped against these bounds.
     */
    public void fixLineForVirtual(final float nLineFromForVirtual, final float nLineToForVirtaul) {
        this.nLineFromForVirtual = nLineFromForVirtual;
        this.nLineToForVirtaul = nLineToForVirtaul;

        if (mMediaObject != null) {
            fixFilterEffectList();
        }
    }

    private void fixFilterEffectList() {
        ArrayList<EffectInfo> list = mMediaObject.getEffectInfos();
        if (null == list) {
            return;
        }
        EffectResource effectResouce;
        for (int i = 0; i < list.size(); i++) {// 滤镜相关
            EffectInfo info = list.get(i);
            // The old entry is dropped first, so an info that now yields no resource keeps no
            // stale one in the map.
            mEffectResourceMap.remove(info);
            EffectType effectType = info.getEffectType();//滤镜类型
            // Relies on the enum declaration order: types from SLOW to REVERSE keep their raw
            // start and end times, with filter id -1 and no timeline offset.
            if (effectType.ordinal() >= EffectType.SLOW.ordinal() && effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                effectResouce = new EffectResource(null, -1, 0, effectType, info.getStartTime(),
                        info.getEndTime(), null, 1);
            } else {
                effectResouce = createFilterEffectResouce(info);
            }
            if (effectResouce != null) {
                mEffectResourceMap.put(info, effectResouce);
            } else {
                mMediaObject.getEffectInfos().remove(info);
            }
        }
    }

    /**
     * Shifts the effect by the span start and clamps the end to the span end when that end is
     * positive; e.g. start 1.0, end 3.0, span 5.0 to 7.5 gives 6.0 to 7.5.
     */
    private EffectResource createFilterEffectResouce(EffectInfo effectInfo, Object... objects) {
        float startTme = effectInfo.getStartTime() + nLineFromForVirtual;
        float endTime = effectInfo.getEndTime() + nLineFromForVirtual;

        if (nLineToForVirtaul > 0) {
            endTime = Math.min(nLineToForVirtaul, endTime);
        }
        // Returns null for an empty or inverted range, e.g. an effect starting at or after the
        // span end.
        if (startTme < endTime) {
            EffectResource ret = new EffectResource(effectInfo.getFilterConfig(),
                    effectInfo.getFilterId(), MiscUtils.s2ms(effectInfo.getSingleDuration()),
                    effectInfo.getEffectType(), startTme, endTime, effectInfo.getPIPMediaobject(),
                    effectInfo.getApplyRange(), (Object[]) objects);
            return ret;
        }
        return null;
    }


    private void initEffect() {
        if (mEffectResourceMap == null) {
            mEffectResourceMap = new HashMap<>();
        } else {
            mEffectResourceMap.clear();
        }
    }

    /**
     * 收集有效的特效并应用到图像对象
     *
     * @param infos
     * @param effectResourceInfos
     * @param imgObj
     */
    public void setEffectInfos(ArrayList<EffectInfo> infos,
                               ArrayList<EffectInfo> effectResourceInfos, ImageObject imgObj) {

        // The map is emptied before any check, so null or empty input leaves no resources and
        // resets the image's filter type to 0.
        initEffect();
        if (infos == null || mMediaObject == null) {
            if (imgObj != null) {
                imgObj.setFilterType(0);
            }
            return;
        }
        int size = infos.size();
        if (size <= 0) {
            if (imgObj != null) {
                imgObj.setFilterType(0);
            }
            return;
        }

        EffectInfo info;
        EffectResource filterResouce;
        for (int i = 0; i < size; i++) {// 滤镜相关
            info = infos.get(i);
            if (info == null) {
                continue;
            }

            // Infos carrying a filter id other than -1 are only added to effectResourceInfos; no
            // resource is put in the map for them here.
            if (-1 != info.getFilterId()) {
                effectResourceInfos.add(info);
            } else if(info.getEffectType()!=null){
                EffectType effectType = info.getEffectType();//滤镜类型
                // Speed-type effects are always kept with their raw times; the continue skips the
                // range check applied to the other types.
                if (effectType.ordinal() >= EffectType.SLOW.ordinal() && effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                    effectResourceInfos.add(info);
                    filterResouce = new EffectResource(null, -1, 0, effectType, info.getStartTime(),
                            info.getEndTime(), null, 1);
                    mEffectResourceMap.put(info, filterResouce);
                    continue;
                } else {
                    filterResouce = createFilterEffectResouce(info);
                }
                if (filterResouce != null) {
                    effectResourceInfos.add(info);
                    mEffectResourceMap.put(info, filterResouce);
                }
            }
        }
        // Applies the media's filter state to imgObj, using the media's output aspect ratio.
        AlvaZaUtils.applyFilterChanged(mMediaObject, mMediaObject.getOutputAspectRatio(),
                Collections.singletonList(imgObj));
    }

    private boolean hasKeyFrame = false;

    public void reset() {
        rootMGroup = null;
        childGroup = null;
        hasKeyFrame = false;
        mBindedHDRImageObject = null;
        clearAnimationEffectByVirtual();
        BroadcastManager.getInstance().unregisterReceiver(this);
    }

    private ExtraDrawFrameListener mDrawFrameListener;

    public boolean extraDrawFrameEnabled() {
        return mDrawFrameListener != null;
    }

    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        mDrawFrameListener = listener;
        // Registrations are re-evaluated at once, so passing null disables extra drawing on every
        // target.
        checkExtraDrawEnabled();
    }

    public void checkExtraDrawEnabled() {
        // Unregistering first keeps repeated calls from stacking registrations before each enabled
        // target registers its own action.
        BroadcastManager.getInstance().unregisterReceiver(this);
        if (extraDrawFrameEnabled()) {
            // A bound image object takes precedence; the root group's children are used only when
            // there is none.
            if (mMediaObject.getBindedImageObject() != null) {
                mMediaObject.getBindedImageObject().enableExtraDraw(true);
                String action = ExtraDrawIntent.createAction(mMediaObject.getBindedImageObject());
                BroadcastManager.getInstance().registerReceiver(this, new IntentFilter(action));
                if (getBindedHDRImageObject() != null) {
                    getBindedHDRImageObject().enableExtraDraw(true);
                    String action2 = ExtraDrawIntent.createAction(getBindedHDRImageObject());
                    BroadcastManager.getInstance().registerReceiver(this, new IntentFilter(action2));
                }
            } else if (rootMGroup != null) {
                for (int i = 0; i < rootMGroup.getChildCount(); i++) {
                    VisualM visualM = rootMGroup.getChildAt(i);
                    if (visualM != null) {
                        visualM.enableExtraDraw(true);
                        String action = ExtraDrawIntent.createAction(visualM);
                        // Keyed by the action string's hash so onReceive can find the VisualM from
                        // the incoming action; only the group path fills this array.
                        mExtraDrawObjectSA.put(action.hashCode(), visualM);
                        BroadcastManager.getInstance().registerReceiver(this, new IntentFilter(action));
                    }
                }
            }
        } else {
            if (mMediaObject.getBindedImageObject() != null) {
                mMediaObject.getBindedImageObject().enableExtraDraw(false);
                if (getBindedHDRImageObject() != null) {
                    getBindedHDRImageObject().enableExtraDraw(false);
                }
            } else if (rootMGroup != null) {
                for (int i = 0; i < rootMGroup.getChildCount(); i++) {
                    rootMGroup.getChildAt(i).enableExtraDraw(false);
                }
            }
            // The disable path clears the action lookup so stale targets are not resolved later.
            mExtraDrawObjectSA.clear();
        }
    }

    /**
     * Maps action-string hash codes to the VisualM that registered that action.
     */
    private final SparseArray<VisualM> mExtraDrawObjectSA = new SparseArray<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents that are not ExtraDrawIntent, or that arrive while no listener is set, are
        // ignored.
        if (mDrawFrameListener != null && intent instanceof ExtraDrawIntent) {
            ExtraDrawIntent extraIntent = (ExtraDrawIntent) intent;
            long pts = extraIntent.pts;
            String action = intent.getAction();
            if (action != null) {
                // pts starts from the intent and is replaced by the player position when the
                // action maps to a VideoObject; an action not in the lookup, as on the
                // bound-object path, keeps the intent's pts.
                VisualM visualM = mExtraDrawObjectSA.get(action.hashCode());
                if (visualM instanceof VideoObject) {
                    pts = ((VideoObject) visualM).getCurrentPosition();
                }
            } else if (mMediaObject.getBindedImageObject() instanceof VideoObject) {
                pts = ((VideoObject) mMediaObject.getBindedImageObject()).getCurrentPosition();
            }
            // With an HDR object bound, the third argument tells the listener whether the
            // broadcast came from the HDR object's action; without one it is null. The listener's
            // result is stored on the intent.
            if (mBindedHDRImageObject != null) {
                String mainAction = ExtraDrawIntent.createAction(getBindedHDRImageObject());
                extraIntent.result = mDrawFrameListener.onDrawFrame(extraIntent.getExtraDrawFrame(), pts, TextUtils.equals(action, mainAction));
            } else {
                extraIntent.result = mDrawFrameListener.onDrawFrame(extraIntent.getExtraDrawFrame(), pts, null);
            }
        }
    }

    public void setHasKeyFrame(boolean isKeyFrame) {
        hasKeyFrame = isKeyFrame;
    }

    public boolean hasKeyFrame() {
        return hasKeyFrame;
    }

    /**
     * 创建相应的{@link VisualM} 对象，只支持图片与视频
     */
    public ImageObject createImageObject() {
        VisualM visual;
        String mediaPath = mMediaObject.getMediaPath();
        // Non-video media become an ImageObject; with a path it uses the motion intrinsic
        // duration, without one it is built from the media's bytes and given the plain intrinsic
        // duration.
        if (mMediaObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            int duration = MiscUtils.s2ms(mMediaObject.getIntrinsicDuration());
            if (!TextUtils.isEmpty(mediaPath)) {
                duration = MiscUtils.s2ms(mMediaObject.getMotionIntrinsicDuration());
                visual = new ImageObject(mediaPath, duration, mMediaObject.getWidthInternal(), mMediaObject.getHeightInternal());
            } else {
                visual = new ImageObject(1004,
                        mMediaObject.getBytes(), mMediaObject.getWidthInternal(), mMediaObject.getHeightInternal());
                ((ImageObject) visual).setIntrinsicDuration(duration);
            }
            ((ImageObject) visual).setBlendEnabled(mMediaObject.isMotionImage());
            ((ImageObject) visual).enableHighQuality(mMediaObject.isHighQualityEnabled());
            ((ImageObject) visual).setMaxSideLimited(mMediaObject.getMaxSideLimited());
        } else {
            // Video media become a VideoObject sized from the media's internal width and height.
            int duration = MiscUtils.s2ms(mMediaObject.getIntrinsicDuration());
            visual = new VideoObject(mediaPath, duration, mMediaObject.getWidthInternal(),
                    mMediaObject.getHeightInternal(), false);
        }
        return (ImageObject) visual;
    }

    public ImageObject createHDRImageObject() {
        String hdrPath = mMediaObject.getHDRPath();
        // Returns null when the HDR file does not exist or creating its media object throws a
        // RuntimeException; size comes from the HDR file, duration from the main media.
        if (!FileUtils.isExist(hdrPath)) {
            return null;
        }
        int duration = MiscUtils.s2ms(mMediaObject.getIntrinsicDuration());
        try {
            MediaObject2 hdrObject = EnhanceVideoEditor.createMediaObject(EnhanceVideoEditor.getContext(), hdrPath);
            return new ImageObject(hdrPath, duration, ((ImageObject) hdrObject).getIntrinsicWidth(),
                    ((ImageObject) hdrObject).getIntrinsicHeight());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private transient ImageObject mBindedHDRImageObject;

    public ImageObject getBindedHDRImageObject() {
        return mBindedHDRImageObject;
    }

    public void bindedHDRImageObject(ImageObject imageObject) {
        mBindedHDRImageObject = imageObject;
    }

    public void applyFilterChangedForInternalObject() {
        // Gathers the bound image object, the HDR object and the bound list into one list so a
        // single applyFilterChanged call updates them all.
        List<ImageObject> imageObjectList = new ArrayList<>();
        if (mMediaObject.getBindedImageObject() != null) {
            imageObjectList.add(mMediaObject.getBindedImageObject());
        }
        if (getBindedHDRImageObject() != null) {
            imageObjectList.add(getBindedHDRImageObject());
        }
        if (mMediaObject.getBindedImageObjectList() != null) {
            imageObjectList.addAll(mMediaObject.getBindedImageObjectList());
        }
        AlvaZaUtils.applyFilterChanged(mMediaObject, mMediaObject.getOutputAspectRatio(),
                imageObjectList);
    }

    /**
     * Created on first non-null add and set back to null by cleanBindAudioObjectInternal; the
     * mix-factor setters do nothing while it is null or empty.
     */
    private transient List<AudioObject> mBindAEAudioList;

    public void addBindAudioObjectInternal(AudioObject audioObject) {
        if (audioObject != null) {
            if (mBindAEAudioList == null) {
                mBindAEAudioList = new ArrayList<>();
            }
            mBindAEAudioList.add(audioObject);
        }
    }

    public void cleanBindAudioObjectInternal() {
        if (mBindAEAudioList != null) {
            mBindAEAudioList.clear();
            mBindAEAudioList = null;
        }
    }

    public void setBindAudioObjectMixFactor(int mixFactor) {
        if (mBindAEAudioList != null && mBindAEAudioList.size() > 0) {
            for (AudioObject audioObject : mBindAEAudioList) {
                audioObject.setMixFactor(mixFactor);
            }
        }
    }

    public void setBindAudioObjectMixFactorPoints(List<Music.MixFactorPoint> mPoints) {
        if (mBindAEAudioList != null && mBindAEAudioList.size() > 0) {
            for (AudioObject audioObject : mBindAEAudioList) {
                // The points are marshalled again for each bound audio object.
                audioObject.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mPoints));
            }
        }
    }

    public VisualM getAfterInsert() {
        VisualM visualM;
        // A doodle's DoodleObject is preferred; without a doodle or its object, the media's
        // getInsertAtImp result is returned.
        final Doodle doodle = mMediaObject.getDoodle();
        if (doodle != null) {
            final DoodleObject doodleObj = doodle.getDoodleObject();
            if (doodleObj != null) {
                visualM = doodleObj;
            } else {
                visualM = mMediaObject.getInsertAtImp();
            }
        } else {
            visualM = mMediaObject.getInsertAtImp();
        }
        return visualM;
    }

    public void setBindScene(Scene mediaBindScene) {
        mBindScene = mediaBindScene;
    }

    public Scene getBindScene() {
        return mBindScene;
    }
}
