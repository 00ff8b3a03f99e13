/*
 * Keeps the editing state of a virtual video (captions, caption templates, doodles, mosaics,
 * watermark effects, filters, particles and effects) in plain lists, and turns that state into
 * render sources placed at fixed layer positions in a preview view. Public add/update/delete
 * methods change the lists first, then push the change to the view through the extension object
 * mBaseExtVirtual or through BaseVirtualView calls. Every insertion point is chosen by
 * getInsertAt, which walks a fixed bottom-to-top layer chain and returns the first existing object
 * of the nearest non-empty layer; enableTitlingAndSpEffectOuter reorders part of that chain. The
 * lists are the single shared state between the preview path (the update* methods) and the build
 * path (the apply* methods). The PIP helpers and mBaseExtVirtual are not created here and must be
 * assigned before any method that uses them. resetImp recycles and clears what the lists own, and
 * the nested Size and SizeF types carry output dimensions.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.Caption;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.ExtMosaic;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.CaptionSEOHandler;
import com.alvaza.utils.internal.PIPBuildHelper;
import com.alvaza.utils.internal.PIPMediaBuildHelper;
import com.alvaza.utils.internal.SEOUtils;
import com.alvaza.utils.internal.AlvaZaUtils;
import com.alvaza.utils.internal.VirtualVideoBuildUtils;
import com.alvaza.utils.internal.bean.IOverLay;
import com.alvaza.utils.internal.bean.IPIP;
import com.alvaza.utils.internal.ext.BaseExtVirtual;
import com.alvaza.utils.internal.seo.ISEOSource;
import com.alvaza.utils.internal.seo.SEOUtil;
import com.alvaza.utils.internal.seo.SceneCaptionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 虚拟视频的基类，管理字幕、特效、涂鸦、去水印等内容的插入位置
 * </p>
 */
public abstract class BaseVirtual<E extends BaseExtVirtual, X> implements VisualFilterInterface, IPIP<X>, IOverLay<X> {
    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2F;
    /**
     * 导出的结果的解码错误,导出时硬件解码出错，导出mv时有可能出现,遇到此值时应该切换为软件解码
     */
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    /**
     * 导出结果的解码错误,导出时硬件解码出错，导出mv时有可能出现,遇到此值时应该切换为软件解码
     */
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    /**
     * 导出结果的编码视频出错，比如硬件编码失败。可以切换为软件编码，并缩减输出分辨率，比如720p, 540p, 368p
     */
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    /**
     * 导出结果的编码音频错误
     */
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;

    /**
     * 无法分配内容或者OpenGL错误（很可能是显存不足）。尝试缩小输出尺寸，如果还解决不了，那么请升级OpenGL到最新驱动
     */
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    /**
     * 导出结果的解码器打开时,硬件解码出错,遇到此值时应该切换为软件编码
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262; // 打开视频解码器失败
    /**
     * 导出结果的解码器打开时发生的音频解码错误,遇到此值时应该切换为软件编码
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263; // 打开音频解码器失败
    /**
     * core初始化时发生的编码错误,遇到此值时应该切换为软件编码,并缩减输出分辨率，比如1080p, 720p, 540p, 368p
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    /**
     * core初始化时发生的编码错误,遇到此值时应该切换为软件编码,并缩减输出分辨率，比如1080p, 720p, 540p, 368p
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    /**
     * 导出结果的写入出错。可能是输出文件超过4G，超过FAT32的4G文件限制;也可能是手机存储空间不够
     */
    public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    /**
     * 导出结果错误，无法找到视频配置的文件,请检查Scene传入的视频文件是否用文件读取权限。
     */
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    /**
     * 导出结果错误，无法找到图片配置的文件,请检查图片Scene传入的视频文件是否用文件读取权限。
     */
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    /**
     * 导出结果失败，存储空间不足。
     */
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;

    /**
     * 导出结果失败，App认证出错。
     */

    public static final int RESULT_APPVERIFY_ERROR = -401;
    /**
     * 导出成功
     */
    public static int RESULT_SUCCESS = 0x00;
    /**
     * 无效参数
     */
    public static final int WHAT_INVALID_PARAM = -4;

    /**
     * App认证失败
     */
    public static final int WHAT_CODE_AUTH_FAILED = -401;
    /**
     * 内部错误
     */
    public static final int WHAT_CODE_BUILD_FAILED = -11;
    public static final int WHAT_CODE_CORE_INTERNAL = -101;
    /**
     * 本次操作无效
     */
    public static final int WHAT_INVALID_OPERATION = -2;
    /**
     * Core 层接口调用失败,这种情况一般是宽高或音频参数设置有误，请确定是否按常规的设置默认是16的倍数等等
     */
    public static final int WHAT_CORE_API_CALL_FAILED = -7;
    /**
     * 用户主动取消导出
     */
    public static int WHAT_EXPORT_CANCEL = -8;
    /**
     * 添加的媒体对象为空,没有添加媒体对象。
     */
    public static final int WHAT_EDITOR_NO_MEDIA = -9;
    /**
     * 没有初始化
     */
    public static final int WHAT_EDITOR_NO_INITIALIZED = -10;

    /**
     * Same value as WHAT_EDITOR_NO_MEDIA (-9), so a result code and a "what" code can be compared
     * directly.
     */
    public static final int RESULT_EDITOR_NO_MEDIA = WHAT_EDITOR_NO_MEDIA;
    /**
     * 准备播放
     */
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;

    /**
     * 播放帧率
     */
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;
    /**
     * 视频第一帧显示
     */
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;
    /**
     * Log tag shared by the LogUtil error in the constructor and the Log warning in
     * addCaptionLiteObject.
     */
    private static final String TAG = "BaseVirtual";

    public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 201;
    public static final int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 202; //自动重复模式时，将重新返回播放
    /**
     * Initial value for removeMVMusic; the constructor assigns it again, so changing it here
     * changes the default of every new instance.
     */
    static final boolean DEFAULT_REMOVE_MV_MUSIC = false;

