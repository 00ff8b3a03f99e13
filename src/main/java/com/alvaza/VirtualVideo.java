/*
 * Builds an editable video out of scenes, music, effects, picture-in-picture media, captions,
 * overlays and AE fragments, and turns that description into one of three outputs: a live preview
 * on a VirtualVideoView, a snapshot editor that fills bitmaps, or an export editor that writes a
 * file. Each output first asks mApplyAEFragHandler to load the current MV fragment, then sizes
 * mOutputSize, applies time effects and transitions, adds background media and custom drawing, and
 * finally fills a DataHelper in loadData with sources, captions, overlays and audio. After a
 * preview build, mApplySceneHandler exists, and the scene and picture-in-picture edit methods
 * change the running view; before that they log and return false. An object bound to a preview
 * refuses to export, and resetImp releases the editors and clears the collected state so the
 * object can be rebuilt.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.EnhanceEditorOrPlayerBase;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AEFragTimeLineInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.models.internal.Caption;
import com.alvaza.models.internal.CustomDrawTimeline;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.ApplyLottieHandler;
import com.alvaza.utils.internal.ApplySceneHandler;
import com.alvaza.utils.internal.BuildHelper;
import com.alvaza.utils.internal.CustomDrawTimelineHandler;
import com.alvaza.utils.internal.DataHelper;
import com.alvaza.utils.internal.ExportHandler;
import com.alvaza.utils.internal.IApplyScene;
import com.alvaza.utils.internal.ImageObjectUtils;
import com.alvaza.utils.internal.PIPBuildHelper;
import com.alvaza.utils.internal.PIPMediaBuildHelper;
import com.alvaza.utils.internal.PitchUtils;
import com.alvaza.utils.internal.AlvaZaUtils;
import com.alvaza.utils.internal.VirtualVideoBuildUtils;
import com.alvaza.utils.internal.ext.ExtVirtualVideo;
import com.alvaza.utils.internal.seo.LoadCaptionUtils;
import com.alvaza.utils.internal.seo.SEOUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 视频编辑类
 */
public final class VirtualVideo extends BaseVirtual<ExtVirtualVideo, MediaObject> implements IApplyScene {

    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.0f;
    private static final String TAG = "AlvaZa(VirtualVideo)";

    public static int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;

    /**
     * Replaced by a new BuildHelper on every applyTimeEffects call, so it holds the helper of the
     * most recent preview, snapshot or export build.
     */
    public BuildHelper helper;

    /**
     * Emptied at the start of each applyTimeEffects call; resetImp recycles each entry before
     * clearing it.
     */
    private List<MediaObject2> mEditingVideoObjects = new ArrayList<MediaObject2>();// 编辑接口需要的素材列表
    /**
     * Milliseconds, truncated from the seconds passed to setExportDuration; handed to BuildHelper
     * and to ExportHandler.isNeedExport.
     */
    private int mExportDuration = 0;// 导出时长
    // AE
    private List<AEFragTimeLineInfo> mAEFragTimeLineInfos = new ArrayList<AEFragTimeLineInfo>();
    /**
     * Raw background media from addBackgroundMedia; buildBackgroundMedia converts each entry into
     * an image or video object on every build.
     */
    private List<MediaObject> mBackgroundMediaList = new ArrayList<MediaObject>();
    // 是否是取缩略图
    private boolean mSnapshot = false;
    // 是否更改filter
    private boolean mFilterChanged = true;
    /**
     * Monitor the snapshot thread waits on until the MV AE fragment callback reports completion.
     */
    private final Object mSnapshotSync = new Object();
    // 导出配置的宽高比
    private float mExprotConfigAsp = -1;
    /**
     * Copied from the export config in doExport and cleared in build when fixOutputSize has to
     * change the export size; doExport then writes the final value back into the config.
     */
    private boolean isHWEncoder = true;
    /**
     * Created lazily by setEndMedia and holding at most one end media, because each setEndMedia
     * call resets it before adding.
     */
    private PIPMediaBuildHelper mEndBuildHelper;
    /**
     * Takes precedence over mWatermark in doExport; its view is rendered to an image file at
     * export time.
     */
    private WatermarkBuilder mWatermarkBuilder;
    private Watermark mWatermark;
    // 加中间跳转效果的素材列表
    private List<com.alvaza.internal.editor.modal.T> mTransitionList = new ArrayList<com.alvaza.internal.editor.modal.T>();

    /**
     * Created by buildCustomDraw only when there are custom draw objects or AE timelines; later
     * filter changes are pushed into it by applyLottieFilterList.
     */
    private CustomDrawM mCustomDrawM;// 用于自定义的M
    /**
     * Still read by buildCustomDraw, copy and the export copy check, so entries added through
     * addCustomDraw affect every build.
     */
    @Deprecated
    private List<CustomDrawObject> mCustomDrawList = new ArrayList<CustomDrawObject>();// 自定义绘图列表

    /**
     * Set at the end of addAllDataSource and cleared by resetImp; while it is null the scene edit
     * methods log and return false.
     */
    private ApplySceneHandler mApplySceneHandler;
    private List<AudioObject> mAudioObjectList = new ArrayList<AudioObject>();// 背景音乐
    private List<AudioObject> mAddedOriginalAudioList = new ArrayList<AudioObject>();// VideoObject得到的独立音轨
    private List<Music> mAddedMusicList = new ArrayList<Music>();// 设置的背景音乐
    /**
     * Keyed by EffectType so clearEffect(EffectType) can find what addEffect(EffectType, ...)
     * added.
     */
    private Map<EffectType, List<EffectResource>> mEffectResourceMap = new HashMap<EffectType, List<EffectResource>>();// 滤镜
    /**
     * Keyed by EffectInfo.getKey(); updateEffects keeps one entry per key and uses the first
     * entry's id to find animations to remove.
     */
    private Map<Integer, List<EffectResource>> mEffectInfoListMap = new HashMap<Integer, List<EffectResource>>();// 滤镜信息

    private Trailer mTrailer;
    /**
     * Cleared by setMV, so MV effects added before switching MV are dropped.
     */
    private List<BlendEffectObject> mBlendEffectObjects = new ArrayList<BlendEffectObject>();// 用于mv的滤镜效果
    /**
     * Only the preview build stores its DataHelper here; applyMVFilterList uses it to re-filter MV
     * media after a filter change.
     */
    private DataHelper mDataHelper;
    /**
     * Set true once addAllDataSource finishes and false by resetImp; export throws while it is
     * true.
     */
    private boolean mUsingByPlaybackView;// 正在用于预览界面

    private ApplyLottieHandler mApplyAEFragHandler = new ApplyLottieHandler();
    /**
     * The visual groups of the last preview build, background media first, later handed to
     * ApplySceneHandler.
     */
    private List<VisualM> mediaObjectGroupList;

    /**
     * 默认构造器
     */
    public VirtualVideo() {
        // mBaseExtVirtual must exist before the three build helpers, because each helper is
        // constructed from it.
        super();
        enableTitlingAndSpEffectOuter = true;
        mAnimationWatermarkByVirtual = new ArrayList<>();
        mCurrentMVId = 0;
        removeMVMusic = false;
        mBaseExtVirtual = new ExtVirtualVideo(VirtualVideo.this, captionHandler);
        mPIPMediaBuildHelper = new PIPMediaBuildHelper(mBaseExtVirtual);
        mPIPWatermarkExBuildHelper = new PIPMediaBuildHelper(mBaseExtVirtual);
        mPIPBuildHelper = new PIPBuildHelper(mBaseExtVirtual);
    }

    /**
     * 设置外部绘制监听器
     *
     * @param l
     */
    public void setExtraDrawListener(ExtraDrawFrameListener l) {
        // The listener is applied to the editor or view during applyTimeEffects through
        // applyExtraDraw.
        mBaseExtVirtual.setExtraDrawListener(l);
    }

    public float getDuration() {
        // Only added scenes enter the result; music, AE fragments and picture-in-picture timelines
        // do not extend it.
        return VirtualVideoBuildUtils.getDuration(mBaseExtVirtual.getAddedScenes());
    }

    /**
     * 生成一个Scene
     *
     * @return 场景
     */
    public static Scene createScene() {
        return new Scene();
    }

    /**
     * 添加一个场景
     *
     * @param scene 场景
     * @see #createScene()
     */
    public synchronized VirtualVideo addScene(Scene scene) {
        // Appends the scene for the next build and does not touch a running preview; use
        // addScene(Scene, int) to insert into a built view.
        mBaseExtVirtual.addScene(scene);
        return this;
    }

