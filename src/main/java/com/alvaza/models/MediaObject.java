package com.alvaza.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaObjectMeasureInterface;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.models.internal.IRefresh;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.model.IAnimationSet;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.UriUtils;
import com.alvaza.utils.internal.AppHandler;
import com.alvaza.utils.internal.MediaRefreshUtils;
import com.alvaza.utils.internal.PitchUtils;
import com.alvaza.utils.internal.AlvaZaUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * {@link MediaObject} 代表一个媒体文件资源对象(视频/图片)
 */
public class MediaObject
        implements Parcelable, MediaObjectMeasureInterface, VisualFilterInterface, IRefresh, IAnimationSet<MediaObject>, Pip {
    private static final String TAG = "MediaObject";
    /**
     * Stored with each parcel. It must be raised whenever a field is added to the front of
     * writeToParcel, and readFromParcel must gate that field on the new value.
     */
    private static final int VER = 30;
    private static final String VER_TAG = "181224mediaobj";
    public static final float DEFAULT_ALPHA = 1f;
    public static final int DEFAULT_MIX_FACTOR = 100;
    private static final float IMAGE_DURATION = 3f;
    /**
     * Intrinsic duration of a motion image (gif/webp)
     **/
    private float mMotionIntrinsicDuration;

    private int mAngle = 0;
    // animation groups
    private List<AnimationGroup> mAnimGroupList;

    /**
     * Filter list
     **/
    private List<VisualFilterConfig> filterList;
    /**
     * keyframe
     **/
    private List<VisualFilterConfigKeyFrame> mFilterConfigKeyFrames;
    private VisualFilterConfig.AntiShake mShakeConfig;
    private VisualFilterConfig.BlurConfig mBlurConfig;
    private VisualFilterConfig.Panorama mPanoramaConfig;
    private float[] mGainEQ;
    private int[] mSampleEQ;
    private float mApulsatorDB;
    private String mFFmpegFilter;

    private int mWidth;
    private int mHeight;
    private int mId;
    /**
     * Source file address
     */
    private String mMediaPath;
    /**
     * Encoded bytes when the object was created from a {@link Bitmap}
     */
    private transient byte[] mBytes;
    /**
     * the MIME string of this media object
     */
    private String mMime = "image/jpeg";

    private float mIntrinsicDuration;
    /**
     * Time range constraint
     */
    private float mTrimStart;
    private float mTrimEnd;
    private float mTimelineFrom;
    private float mTimelineTo;
    /**
     * Speed curve points. While set and not empty, the duration is taken from the curve and {@link #mSpeed} is not used.
     */
    private List<SpeedCurvePoint> mSpeedCurvePoints;
    /**
     * Whether a speed change keeps the sound pitch
     */
    private boolean mSpeedHoldPitch = false;
    private float mSpeed = 1F;
    /**
     * Is it muted
     */
    private boolean mAudioMute;

    /**
     * {@link #setMixFactor(int)}
     */
    private int mMixFactor = DEFAULT_MIX_FACTOR;

    /**
     * {@link #setMixFactorPoints(List)}
     * Volume profile area
     */
    private List<Music.MixFactorPoint> mMixFactorPoints;

    private BlendFactorType mSrcFactor = BlendFactorType.BLEND_GL_SRC_ALPHA;
    private BlendFactorType mDstFactor = BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA;
    private BlendEquationMode mMode = BlendEquationMode.EQUATION_GL_FUNC_ADD;
    private BlendParameters mBlendParameters;

    @Deprecated
    private List<AnimationObject> mAnimationObjects;
    /**
     * Display angle
     */
    private int mShowAngle;
    /**
     * Video encoding angle
     */
    private int mOriginalAngle;

    /**
     * Display area in the scene
     */
    private RectF mShowRectF = new RectF();
    @Deprecated
    private transient RectF mClipRectF = new RectF();
    private FlipType mFlipType = FlipType.FLIP_TYPE_NONE;
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

    /**
     * Four corner points of the display area
     *
     * @see #setShowPointFs(PointF, PointF, PointF, PointF)
     * @see #getShowPointFs(PointF, PointF, PointF, PointF)
     * @see #isShowByRectF()
     **/
    private PointF mLt;
    private PointF mRt;
    private PointF mLb;
    private PointF mRb;

    /**
     * Whether the display area is given by {@link #mShowRectF} rather than the four points
     *
     * @see #setShowRectF(RectF)
     * @see #setShowPointFs(PointF, PointF, PointF, PointF)
     * @see #isShowByRectF()
     **/
    private boolean mShowByRectF = true;

    /**
     * HDR (LUT) file path
     */
    private String mHDRPath;
    /**
     * HDR strength
     */
    private float mHDR = 1f;

    /**
     * Whether to force using software decoding
     */
    private boolean mForceSWDecoder;
    /**
     * Duration in seconds under the speed curve
     */
    private float mDurationCurveSpeed;
    /**
     * Media type: image or video
     */
    private MediaType mMediaType;

    private boolean hasAudio;
    /**
     * Clip area
     */
    private Rect mClipRect = new Rect();
    /**
     * Animations keyed by type (1: in, 2: out)
     **/
    private HashMap<Integer, SimpleAnimation> mSimpleAnimationHashMap = new HashMap<>();
    /**
     * Sound fade in time[s]
     **/
    private float mAudioFadeIn;
    /**
     * Sound fade out time[s]
     **/
    private float mAudioFadeOut;
    /**
     * Whether this is a motion image (gif/webp)
     **/
    private boolean isMotionImage;

    /**
     * Whether to allow repeated playback
     **/
    private boolean mEnableRepeat;


    /**
     * Whether to fill the background
     **/
    private boolean mBackgroundVisiable;
    /**
     * Background effect of the media object
     **/
    private int mBackgroundFilterType = VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR;
    private float mBackgroundFilterParam = 0.1f;
    /**
     * Bound internal image/video object
     */
    private transient ImageObject mBindedImageObject;
    /**
     * Bound internal objects when several are used
     */
    private transient List<ImageObject> mBindedImageList;

    /**
     * Mask object
     **/
    private MaskObject mMaskObject;
    private boolean mIndependentMixFactor;
    private float mPitch = 0.5f;    // 0.5 origin
    private byte mMusicNsLevel;
    private MusicFilterType mMusicFilterType;
    private MusicFilterType.MusicReverbOption[] mEchoParam;
    private MusicFilterType.MusicReverbOption[] mReverbParam;


    private ArrayList<EffectInfo> mEffectInfos;
    private Object mTag;
    private boolean clearImageDefaultAnimation;

    /**
     * 是否启用子拼贴
     */
    private boolean mChildGroupEnabled = true;

    /**
     * 请谨慎使用
     * 高清图模式
     */
    private boolean mHighQualityEnabled;

    /**
     * 最大边长限制 请谨慎使用
     */
    private int mMaxSideLimited;

    public void setExtraDrawListener(ExtraDrawFrameListener extraDrawListener) {
        mInternalObj.setExtraDrawListener(extraDrawListener);
    }

    @Override
    public String toString() {
        return "MediaObject{" +
                "hash='" + hashCode() + '\'' +
                ", mMediaPath='" + mMediaPath + '\'' +
                ", mAngle=" + mAngle +
                ", mOriginalAngle=" + mOriginalAngle +
                ", mShowAngle=" + mShowAngle +
                ", mFlipType=" + mFlipType +
                ", mShowRectF=" + mShowRectF +
                ", mClipRect=" + mClipRect +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mId=" + mId +
                ", mShowByRectF=" + mShowByRectF +
                ", getWidth()=" + getWidth() +
                ", getHeight()=" + getHeight() +
                '}';
    }

    public float getAudioFadeIn() {
        return mAudioFadeIn;
    }

    public float getAudioFadeOut() {
        return mAudioFadeOut;
    }

    /**
     * 音频淡入
     *
     * @param fadeInS 淡入时长 。default=0
     */
    public void setAudioFadeIn(float fadeInS) {
        mAudioFadeIn = fadeInS;
        // Seconds are converted to milliseconds. Both fades are pushed together, and the object is
        // rebuilt only when a video is bound.
        if (mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setAudioFadeInOut(MiscUtils.s2ms(fadeInS), MiscUtils.s2ms(mAudioFadeOut));
            mBindedImageObject.rebuild(true);
        }
    }

    /**
     * 音频淡出
     *
     * @param fadeOutS 淡出时间 。default=0
     */
    public void setAudioFadeOut(float fadeOutS) {
        mAudioFadeOut = fadeOutS;
        if (mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setAudioFadeInOut(MiscUtils.s2ms(mAudioFadeIn), MiscUtils.s2ms(fadeOutS));
            mBindedImageObject.rebuild(true);
        }
    }

    /**
     * Whether the media resource is a motion object (gif / animated webp)
     *
     * @return boolean
     */
    public boolean isMotionImage() {
        return isMotionImage;
    }

    /**
     * Get the playback time of a motion image, or the intrinsic duration when not set
     *
     * @see #isMotionImage()
     * @return float{@link #mMotionIntrinsicDuration}
     */
    public float getMotionIntrinsicDuration() {
        // Falls back to the intrinsic duration while no positive motion duration is set.
        return mMotionIntrinsicDuration <= 0 ? mIntrinsicDuration : mMotionIntrinsicDuration;
    }

    /**
     * Enables repeated playback, only for video
     *
     * @param enable true:开启循环
     */

    public void enableRepeat(boolean enable) {
        // Ignored unless the media is video, although the path constructor can turn repeat on for
        // short motion images.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
            this.mEnableRepeat = enable;
    }

    /**
     * Whether repeated playback is enabled
     *
     * @return boolean Whether to enable the loop
     * @see #enableRepeat(boolean)
     */
    public boolean isEnableRepeat() {
        return mEnableRepeat;
    }

    /**
     * Set the four points of the display area; the display is then no longer given by {@link #getShowRectF()}
     *
     * @param lt_showRectPointF Upper left corner
     * @param rt_showRectPointF Upper right
     * @param lb_showRectPointF Lower left corner
     * @param rb_showRectPointF lower right
     */
    public MediaObject setShowPointFs(PointF lt_showRectPointF, PointF rt_showRectPointF, PointF lb_showRectPointF, PointF rb_showRectPointF) {
        // The given PointF instances are stored, not copied, so later changes to them move the
        // display corners. From here on the display area comes from the four points instead of the
        // rect.
        mLt = lt_showRectPointF;
        mRt = rt_showRectPointF;
        mLb = lb_showRectPointF;
        mRb = rb_showRectPointF;
        mShowByRectF = false;
        return this;
    }

    /**
     * Copies the four points of the display area into the given points; points that are not set are left unchanged
     *
     * @param lt_showRectPointF upper left  out
     * @param rt_showRectPointF upper right  out
     * @param lb_showRectPointF lower left corner out
     * @param rb_showRectPointF lower right  out
     * @return {@link MediaObject} <p>Chain call support</p>
     * @see #setShowPointFs(PointF, PointF, PointF, PointF)
     * @see #isShowByRectF()
     */
    public MediaObject getShowPointFs(PointF lt_showRectPointF, PointF rt_showRectPointF, PointF lb_showRectPointF,
                                      PointF rb_showRectPointF) {
        // The out points must be non-null. A corner that was never set leaves its out point
        // unchanged.
        if (mLt != null) {
            lt_showRectPointF.set(mLt);
        }
        if (mRt != null) {
            rt_showRectPointF.set(mRt);
        }
        if (mLb != null) {
            lb_showRectPointF.set(mLb);
        }
        if (mRb != null) {
            rb_showRectPointF.set(mRb);
        }
        return this;
    }

    /**
     * Whether the display area is given by the bounding box
     *
     * @see #setShowRectF(RectF)
     * @return boolean
     */
    public boolean isShowByRectF() {
        return mShowByRectF;
    }

    /**
     * 图层透明度，若值不在[0， 1]范围，会转换为0.0、1.0
     */
    private float mAlpha = 1f;

    /**
     * 获取图层透明度，
     *
     * @return 透明度，范围在[0， 1]
     * @see #setAlpha(float)
     **/
    public float getAlpha() {
        return mAlpha;
    }

    /**
     * 设置图层透明度，若值不在[0， 1]范围，会转换为0.0、1.0<br>
     * 默认值为{@link #DEFAULT_ALPHA}
     *
     * @param mAlpha 透明度，范围在[0， 1]
     * @return {@link MediaObject} <p>Chain call support</p>
     * @see #DEFAULT_ALPHA
     * @see #getAlpha()
     */
    public MediaObject setAlpha(float mAlpha) {
        // Clamped to [0, 1]; 1.5 is stored as 1 and -0.2 as 0.
        this.mAlpha = Math.min(1f, Math.max(0f, mAlpha));
        //如果是拼贴（MGroup）
        MGroup mGroup = mInternalObj.getChildGroup();
        if (null != mGroup) {
            // When key frames exist, the alpha is stored but not pushed to the group, so the key
            // frame value stays in effect.
            if (!mInternalObj.hasKeyFrame()) { //如果keyframe有设置透明度，覆盖失败
                //使用透明度覆盖
                AlvaZaUtils.setAlpha(this, mGroup);
                //mGroup需要手动刷新
                refreshMosaic(true, false);
                mGroup.rebuild(true);
            }
        } else if (null != mBindedImageObject) {
            //使用透明度覆盖
            AlvaZaUtils.setAlpha(this, mBindedImageObject);
            mBindedImageObject.rebuild(true);
        } else if (null != mBindedImageList) {
            int size = mBindedImageList.size();
            for (int index = 0; index < size; ++index) {
                ImageObject bindedImage = mBindedImageList.get(index);
                //使用透明度覆盖
                AlvaZaUtils.setAlpha(this, bindedImage);
                bindedImage.rebuild(true);
            }
        }
        return this;
    }

    /**
     * 是否显示背景
     *
     * @see #setBackgroundVisiable(boolean)
     * @see #setBackgroundFilterType(int)
     * @see #setBackgroundFilterType(int, float)
     * @see #getBackgroundFilterType()
     * @see #getBackgroundFilterParam()
     **/
    public boolean isBackgroundVisiable() {
        return mBackgroundVisiable;
    }

    /**
     * Get the specific filter type for the background of the media object
     *
     * @return int
     * @see #setBackgroundVisiable(boolean)
     * @see #setBackgroundFilterType(int, float)
     * @see #setBackgroundFilterType(int)
     **/
    public int getBackgroundFilterType() {
        return mBackgroundFilterType;
    }

    /**
     * Get the filter parameters of the background image of the media object
     *
     * @return float
     * @see #setBackgroundVisiable(boolean)
     * @see #setBackgroundFilterType(int)
     * @see #setBackgroundFilterType(int, float)
     * @see #getBackgroundFilterType()
     **/
    public float getBackgroundFilterParam() {
        return mBackgroundFilterParam;
    }

    /**
     * Set whether to display the background of the media object in the current scene
     *
     * @param backgroundVisiable {@code true} Display background; {@code false} Do not display background
     * @return {@link MediaObject} <p>Chain call support</p>
     * @see #setBackgroundFilterType(int)
     * @see #setBackgroundFilterType(int, float)
     * @see #isBackgroundVisiable()
     **/
    public MediaObject setBackgroundVisiable(boolean backgroundVisiable) {
        this.mBackgroundVisiable = backgroundVisiable;
        return this;
    }

    /**
     * Set the background special effect of the current media object in the scene
     *
     * @param backgroundFilterType FILTER_ID_GAUSSIAN_BLUR / FILTER_ID_DARK
     * @return {@link MediaObject} <p>Chain call support</p>
     * @see #setBackgroundVisiable(boolean)
     * @see #setBackgroundFilterType(int, float)
     * @see #isBackgroundVisiable()
     **/
    public MediaObject setBackgroundFilterType(int backgroundFilterType) {
        return setBackgroundFilterType(backgroundFilterType, Float.NaN);
    }

    /**
     * Set the background special effect parameters of the current media object in the scene
     *
     * @param backgroundFilterType  FILTER_ID_GAUSSIAN_BLUR / FILTER_ID_DARK
     * @param backgroundFilterParam effect parameter, clamped to [0, 1]; NaN keeps it unset
     * @return {@link MediaObject} <p>Chain call support</p>
     * @see #setBackgroundVisiable(boolean)
     * @see #setBackgroundFilterType(int)
     * @see #isBackgroundVisiable()
     **/
    public MediaObject setBackgroundFilterType(int backgroundFilterType, float backgroundFilterParam) {
        // Only the two ids named in the Javadoc are accepted. Any other id is logged, and both
        // fields stay unchanged.
        if (backgroundFilterType != VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR
                && backgroundFilterType != VisualFilterConfig.FILTER_ID_DARK) {
            Log.e(TAG, "setBackgroundFilterType failed,only support FILTER_ID_GAUSSIAN_BLUR / FILTER_ID_DARK");
            return this;
        }
        this.mBackgroundFilterType = backgroundFilterType;
        // NaN is stored as is, meaning no parameter. Any other value is clamped to [0, 1].
        if (Float.isNaN(backgroundFilterParam)) {
            this.mBackgroundFilterParam = Float.NaN;
        } else {
            this.mBackgroundFilterParam = Math.min(1, Math.max(backgroundFilterParam, 0f));
        }
        return this;
    }

    /**
     * Replaces the animation groups with one group built from the given list
     *
     * @param animationList  List of animation objects
     * @return {@link MediaObject} <p>Chain call support</p>
     */
    @Override
    public MediaObject setAnimationList(List<AnimationObject> animationList) {
        // This always leaves a non-null list. A null or empty argument leaves it empty rather than
        // adding an empty group.
        clearAnimationGroup();
        if (null != animationList && animationList.size() > 0) {
            mAnimGroupList.add(new AnimationGroup(animationList));
        }
        return this;
    }

    /**
     * Empties the animation group list
     *
     * @return {@link MediaObject} <p>Chain call support</p>
     */
    public MediaObject clearAnimationGroup() {

        if (mAnimGroupList == null)
            mAnimGroupList = new ArrayList<>();
        else
            mAnimGroupList.clear();

        return this;
    }

    /**
     * Acquire animation group list
     *
     * @return {@link #mAnimGroupList}
     * @see AnimationGroup
     */
    public List<AnimationGroup> getAnimGroupList() {
        // May be null until a group method runs or the object is read from a parcel.
        return mAnimGroupList;
    }

    /**
     * Add an animation group; invalid groups are ignored
     *
     * @param animationGroup Animation group
     * @return Chain call support
     */
    public MediaObject addAnimationGroup(AnimationGroup animationGroup) {
        if (mAnimGroupList == null)
            mAnimGroupList = new ArrayList<>();
        // Null groups and groups whose isValid() is false are silently dropped.
        if (animationGroup != null && animationGroup.isValid())
            mAnimGroupList.add(animationGroup);
        return this;
    }

    /**
     * The animation of an animation type, or null
     *
     * @param type 1: in, 2: out
     * @return {@link SimpleAnimation}
     * @see #setAnimation(int, int, float)
     * @see #existsAnimation()
     * @see #setAnimation(int, IAnimation, float)
     */
    @Override
    public SimpleAnimation getAnimation(int type) {
        return mSimpleAnimationHashMap.get(type);
    }

    /**
     * If there are any animation effects set
     *
     * @return {@code true} Exist
     * @see #setAnimation(int, int, float)
     */
    @Override
    public boolean existsAnimation() {
        return mSimpleAnimationHashMap != null && mSimpleAnimationHashMap.size() > 0;
    }

    /**
     * Whether the in or out animation applies to the screen
     *
     * @return boolean
     */
    public boolean hasScreenAnimation() {
        // An intro that applies to the screen decides the result. Otherwise the outro's flag does,
        // and with neither, the result is false.
        if (existsAnimation()) {
            SimpleAnimation introAnim = getAnimation(1);
            if (null != introAnim) {
                if (introAnim.isScreen())
                    return true;
            }
            SimpleAnimation outroAnim = getAnimation(2);
            if (null != outroAnim) {
                return outroAnim.isScreen();
            }
        }
        return false;
    }

    /**
     * Set animation effect of animation type
     *
     * @param type     1: in, 2: out
     * @param id       Animation ID, <=0 removes the animation
     * @param duration Animation play duration(s), limited to {@link #getDuration()}
     * @see #getAnimation(int)
     */
    @Override
    public MediaObject setAnimation(int type, int id, float duration) {
        return setAnimation(type, id, false, duration);
    }


    /**
     * Set animation effect of animation type
     *
     * @param type      1: in, 2: out
     * @param animation {@link IAnimation}
     * @param duration  Animation play duration(s), limited to {@link #getDuration()}
     * @see #getAnimation(int)
     */
    @Override
    public MediaObject setAnimation(int type, IAnimation animation, float duration) {
        return setAnimation(type, animation.getId(), animation.isApplyScreen(), duration);
    }

    /**
     * Set animation effect for animation type
     *
     * @param type        1: in, 2: out
     * @param id          {@link IAnimation#getId() }
     * @param applyScreen {@link IAnimation#isApplyScreen() }
     * @param duration    Animation duration(s), limited to {@link #getDuration()}
     * @see #getAnimation(int)
     */
    public MediaObject setAnimation(int type, int id, boolean applyScreen, float duration) {
        // Only types 1 and 2 are accepted. An id of 0 or less removes that type. A positive id
        // with a non-positive duration is logged, and any existing entry is kept.
        if (type == 1 || type == 2) {
            if (id <= 0) {
                mSimpleAnimationHashMap.remove(type);
            } else if (duration > 0) {
                // The duration is capped at getDuration() at the time of this call, and later
                // duration changes do not re-cap it. For example, 5 s on a 3 s image is stored as
                // 3 s.
                mSimpleAnimationHashMap.put(type, new SimpleAnimation(id, Math.min(getDuration(), duration), applyScreen));
            } else {
                Log.w(TAG, "Set invalid animation ");
            }
        } else {
            Log.w(TAG, "Set invalid animation, unsupport type:" + type);
        }
        return this;
    }

    /**
     * Filter list, created empty when absent
     *
     * @return {@link List}
     */
    @Override
    public List<VisualFilterConfig> getFilterList() {
        if (null == filterList) {
            initFilterList();
        }
        return filterList;
    }

    /**
     * Key frame filter data
     **/
    public List<VisualFilterConfigKeyFrame> getFilterConfigKeyFrames() {
        return mFilterConfigKeyFrames;
    }

    /**
     * Key frame filter data
     *
     * @param filterKeyFrame key frames
     */
    public void setFilterConfigKeyFrames(List<VisualFilterConfigKeyFrame> filterKeyFrame) {
        mFilterConfigKeyFrames = filterKeyFrame;
        applyFilterChangedForInternalObject();
    }

    /**
     * anti shake config
     *
     * @return AntiShake
     */
    public VisualFilterConfig.AntiShake getShakeConfig() {
        return mShakeConfig;
    }


    /**
     * anti shake setting
     */
    public void setShakeConfig(VisualFilterConfig.AntiShake antiShakeConfig) {
        mShakeConfig = antiShakeConfig;
        applyFilterChangedForInternalObject();
    }

    /**
     * blur config
     * @return BlurConfig
     */
    public VisualFilterConfig.BlurConfig getBlurConfig() {
        return mBlurConfig;
    }

    /**
     * set blur effect; enables blending when not null
     */
    public void setBlurConfig(VisualFilterConfig.BlurConfig blurConfig) {
        mBlurConfig = blurConfig;
        // A non-null config forces blending on, but null does not turn it off.
        if (mBlurConfig != null) {
            setBlendEnabled(true);
        }
        applyFilterChangedForInternalObject();
    }

    public VisualFilterConfig.Panorama getPanoramaConfig() {
        return mPanoramaConfig;
    }

    public void setPanoramaConfig(VisualFilterConfig.Panorama panoramaConfig) {
        mPanoramaConfig = panoramaConfig;
        applyFilterChangedForInternalObject();
    }


    /**
     * Output aspect ratio of the bound object
     */
    private transient float mOutputAspectRatio;

    public float getOutputAspectRatio() {
        return mOutputAspectRatio;
    }

    /**
     * Bind an internal media object
     *
     * @param trimImage bound object
     */
    public void bindImageObjectInternal(ImageObject trimImage, float outputAspectRatio) {
        // A single bound object and a bound list never coexist. Binding a non-null object drops
        // the list, while a null object leaves the list in place. The output ratio is rounded to
        // two decimals; for example, 1.7777 is stored at two decimals.
        mBindedImageObject = trimImage;
        mOutputAspectRatio = AlvaZaUtils.round(outputAspectRatio, 2);
        if (null != mBindedImageObject) {
            clearBindList();
        }
        applyFilterChangedForInternalObject();
        // Runs after the filters are pushed, so it sees the new binding.
        mInternalObj.checkExtraDrawEnabled();

    }

    private void clearBindList() {
        if (null != mBindedImageList) {
            mBindedImageList.clear();
            mBindedImageList = null;
        }
    }

    /**
     * @see #bindImageObjectInternal(ImageObject, float)
     */
    public void cleanBindImageObjectInternal() {
        // Also releases the bound audio object. The output ratio returns to 0.
        mInternalObj.cleanBindAudioObjectInternal();
        clearBindList();
        mBindedImageObject = null;
        mOutputAspectRatio = 0;
    }

    /**
     * 适配多个图片/视频
     *
     * @param trimImage         {@link ImageObject}
     * @param outputAspectRatio Output ratio
     * @see #cleanBindImageObjectInternal()
     */
    public void addBindedImageObjectInternal(ImageObject trimImage, float outputAspectRatio) {
        if (null != trimImage) {
            if (null == mBindedImageList) {
                mBindedImageList = new ArrayList<>();
            }
            // Adding to the list always clears the single binding. The last call's output ratio
            // wins.
            mBindedImageList.add(trimImage);
            mOutputAspectRatio = AlvaZaUtils.round(outputAspectRatio, 2);
            mBindedImageObject = null;
        }
    }

    /**
     * @return {@link ImageObject}
     */
    public ImageObject getBindedImageObject() {
        return mBindedImageObject;
    }

    public List<ImageObject> getBindedImageObjectList() {
        return mBindedImageList;
    }

    /**
     * Replaces the filter list; null entries are skipped
     *
     * @throws InvalidArgumentException If the parameter does not meet the filter criteria, an exception will be thrown
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> filterList) throws InvalidArgumentException {
        // The current list is cleared before copying, so the argument must not be the list
        // returned by getFilterList(). Null entries are skipped, and a null list leaves no
        // filters.
        initFilterList();
        if (filterList != null) {
            int size = filterList.size();
            for (int i = 0; i < size; i++) {
                VisualFilterConfig filterConfig = filterList.get(i);
                if (filterConfig != null)
                    this.filterList.add(filterConfig);

            }
        }
        applyFilterChangedForInternalObject();
    }

    /**
     * Replaces the filter list with a single filter
     *
     * @throws InvalidArgumentException If the parameter does not meet the filter criteria, an exception will be thrown
     */
    @Override
    public void changeFilter(int filterId, float... params) throws InvalidArgumentException {
        // Replace, not append: any previous filters are discarded.
        initFilterList();
        this.filterList.add(new VisualFilterConfig(filterId, params));
        applyFilterChangedForInternalObject();
    }

    /*** chroma key */
    private VisualFilterConfig.ChromaKey mChromaKey;

    public VisualFilterConfig.ChromaKey getChromaKey() {
        return mChromaKey;
    }

    /**
     * set chroma key effect; enables blending when not null
     */
    public void setChromaKey(VisualFilterConfig.ChromaKey mChromaKey) {
        this.mChromaKey = mChromaKey;
        // A non-null key forces blending on, but null does not turn it off.
        if (mChromaKey != null) {
            setBlendEnabled(true);
        }

        applyFilterChangedForInternalObject();
    }

    /**
     * Initialize the filter list
     */
    private void initFilterList() {
        // Reuses the existing list instance, so references obtained from getFilterList() see it
        // empty.
        if (null == filterList) {
            filterList = new ArrayList<>();
        } else {
            filterList.clear();
        }
    }

    /**
     * Apply a custom filter
     *
     * @throws InvalidArgumentException If the parameter does not meet the filter criteria, an exception will be thrown
     */
    @Override
    public void changeFilter(VisualFilterConfig filterConfig) throws InvalidArgumentException {
        initFilterList();
        if (null != filterConfig)
            this.filterList.add(filterConfig);
        applyFilterChangedForInternalObject();
    }

    /**
     * Pushes the changed filter data to the internal object and refreshes the doodle
     */
    private void applyFilterChangedForInternalObject() {
        // After every filter-related change, the data is pushed first and then the doodle is
        // refreshed with the result check enabled.
        getInternalObj().applyFilterChangedForInternalObject();
        refreshMosaic(true, true);
    }

    public int getId() {
        return mId;
    }

    /**
     * Is it a video or a picture?
     */
    public MediaType getMediaType() {
        return mMediaType;
    }

    @Deprecated
    public static enum BlendFactorType {
        BLEND_GL_ZERO,
        BLEND_GL_ONE,
        BLEND_GL_SRC_ALPHA,
        BLEND_GL_ONE_MINUS_SRC_ALPHA,
    }

    @Deprecated
    public static enum BlendEquationMode {
        EQUATION_GL_FUNC_ADD,
    }

    /**
     * A copy of the display area
     *
     * @see #setShowRectF(RectF)
     * @see #setShowPointFs(PointF, PointF, PointF, PointF)
     */
    public RectF getShowRectF() {
        return new RectF(mShowRectF);
    }

    public RectF getCoreShowRectF() {
        return this.mInternalObj.getCoreShowRectF();
    }

    /**
     * 设置显示区域，null或空时置为空区域
     * <br/>
     * {@link #getShowRectF()}和{@link #setShowPointFs(PointF, PointF, PointF, PointF)}互斥。
     *
     * @param showRectF The left value must be less than right, and the top value must be less than bottom
     * @see #getShowRectF()
     */
    public MediaObject setShowRectF(RectF showRectF) {
        // A null or empty rect collapses the display area to all zeros. The value is copied into
        // the existing instance, and the display mode switches back to the rect.
        if (null == showRectF || showRectF.isEmpty()) {
            mShowRectF.set(0, 0, 0, 0);
        } else
            mShowRectF.set(showRectF);
        mShowByRectF = true;

        if (mDoodle != null) {
            // The doodle receives this object's own rect instance, not a copy.
            mDoodle.setShowRectF(mShowRectF);
        }

        return this;
    }

    /**
     * Set Crop Region; the coordinates are truncated to integers
     *
     * @param src_ClipRectF crop region, null for none
     */
    public MediaObject setClipRectF(RectF src_ClipRectF) {
        // Coordinates are truncated toward zero, so 10.7 becomes 10. Null gives an empty crop.
        return setClipRect(src_ClipRectF != null ? new Rect((int) src_ClipRectF.left, (int) src_ClipRectF.top,
                (int) src_ClipRectF.right, (int) src_ClipRectF.bottom) : new Rect());
    }

    /**
     * Set crop area
     *
     * @param clipARect Cutting area
     * @see #setClipRectF(RectF)
     */
    public MediaObject setClipRect(Rect clipARect) {
        // Stores a copy of the argument.
        mClipRect = new Rect(clipARect);
        return this;
    }

    /**
     * 获取裁剪后的区域 见{@link #setClipRectF(RectF)}
     *
     * @see #setClipRectF(RectF)
     */
    public RectF getClipRectF() {
        return new RectF(mClipRect);
    }

    /**
     * Acquire the current cutting area
     *
     * @return Rect
     * @see #getClipRectF()
     */
    public Rect getClipRect() {
        // Returns the live instance, while getClipRectF returns a copy.
        return mClipRect;
    }

    /**
     * Rotation angle set by {@link #setAngle(int)}
     *
     * @see #getShowAngle()
     * @see #getOriginalAngle()
     */
    public int getAngle() {
        return mAngle;
    }

    /**
     * Original encoding angle of video
     *
     * @see #getAngle()
     * @see #getShowAngle()
     */
    public int getOriginalAngle() {
        return mOriginalAngle;
    }

    public int getAngleInternal() {
        // This sum is not wrapped; 270 + 90 gives 360.
        return mAngle + mOriginalAngle;
    }

    public MediaObject setAngle(int angle) {
        // Only multiples of 90 are accepted; other values leave the angle unchanged. For inputs
        // from -360 upward the result lands in [0, 360): -90 gives 270, and 450 gives 90.
        if (angle % 90 == 0) {
            this.mAngle = (angle + 360) % 360;
        }
        return this;
    }

    /**
     * Get display rotation angle
     *
     * @return {@link #mShowAngle}
     */
    public int getShowAngle() {
        return mShowAngle;
    }

    /**
     * Set display rotation angle
     *
     * @param angle {@link #mShowAngle}
     */
    public MediaObject setShowAngle(int angle) {
        // While animation groups exist, the angle is stored exactly as given. Otherwise it is
        // wrapped once by 360, so -90 is stored as 270.
        if (null != mAnimGroupList && mAnimGroupList.size() > 0) {
            mShowAngle = angle;
        } else
            mShowAngle = (angle + 360) % 360;
        if (mDoodle != null) {
            // The doodle receives the raw, negated angle, not the stored value.
            mDoodle.setAngle(-angle);
        }
        return this;
    }

    /**
     * Get flipping mode
     *
     * @return {@link #mFlipType}
     * @see FlipType
     */
    public FlipType getFlipType() {
        return mFlipType;
    }

    /**
     * Set flip mode
     *
     * @param flipType {@link #mFlipType}
     * @see FlipType
     */
    public MediaObject setFlipType(FlipType flipType) {
        this.mFlipType = flipType;
        return this;
    }


    /**
     * 画面显示模式
     **/
    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * 画面显示模式
     *
     * @param aspectRatioFitMode aspectRatioFitMode {@link #aspectRatioFitMode}
     **/
    public void setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        this.aspectRatioFitMode = aspectRatioFitMode;
    }

    /**
     * Whether the audio is muted
     *
     * @param isMute {@link #mAudioMute}
     * @see #isAudioMute()
     */
    public MediaObject setAudioMute(boolean isMute) {
        this.mAudioMute = isMute;
        return this;
    }

    /**
     * Get mute status
     *
     * @return {@link #mAudioMute}
     * @see #setAudioMute(boolean)
     */
    public boolean isAudioMute() {
        return mAudioMute;
    }

    /**
     * Width in px, taking the original angle into account
     */
    public int getWidth() {
        // Dimensions are swapped when the encoding angle is 90 or 270. For example, a video stored
        // as 1920 × 1080 with angle 90 reports width 1080 and height 1920.
        if (mOriginalAngle % 180 == 0) {
            return mWidth;
        } else {
            return mHeight;
        }
    }

    /**
     * Height in px, taking the original angle into account
     */
    public int getHeight() {
        if (mOriginalAngle % 180 == 0) {
            return mHeight;
        } else {
            return mWidth;
        }
    }

    public int getWidthInternal() {
        return mWidth;
    }

    public int getHeightInternal() {
        return mHeight;
    }

    /**
     * 获取音量因子
     */
    public int getMixFactor() {
        return mMixFactor;
    }

    /**
     * 设置音量因子，并同步到已绑定的视频/音频对象
     *
     * @param mixFactor   音量因子
     * @return {@link MediaObject} <p>Chain call support</p>
     */
    public MediaObject setMixFactor(int mixFactor) {
        mMixFactor = mixFactor;
        // The volume goes to the single bound video, to every video in the bound list, and to the
        // bound audio object. Images in the list are skipped.
        if (mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setMixFactor(mixFactor);
        }
        if (mBindedImageList != null && mBindedImageList.size() > 0) {
            for (ImageObject object : mBindedImageList) {
                if (object instanceof VideoObject) {
                    ((VideoObject) object).setMixFactor(mixFactor);
                }
            }
        }
        mInternalObj.setBindAudioObjectMixFactor(mixFactor);
        return this;
    }

    /**
     * 获取音量区间数据
     */
    public List<Music.MixFactorPoint> getMixFactorPoints() {
        return mMixFactorPoints;
    }

    /**
     * 设置音量区间数据
     *
     * @param mixFactorPoints 音量数据区间
     */
    public MediaObject setMixFactorPoints(List<Music.MixFactorPoint> mixFactorPoints) {
        if (null == mixFactorPoints) {
            mMixFactorPoints = null;
        } else {
            // The list is copied, so later changes by the caller are not seen. The same marshalled
            // data is pushed to each bound video.
            mMixFactorPoints = new ArrayList<>(mixFactorPoints);
        }
        if (mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setMixFactorPointsData(
                    PitchUtils.marshallMixFactorPoints(mMixFactorPoints));
        }
        if (mBindedImageList != null && mBindedImageList.size() > 0) {
            for (ImageObject object : mBindedImageList) {
                if (object instanceof VideoObject) {
                    ((VideoObject) object).setMixFactorPointsData(
                            PitchUtils.marshallMixFactorPoints(mMixFactorPoints));
                }
            }
        }
        mInternalObj.setBindAudioObjectMixFactorPoints(mMixFactorPoints);
        return this;
    }

    /**
     * 获取资源路径
     *
     * @see #getBytes()
     * @see #getMediaType()
     */
    public String getMediaPath() {
        return mMediaPath;
    }

    /**
     * Byte data when the object was created from a {@link Bitmap}
     *
     * @see #getMediaPath()
     * @see #getMediaType()
     */
    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * Acquire MIME string of media object (lower case)
     */
    public String getMime() {
        return mMime;
    }

    /**
     * Start time of the used part of the video
     *
     * @return {@link #mTrimStart}
     * @see #getTrimEnd()
     * @see #setTimeRange(float, float)
     */
    public float getTrimStart() {
        return mTrimStart;
    }

    /**
     * End time of the used part of the video
     *
     * @return {@link #mTrimEnd}
     * @see #getTrimStart()
     * @see #setTimeRange(float, float)
     */
    public float getTrimEnd() {
        return mTrimEnd;
    }


    /**
     * Set the used time range of the video, each limited to {@link #getIntrinsicDuration()}
     *
     * @param startTime Start time.
     * @param endTime   End time.
     * @see #getTrimStart()
     * @see #getTrimEnd()
     */
    public MediaObject setTimeRange(float startTime, float endTime) {
        // Each bound is capped at the intrinsic duration separately, and there is no lower bound
        // and no start < end check. An inverted range makes getDurationNoneSpeed use the intrinsic
        // duration.
        mTrimStart = Math.min(getIntrinsicDuration(), startTime);
        mTrimEnd = Math.min(getIntrinsicDuration(), endTime);
        updateSpeedCurveData();
        return this;
    }

    /**
     * @return {@link #mTimelineFrom}
     */
    public float getTimelineFrom() {
        return mTimelineFrom;
    }

    /**
     * @return {@link #mTimelineTo}
     */
    public float getTimelineTo() {
        return mTimelineTo;
    }

    /**
     * Length of the timeline range
     *
     * @return {@link #mTimelineTo}-{@link #mTimelineFrom}, rounded to 3 decimals
     */
    public float getLineDuration() {
        // The float difference is rounded half-up to 3 decimals to drop float noise. For example,
        // 5.1 − 2.0 is slightly below 3.1 as a float and comes out as 3.1.
        float value = mTimelineTo - mTimelineFrom;
        BigDecimal bigDuration = new BigDecimal(value);
        return bigDuration.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Time line range. For images a positive range also sets the intrinsic duration.
     *
     * @param startTime Start time.
     * @param endTime   End time.
     * @see #getTimelineFrom()
     * @see #getTimelineTo()
     */
    public MediaObject setTimelineRange(float startTime, float endTime) {

        mTimelineFrom = startTime;
        mTimelineTo = endTime;
        float interval = endTime - startTime;
        // For an image, a positive timeline span also becomes its duration. For example, a range
        // of 2 to 5 gives 3 s. Zero or negative spans leave the duration alone.
        if (mMediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (interval > 0)
                setIntrinsicDuration(interval);
        } else if (mMediaType == MediaType.MEDIA_VIDEO_TYPE) {
            updateSpeedCurveData();
        }
        return this;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public boolean getSpeedHoldPitch() {
        return mSpeedHoldPitch;
    }

    public MediaObject setSpeed(float speed) {
        return setSpeed(speed, false);
    }

    /**
     * Set a constant speed; clears the speed curve
     *
     * @param speed     playback speed
     * @param holdPitch whether to keep the sound pitch
     */
    public MediaObject setSpeed(float speed, boolean holdPitch) {
        // The speed change is flagged on the internal object before the value is stored. Setting a
        // constant speed always drops the curve, so getDuration uses mSpeed again.
        mInternalObj.setSpeedChanged(true);
        mSpeed = speed;
        mSpeedHoldPitch = holdPitch;
        mSpeedCurvePoints = null;
        mDurationCurveSpeed = 0f;
        return this;
    }

    /**
     * Set speed curve points; only for video or motion images.
     * A point with timeFactor outside [0, 1] clears the curve; null or empty also clears it.
     *
     * @param params a series of {@link SpeedCurvePoint} points
     * @return {@link MediaObject} <p>Chain call support</p>
     * @see #getDuration()
     */
    public MediaObject setSpeed(List<SpeedCurvePoint> params) {
        // This applies only to video and motion images; for any other media the call does nothing.
        // A single point with timeFactor outside [0, 1] rejects the whole list and clears any
        // existing curve.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                || isMotionImage()) {
            if (null != params && params.size() > 0) {
                for (SpeedCurvePoint speedCurvePoint : params) {
                    if (speedCurvePoint.timeFactor < 0
                            || speedCurvePoint.timeFactor > 1) {
                        // The cached curve duration is left as it was, but getDuration ignores it
                        // while the point list is null.
                        mSpeedCurvePoints = null;
                        return this;
                    }
                }
                mSpeedCurvePoints = new ArrayList<>(params);
            } else {
                mSpeedCurvePoints = null;
            }
            updateSpeedCurveData();
        }
        return this;
    }

    /**
     * Set speed curve points regardless of media type
     *
     * @param params 曲线点，timeFactor超出0和1外的点视为曲线无效
     * @see #setSpeed(List)
     */
    public void setCurveSpeed(List<SpeedCurvePoint> params) {
        // This is the same validation as setSpeed(List), but without the media type restriction.
        if (null != params && params.size() > 0) {
            for (SpeedCurvePoint speedCurvePoint : params) {
                if (speedCurvePoint.timeFactor < 0
                        || speedCurvePoint.timeFactor > 1) {
                    mSpeedCurvePoints = null;
                    return;
                }
            }
            mSpeedCurvePoints = new ArrayList<>(params);
        } else {
            mSpeedCurvePoints = null;
        }
        updateSpeedCurveData();
    }

    private void updateSpeedCurveData() {
        if (null != mSpeedCurvePoints && mSpeedCurvePoints.size() > 0) {
            // The curve duration is computed in milliseconds from the un-sped duration in
            // milliseconds, then converted back to seconds. It is cached, so every change to the
            // trim or timeline must call this method again.
            mDurationCurveSpeed = EditorUtils.getDurationForSpeedCurve(mSpeedCurvePoints, (long) (getDurationNoneSpeed() * 1000)) / 1000f;
        } else {
            mDurationCurveSpeed = 0f;
        }
    }

    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        if (null != mSpeedCurvePoints) {
            // Returns a copy and never null; an empty list means no curve.
            return new ArrayList<>(mSpeedCurvePoints);
        }
        return new ArrayList<>();
    }

    /**
     * Playback duration: the speed curve duration when a curve is set, else duration / speed
     *
     * @return duration in seconds
     * @see #setCurveSpeed(List)
     */
    public float getDuration() {
        // With no curve the result is the un-sped length divided by the speed. For example, a trim
        // of 2 to 8 s at speed 2 gives 3 s. With a curve, the cached curve duration is returned
        // and mSpeed is ignored.
        if (null == mSpeedCurvePoints || mSpeedCurvePoints.size() <= 0) {
            return getDurationNoneSpeed() / mSpeed;
        }
        return mDurationCurveSpeed;
    }

    /**
     * 获取视频相对于1.0倍速的播放时长（s)
     *
     * @return getTrimEnd()-getTrimStart(), or the intrinsic duration when that is not positive
     */
    public float getDurationNoneSpeed() {
        if (mMediaType == MediaType.MEDIA_IMAGE_TYPE) {
            return getIntrinsicDuration();//图片返回初始时长；
        }
        // For video, an empty, negative or NaN trim span falls back to the intrinsic duration. For
        // example, start 5 and end 5 returns the full length.
        float duration = mTrimEnd - mTrimStart;
        if (!Float.isNaN(duration) && duration > 0) {
            return duration;
        } else {
            return getIntrinsicDuration();
        }
    }

    /**
     * 获取当前资源的当前播放位置(s)，非视频时返回NaN
     */
    public float getCurrentPosition() {
        if (mMediaType == MediaType.MEDIA_VIDEO_TYPE) {
            if (mBindedImageObject instanceof VideoObject) {
                // Milliseconds from the bound video become seconds. NaN is returned when no video
                // is bound.
                return ((VideoObject) mBindedImageObject).getCurrentPosition() / 1000f;
            }
        }
        return Float.NaN;
    }

    /**
     * 获取当前资源被变倍的实时的倍速值，非视频时返回NaN
     */
    public float getCurrentReplaySpeed() {
        if (mMediaType == MediaType.MEDIA_VIDEO_TYPE) {
            if (mBindedImageObject instanceof VideoObject) {
                return ((VideoObject) mBindedImageObject).getCurrentReplaySpeed();
            }
        }
        return Float.NaN;
    }

    /**
     * Set the duration of an image; ignored for video
     */
    public MediaObject setIntrinsicDuration(float duration) {
        if (mMediaType == MediaType.MEDIA_IMAGE_TYPE) {
            // Applies only to images. A static image also resets its trim to 0..duration and its
            // motion duration, while a motion image changes only the intrinsic value.
            mIntrinsicDuration = duration;
            if (!isMotionImage) {
                mTrimStart = 0f;
                mTrimEnd = duration;
                //图片设置mIntrinsicDuration时 保持mMotionIntrinsicDuration一致
                mMotionIntrinsicDuration = duration;
            }
        }
        return this;
    }

    /**
     * Original duration (s); a static image defaults to {@link MediaObject#IMAGE_DURATION}
     *
     * @see #getDuration()
     */
    public float getIntrinsicDuration() {
        return mIntrinsicDuration;
    }

    /**
     * Whether the media has audio
     *
     * @return boolean
     */
    public boolean isHasAudio() {
        return hasAudio;
    }

    /**
     * Set the mask object and apply it
     *
     * @see #setMaskObject(MaskObject, boolean)
     */
    public MediaObject setMaskObject(MaskObject maskObject) {
        setMaskObject(maskObject, true);
        return this;
    }

    /**
     * Set the mask object
     *
     * @param maskObject mask object
     * @param apply Whether to apply the change to the bound object
     * @see #setMaskObject(MaskObject)
     */
    public void setMaskObject(MaskObject maskObject, boolean apply) {
        mMaskObject = maskObject;
        if (maskObject != null) {
            // A caption on the mask is attached to the current child group.
            if (mMaskObject.getCaption() != null && mInternalObj != null) {
                mMaskObject.getCaption().setChildGroup(mInternalObj.getChildGroup());
            }
        }
        if (mInternalObj != null && apply) {
            // When the internal object reports media type 2, the mask applies to the bound image
            // object. Otherwise it applies to the child group.
            if (mInternalObj.getMediaType() == 2) {
                AlvaZaUtils.applyMaskChanged(this, getBindedImageObject());
            } else {
                AlvaZaUtils.applyMaskChanged(this, mInternalObj.getChildGroup());
            }
        }
    }

    public MaskObject getMaskObject() {
        return mMaskObject;
    }

    /**
     * set hdr effect for image object
     *
     * @param hdrPath:     lut path
     * @param hdrStrength: lut effect strength,0-1
     * @see #getHDR()
     */
    public void setHDR(String hdrPath, float hdrStrength) {
        // Applies only to images. For video both values stay unchanged and an error is logged.
        if (getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mHDRPath = hdrPath;
            mHDR = hdrStrength;
        } else {
            Log.e(TAG, "HDR path invalid.");
        }
    }

    /**
     * get hdr effect for image object
     *
     * @return hdrStrength:float
     */
    public float getHDR() {
        return mHDR;
    }

    public String getHDRPath() {
        return mHDRPath;
    }

    /**
     * 是否启用子拼贴
     *
     * @param enable true 使用
     */
    public void enableChildGroup(boolean enable) {
        this.mChildGroupEnabled = enable;
    }

    /**
     * 是否启用子拼贴
     */
    public boolean isChildGroupEnabled() {
        return mChildGroupEnabled;
    }

    public boolean isHighQualityEnabled() {
        return mHighQualityEnabled;
    }

    /**
     * 高清图模式
     *
     * @param enable true 使用
     */
    public void enableHighQuality(boolean enable) {
        this.mHighQualityEnabled = enable;
    }

    public int getMaxSideLimited() {
        return mMaxSideLimited;
    }

    public void setMaxSideLimited(int mMaxSideLimited) {
        this.mMaxSideLimited = mMaxSideLimited;
    }

    /**
     * Whether the transparent channel is used
     */
    private boolean mBlendEnabled = true;

    /**
     * @param blendEnabled 是否使用透明通道 默认为true
     * @see #mBlendEnabled
     */
    public void setBlendEnabled(boolean blendEnabled) {
        mBlendEnabled = blendEnabled;
    }

    /**
     * Whether the transparent channel is used
     *
     * @see #setBlendEnabled(boolean)
     * @return boolean
     */
    public boolean isBlendEnabled() {
        return mBlendEnabled;
    }

    @Override
    public VisualM getInsertAtImp() {
        return mInternalObj.getRootMGroup();
    }

    @Override
    public Object getBindObject() {
        return getInsertAtImp();
    }

    /**
     * Bind a scene to this media object
     *
     * @param scene scene
     * @see #getBindScene()
     */
    public void setBindScene(Scene scene) {
        mInternalObj.setBindScene(scene);
    }

    /**
     * @see #setBindScene(Scene)
     */
    public Scene getBindScene() {
        return mInternalObj.getBindScene();
    }

    public boolean isBindScene() {
        return mInternalObj.getBindScene() != null;
    }

    /**
     * Same as {@link #setBlendParameters(BlendFactorType, BlendFactorType, BlendEquationMode)} with
     * {@link BlendEquationMode#EQUATION_GL_FUNC_ADD}
     *
     * @see #setBlendParameters(BlendParameters)
     * @see #setBlendEnabled(boolean)
     */
    @Deprecated
    public boolean setBlendParameters(BlendFactorType srcFactor, BlendFactorType dstFactor) {
        return setBlendParameters(srcFactor, dstFactor, BlendEquationMode.EQUATION_GL_FUNC_ADD);
    }

    @Deprecated
    public boolean setBlendParameters(BlendFactorType srcFactor, BlendFactorType dstFactor, BlendEquationMode mode) {
        // Null arguments keep the current factor or mode, and the result is always true.
        if (srcFactor != null)
            mSrcFactor = srcFactor;

        if (dstFactor != null)
            mDstFactor = dstFactor;

        if (mode != null)
            mMode = mode;

        return true;
    }

    @Deprecated
    public BlendFactorType getBlendSrcFactor() {
        return mSrcFactor;
    }

    @Deprecated
    public BlendFactorType getBlendDstFactor() {
        return mDstFactor;
    }

    @Deprecated
    public BlendEquationMode getBlendMode() {
        return mMode;
    }

    /**
     * Set overlay method
     *
     * @param blendParameters BlendParameters
     * @see #setBlendEnabled(boolean)
     */
    public MediaObject setBlendParameters(BlendParameters blendParameters) {
        this.mBlendParameters = blendParameters;
        return this;
    }

    /**
     * Get overlay mode
     */
    public BlendParameters getBlendParameters() {
        return mBlendParameters;
    }

    /**
     * External tag object
     */
    public void setTag(Object tag) {
        this.mTag = tag;
    }

    /**
     * @see #setTag(Object)
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Whether software decoding is forced, globally or for this object
     */
    public boolean isForceSWDecoder() {
        // The global setting overrides the per-object flag.
        if (CoreHelper.isForceSWDecoder())
            return true;
        return mForceSWDecoder;
    }

    /**
     * @see #isForceSWDecoder()
     */
    public MediaObject setForceSWDecoder(boolean forceSWDecoder) {
        this.mForceSWDecoder = forceSWDecoder;
        return this;
    }

    /**
     * Get the clip region of the source without consideration of the rotating angle.
     *
     * @param width  Source sizing
     * @param height Source sizing
     * @param ratio  比例
     * @param rect   Maximum clipping regions for ratio width:height
     */
    public static void getClipSrcRect(int width, int height, float ratio, Rect rect) {
        MediaObject2.getClipSrcRect(width, height, ratio, rect);
    }

    /**
     * {@link MediaObjectMeasureInterface} Implementation
     */
    @Override
    public float getDisAspectRatio(float previewRatio) {
        // The aspect ratio is chosen in priority order: display rect, then crop rect, then source
        // size, then the preview ratio. A display rect whose width and height both equal 1 is
        // treated as unset. For example, a 0.5 × 0.25 display rect gives 2.0, and a 1920 × 1080
        // crop gives 1.7777…, rounded to two decimals.
        float asperctRatio;
        if (!mShowRectF.isEmpty() && !(mShowRectF.width() == mShowRectF.height()
                && mShowRectF.width() == 1f/* original rate*/)) {//有显示框时
            asperctRatio = mShowRectF.width() / mShowRectF.height();
        } else if (!mClipRect.isEmpty()) {//裁剪框时
            asperctRatio = (float) mClipRect.width() / (mClipRect.height() + 0.f);
        } else if (getWidth() != 0 && getHeight() != 0) {
            // getWidth/getHeight already account for the encoding angle, and a user angle of 90 or
            // 270 swaps them once more. With a width of 1080 and a height of 1920 at angle 90, the
            // result is 1920 / 1080.
            if (getAngle() % 180 != 0) {
                asperctRatio = (float) getHeight() / getWidth();
            } else {
                asperctRatio = (float) getWidth() / getHeight();
            }
        } else {//预览框时
            asperctRatio = previewRatio;
        }
        return AlvaZaUtils.round(asperctRatio, 2);
    }

    public boolean isIndependentMixFactor() {
        return mIndependentMixFactor;
    }

    /**
     * Whether the volume is independent of other audio materials
     *
     * @param independentMixFactor independent volume flag
     */
    public MediaObject setIndependentMixFactor(boolean independentMixFactor) {
        this.mIndependentMixFactor = independentMixFactor;
        return this;
    }

    /**
     * A deep copy.
     */
    public MediaObject copy() {
        return new MediaObject(this);
    }

    /**
     * Copies the media file into the draft directory and returns a copy pointing to it.
     * Returns a plain copy when the path is already inside the directory, null when the directory does not exist.
     *
     * @param draftDir draft directory
     * @see #copy()
     */
    public MediaObject moveToDraft(String draftDir) {
        if (FileUtils.isExist(draftDir)) {
            // A path containing the draft directory as a substring is treated as already inside it
            // and only copied as an object.
            if (mMediaPath != null && !mMediaPath.contains(draftDir)) {
                File copy;
                File src;
                // A content uri is resolved to a file path first. The copy keeps the source file
                // name.
                if (UriUtils.isUri(mMediaPath)) {
                    Uri uriSrcPath = Uri.parse(mMediaPath);
                    String filePath = AlvaZaUtils.getDataColumn(AppHandler.getAppContext(), uriSrcPath, null, null);
                    if (filePath == null) {
                        return this.copy();
                    }
                    src = new File(filePath);
                    copy = new File(draftDir, src.getName());
                } else {
                    src = new File(mMediaPath);
                    copy = new File(draftDir, src.getName());
                }
                // Copies synchronously before the returned copy is repointed. This object keeps
                // its own path.
                FileUtils.syncCopyFile(src, copy, null);
                MediaObject copyMediaObject = this.copy();
                copyMediaObject.mMediaPath = copy.getAbsolutePath();
                return copyMediaObject;
            } else {
                return this.copy();
            }
        }
        return null;
    }

    //-------------audio
    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return mEchoParam;
    }

    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return mReverbParam;
    }

    public MusicFilterType getMusicFilterType() {
        return mMusicFilterType;
    }

    public float getPitch() {
        return mPitch;
    }

    public float getApulsatorDB() {
        return mApulsatorDB;
    }

    /**
     * Set the apulsator value and apply the audio parameters
     *
     * @see #setMusicFilterType(MusicFilterType, float, MusicFilterType.MusicReverbOption[],
     * MusicFilterType.MusicReverbOption[])
     */
    public void setApulsatorDB(float apulsatorDB) {
        mApulsatorDB = apulsatorDB;
        applyAudioParam();
    }

    /**
     * FFmpeg audio filter string
     *
     * @see #setFFmpegFilter(String)
     */
    public String getFFmpegFilter() {
        return mFFmpegFilter;
    }

    /**
     * Set the FFmpeg audio filter string and apply the audio parameters
     *
     * @param format filter string
     * @see #setMusicFilterType(MusicFilterType, float, MusicFilterType.MusicReverbOption[],
     * MusicFilterType.MusicReverbOption[])
     * @see MusicFilterType
     */
    public void setFFmpegFilter(String format) {
        mFFmpegFilter = format;
        applyAudioParam();
    }

    /**
     * @see #setMusicFilterType(MusicFilterType, float, MusicFilterType.MusicReverbOption[],
     * MusicFilterType.MusicReverbOption[])
     * @see #setMusicFilterType(MusicFilterType, float)
     */
    public void setMusicFilterType(MusicFilterType musicFilterType) {
        setMusicFilterType(musicFilterType, 0f);
    }

    /**
     * @see #setMusicFilterType(MusicFilterType, float, MusicFilterType.MusicReverbOption[],
     * MusicFilterType.MusicReverbOption[])
     */
    public void setMusicFilterType(MusicFilterType musicFilterType, float pitch) {
        setMusicFilterType(musicFilterType, pitch, null, null);
    }

    /**
     * Set the audio sound change mode; only for video
     *
     * @param musicFilterType enum{@link MusicFilterType}
     * @param pitch           just for MusicFilterType.MUSIC_FILTER_CUSTOM, clamped to [0, 1]
     * @param echoParam       echo options, just for MusicFilterType.MUSIC_FILTER_CUSTOM
     * @param reverbParam     reverb options, just for MusicFilterType.MUSIC_FILTER_CUSTOM
     * @see MusicFilterType
     */
    public void setMusicFilterType(MusicFilterType musicFilterType, float pitch, MusicFilterType.MusicReverbOption[] echoParam, MusicFilterType.MusicReverbOption[] reverbParam) {
        // Applies only to video; for any other type the call does nothing.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mMusicFilterType = musicFilterType;
            boolean noTone = mMusicFilterType != null && mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
            // Only the custom type uses the pitch, clamped to [0, 1], and the echo/reverb arrays.
            // Any other type resets pitch to 0.5 and keeps the previous echo and reverb arrays.
            if (noTone) {
                mPitch = Math.min(1, Math.max(0, pitch));
                mEchoParam = echoParam;
                mReverbParam = reverbParam;
            } else {
                mPitch = 0.5f;
            }
            applyAudioParam();
        }
    }

    /**
     * @see #setMusicFilterType(MusicFilterType, float)
     * @see #setMusicFilterType(MusicFilterType, float, MusicFilterType.MusicReverbOption[],
     * MusicFilterType.MusicReverbOption[])
     */
    public void setMusicFilter(int[] sampleEQ, float[] gainEQ) {
        mSampleEQ = sampleEQ;
        mGainEQ = gainEQ;
        this.applyAudioParam();
    }

    /**
     * @see #setMusicFilter(int[], float[])
     */
    public int[] getSampleEQ() {
        return mSampleEQ;
    }

    /**
     * @see #setMusicFilter(int[], float[])
     */
    public float[] getGainEQ() {
        return mGainEQ;
    }

    private void applyAudioParam() {
        // Applies only with a single bound object; list bindings receive nothing here. The cast
        // below requires that object to be a VideoObject.
        if (mBindedImageObject instanceof VideoObject) {
            // The ordinal is always sent, with NORMAL used when no type is set.
            MusicFilterType filterType = (mMusicFilterType == null) ? MusicFilterType.MUSIC_FILTER_NORMAL : mMusicFilterType;
            int type = filterType.ordinal();
            boolean customType = mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
            AudioObject.AudioFilterParameter audioFilterParameter;
            // The EQ variants are used only when both arrays are set. The custom type additionally
            // carries pitch, echo and reverb.
            if (null != mSampleEQ && null != mGainEQ) {
                if (customType) {
                    audioFilterParameter = PitchUtils.getAudioPitch(mPitch, mEchoParam, mReverbParam, mApulsatorDB, mSampleEQ, mGainEQ, mFFmpegFilter);
                } else {
                    audioFilterParameter = PitchUtils.getAudioPitch(mApulsatorDB, getFFmpegFilter(), mSampleEQ, mGainEQ);
                }
            } else {
                if (customType) {
                    audioFilterParameter = PitchUtils.getAudioPitch(mPitch, mEchoParam, mReverbParam, mApulsatorDB);
                } else {
                    audioFilterParameter = PitchUtils.getAudioPitch(mApulsatorDB, mFFmpegFilter);
                }
            }
            ((VideoObject) mBindedImageObject).setAudioFilterType(type, audioFilterParameter);
        }
    }

    public boolean setMusicNsLevel(int level) {
        // The level must be in 0..4. For video it is pushed only when a single object is bound.
        if (level < 0 || level > 4) {
            return false;
        }
        mMusicNsLevel = (byte) level;
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            if (mBindedImageObject != null) {
                ((VideoObject) mBindedImageObject).setAudioNsLevel(mMusicNsLevel);
            }
        }
        return true;
    }

    public int getMusicNsLevel() {
        return mMusicNsLevel;
    }

    /**
     * Returns a copy; use {@link #setEffectInfos(ArrayList)} to apply changes.
     *
     * @see #setEffectInfos(ArrayList)
     */
    public ArrayList<EffectInfo> getEffectInfos() {
        // Returns a shallow copy, so changes to the list take effect only through setEffectInfos.
        ArrayList<EffectInfo> effectInfos = new ArrayList<>();
        if (mEffectInfos != null)
            effectInfos.addAll(mEffectInfos);
        return effectInfos;
    }

    /**
     * @see #getEffectInfos()
     */
    public void setEffectInfos(ArrayList<EffectInfo> effectInfos) {
        // The stored list is emptied and handed to the internal object together with the input.
        if (null == mEffectInfos) {
            mEffectInfos = new ArrayList<>();
        } else {
            mEffectInfos.clear();
        }
        mInternalObj.setEffectInfos(effectInfos, mEffectInfos, mBindedImageObject);
    }

    public boolean isClearImageDefaultAnimation() {
        return clearImageDefaultAnimation;
    }

    /**
     * Remove the default animation of the image
     *
     * @see #setAnimation(int, int, float)
     */
    public void setClearImageDefaultAnimation(boolean clearImageDefaultAnimation) {
        this.clearImageDefaultAnimation = clearImageDefaultAnimation;
    }

    /**
     * Refresh by mode
     *
     * @param mode Refresh mode
     * @see MediaRefreshType
     */
    public void refresh(MediaRefreshType mode) {
        // Position refresh updates the doodle without a layer rebuild. Filter and timeline refresh
        // rebuild it, and any other mode does a full refresh.
        if (mode == MediaRefreshType.POSITION) {//update position info
            refreshMosaic(false, false);
            MediaRefreshUtils.refreshPosition(this, mBindedImageObject, mBindedImageList);
        } else if (mode == MediaRefreshType.FILTER) {//refresh filter info
            refreshMosaic(true, false);
            MediaRefreshUtils.refreshFilter(this, mBindedImageObject, mBindedImageList);
        } else if (mode == MediaRefreshType.TIMELINE) {//刷新时间轴相关信息
            refreshMosaic(true, false);
            MediaRefreshUtils.refreshTimeLine(this, mBindedImageObject, mBindedImageList);
        }else {
            refresh();
        }
    }

    /**
     * @see #refresh(MediaRefreshType)
     */
    @Override
    public void refresh() {
        // Mask text times are refreshed before the doodle and the bound objects.
        refreshMask();
        refreshMosaic(true, false);
        MediaRefreshUtils.refresh(this, mBindedImageObject, mBindedImageList);
    }

    /**
     * The width and height ratio of the source
     */
    public float getSrcAsp() {
        // Uses the angle-corrected size, so a 1920 × 1080 source encoded at 90 degrees gives
        // 0.5625.
        return (float) getWidth() / (float) getHeight();
    }

    /**
     * The width and height ratio after the display rotation
     */
    public float getShowAsp() {
        float showAsp = getSrcAsp();
        // When the display angle counts as rotated, the ratio is inverted. For example, 1.7778
        // becomes 0.5625.
        if (checkIsLandRotate()) {
            //竖向调整为横向
            showAsp = 1f / showAsp;
        }
        return showAsp;
    }

    /**
     * Whether the display angle is near 90 or 270 degrees
     */
    public boolean checkIsLandRotate() {
        // Counts as rotated when the angle is within 45 degrees of 90 or 270. For example, 120 and
        // 450 count, 136 does not, and a raw -90 does not either, because Java's % keeps the sign.
        int showAngle = getShowAngle() % 360;
        int deta = 45;
        if (Math.abs(showAngle - 90) <= deta) {
            return true;
        }
        return Math.abs(showAngle - 270) <= deta;
    }

    public PointF getLt() {
        return mLt;
    }

    public PointF getRt() {
        return mRt;
    }

    public PointF getLb() {
        return mLb;
    }

    public PointF getRb() {
        return mRb;
    }

    private Doodle mDoodle;

    public Doodle getDoodle() {
        return mDoodle;
    }

    public void setDoodle(Doodle doodle) {
        mDoodle = doodle;
    }

    private void refreshMosaic(boolean islayer, boolean islayerCheckResult) {
        // Does nothing without a doodle. Otherwise it syncs the doodle to this object's timeline
        // and child group before refreshing it.
        if (mDoodle != null) {
            mDoodle.setTimeline(getTimelineFrom(), getTimelineTo());
            if (mDoodle.getImage() != null)
                mDoodle.getImage().setGroup(getInternalObj().getChildGroup());
            mDoodle.setBrushMaskSource(this);
            mDoodle.refresh(islayer, islayerCheckResult);
        }
    }

    public void refreshMask() {
        if (mMaskObject != null) {
            MGroup mGroup = mInternalObj.getRootMGroup();
            if (mGroup != null) {
                // The group's times are in milliseconds and are converted to seconds for the mask
                // text.
                mMaskObject.refreshTextTime(MiscUtils.ms2s(mGroup.getTimelineFrom()), MiscUtils.ms2s(mGroup.getTimelineTo()));
            }
        }
    }

    /**
     * MediaObject基本Parcelable实现
     *
     * @see #CREATOR
     **/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is part of the stored format and must match readFromParcel exactly. The
        // versioned fields go first, newest version first, and end with the effect infos. The
        // unversioned fields follow in a fixed order.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte((byte) (mHighQualityEnabled ? 1 : 0));
        dest.writeInt(mMaxSideLimited);
        dest.writeByte((byte) (mChildGroupEnabled ? 1 : 0));
        dest.writeParcelable(mPanoramaConfig, flags);
        dest.writeFloat(mMotionIntrinsicDuration);
        dest.writeParcelable(mDoodle, flags);

        dest.writeString(mHDRPath);
        dest.writeFloat(mHDR);
        dest.writeTypedList(mFilterConfigKeyFrames);

        dest.writeParcelable(mShakeConfig, flags);
        dest.writeParcelable(mBlurConfig, flags);
        dest.writeIntArray(mSampleEQ);
        dest.writeFloatArray(mGainEQ);
        dest.writeFloat(mApulsatorDB);
        dest.writeTypedList(mMixFactorPoints);
        dest.writeString(mMime);
        dest.writeParcelable(mChromaKey, flags);
        dest.writeParcelable(mClipRect, flags);
        dest.writeInt(mSpeedHoldPitch ? 1 : 0);
        dest.writeTypedList(mSpeedCurvePoints);
        dest.writeFloat(mDurationCurveSpeed);
        dest.writeByte(mMusicNsLevel);
        dest.writeMap(mSimpleAnimationHashMap);
        dest.writeInt(mBlendEnabled ? 1 : 0);
        // fixed placeholder values, ignored when read back
        dest.writeInt(1);
        dest.writeInt(1);
        dest.writeInt(0);
        dest.writeByteArray(mBlendParameters != null ? mBlendParameters.marshall() : null);
        dest.writeInt(mShowAngle);
        dest.writeFloat(mAudioFadeIn);
        dest.writeFloat(mAudioFadeOut);
        dest.writeByte((byte) (isMotionImage ? 1 : 0));
        dest.writeParcelableArray(mEchoParam, flags);
        dest.writeParcelableArray(mReverbParam, flags);
        dest.writeFloat(mPitch);
        dest.writeByte((byte) (mEnableRepeat ? 1 : 0));

        dest.writeByte((byte) (clearImageDefaultAnimation ? 1 : 0));
        // Enums are stored by ordinal, with -1 for null. Reordering or inserting enum constants
        // changes what stored parcels decode to.
        dest.writeInt(mMusicFilterType == null ? -1 : mMusicFilterType.ordinal());
        dest.writeTypedList(mEffectInfos);

        dest.writeString(mMediaPath);
        dest.writeFloat(mTrimStart);
        dest.writeFloat(mTrimEnd);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeInt(mMixFactor);
        dest.writeFloat(mSpeed);

        dest.writeInt(aspectRatioFitMode == null ? -1 : aspectRatioFitMode.ordinal());
        dest.writeInt(mAngle);
        dest.writeInt(mOriginalAngle);
        dest.writeInt(mFlipType == null ? -1 : mFlipType.ordinal());
        dest.writeParcelable(mShowRectF, flags);
        dest.writeParcelable(mClipRectF, flags);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mMediaType == null ? -1 : mMediaType.ordinal());
        dest.writeByte((byte) (mAudioMute ? 1 : 0));
        dest.writeInt(mId);
        dest.writeFloat(mIntrinsicDuration);
        dest.writeFloat(mTimelineFrom);
        dest.writeFloat(mTimelineTo);
        dest.writeFloat(mAlpha);
        // getFilterList creates an empty list when none exists, so the written list is never null.
        dest.writeList(getFilterList());
        dest.writeTypedList(mAnimationObjects);// @Deprecated
        // Only a Parcelable tag survives a parcel round trip or copy(). Any other tag is written
        // as null.
        if (mTag instanceof Parcelable)
            dest.writeParcelable((Parcelable) mTag, flags);
        else dest.writeParcelable(null, flags);
        dest.writeParcelable(mMaskObject, flags);

        dest.writeParcelable(mLt, flags);
        dest.writeParcelable(mRt, flags);
        dest.writeParcelable(mLb, flags);
        dest.writeParcelable(mRb, flags);
        dest.writeByte(mShowByRectF ? (byte) 1 : 0);
        dest.writeByte(mBackgroundVisiable ? (byte) 1 : 0);
        dest.writeInt(mBackgroundFilterType);
        dest.writeFloat(mBackgroundFilterParam);
        // Written last and read last. A null group list is read back through createTypedArrayList.
        dest.writeTypedList(mAnimGroupList);
    }

    /**
     * Reads back what writeToParcel wrote, in the same order. The tagged part is read
     * newest-first, and each block is read only if the stored version reached it. A parcel stored
     * at version 20 therefore skips the version-21 to version-30 blocks and starts at its
     * version-20 field. Any new field must be written at the very front under a raised VER and
     * read here under a matching check placed above the version-30 block.
     */
    protected void readFromParcel(Parcel in) {
        int position = in.dataPosition();
        // A parcel that does not start with VER_TAG has the untagged layout. In that case ver
        // stays 0, and the read position is rewound further down.
        boolean isCurrentVer = VER_TAG.equals(in.readString());
        int ver = 0;
        if (isCurrentVer) {
            ver = in.readInt();
            if (ver >= 30) {
                mHighQualityEnabled = in.readByte() == 1;
                mMaxSideLimited = in.readInt();
            }
            if (ver >= 29) {
                mChildGroupEnabled = in.readByte() == 1;
            }
            if (ver >= 28) {
                VisualFilterConfig.Panorama panoramaConfig = in.readParcelable(VisualFilterConfig.Panorama.class.getClassLoader());
                mPanoramaConfig = panoramaConfig;
            }
            if (ver >= 27) {
                mMotionIntrinsicDuration = in.readFloat();
            }

            if (ver >= 26) {
                mDoodle = in.readParcelable(Doodle.class.getClassLoader());
            }

            if (ver >= 25) {
                mHDRPath = in.readString();
                mHDR = in.readFloat();
            }

            if (ver >= 24) {
                mFilterConfigKeyFrames = in.createTypedArrayList(VisualFilterConfigKeyFrame.CREATOR);
            }
            if (ver >= 23) {
                mShakeConfig = in.readParcelable(VisualFilterConfig.AntiShake.class.getClassLoader());
            }
            if (ver >= 22) {
                mBlurConfig = in.readParcelable(VisualFilterConfig.BlurConfig.class.getClassLoader());
            }
            if (ver >= 21) {
                mSampleEQ = in.createIntArray();
                mGainEQ = in.createFloatArray();
            }
            if (ver >= 20) {
                mApulsatorDB = in.readFloat();
            }
            if (ver >= 19) {
                mMixFactorPoints = new ArrayList<>();
                in.readTypedList(mMixFactorPoints, Music.MixFactorPoint.CREATOR);
            }
            if (ver >= 18) {
                mMime = in.readString();
            }
            if (ver >= 17) {
                mChromaKey = in.readParcelable(VisualFilterConfig.ChromaKey.class.getClassLoader());
            }
            if (ver >= 16) {
                mClipRect = in.readParcelable(Rect.class.getClassLoader());
            }
            if (ver >= 15) {
                mSpeedHoldPitch = in.readInt() == 1;
                mSpeedCurvePoints = new ArrayList<>();
                in.readTypedList(mSpeedCurvePoints, SpeedCurvePoint.CREATOR);
                mDurationCurveSpeed = in.readFloat();
            }
            if (ver >= 14) {
                mMusicNsLevel = in.readByte();
            }
            if (ver >= 13) {
                // readMap adds to the existing map instead of replacing it. Entries already
                // present stay unless the parcel overwrites their keys.
                in.readMap(mSimpleAnimationHashMap, this.getClass().getClassLoader());
            }
            if (ver >= 11) {
                mBlendEnabled = in.readInt() == 1;
                // skip the placeholder blend values
                in.readInt();
                in.readInt();
                in.readInt();
            }
            if (ver >= 10) {
                byte[] blendParams = in.createByteArray();
                if (blendParams != null) {
                    mBlendParameters = BlendParameters.unmarshall(blendParams, 0, blendParams.length);
                }
            }
            if (ver >= 9) {
                mShowAngle = in.readInt();
            }
            if (ver >= 8) {
                mAudioFadeIn = in.readFloat();
                mAudioFadeOut = in.readFloat();
            }
            if (ver >= 7) {
                isMotionImage = in.readByte() == 1;
            }
            if (ver >= 6) {
                Parcelable[] echoParam = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (echoParam != null) {
                    mEchoParam = Arrays.copyOf(echoParam, echoParam.length, MusicFilterType.MusicReverbOption[].class);
                }
                Parcelable[] reverbParam = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (reverbParam != null) {
                    mReverbParam = Arrays.copyOf(reverbParam, reverbParam.length, MusicFilterType.MusicReverbOption[].class);
                }
            }
            if (ver >= 5) {
                mPitch = in.readFloat();// 0.5 origin
            }
            if (ver >= 4) {
                mEnableRepeat = in.readByte() == 1;
            }
            if (ver >= 3) {
                clearImageDefaultAnimation = in.readByte() == 1;

            }
            if (ver >= 2) {
                int musicFilterType = in.readInt();
                // -1 decodes to null. Any other value indexes MusicFilterType.values(), so it must
                // come from a matching writer.
                mMusicFilterType = musicFilterType == -1 ? null : MusicFilterType.values()[musicFilterType];
            }
            // Effect infos are read for every tagged parcel, whatever its version. setEffectInfos
            // goes through mInternalObj, so every constructor must create mInternalObj before
            // calling readFromParcel.
            ArrayList<EffectInfo> effectInfos = in.createTypedArrayList(EffectInfo.CREATOR);
            if (null != effectInfos) {
                setEffectInfos(effectInfos);
                effectInfos.clear();
            }
        } else {
            mEffectInfos = null;
            // Rewinds over the string that was just consumed as a tag candidate, so the same
            // string is read again below as the media path.
            in.setDataPosition(position);
        }
        mMediaPath = in.readString();
        mTrimStart = in.readFloat();
        mTrimEnd = in.readFloat();
        hasAudio = in.readByte() != 0;
        mMixFactor = in.readInt();
        mSpeed = in.readFloat();

        int aspectRatioFitMode = in.readInt();
        setAspectRatioFitMode(aspectRatioFitMode == -1?null:AspectRatioFitMode.values()[aspectRatioFitMode]);

        mAngle = in.readInt();
        mOriginalAngle = in.readInt();
        int flipType = in.readInt();
        mFlipType = flipType == -1 ? null : FlipType.values()[flipType];
        mShowRectF = in.readParcelable(RectF.class.getClassLoader());
        mClipRectF = in.readParcelable(RectF.class.getClassLoader());
        mWidth = in.readInt();
        mHeight = in.readInt();
        int mediaType = in.readInt();
        mMediaType = mediaType == -1 ? null : MediaType.values()[mediaType];
        mAudioMute = in.readByte() != 0;
        mId = in.readInt();
        mIntrinsicDuration = in.readFloat();
        mTimelineFrom = in.readFloat();
        mTimelineTo = in.readFloat();
        mAlpha = in.readFloat();
        // From version 12 the filter list is stored with writeList. Older and untagged parcels use
        // the typed-list form, which is read with the CREATOR.
        if (ver >= 12) {
            filterList = new ArrayList<VisualFilterConfig>();
            in.readList(filterList, VisualFilterConfig.class.getClassLoader());
        } else
            filterList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
        mAnimationObjects = in.createTypedArrayList(AnimationObject.CREATOR);
        mTag = in.readParcelable(this.getClass().getClassLoader());
        mMaskObject = in.readParcelable(MaskObject.class.getClassLoader());

        mLt = in.readParcelable(PointF.class.getClassLoader());
        mRt = in.readParcelable(PointF.class.getClassLoader());
        mLb = in.readParcelable(PointF.class.getClassLoader());
        mRb = in.readParcelable(PointF.class.getClassLoader());

        mShowByRectF = in.readByte() != 0;
        mBackgroundVisiable = in.readByte() != 0;
        mBackgroundFilterType = in.readInt();
        mBackgroundFilterParam = in.readFloat();
        mAnimGroupList = in.createTypedArrayList(AnimationGroup.CREATOR);
    }

    /*--------------------Parcelable-------------------*/
    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };


    public MediaObject() {
        mInternalObj = new ExtMediaObject(this);
    }

    private MediaObject(Parcel in) {
        super();
        mInternalObj = new ExtMediaObject(this);
        readFromParcel(in);
    }

    public MediaObject(Context context, String path) throws InvalidArgumentException {
        super();
        MediaObject2 media = null;
        if (CoreHelper.isInitialized()) {
            try {
                // When the core is initialized, any failure while probing the path is reported as
                // InvalidArgumentException.
                media = EnhanceVideoEditor.createMediaObject(context, path);
            } catch (Exception e) {
                throw new InvalidArgumentException(path + " is not image or video");
            }
        }else {
            try {
                // When the core is not initialized, it is initialized first. Only
                // InitializeException is converted here; other exceptions pass through unchanged.
                AppHandler.initializeAfterCrash(context);
                media = EnhanceVideoEditor.createMediaObject(context, path);
            } catch (InitializeException e) {
                e.printStackTrace();
                throw new InvalidArgumentException("AlvaZa.isInitialized() is false , " + path);
            }
        }

        try {
            if (media == null) {
                throw new InvalidArgumentException(path + " is not image or video");
            }
            mId = media.getId();
            mIntrinsicDuration = media.getIntrinsicDuration() / 1000f;
            mTrimStart = 0f;
            mTrimEnd = mIntrinsicDuration;
            mMime = media.getMime().toLowerCase();
            if (media instanceof VideoObject) {
                mMediaType = MediaType.MEDIA_VIDEO_TYPE;
                hasAudio = ((VideoObject) media).isHasAudio();
            } else if (media instanceof ImageObject) {
                mMediaType = MediaType.MEDIA_IMAGE_TYPE;

                // A mime containing "motion" or equal to "image/gif" always counts as a motion
                // image. "image/webp" counts only when it reports a positive duration.
                isMotionImage = (mMime.contains("motion")
                        || "image/gif".toLowerCase().equals(mMime)
                        || ("image/webp".toLowerCase().equals(mMime) && mIntrinsicDuration > 0));
                // Blending is turned on for motion images, webp or png mimes, and paths ending in
                // ".webp".
                boolean dynamicSupportBlend = isMotionImage
                        || "image/webp".toLowerCase().equals(mMime)
                        || "image/png".toLowerCase().equals(mMime)
                        || path.toLowerCase().endsWith(".webp");
                if (dynamicSupportBlend) {
                    setBlendEnabled(true);
                }
                // For motion images and ".webp" paths, the default image animation is turned off.
                if (isMotionImage || path.toLowerCase().endsWith(".webp")) {
                    setClearImageDefaultAnimation(true);
                }
                //图片默认播放时长3秒
                if (!isMotionImage) {
                    // A static image always starts at 3 s. mTrimEnd is set to 0, and an image's
                    // duration is read from mIntrinsicDuration, never from the trim span.
                    mIntrinsicDuration = IMAGE_DURATION;
                    mTrimEnd = 0;
                } else if (mIntrinsicDuration < 0.1f) {
                    //开启循环 ， 默认播放时长1秒
                    mEnableRepeat = true;
                    // Motion images shorter than 0.1 s are treated as 1 s and set to repeat. For
                    // example, a single-frame gif reporting 0 ms ends up at 1 s with repeat on.
                    mIntrinsicDuration = 1f;
                    mTrimEnd = 0;
                }
                //保持初始时长
                mMotionIntrinsicDuration = mIntrinsicDuration;
            } else {
                throw new InvalidArgumentException(path + " is not image or video");
            }
            // Both accepted branches produce an ImageObject, since VideoObject is handled as one
            // here. The throw above means this cast is reached only for those two kinds.
            mOriginalAngle = ((ImageObject) media).getAngle();
            mWidth = ((ImageObject) media).getIntrinsicWidth();
            mHeight = ((ImageObject) media).getIntrinsicHeight();

            // This rejects media that reports a non-positive size. The finally block below still
            // recycles the probed object.
            if (mWidth <= 0 || mHeight <= 0) {
                throw new InvalidArgumentException("invalid video or image");
            }
        } finally {
            // The probed object is released on every path, including the throws above.
            if (media != null) {
                media.recycle();
            }
        }

        this.mMediaPath = path;
        // Assigned last. Everything called earlier in this constructor, such as setBlendEnabled
        // and setClearImageDefaultAnimation, must not touch mInternalObj.
        mInternalObj = new ExtMediaObject(this);
    }


    /**
     * Creates an image {@link MediaObject} from a {@link Bitmap}; the bitmap is kept as bytes.
     *
     * @param bmp      {@link Bitmap} input
     * @see #getMediaPath()
     * @see #getBytes()
     */
    public MediaObject(Bitmap bmp) throws InvalidArgumentException {
        super();
        // The bitmap's content is kept only as bytes. mMediaPath stays null, and the object is
        // always a static image with a 3 s duration.
        mBytes = BitmapUtils.bitmap2Bytes(bmp);
        mTrimStart = 0f;
        mMime = "image/bmp";
        mMediaType = MediaType.MEDIA_IMAGE_TYPE;
        setBlendEnabled(true);

        isMotionImage = false;
        mIntrinsicDuration = IMAGE_DURATION;
        mTrimEnd = 0f;

        mOriginalAngle = 0;
        mWidth = bmp.getWidth();
        mHeight = bmp.getHeight();

        if (mWidth <= 0 || mHeight <= 0) {
            throw new InvalidArgumentException("invalid bmp ");
        }
        // As in the path constructor, the internal object is created only after the size check
        // passes.
        mInternalObj = new ExtMediaObject(this);
    }


    /**
     * Construct a media object from a path, using the application context.
     *
     * @param path path
     * @throws InvalidArgumentException If the path is not a valid image or video
     * @see #getMediaPath()
     * @see #getMediaType()
     */
    public MediaObject(String path) throws InvalidArgumentException {
        this(AppHandler.getAppContext(), path);
    }

    /**
     * Copies another object through a parcel; the byte data is copied too
     */
    public MediaObject(MediaObject old) {
        super();
        mInternalObj = new ExtMediaObject(this);
        // The bound scene is not part of the parcel, so it is carried over from the source
        // object's internal object.
        mInternalObj.setBindScene(old.mInternalObj.getBindScene());
        // The copy goes through a Parcel, so it carries exactly the fields writeToParcel handles.
        // Transient fields such as bound objects and the output aspect ratio are not copied.
        Parcel parcel = Parcel.obtain();
        old.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
        // mBytes is transient and never parcelled. It is duplicated separately so the copy has its
        // own array.
        if (old.mBytes != null) {
            int length = old.mBytes.length;
            mBytes = new byte[length];
            System.arraycopy(old.mBytes, 0, mBytes, 0, length);
        }
    }


    private final transient ExtMediaObject mInternalObj;

    public ExtMediaObject getInternalObj() {
        return mInternalObj;
    }

    /**
     * 设置子拼贴
     *
     * @param group 拼贴
     * @see #setMaskObject(MaskObject)
     **/
    public void setChildGroup(MGroup group) {
        if (mInternalObj != null) {
            mInternalObj.setChildGroup(group);
        }
    }

    /**
     * Overwrites the measured values directly, without touching trim, motion duration or speed
     * curve data.
     */
    protected final void applyMediaObjectParams(MediaType mediaType, float intrinsicDuration, int width, int height,
                                                int originalAngle) {
        mMediaType = mediaType;
        mWidth = width;
        mHeight = height;
        mOriginalAngle = originalAngle;
        mIntrinsicDuration = intrinsicDuration;
    }
}