    /**
     * Reset to 0 by the constructor; getCurrentMVId only reads it, and no method in this class
     * writes any other value.
     */
    int mCurrentMVId = 0;
    int mMVFactor = 100;
    boolean removeMVMusic = false;
    /**
     * Only stored by setPreviewAspectRatio; nothing else in this class reads it.
     */
    float mLastPreviewAspectRatio = 0;
    /**
     * Output dimensions used by setPreviewSize, applySubtitleObject and applyMOSubtitle; a zero
     * height here makes the aspect ratio in setPreviewSize a division by zero on floats.
     */
    Size mOutputSize = new Size(0, 0);
    EnhanceVideoEditor mExportEditor;
    E mBaseExtVirtual;
    BaseVirtualView<?> mVirtualVideoView;
    List<VisualM> mBackgroundList;
    List<VisualFilterConfig> mFilterList;
    List<MediaObject2> mMVMS;
    /**
     * Bottom layer of the chain: getInsertAt(INSERT_AT_PARTICLE, true) anchors at its first
     * element, and getInsertAtAfter anchors at its last.
     */
    List<VisualM> mEditingVideoGroupObjects = new ArrayList<>();
    List<AnimationEffects> mAnimationEffectsByVirtual;
    List<AnimationEffects> mAnimationEffectsByScene;
    /**
     * Holds SEO or CaptionSeo objects, and both getInsertAt variants accept either type; the first
     * element anchors the subtitle layer and the last element, through getAfterInsertAt for a
     * CaptionSeo, is its top.
     */
    List<Object> mSEOList; //字幕等
    /**
     * Blend sources for mosaic and blur dewatermarks; removeObj removes entries by identity, so
     * the objects added by applyMOSubtitle must stay the same instances.
     */
    List<BlendVisualM> mMosaicList;
    List<EffectResource> mAddedEffectsByVirtual;
    List<EffectResource> mAddedEffectsByScene;
    List<Doodle> mDoodleList;
    /**
     * Despite the name, holds every DewatermarkObject (mosaic, blur and watermark types);
     * mMosaicList and mAnimationWatermarkByVirtual hold what is built from them.
     */
    List<DewatermarkObject> mAddedMosaics;
    List<AnimationEffects> mAnimationWatermarkByVirtual;
    List<Caption> mCaptionList;
    /**
     * Passed to SEOUtil.applySubtitleObject each time subtitles are built, so state it keeps
     * carries across builds.
     */
    CaptionSEOHandler captionHandler;
    EnhanceVideoEditor mSnapshotBuildEditor;
    /**
     * Used whenever enablePipMode is true and by getInsertAt for the PIP layer; it is not created
     * in the constructor, so it must be set before those calls or they throw a
     * NullPointerException.
     */
    PIPBuildHelper mPIPBuildHelper;// 画中画building helper
    PIPMediaBuildHelper mPIPMediaBuildHelper;
    PIPMediaBuildHelper mPIPWatermarkExBuildHelper;
    List<CaptionLiteObject> mAddedMaskSubtitles;
    List<Particle> mParticleList;
    /**
     * 是否片头和片尾是否使用外部插入的特效和字幕（包扩片头、片尾、默认和活动特效)
     */
    boolean enableTitlingAndSpEffectOuter;
    boolean mMVFilterEnabled;
    /**
     * Routes captions and templates to mPIPBuildHelper instead of mCaptionList; the flag is read
     * on each call, so switching it while objects are added splits them between the two stores.
     */
    boolean enablePipMode = false;

    /**
     * Only logs when the core is not initialized and then builds the lists anyway, so a missing
     * init shows up later in native calls and not here. mEditingVideoGroupObjects is created at
     * its declaration, and the extension and PIP helpers are left for subclasses.
     */
    BaseVirtual() {
        if (!CoreHelper.isInitialized()) {
            LogUtil.e(TAG, "AlvaZa  not be initialized....");
        }
        mCurrentMVId = 0;
        mMVFactor = 100;
        removeMVMusic = DEFAULT_REMOVE_MV_MUSIC;
        mBackgroundList = new ArrayList<>();
        mFilterList = new ArrayList<>();
        mMVMS = new ArrayList<>();
        mAnimationEffectsByVirtual = new ArrayList<>();
        mAnimationEffectsByScene = new ArrayList<>();
        mSEOList = new ArrayList<>();
        mMosaicList = new ArrayList<>();
        mAddedEffectsByVirtual = new ArrayList<>();
        mAddedEffectsByScene = new ArrayList<>();
        mDoodleList = new ArrayList<>();
        mAddedMosaics = new ArrayList<>();
        mAnimationWatermarkByVirtual = new ArrayList<>();
        mCaptionList = new ArrayList<>();
        captionHandler = new CaptionSEOHandler();
        mAddedMaskSubtitles = new ArrayList<>();
        mParticleList = new ArrayList<>();
    }

    /**
     * 开启或关闭画中画模式
     *
     * @param value true为开启
     */
    public void enablePIPMode(boolean value) {
        enablePipMode = value;
    }


    public int getCurrentMVId() {
        return mCurrentMVId;
    }

    public void setPreviewAspectRatio(float aspectRatio) {
        mLastPreviewAspectRatio = aspectRatio;
    }

    /**
     * 构建Music实例
     *
     * @param path 音乐文件路径
     * @return Music实例
     */
    public static Music createMusic(String path) {
        return new Music(path);
    }

    /**
     * 是否转场、片头片尾、活动特效是否使用外部添加
     *
     * @param enableTitlingAndSpEffectOuter 外部添加的转场、片头片尾、活动特效为true，否者false。默认为false
     */
    public void setEnableTitlingAndSpEffectOuter(boolean enableTitlingAndSpEffectOuter) {
        this.enableTitlingAndSpEffectOuter = enableTitlingAndSpEffectOuter;
    }

    /**
     * 片头和片尾是否使用外部添加（包扩片头、片尾、默认和活动特效）
     *
     * @return true为外部添加
     */
    public boolean isEnableTitlingAndSpEffectOuter() {
        return enableTitlingAndSpEffectOuter;
    }

    /**
     * 是否启用MV滤镜
     *
     * @return true:开启，false：不开启
     */
    public boolean isMVFilterEnabled() {
        return mMVFilterEnabled;
    }

    /**
     * 是否启用MV滤镜
     *
     * @param value true开启
     * @return 自身
     */
    public BaseVirtual<E, X> setMVFilterEnabled(boolean value) {
        mMVFilterEnabled = value;
        return this;
    }

    /**
     * Copies entries one by one, so later changes to the caller's list do not reach mFilterList; a
     * null list just empties it. The releaseOld argument is not read here.
     */
    void changeFilterListImp(List<VisualFilterConfig> list, boolean releaseOld) throws InvalidArgumentException {
        mFilterList.clear();
        for (int i = 0; list != null && i < list.size(); i++) {
            mFilterList.add(list.get(i));
        }
    }

    /**
     * For each background, every filter is added in list order, and the third argument is true
     * only for index 0; addFilterTypeFinished is called even when mFilterList is empty. For
     * example, with filters [A, B], each background gets A with true, then B with false, then the
     * finish call.
     */
    void applyBackgroundMediaList() {
        for (VisualM vm : mBackgroundList) {
            for (int i = 0; i < mFilterList.size(); i++) {
                VisualFilterConfig filter = mFilterList.get(i);
                vm.addFilterType(filter.getId(), filter.build(), i == 0);
            }
            vm.addFilterTypeFinished();
        }
    }

    public E getExtVirtual() {
        return mBaseExtVirtual;
    }

    /**
     * An empty or null path is rejected with a warning. Otherwise PIP mode takes priority over the
     * mask flag, so a mask subtitle added in PIP mode goes to the PIP helper and not to
     * mAddedMaskSubtitles.
     */
    public void addCaptionLiteObject(CaptionLiteObject cl) {
        if (!TextUtils.isEmpty(cl.getPath())) {
            if (enablePipMode) {
                mPIPBuildHelper.addMedia(cl);
            } else if (cl.isAppliedByMask()) {
                mAddedMaskSubtitles.add(cl);
            } else {
                mCaptionList.add(cl);
            }
        } else {
            Log.w(TAG, "Add subtitle failed,path not exists.");
        }
    }

