/*
 * Holds an image or frame-sequence overlay for the video editor. It stores the overlay's source
 * (file path, Uri or in-memory bytes), edit-canvas size and timeline range. It also stores
 * placement as a rectangle or four corner points, plus rotation, flip, fade, blend, filters,
 * nine-patch bounds and animations. Setters mostly store values and return the object for
 * chaining, while writeToParcel and the Parcel constructor must handle fields in exactly the same
 * order, with newer blocks first and gated by a version number. Two animation sources exist, and
 * bAnimTypeByAnimationList records which one applies; runtime bindings to internal editor objects
 * are transient and not parceled.
 */
package com.alvaza.models.caption;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.FlipType;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.Caption;
import com.alvaza.models.internal.IFrame;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.model.IAnimationSet;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.AppHandler;
import com.alvaza.utils.internal.AlvaZaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片/背景图水印。 <br/>
 * 可通过 {@link #getAnimation(int type)} 获得设置好的简单动画效果实体。
 */
public class CaptionLiteObject extends Caption implements Parcelable, VisualFilterInterface,
        IAnimationSet<CaptionLiteObject>, Pip {

    /**
     * Marker written first in every parcel; the Parcel constructor compares it to tell the
     * versioned layout from the older untagged one.
     */
    private static final String VER_TAG = "180724SubObj";
    /**
     * Layout version written after the tag; the reader reads each block only when the stored
     * version is at least the one that added it, so raising this needs a matching new block at the
     * front of both writeToParcel and the Parcel constructor.
     */
    private static final int VER = 11;
    private static final String TAG = "CaptionLiteObject";
    /**
     * Written as a presence flag and as the length of the placeholder byte block when mBytes is
     * set.
     */
    private static final int BYTE_LENGTH = 1;
    private transient Object mTagObject;
    private CaptionAnimation mCaptionAnimation;

    protected String mPath;

    private int width = 0;
    private int height = 0;
    /**
     * Timeline range in seconds, 0 to 1 by default; setAnimation clamps durations to its length.
     */
    private float mStartTimeline = 0.0f;
    private float mEndTimeline = 1.0f;
    private RectF showRectF;
    /**
     * Fade durations in seconds.
     */
    private float mFadeIn = 0.0f;
    private float mFadeOut = 0.0f;

    /**
     * Transient, so bindings to internal editor objects are lost on parceling and must be bound
     * again; getInsertAtImp reads the first entry.
     */
    private transient List<SEO> mBindInternalObject = null;
    private transient List<AudioObject> mBindInternalAudioList = null;
    private boolean mAppliedByMask;//应用在人物抠像蒙版上

    private int angle = 0; // 顺时针,度
    private List<IFrame> mFrameList = new ArrayList<>(); // 动画文件序列
    private FlipType mFlipType = FlipType.FLIP_TYPE_NONE;
    /**
     * 可参考{@link SimpleAnimation}和 {@link CaptionAnimation}
     */
    private HashMap<Integer, SimpleAnimation> mSimpleAnimationHashMap = new HashMap<>();
    /**
     * Stretch area of a nine-patch image; reset to the empty rectangle (0,0,0,0) when cleared.
     */
    private final RectF mNinePatchRectF = new RectF();
    /**
     * 记录Image原始大小。和{@link #mNinePatchRectF}配合使用
     */
    private final RectF mOriginalRectF = new RectF();
    /**
     * Segment time list; setTimeList replaces its content in place rather than swapping the
     * reference.
     */
    private List<TimeArray> mTimeList = new ArrayList<>();
    private float mAlpha = 1f;
    /**
     * True until setShowPointFs switches placement to the four corner points; no shown setter
     * switches it back.
     */
    private boolean mShowByRectF = true;
    private PointF mLt;
    private PointF mRt;
    private PointF mLb;
    private PointF mRb;
    /**
     * In-memory image data; transient, and only its presence is recorded when parceled.
     */
    private transient byte[] mBytes;
    private BlendParameters mBlendParameters;
    private List<Music> audioList = null;//音频添加
    /**
     * Set by setAnimationList with a non-empty list and cleared by setCaptionAnimation with a
     * non-null animation, marking which animation source applies.
     */
    private boolean bAnimTypeByAnimationList = false;
    private List<VisualFilterConfig> mFilterList;

    /**
     * 子项动画列表
     */
    private List<AnimationObject> mAnimationObjectList = new ArrayList<>();


    private CaptionLiteObject() {
    }

    /**
     * @param w 编辑画面宽
     * @param h 编辑画面高
     */
    public CaptionLiteObject(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * 通过媒体文件创建，宽高取自媒体本身
     *
     * @param path 媒体路径
     */
    public CaptionLiteObject(Context ctx, String path) {
        // Temporary media object used only to read the size; it is recycled on both paths, and the
        // constructor throws when the path yields no object or a non-visual one.
        MediaObject2 obj = EnhanceVideoEditor.createMediaObject(ctx, path);
        if (null != obj && obj instanceof VisualM) {
            this.mPath = path;
            VisualM visual = (VisualM) obj;
            width = visual.getWidth();
            height = visual.getHeight();
            obj.recycle();
        } else {
            if (null != obj) {
                obj.recycle();
            }
            throw new IllegalArgumentException("Invalid subtitle. path:" + path);
        }
    }

    protected CaptionLiteObject(Parcel in) {
        // Saved so the untagged legacy layout can be reread from the start if the tag does not
        // match.
        int pos = in.dataPosition();
        String verify = in.readString();
        if (VER_TAG.equals(verify)) {
            // Blocks are read newest-first, matching writeToParcel; a version-11 parcel passes
            // every check, while a version-7 parcel skips the audio, time list, blend and byte
            // blocks and starts at the two rectangles.
            int version = in.readInt();
            if (version >= 11) {
                audioList = in.createTypedArrayList(Music.CREATOR);
            }
            if (version >= 10) {
                mTimeList = in.createTypedArrayList(TimeArray.CREATOR);
            }
            if (version >= 9) {
                byte[] bytes = in.createByteArray();
                // A null array was written when no blend parameters were set, so the field then
                // stays null.
                if (bytes != null) {
                    mBlendParameters = BlendParameters.unmarshall(bytes, 0,
                            bytes.length);
                }
            }
            if (version >= 8) {
                // Placeholder for mBytes: the count is read and that many bytes are consumed so
                // the following fields stay aligned; the data is not kept.
                int bi = in.readInt();
                if (bi > 0) {
                    byte[] bytes = new byte[bi];
                    in.readByteArray(bytes);
                }
            }
            if (version >= 7) {
                // The first rectangle is the original size and the second the nine-patch area, in
                // writeToParcel's order; only the first one's width and height are used.
                RectF tmp = in.readParcelable(RectF.class.getClassLoader());
                setNinePatch(in.readParcelable(RectF.class.getClassLoader()),
                        tmp.width(), tmp.height());
            }
            if (version >= 6) {
                int flipIndex = in.readInt();
                // -1 stands for a null flip type; any other value is an ordinal of FlipType.
                mFlipType = (flipIndex == -1 ? null
                        : FlipType.values()[flipIndex]);
            }
            if (version >= 5) {
                in.readMap(mSimpleAnimationHashMap, getClass().getClassLoader());
            }
            if (version >= 4) {
                bAnimTypeByAnimationList = (in.readByte() != 0);
            }
            if (version >= 3) {
                mFrameList = in.createTypedArrayList(IFrame.CREATOR);
            }
            if (version >= 2) {
                angle = in.readInt();
            }
            // Fields from here on are present in every tagged version, in a fixed order.
            mPath = in.readString();
            width = in.readInt();
            height = in.readInt();
            mStartTimeline = in.readFloat();
            mEndTimeline = in.readFloat();
            showRectF = in.readParcelable(RectF.class.getClassLoader());
            mFadeIn = in.readFloat();
            mFadeOut = in.readFloat();
            mCaptionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
            mFilterList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
            mAppliedByMask = (in.readByte() != 0);
            mShowByRectF = (in.readByte() != 0);
            mLt = in.readParcelable(PointF.class.getClassLoader());
            mRt = in.readParcelable(PointF.class.getClassLoader());
            mLb = in.readParcelable(PointF.class.getClassLoader());
            mRb = in.readParcelable(PointF.class.getClassLoader());
            mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
        } else {
            // No tag: rewind to where the tag read began and parse the older layout.
            in.setDataPosition(pos);
            readSupportParcel(in);
        }
    }

    /**
     * @param src
     * @hide
     */
    public CaptionLiteObject(CaptionLiteObject src) {
        // Byte data is copied into a new array and the corner points into new PointF objects. The
        // simple animation map, frame list, time list, blend parameters, show rectangle and
        // caption animation are shared by reference with src. In-place changes to them, such as
        // setTimeList or addMediaFilePath, therefore show in both objects.
        if (null != src.mBytes) {
            int byteSize = src.mBytes.length;
            mBytes = new byte[byteSize];
            System.arraycopy(src.mBytes, 0, mBytes, 0, byteSize);
        }
        mBlendParameters = src.mBlendParameters;
        mFlipType = src.mFlipType;
        mSimpleAnimationHashMap = src.mSimpleAnimationHashMap;
        bAnimTypeByAnimationList = src.bAnimTypeByAnimationList;
        mFrameList = src.mFrameList;
        mTimeList = src.mTimeList;
        mPath = src.getPath();
        width = src.getWidth();
        height = src.getHeight();
        mStartTimeline = src.getTimelineStart();
        mEndTimeline = src.getTimelineEnd();
        showRectF = src.getShowRectF();
        mFadeIn = src.getFadeInTime();
        mFadeOut = src.getFadeOutTime();
        mCaptionAnimation = src.getCaptionAnimation();
        // getAnimationList returns a fresh list, so the animation list is not shared with src.
        mAnimationObjectList = src.getAnimationList();
        mShowByRectF = src.isShowByRectF();
        if (null != src.mLt)
            mLt = new PointF(src.mLt.x, src.mLt.y);
        if (null != src.mRt)
            mRt = new PointF(src.mRt.x, src.mRt.y);
        if (null != src.mLb)
            mLb = new PointF(src.mLb.x, src.mLb.y);
        if (null != src.mRb)
            mRb = new PointF(src.mRb.x, src.mRb.y);
        angle = src.getAngle();
        mAppliedByMask = src.isAppliedByMask();
        try {
            // Also gives the copy a non-null filter list, empty when src had none.
            changeFilterList(src.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // setNinePatch copies values into this object's own final rectangles, so the nine-patch
        // area and original size are not shared.
        setNinePatch(src.mNinePatchRectF, src.mOriginalRectF.width(),
                src.mOriginalRectF.height());
        mAlpha = src.getAlpha();
        // The audio list gets its own ArrayList, though its Music entries are the same objects as
        // in src.
        if (null != src.getAudioList()) {
            setAudioList(new ArrayList<>(src.getAudioList()));
        }
    }

    /**
     * @param path       图片/序列帧路径。如果是序列帧，填第一个图片的路径
     * @param editWidth  编辑画面宽
     * @param editHeight 编辑画面高
     */
    public CaptionLiteObject(String path, int editWidth, int editHeight) {
        // Paths starting with "asset" skip the existence check; any other path must name an
        // existing file.
        if (TextUtils.isEmpty(path)
                || (!path.startsWith("asset") && !new File(path).exists())) {
            throw new IllegalArgumentException("Invalid subtitle path.");
        }
        this.mPath = path;
        this.width = editWidth;
        this.height = editHeight;
    }

    /**
     * @param bytes  内存中的图像数据
     * @param width  编辑画面宽
     * @param height 编辑画面高
     */
    public CaptionLiteObject(byte[] bytes, int width, int height) {
        // The array is stored as given, not copied.
        this.mBytes = bytes;
        this.width = width;
        this.height = height;
    }

    public FlipType getFlipType() {
        return mFlipType;
    }

    /**
     * 设置翻转方式
     *
     * @param mFlipType 若不需要翻转，则传入 {@link FlipType#FLIP_TYPE_NONE}
     * @return
     */
    public CaptionLiteObject setFlipType(FlipType mFlipType) {
        this.mFlipType = mFlipType;
        return this;
    }

    /**
     * 设置混合模式
     *
     * @param params 混合模式参数，{@link BlendParameters}
     * @return
     */
    public CaptionLiteObject setBlendParameters(BlendParameters params) {
        mBlendParameters = params;
        return this;
    }

    public BlendParameters getBlendParameters() {
        return mBlendParameters;
    }

    public List<TimeArray> getTimeList() {
        return mTimeList;
    }

    /**
     * 设置分段时间列表，传入空列表则清除
     *
     * @param mTimeList
     */
    public void setTimeList(List<TimeArray> mTimeList) {
        // Clearing first means a null or empty argument leaves the list empty.
        this.mTimeList.clear();
        if (null != mTimeList && mTimeList.size() > 0) {
            this.mTimeList.addAll(mTimeList);
        }
    }

    public List<IFrame> getFrameList() {
        return mFrameList;
    }

    /**
     * 添加序列帧序列
     *
     * @param imgTimeline 动画第N秒
     * @param path        动画文件路径
     */
    public void addMediaFilePath(float imgTimeline, String path) {
        // Frames are appended in call order with the time passed through MiscUtils.s2ms; no
        // sorting or duplicate check is done.
        mFrameList.add(new IFrame(MiscUtils.s2ms(imgTimeline), path));
    }


    /**
     * 指定九宫格的显示范围。
     * <p/>
     *
     * @param rectF 九宫格的范围，为空时清除
     */
    public void setNinePatch(RectF rectF, float originalWidth,
                             float originalHeight) {
        // Reset first so a null rectangle clears the area; mOriginalRectF is then left as it was.
        mNinePatchRectF.set(0, 0, 0, 0);
        if (null != rectF) {
            mNinePatchRectF.set(rectF);
            mOriginalRectF.set(0, 0, originalWidth, originalHeight);
        }
    }

    /**
     * 获取贴纸原始大小
     *
     * @return int[0] width， int[1] height
     */
    public int[] getNinePatchSize() {
        // Float sizes are truncated, e.g. an original of 120.7 x 80.2 gives {120, 80}.
        return new int[]{(int) (mOriginalRectF.width()),
                (int) (mOriginalRectF.height())};
    }

    /**
     * 九宫格显示范围。如果没有设置过，则返回空矩形。
     *
     * @return 九宫格范围的副本
     */
    public RectF getNinePatchRectF() {
        // Returns a copy so callers cannot change the stored area.
        return new RectF(mNinePatchRectF);
    }

    @Override
    public CaptionLiteObject setAnimation(int type, int subAnimationId, float subAnimationDuration) {
        // Both shorter overloads delegate with a zero offset time.
        return setAnimation(type, subAnimationId, subAnimationDuration, 0.0f);
    }

    @Override
    public CaptionLiteObject setAnimation(int type, IAnimation subAnimation, float subAnimationDuration) {
        // subAnimation must be non-null, as its id is read directly.
        return setAnimation(type, subAnimation.getId(), subAnimationDuration, 0.0f);
    }

    /**
     * 设置单个动画
     *
     * @param type                   只能接受动画开头(1)或结尾(2)
     * @param subAnimationId         子动画id，小于等于0时移除该类型动画
     * @param subAnimationDuration   时长
     * @param subAnimationOffsetTime 偏移
     * @return 返回自身方便链式编程
     */
    public CaptionLiteObject setAnimation(int type, int subAnimationId, float subAnimationDuration, float subAnimationOffsetTime) {
        // Only 1 (start) and 2 (end) are map keys; other types are logged and ignored.
        if (type != 1 && type != 2) {
            Log.w(TAG, "Set invalid animation, unsupport type:" + type);
            return this;
        }
        // A non-positive id removes the entry. Otherwise the duration is capped to the current
        // timeline length: with a range of 2 to 5 seconds and a requested 4, the stored duration
        // is min(3, 4) = 3. Set the timeline range first, because a later range change does not
        // recompute stored durations.
        if (subAnimationId <= 0) {
            mSimpleAnimationHashMap.remove(type);
        } else if (subAnimationDuration >= 0) {
            //  image 动画 动画与片段长度对齐
            mSimpleAnimationHashMap.put(type, new SimpleAnimation(subAnimationId,
                    Math.min(getTimelineEnd() - getTimelineStart(),
                            subAnimationDuration), false, subAnimationOffsetTime));
        } else {
            // A negative duration with a positive id leaves any existing entry untouched.
            Log.w(TAG, "Set invalid animation ");
        }
        return this;
    }

    /**
     * 获取简单动画信息
     *
     * @param type 动画类型
     * @return 返回获取到的信息，若未设置，返回null
     */
    @Override
    public SimpleAnimation getAnimation(int type) {
        // Returns null for a type that was never set or was removed.
        return mSimpleAnimationHashMap.get(type);
    }

    /**
     * 是否存在动画
     *
     * @return 存在返回true
     */
    @Override
    public boolean existsAnimation() {
        // True once setAnimation has stored at least one start or end entry.
        return null != mSimpleAnimationHashMap && mSimpleAnimationHashMap.size() > 0;
    }

    /**
     * 可见度设置
     *
     * @param alpha 需要设置的透明度
     */
    public void setAlpha(float alpha) {
        // Stored without a range check.
        mAlpha = alpha;
    }

    public float getAlpha() {
        return mAlpha;
    }

    @Override
    public String toString() {
        return "CaptionLiteObject{" +
                "mCaptionAnimation=" + mCaptionAnimation +
                ", mPath='" + mPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                ", showRectF=" + showRectF +
                ", mFadeIn=" + mFadeIn +
                ", mFadeOut=" + mFadeOut +
                ", mBindInternalObject=" + mBindInternalObject +
                ", mAppliedByMask=" + mAppliedByMask +
                ", angle=" + angle +
                ", mFrameList=" + mFrameList +
                ", mFlipType=" + mFlipType +
                ", mOriginalRectF=" + mOriginalRectF +
                ", mShowByRectF=" + mShowByRectF +
                ", mLt=" + mLt +
                ", mRt=" + mRt +
                ", mLb=" + mLb +
                ", mRb=" + mRb +
                '}';
    }

    public boolean isShowByRectF() {
        return mShowByRectF;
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

    /**
     * 建立图片水印
     *
     * @param appliedByMask true 应用于人像抠像
     */
    public CaptionLiteObject(String path, int editWidth, int editHeight,
                             boolean appliedByMask, @VisualFilterConfig.FilterType int filterType) throws InvalidArgumentException {
        // Then replaces the filter list with a single filter of the given type and value 0.2.
        this(path, editWidth, editHeight);
        mAppliedByMask = appliedByMask;
        changeFilter(filterType, 0.2f);
    }

    /**
     * 获取内存图像数据
     *
     * @return 图像数据
     */
    public byte[] getBytes() {
        return mBytes;
    }

    public List<Music> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<Music> audioList) {
        this.audioList = audioList;
    }

    /**
     * 动画展示范围
     *
     * @param start 相对于timeline的秒
     * @param end   相对的timeline的秒
     */
    public CaptionLiteObject setTimelineRange(float start, float end) {
        // No check that start precedes end; setAnimation uses end minus start as the cap for
        // animation durations.
        this.mStartTimeline = start;
        this.mEndTimeline = end;
        return this;
    }

    /**
     * Has been deprecated
     *
     * @param rectF
     * @return
     * @hide
     */
    @Deprecated
    public CaptionLiteObject setShowRectangle(RectF rectF) {
        return setShowRectF(rectF);
    }

    /**
     * 设置显示范围，保存传入矩形的副本
     *
     * @param rectF 显示范围
     */
    public CaptionLiteObject setShowRectF(RectF rectF) {
        // Stores a copy, so later changes to the caller's rectangle have no effect.
        this.showRectF = new RectF(rectF);
        return this;
    }

    public int getAngle() {
        return angle;
    }

    /**
     * 设置旋转角度;度，顺时针。
     *
     * @param angle
     */
    public CaptionLiteObject setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    /**
     * 以四个顶点指定显示位置，之后不再按矩形显示
     *
     * @hide
     */

    public CaptionLiteObject setShowPointFs(PointF lt, PointF rt, PointF lb,
                                            PointF rb) {
        // Points are stored as given, not copied, and mShowByRectF is cleared so placement uses
        // them instead of showRectF.
        this.mLt = lt;
        this.mRt = rt;
        this.mLb = lb;
        this.mRb = rb;
        mShowByRectF = false;
        return this;
    }

    /**
     * 参数单位为秒
     *
     * @param fadeIn  fade in 时间。
     * @param fadeOut fade out 时间。
     */
    public CaptionLiteObject setFadeInOut(float fadeIn, float fadeOut) {
        this.mFadeIn = fadeIn;
        this.mFadeOut = fadeOut;
        return this;
    }

    /**
     * A non-null animation clears the flag so the caption animation applies over an earlier
     * animation list; null leaves the flag unchanged.
     */
    CaptionLiteObject setCaptionAnimation(CaptionAnimation animation) {
        this.mCaptionAnimation = animation;
        if (null != animation) {
            bAnimTypeByAnimationList = false;
        }
        return this;
    }

    /**
     * 得到水印文件的路径
     *
     * @return
     */
    public String getPath() {
        return mPath;
    }

    /**
     * 水印编辑时的初始宽度
     *
     * @return
     */
    public int getWidth() {
        return width;
    }

    /**
     * 水印编辑时的初始高度
     *
     * @return
     */
    public int getHeight() {
        return height;
    }

    /**
     * 开始时间
     *
     * @return
     */
    public float getTimelineStart() {
        return mStartTimeline;
    }

    /**
     * 结束时间
     *
     * @return
     */
    public float getTimelineEnd() {
        return mEndTimeline;
    }

    /**
     * 可见范围（矩形）
     *
     * @return
     */
    public RectF getShowRectF() {
        return showRectF;
    }

    /**
     * 水印动画开头淡入时间
     *
     * @return 单位为秒
     */
    public float getFadeInTime() {
        return mFadeIn;
    }

    /**
     * 水印动画结尾淡出时间
     *
     * @return 单位为秒
     */
    public float getFadeOutTime() {
        return mFadeOut;
    }

    /**
     * 获取水印动画
     *
     * @return
     */
    public CaptionAnimation getCaptionAnimation() {
        return mCaptionAnimation;
    }

    /**
     * 应用在人物抠像蒙版上
     *
     * @return true 应用于人像抠像
     */
    public boolean isAppliedByMask() {
        return mAppliedByMask;
    }

    /**
     * 配置蒙版属性
     *
     * @param appliedByMask true 应用于人像抠像
     */
    public CaptionLiteObject setAppliedByMask(boolean appliedByMask) {
        this.mAppliedByMask = appliedByMask;
        return this;
    }


    /**
     * 添加滤镜列表
     *
     * @param filterConfigList 滤镜列表，含支持类型。 {@link VisualFilterConfig}
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> filterConfigList) throws InvalidArgumentException {
        // Creates the list lazily and replaces its content rather than appending; a null or empty
        // argument leaves it empty. getFilterList returns null on a new object until one of the
        // filter setters runs.
        if (null == mFilterList) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        if (null != filterConfigList && filterConfigList.size() > 0) {
            mFilterList.addAll(filterConfigList);
        }
    }

    /**
     * 添加单个滤镜
     *
     * @param filterType 滤镜类型。 {@link VisualFilterConfig}
     */
    @Override
    public void changeFilter(@VisualFilterConfig.FilterType int filterType, float... vars) throws InvalidArgumentException {
        // Replaces any existing filters with exactly one built from the type and vars.
        if (null == mFilterList) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        mFilterList.add(new VisualFilterConfig(filterType, vars));

    }

    /**
     * 添加滤镜
     *
     * @param config {@link VisualFilterConfig}
     */
    @Override
    public void changeFilter(VisualFilterConfig config) throws InvalidArgumentException {
        // A null config leaves the filter list empty.
        if (null == mFilterList) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        if (null != config) {
            mFilterList.add(config);
        }
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        return mFilterList;
    }

    /**
     * 绑定相应内部对象
     *
     * @param o {@link SEO}
     */
    public void bindInternalObject(List<SEO> o) {
        this.mBindInternalObject = o;
    }

    public List<SEO> getBindInternalObject() {
        return mBindInternalObject;
    }

    /**
     * 获取绑定的内部音频对象
     */
    public List<AudioObject> getBindInternalAudioList() {
        return mBindInternalAudioList;

    }

    public void setBindInternalAudioList(List<AudioObject> mBindInternalAudioList) {
        this.mBindInternalAudioList = mBindInternalAudioList;
    }

    public List<AnimationObject> getAnimationList() {
        // Returns a copy, so editing the result does not change the stored list.
        return new ArrayList<>(mAnimationObjectList);
    }

    /**
     * 用于建立对应的子项动画链接列表
     *
     * @param list 子项动画列表， {@link AnimationObject}
     * @return
     */
    @Override
    public CaptionLiteObject setAnimationList(List<AnimationObject> list) {
        // An empty or null list clears the stored animations but leaves bAnimTypeByAnimationList
        // as it was.
        if (null == mAnimationObjectList) {
            mAnimationObjectList = new ArrayList<>();
        } else {
            mAnimationObjectList.clear();
        }
        if (null != list && list.size() > 0) {
            bAnimTypeByAnimationList = true;
            mAnimationObjectList.addAll(list);
        }
        return this;
    }

    public boolean isAnimTypeByAnimationList() {
        return bAnimTypeByAnimationList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: tag, version, the versioned blocks newest
        // first, then the base fields.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeTypedList(audioList);


        dest.writeTypedList(mTimeList);
        byte[] blendParam = (null != mBlendParameters ? mBlendParameters
                .marshall() : null);
        dest.writeByteArray(blendParam);

        // Only a flag and a one-byte placeholder are written, not the content of mBytes, so an
        // object rebuilt from the parcel has no byte data.
        int hasBytes = null != mBytes ? BYTE_LENGTH : 0;
        dest.writeInt(hasBytes);
        if (hasBytes > 0) {
            dest.writeByteArray(new byte[1]);
        }

        dest.writeParcelable(mOriginalRectF, flags);
        dest.writeParcelable(mNinePatchRectF, flags);

        // -1 marks a null flip type so the reader can restore null.
        dest.writeInt(null == mFlipType ? -1 : mFlipType.ordinal());
        dest.writeMap(mSimpleAnimationHashMap);
        dest.writeByte((byte) (bAnimTypeByAnimationList ? 1 : 0));
        dest.writeTypedList(mFrameList);
        dest.writeInt(angle);

        dest.writeString(mPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeParcelable(showRectF, flags);
        dest.writeFloat(mFadeIn);
        dest.writeFloat(mFadeOut);

        dest.writeParcelable(mCaptionAnimation, flags);
        dest.writeTypedList(mFilterList);
        dest.writeByte((byte) ((mAppliedByMask ? 1 : 0)));
        dest.writeByte((byte) (mShowByRectF ? 1 : 0));
        dest.writeParcelable(mLt, flags);
        dest.writeParcelable(mRt, flags);
        dest.writeParcelable(mLb, flags);
        dest.writeParcelable(mRb, flags);
        dest.writeTypedList(mAnimationObjectList);
    }

    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel in) {
            return new CaptionLiteObject(in);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };

    /**
     * Delegates to the copy constructor, so the sharing rules described there apply.
     */
    public CaptionLiteObject copy() {
        return new CaptionLiteObject(this);
    }

    @Deprecated
    private void readSupportParcel(Parcel in) {
        // Older untagged layout with base fields only; the two ints between fade-out and the
        // caption animation are read and dropped.
        mPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        mFadeIn = in.readFloat();
        mFadeOut = in.readFloat();
        in.readInt();
        in.readInt();
        mCaptionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
    }

    /**
     * 文件迁移到草稿目录，会触发文件复制
     *
     * @param dir
     * @return 目录不存在时返回null
     */
    public CaptionLiteObject moveToDraft(String dir) {
        // Returns null when dir does not exist; an empty path or one already containing dir yields
        // a plain copy with no file work.
        if (FileUtils.isExist(dir)) {
            String path = getPath();
            if (!TextUtils.isEmpty(path) && !path.contains(dir)) {
                File sourceFile;
                // A Uri is resolved to a file path through its data column; when that gives null,
                // the raw string is used as a file path.
                if (MiscUtils.isUri(path)) {
                    Uri uri = Uri.parse(path);
                    String filePath = AlvaZaUtils.getDataColumn(AppHandler.getAppContext(), uri, null, null);
                    if (filePath != null) {
                        sourceFile = new File(filePath);
                    } else {
                        sourceFile = new File(path);
                    }
                } else {
                    sourceFile = new File(path);
                }
                // The file is copied synchronously under its own name into dir, and only the
                // returned copy gets the new path; this object keeps its original path.
                File targetFile = new File(dir, sourceFile.getName());
                FileUtils.syncCopyFile(sourceFile, targetFile, null);
                CaptionLiteObject so = new CaptionLiteObject(this);
                so.mPath = targetFile.getAbsolutePath();
                return so;
            } else {
                return new CaptionLiteObject(this);
            }
        }
        return null;
    }

    @Override
    public VisualM getInsertAtImp() {
        // First bound object, or null when none is bound.
        if (null != mBindInternalObject && mBindInternalObject.size() > 0) {
            return mBindInternalObject.get(0);
        } else {
            return null;
        }
    }

    @Override
    public Object getBindObject() {
        // Returns the bound list itself rather than a copy.
        return mBindInternalObject;
    }

}