    public Music addMusic(String audioPath, float trimStart, float trimEnd, int mixFactor) throws InvalidArgumentException {
        return addMusic(audioPath, trimStart, trimEnd, mixFactor, MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    public Music addMusic(String audioPath, float trimStart, float trimEnd, int mixFactor,
                          MusicFilterType musicFilterType) throws InvalidArgumentException {
        // The trim values fill the source-trim slots while the timeline range is 0..0, with speed
        // 1 and no original-audio removal.
        return addMusic(audioPath, trimStart, trimEnd, 0, 0, mixFactor, 1.0f, musicFilterType, 0, false);
    }

    /**
     * 添加音频<br>
     * 音频效果仅对添加的音频有效，对变声、混音的音轨无效
     *
     * @param audioPath           音频路径
     * @param timelineStart       音频显示时间起点
     * @param timelineEnd         音频显示时间终点
     * @param mixFactor           混音参数 Integer
     * @param speed               变速
     * @param removeOriginalAudio 是否删除视频中的原声
     * @throws InvalidArgumentException
     */
    public Music addMusic(String audioPath, float timelineStart, float timelineEnd, int mixFactor,
                          float speed, boolean removeOriginalAudio)
            throws InvalidArgumentException {
        // Timeline values are passed on through the overload that maps them into the timeline
        // slots with an untrimmed source.
        return addMusic(audioPath, timelineStart, timelineEnd, mixFactor, speed,
                MusicFilterType.MUSIC_FILTER_NORMAL, removeOriginalAudio);
    }

    /**
     * 添加音频<br>
     * 音频效果仅对添加的音频有效，对变声、混音的音轨无效
     *
     * @param audioPath         音频路径
     * @param trimStart         音频裁剪时间(起点 秒)
     * @param trimEnd           音频裁剪时间(终点 秒)
     * @param mixFactor         混音参数
     * @param musicFilterType   音频效果 {@link #setMusicFilter(MusicFilterType)}
     * @param musicFilterParams 音频效果参数
     * @throws InvalidArgumentException
     */
    public Music addMusic(String audioPath, float trimStart, float trimEnd, int mixFactor,
                          MusicFilterType musicFilterType, float musicFilterParams) throws InvalidArgumentException {
        // Same slot layout as the four-argument form, but with a caller-supplied filter parameter.
        return addMusic(audioPath, trimStart, trimEnd, 0, 0, mixFactor, 1.0f, musicFilterType, musicFilterParams, false);
    }

    /**
     * 添加音频<br>
     * 音频效果仅对添加的音频有效，对变声、混音的音轨无效
     *
     * @param audioPath           音频路径
     * @param timelineStart       音频显示时间起点
     * @param timelineEnd         音频显示时间终点
     * @param mixFactor           混音参数 Integer
     * @param speed               变速
     * @param musicFilterType     音频效果 {@link #setMusicFilter(MusicFilterType)}
     * @param removeOriginalAudio 是否删除视频中的原声
     * @throws InvalidArgumentException
     */
    public Music addMusic(String audioPath, float timelineStart, float timelineEnd, int mixFactor,
                          float speed, MusicFilterType musicFilterType, boolean removeOriginalAudio)
            throws InvalidArgumentException {
        // Source trim is 0..0 here, so only the timeline placement comes from the caller.
        return addMusic(audioPath, 0, 0, timelineStart, timelineEnd, mixFactor, speed, musicFilterType, 0,
                removeOriginalAudio);
    }

    /**
     * 添加音频<br>
     * 音频效果仅对添加的音频有效，对变声、混音的音轨无效
     *
     * @param audioPath           音频路径
     * @param audioTrimStart      音频裁剪时间起点
     * @param audioTrimEnd        音频裁剪时间终点
     * @param audioTimelineStart  音频显示时间起点
     * @param audioTimelineEnd    音频显示时间终点
     * @param mixFactor           混音参数：音量
     * @param speed               混音参数：变速
     * @param removeOriginalAudio 是否删除视频中的原声
     * @throws InvalidArgumentException
     */
    public Music addMusic(String audioPath, float audioTrimStart, float audioTrimEnd,
                          float audioTimelineStart, float audioTimelineEnd,
                          int mixFactor, float speed, boolean removeOriginalAudio) throws InvalidArgumentException {
        return addMusic(audioPath, audioTrimStart, audioTrimEnd, audioTimelineStart, audioTimelineEnd, mixFactor,
                speed, MusicFilterType.MUSIC_FILTER_NORMAL, 0, removeOriginalAudio);
    }

    /**
     * 添加音频<br>
     * 音频效果仅对添加的音频有效，对变声、混音的音轨无效
     *
     * @param audioPath           音频路径
     * @param audioTrimStart      音频裁剪时间起点
     * @param audioTrimEnd        音频裁剪时间终点
     * @param audioTimelineStart  音频显示时间起点
     * @param audioTimelineEnd    音频显示时间终点
     * @param mixFactor           混音参数：音量
     * @param speed               混音参数：变速
     * @param musicFilterType     音频效果 {@link #setMusicFilter(MusicFilterType)}
     * @param musicFilterParamete 音频效果参数
     * @param removeOriginalAudio 是否删除视频中的原声
     * @throws InvalidArgumentException 参数无效
     */
    private Music addMusic(String audioPath, float audioTrimStart, float audioTrimEnd,
                           float audioTimelineStart, float audioTimelineEnd,
                           int mixFactor, float speed, MusicFilterType musicFilterType,
                           float musicFilterParamete, boolean removeOriginalAudio) throws InvalidArgumentException {
        // Every public audio overload ends here; the Music is built from the arguments, then
        // registered through addMusic(Music, boolean).
        Music music = createMusic(audioPath);
        music.setTimeRange(audioTrimStart, audioTrimEnd);
        music.setTimelineRange(audioTimelineStart, audioTimelineEnd);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        music.setMusicFilter(musicFilterType, musicFilterParamete);
        // 分支处理原声是否删除
        addMusic(music, removeOriginalAudio);
        return music;
    }

    /**
     * 添加音频<br>
     * 音频效果仅对添加的音频有效，对变声、混音的音轨无效
     * <p>
     * 参数通过{@link Music}设置
     *
     * @throws InvalidArgumentException 参数无效
     */
    public VirtualVideo addMusic(Music music) throws InvalidArgumentException {
        return addMusic(music, false);
    }

    /**
     * 添加音频<br>
     * 音频效果仅对添加的音频有效，对变声、混音的音轨无效
     * <p>
     * 参数通过{@link Music}设置
     *
     * @param removeOriginalAudio 是否删除视频中的原声
     * @throws InvalidArgumentException 参数无效
     */
    public VirtualVideo addMusic(Music music, boolean removeOriginalAudio) throws InvalidArgumentException {
        // VirtualAudio fills the three audio lists shared with build, applyAudioParam and the
        // mix-factor setters, so a Music added here takes effect on the next build or updateMusic
        // call.
        VirtualAudio.performAddMusic(music, removeOriginalAudio, mAddedOriginalAudioList, mAudioObjectList,
                mAddedMusicList, TAG);
        return this;
    }

    /**
     * 音乐节拍获取
     *
     * @param callback
     */
    public void getCadenceTime(VirtualAudio.CadenceTimeCallback callback) {
        // Uses 0.5 as the default beat-detection threshold.
        getCadenceTime(0.5f, callback);
    }

    /**
     * 音乐节拍获取
     *
     * @param threshold 阈值
     * @param callback
     */
    public void getCadenceTime(float threshold, VirtualAudio.CadenceTimeCallback callback) {
        // Beats are taken from the Music objects added through addMusic only, not from scene
        // audio.
        VirtualAudio.getCadenceTimeImpl(mAddedMusicList, threshold, callback);
    }

    /**
     * 插入场景
     *
     * @param scene 场景
     * @param atPos 插入位置
     */
    @Override
    public boolean addScene(Scene scene, int atPos) {
        // Refreshes the preview immediately.
        return addScene(scene, atPos, true);
    }

    /**
     * 插入场景
     *
     * @param scene   场景
     * @param atPos   插入位置
     * @param refresh 是否马上生效
     */
    @Override
    public boolean addScene(Scene scene, int atPos, boolean refresh) {
        // Works only after build(VirtualVideoView) has finished, because mApplySceneHandler is
        // created at the end of addAllDataSource.
        if (mVirtualVideoView != null && mApplySceneHandler != null) {
            return mApplySceneHandler.addScene(scene, atPos, refresh);
        }
        Log.e(TAG, "addScene while not built: "
                + mVirtualVideoView
                + " >" + mApplySceneHandler);
        return false;
    }

    @Override
    public boolean updateScene(Scene scene) {
        return updateScene(scene, true);
    }

    @Override
    public boolean updateScene(Scene scene, boolean immediately) {
        if (mVirtualVideoView != null && mApplySceneHandler != null) {
            // The mask of the scene's first media is refreshed before the handler applies the
            // update, so the scene must hold at least one media.
            scene.getAllMedia().get(0).refreshMask();
            return mApplySceneHandler.updateScene(scene, immediately);
        }
        Log.e(TAG, "updateScene while not build: "
                + mVirtualVideoView + "," + mApplySceneHandler);
        return false;
    }

    /**
     * 更新场景
     *
     * @param scene
     * @param typeCommit
     * @param mediaObject
     * @param refresh
     * @return
     */
    @Deprecated
    private boolean updateScene(Scene scene, int typeCommit, MediaObject mediaObject, boolean refresh) {
        // Same guard and mask refresh as the public form, with a commit type and target media
        // passed to the handler.
        if (mVirtualVideoView != null && mApplySceneHandler != null) {
            scene.getAllMedia().get(0).refreshMask();
            return mApplySceneHandler.updateScene(scene, typeCommit, mediaObject, refresh);
        }
        Log.e(TAG, "updateScene not build: "
                + mVirtualVideoView + "," + mApplySceneHandler);
        return false;
    }

    @Override
    public boolean updateSceneTimeline(Scene scene, boolean refresh) {
        if (mVirtualVideoView != null && mApplySceneHandler != null) {
            // Only timing changes are sent to the handler; the mask is not refreshed here.
            return mApplySceneHandler.updateSceneTimeline(scene, refresh);
        }
        Log.e(TAG, "updateSceneTimeline while not build: "
                + mVirtualVideoView + "," + mApplySceneHandler);
        return false;
    }

    @Override
    public boolean removeScene(Scene scene) {
        if (mVirtualVideoView != null && mApplySceneHandler != null) {
            if (scene != null) {
                // Drops the mask caption's lite objects of the scene's first media before the
                // scene leaves the view; a null scene still goes to the handler.
                deleteMediaMaskCaption(scene.getAllMedia().get(0));
            }
            return mApplySceneHandler.removeScene(scene, true);
        }
        Log.e(TAG, "removeScene while not build: "
                + mVirtualVideoView + "," + mApplySceneHandler);
        return false;
    }

    public void addPip(Pip pip) {
        // Only records the Pip; it is built into the output by mPIPBuildHelper.applyMedia during
        // loadData.
        mPIPBuildHelper.addMedia(pip);
    }

    /**
     * Inserts into a running preview; a Pip that is already listed is rejected with false.
     */
    public boolean addPip(Pip pip, Pip anchorPip) {
        if (pip != null && mVirtualVideoView != null) {
            if (mPIPBuildHelper.getAddPipList().contains(pip)) {
                Log.w(TAG, "addPip: repeat " + pip);
                return false;
            }
            // Without an anchor the position stays -1 and the insert point falls back to the
            // picture-in-picture layer given by getInsertAt(4).
            int pos = -1;
            VisualM insertAt = null;
            if (anchorPip != null) {
                pos = mPIPBuildHelper.getIndex(anchorPip);
                insertAt = anchorPip.getInsertAtImp();
            }
            if (insertAt == null)
                insertAt = getInsertAt(4);
            mPIPBuildHelper.addPIPMedia(pip, insertAt, pos, false,
                    0, true);
            return true;
        }
        return false;
    }

    public void deletePIP(Pip pip, boolean freeRes) {
        if (pip != null && mVirtualVideoView != null) {
            mPIPBuildHelper.deletePip(pip, freeRes);
        }
    }

    /**
     * Removes the lite objects held by a media's mask caption; media without a mask or caption are
     * left untouched.
     */
    private void deleteMediaMaskCaption(MediaObject mediaObject) {
        if (mediaObject != null && mediaObject.getMaskObject() != null
                && mediaObject.getMaskObject().getCaption() != null) {
            CaptionExtObject caption = mediaObject.getMaskObject().getCaption();
            caption.removeListLiteObject();
        }
    }

    /**
     * 添加画中画媒体
     *
     * @param mediaObject 媒体
     */
    @Override
    public synchronized void addPIPMediaObject(MediaObject mediaObject) {
        // enablePipMode picks which helper owns the media, and later update, move and delete calls
        // must follow the same mode.
        if (enablePipMode) {
            mPIPBuildHelper.addMedia(mediaObject);
        } else {
            mPIPMediaBuildHelper.addMedia(mediaObject);
        }
    }

    /**
     * 更新 mediaObject 数据<br>
     * {@link #updatePIPMediaObject(MediaObject, boolean)}
     *
     * @param mediaObject
     */
    @Override
    public synchronized void updatePIPMediaObject(MediaObject mediaObject) {
        updatePIPMediaObject(mediaObject, true);
    }

    /**
     * 更新 mediaObject 数据
     *
     * @param mediaObject
     * @param immediately 是否马上生效
     */
    @Override
    public synchronized void updatePIPMediaObject(MediaObject mediaObject, boolean immediately) {
        // Commit type 0 is the default update type.
        updatePIPMediaObject(mediaObject, 0, immediately);
    }

    /**
     * 更新 mediaObject 数据
     *
     * @param mediaObject
     * @param typeCommit  更新类型 0、1、2，其他值按0处理
     * @param immediately 是否马上生效
     */
    @Override
    public synchronized void updatePIPMediaObject(MediaObject mediaObject, int typeCommit, boolean immediately) {
        // Needs a built preview; without one the call does nothing.
        if (mediaObject != null && mVirtualVideoView != null) {
            if (enablePipMode) {
                // In Pip mode an already listed media is re-anchored at the insert point of the
                // entry after it, keeping its place in the stack; the last entry falls back to
                // getInsertAt(4).
                int pos = mPIPBuildHelper.getIndex(mediaObject);
                if (pos >= 0) {
                    VisualM insertAt = mPIPBuildHelper.getInsertAt(pos + 1);
                    if (insertAt == null) {
                        insertAt = getInsertAt(4);
                    }
                    mPIPBuildHelper.updateInsertAt(mediaObject, insertAt, false, immediately);
                } else {
                    addPip(mediaObject, null);
                }
            } else {
                VisualM insertAt = mPIPMediaBuildHelper.getMediaInsertAt(mediaObject);
                // Any commit type outside 0..2 is treated as 0; for example, 5 becomes 0.
                if (typeCommit != 0 && typeCommit != 1 && typeCommit != 2) typeCommit = 0;
                // Media the helper has not placed yet go to the layer from getInsertAt(2); placed
                // media keep their insert point.
                if (insertAt == null) {
                    insertAt = getInsertAt(2);
                    mPIPMediaBuildHelper.addOrUpdateMedia(mediaObject, insertAt, false, typeCommit, immediately);
                } else {
                    mPIPMediaBuildHelper.addOrUpdateMedia(mediaObject, insertAt, false, typeCommit, immediately);
                }
            }

            // After the media changes, its mask and mask caption are refreshed so the caption
            // follows the media's new geometry.
            MaskObject maskObject = mediaObject.getMaskObject();
            if (maskObject != null && maskObject.getCaption() != null) {
                mediaObject.refreshMask();
                maskObject.getCaption().refresh(false, false);
            }
        }
    }

    /**
     * 更新mediaObject 到指定位置<br>
     *
     * @param mediaObject
     * @param anchorMediaObject 指定的位置，参照点(可为空)
     * @return
     */
    @Override
    public synchronized boolean updatePIPMediaInsertAt(MediaObject mediaObject,
                                                       MediaObject anchorMediaObject, boolean immediately) {
        // Moving a media relative to itself is rejected; in Pip mode the call is routed to
        // updatePIPInsertAt.
        if (mediaObject != null && mVirtualVideoView != null && mediaObject != anchorMediaObject) {
            if (enablePipMode) {
                return updatePIPInsertAt(mediaObject, anchorMediaObject, immediately);
            }
            int pos = mPIPMediaBuildHelper.getIndex(mediaObject);
            if (pos < 0) {
                Log.e(TAG, "updatePIPMediaInsertAt: " + pos + " " + mediaObject);
                return false;
            }
            // The media is removed first, so the anchor's index is measured on the shortened list;
            // for [A, B, C], moving C to anchor A gives index 0 and the list [C, A, B], placing
            // the media just before its anchor.
            mPIPMediaBuildHelper.getAddedList().remove(mediaObject);
            if (anchorMediaObject != null) {
                pos = mPIPMediaBuildHelper.getIndex(anchorMediaObject);
                VisualM m = anchorMediaObject.getInsertAtImp();
                immediately = mPIPMediaBuildHelper.updateInsertAt(mediaObject, m, false, immediately);
                if (pos >= 0) {
                    mPIPMediaBuildHelper.getAddedList().add(pos, mediaObject);
                } else {
                    // An anchor missing from the list puts the media at the end, while still using
                    // the anchor's insert point.
                    mPIPMediaBuildHelper.getAddedList().add(mediaObject);
                }
            } else {// Move to the end.
                VisualM m = getInsertAt(2);
                immediately = mPIPMediaBuildHelper.updateInsertAt(mediaObject, m, false, immediately);
                mPIPMediaBuildHelper.getAddedList().add(mediaObject);
            }
            // Returns what updateInsertAt reported, not only whether the move was accepted.
            return immediately;
        }
        return false;
    }

    /**
     * Same remove-then-reinsert ordering as updatePIPMediaInsertAt, applied to mPIPBuildHelper's
     * Pip list with getInsertAt(4) as the end layer.
     */
    public synchronized boolean updatePIPInsertAt(Pip pip,
                                                  Pip anchorPip, boolean immediately) {
        if (pip != null && mVirtualVideoView != null && pip != anchorPip) {
            int pos = mPIPBuildHelper.getIndex(pip);
            if (pos < 0) {
                Log.e(TAG, "updatePIPInsertAt: " + pos + " " + pip);
                return false;
            }
            mPIPBuildHelper.getAddPipList().remove(pip);
            VisualM m = null;
            if (anchorPip != null) {
                pos = mPIPBuildHelper.getIndex(anchorPip);
                m = mPIPBuildHelper.getInsertAt(anchorPip);
                immediately = mPIPBuildHelper.updateInsertAt(pip, m, false, immediately);
                if (pos >= 0) {
                    mPIPBuildHelper.getAddPipList().add(pos, pip);
                } else {
                    mPIPBuildHelper.getAddPipList().add(pip);
                }
            } else {// Move to the end.
                m = getInsertAt(4);
                immediately = mPIPBuildHelper.updateInsertAt(pip, m, false, immediately);
                mPIPBuildHelper.getAddPipList().add(pip);
            }
            return immediately;
        }
        return false;
    }

    /**
     * 增加一个媒体到指定位置<br>
     *
     * @param mediaObject       媒体
     * @param anchorMediaObject 指定的位置，可为空
     */
    public synchronized boolean addPIPMediaObject(MediaObject mediaObject,
                                                  MediaObject anchorMediaObject) {
        // Adds to a running preview before the anchor's root group, or at the getInsertAt(2) layer
        // when there is no anchor or the anchor has no group.
        if (mediaObject != null && mVirtualVideoView != null) {
            int pos = -1;
            VisualM insertAt = null;
            if (anchorMediaObject != null) {
                pos = mPIPMediaBuildHelper.getIndex(anchorMediaObject);
                insertAt = anchorMediaObject.getInternalObj().getRootMGroup();
            }
            if (insertAt == null) {
                insertAt = getInsertAt(2);
            }
            mPIPMediaBuildHelper.addPIPMedia(mediaObject, insertAt, pos, false,
                    true);
            return true;
        }
        return false;
    }

    /**
     * 删除画中画
     *
     * @param mediaObject
     */
    @Override
    public synchronized void deletePIPMediaObject(MediaObject mediaObject) {
        deletePIPMediaObject(mediaObject, false);
    }


    /**
     * The helper and internal object are only touched while a preview exists, but the mask caption
     * is cleaned in every case.
     */
    public synchronized void deletePIPMediaObject(MediaObject mediaObject, boolean freeRes) {
        if (mediaObject != null && mVirtualVideoView != null) {
            mPIPMediaBuildHelper.removeMediaObject(mediaObject, freeRes);
            mediaObject.getInternalObj().reset();
        }
        if (mediaObject != null) {
            deleteMediaMaskCaption(mediaObject);
        }
    }

    /**
     * 添加背景
     *
     * @param mediaObject
     * @return
     */
    public synchronized VirtualVideo addBackgroundMedia(MediaObject mediaObject) {
        // Kept as given; the background is built on the next build call.
        mBackgroundMediaList.add(mediaObject);
        return this;
    }

    /**
     * 添加字幕
     *
     * @param captionLiteObject
     * @return
     */
    public VirtualVideo addSubtitle(CaptionLiteObject captionLiteObject) {
        // Goes into the caption list held by the base class and is built on the next build.
        addCaptionLiteObject(captionLiteObject);
        return this;
    }

    /**
     * 为视频设置结尾
     *
     * @param endMediaObject
     * @return
     */
    public VirtualVideo setEndMedia(MediaObject endMediaObject) {
        // A null argument keeps any earlier end media; a new one replaces it because the helper is
        // reset first.
        if (endMediaObject != null) {
            if (mEndBuildHelper == null) {
                mEndBuildHelper = new PIPMediaBuildHelper(mBaseExtVirtual);
            } else {
                mEndBuildHelper.reset();
            }
            mEndBuildHelper.addMedia(endMediaObject);
        }
        return this;
    }

    /**
     * 添加自定义绘制
     *
     * @param customDrawObject
     */
    public void addCustomDraw(CustomDrawObject customDrawObject) {
        if (customDrawObject != null) {
            // Clears the object's canvas binding before it is stored for the next build.
            customDrawObject.bindCanvasObjectInternal(null, null);
            mCustomDrawList.add(customDrawObject);
        }
    }

    /**
     * @param type        滤镜枚举类型
     * @param trimFrom    滤镜时间起点
     * @param trimTo      滤镜时间终点
     * @param effectValue 特效参数
     * @return 当前Editor
     * @throws InvalidArgumentException 无效参数
     */
    public VirtualVideo addEffect(EffectType type, float trimFrom, float trimTo,
                                  Object... effectValue) throws InvalidArgumentException {
        // A null type is ignored; the effect is applied on the next build from
        // mAddedEffectsByVirtual and is also filed under its type so clearEffect(EffectType) can
        // remove it.
        if (type != null) {
            EffectResource effects = new EffectResource(
                    null, -1, 0, type, trimFrom, trimTo, null,
                    1, effectValue);
            // The EffectResource is created with filter id -1 and apply range 1 for the given time
            // range and values.
            mAddedEffectsByVirtual.add(effects);
            List<EffectResource> effectsList;
            if (mEffectResourceMap.containsKey(type)) {
                effectsList = mEffectResourceMap.get(type);
            } else {
                effectsList = new ArrayList<EffectResource>();
            }
            if (effectsList != null) {
                effectsList.add(effects);
                mEffectResourceMap.put(type, effectsList);
            }
        }
        return this;
    }

    /**
     * 增加特效
     *
     * @param effectInfo
     * @return
     * @throws InvalidArgumentException
     */
    public VirtualVideo addEffect(EffectInfo effectInfo)
            throws InvalidArgumentException {
        // Accepted when the info names a filter id other than -1 or an effect type; anything else
        // is ignored without error.
        if (effectInfo != null && (effectInfo.getFilterId() != -1 || effectInfo.getEffectType() != null)) {
            int key = effectInfo.getKey();

            EffectResource effects = new EffectResource(effectInfo);
            // Range 1 goes to the scene-level list and 0 to the whole-video list; other ranges are
            // only filed in mEffectInfoListMap and are not built.
            if (effectInfo.getApplyRange() == 1) {
                mAddedEffectsByScene.add(effects);
            } else if (effectInfo.getApplyRange() == 0) {
                mAddedEffectsByVirtual.add(effects);
            }
            List<EffectResource> effectsList;
            if (mEffectInfoListMap.containsKey(key)) {
                effectsList = mEffectInfoListMap.get(key);
            } else {
                effectsList = new ArrayList<EffectResource>();
            }
            if (effectsList != null) {
                effectsList.add(effects);
                mEffectInfoListMap.put(key, effectsList);
            }
        }
        return this;
    }

    /**
     * Replaces the effect for the info's key in a running preview, so mVirtualVideoView must
     * already be set.
     */
    public void updateEffects(EffectInfo effectInfo) {
        if (effectInfo == null) {
            return;
        }
        int key = effectInfo.getKey();
        EffectResource effects = new EffectResource(effectInfo);
        List<EffectResource> effectsList = mEffectInfoListMap.get(key);
        // On first use the new effect's own id is the one searched for below; otherwise the id of
        // the entry being replaced is used.
        int oldEffectId = effects.getId();
        if (effectsList == null || effectsList.size() == 0) {
            effectsList = new ArrayList<EffectResource>();
            effectsList.add(effects);
            if (effectInfo.getApplyRange() == 1) {
                mAddedEffectsByScene.add(effects);
            } else if (effectInfo.getApplyRange() == 0) {
                mAddedEffectsByVirtual.add(effects);
            }
            mEffectInfoListMap.put(key, effectsList);
        } else {
            // A replacement only swaps the map entry; the scene and virtual lists keep whatever
            // the first insertion added.
            oldEffectId = effectsList.get(0).getId();
            effectsList.clear();
            effectsList.add(effects);
        }

        // Both animation lists are scanned so the old effect is removed from the view whichever
        // range it was built with.
        for (Iterator<AnimationEffects> iterator = mAnimationEffectsByScene.iterator(); iterator
                .hasNext(); ) {
            AnimationEffects animationEffects = iterator.next();
            if (oldEffectId == animationEffects.getId()) {
                mVirtualVideoView.removePreparedSource(animationEffects, false);
                animationEffects.recycle();
                iterator.remove();
            }
        }
        for (Iterator<AnimationEffects> iterator = mAnimationEffectsByVirtual.iterator(); iterator
                .hasNext(); ) {
            AnimationEffects animationEffects = iterator.next();
            if (oldEffectId == animationEffects.getId()) {
                mVirtualVideoView.removePreparedSource(animationEffects, false);
                animationEffects.recycle();
                iterator.remove();
            }
        }

        List<AnimationEffects> animationEffectsList = VirtualVideoBuildUtils.applyFilterEffects(effects);
        if (animationEffectsList.size() > 0) {
            // Scene-range animations go to the layer from getInsertAt(1) and whole-video ones to
            // getInsertAt(3); other ranges are still added at layer 1 but are kept in neither
            // list.
            VisualM insertAt = getInsertAt(1);

            if (effectInfo.getApplyRange() == 1) {
                mAnimationEffectsByScene.addAll(animationEffectsList);
            } else if (effectInfo.getApplyRange() == 0) {
                insertAt = getInsertAt(3);
                mAnimationEffectsByVirtual.addAll(animationEffectsList);
            }
            for (AnimationEffects source : animationEffectsList) {
                mVirtualVideoView.addOrUpdateSource(source, insertAt, false, false);
            }
        }
        mVirtualVideoView.refresh();
    }

    /**
     * 设置水印
     *
     * @param watermark 水印
     */
    public VirtualVideo setWatermark(Watermark watermark) {
        // Used at export only when no WatermarkBuilder is set.
        mWatermark = watermark;
        return this;
    }

    /**
     * 设置水印构建(导出时使用)
     *
     * @param watermarkBuilder 水印的构建
     */
    public VirtualVideo setWatermark(WatermarkBuilder watermarkBuilder) {
        // Its view is saved to its path as an image during doExport, and the watermark built from
        // it takes precedence over setWatermark(Watermark).
        mWatermarkBuilder = watermarkBuilder;
        return this;
    }

    /**
     * 设置Trailer
     *
     * @param trailer
     */
    public VirtualVideo setTrailer(Trailer trailer) {
        mTrailer = trailer;
        return this;
    }

    /**
     * 移除指定类型的效果
     *
     * @param id 效果类型
     * @return VirtualVideo
     */
    public VirtualVideo clearEffect(EffectType id) {
        // Removes the type's resources from both pending lists and empties its map entry;
        // animations already built into a preview are left as they are.
        if (mEffectResourceMap.containsKey(id)) {
            List<EffectResource> effectsList = mEffectResourceMap.get(id);
            if (effectsList != null) {
                for (EffectResource effects : effectsList) {
                    mAddedEffectsByVirtual.remove(effects);
                }
                for (EffectResource effects : effectsList) {
                    mAddedEffectsByScene.remove(effects);
                }
                effectsList.clear();
            }
        }
        return this;
    }

    public VirtualVideo clearEffect(EffectInfo effectInfo) {
        // The info must be non-null because its key is read first.
        int key = effectInfo.getKey();
        if (mEffectInfoListMap.containsKey(key)) {
            List<EffectResource> effectsList = mEffectInfoListMap.get(key);
            if (effectsList != null) {
                for (EffectResource effects : effectsList) {
                    mAddedEffectsByVirtual.remove(effects);
                }
                for (EffectResource effects : effectsList) {
                    mAddedEffectsByScene.remove(effects);
                }
                effectsList.clear();
            }
        }
        return this;
    }


    /**
     * 移除所有添加的效果
     */
    private VirtualVideo clearEffects() {
        // Clears bookkeeping without recycling; public callers recycle animations from the view
        // before calling this.
        mEffectResourceMap.clear();
        mEffectInfoListMap.clear();
        mAnimationEffectsByVirtual.clear();
        mAddedEffectsByVirtual.clear();
        mAddedEffectsByScene.clear();
        mAnimationEffectsByScene.clear();
        return this;
    }

    /**
     * 移除所有添加的效果
     */
    public VirtualVideo clearEffects(VirtualVideoView videoView) {
        return clearEffects(videoView, false);
    }

    /**
     * 移除所有添加的效果
     *
     * @param commit 是否马上生效
     */
    public VirtualVideo clearEffects(VirtualVideoView videoView, boolean commit) {
        // Without a view the animation objects are not recycled, only the bookkeeping is cleared;
        // commit refreshes the view afterwards.
        if (videoView != null) {
            if (mAnimationEffectsByVirtual.size() > 0) {
                for (AnimationEffects animationEffects : mAnimationEffectsByVirtual) {
                    videoView.removePreparedSource(animationEffects, false);
                    animationEffects.recycle();
                }
            }
        }
        if (videoView != null) {
            if (mAnimationEffectsByScene.size() > 0) {
                for (AnimationEffects animationEffects : mAnimationEffectsByScene) {
                    videoView.removePreparedSource(animationEffects, false);
                    animationEffects.recycle();
                }
            }
        }
        clearEffects();
        if (videoView != null && commit) {
            videoView.refresh();
        }
        return this;
    }

    /**
     * 移除所有添加的音频
     */
    public VirtualVideo clearMusic() {
        // 添加视频中的音轨
        mAddedOriginalAudioList.clear();
        mAudioObjectList.clear();
        // 添加音乐
        mAddedMusicList.clear();
        return this;
    }

    /**
     * 调色滤镜切换
     *
     * @param filterType 滤镜
     * @return 滤镜切换是否成功
     */
    public boolean changeFilter(int filterType) {
        // Filter id 0 marks the call as applying no filter, yet a config with id 0 is still passed
        // on; an InvalidArgumentException returns false.
        List<VisualFilterConfig> filterList = new ArrayList<VisualFilterConfig>();
        boolean applyFilter = filterType != 0;
        // 设置效果
        filterList.add(new VisualFilterConfig(filterType));
        try {
            changeFilterListImp(filterList, applyFilter);
            return true;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> filterList) throws InvalidArgumentException {
        changeFilterListImp(filterList, true);
    }

    @Override
    void changeFilterListImp(List<VisualFilterConfig> filterList, boolean applyFilter) throws InvalidArgumentException {
        super.changeFilterListImp(filterList, applyFilter);
        // Any applied, non-empty filter list counts as a change; export uses this to decide
        // whether the file must be encoded.
        mFilterChanged = applyFilter && filterList != null && filterList.size() > 0;
        // The stored filter list is then pushed, in this order, to the ext virtual, MV media, the
        // custom draw object and background media, each of which skips work when it has not been
        // built.
        mBaseExtVirtual.changeFilterListImp(mFilterList);
        applyMVFilterList();
        applyLottieFilterList();
        applyBackgroundMediaList();
    }

    @Override
    public void changeFilter(int filterId, float... params) throws InvalidArgumentException {
        VisualFilterConfig config = new VisualFilterConfig(filterId, params);
        List<VisualFilterConfig> configLists = new ArrayList<VisualFilterConfig>();
        configLists.add(config);
        // An id of 0 marks the list as not applying a filter, which leaves mFilterChanged false.
        changeFilterListImp(configLists, config.getId() != 0);
    }

    @Override
    public void changeFilter(VisualFilterConfig filter) throws InvalidArgumentException {
        List<VisualFilterConfig> configLists = new ArrayList<VisualFilterConfig>();
        configLists.add(filter);
        changeFilterListImp(configLists, filter.getId() != 0);
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Returns the field itself, so changes to the returned list reach this object.
        return mFilterList;
    }

    /**
     * 移除MV 音频
     *
     * @param removeMV
     */
    public void removeMVMusic(boolean removeMV) {
        // Read when loadData passes MV data to the DataHelper, so it applies on the next build.
        removeMVMusic = removeMV;
    }

    /**
     * 应用MV
     *
     * @param mvID MV的id值
     */
    public void setMV(int mvID) {
        // Switching MV drops the collected MV blend effects; the new id is loaded on the next
        // build, snapshot or export.
        mCurrentMVId = mvID;
        mBlendEffectObjects.clear();
    }

    public void setMVFactor(int mvFactor) {
        // Negative factors are clamped to 0, so -5 becomes 0; audio already created for the MV
        // gets the new factor at once.
        mMVFactor = Math.max(mvFactor, 0);
        if (mMVMS != null) {
            for (MediaObject2 m : mMVMS) {
                if (m instanceof AudioObject) {
                    ((AudioObject) m).setMixFactor(mMVFactor);
                }
            }
        }
    }

    /**
     * 将图形转为点的路径
     *
     * @param bitmap
     * @param precision 精度
     * @return
     */
    public ArrayList<PointF> bitmapToPath(Bitmap bitmap, int precision) {
        // Pure helper; it does not use any state of this object.
        return MiscUtils.bitmapToPath(bitmap, precision);
    }

    @Override
    public synchronized boolean getSnapshot(Context context, float time, Bitmap bitmap,
                                            boolean accurate, boolean forceAE, int sourceFlag) {
        // Snapshots must run off the main thread, because building the snapshot editor can block
        // while an AE fragment loads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException("Snapshot on main thread.");
        }
        // The snapshot editor is built on first use and reused afterwards, so later forceAE,
        // sourceFlag or bitmap-size values do not rebuild it until reset.
        if (mSnapshotBuildEditor == null) {
            if (context == null) {
                Log.w(TAG, "Context is null while snapshot`s not built.");
                return false;
            }
            try {
                // The bitmap must be non-null; its shorter side sets the snapshot build size.
                buildBySnapshot(context, forceAE, sourceFlag, Math.min(bitmap.getWidth(), bitmap.getHeight()));
            } catch (InvalidStateException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Time is given in seconds and converted to milliseconds for the editor.
        int ms = MiscUtils.s2ms(time);
        return mSnapshotBuildEditor.getSnapshot(ms, bitmap, accurate);
    }

    /**
     * 生成内部Media
     *
     * @param context
     * @throws InvalidStateException
     */
    private void buildBySnapshot(Context context, boolean forceAE, int sourceFlag, int wh)
            throws InvalidStateException {
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            throw new InvalidStateException("AlvaZa  not be initialized.");
        }
        // An existing snapshot editor is reset rather than replaced.
        if (mSnapshotBuildEditor == null) {
            mSnapshotBuildEditor = new EnhanceVideoEditor();
        } else {
            mSnapshotBuildEditor.reset();
        }
        // With forceAE the size is raised to at least 320 and it is always capped at 3840; for
        // example, a 240x180 bitmap gives 320 with forceAE and 180 without.
        wh = forceAE ? Math.max(320, wh) : wh;
        wh = Math.min(3840, wh);// max
        // The height is left at 0 so the size calculation in build derives it from the aspect
        // ratio.
        mOutputSize.set(wh, 0);

        // 加载MV
        final boolean[] aeLoaded = {false};
        // The code treats a false return as an asynchronous load whose callback is still pending,
        // so only then does the thread wait; a true return proceeds at once.
        if (forceAE && !mApplyAEFragHandler.loadAEFragmentForMV(context, mCurrentMVId, mBaseExtVirtual.getAddedScenes(),
                new ApplyLottieHandler.AnimationLoadListener() {
                    @Override
                    public void onCompleted(AEFragmentInfoImpl info) {
                        if (info != null) {
                            info.setUseAllScene(true);
                            // Internal fragments are added with isInternal true, so mCurrentMVId
                            // is kept.
                            addAEFragment(info, 0, 0, true);
                        }
                        // The flag is set under the same monitor the waiting thread uses, so the
                        // notification cannot be missed.
                        synchronized (mSnapshotSync) {
                            aeLoaded[0] = true;
                            mSnapshotSync.notifyAll();
                        }
                    }
                })) {
            synchronized (mSnapshotSync) {
                try {
                    // The loop re-checks the flag so a spurious wake-up does not end the wait
                    // early.
                    while (!aeLoaded[0]) {
                        mSnapshotSync.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and the build continues without the fragment.
                    e.printStackTrace();
                }
            }
        }

        buildBySnapshot(forceAE, sourceFlag);
    }

    private void buildBySnapshot(boolean forceAE, int sourceFlag) {

        // Only the first AE fragment sets the aspect ratio; for example, 1080 by 1920 gives
        // 0.5625.
        for (AEFragTimeLineInfo aeFragTimeLineInfo : mAEFragTimeLineInfos) {
            mLastPreviewAspectRatio = aeFragTimeLineInfo.getAeFragmentInfo().getWidth()
                    / (aeFragTimeLineInfo.getAeFragmentInfo().getHeight() + 0.0F);
            break;
        }
        // Snapshot builds run as non-export builds with the hardware encoder flag off.
        build(mSnapshotBuildEditor, mLastPreviewAspectRatio, false, false, forceAE);
        if (!forceAE) {
            // 存在组合模式的场景时开启
            for (Scene scene : mBaseExtVirtual.getAddedScenes()) {
                // A scene in combination mode forces the extended snapshot mode even when the
                // caller did not ask for it.
                if (scene.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                    forceAE = true;
                    break;
                }
            }
        }

        mSnapshotBuildEditor.setSnapshotExMode(forceAE);
        mSnapshotBuildEditor.setMaximumWH(mOutputSize.max());
        // The aspect ratio passed to prepare is the width over height of the size computed by
        // build.
        mSnapshotBuildEditor.prepare(true, mOutputSize.width / (float) mOutputSize.height, forceAE,
                false, false, sourceFlag);
    }


    /**
     * 导出<br>
     *
     * @param saveFile    文件路径
     * @param videoConfig 导出配置 VideoConfig
     * @param l           导出事件
     * @see #setEndMedia(MediaObject)
     * @see #setWatermark(Watermark)
     * @see #setWatermark(WatermarkBuilder)
     * @see #setTrailer(Trailer)
     */
    public VirtualVideo export(Context context, String saveFile, VideoConfig videoConfig,
                               ExportListener l) {
        // Reports the uninitialized state through the listener instead of throwing.
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (l != null) {
                l.onExportEnd(WHAT_EDITOR_NO_INITIALIZED, 0, "AlvaZa not be initialized");
            }
            return this;
        }

        // An object already built into a preview cannot export until reset clears the flag.
        if (mUsingByPlaybackView) {
            throw new IllegalArgumentException("Current object using for playback,Please create new one!");
        }
        // A non-null export editor means an export is running; releaseExportEditor clears it at
        // the end, and a second call meanwhile gets WHAT_INVALID_OPERATION.
        if (mExportEditor == null) {
            mExportEditor = new EnhanceVideoEditor();
            mExportEditor.reset();
            int authResult = AlvaZaAuth.enableEditorBase();
            // Export is refused only when both checks return non-zero; the listener then receives
            // -401 with the first check's result.
            if (authResult != 0 && AlvaZaAuth.enablePEAdv() != 0) {
                Log.e(TAG, "Export auth failed,result:" + authResult);
                releaseExportEditor();
                if (l != null) {
                    l.onExportEnd(-401, authResult, "AlvaZa auth faild");
                }
            } else {
                AlvaZaAuth.checkExport();

                // 调用导出
                if (mApplyAEFragHandler.loadAEFragmentForMV(context, mCurrentMVId, mBaseExtVirtual.getAddedScenes(),
                        new ApplyLottieHandler.AnimationLoadListener() {
                            @Override
                            public void onCompleted(AEFragmentInfoImpl info) {
                                if (info != null) {
                                    info.setUseAllScene(true);
                                    addAEFragment(info, 0, 0, true);
                                }
                                // Asynchronous branch: export starts once the MV fragment has been
                                // added.
                                doExport(saveFile, videoConfig, l);
                            }
                        })) {
                    // A true return means no callback is pending, so the export starts directly.
                    doExport(saveFile, videoConfig, l);
                }
            }
        } else {
            Log.e(TAG, "Exporting.");
            if (l != null) {
                l.onExportEnd(WHAT_INVALID_OPERATION, 0, "Exporting");
            }
        }
        return this;
    }

    @Override
    public synchronized void addOverLayMediaObject(MediaObject mediaObject) {
        // Overlay media are built during loadData through mPIPWatermarkExBuildHelper.
        mPIPWatermarkExBuildHelper.addMedia(mediaObject);
    }

    @Override
    public synchronized void updateOverLayMediaObject(MediaObject mediaObject) {
        updateOverLayMediaObject(mediaObject, true);
    }

    @Override
    public synchronized void updateOverLayMediaObject(MediaObject mediaObject, boolean immediately) {
        updateOverLayMediaObject(mediaObject, 0, immediately);
    }

    /**
     * Only commit types 0 and 1 are kept; any other value becomes 0, and media not placed yet go
     * to the overlay layer from getInsertAt(8).
     */
    private synchronized void updateOverLayMediaObject(MediaObject mediaObject, int typeCommit, boolean immediately) {
        if (mediaObject != null && mVirtualVideoView != null) {
            VisualM insertAt = mPIPWatermarkExBuildHelper.getMediaInsertAt(mediaObject);
            if (typeCommit != 0 && typeCommit != 1) {
                typeCommit = 0;
            }
            if (insertAt != null) {
                mPIPWatermarkExBuildHelper.addOrUpdateMedia(mediaObject, insertAt, false, typeCommit, immediately);
            } else {
                insertAt = getInsertAt(8);
                mPIPWatermarkExBuildHelper.addOrUpdateMedia(mediaObject, insertAt, false, typeCommit, immediately);
            }
        }
    }

    /**
     * Keeps at most one overlay as watermark: a different or null media removes the current first
     * overlay, and the same media is simply updated.
     */
    public void setWatermark(MediaObject mediaObject) {
        if (mVirtualVideoView != null && mPIPWatermarkExBuildHelper.hasPIP()) {
            MediaObject m = mPIPWatermarkExBuildHelper.getAddedMediaObjectList().get(0);
            if (mediaObject == null) {
                mPIPWatermarkExBuildHelper.removeMediaObject(m, true);
            } else if (mediaObject != m) {
                mPIPWatermarkExBuildHelper.removeMediaObject(m, true);
            }
        }
        if (mediaObject != null) {
            // The add runs even without a built preview, so the media is in place for the next
            // build.
            mPIPWatermarkExBuildHelper.addOrUpdateMedia(
                    mediaObject, getInsertAt(8), false, 0, true);
        }
    }

    @Override
    public synchronized void deleteOverLayMediaObject(MediaObject mediaObject) {
        // Needs a built preview; otherwise nothing is removed.
        if (mediaObject != null && mVirtualVideoView != null) {
            mPIPWatermarkExBuildHelper.removeMediaObject(mediaObject, true);
            mediaObject.getInternalObj().reset();
        }
    }

    /**
     * 异步获取预览的画面尺寸，取决于VirtualVideoView的宽高
     *
     * @param videoView
     * @param callBack
     * @throws InvalidArgumentException
     */
    public void asyncGetPreviewSize(VirtualVideoView videoView,
                                    final PreviewSizeCallBack callBack) throws InvalidArgumentException {
        // Throws when the view or callback is missing or when no scenes were added, since the size
        // is derived from the scenes.
        if (videoView == null || callBack == null ||
                mBaseExtVirtual.getAddedScenes().size() == 0) {
            throw new InvalidArgumentException("asyncGetPreviewSize, param is null");
        }
        // With an MV, the MV's aspect ratio is used once its fragment has loaded.
        if (mCurrentMVId != 0) {
            if (mApplyAEFragHandler.loadAEFragmentForMV(videoView.getContext(), mCurrentMVId,
                    mBaseExtVirtual.getAddedScenes(), new ApplyLottieHandler.AnimationLoadListener() {
                        @Override
                        public void onCompleted(AEFragmentInfoImpl info) {
                            float aspect = 0;
                            if (info != null) {
                                // A null info leaves the aspect at 0, which lets the scene media
                                // decide the aspect ratio.
                                aspect = info.getAspectRatio();
                            }
                            Size logicSize = new Size(0, 0);
                            // The longer side is capped at the view's maximum preview size, with
                            // the height left at 0 to be derived.
                            logicSize.set(videoView.getPreviewMaxWH(), 0);
                            getMediaObjectOutSize(mBaseExtVirtual.getAddedScenes(), aspect, logicSize, false, false);
                            callBack.onPreivewSize(logicSize);
                        }
                    })) {
                //没有包含 AE 发回调
                Size logicSize = new Size(0, 0);
                logicSize.set(videoView.getPreviewMaxWH(), 0);
                getMediaObjectOutSize(mBaseExtVirtual.getAddedScenes(), 0, logicSize, false, false);
                callBack.onPreivewSize(logicSize);
            }
        } else {
            Size logicSize = new Size(0, 0);
            logicSize.set(videoView.getPreviewMaxWH(), 0);
            getMediaObjectOutSize(mBaseExtVirtual.getAddedScenes(), 0, logicSize, false, false);
            callBack.onPreivewSize(logicSize);
        }
    }

    /**
     * Receives the computed preview size, either synchronously or from the MV load callback.
     */
    public interface PreviewSizeCallBack {

        public void onPreivewSize(Size size);
    }

    private void doExport(String saveFile, VideoConfig videoConfig, ExportListener l) {
        // The configured size is only a starting point; build may replace it.
        mOutputSize.set(videoConfig.getVideoWidth(), videoConfig.getVideoHeight());

        LogUtil.i(TAG, "Export config: " + videoConfig + " out:"
                + mOutputSize);
        // Stored for BuildHelper, which reads it during applyTimeEffects.
        mExprotConfigAsp = videoConfig.getAspectRatio();
        isHWEncoder = videoConfig.isEnableHWEncoder();
        // The hardware encoder is not used for sizing when CoreUtils.hasP() is true, even if the
        // config asks for it.
        boolean enableHWEncoder = isHWEncoder && !CoreUtils.hasP();
        build(mExportEditor, videoConfig.getAspectRatio(), enableHWEncoder, true, false);

        // Writes the flag back because build clears isHWEncoder when fixOutputSize changed the
        // size.
        videoConfig.enableHWEncoder(isHWEncoder);
        videoConfig.setVideoSize(mOutputSize.getWidth(), mOutputSize.getHeight());
        String deviceInfo = " model:" + Build.MODEL + "  manufacturer:" + Build.MANUFACTURER +
                " sdk: " + Build.VERSION.SDK_INT + " release:" + Build.VERSION.RELEASE;
        LogUtil.i(TAG, "Export  fixed config:"
                + videoConfig + " \ndevice:" + deviceInfo);

        Watermark newWatermark = null;
        if (mWatermarkBuilder != null) {
            // The builder's view is saved as an image file first, then the watermark is created
            // from that path with either gravity offsets or a fixed rectangle.
            AlvaZaUtils.viewSaveToImage(mWatermarkBuilder.getView(), mWatermarkBuilder.getPath());

            newWatermark = new Watermark(mWatermarkBuilder.getPath());
            if (mWatermarkBuilder.isGravityMode()) {
                newWatermark.setGravity(mWatermarkBuilder.getGravity());
                newWatermark.setXAdj(mWatermarkBuilder.getXAdj());
                newWatermark.setYAdj(mWatermarkBuilder.getYAdj());
            } else {
                newWatermark.setShowRect(mWatermarkBuilder.getShowRect());
            }
            newWatermark.setStartTime(mWatermarkBuilder.getStartTime());
            newWatermark.setEndTime(mWatermarkBuilder.getEndTime());
            buildWatermark(newWatermark, mExportEditor);
        } else if (mWatermark != null) {
            buildWatermark(mWatermark, mExportEditor);
        }

        if (mTrailer != null) {
            buildTrailer(mExportEditor);
        }

        VideoConfiguration videoConfiguration = videoConfig.getVideoConfiguration();
        // Throws for an empty path after the editor has been built; missing parent directories are
        // created next.
        if (TextUtils.isEmpty(saveFile)) {
            throw new IllegalArgumentException("Export filepath is null.");
        }
        File dir = new File(saveFile).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // A non-null result names a single source media whose file can be copied as the output
        // instead of encoding.
        MediaObject mediaToCopy = ExportHandler.isNeedExport(videoConfig.getAspectRatio(), videoConfig.getVideoWidth(), mCurrentMVId, mFilterChanged, mAddedMusicList, mWatermarkBuilder, mTrailer,
                mBaseExtVirtual.getAddedScenes(), mExportDuration, mCaptionList,
                mAddedMaskSubtitles, mAddedMosaics, mBlendEffectObjects,
                mAnimationEffectsByVirtual, mAddedEffectsByVirtual, mAEFragTimeLineInfos, mCustomDrawList, mAddedEffectsByScene);
        // Any picture-in-picture media forces a full encode.
        if (mPIPMediaBuildHelper.hasPIP()) {
            mediaToCopy = null;
        }
        LogUtil.i(TAG, "Export :" + saveFile + ">> " + mediaToCopy);
        // The copy path is taken only for absolute file paths starting with "/".
        if (mediaToCopy != null && !TextUtils.isEmpty(mediaToCopy.getMediaPath()) && mediaToCopy.getMediaPath().startsWith("/")) {
            if (l != null) {
                l.onExportStart();
            }
            FileUtils.AsyncCopyFile(new File(mediaToCopy.getMediaPath()),
                    new File(saveFile),
                    new FileUtils.IExport2() {
                        @Override
                        public boolean onProgress(int current, int len) {
                            // Progress below the length is reported to the listener; a false reply
                            // or a failed export check ends the export with WHAT_EXPORT_CANCEL or
                            // -401.
                            if (current < len) {
                                // 保存中(正在导出)
                                if (l != null) {
                                    if (!l.onExporting(current, len)) {
                                        // 保存中(取消导出)
                                        releaseExportEditor();
                                        l.onExportEnd(WHAT_EXPORT_CANCEL, 0, "Export cancel");
                                        return true;
                                    }
                                }
                                if (!AlvaZaAuth.exportEnable()) {
                                    // 保存失败（鉴权失败）
                                    releaseExportEditor();
                                    if (l != null)
                                        l.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                                    return true;
                                }
                            } else {
                                // 保存完成
                                releaseExportEditor();
                                if (l != null) {
                                    l.onExportEnd(RESULT_SUCCESS, 0, null);
                                }
                            }
                            return false;
                        }

                        @Override
                        public void onError() {
                            // A copy error is reported as a cancelled export.
                            releaseExportEditor();
                            if (l != null) {
                                l.onExportEnd(WHAT_EXPORT_CANCEL, 0, "Export cancel");
                            }
                        }
                    });
        } else {
            // Otherwise the export editor encodes the prepared sources.
            onEditorExport(saveFile, videoConfig, videoConfiguration, l);
        }
    }

    private void onEditorExport(String saveFile, VideoConfig videoConfig, VideoConfiguration configuration, final ExportListener l) {
        int result = mExportEditor.export(saveFile, configuration, videoConfig.getAudioConfiguration(),
                new EnhanceVideoEditor.OnExportListener() {
                    // Once set, later progress callbacks are ignored, so the listener is not asked
                    // again after cancelling.
                    private boolean cancelSave;

                    @Override
                    public void onExportStart(EnhanceVideoEditor editor) {
                        if (l != null) {
                            l.onExportStart();
                        }
                    }

                    @Override
                    public void onExporting(EnhanceVideoEditor editor, int current,
                                            int length) {
                        if (cancelSave) {
                            return;
                        }
                        if (l != null && !l.onExporting(current, length)) {
                            // 保存中(取消导出)
                            cancelSave = true;
                            mExportEditor.cancelExport();
                        }
                        // The export check runs on every progress step, so a failure during
                        // encoding cancels it.
                        if (!AlvaZaAuth.exportEnable()) {
                            // 保存失败（鉴权失败）
                            cancelSave = true;
                            mExportEditor.cancelExport();
                        }
                    }

                    @Override
                    public void onExportPost(EnhanceVideoEditor editor, int retCode) {
                        // The editor is released before the listener is called, so the listener
                        // can start a new export.
                        releaseExportEditor();

                        if (AlvaZaAuth.exportEnable()) {
                            // 保存完成
                            if (l != null) {
                                // Codes that checkErrorWhat accepts are passed through; others are
                                // wrapped as WHAT_CODE_CORE_INTERNAL with the raw code as the
                                // extra value.
                                if (AlvaZaUtils.checkErrorWhat(retCode)) {
                                    l.onExportEnd(retCode, 0, null);
                                } else {
                                    l.onExportEnd(WHAT_CODE_CORE_INTERNAL, retCode, null);
                                }
                            }
                        } else {
                            // 保存失败（鉴权失败）
                            android.util.Log.e(TAG, "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                            if (l != null)
                                l.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                        }
                    }
                }, -1, false, videoConfig.getVideoDescription());
        // A result below RESULT_SUCCESS means export failed to start, so no callback will follow
        // and the editor is released here.
        if (result < RESULT_SUCCESS) {
            releaseExportEditor();
            if (l != null) {
                if (AlvaZaUtils.checkErrorWhat(result)) {
                    l.onExportEnd(result, 0, null);// 保存异常
                } else {
                    l.onExportEnd(WHAT_CODE_CORE_INTERNAL, result, null);// 编码失败
                }
            }
        }
    }

    /**
     * 生成水印
     *
     * @param watermark
     * @param editor
     */
    @Override
    protected void buildWatermark(Watermark watermark, EnhanceVideoEditor editor) {
        // The watermark is placed relative to the final output size and the added scenes.
        VirtualVideoBuildUtils.buildWatermark(watermark, editor, mOutputSize, mBaseExtVirtual.getAddedScenes());
    }

    private void buildTrailer(EnhanceEditorOrPlayerBase base) {
        VirtualVideoBuildUtils.buildTrailer(base, mTrailer);
    }

    @Override
    public void reset() {
        // The snapshot is cancelled outside the lock, so a running getSnapshot, which holds the
        // lock, can finish before resetImp runs.
        if (mSnapshotBuildEditor != null) {
            mSnapshotBuildEditor.canceSnapshot();
        }
        resetImp();
    }

    /**
     * 重置
     */
    @Override
    synchronized void resetImp() {
        // Clears the base state first, then this class's settings, audio, effects, editors, AE
        // fragments and helpers.
        super.resetImp();
        mWatermark = null;
        mWatermarkBuilder = null;
        mTrailer = null;
        mExprotConfigAsp = -1;
        mLastPreviewAspectRatio = 0;
        mUsingByPlaybackView = false;
        removeMVMusic = false;
        mCurrentMVId = 0;
        mBlendEffectObjects.clear();
        if (mediaObjectGroupList != null) {
            mediaObjectGroupList.clear();
        }

        // Audio objects are recycled before their lists are cleared.
        for (AudioObject audioObject : mAddedOriginalAudioList) {
            audioObject.recycle();
        }
        mAddedOriginalAudioList.clear();

        for (AudioObject audioObject : mAudioObjectList) {
            audioObject.recycle();
        }
        mAudioObjectList.clear();

        for (AnimationEffects effects : mAnimationEffectsByVirtual) {
            effects.recycle();
        }
        mAnimationEffectsByVirtual.clear();
        mAddedEffectsByVirtual.clear();
        for (AnimationEffects effects : mAnimationEffectsByScene) {
            effects.recycle();
        }
        mAnimationEffectsByScene.clear();
        mAddedEffectsByScene.clear();
        // Music objects stay with the caller but lose their binding to the recycled audio objects.
        for (Music music : mAddedMusicList) {
            music.bindAudioObject(null);
        }
        mAddedMusicList.clear();

        clearEffects();
        for (MediaObject2 m : mEditingVideoObjects) {
            m.recycle();
        }
        mEditingVideoObjects.clear();

        // When the last applyTimeEffects was a snapshot build, the image objects bound to scene
        // media are kept.
        if (!mSnapshot) {
            int scenesSize = mBaseExtVirtual.getAddedScenes().size();
            for (int i = 0; i < scenesSize; i++) {
                List<MediaObject> medias = mBaseExtVirtual.getAddedScenes().get(i).getAllMedia();
                if (medias != null) {
                    for (int j = 0, subSize = medias.size(); j < subSize; j++) {
                        medias.get(j).cleanBindImageObjectInternal();
                    }
                }
            }
        }

        // Releasing both editors also ends any running export, since mExportEditor is set to null.
        if (mExportEditor != null) {
            mExportEditor.release();
            mExportEditor = null;
        }
        if (mSnapshotBuildEditor != null) {
            mSnapshotBuildEditor.release();
            mSnapshotBuildEditor = null;
        }
        mBackgroundMediaList.clear();
        enableTitlingAndSpEffectOuter = true;

        clearAEFragments();

        if (mCustomDrawM != null) {
            mCustomDrawM.recycle();
            mCustomDrawM = null;
        }

        if (mEndBuildHelper != null) {
            mEndBuildHelper.reset();
            mEndBuildHelper = null;
        }

        mPIPMediaBuildHelper.reset();
        mPIPWatermarkExBuildHelper.reset();
        mBaseExtVirtual.reset();

        if (mCustomDrawList != null) {
            mCustomDrawList.clear();
        }

        // Drops the scene handler so scene edits fail until the next preview build.
        mApplySceneHandler = null;

        if (mTransitionList != null && !mTransitionList.isEmpty()) {
            for (com.alvaza.internal.editor.modal.T t : mTransitionList) {
                t.recycle();
            }
            mTransitionList.clear();
        }

        System.gc();
    }

    /**
     * 复制
     */
    public VirtualVideo copy() {
        // Copies scenes, particles, doodles, captions, mask subtitles, mosaics, effect resources,
        // background media, the MV id and custom draws; music, picture-in-picture media, overlays,
        // watermarks, the trailer, end media, AE fragments and filters are not copied.
        VirtualVideo rtn = new VirtualVideo();
        int size = mBaseExtVirtual.getAddedScenes().size();
        Scene scene = null;
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                scene = mBaseExtVirtual.getAddedScenes().get(i);
                // Scene copies go straight into the new object's scene list, bypassing addScene.
                rtn.mBaseExtVirtual.getAddedScenes().add(scene.copy());
            }
        }
        size = mParticleList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Particle particle = mParticleList.get(i);
                rtn.mParticleList.add(particle.copy());
            }
        }
        size = mDoodleList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rtn.mDoodleList.add(mDoodleList.get(i).copy());
            }
        }
        // Captions are matched against the three caption types in order; any other Caption type is
        // dropped from the copy.
        for (Caption caption : mCaptionList) {
            if (caption instanceof CaptionLiteObject) {
                CaptionLiteObject liteNew = ((CaptionLiteObject) caption).copy();
                rtn.mCaptionList.add(liteNew);
            } else if (caption instanceof CaptionObject) {
                CaptionObject liteNew = ((CaptionObject) caption).copy();
                rtn.mCaptionList.add(liteNew);
            } else if (caption instanceof CaptionExtObject) {
                CaptionExtObject liteNew = ((CaptionExtObject) caption).copy();
                rtn.mCaptionList.add(liteNew);
            }
        }
        size = mAddedMaskSubtitles.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rtn.mAddedMaskSubtitles.add(mAddedMaskSubtitles.get(i).copy());
            }
        }
        size = mAddedMosaics.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rtn.mAddedMosaics.add(mAddedMosaics.get(i).copy());
            }
        }
        size = mAddedEffectsByVirtual.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                EffectResource effects = mAddedEffectsByVirtual.get(i);
                rtn.mAddedEffectsByVirtual.add(effects.copy());
            }
        }
        size = mAddedEffectsByScene.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                EffectResource effects = mAddedEffectsByScene.get(i);
                rtn.mAddedEffectsByScene.add(effects.copy());
            }
        }
        size = mBackgroundMediaList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                rtn.mBackgroundMediaList.add(mBackgroundMediaList.get(i).copy());
            }
        }
        // setMV also clears the copy's MV blend effects, which are not carried over.
        rtn.setMV(mCurrentMVId);

        size = mCustomDrawList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                CustomDrawObject customDrawObject = mCustomDrawList.get(i).copy();
                // Custom draw copies that come back null are skipped.
                if (customDrawObject != null) {
                    rtn.mCustomDrawList.add(customDrawObject);
                }
            }
        }
        return rtn;
    }

    public void setIsZishuo(boolean isZishuo) {
        mApplyAEFragHandler.setIsZishuo(isZishuo);
    }


    /**
     * 生成内部Video
     *
     * @throws InvalidStateException
     */
    public synchronized void build(VirtualVideoView videoView) throws InvalidStateException {
        // A null view is ignored, and an uninitialized core is reported to the view instead of
        // throwing.
        if (videoView == null) return;
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            videoView.onVideoViewError(WHAT_EDITOR_NO_INITIALIZED, 0, "AlvaZa  not be initialized");
            return;
        }

        LogUtil.d(TAG, "build: " + videoView);
        // The view is stored before loading starts, because the load callback reads
        // mVirtualVideoView.
        this.mVirtualVideoView = videoView;
        videoView.bindExtVirtual(mBaseExtVirtual);
        if (mApplyAEFragHandler.loadAEFragmentForMV(videoView.getContext(), mCurrentMVId,
                mBaseExtVirtual.getAddedScenes(), new ApplyLottieHandler.AnimationLoadListener() {
                    @Override
                    public void onCompleted(AEFragmentInfoImpl info) {
                        // The preview frame rate comes from the loaded MV; a loaded fragment also
                        // sets the preview aspect ratio before the sources are added.
                        mVirtualVideoView.setPreviewFrameRate(mApplyAEFragHandler.getFrameRate());
                        if (info != null) {
                            videoView.setPreviewAspectRatio(info.getAspectRatio());
                            info.setUseAllScene(true);
                            addAEFragment(info, 0, 0, true);
                        }
                        addAllDataSource(videoView);

                    }
                })) {
            //没有包含 AE
            addAllDataSource(videoView);
        }
    }

    void onPlayerCompletion() {
        if (mApplyAEFragHandler != null)
            mApplyAEFragHandler.onPlayerCompletion(mAEFragTimeLineInfos);
    }

    void onPlayerStop() {
        if (mApplyAEFragHandler != null && mAEFragTimeLineInfos != null) {
            mApplyAEFragHandler.stop(mAEFragTimeLineInfos);
        }
    }

    private void addAllDataSource(VirtualVideoView videoView) {
        // Resets the view and rebuilds every source from scratch, so a repeated build replaces
        // earlier content.
        videoView.reset();
        // The longer side starts at the view's maximum preview size, and the height is derived
        // from the scenes and aspect ratio.
        mOutputSize.set(videoView.getPreviewMaxWH(), 0);
        mLastPreviewAspectRatio = getMediaObjectOutSize(mBaseExtVirtual.getAddedScenes(), videoView.getPreviewAspectRatio(), mOutputSize);
        mediaObjectGroupList = new ArrayList<VisualM>();
        mTransitionList.clear();
        // AE 未占用全部场景时才加载场景素材
        if (!isAEFragmentUseAllScene()) {
            // Passing false marks this as a non-snapshot build, so extra drawing is applied to the
            // view.
            mediaObjectGroupList = applyTimeEffects(videoView, false, false);
            mEditingVideoGroupObjects.addAll(mediaObjectGroupList);
            List<com.alvaza.internal.editor.modal.T> out = applyTransitions();
            if (!out.isEmpty()) mTransitionList.addAll(out);
        }
        // The ext virtual gets the final size before background, custom draw and caption objects
        // are sized.
        mBaseExtVirtual.setOutputSize(mOutputSize);
        buildBackgroundMedia(videoView.getContext(), mediaObjectGroupList, false);
        // Scene AE fragments are collected first so buildCustomDraw includes them in the custom
        // draw timeline.
        buildSceneCustomDraw();
        buildCustomDraw(videoView.getContext(), mediaObjectGroupList, false);

        // This DataHelper is kept so later filter changes can reach MV media.
        mDataHelper = new DataHelper(videoView.getExtVirtualView());
        loadData(videoView.getContext(), mDataHelper, mediaObjectGroupList, mTransitionList);
        setPreviewSize(videoView);
        if (mTrailer != null) {
            buildTrailer(videoView.getInternalView());
        }

        // Sources are marked complete and the preview is moved to the start before the scene
        // handler is created.
        videoView.addDataSourceFinished();
        videoView.seekTo(0.0f);

        videoView.setBuildVirtualVideo(this);
        // The scene handler works on the same group list built here, so scene edits stay in step
        // with the preview.
        mApplySceneHandler = new ApplySceneHandler(mBaseExtVirtual, videoView, mediaObjectGroupList, videoView.getExtVirtualView());
        mUsingByPlaybackView = true;
    }

    private boolean isAEFragmentUseAllScene() {
        for (AEFragTimeLineInfo aeFragTimeLineInfo : mAEFragTimeLineInfos) {
            // One fragment marked to use all scenes is enough to skip building the scene media.
            if (aeFragTimeLineInfo.aeFragmentInfo.isUseAllScene()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds mBackgroundList each time; durations are converted from seconds by truncating
     * multiplication, so 3.25 s becomes 3250 ms, and media that are neither image nor video are
     * skipped.
     */
    private void buildBackgroundMedia(Context context, List<VisualM> list, boolean preview) {
        mBackgroundList.clear();
        ImageObject imageObject;
        for (MediaObject mediaObject : mBackgroundMediaList) {
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                imageObject = new ImageObject(mediaObject.getMediaPath(), (int) (mediaObject.getMotionIntrinsicDuration() * 1000),
                        mediaObject.getWidthInternal(), mediaObject.getHeightInternal());
            } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                imageObject = new VideoObject(mediaObject.getMediaPath(), (int) (mediaObject.getIntrinsicDuration() * 1000), mediaObject.getWidthInternal(), mediaObject.getHeightInternal(), mediaObject.isHasAudio());
            } else {
                continue;
            }
            // Each background fills the whole output frame.
            Rect bkDstRect = new Rect(0, 0, mOutputSize.width, mOutputSize.height);
            ImageObjectUtils.buildMedia(context, imageObject, mediaObject, preview, bkDstRect, new Rect(bkDstRect), false, false);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                VideoObject videoObject = (VideoObject) imageObject;
                int duration = videoObject.getTimelineTo() - videoObject.getTimelineFrom();
                // A video whose timeline span is longer than its trimmed source repeats; for
                // example, a 0..10000 ms timeline over a 0..4000 ms source repeats.
                if (duration > 0 && duration > videoObject.getTimeEnd() - videoObject.getTimeStart()) {
                    videoObject.enableRepeat(true);
                }
                // Trim and timeline ranges are applied only when their end is after their start.
                if (mediaObject.getTrimEnd() > mediaObject.getTrimStart())
                    videoObject.setTimeRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
                if (mediaObject.getTimelineTo() > mediaObject.getTimelineFrom())
                    videoObject.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));
                videoObject.setAudioMute(mediaObject.isAudioMute());
                videoObject.setMixFactor(mediaObject.getMixFactor());
                videoObject.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mediaObject.getMixFactorPoints()));
                videoObject.setSpeed(mediaObject.getSpeed(), mediaObject.getSpeedHoldPitch());
                videoObject.setSpeed(mediaObject.getSpeedCurvePoints());
                videoObject.enableForceSW(mediaObject.isForceSWDecoder());
                // Audio type 2 is used for media with an independent mix factor and 0 otherwise.
                videoObject.setAudioType(mediaObject.isIndependentMixFactor() ? 2 : 0);
            }
            mBackgroundList.add(imageObject);
        }
        // Backgrounds are inserted ahead of all scene groups, keeping their own order.
        list.addAll(0, mBackgroundList);
    }

    private void buildCustomDraw(Context context, List<VisualM> mediaObjectGroupList, boolean isExport) {
        List<CustomDrawTimeline> trimTimelineList = new ArrayList<CustomDrawTimeline>();
        // AE timelines are prepared first so their groups and audio exist before they are merged
        // below.
        mApplyAEFragHandler.prepareAEFragTimeLineInfo(context, mAEFragTimeLineInfos, mOutputSize.max(),
                isExport, mOutputSize);

        float min = Float.MAX_VALUE;
        float max = Float.MIN_VALUE;
        // Each custom draw object widens the overall time span and adds its groups and audio to
        // the build.
        for (CustomDrawObject customDrawObject : mCustomDrawList) {
            min = Math.min(customDrawObject.getTimelineFrom(), min);
            max = Math.max(customDrawObject.getTimelineTo(), max);

            customDrawObject.fixMediaList(mOutputSize);
            mediaObjectGroupList.addAll(customDrawObject.getMGroupList());
            mAddedOriginalAudioList.addAll(customDrawObject.getOriginalAudios());
        }

        for (AEFragTimeLineInfo aeFragTimeLineInfo : mAEFragTimeLineInfos) {
            min = Math.min(min, aeFragTimeLineInfo.getStartTime());
            // With setIsZishuo enabled, a fragment's intrinsic duration is used as its end instead
            // of its end time.
            if (mApplyAEFragHandler.isZishuo()) {
                max = Math.max(max, aeFragTimeLineInfo.getIntrinsicDuration());
            } else {
                max = Math.max(max, aeFragTimeLineInfo.getEndTime());
            }

            trimTimelineList.add(aeFragTimeLineInfo);
            mediaObjectGroupList.addAll(aeFragTimeLineInfo.getMGroupList());
            mAddedOriginalAudioList.addAll(aeFragTimeLineInfo.getOriginalAudios());
        }
        // The drawing layer exists only when there is something to draw; its length is the span in
        // milliseconds, for example fragments at 0..5 and 1..8 give 8000.
        if (trimTimelineList.size() > 0 || mCustomDrawList.size() > 0) {
            final float totalDuration = max - min;
            int duration = (int) (totalDuration * 1000);
            LogUtil.i(TAG, "buildCustomDraw: " + duration + " " + trimTimelineList);

            (mCustomDrawM = new CustomDrawM(duration) {
                Paint paint = new Paint();

                @Override
                public void draw(Canvas canvas, float rate) {
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    // The drawing time is measured from 0 across the total span; with a span of 8
                    // and rate 0.25 it is 2.
                    float currentTime = totalDuration * rate;
                    Rect clipBound = canvas.getClipBounds();

                    for (CustomDrawObject customDrawObject : mCustomDrawList) {
                        // Objects with zero duration are skipped, and the active window includes
                        // the start but not the end.
                        if (customDrawObject.getDuration() > 0 &&
                                customDrawObject.getTimelineFrom() <= currentTime && currentTime < customDrawObject.getTimelineTo()) {
                            CustomDrawTimelineHandler.drawCustomDrawObject(canvas, mBaseExtVirtual, customDrawObject, currentTime, clipBound, paint);
                        }
                    }

                    for (CustomDrawTimeline customDrawTimeline : trimTimelineList) {
                        // A timeline is active from its start up to but not including its end,
                        // except that the very last frame at rate 1 also draws a timeline ending
                        // exactly there.
                        if ((currentTime >= customDrawTimeline.getStartTime() && currentTime <
                                customDrawTimeline.getEndTime())
                                || (rate == 1 && currentTime == customDrawTimeline.getEndTime())) {
                            CustomDrawTimelineHandler.drawCustomTimeline(canvas,
                                    customDrawTimeline, currentTime, clipBound, paint);
                        } else if (currentTime > customDrawTimeline.getEndTime() + 10) {
                            if (customDrawTimeline instanceof AEFragTimeLineInfo) {
                                ((AEFragTimeLineInfo) customDrawTimeline).resetDrawable(
                                        customDrawTimeline.getStartTime() == 0);
                            }
                        }
                    }
                }
            }).setTimelineRange(0, duration);
            // Filters are added in list order, with only the first call marked by true, then
            // closed with addFilterTypeFinished.
            int size = mFilterList.size();
            VisualFilterConfig visualFilterConfig;
            for (int i = 0; i < size; i++) {
                visualFilterConfig = mFilterList.get(i);
                mCustomDrawM.addFilterType(visualFilterConfig.getId(),
                        visualFilterConfig.build(), i == 0);
            }
            mCustomDrawM.addFilterTypeFinished();
            mBaseExtVirtual.bindCustomDrawM(mCustomDrawM);
        }
    }


    /**
     * 每个场景最多取一个 AE 片段，按场景在时间轴上的起点偏移后加入
     */
    private void buildSceneCustomDraw() {
        float startFrom = 0;
        List<Scene> scenes = mBaseExtVirtual.getAddedScenes();
        for (int i = 0, mysize = scenes.size(); i < mysize; i++) {
            Scene scene = scenes.get(i);
            List<AEFragTimeLineInfo> sceneFragInfos = scene.getAllAEFragmentList();
            if (sceneFragInfos != null) {
                // Takes at most one fragment per scene.
                int sceneFragInfosSize = Math.min(1, sceneFragInfos.size());
                for (int j = 0; j < sceneFragInfosSize; j++) {
                    AEFragTimeLineInfo info = sceneFragInfos.get(j);
                    // The copied fragment keeps its duration as the trim end, starts at trim 0 and
                    // is not internal, so each build adds fresh entries.
                    AEFragTimeLineInfo aeFragTimeLineInfo = new AEFragTimeLineInfo(
                            info.getAeFragmentInfo(), info.getStartTime() + startFrom,
                            0,
                            info.getDuration(),
                            false);
                    mAEFragTimeLineInfos.add(aeFragTimeLineInfo);
                }
            }
            // The offset accumulates each scene's duration. For example, scenes of 2.5 and 3.7
            // give offsets 0, 2.5 and 6.2.
            startFrom = startFrom + scene.getDuration();
        }
    }

    /**
     * The second argument is an aspect ratio; export with a positive ratio sizes from it, while
     * other builds size from the scenes or, with no scenes, from the AE fragments.
     */
    private synchronized void build(EnhanceVideoEditor editor, float exportSize, boolean enableHWEncoder, boolean isExport, boolean forceAE) {
        LogUtil.i(TAG, "build: " + isExport + " " + exportSize + "  " + mOutputSize);
        if (isExport && exportSize > 0) {// 强制输出
            AlvaZaUtils.applyExportSize(exportSize, enableHWEncoder, mOutputSize);
        } else {
            if (mBaseExtVirtual.getAddedScenes().size() == 0) {// AE 作为输出时
                getMediaObjectOutSize(exportSize, mOutputSize, !isExport && enableHWEncoder);
            } else {
                getMediaObjectOutSize(mBaseExtVirtual.getAddedScenes(), exportSize, mOutputSize, !isExport
                        && enableHWEncoder, false);
            }
        }
        LogUtil.i(TAG, "build: " + mOutputSize);

        // Export sizes may be adjusted for the encoder, and any change turns the hardware encoder
        // off.
        if (isExport) {
            boolean isChanged = AlvaZaUtils.fixOutputSize(mOutputSize, enableHWEncoder);
            if (isChanged) {
                isHWEncoder = false;
            }
            LogUtil.i(TAG, "build:" + enableHWEncoder + " aspectRatio:"
                    + exportSize + " mOutputSize:" + mOutputSize);
        }
        // These lists are local, so snapshot and export builds leave mTransitionList and
        // mediaObjectGroupList of the preview untouched.
        List<VisualM> mediaObjectGroupList = new ArrayList<VisualM>();
        List<com.alvaza.internal.editor.modal.T> transList = new ArrayList<com.alvaza.internal.editor.modal.T>();
        if (!isAEFragmentUseAllScene()) {
            mediaObjectGroupList = applyTimeEffects(editor, !isExport, forceAE);
            mEditingVideoGroupObjects.addAll(mediaObjectGroupList);
            transList = applyTransitions();
        }
        buildBackgroundMedia(EnhanceVideoEditor.getContext(), mediaObjectGroupList, !isExport);
        buildSceneCustomDraw();
        buildCustomDraw(EnhanceVideoEditor.getContext(), mediaObjectGroupList, isExport);
        DataHelper dataHelper = new DataHelper(editor);
        // The returned duration is in milliseconds and places the end media below.
        int dalayTime = loadData(EnhanceVideoEditor.getContext(), dataHelper, mediaObjectGroupList, transList);
        if (mEndBuildHelper != null) {
            MediaObject end = mEndBuildHelper.getEndMedia();
            if (end != null) {
                // End media without a valid timeline, from at or above 0 and before to, start
                // where content ends: with 12000 ms of main content and 15000 ms of custom drawing
                // it starts at 15 s and runs for its own duration.
                if (!(end.getTimelineFrom() >= 0 && end.getTimelineFrom() < end.getTimelineTo())) {
                    float from = 0F;
                    if (mCustomDrawM != null) {
                        from = MiscUtils.ms2s(Math.max(dalayTime, mCustomDrawM.getDuration()));
                    } else {
                        from = MiscUtils.ms2s(dalayTime);
                    }
                    end.setTimelineRange(from, from + end.getDuration());
                }
                mEndBuildHelper.applyMedia(EnhanceVideoEditor.getContext(),
                        mOutputSize, false);
                for (MediaObject mediaObject : mEndBuildHelper
                        .getAddedList()) {
                    // Each end media is added to the editor as a separate source.
                    editor.addDataSource(mediaObject.getInsertAtImp());
                }
            }
        }
    }

    private int loadData(Context context, DataHelper dataHelper, List<VisualM> videos, List<com.alvaza.internal.editor.modal.T> transitionObjects) {
        // Scene-level effects are built before picture-in-picture media, whole-video effects
        // after, and all of them are handed to the DataHelper together.
        List<AnimationEffects> effectsByScene = applyFilterEffects(mAddedEffectsByScene);
        if (effectsByScene.size() > 0) {
            mAnimationEffectsByScene.addAll(effectsByScene);
        }
        mPIPMediaBuildHelper.applyMedia(context, mOutputSize, false);
        List<AnimationEffects> effects = applyFilterEffects(mAddedEffectsByVirtual);
        if (effects.size() > 0) {
            mAnimationEffectsByVirtual.addAll(effects);
        }
        // The last argument is true for export and snapshot builds, which are non-preview helpers.
        mPIPBuildHelper.applyMedia(context, mOutputSize, false, captionHandler, !dataHelper.isPreview());
        dataHelper.addMainSource(videos,
                mAnimationEffectsByScene,
                mPIPMediaBuildHelper.getAddedList(),
                mAnimationEffectsByVirtual, mCustomDrawM, mParticleList, mPIPBuildHelper.getAddPipList(),
                mOutputSize.width, mOutputSize.height);
        dataHelper.addDoodleSource(mDoodleList, mOutputSize.width, mOutputSize.height);//Doodle

        // Caption objects are rebuilt for every build; each scene's first media must exist because
        // get(0) is read.
        mSEOList.clear();
        int size = mBaseExtVirtual.getAddedScenes().size();
        for (int i = 0; i < size; i++) {
            Scene scene = mBaseExtVirtual.getAddedScenes().get(i);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            MaskObject maskObject = mediaObject.getMaskObject();
            if (maskObject != null) {
                CaptionExtObject captionExtObject = maskObject.getCaption();
                if (captionExtObject != null) {
                    try {
                        captionExtObject.setVirtualVideo(this, mVirtualVideoView);
                        MGroup mediaGroup = scene.getExtScene().getMGroup();
                        if (mediaGroup != null) {
                            // Scene group times are in milliseconds and converted to seconds; a
                            // rejected timeline is ignored and the caption is still added.
                            captionExtObject.setTimeline(MiscUtils.ms2s(mediaGroup.getTimelineFrom()),
                                    MiscUtils.ms2s(mediaGroup.getTimelineTo()));

                        }
                    } catch (InvalidArgumentException e) {
                    }
                    mSEOList.add(LoadCaptionUtils.createCaptionSeo(captionExtObject,
                            mOutputSize, !dataHelper.isPreview()));
                }
            }
        }
        for (MediaObject mediaObject : mPIPMediaBuildHelper
                .getAddedMediaObjectList()) {
            MaskObject maskObject = mediaObject.getMaskObject();
            if (maskObject != null) {
                CaptionExtObject captionExtObject = maskObject.getCaption();
                if (captionExtObject != null) {
                    try {
                        captionExtObject.setVirtualVideo(this, mVirtualVideoView);
                        // Picture-in-picture media already keep their timeline in seconds, so it
                        // is passed as is.
                        captionExtObject.setTimeline(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
                    } catch (InvalidArgumentException e) {
                    }
                    mSEOList.add(LoadCaptionUtils.createCaptionSeo(captionExtObject,
                            mOutputSize, !dataHelper.isPreview()));
                }
            }
        }
        mSEOList.addAll(applySubtitleObject(!dataHelper.isPreview()));
        mMosaicList.clear();
        mMosaicList.addAll(applyMosaicSubtitleObject());

        mAnimationWatermarkByVirtual.clear();
        mAnimationWatermarkByVirtual.addAll(applyWatermarkObject());
        // Overlay media are built after the watermark animations and passed with them to
        // addVisualData.
        mPIPWatermarkExBuildHelper.applyMedia(context, mOutputSize, false);

        dataHelper.addVisualData(enableTitlingAndSpEffectOuter,
                mCurrentMVId, removeMVMusic,
                mMVFactor, mMVMS, mMVFilterEnabled,
                mBlendEffectObjects, mFilterList,
                mAnimationWatermarkByVirtual, mMosaicList,
                applyMaskSubtitleObject(), mSEOList, transitionObjects, mPIPWatermarkExBuildHelper.getAddedList());
        // Audio from added originals and music is added after all visual data.
        dataHelper.addAudio(mAddedOriginalAudioList, mAudioObjectList);

        for (Caption caption : mCaptionList) {
            if (caption instanceof CaptionLiteObject) {
                // Lite captions may carry their own audio, which is added as separate items.
                List<AudioObject> liteObjects = ((CaptionLiteObject) caption).getBindInternalAudioList();
                if (liteObjects != null)
                    for (AudioObject audio : liteObjects) {
                        dataHelper.addMImp(audio);
                    }

            }
        }

        applyBackgroundMediaList();

        // The DataHelper's total duration is returned for end media placement.
        return dataHelper.getDuration();
    }

    private void applyMVFilterList() {
        if (mDataHelper != null) {
            // Only affects a preview that has been built; before that there is no DataHelper.
            mDataHelper.applyMVFilterList(mMVFilterEnabled, mMVMS, mFilterList);
        }
    }

    private void applyLottieFilterList() {
        if (mCustomDrawM != null) {
            // Adds the current filters to the custom draw object again, with the first one marked
            // by true.
            for (int i = 0; i < mFilterList.size(); i++) {
                mCustomDrawM.addFilterType(mFilterList.get(i).getId(),
                        mFilterList.get(i).build(), i == 0);
            }
            mCustomDrawM.addFilterTypeFinished();
        }
    }


    public synchronized void updateMusic(VirtualVideoView videoView) {
        // Rebuilds the view's audio from the two audio lists, added originals first; caption audio
        // is not re-added.
        videoView.getExtVirtualView().clearAudios();
        for (int i = 0; i < mAddedOriginalAudioList.size(); i++) {
            AudioObject audioObject = mAddedOriginalAudioList.get(i);
            videoView.getExtVirtualView().addAudio(audioObject);
        }
        for (int i = 0; i < mAudioObjectList.size(); i++) {
            AudioObject audioObject = mAudioObjectList.get(i);
            videoView.getExtVirtualView().addAudio(audioObject);
        }
    }

    /**
     * 更新特效效果
     *
     * @param mediaObject
     */
    public void updateEffects(VirtualVideoView videoView, MediaObject mediaObject) {
        // Existing animations are removed from the view and recycled before the media's effect
        // resources are built again at the getInsertAt(3) layer.
        List<AnimationEffects> animations = mediaObject.getInternalObj().getAnimationEffects();
        if (animations != null) {
            for (AnimationEffects animationEffects : animations) {
                videoView.removePreparedSource(animationEffects, false);
                animationEffects.recycle();
            }
            mediaObject.getInternalObj().setAnimationEffects(null);
        }
        mediaObject.getInternalObj().clearAnimationEffectByVirtual();

        List<AnimationEffects> animationEffectsList = applyFilterEffects(mediaObject.getInternalObj().getEffectResouces());

        if (animationEffectsList.size() > 0) {
            mediaObject.getInternalObj().setAnimationEffects(animationEffectsList);
        }
        for (AnimationEffects animationEffects : animationEffectsList) {
            videoView.addOrUpdateSource(
                    animationEffects, getInsertAt(3), false, false);
        }
        videoView.refresh();
    }

    public final boolean addParticle(Particle particle) {
        // A particle already in the list is not added twice, which lets updateParticle tell new
        // particles from existing ones.
        if (!mParticleList.contains(particle)) {
            mParticleList.add(particle);
            return true;
        }
        return false;
    }


    public final void updateParticle(Particle particle) {
        if (particle != null && mVirtualVideoView != null) {
            // New particles are added to the running preview; known ones only refresh their
            // config.
            if (addParticle(particle)) {
                mVirtualVideoView.getExtVirtualView()
                        .addOrUpdateSource(particle.getEffect(), false);
            } else {
                particle.refreshConfig();
            }
            mVirtualVideoView.refresh();
        }
    }

    public final void deleteParticle(Particle particle) {
        if (particle != null && mVirtualVideoView != null) {
            // The effect leaves the view before the particle is recycled and removed from the
            // list.
            mVirtualVideoView.getExtVirtualView().removePreparedSource(particle.getEffect(), false);
            particle.recycle();
            mParticleList.remove(particle);
            mVirtualVideoView.refresh();
        }
    }


    /**
     * 设置指定音频的音效
     *
     * @see Music#setMusicFilter(MusicFilterType, float)
     */
    public VirtualVideo setMusicFilter(String audioPath, MusicFilterType musicFilterType) {
        return setMusicFilter(audioPath, musicFilterType, 0);
    }

    /**
     * 设置指定音频的音效
     *
     * @see Music#setMusicFilter(MusicFilterType, float)
     */
    public VirtualVideo setMusicFilter(String audioPath, MusicFilterType musicFilterType,
                                       float musicFilterParameter) {

        // No echo or reverb options are passed by default.
        return setMusicFilter(audioPath, musicFilterType, musicFilterParameter, null, null);
    }

    /**
     * 设置指定音频的音效
     *
     * @see Music#setMusicFilter(MusicFilterType, float)
     */
    public VirtualVideo setMusicFilter(String audioPath, MusicFilterType musicFilterType,
                                       float musicFilterParameter, MusicFilterType.MusicReverbOption[] mMusicEchoParam,
                                       MusicFilterType.MusicReverbOption[] mMusicReverberationParam) {

        return setMusicFilter(audioPath, musicFilterType, musicFilterParameter, mMusicEchoParam,
                mMusicReverberationParam, 0);
    }

    /**
     * 设置指定音频的音效
     *
     * @see Music#setMusicFilter(MusicFilterType, float)
     */
    public VirtualVideo setMusicFilter(String audioPath, MusicFilterType musicFilterType,
                                       float musicFilterParameter, MusicFilterType.MusicReverbOption[] mMusicEchoParam,
                                       MusicFilterType.MusicReverbOption[] mMusicReverberationParam,
                                       float apulsatorDB) {

        return setMusicFilter(audioPath, musicFilterType, musicFilterParameter, mMusicEchoParam,
                mMusicReverberationParam, apulsatorDB, null);
    }

    /**
     * 设置指定音频的音效
     *
     * @see Music#setMusicFilter(MusicFilterType, float)
     */
    public VirtualVideo setMusicFilter(String audioPath, MusicFilterType musicFilterType,
                                       float musicFilterParameter, MusicFilterType.MusicReverbOption[] mMusicEchoParam,
                                       MusicFilterType.MusicReverbOption[] mMusicReverberationParam,
                                       float apulsatorDB, String ffmpegFitler) {
        // Scene original audio and the added original-audio list are both passed, so the filter
        // can reach either source for the given path.
        VirtualVideoBuildUtils.setMusicFilter(mBaseExtVirtual.getOriginalAudioList(), mAddedOriginalAudioList, audioPath,
                musicFilterType, musicFilterParameter, mMusicEchoParam, mMusicReverberationParam, apulsatorDB, ffmpegFitler);

        return this;
    }

    /**
     * apulsator
     * @param db
     * @return
     */
    public VirtualVideo setApulsatorDB(float db) {
        // Stored in the shared audio config and then pushed to every audio through
        // applyAudioParam.
        AudioEffectConfig effectConfig = mBaseExtVirtual.getAudioEffectConfig();
        effectConfig.setApulsatorDB(db);
        applyAudioParam();
        return this;
    }

    /**
     * FFmpegFitler
     * @param ffmpegFitler
     * @return
     */
    public VirtualVideo setFFmpegFitler(String ffmpegFitler){
        AudioEffectConfig effectConfig = mBaseExtVirtual.getAudioEffectConfig();
        effectConfig.setFFmpegFitler(ffmpegFitler);
        applyAudioParam();
        return this;
    }
    // ============================APIs for Audio
    public VirtualVideo setMusicFilter(MusicFilterType musicFilterType) {
        // A pitch of 0.5 is the default.
        setMusicFilter(musicFilterType, 0.5f);
        return this;
    }

    public VirtualVideo setMusicFilter(MusicFilterType musicFilterType, float mMusicFilterPitch) {
        return setMusicFilter(musicFilterType,
                mMusicFilterPitch, null, null);
    }

    public VirtualVideo setMusicFilter(MusicFilterType musicFilterType, float mMusicFilterPitch,
                                       MusicFilterType.MusicReverbOption[] mMusicEchoParam, MusicFilterType.MusicReverbOption[] mMusicReverberationParam) {
        return setMusicFilter(musicFilterType, mMusicFilterPitch, mMusicEchoParam, mMusicReverberationParam, null, null);
    }

    public VirtualVideo setMusicFilter(MusicFilterType musicFilterType, float mMusicFilterPitch,
                                       MusicFilterType.MusicReverbOption[] mMusicEchoParam, MusicFilterType.MusicReverbOption[] mMusicReverberationParam, int[] equalValues, float[] pitchEnvelop) {
        // Null falls back to the normal filter.
        if (musicFilterType == null) {
            musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        AudioEffectConfig effectConfig = mBaseExtVirtual.getAudioEffectConfig();
        effectConfig.setMusicFilterType(musicFilterType);
        // 手动调音
        boolean isManual = musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
        if (isManual) {// 设置自定义的
            // For the custom filter the pitch is clamped to 0..1, so 1.4 becomes 1; other filter
            // types leave the stored pitch settings unchanged.
            mMusicFilterPitch = Math.min(1, Math.max(0, mMusicFilterPitch));
            effectConfig.setPitch(mMusicFilterPitch, mMusicEchoParam, mMusicReverberationParam, equalValues, pitchEnvelop);
        }
        applyAudioParam();
        return this;
    }

    /**
     * 应用音频参数
     */
    private void applyAudioParam() {
        // Original audio gets the filter's ordinal and pitch, while each Music gets the full
        // settings including echo, reverb, pulsator and filter string; the background music audio
        // objects are not set here.
        AudioEffectConfig effectConfig = mBaseExtVirtual.getAudioEffectConfig();
        MusicFilterType aftType = effectConfig.getMusicFilterType();
        List<VideoObject> originalAudios = mBaseExtVirtual.getOriginalAudioList();
        for (int i = 0; i < originalAudios.size(); i++) {
            originalAudios.get(i).setAudioFilterType(aftType.ordinal(),
                    PitchUtils.getAudioPitch(effectConfig));
        }
        for (int i = 0; i < mAddedOriginalAudioList.size(); i++) {
            AudioObject audioObject = mAddedOriginalAudioList.get(i);
            audioObject.setAudioFilterType(aftType.ordinal(),
                    PitchUtils.getAudioPitch(effectConfig));
        }
        for (int i = 0; i < mAddedMusicList.size(); i++) {
            Music music = mAddedMusicList.get(i);
            music.setMusicFilter(aftType,
                    effectConfig.getAudioPitch(),
                    effectConfig.getEchoParam(),
                    effectConfig.getReverbParam());
            music.setApulsatorDB(effectConfig.getApulsatorDB());
            music.setFFmpegFilter(effectConfig.getFfmpegFitler());
        }
    }

    /**
     * 设置原声mix 混音参数
     *
     * @param mixFactor 音量
     */
    public void setOriginalMixFactor(int mixFactor) {
        // The factor reaches scene originals, added originals and any MV audio.
        mBaseExtVirtual.setOriginalMixFactor(mixFactor);
        for (int i = 0; i < mAddedOriginalAudioList.size(); i++) {
            AudioObject audioObject = mAddedOriginalAudioList.get(i);
            audioObject.setMixFactor(mixFactor);
        }
        if (mMVMS != null) {
            for (int i = 0, size = mMVMS.size(); i < size; i++) {
                MediaObject2 m = mMVMS.get(i);
                if (m instanceof AudioObject) {
                    ((AudioObject) m).setMixFactor(mixFactor);
                }
            }
        }
    }

    /**
     * 设置指定路径原声的mix 混音参数
     *
     * @param path
     * @param mixFactor 音量
     */
    public void setOriginalMixFactor(String path, int mixFactor) {
        // An empty path is ignored, and MV audio is not changed by the path form.
        if (TextUtils.isEmpty(path)) return;
        mBaseExtVirtual.setOriginalMixFactor(path, mixFactor);
        for (int i = 0; i < mAddedOriginalAudioList.size(); i++) {
            AudioObject audioObject = mAddedOriginalAudioList.get(i);
            if (path.equals(audioObject.getMediaFilePath())) {
                audioObject.setMixFactor(mixFactor);
            }
        }
    }


    /**
     * 设置混音参数
     *
     * @param mixFactor 音量
     */
    public void setMusicMixFactor(int mixFactor) {
        // Only the background music audio objects change; the Music objects keep their own mix
        // factor.
        for (int i = 0; i < mAudioObjectList.size(); i++) {
            mAudioObjectList.get(i).setMixFactor(mixFactor);
        }
    }

    /**
     * 应用编辑
     */
    private List<VisualM> applyTimeEffects(Object object, boolean fixPort, boolean forceAE) {
        Context context = EnhanceVideoEditor.getContext();
        // A snapshot build is recorded here, which later controls extra drawing and what resetImp
        // cleans.
        mSnapshot = fixPort; // 是否生成缩略图
        mEditingVideoGroupObjects.clear();
        mEditingVideoObjects.clear();

        EnhanceEditorOrPlayerBase editorBase = null;
        // Any object other than a view or editor leaves the editor base null.
        if (object instanceof VirtualVideoView) {
            editorBase = ((VirtualVideoView) object).getInternalView();
        } else if (object instanceof EnhanceVideoEditor) {
            editorBase = (EnhanceEditorOrPlayerBase) object;
        }
        // The helper is given the current size, export aspect, encoder flag and duration, so
        // doExport must set these before build.
        helper = new BuildHelper(context, mOutputSize, mExprotConfigAsp,
                isHWEncoder, mExportDuration,
                mAddedOriginalAudioList, mApplyAEFragHandler, mAddedEffectsByVirtual, mBaseExtVirtual);
        try {
            return helper.applyTimeEffects2(mSnapshot, forceAE);
        } finally {
            // Runs even if the build throws, and skips plain snapshot builds that are not forced
            // into AE mode.
            if (!mSnapshot || forceAE) {
                mBaseExtVirtual.applyExtraDraw(editorBase);
            }
        }
    }

    private List<AnimationEffects> applyFilterEffects(List<EffectResource> effectResouces) {
        return VirtualVideoBuildUtils.applyFilterEffects(effectResouces);
    }

    /**
     * 混合后的Object
     */
    private List<BlendVisualM> applyMaskSubtitleObject() {
        // Mask subtitles are sized to the current output size.
        return SEOUtil.applyMaskSubtitleObject(mAddedMaskSubtitles, mOutputSize);
    }

    // 添加MV效果
    public void addMVEffect(BlendEffectObject mvEffectObject) {
        // Applied on the next build and cleared by setMV.
        mBlendEffectObjects.add(mvEffectObject);
    }

    /**
     * 添加 AE 片段
     */
    public VirtualVideo addAEFragment(AEFragmentInfo aeFragInfo) {
        return addAEFragment(aeFragInfo, 0);
    }


    public VirtualVideo addAEFragment(AEFragmentInfo aeFragInfo, float insertTime) {
        return addAEFragment(aeFragInfo, insertTime, false);
    }

    /**
     * 添加 AE 片段
     *
     * @param trimTo 裁剪终点
     */
    public VirtualVideo addAEFragment(AEFragmentInfo aeFragInfo, float insertTime, float trimTo) {
        // Changes the caller's fragment object before adding it.
        aeFragInfo.setTrimEnd(trimTo);
        return addAEFragment(aeFragInfo, insertTime);
    }

    private VirtualVideo addAEFragment(AEFragmentInfo aeFragInfo, float insertTime, float trimTo, boolean isInternal) {
        aeFragInfo.setTrimEnd(trimTo);
        return addAEFragment(aeFragInfo, insertTime, isInternal);
    }

    private VirtualVideo addAEFragment(AEFragmentInfo aeFragInfo, float insertTime, boolean isInternal) {
        // The fragment must be an AEFragmentInfoImpl, since it is cast here.
        AEFragTimeLineInfo timeLineInfo = new AEFragTimeLineInfo((AEFragmentInfoImpl) aeFragInfo,
                insertTime, aeFragInfo.getTrimStart(), aeFragInfo.getTrimEnd(), isInternal);
        mAEFragTimeLineInfos.add(timeLineInfo);
        // A public fragment that uses all scenes replaces the MV, so the MV is no longer loaded;
        // internal MV fragments keep the id.
        if (aeFragInfo.isUseAllScene() && !isInternal) {
            mCurrentMVId = 0;
        }
        return this;
    }

    private void clearAEFragments() {
        // The handler resets the fragments before the list is cleared.
        mApplyAEFragHandler.reset(mAEFragTimeLineInfos);
        mAEFragTimeLineInfos.clear();
    }

    /**
     * 应用跳转效果
     */
    private List<com.alvaza.internal.editor.modal.T> applyTransitions() {
        List<Scene> addedScenes = mBaseExtVirtual.getAddedScenes();
        return VirtualVideoBuildUtils.applyTransitions(addedScenes, mEditingVideoGroupObjects);
    }

    /**
     * 导出时长
     *
     * @param exportDuration (秒)
     */
    public void setExportDuration(float exportDuration) {
        // For example, 12.3456 seconds becomes 12345 ms.
        this.mExportDuration = (int) (exportDuration * 1000);
    }

    public static float getMediaInfo(String path, VideoConfig config) {
        return getMediaInfo(path, config, false);
    }

    /**
     * 从视频文件获取一些配置参数
     *
     * @param file         视频路径
     * @param config       视频配置
     * @param isAllScanner 遍历
     * @return
     */
    public static float getMediaInfo(String file, VideoConfig config, boolean isAllScanner) {
        return AlvaZaUtils.getMediaInfo(file, config, isAllScanner);
    }

    public static boolean isVideoAllKeyFrame(String file) {
        return EnhanceVideoEditor.checkVideoIsAllKeyFrame(file);
    }

    private float getMediaObjectOutSize(float exportSize, Size outSize, boolean enablePE) {
        if (mBaseExtVirtual.getAddedScenes().size() > 0) {
            return getMediaObjectOutSize(mBaseExtVirtual.getAddedScenes(), exportSize, outSize, enablePE, false);
        }
        // Without scenes the short side defaults to 540, or keeps a positive value already in
        // outSize.
        int shortSize = 540;
        if (mAEFragTimeLineInfos.size() > 0) { //纯模板
            if (outSize.min() > 0) {
                shortSize = outSize.min();
            }
            float aspect = 0;
            // With no requested ratio, the first fragment decides: 1920 by 1080 with a short side
            // of 540 gives 960 by 540, and 0.5625 gives 540 by 960.
            if (exportSize <= 0) {
                AEFragTimeLineInfo timeLineInfo = mAEFragTimeLineInfos.get(0);
                AEFragmentInfo info = timeLineInfo.getAEFragmentInfo();
                aspect = info.getWidth() / (info.getHeight() + 0.f);
                if (aspect >= 1) {
                    outSize.set((int) (shortSize * aspect), shortSize);
                } else {
                    outSize.set(shortSize, (int) (shortSize / aspect));
                }
            } else {
                aspect = exportSize;
                if (aspect >= 1) {
                    outSize.set((int) (shortSize * aspect), shortSize);
                } else {
                    outSize.set(shortSize, (int) (shortSize / aspect));
                }
            }
            return aspect;
        }
        // With no scenes and no fragments, an existing size keeps its ratio; otherwise the output
        // becomes 540 by 540 with ratio 1.
        if (outSize.max() > 0) {
            return (outSize.getWidth() / (float) outSize.getHeight());
        }
        outSize.set(540, 540);
        return 1f;
    }
}