    /**
     * 添加一个字幕对象 {@link CaptionObject}
     *
     * @param c 字幕对象
     * @see BaseVirtual#getSnapshot(Context, float, Bitmap, boolean, boolean, int)
     */
    public BaseVirtual<E, X> addCaption(final CaptionObject c) {
        // No duplicate check here: adding the same object twice puts it twice in mCaptionList,
        // unlike addSubTemplate and updateCaption.
        if (enablePipMode) {
            mPIPBuildHelper.addMedia(c);
        } else {
            mCaptionList.add(c);
        }
        return this;
    }

    /**
     * 删除字幕对象
     *
     * @param c 字幕对象
     */
    public void deleteSubtitleObject(CaptionLiteObject c) {
        // Uses the stored preview view; if none was set, the two-argument overload does nothing,
        // because it needs a non-null view.
        deleteSubtitleObject(mVirtualVideoView, c);
    }

    /**
     * 删除字幕对象
     *
     * @param vv 预览视图
     * @param c  字幕对象
     */
    public void deleteSubtitleObject(BaseVirtualView vv, CaptionLiteObject c) {
        // The list entry is removed first and the cached SEO second, and mSEOList is passed so the
        // extension can drop that caption's entry from it as well.
        if (c != null && vv != null) {
            mCaptionList.remove(c);
            mBaseExtVirtual.removeCaptionLiteSEO(vv.getExtVirtualView(), c, mSEOList);
        }
    }

    public void deleteCaption(BaseVirtualView vv, CaptionObject c) {
        if (c == null || vv == null) return;
        // The contains check only skips the removal call; remove on a missing element would return
        // false anyway.
        if (mCaptionList.contains(c)) mCaptionList.remove(c);
        //移除对应的缓存
        mBaseExtVirtual.removeCaptionSEO(vv.getExtVirtualView(), c, mSEOList);
    }

    public final void deleteSubtitleObject(CaptionExtObject captionExtObject) {
        // The cache is removed before the list entry, and the SEO source comes from initSeoHelper,
        // so a template bound to a scene is removed from that scene's group and not from the view.
        if (captionExtObject != null && mVirtualVideoView != null) {
            //移除对应的缓存
            mBaseExtVirtual.removeCaptionTemplateSEO(initSeoHelper(captionExtObject), captionExtObject, mSEOList);
            mCaptionList.remove(captionExtObject);
        }
    }

    /**
     * 更新字幕对象。
     *
     * @param cl 字幕对象
     */
    public void updateSubtitleObject(CaptionLiteObject cl) {
        updateSubtitleObject(mVirtualVideoView, cl);
    }

    /**
     * 更新字幕
     *
     * @param vv 预览视图
     * @param cl 字幕对象
     */
    public void updateSubtitleObject(BaseVirtualView vv, CaptionLiteObject cl) {
        // In PIP mode, the new anchor is the helper's element just after this caption, so the
        // re-added source keeps its place; when the caption is not found or nothing follows it,
        // the anchor falls back to the first object above the PIP layer. The caption is then added
        // to the helper again and rebuilt with a null SEO list, so mSEOList is left alone.
        if (cl == null || vv == null) return;
        if (enablePipMode) {
            int idx = mPIPBuildHelper.getIndex(cl);
            VisualM em = null;
            if (idx >= 0) {
                em = mPIPBuildHelper.getInsertAt(idx + 1);
                //移除对应的缓存
                mBaseExtVirtual.removeCaptionLiteSEO(vv.getExtVirtualView(), cl, null);
            }
            if (em == null) {
                em = getInsertAt(INSERT_AT_PIP);
            }
            mPIPBuildHelper.addMedia(cl);
            mBaseExtVirtual.addCaptionLiteSEO(vv.getExtVirtualView(), cl, null, em);
        } else {
            // Outside PIP mode, the caption is added to mCaptionList only if missing, its old SEO
            // is removed, and a new one is inserted below the subtitle layer's following
            // neighbour, as chosen by getInsertAt(INSERT_AT_SUBTITLE).
            if (!mCaptionList.contains(cl)) {
                mCaptionList.add(cl);
            }
            //移除对应的缓存
            mBaseExtVirtual.removeCaptionLiteSEO(vv.getExtVirtualView(), cl, mSEOList);
            mBaseExtVirtual.addCaptionLiteSEO(vv.getExtVirtualView(), cl, mSEOList, getInsertAt(INSERT_AT_SUBTITLE));
        }

    }

    /**
     * 快速更新当前单行文字内容
     *
     * @param cl 字幕对象
     */
    public void fastCaptionLite(CaptionLiteObject cl) {
        // Passes the change straight to the extension without touching mCaptionList or mSEOList.
        mBaseExtVirtual.fastCaptionLite(cl);
    }

    /**
     * 字幕矩阵快速更新
     *
     * @param cl 字幕对象
     */
    public void fastCaptionLiteRect(CaptionLiteObject cl) {
        mBaseExtVirtual.fastCaptionLiteRect(cl);
    }

    /**
     * 更新字幕
     *
     * @param vv 预览视图
     * @param c  字幕对象
     */
    public void updateCaption(BaseVirtualView vv, CaptionObject c) {
        // Add-if-missing, then remove and re-add the SEO, so calling it for a new caption and for
        // an existing caption both end with exactly one list entry and one SEO.
        if (c == null || vv == null) return;
        if (!mCaptionList.contains(c)) {
            mCaptionList.add(c);
        }
        //移除对应的缓存
        mBaseExtVirtual.removeCaptionSEO(vv.getExtVirtualView(), c, mSEOList);
        mBaseExtVirtual.addCapiton(vv.getExtVirtualView(), c, mSEOList, getInsertAt(INSERT_AT_SUBTITLE));
    }

    public final BaseVirtual<E, X> addSubTemplate(CaptionExtObject captionExtObject) {
        // In PIP mode, the template goes to the helper and the duplicate check below is not
        // applied.
        if (enablePipMode) {
            mPIPBuildHelper.addMedia(captionExtObject);
        } else {
            //未重复添加
            if (mCaptionList.contains(captionExtObject)) return this;
            // Transparent templates go before the first non-transparent template, while opaque
            // ones are appended. For example, with [T1, O1], adding T2 finds O1 at index 1 and
            // gives [T1, T2, O1]; with no opaque template, index stays at size() and the template
            // is appended.
            if (captionExtObject.isTransparent()) {
                // 透明模板插在第一个非透明模板之前，否则追加到末尾
                int index = mCaptionList.size();
                for (int i = 0; i < mCaptionList.size(); i++) {
                    Object o = mCaptionList.get(i);
                    if (o instanceof CaptionExtObject) {
                        if (!((CaptionExtObject) o).isTransparent()) {
                            index = i;
                            break;
                        }
                    }
                }
                mCaptionList.add(index, captionExtObject);
            } else {
                mCaptionList.add(captionExtObject);
            }
        }
        return this;
    }

    protected void setPreviewSize(BaseVirtualView vv) {
        // Passes the longer side and the width/height ratio; for a 1280x720 output this gives 1280
        // and 1.777…, and the multiplication by 1.0f keeps the ratio from being integer division.
        vv.setPreviewSize(mOutputSize.max(), mOutputSize.getWidth() * 1.0f / mOutputSize.height, false);
    }

    /**
     * 应用字幕到SEO
     *
     * @param isSnapshot
     */
    List<Object> applySubtitleObject(boolean isSnapshot) {
        // Builds subtitle SEOs from mCaptionList with the current output size; the result is
        // returned and not stored in mSEOList here.
        return SEOUtil.applySubtitleObject(mCaptionList, mOutputSize, captionHandler, isSnapshot);
    }

    /**
     * @param captionExtObject 模板更新
     */
    public final void updateCaptionMask(CaptionExtObject captionExtObject) {
        // Only the first CaptionSeo whose id matches is used, and its existing insert anchor is
        // reused so the mask goes where the caption already sits; with no match, nothing happens.
        if (captionExtObject == null) {
            return;
        }
        //字幕增加遮罩的情况
        for (Object o : mSEOList) {
            if (o instanceof CaptionSeo) {
                CaptionSeo seo = (CaptionSeo) o;
                if (captionExtObject.getId().equals(seo.getId())) {
                    ISEOSource seoSource = initSeoHelper(captionExtObject);
                    final VisualM insertVm = seo.getInsertAt();
                    mBaseExtVirtual.addCaptionMask(seoSource, captionExtObject, seo, insertVm);
                    break;
                }
            }
        }
    }

    /**
     * @param captionExtObject 模板更新
     */
    public final void deleteCaptionMask(CaptionExtObject captionExtObject) {
        // The mask is cleared on the matching CaptionSeo (if any), and removeCaptionMask is still
        // called when no SEO matched.
        if (captionExtObject == null) {
            return;
        }
        //字幕增加遮罩的情况
        for (Object o : mSEOList) {
            if (o instanceof CaptionSeo) {
                CaptionSeo seo = (CaptionSeo) o;
                if (captionExtObject.getId().equals(seo.getId())) {
                    seo.setMaskCaption(null);
                    break;
                }
            }
        }
        ISEOSource seoSource = initSeoHelper(captionExtObject);
        mBaseExtVirtual.removeCaptionMask(seoSource, captionExtObject);
    }


    /**
     * @param captionExtObject
     * @param isRefresh        字幕模板，若内容没有发生变更，只修改了裁剪的起点或长度，则可以刷新速度
     */
    public final void updateCaptionExtObject(CaptionExtObject captionExtObject, boolean isRefresh) {
        // The PIP index is read before addSubTemplate, because addSubTemplate adds the template to
        // the helper again in PIP mode. A found index reuses the neighbour just above as anchor;
        // otherwise the template is added as new PIP media with index -1.
        if (captionExtObject != null && mVirtualVideoView != null) {

            int idx = -1;
            if (enablePipMode) {
                idx = mPIPBuildHelper.getIndex(captionExtObject);
            }

            addSubTemplate(captionExtObject);

            if (enablePipMode) {
                if (idx >= 0) {
                    VisualM em = mPIPBuildHelper.getInsertAt(idx + 1);
                    if (em == null) {
                        em = getInsertAt(INSERT_AT_PIP);
                    }
                    mPIPBuildHelper.updateCaptionEx(captionExtObject, em, isRefresh);
                } else {
                    mPIPBuildHelper.addPIPMedia(captionExtObject, null, -1, false, 0, isRefresh);
                }
            } else {
                VisualM im = null;
                ISEOSource seoSource = initSeoHelper(captionExtObject);
                // With isRefresh true, the old SEO is kept and only addCaptionTemplateSEO runs
                // with the refresh flag, which is the fast path for a trim-only change.
                if (!isRefresh) {
                    //移除对应的缓存
                    mBaseExtVirtual.removeCaptionTemplateSEO(seoSource, captionExtObject, mSEOList);
                    //影响重新插入的位置
                    if (captionExtObject.isTransparent()) {
                        // After addSubTemplate, the template is in mCaptionList. index ends at the
                        // last position before the first opaque template, e.g. [T1, T2, O1] gives
                        // 1, and if the first entry is opaque it stays 0. The SEO at that same
                        // position in mSEOList supplies the anchor when it is a CaptionSeo.
                        if (mSEOList.size() > 0) {
                            int index = 0;
                            for (int i = 0; i < mCaptionList.size(); i++) {
                                Object o = mCaptionList.get(i);
                                if (o instanceof CaptionExtObject) {
                                    if (!((CaptionExtObject) o).isTransparent()) {
                                        break;
                                    }
                                }
                                index = i;
                            }
                            if (index < mSEOList.size()) {
                                index = Math.max(0, index);
                                final Object o = mSEOList.get(index);
                                if (o instanceof CaptionSeo) {
                                    im = ((CaptionSeo) o).getInsertAt();
                                }
                            }
                        }
                    }
                }
                // The fallback is used whenever no anchor was found, including every opaque
                // template and every refresh.
                if (im == null) im = getInsertAt(INSERT_AT_SUBTITLE);

                mBaseExtVirtual.addCaptionTemplateSEO(seoSource, captionExtObject, mSEOList, im, isRefresh);
            }
        }
    }


    /**
     * Uses the template's scene group when the template is bound to a scene; otherwise it uses the
     * preview view, which must then be non-null.
     */
    private ISEOSource initSeoHelper(CaptionExtObject captionExtObject) {
        ISEOSource seoSource = null;
        Scene scene = captionExtObject.getApplyScene();
        if (scene != null) {
            seoSource = new SceneCaptionHelper(scene.getExtScene().getMGroup());
        } else {
            seoSource = mVirtualVideoView.getExtVirtualView();
        }
        return seoSource;
    }

    /**
     * 添加涂鸦
     *
     * @param d 要添加的涂鸦
     */

    public final boolean addDoodle(Doodle d) {
        // Returns true only for a doodle not already in the list, and updateDoodle uses this to
        // add the render source exactly once.
        if (!mDoodleList.contains(d)) {
            mDoodleList.add(d);
            return true;
        }
        return false;
    }

    /**
     * 更新涂鸦
     *
     * @param d 要更新的涂鸦
     */
    public final void updateDoodle(Doodle d) {
        // The preview size is set before the config refresh so the doodle is sized for the current
        // view. The source is added only the first time, and refreshConfig, refresh and the view
        // refresh run on every call.
        if (d == null || mVirtualVideoView == null) return;
        d.setPreviewSize(mVirtualVideoView.getPreviewWidth(), mVirtualVideoView.getPreviewHeight());

        if (addDoodle(d)) {
            mVirtualVideoView.getExtVirtualView().addOrUpdateSource(d.getDoodleObject(), false);
        }
        d.refreshConfig(false);
        d.refresh(false, true);
        mVirtualVideoView.refresh();
    }

    /**
     * 更新涂鸦
     *
     * @param d 要更新的涂鸦
     */
    @Deprecated
    public final void updateMosaic(Doodle d) {
        // The anchor is taken before the doodle is inserted at index 0, so it is the current
        // bottom doodle (or the next layer up), and the new doodle ends up at the bottom of the
        // doodle layer.
        if (d == null || mVirtualVideoView == null) return;
        d.setPreviewSize(mVirtualVideoView.getPreviewWidth(), mVirtualVideoView.getPreviewHeight());
        if (!mDoodleList.contains(d)) {
            VisualM em = getInsertAt(INSERT_AT_DOODLE, true);
            mDoodleList.add(0, d);//在最下面
            mVirtualVideoView.getExtVirtualView().addOrUpdateSource(d.getDoodleObject(), em, false, false);
        }
        d.refreshConfig(false);
        d.refresh(true, true);
        mVirtualVideoView.refresh();
    }

    /**
     * 删除涂鸦
     *
     * @param d 要删除的涂鸦
     */
    public final void deleteDoodle(Doodle d) {
        // Nothing is removed or recycled when the doodle has no VisualM, but the view is still
        // refreshed.
        if (d == null || mVirtualVideoView == null) return;
        final VisualM visualM = d.getVisualM();
        if (visualM != null) {
            mVirtualVideoView.getExtVirtualView().removePreparedSource(visualM, false);
            d.recycle();
            mDoodleList.remove(d);
        }
        mVirtualVideoView.refresh();
    }


    /**
     * 删除去水印
     *
     * @param d 去水印
     */
    public void deleteDewatermark(BaseVirtualView vv, DewatermarkObject d) {
        // The vv argument may be null: removeObj then skips the view removals and still recycles
        // the bound internal object.
        if (d != null) {
            mAddedMosaics.remove(d);
            removeObj(vv, d);
        }
    }

    /**
     * 添加去水印.注:所有去水印都是编辑对象
     *
     * @param d 要添加去水印
     */
    public void addDewatermark(DewatermarkObject d) {
        // No duplicate check and no render source are created here; sources are built later by
        // applyMosaicSubtitleObject or applyWatermarkObject, or by updateDewatermark.
        mAddedMosaics.add(d);
    }

    public void updateDewatermark(BaseVirtualView vv, final DewatermarkObject d) {
        // removeObj runs first so that the object bound by a previous call is taken out of the
        // view and recycled before a new one is bound; without it, repeated updates would stack
        // sources.
        if (d == null || vv == null) return;
        removeObj(vv, d);
        if (!mAddedMosaics.contains(d)) mAddedMosaics.add(d);
        // Mosaic and blur build an ExtMosaic through applyMOSubtitle, and the blend source is
        // added to the view only when its SEO timeline range is non-empty (from < to). The
        // ExtMosaic is still bound and listed in mMosaicList otherwise.
        if (d.getType() == DewatermarkObject.Type.mosaic || d.getType() == DewatermarkObject.Type.blur) {
            applyMOSubtitle(d, mMosaicList);
            final Object o = d.getBindInternalObject();
            if (o instanceof ExtMosaic) {
                ExtMosaic em = (ExtMosaic) o;
                SEO seo = em.getSEO();
                if (seo.getTimelineFrom() < seo.getTimelineTo()) {
                    final VisualM blendVisualM = em.getBlendVisualM();
                    vv.addOrUpdateSource(blendVisualM, getInsertAt(INSERT_AT_MOSAIC), false, false);
                }
            }
        } else if (d.getType() == DewatermarkObject.Type.watermark) {
            // A watermark-type effect is bound and kept in mAnimationWatermarkByVirtual only when
            // createEffect returns non-null, and the view is refreshed in this branch either way.
            AnimationEffects ae = d.createEffect();
            if (ae != null) {
                d.bindInternalObject(ae);
                mAnimationWatermarkByVirtual.add(ae);
                vv.addOrUpdateSource(ae, getInsertAt(INSERT_AT_MOSAIC), false, false);
            }
            vv.refresh();
        }

    }

    private void removeObj(BaseVirtualView vv, DewatermarkObject d) {
        // The binding is cleared before any cleanup, so a second call on the same object finds
        // null and does nothing.
        final Object o = d.getBindInternalObject(); //去重
        d.bindInternalObject(null);

        if (o instanceof AnimationEffects) {
            AnimationEffects ae = (AnimationEffects) o;
            mAnimationWatermarkByVirtual.remove(ae);
            if (vv != null) vv.removePreparedSource(ae, false);
            ae.recycle();
        } else if (o instanceof ExtMosaic) {
            ExtMosaic em = (ExtMosaic) o;
            if (vv != null) vv.removePreparedSource(em.getBlendVisualM(), false);
            mMosaicList.remove(em.getBlendVisualM());
            em.recycle();
        }
    }


    /**
     * 应用马赛克字幕
     */
    void applyMOSubtitle(DewatermarkObject dewatermarkObject, List<BlendVisualM> list) {
        // Only mosaic and blur types are handled, and an object with no lite caption is skipped.
        // The ExtMosaic is bound back to the dewatermark object so removeObj can find and recycle
        // it later.
        if (dewatermarkObject.getType() != DewatermarkObject.Type.mosaic && dewatermarkObject.getType() != DewatermarkObject.Type.blur)
            return;
        CaptionLiteObject liteObject = dewatermarkObject.getLiteObject();
        if (liteObject != null) {
            SEO seo = SEOUtils.createSubtitleEffectsSEOByAnimationObject(liteObject, mOutputSize);
            ExtMosaic em = new ExtMosaic(seo, MiscUtils.s2ms(dewatermarkObject.getTimelineStart()),
                    MiscUtils.s2ms(dewatermarkObject.getTimelineEnd()), dewatermarkObject.getType(), dewatermarkObject.getValue());
            dewatermarkObject.bindInternalObject(em);
            list.add(em.createBlendVisualM());
        }

    }


    /**
     * 创建马赛克对象
     *
     * @return 创建完成的马赛克对象
     */
    protected List<BlendVisualM> applyMosaicSubtitleObject() {
        // Rebuilds mosaic blend sources for every stored dewatermark into a fresh list; the
        // ExtMosaic bound to each object is replaced by the new one, and mMosaicList is not
        // changed.
        List<BlendVisualM> list = new ArrayList<>();
        for (int i = 0, n = mAddedMosaics.size(); i < n; i++) {
            applyMOSubtitle(mAddedMosaics.get(i), list);
        }

        return list;
    }

    protected List<AnimationEffects> applyWatermarkObject() {
        // Each watermark-type entry gets a new effect that is bound and returned, but is not added
        // to mAnimationWatermarkByVirtual. The result is not null-checked here, unlike
        // updateDewatermark.
        List<AnimationEffects> list = new ArrayList<>();
        for (int i = 0, n = mAddedMosaics.size(); i < n; i++) {
            DewatermarkObject dewatermarkObject = mAddedMosaics.get(i);
            if (dewatermarkObject.getType() == DewatermarkObject.Type.watermark) {
                AnimationEffects ae = dewatermarkObject.createEffect();
                dewatermarkObject.bindInternalObject(ae);
                list.add(ae);
            }
        }

        return list;
    }

    public void updateEffects(BaseVirtualView vv) {
        // Both effect lists are removed from the view, recycled and cleared before any new effect
        // is anchored. The scene-effect anchor chain reaches mAnimationEffectsByVirtual.get(0), so
        // clearing that list first keeps a recycled effect from being used as an anchor.
        mPIPMediaBuildHelper.clearEffectByVirtual();
        for (AnimationEffects ae : mAnimationEffectsByScene) {
            vv.removePreparedSource(ae, false);
            ae.recycle();
        }
        mAnimationEffectsByScene.clear();
        for (AnimationEffects ae : mAnimationEffectsByVirtual) {
            vv.removePreparedSource(ae, false);
            ae.recycle();
        }
        mAnimationEffectsByVirtual.clear();

        // Scene effects go below the next layer above the scene layer (the PIP-low, PIP or
        // activity layers, whichever has an object first). Virtual effects are inserted next,
        // above the scene layer and the PIP layers, and one view refresh follows both.
        List<AnimationEffects> effects = applyFilterEffects(mAddedEffectsByScene);
        if (effects.size() > 0) {
            mAnimationEffectsByScene.addAll(effects);
            for (AnimationEffects animationEffects : effects) {
                vv.addOrUpdateSource(animationEffects, getInsertAt(INSERT_AT_DEFAULT_EFFECT_BY_SCENE), false, false);
            }
        }

        effects = applyFilterEffects(mAddedEffectsByVirtual);
        if (effects.size() > 0) {
            mAnimationEffectsByVirtual.addAll(effects);
            for (AnimationEffects animationEffects : effects) {
                vv.addOrUpdateSource(animationEffects, getInsertAt(INSERT_AT_SP_EFFECT_BY_VIRTUAL), false, false);
            }
        }


        vv.refresh();
    }

    private List<AnimationEffects> applyFilterEffects(List<EffectResource> list) {
        return VirtualVideoBuildUtils.applyFilterEffects(list);
    }

    /**
     * The numeric values are only identifiers compared with ==; the real stacking order comes from
     * the fallthrough chain in getInsertAt and not from these numbers.
     */
    private static final int INSERT_AT_PARTICLE = 0;// 粒子效果
    private static final int INSERT_AT_DEFAULT_EFFECT_BY_SCENE = 1;// 默认
    private static final int INSERT_AT_PIP_LOW = 2;// 画中画下层
    private static final int INSERT_AT_PIP = 4;// 画中画上层
    private static final int INSERT_AT_SP_EFFECT_BY_VIRTUAL = 3;// 活动特效
    private static final int INSERT_AT_MV = 6;// mv MV音乐 滤镜
    private static final int INSERT_AT_MOSAIC = 7;// 马赛克 水印
    private static final int INSERT_AT_DOODLE = 9;// 涂鸦
    private static final int INSERT_AT_SUBTITLE = 5;// 字幕 片尾
    private static final int INSERT_AT_PIP_TOP = 8;// 画中画在片尾之上

    /**
     * With isBack false, the type's own layer is skipped and the first object of the next layer up
     * is returned, which puts a new item on top of its own layer.
     */
    public final VisualM getInsertAt(int type) {
        return getInsertAt(type, false);
    }

    /**
     * 根据类型决定从哪里插
     *
     * @param type:
     * @param isBack：自定义时插入时：true是插入该类型末尾，，false插入该类型前面，如果逻辑关系相反的话塞到下一个或上一个类型的末尾前
     * @return 插入对象，可能会返回null, 此时请在外部处理
     */
    final VisualM getInsertAt(int type, boolean isBack) {
        // Each branch returns the layer's first object when isBack is true and the layer is
        // non-empty; otherwise it recurses into the next layer with isBack true. For example,
        // getInsertAt(INSERT_AT_SUBTITLE) with the flag false, empty MV and a mosaic list [m1]
        // goes SUBTITLE to MV to MOSAIC and returns m1.
        if (type == INSERT_AT_PARTICLE) {
            if (isBack && mEditingVideoGroupObjects.size() > 0)
                return mEditingVideoGroupObjects.get(0);
            else return getInsertAt(INSERT_AT_DEFAULT_EFFECT_BY_SCENE, true);
        } else if (type == INSERT_AT_DEFAULT_EFFECT_BY_SCENE) {
            if (isBack && mAnimationEffectsByScene.size() > 0)
                return mAnimationEffectsByScene.get(0);
            else return getInsertAt(INSERT_AT_PIP_LOW, true);
        } else if (type == INSERT_AT_PIP_LOW) {
            // The PIP layers ask their helper for a base object, and a null base falls through to
            // the next layer in the same way as an empty list.
            VisualM mediaObject = null;
            if (isBack) {
                mediaObject = mPIPMediaBuildHelper.getBase();
            }
            if (mediaObject != null) {
                return mediaObject;
            } else {
                return getInsertAt(INSERT_AT_PIP, true);
            }
        } else if (type == INSERT_AT_PIP) {
            VisualM mediaObject = null;
            if (isBack) {
                mediaObject = mPIPBuildHelper.getBase();
            }
            if (mediaObject != null) {
                return mediaObject;
            } else {
                return getInsertAt(INSERT_AT_SP_EFFECT_BY_VIRTUAL, true);
            }
        } else if (type == INSERT_AT_SP_EFFECT_BY_VIRTUAL) {
            if (isBack && mAnimationEffectsByVirtual.size() > 0)
                return mAnimationEffectsByVirtual.get(0);
            else if (enableTitlingAndSpEffectOuter) {//片头、片尾锁定在框架最上层
                return getInsertAt(INSERT_AT_MV, true);
            } else
                return getInsertAt(INSERT_AT_SUBTITLE, true);
        } else if (type == INSERT_AT_MV) {
            // mMVMS holds MediaObject2 and is cast to VisualM for the anchor; the null check
            // covers subclasses that replace the list.
            if (isBack && mMVMS != null && mMVMS.size() > 0)
                return (VisualM) mMVMS.get(0);
            else return getInsertAt(INSERT_AT_MOSAIC, true);
        } else if (type == INSERT_AT_MOSAIC) {
            if (isBack && mMosaicList.size() > 0)
                return mMosaicList.get(0);
            else if (enableTitlingAndSpEffectOuter) {//片头、片尾锁定在框架最上层
                return getInsertAt(INSERT_AT_DOODLE, true);
            } else
                return getInsertAt(INSERT_AT_PIP_TOP, true);
        } else if (type == INSERT_AT_DOODLE) {
            if (isBack && mDoodleList.size() > 0) {
                return mDoodleList.get(0).getDoodleObject();
            } else if (enableTitlingAndSpEffectOuter) {//片头、片尾锁定在框架最上层
                return getInsertAt(INSERT_AT_SUBTITLE, true);
            } else
                return getInsertAt(INSERT_AT_PIP_TOP, true);
        } else if (type == INSERT_AT_SUBTITLE) {
            // An SEO is returned directly and a CaptionSeo gives its insert anchor. Any other
            // first element falls through to the next layer, just as an empty list does.
            if (isBack && mSEOList.size() > 0) {
                final Object o = mSEOList.get(0);
                if (o instanceof SEO) {
                    return (SEO) o;
                } else if (o instanceof CaptionSeo) {
                    return ((CaptionSeo) o).getInsertAt();
                }
            }
            if (enableTitlingAndSpEffectOuter) {//片头、片尾锁定在框架最上层
                return getInsertAt(INSERT_AT_PIP_TOP, true);
            }
            else
                return getInsertAt(INSERT_AT_MV, true);
        } else if (type == INSERT_AT_PIP_TOP) {
            // The top of the chain: when the top PIP helper has no base, or isBack is false, the
            // method returns null and callers pass that null on as the position.
            VisualM mediaObject = null;
            if (isBack) {
                mediaObject = mPIPWatermarkExBuildHelper.getBase();
            }
            if (mediaObject != null) {
                return mediaObject;
            }
        }
        return null;
    }

    public final VisualM getInsertAtAfter(int type) {
        // Returns the topmost existing object of the named layer only; unlike getInsertAt, an
        // empty list layer returns null and does not look at neighbouring layers.
        if (type == INSERT_AT_PARTICLE) {
            if (mEditingVideoGroupObjects.size() > 0) {
                return mEditingVideoGroupObjects
                        .get(mEditingVideoGroupObjects.size() - 1);
            }
        } else if (type == INSERT_AT_DEFAULT_EFFECT_BY_SCENE) {
            if (mAnimationEffectsByScene.size() > 0) {
                return mAnimationEffectsByScene
                        .get(mAnimationEffectsByScene.size() - 1);
            }
        } else if (type == INSERT_AT_PIP_LOW) {
            return mPIPMediaBuildHelper.getAfterInsert();
        } else if (type == INSERT_AT_PIP) {
            return mPIPBuildHelper.getAfterInsert();
        } else if (type == INSERT_AT_SP_EFFECT_BY_VIRTUAL) {
            if (mAnimationEffectsByVirtual.size() > 0) {
                return mAnimationEffectsByVirtual
                        .get(mAnimationEffectsByVirtual.size() - 1);
            }
        } else if (type == INSERT_AT_MV) {
            if (mMVMS != null && mMVMS.size() > 0) {
                return (VisualM) mMVMS.get(mMVMS.size() - 1);
            }
        } else if (type == INSERT_AT_MOSAIC) {
            if (mMosaicList.size() > 0) {
                return mMosaicList.get(mMosaicList.size() - 1);
            }
        }  else if (type == INSERT_AT_DOODLE) {
            if (mDoodleList.size() > 0) {
                return mDoodleList.get(mDoodleList.size() - 1).getDoodleObject();
            }
        } else if (type == INSERT_AT_SUBTITLE) {
            if (mSEOList.size() > 0) {
                final Object o = mSEOList.get(mSEOList.size() - 1);
                if (o instanceof SEO) {
                    return (SEO) o;
                } else if (o instanceof CaptionSeo) return ((CaptionSeo) o).getAfterInsertAt();
            }
        } else if (type == INSERT_AT_PIP_TOP) {
            return mPIPWatermarkExBuildHelper.getAfterInsert();
        }
        return null;
    }

    /**
     * 获取指定视频在某时刻的缩略图
     *
     * @param filePath  视频文件路径
     * @param marginSec 时刻点
     * @param dst       位图
     * @return
     */
    public static boolean getSnapShot(String filePath, float marginSec,
                                           Bitmap dst) {
        // Seconds are converted to whole milliseconds by truncation, e.g. 2.5 gives 2500, and the
        // frame is taken without key-frame-only seeking.
        return EnhanceVideoEditor.getSnapshot(filePath, dst,
                (int) (marginSec * 1000), false);
    }

    public static boolean getSnapShot(String path, float marginSec, Bitmap dst, boolean isKeyFrame) {
        return EnhanceVideoEditor.getSnapshot(path, dst, (int) (marginSec * 1000), isKeyFrame);
    }

    /**
     * 获取指定视频的相应时长的缩略图
     *
     * @param srcPath   源视频路径
     * @param dstPath   缩略图保存路径
     * @param marginSec 时刻点（秒）
     * @param width     宽
     * @param height    高
     * @return
     */
    public static boolean getSnapShot(String srcPath, String dstPath,
                                      float marginSec, int width, int height) {
        // Writes the snapshot to dstPath at the given size through the build utilities instead of
        // filling a caller bitmap.
        return VirtualVideoBuildUtils.getSnapShot(srcPath, dstPath, marginSec, width, height);
    }

    /**
     * 获取fps缩略图
     *
     * @param context    上下文
     * @param marginStep 时间刻度
     * @param bmp        获取到Bitmap通过此参数返回,bmp大小决定着生成视频缩略图的大小
     * @return 返回true表示成功获取一个缩略图片，false表示已是最后一个图片，此时Bitmap为null。
     * @see #setPreviewSize(BaseVirtualView)
     * @see #getSnapshot(Context, float, Bitmap, boolean, boolean, int)
     */
    public boolean getSnapshot(Context context, float marginStep, Bitmap bmp) {
        // Equivalent to seek false with opaque black (0xFF000000) as the draw colour.
        return getSnapshot(context, marginStep, bmp, false);
    }

    /**
     * 获取fps缩略图
     *
     * @param context    上下文
     * @param marginStep 时间刻度
     * @param bmp        获取到Bitmap通过此参数返回,bmp大小决定着生成视频缩略图的大小
     * @param seek       true 在指定时间刻度为starTime的缩略图， 此时会针对大图进行处理，视频分辨率越大耗时越长 false
     *                   是按间隔starTime去获取缩略图，耗时得跟截取视频的长度成正比
     * @return 返回true表示成功获取一个缩略图片，false表示已是最后一个图片，此时Bitmap为null。
     * @see #setPreviewSize(BaseVirtualView)
     * @see #getSnapshot(Context, float, Bitmap, boolean, boolean, int)
     */
    public synchronized boolean getSnapshot(Context context, float marginStep, Bitmap bmp, boolean seek) {
        // These wrapper overloads hold the instance lock, so two snapshot calls through them on
        // one object run one at a time; the abstract method itself is not declared synchronized.
        return getSnapshot(context, marginStep, bmp, seek, 0xFF000000);
    }

    /**
     * 获取fps缩略图
     *
     * @param context   上下文
     * @param starTime  开始时间刻度
     * @param bmp       获取到Bitmap通过此参数返回,bmp大小决定着生成视频缩略图的大小
     * @param seek      true 在指定时间刻度为starTime的缩略图， 此时会针对大图进行处理，视频分辨率越大耗时越长
     *                  false 是按间隔starTime去获取缩略图，耗时得跟截取视频的长度成正比
     * @param drawColor 遮罩的 Alpha 通道的颜色
     * @return 返回true表示成功获取一个缩略图片，false表示已是最后一个图片，此时Bitmap为null。
     * @see #setPreviewSize(BaseVirtualView)
     */
    public synchronized boolean getSnapshot(Context context, float starTime, Bitmap bmp, boolean seek, int drawColor) {
        // Forwards isMVFrame as false; the argument order of the abstract method is (isMVFrame,
        // seek, drawColor), unlike this overload.
        return getSnapshot(context, starTime, bmp, false, seek, drawColor);
    }

    public synchronized boolean getSnapshot(Context context, float marginStep, Bitmap bmp, boolean seek, boolean isMVFrame) {
        // The only public path that sets isMVFrame, with opaque black as the draw colour.
        return getSnapshot(context, marginStep, bmp, isMVFrame, seek, 0xFF000000);
    }

    abstract boolean getSnapshot(Context context, float marginStep, Bitmap bmp, boolean isMVFrame, boolean seek, int drawColor);

    public void cancelExport() {
        // Does nothing when no export editor is held, for example before an export starts or after
        // releaseExportEditor.
        if (mExportEditor != null) {
            mExportEditor.cancelExport();
        }
    }


    void releaseExportEditor() {
        // Clearing the field after release makes a second call a no-op and keeps cancelExport from
        // reaching a released editor.
        if (mExportEditor != null) {
            mExportEditor.release();
            mExportEditor = null;
        }
    }

    public void release() {
        // All cleanup goes through the subclass's reset, so release and reset behave the same
        // here.
        reset();
    }

    void resetImp() {
        // Owned render objects (doodles, watermark effects, dewatermarks, mosaic blends, SEOs,
        // particles) are recycled before their lists are cleared. Caption objects are only
        // unbound, because they belong to the caller and may be added again. The effect lists used
        // by updateEffects and the PIP media helpers are not touched here.
        mPIPBuildHelper.reset();
        if(mBackgroundList != null){
            mBackgroundList.clear();
        }
        mFilterList.clear();
        if (mMVMS != null) {
            mMVMS.clear();
        }

        for (Doodle doodle : mDoodleList) {
            doodle.recycle();
        }
        mDoodleList.clear();

        for (AnimationEffects ae : mAnimationWatermarkByVirtual) {
            ae.recycle();
        }
        mAnimationWatermarkByVirtual.clear();

        for (DewatermarkObject dewatermarkObject : mAddedMosaics) {
            dewatermarkObject.recycle();
        }
        mAddedMosaics.clear();

        for (VisualM vm : mMosaicList) {
            vm.recycle();
        }
        mMosaicList.clear();

        // Lite and plain captions drop their single binding, while a template drops the binding of
        // each lite caption it contains.
        for (Caption caption : mCaptionList) {
            if (caption instanceof CaptionLiteObject) {
                CaptionLiteObject liteObject = (CaptionLiteObject) caption;
                liteObject.bindInternalObject(null);
            } else if (caption instanceof CaptionObject) {
                CaptionObject captionObject = (CaptionObject) caption;
                captionObject.bindInternalObject(null);
            } else if (caption instanceof CaptionExtObject) {
                CaptionExtObject ceo = (CaptionExtObject) caption;
                for (CaptionLiteObject cl : ceo.getCaptionLiteList()) {
                    cl.bindInternalObject(null);
                }
            }
        }
        mCaptionList.clear();

        for (Object o : mSEOList) {
            recycleSEO(o);
        }

        mSEOList.clear();
        for (CaptionLiteObject cl : mAddedMaskSubtitles) {
            cl.bindInternalObject(null);
        }
        mAddedMaskSubtitles.clear();

        for (Particle particle : mParticleList) {
            particle.recycle();
        }
        mParticleList.clear();
    }

    private void recycleSEO(Object o) {
        // mSEOList only holds these two types; any other object is skipped without recycling.
        if (o instanceof SEO) {
            ((SEO) o).recycle();
        } else if (o instanceof CaptionSeo) {
            ((CaptionSeo) o).recycle();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Release runs when the object is finalized, and super.finalize is still called when
        // release throws.
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * 获得视频大小和时长
     *
     * @param videoPath 输入视频路径
     * @param config    将视频信息输出到此
     * @return 视频时长
     */
    public static float getMediaInfo(String videoPath, VideoConfig config) {
        return getMediaInfo(videoPath, config, false);
    }


    /**
     * 获得视频大小和时长
     *
     * @param videoPath     输入视频路径
     * @param config        将视频信息输出到此
     * @param removeNotVideo 检测视频如果是纯音频文件，是否反回，将onResult返回为"-1"
     * @return 当时长为0时表示出错, 视频旋转角度，0表示上下方向，90表示右侧朝上，180表示下方向，270表示左侧朝上
     */
    public static float getMediaInfo(String videoPath, VideoConfig config, boolean removeNotVideo) {
        // The returned float carries either the duration or an error signal, as documented above;
        // the value comes from AlvaZaUtils.
        return AlvaZaUtils.getMediaInfo(videoPath, config, removeNotVideo);
    }

    /**
     * 从场景中获得输出尺寸
     *
     * @param scenes    输入场景,场景中必须设置画面比例
     * @param maxFactor 最小因子
     * @param outSize   最大分辩率
     * @return 输出时长，单位为秒，小于0表示无此，如存在纯图片，并未设置时长时返回0。
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float maxFactor, Size outSize) {
        // When either side is zero, the longer side becomes the width with height 0, and the width
        // is then replaced by that side times 9/16, rounded. For example, (0, 1280) becomes (1280,
        // 0) and then (720, 0) before the five-argument overload is called.
        if (outSize.getWidth() == 0 || outSize.getHeight() == 0) {
            outSize.set(Math.max(outSize.getWidth(), outSize.getHeight()), 0);
            outSize.set(Math.round(outSize.getWidth() / 16f * 9F), 0);
        }
        return getMediaObjectOutSize(scenes, maxFactor, outSize, false, false);
    }

    /**
     * 从场景中获得输出尺寸
     *
     * @param scenes    输入场景,场景中必须设置画面比例
     * @param maxFactor 最小因子
     * @param rSize     输出分辩率
     * @param isVR      是否为VR
     * @param reserved  未使用
     * @return 输出时长，单位为秒，小于0表示无此，如存在纯图片，并未设置时长时返回0。
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float maxFactor, Size rSize, boolean isVR, boolean reserved) {
        // isVR is forwarded and reserved is not.
        return AlvaZaUtils.getMediaObjectOutSize(scenes, maxFactor, rSize, isVR);
    }

    /**
     * 构建水印
     *
     * @param w                    水印对象
     * @param mSnapshotBuildEditor 目标编辑器
     */
    abstract void buildWatermark(final Watermark w, final EnhanceVideoEditor mSnapshotBuildEditor);

    /**
     * Subclasses define the full cleanup; release depends on it, and so does finalize through
     * release.
     */
    public abstract void reset();


    /**
     * Float width/height pair that can be passed through an Android Parcel.
     */
    public static class SizeF implements Parcelable {
        /**
         * Reads width then height; this must stay in the same order as writeToParcel, or the
         * values swap when the object is read back.
         */
        protected SizeF(Parcel in) {
            width = in.readFloat();
            height = in.readFloat();
        }

        public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
            @Override
            public SizeF createFromParcel(Parcel in) {
                return new SizeF(in);
            }

            @Override
            public SizeF[] newArray(int size) {
                return new SizeF[size];
            }
        };
        private float width;
        private float height;

        public SizeF(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public SizeF(SizeF size) {
            this.width = size.width;
            this.height = size.height;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(width);
            dest.writeFloat(height);
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public void set(float width, float height) {
            this.width = width;
            this.height = height;
        }

        public float max() {
            return Math.max(width, height);
        }

        @Override
        public String toString() {
            // Prefixes the default Object string (class name and hash) before the dimensions.
            return super.toString() + " w:" + width + "," + "h:" + height;
        }
    }



    /**
     * Integer size that reuses the editor's Size fields, so it can be passed wherever the editor
     * expects its own type.
     */
    public static class Size extends EnhanceVideoEditor.Size {
        protected Size(EnhanceVideoEditor.Size size) {
            this(size.width, size.height);
        }

        public Size(int width, int height) {
            super(width, height);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void set(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int max() {
            return Math.max(width, height);
        }

        /**
         * Returns the smaller side only when both are positive; otherwise it returns a positive
         * width, or else the height. For example, (1280, 720) gives 720, (1280, 0) gives 1280, and
         * (0, 720) gives 720.
         */
        public int min() {
            if (width > 0 && height > 0) return Math.min(width, height);
            else if (width > 0) return width;
            return height;
        }

        @Override
        public String toString() {
            return "Size w:" + width + "," + "h:" + height;
        }
    }
}
