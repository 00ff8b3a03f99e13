/*
 * Holds one caption's text style, frame images, rotation, scale, timeline range and position, with
 * position kept as fractions of a parent layout whose pixel size is in mParentSize.
 * setVirtualVideo binds the project and player and reads the parent size. editCaptionMode then
 * puts a live CaptionView into the player's word layout, and the setters push changes into that
 * view while it exists. quitEditCaptionMode reads position, scale and text back from the view and
 * removes it. apply renders the caption through an off-screen CaptionView into bitmaps, rebuilds
 * the CaptionLiteObject children in list, and pushes them to the project through updateCaption;
 * the state also round-trips through a versioned Parcel format.
 */
package com.alvaza.models.caption;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.Pip;
import com.alvaza.models.internal.Caption;
import com.alvaza.ui.CaptionView;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.AppHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link Caption} 的扩展业务类，提供更丰富的字幕信息接口，可以带动画操作。
 */
public class CaptionObject extends Caption implements Pip, Parcelable {

    /**
     * Values stored in mTextAlign; setTextAlignment clamps any input into 0..2, and getAlignment
     * maps LEFT to ALIGN_NORMAL, RIGHT to ALIGN_OPPOSITE and anything else to ALIGN_CENTER.
     */
    public static final int TEXT_ALIGNMENT_LEFT = 0;
    public static final int TEXT_ALIGNMENT_CENTER = 1;
    public static final int TEXT_ALIGNMENT_RIGHT = 2;
    /**
     * Bounds for the scale that setShowRectF derives; a result outside 0.35..10.8 leaves the scale
     * and the children untouched and only logs a warning.
     */
    public static final float MIN_SCALE = 0.35f;
    public static final float MAX_SCALE = 10.8f;
    private static final String TAG = "CaptionObject";
    /**
     * Written right after VER_TAG by writeToParcel; the Parcel constructor compares the stored
     * number against each block threshold, so raising it means adding a new leading block on both
     * sides.
     */
    private static final int VER = 8;
    private static final String VER_TAG = "191224" + "CaptionObj";
    /**
     * Size limit handed to BitmapUtils.scaleBitmap in createSubObject before each rendered bitmap
     * is encoded into a child object.
     */
    private static final int maxWH = 1440;
    /**
     * Both entries delegate to the Parcel constructor, so every unparcelled caption goes through
     * its tag and version check.
     */
    public final static Creator<CaptionObject> CREATOR = new Creator<CaptionObject>() {
        @Override
        public CaptionObject createFromParcel(Parcel in) {
            return new CaptionObject(in);
        }

        @Override
        public CaptionObject[] newArray(int size) {
            return new CaptionObject[size];
        }
    };
    /**
     * 外置对象
     */
    private transient HashMap<String, List<SEO>> mBindInternalObject;

    /**
     * Stores the given map itself, so later changes the caller makes to it are visible here and
     * recycle() clears the caller's map too.
     */
    public void bindInternalObject(HashMap<String, List<SEO>> object) {
        mBindInternalObject = object;
    }

    public HashMap<String, List<SEO>> getBindInternalObject() {
        return mBindInternalObject;
    }

    /**
     * Exposes the same map through the Pip interface.
     */
    @Override
    public Object getBindObject() {
        return mBindInternalObject;
    }

    /**
     * 默认设置为文字插入时间点
     *
     * @return 第一个非空列表中的第一个绑定对象
     */
    @Override
    public VisualM getInsertAtImp() {
        // With no map bound there is nothing to search.
        if (mBindInternalObject == null) {
            return null;
        }
        // HashMap iteration order decides which list is "first", so the result does not follow the
        // order in which keys were put; if every list is empty the method returns null.
        for (Map.Entry<String, List<SEO>> entry : mBindInternalObject.entrySet()) {
            final List<SEO> seoList =
                    entry.getValue();
            if (seoList.size() > 0) {
                return seoList.get(0);
            }
        }
        return null;
    }

    /**
     * 分类
     */
    public enum CaptionType {
        /**
         * The ordinal of these constants is written to the Parcel, so reordering or inserting
         * constants changes how stored captions are read back.
         */
        sub, special
    }

    /**
     * Outline points taken from a CaptionView; getListPoint returns the live view's list while
     * editing and this backup otherwise, and it is refreshed by quitEditCaptionMode and draw2PNG.
     */
    private List<PointF> mBackupListPointF = null;
    /**
     * Non-null exactly while the caption is in edit mode (isEditing); every setter that mirrors a
     * value into the view checks this field first.
     */
    private transient CaptionView mView = null;
    private CaptionType mCaptionType = CaptionType.sub;
    /**
     * 初始化时图片的宽高比
     */
    @Deprecated
    private transient Point mSizePoint = new Point(1, 1);

    /**
     * Parent width and height in pixels; every fraction in centerPointF and mDisplayRectF is
     * converted through these, and they stay 0 until setParentSize or setVirtualVideo runs.
     */
    private int[] mParentSize = new int[2];

    /**
     * Set to true by removeCaption and back to false at the start of apply.
     */
    private boolean mIsEdit = false;
    /**
     * Caption bounds as fractions of the parent, written by saveDisplay, draw2PNG and
     * updateDisplayRectF; applyParams takes its center once isMoved is set.
     */
    private RectF mDisplayRectF = new RectF();

    /**
     * 如果画面做了裁剪，保存了新的视频宽高后，可以通过此接口设置，仅限于加字幕的情况，保证均是从外部字幕动画使原图区域被填充（不变形填充）
     */
    private transient int mOutVideoWidth;
    /**
     * While either value is 0, initExpadding fills both from the player's preview size on first
     * use and keeps them afterwards.
     */
    private transient int mOutVideoHeight;

    /**
     * 手动设置android 原始宽高比
     *
     * @param width  宽
     * @param height 高
     */
    public void setNewPreviewSize(int width, int height) {
        mOutVideoWidth = width;
        mOutVideoHeight = height;
    }

    /**
     * 记录上次调整的缩放值以便恢复
     */
    private float mScale = 1.0f;
    /**
     * RectF 0-1的远点
     * {@link #mShowRect}
     */
    private RectF mShowRectF = new RectF(0.3f, 0.3f, 0.6f, 0.7f);

    /**
     * 没有分屏时 {@link #mStyleDisf} =1
     * 分屏时
     * 需要 ratio=vlaue/100;
     * 如 屏幕下方显示 ，1/3
     */
    private float mStyleDisf = 1;

    /**
     * The first value scales the default fractions by 640 on both axes, e.g. left 0.3 gives 192
     * and bottom 0.7 gives 448; applyParams replaces it with the real layout size once a player is
     * bound.
     */
    private Rect mShowRect = new Rect((int) (mShowRectF.left * 640), (int) (mShowRectF.top * 640), (int) (mShowRectF.right * 640), (int) (mShowRectF.bottom * 640));
    //方便老版本的兼容和移动，先做一层子对象

    private ArrayList<CaptionLiteObject> list = new ArrayList<>();
    /**
     * When true the gradient, mask and bubble settings below are applied to each CaptionView built
     * here and are carried over by copy() and the copy constructor.
     */
    private boolean mFlower = false;
    /**
     * 高斯模糊
     */
    private boolean mBlurMask = false;
    /**
     * 是否开启
     */
    private boolean mBackground = false;
    /**
     * Kept within TEXT_ALIGNMENT_LEFT..TEXT_ALIGNMENT_RIGHT by setTextAlignment.
     */
    private int mTextAlign = TEXT_ALIGNMENT_CENTER;
    /**
     * 阴影
     */
    private boolean mIsShadow = false;
    /**
     * 字体是否加粗
     */
    private boolean mBold = false;
    /**
     * 字体是否斜体
     */
    private boolean mItalic = false;
    /**
     * 字体颜色
     */
    private int mTextColor = 0xffffffff;
    /**
     * 字体颜色的Alpha
     */
    private int mTextColorAlpha = 0xff;
    /**
     * 字体描边颜色的Alpha
     */
    private int mTextStrokeAlpha = 0xff;
    /**
     * 字体描边的宽度
     */
    private float mTextStrokeWidth = 2;
    /**
     * 字体描边的颜色
     */
    private int mStrokeColor = 0;
    /**
     * 阴影的颜色
     */
    private int mShadowColor = 0;
    /**
     * 阴影的宽度
     */
    private float mShadowWidth = 2;
    /**
     * 背景色
     */
    private int mBGColor = 0;

    /**
     * 自动换行
     */
    private boolean bAutoWrap = true;
    /**
     * 字体大小
     */
    private float mFontSize = 14;
    /**
     * 整个输入框的位置
     */
    private RectF mTextRectF = new RectF(0.01f, 0.01f, 0.99f, 0.99f);

    /**
     * 逐帧动画帧
     */
    @Deprecated
    private transient SparseArray<FrameInfo> frameArray = new SparseArray<FrameInfo>();
    /**
     * Frames in ascending key order of the SparseArray given to setFrameArray; entry 0 is the
     * background image, and apply adds the remaining entries to the image child with their time
     * passed through MiscUtils.ms2s.
     */
    private ArrayList<FrameInfo> frameList = new ArrayList<FrameInfo>();
    /**
     * Replaced or refilled together with frameList in setFrameArray and handed to every
     * CaptionView built here.
     */
    private ArrayList<TimeArray> timeArrays = new ArrayList<TimeArray>();
    /**
     * 是否是拉伸模式
     */
    private boolean lashen = false;
    /**
     * 拉伸或者中间平铺
     */
    private boolean onlyone = false;
    /**
     * 中心点，百分比位置
     */
    private float[] centerPointF = new float[]{0.5f, 0.5f};
    /**
     * Deprecated and transient, yet still written to and read from the Parcel so the stream layout
     * stays aligned.
     */
    @Deprecated
    private transient PointF mPivotPointF = new PointF(0.5f, 0.5f);
    @Deprecated
    private transient Rect mTextRect = new Rect();
    @Deprecated
    private transient Rect mNinePitch = new Rect(1, 1, 2, 2);
    /**
     * 拉伸图片用到网格
     */
    private RectF mNinePitchF = new RectF(0.1f, 0.1f, 0.99f, 0.99f);
    private String mBgPath = null;
    /**
     * Reset to 0 by setFrameArray and kept only for the Parcel layout and copies.
     */
    @Deprecated
    private transient int pid = 0;
    private transient Object mTag;

    @Deprecated
    private float mScaleCaption;
    /**
     * Rotation handed to CaptionView; each child receives the negated, rounded value as its angle,
     * e.g. 30.6 becomes -31.
     */
    private float mRotateCaption;
    /**
     * Not parcelled; the copy constructor shares this reference and the player's, while copy()
     * leaves both null, so a copy needs setVirtualVideo before editCaptionMode or a project
     * update.
     */
    private transient BaseVirtual mVirtualVideo;
    private transient BaseVirtualView mPlayer;
    /**
     * Styled text preferred over mText by updateText; setText(String) clears it, and as a
     * transient field it is lost across the Parcel.
     */
    private transient CharSequence mCharSequence;
    /**
     * Set by apply and by drags while editing; once true, applyParams centers the caption on
     * mDisplayRectF instead of mShowRectF.
     */
    private boolean isMoved = false;
    /**
     * 字幕中心点，parent中的实际位置
     */
    private Point mImageCenterPoint = new Point();
    /**
     * Gate for updateCaption: nothing is pushed to the project until apply has produced children
     * at least once.
     */
    private boolean isApplyEd = false;

    /**
     * Flower mask; finalize recycles it, which is why copies receive a bitmap of their own.
     */
    private transient Bitmap mBitmap;
    /**
     * 花字中渐变色
     */
    private int[] mFlowerTextColor;
    /**
     * 花字中渐变色渐变的各个节点
     */
    private float[] mPosition;
    /**
     * 花字中渐变色渐变的中心颜色
     */
    private int mCenterColor;
    /**
     * 花字中渐变色渐变的外轮廓颜色
     */
    private int mOutermostColor;
    /**
     * Bubble color of the flower style, distinct from mBGColor, which setBackground uses for the
     * plain background color.
     */
    private int mBgColor;
    private int mBgStrokeColor;
    private int mBgNum;
    private float[] mBgDistance;
    private List<AnimationObject> mAnimationObjectList;
    private float mStartTimeline;
    private float mEndTimeline;
    /**
     * Stored as copies; the child objects receive the instances passed to the setters or to apply.
     */
    private CaptionAnimation mTextAnim;
    private CaptionAnimation mImageAnim;
    private String mText;
    /**
     * 字体文件绝对路径
     */
    private String mFontPath;
    /**
     * Stretch type forwarded to CaptionView as set by setFrameArray.
     */
    private int type;

    @Deprecated
    private transient int mTextHeight;

    @Override
    public String toString() {
        // Only the identity hash and the timeline range are printed.
        return "CaptionObject{" +
                ", hash=" + hashCode() +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                '}';
    }

    /**
     * Versioned streams begin with VER_TAG and a version number, and each version's fields are
     * read only when the stored version is at least that number. The blocks run from 8 down to 1
     * because writeToParcel writes the newest fields first. A stream without the tag is rewound to
     * the marker and read from the unversioned fields onward.
     */
    protected CaptionObject(Parcel in) {
        // Position saved so a stream written without the tag can be re-read from its start.
        int marker = in.dataPosition();
        // readString consumes the tag when present; in an untagged stream it swallows bytes of the
        // first float, hence the rewind in the else branch.
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            // The blocks follow writeToParcel's order from the newest down, e.g. a version 5
            // stream holds the 5, 4, 3, 2 and 1 blocks and then the common fields.
            if (ver >= 8) {
                mBackground = in.readByte() != 0;
                mBgColor = in.readInt();
                mBgStrokeColor = in.readInt();
                mBgNum = in.readInt();
                mBgDistance = in.createFloatArray();
            }
            if (ver >= 7) {
                // Fills the existing arrays in place, so the stored arrays have to match their
                // lengths of two.
                in.readFloatArray(centerPointF);
                in.readIntArray(mParentSize);
            }
            if (ver >= 6) {
                frameList = in.createTypedArrayList(FrameInfo.CREATOR);
            }
            if (ver >= 5) {
                mFlower = in.readByte() != 0;
                mFlowerTextColor = in.createIntArray();
                mPosition = in.createFloatArray();
                mCenterColor = in.readInt();
                mOutermostColor = in.readInt();
                // Mask bytes from bitmap2Bytes in writeToParcel, decoded back into a Bitmap here.
                byte[] data = in.createByteArray();
                mBitmap = BitmapUtils.bytes2Bitmap(data);
                mBlurMask = in.readByte() != 0;
            }
            if (ver >= 4) {
                mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
            }
            if (ver >= 3) {
                bAutoWrap = in.readByte() != 0;
            }
            if (ver >= 2) {
                mBackupListPointF = in.createTypedArrayList(PointF.CREATOR);
            }
            if (ver >= 1) {
                mShadowColor = in.readInt();
                mShadowWidth = in.readFloat();
                mBGColor = in.readInt();
            }
        } else {
            in.setDataPosition(marker);
        }

        // Shared tail that every stream carries, in the same order as the second half of
        // writeToParcel.
        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        mTextAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        mImageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        int temp = in.readInt();
        // -1 marks a null type; any other value indexes values(), so an out-of-range ordinal
        // throws ArrayIndexOutOfBoundsException.
        mCaptionType = temp == -1 ? null : CaptionType.values()[temp];

        mSizePoint = in.readParcelable(Point.class.getClassLoader());
        mDisplayRectF = in.readParcelable(RectF.class.getClassLoader());
        mScale = in.readFloat();
        mShowRectF = in.readParcelable(RectF.class.getClassLoader());
        mShowRect = in.readParcelable(Rect.class.getClassLoader());
        list = in.createTypedArrayList(CaptionLiteObject.CREATOR);
        mText = in.readString();
        mTextAlign = in.readInt();
        mIsShadow = in.readByte() != 0;
        mBold = in.readByte() != 0;
        mItalic = in.readByte() != 0;
        mTextColor = in.readInt();
        mTextColorAlpha = in.readInt();
        mTextStrokeAlpha = in.readInt();
        mTextStrokeWidth = in.readFloat();
        mStrokeColor = in.readInt();
        mFontSize = in.readFloat();
        mFontPath = in.readString();
        mTextRectF = in.readParcelable(RectF.class.getClassLoader());
        // Deprecated SparseArray still read to keep the stream aligned.
        frameArray = in.readSparseArray(FrameInfo.class.getClassLoader());
        // A fresh list is filled because readList appends to the list it is given.
        timeArrays = new ArrayList<>();
        in.readList(timeArrays, TimeArray.class.getClassLoader());
        type = in.readInt();
        lashen = in.readByte() != 0;
        onlyone = in.readByte() != 0;
        mPivotPointF = in.readParcelable(PointF.class.getClassLoader());
        mTextRect = in.readParcelable(Rect.class.getClassLoader());
        mTextHeight = in.readInt();
        mNinePitch = in.readParcelable(Rect.class.getClassLoader());
        mNinePitchF = in.readParcelable(RectF.class.getClassLoader());
        mBgPath = in.readString();
        pid = in.readInt();
        mScaleCaption = in.readFloat();
        mRotateCaption = in.readFloat();
        mImageCenterPoint = in.readParcelable(Point.class.getClassLoader());
        isApplyEd = in.readByte() != 0;
        isMoved = in.readByte() != 0;
        mStyleDisf = in.readFloat();
    }

    /**
     * Field initializers supply the defaults: centered white text, scale 1, auto wrap on, type sub
     * and center 0.5,0.5.
     */
    public CaptionObject() {
    }

    /**
     * 字幕实例所对应的可编辑属性
     *
     * @param copy object
     */
    public CaptionObject(CaptionObject copy) {
        // A null source leaves the defaults from the field initializers.
        if (copy == null) {
            return;
        }
        // Only the list is new; the AnimationObject elements are shared, and an empty source list
        // leaves this field null.
        if (copy.mAnimationObjectList != null && copy.mAnimationObjectList.size() > 0) {
            mAnimationObjectList = new ArrayList<>();
            mAnimationObjectList.addAll(copy.mAnimationObjectList);
        }
        bAutoWrap = copy.bAutoWrap;
        // Unlike copy(), the project and player references are shared here, so the new object can
        // enter edit mode right away.
        mVirtualVideo = copy.mVirtualVideo;
        mPlayer = copy.mPlayer;
        isMoved = copy.isMoved;
        // list is still empty at this point, so the setters only store copies of the animations;
        // the children copied below keep their own.
        setTextAnim(copy.mTextAnim);
        setImageAnim(copy.mImageAnim);
        mStartTimeline = copy.mStartTimeline;
        mEndTimeline = copy.mEndTimeline;
        // A null copy.mCaptionType is carried over as -1, matching how writeToParcel writes it.
        int sTemp = copy.mCaptionType == null ? -1 : copy.mCaptionType.ordinal();
        mCaptionType = sTemp == -1 ? null : CaptionType.values()[sTemp];
        mScale = copy.mScale;
        // set() writes into this object's own rect, so later edits of either object do not touch
        // the other.
        if (copy.mShowRectF != null) {
            mShowRectF.set(copy.mShowRectF);
        }
        if (copy.mShowRect != null) {
            mShowRect.set(copy.mShowRect);
        }
        mText = copy.mText;
        mTextAlign = copy.mTextAlign;
        mIsShadow = copy.mIsShadow;
        mBold = copy.mBold;
        mItalic = copy.mItalic;
        mTextColor = copy.mTextColor;
        mTextColorAlpha = copy.mTextColorAlpha;
        mTextStrokeAlpha = copy.mTextStrokeAlpha;
        mTextStrokeWidth = copy.mTextStrokeWidth;
        mStrokeColor = copy.mStrokeColor;
        mFontSize = copy.mFontSize;
        mFontPath = copy.mFontPath;
        mTextRectF = new RectF(copy.mTextRectF);
        // append re-keys the frames as 0..n-1 in their stored order, so the source keys are not
        // kept.
        frameArray = new SparseArray<>();
        if (copy.frameArray != null) {
            int size = copy.frameArray.size();
            for (int i = 0; i < size; i++) {
                frameArray.append(i, copy.frameArray.valueAt(i));
            }
        }
        timeArrays = new ArrayList<>();
        if (copy.timeArrays != null) {
            timeArrays.addAll(copy.timeArrays);
        }
        type = copy.type;
        lashen = copy.lashen;
        onlyone = copy.onlyone;
        // Array lengths are both 2, so the copy fills the whole array.
        System.arraycopy(copy.mParentSize, 0, mParentSize, 0, copy.mParentSize.length);
        System.arraycopy(copy.centerPointF, 0, centerPointF, 0, copy.centerPointF.length);
        if (copy.mTextRect != null) {
            mTextRect = new Rect(copy.mTextRect);
        }
        mTextHeight = copy.mTextHeight;
        if (copy.mNinePitch != null) {
            mNinePitch.set(copy.mNinePitch);
        }
        if (copy.mNinePitchF != null) {
            mNinePitchF.set(copy.mNinePitchF);
        }
        mBgPath = copy.mBgPath;
        pid = copy.pid;
        mScaleCaption = copy.mScaleCaption;
        mRotateCaption = copy.mRotateCaption;
        if (copy.mImageCenterPoint != null) {
            mImageCenterPoint = new Point(copy.mImageCenterPoint);
        }
        if (copy.mDisplayRectF != null) {
            mDisplayRectF.set(copy.mDisplayRectF);
        }
        mStyleDisf = copy.mStyleDisf;
        mCharSequence = copy.mCharSequence;
        mShadowColor = copy.mShadowColor;
        mShadowWidth = copy.mShadowWidth;
        mBGColor = copy.mBGColor;
        // Each point is a new PointF, so the two outlines can be edited separately.
        if (copy.mBackupListPointF != null) {
            int size = copy.mBackupListPointF.size();
            mBackupListPointF = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                PointF pointF = copy.mBackupListPointF.get(j);
                mBackupListPointF.add(new PointF(pointF.x, pointF.y));
            }
        }
        // copyMask gives the new object its own bitmap, because each object recycles its mask in
        // finalize.
        if (copy.mFlower) {
            setFlower(copy.mFlowerTextColor, copy.mPosition, copyMask(copy.mBitmap), copy.mCenterColor, copy.mOutermostColor, copy.mBlurMask, copy.mBackground, copy.mBgColor, copy.mBgStrokeColor, copy.mBgNum, copy.mBgDistance);
        }
        isApplyEd = copy.isApplyEd;
        // Children are deep-copied through CaptionLiteObject.copy, keeping the image-first order.
        if (this.list != null && copy.list != null) {
            this.list.clear();
            for (int i = 0; i < copy.list.size(); i++) {
                this.list.add(copy.list.get(i).copy());
            }
        }
        // FrameInfo elements are shared by reference; only the list is new.
        if (frameList != null && copy.frameList != null) {
            this.frameList.clear();
            for (int i = 0; i < copy.frameList.size(); i++) {
                this.frameList.add(copy.frameList.get(i));
            }
        }
        setParentSize(copy.mParentSize[0],copy.mParentSize[1]);
    }

    /**
     * 复制一份完整数据，并且fileIndex独立复制
     * 字幕的复制，本接口复制是独立一份的内存，而非android 以往的接口是将对象的position和状态复制
     *
     * @return 复制对象 ，与原对象无关联
     */
    public CaptionObject copy() {
        // Unlike the copy constructor, this leaves the project, player and view unset but carries
        // the output video size and deep-copies both animations.
        CaptionObject object = new CaptionObject();

        System.arraycopy(this.centerPointF, 0, object.centerPointF, 0, centerPointF.length);
        System.arraycopy(this.mParentSize, 0, object.mParentSize, 0, mParentSize.length);
        // Frame entries are shared by reference, as in the copy constructor.
        object.frameList.addAll(frameList);
        object.isApplyEd = isApplyEd;
        if (mAnimationObjectList != null && mAnimationObjectList.size() > 0) {
            object.mAnimationObjectList = new ArrayList<>();
            object.mAnimationObjectList.addAll(mAnimationObjectList);
        }
        object.bAutoWrap = bAutoWrap;
        object.mBGColor = mBGColor;
        object.mShadowColor = mShadowColor;
        object.mShadowWidth = mShadowWidth;

        object.mStrokeColor = mStrokeColor;
        object.mTextAlign = mTextAlign;
        object.mIsShadow = mIsShadow;
        object.mBold = mBold;
        object.mItalic = mItalic;
        object.mTextColor = mTextColor;
        object.mTextColorAlpha = mTextColorAlpha;
        object.mTextStrokeAlpha = mTextStrokeAlpha;
        object.mTextStrokeWidth = mTextStrokeWidth;
        object.mFontSize = mFontSize;
        object.mFontPath = mFontPath;
        object.mRotateCaption = mRotateCaption;
        object.mScaleCaption = mScaleCaption;
        object.mStyleDisf = mStyleDisf;
        object.type = type;
        object.lashen = lashen;
        object.onlyone = onlyone;
        object.isMoved = isMoved;
        // Each animation is rebuilt with the CaptionAnimation copy constructor so edits on one
        // caption do not reach the other.
        object.mTextAnim = mTextAnim == null ? null : new CaptionAnimation(mTextAnim);
        object.mImageAnim = mImageAnim == null ? null : new CaptionAnimation(mImageAnim);
        if (mShowRectF != null) {
            object.mShowRectF.set(mShowRectF);
        }
        if (mTextRectF != null) {
            object.mTextRectF.set(mTextRectF);
        }
        if (mNinePitchF != null) {
            object.mNinePitchF.set(mNinePitchF);
        }
        if (mImageCenterPoint != null) {
            object.mImageCenterPoint = new Point(mImageCenterPoint);
        }

        object.mStartTimeline = mStartTimeline;
        object.mEndTimeline = mEndTimeline;
        object.mScale = mScale;
        object.mOutVideoWidth = mOutVideoWidth;
        object.mOutVideoHeight = mOutVideoHeight;
        object.mDisplayRectF = new RectF(mDisplayRectF);
        object.mShowRect = new Rect(mShowRect);
        // Keys become 0..n-1 in stored order, the same re-indexing as in the copy constructor.
        if (frameArray != null) {
            int size = frameArray.size();
            for (int i = 0; i < size; i++) {
                object.frameArray.append(i, frameArray.valueAt(i));
            }
        }
        object.timeArrays.addAll(timeArrays);
        object.mCharSequence = mCharSequence;
        object.mText = mText;
        object.mBgPath = mBgPath;
        object.mCaptionType = mCaptionType;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                object.list.add(list.get(i).copy());
            }
        }
        if (mBackupListPointF != null) {
            int size = mBackupListPointF.size();
            object.mBackupListPointF = new ArrayList<>();
            for (int j = 0; j < size; j++) {
                PointF pointF = mBackupListPointF.get(j);
                object.mBackupListPointF.add(new PointF(pointF.x, pointF.y));
            }
        }
        // The mask bitmap goes through copyMask so the two objects never recycle the same Bitmap.
        if (mFlower) {
            object.setFlower(mFlowerTextColor, mPosition, copyMask(mBitmap), mCenterColor, mOutermostColor, mBlurMask, mBackground, mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
        }
        return object;
    }


    /**
     * 设置视频工程指引{@link BaseVirtual}
     * 以及工程实际预览的播放器{@link BaseVirtualView}
     * 获取父级容器的宽高，便于第一次确定字幕的原始大小
     *
     * @param virtualVideos 虚拟视频对象
     * @param virtualView   播放器{@link BaseVirtualView}
     */
    public void setVirtualVideo(BaseVirtual virtualVideos, BaseVirtualView virtualView) throws InvalidArgumentException {
        // Both fields are assigned before the null check, so a null argument replaces any earlier
        // binding before the exception is thrown.
        this.mVirtualVideo = virtualVideos;
        this.mPlayer = virtualView;
        if (mVirtualVideo == null || mPlayer == null) {
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        }
        // The parent size is read from the word layout's current size, which View reports as 0
        // before the first layout pass.
        this.setParentSize(mPlayer.getWordLayout().getWidth(), mPlayer.getWordLayout().getHeight());

    }

    /**
     * 一个parent 对应一个{@link CaptionObject},可以多个{@link CaptionObject}对应一个parent
     * @param width 宽
     * @param height 高
     */
    public void setParentSize(int width,int height){
        mParentSize[0] = width;
        mParentSize[1] = height;
    }

    /**
     * 获取caption对应的parent
     */
    public Point getParentSize(){
        // A new Point each call, so changing it does not move the caption.
        return new Point(mParentSize[0],mParentSize[1]);
    }

    /**
     * 设置文字动画
     */
    public void setTextAnim(CaptionAnimation textAnim) {
        // Only a list with an image and a text child gets the animation on its last entry; after a
        // single-frame apply the list is [image] and the text animation stays on this object only.
        this.mTextAnim = textAnim == null ? null : new CaptionAnimation(textAnim);
        int size = list.size();
        if (size >= 2) {
            list.get(size - 1).setCaptionAnimation(textAnim);
        }
    }

    /**
     * 请使用map{@link CaptionObject#setAnimList(List)} 来设置入场动画
     */
    public void setImageAnim(CaptionAnimation imageAnim) {
        // Index 0 is the image child whenever apply built one.
        this.mImageAnim = imageAnim == null ? null : new CaptionAnimation(imageAnim);
        if (list.size() >= 1) {
            list.get(0).setCaptionAnimation(imageAnim);
        }
    }

    /**
     * 设置动画列表，并应用到每个子对象
     *
     * @param anims 动画
     */
    public void setAnimList(List<AnimationObject> anims) {
        // A null argument becomes an empty list, so children get an empty animation list and
        // getAnimationObjectList is non-null afterwards; a non-null argument is stored without
        // copying.
        if (anims == null) {
            this.mAnimationObjectList = new ArrayList<>();
        } else {
            this.mAnimationObjectList = anims;
        }
        applyAnimList(this.mAnimationObjectList);
    }

    /**
     * Every child receives the same list instance.
     */
    private void applyAnimList(List<AnimationObject> anims) {
        if (anims == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setAnimationList(anims);
        }
    }

    /**
     * 获取动画列表
     *
     * @return 动画列表
     */
    public List<AnimationObject> getAnimationObjectList() {
        return mAnimationObjectList;
    }

    public CaptionType getCaptionType() {
        return mCaptionType;
    }

    public void setCaptionType(CaptionType captionType) {
        this.mCaptionType = captionType;
    }

    public boolean isEditing() {
        return mView != null;
    }

    /**
     * 进入编辑状态，允许旋转，移动，修改缩放值等
     */
    public void editCaptionMode() throws InvalidArgumentException {
        // Edit mode needs both bindings because the view is created from the player's context and
        // added to its word layout.
        if (mPlayer == null || mVirtualVideo == null) {
            throw new InvalidArgumentException("editCaptionMode   invalid  player. .");
        }
        // An existing view is closed without re-rendering before a new one is built from the
        // current fields.
        if (isEditing()) {
            quitEditCaptionMode(false);
        }
        // Recomputes mShowRect and centerPointF from the layout, so the view starts at the latest
        // region.
        applyParams();
        if (mView == null) {
            // Pixel center from fractions, e.g. 0.5 of a 1080-wide parent gives x = 540.
            mImageCenterPoint.set((int) (mParentSize[0] * (centerPointF[0])), (int) (mParentSize[1] * (centerPointF[1])));
            // Read before mView is assigned, so this is the stored mScale rather than a default
            // view value.
            float disf = getScale();//避免被缩放
            mView = new CaptionView(mPlayer.getContext(), 0,
                    getText(), getTextColor(), getFontFilePath(), mStyleDisf,
                    new Point(mParentSize[0], mParentSize[1]),
                    new Point(mImageCenterPoint),
                    (int) getFontSize(), mStrokeColor, mBgPath, type, mTextRectF, lashen, onlyone, frameList, timeArrays, mCaptionType, new PointF(centerPointF[0], centerPointF[1]), mNinePitchF, getAlignment(), new Rect(mShowRect), mTextColorAlpha, mTextStrokeAlpha, mTextStrokeWidth, mBold, mItalic, mIsShadow, mShadowColor, mShadowWidth, mBGColor, bAutoWrap, 0).setFrameArray(type, mTextRectF, frameList, timeArrays, lashen, onlyone, new PointF(centerPointF[0], centerPointF[1]), mNinePitchF, mShowRect, mStyleDisf, bAutoWrap, 0);
            updateText(mView);
            mView.setTextAlginTypeInvalidate(getAlignment());
            mView.setInputTextColor(getTextColor());
            mView.setDisf(disf);
            mView.setCenterUpdate(new Point(mImageCenterPoint));//初始化需要修改中心点
            mView.setRotateInvalidate(getRotateCaption());

            //方便改变颜色
            if (mFlower) {
                mView.setFlower(mFlowerTextColor, mPosition, mBitmap, mCenterColor, mOutermostColor, mBlurMask, mBackground, mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
            }
            // Adding the view to the player's word layout is what makes it visible for dragging.
            mPlayer.getWordLayout().addView(mView);
            // The view is tagged with this caption so code holding the view can reach its model.
            mView.setTag(this);
        }
    }

    /**
     * 在activity onresume 中调用，刷新编辑框
     */
    public void onResume() {
        // Redraws the edit box only while editing.
        if (mView != null) {
            mView.invalidate();
        }
    }

    public List<PointF> getListPoint() {
        if (mView != null) {
            return mView.getListPoint();
        }
        return mBackupListPointF;
    }

    public void updatePointFList(List<PointF> list) {
        this.mBackupListPointF = list;
    }

    public boolean isEdit() {
        return mIsEdit;
    }

    /**
     * mIsEdit becomes true even when the deletion is skipped for lack of bindings.
     */
    public void removeCaption() {
        mIsEdit = true;
        if (mVirtualVideo == null || mPlayer == null) {
            Log.e(TAG, "removeCaption: 没有绑定虚拟视频或播放器");
            return;
        }
        mVirtualVideo.deleteCaption(mPlayer, this);
    }

    /**
     * 退出文字编辑状态，内部进行移除view的调用
     */
    public void quitEditCaptionMode(boolean isUpdate) {
        quitEditCaptionMode(isUpdate, true);
    }

    /**
     * 退出编辑状态
     * 启用快速更新支持
     *
     * @param isUpdate 退出并更新数据，否则不进行真实生效
     * @param updateWM 启用快速更新
     */
    public void quitEditCaptionMode(boolean isUpdate, boolean updateWM) {
        // State is read back only while the word layout exists, so a missing layout keeps the
        // previous position, scale and text.
        if (mView != null && mPlayer != null) {
            if (mPlayer.getWordLayout() != null) {
                // saveDisplay must run first because the new center comes from mDisplayRectF, e.g.
                // view left 270 and right 810 in a 1080-wide parent give 0.25..0.75 and a center
                // of 0.5.
                saveDisplay();
                centerPointF[0] = mDisplayRectF.centerX();
                centerPointF[1] = mDisplayRectF.centerY();
                mImageCenterPoint.set((int) (mParentSize[0] * (centerPointF[0])), (int) (mParentSize[1] * (centerPointF[1])));
                mScale = mView.getDisf();
                mShadowColor = mView.getShadowColor();
                mCharSequence = mView.getText();
                mText = mCharSequence.toString();
                mFontPath = mView.getTTFlocal();
                mPlayer.getWordLayout().removeView(mView);
            } else {
                Log.e(TAG, "quitEditCaptionMode: >>wordlayout is null");
            }
        }
        // Runs even without a layout, so the outline is still backed up and the view is released.
        if (mView != null) {
            mBackupListPointF = mView.getListPoint();
            mView.recycle();
            mView = null;
        }
        // A true isUpdate re-renders through apply; any exception is printed and not rethrown.
        if (isUpdate) {
            try {
                apply();
                if (mPlayer != null)
                    mPlayer.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //更新默认数据到virtualVlog，刷新showrectf
            if (mVirtualVideo != null && updateWM) {
                updateCaption(mVirtualVideo);
            }
            if (mPlayer != null)
                mPlayer.refresh();
        }
    }

    /**
     * 用户保存编辑界面的坐标 ，注意坐标实际小于100%
     */
    private void saveDisplay() {
        // Adding 0f makes the later divisions floating point; view edges in pixels become
        // fractions, e.g. top 480 of a 1920-high parent gives 0.25.
        float w = mParentSize[0] + 0f;
        float h = mParentSize[1] + 0f;
        if (mView != null) {
            float l = mView.getLeft() / w;
            float t = mView.getTop() / h;
            float r = mView.getRight() / w;
            float b = mView.getBottom() / h;
            mDisplayRectF.set(l, t, r, b);
        }
    }

    /**
     * 保存此时视频中的坐标{@link #saveDisplay() }
     * 返回当前真实的显示
     *
     * @return caption的dis
     */
    public RectF getCaptionDisplayRectF() {
        // Outside edit mode saveDisplay changes nothing, so this returns a copy of the last stored
        // rect.
        saveDisplay();
        return new RectF(mDisplayRectF);
    }

    /**
     * While editing this also syncs mScale from the view.
     */
    public float getScale() {
        if (mView != null) {
            mScale = mView.getDisf();
        }
        return mScale;
    }

    /**
     * 设置字幕的缩放
     *
     * @param disf 默认为1，编辑框内tag有效
     */
    public void setScale(float disf) {
        // Stored even without a view so the next editCaptionMode or apply uses it.
        this.mScale = disf;
        if (mView != null) {
            mView.setDisf(disf);
        }
    }

    /**
     * 偏移scale,注意：请在界面将框选好
     */
    public void offSetScale(float disf) {
        // Only the live view is shifted; mScale catches up the next time getScale reads the view,
        // and 0 is ignored.
        if (disf != 0) {
            if (mView != null) {
                mView.offsetScale(disf);
            }
        }
    }

    /**
     * SEO elements are recycled, the map is cleared and unbound, and the children are dropped; the
     * flower mask is left for finalize.
     */
    public void recycle() {//非编辑态调用进行
        if (getBindInternalObject() != null) {
            for (Map.Entry<String, List<SEO>> entry : getBindInternalObject().entrySet()) {
                if (entry != null) {
                    final List<SEO> seoList =
                            entry.getValue();
                    for (SEO seo : seoList) {
                        if (seo != null)
                            seo.recycle();
                    }
                }
            }
            getBindInternalObject().clear();
            bindInternalObject(null);
        }
        list.clear();
    }

    /**
     * 将数据应用到工程
     */
    public void apply() throws InvalidArgumentException {
        // Renders and pushes to the project in one step.
        apply(true);
    }

    /**
     * 生成配置
     *
     * @param update 是否更新到播放器中去
     */
    public void apply(boolean update) throws InvalidArgumentException {
        // isMoved is set so later applyParams calls keep the position from mDisplayRectF.
        mIsEdit = false;
        isMoved = true;
        final float width = mParentSize[0];
        final float height = mParentSize[1];
        float disf = getScale();
        // Pixel center from fractions, e.g. 0.5,0.25 on 1080x1920 gives 540,480.
        Point point = new Point((int) (centerPointF[0] * width), (int) (centerPointF[1] * height));
        CaptionLiteObject imageObj = null;
        CaptionLiteObject textObj = null;
        // With several frames the text is rendered alone, and an image child built from frame 0
        // copies the text child's rect, angle and time range so both stay aligned.
        if (frameList.size() > 1) {
            //设置字体的形式
            textObj = draw2PNG(point, disf, CaptionView.CaptionState.STATE_SAVE_TEXT, width, height);
            //2.逐添加文字和图片
            imageObj = new CaptionLiteObject(AppHandler.getAppContext(), frameList.get(0).path);
            imageObj.setShowRectF(new RectF(textObj.getShowRectF()));
            imageObj.setAngle(textObj.getAngle());
            imageObj.setTimelineRange(textObj.getTimelineStart(), textObj.getTimelineEnd());
            imageObj.setCaptionAnimation(mImageAnim);//重新设置图片动画
            //添加其余的图片
            for (int i = 1, size = frameList.size(); i < size; i++) {
                FrameInfo frameInfo = frameList.get(i);
                imageObj.addMediaFilePath(MiscUtils.ms2s(frameInfo.time), frameInfo.path);
            }
        } else if (frameList.size() == 1 && FileUtils.isExist(frameList.get(0).path)) {//仅仅图片
            imageObj = draw2PNG(point, disf, CaptionView.CaptionState.STATE_SAVE, width, height);
        }
        addSub(imageObj, textObj);
        // Animations are re-applied because addSub replaced every child.
        if (mAnimationObjectList != null && mAnimationObjectList.size() > 0) {
            applyAnimList(mAnimationObjectList);
        }
        // Set before updateCaption, which pushes nothing until this flag is true.
        isApplyEd = true;
        if (update && mVirtualVideo != null) {
            updateCaption(mVirtualVideo);
        }
    }

    /**
     * 绘制成最后的小png，不加载到资源管理器中
     *
     * @return sub
     */
    private CaptionLiteObject draw2PNG(Point point, float disf, CaptionView.CaptionState state, float videoW, float videoH) {
        // Built with the application context and never added to a layout, only to draw one bitmap.
        CaptionView captionView = new CaptionView(AppHandler.getAppContext(),
                0, getText(), getTextColor(), getFontFilePath(), mStyleDisf,
                new Point(mParentSize[0], mParentSize[1]), new Point(point),
                (int) getFontSize(), mStrokeColor, mBgPath, type, mTextRectF, lashen, onlyone, frameList, timeArrays, mCaptionType, new PointF(centerPointF[0], centerPointF[1]), mNinePitchF,
                getAlignment(), new Rect(mShowRect), mTextColorAlpha,
                mTextStrokeAlpha, mTextStrokeWidth, mBold, mItalic, mIsShadow, mShadowColor, mShadowWidth, mBGColor, bAutoWrap, 0);
        captionView.setSaveState(state);
        captionView.setFrameArray(type, mTextRectF, frameList, timeArrays, lashen, onlyone, new PointF(centerPointF[0], centerPointF[1]), mNinePitchF, mShowRect, mStyleDisf, bAutoWrap, 0);
        updateText(captionView);
        captionView.setTextAlginTypeInvalidate(getAlignment());
        captionView.setInputTextColor(getTextColor());
        captionView.setDisf(disf);
        captionView.setCenterUpdate(point);
        captionView.setRotateInvalidate(getRotateCaption());
        if (mFlower) {
            captionView.setFlower(mFlowerTextColor, mPosition, mBitmap, mCenterColor, mOutermostColor, mBlurMask, mBackground, mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
        }
        // Position of the off-screen view in parent pixels, e.g. left 270 of a 1080-wide parent.
        Rect rect = new Rect(captionView.getLeft(), captionView.getTop(),
                captionView.getRight(), captionView.getBottom());
        //更新显示区域
        mDisplayRectF.set(rect.left / videoW, rect.top / videoH, rect.right / videoW, rect.bottom / videoH);
        boolean isSetText = state == CaptionView.CaptionState.STATE_SAVE_TEXT;
        Rect newRect = new Rect();
        // newRect is used afterwards as the offset and size of the saved bitmap inside the view's
        // bounds.
        Bitmap bitmap = captionView.save(newRect);
        mBackupListPointF = captionView.getListPoint();
        captionView.recycle();
        int left = rect.left + newRect.left;
        int top = rect.top + newRect.top;
        // Example: rect.left 270, newRect.left 10 and width 500 in a 1080-wide video give left
        // 280/1080 ≈ 0.259 and right 780/1080 ≈ 0.722.
        RectF rectF = new RectF(left / videoW, top / videoH, (left + newRect.width()) / videoW, (top + newRect.height()) / videoH);
        return createSubObject(bitmap, rect, isSetText, videoW, videoH, rectF);

    }


    private CaptionLiteObject createSubObject(Bitmap bitmap, Rect rect, boolean isSetText, float videoW, float videoH, RectF area) {
        //根据图片大小进行处理
        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, maxWH);
        // Encoding happens before both bitmaps are recycled below, so the caller's bitmap cannot
        // be used after this returns.
        byte[] bytes = BitmapUtils.bitmap2Bytes(scaledBitmap);
        CaptionLiteObject liteObject = new CaptionLiteObject(bytes, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        liteObject.setTimelineRange(getTimelineStart(), getTimelineEnd());

        // Recycled only when scaling produced a different instance, since the original is recycled
        // on the next line anyway.
        if (scaledBitmap != bitmap) {
            scaledBitmap.recycle();
        }
        bitmap.recycle();//一旦转换成功
        RectF rectF = new RectF();
        // In KEEP_ASPECTRATIO_EXPANDING mode the area is mapped into the padded output frame;
        // otherwise it is used as is.
        if (mPlayer != null && mPlayer.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            initExpadding(rectF, rect, videoW, videoH, area);
        } else {
            rectF.set(area);
        }

        // The text child gets the text animation, every other child the image animation.
        if (isSetText) {
            //设置字幕动画
            liteObject.setCaptionAnimation(mTextAnim);
        } else {
            liteObject.setCaptionAnimation(mImageAnim);
        }
        liteObject.setShowRectF(rectF);
        liteObject.setAngle(-Math.round(mRotateCaption));
        return liteObject;
    }

    /**
     * 按输出视频宽高比换算扩展模式下的显示区域
     */
    private void initExpadding(RectF rectF, Rect rect, float videoW, float videoH, RectF rectF2) {

        int addPixW = 0;
        int addPixH = 0;
        // A manual size from setNewPreviewSize wins; otherwise the preview size is read once and
        // kept.
        if (mOutVideoWidth == 0 || mOutVideoHeight == 0) {//未手动获取
            mOutVideoWidth = mPlayer.getPreviewWidth();
            mOutVideoHeight = mPlayer.getPreviewHeight();
        }
        float dRatio = (mOutVideoWidth) / (mOutVideoHeight + 0f);
        // Exact float equality: only identical aspect ratios skip the conversion.
        if (dRatio == videoW / (videoH + 0f)) {
            rectF.set(rectF2);
        } else {
            float newWidth = videoW;
            float newHeight = videoH;
            // The side with the larger scale stays fixed and the other grows, e.g. a 1080x1080
            // video in a 1080x1920 output: ratio 0.5625, 1 >= 0.5625, so newHeight = 1080 / 0.5625
            // = 1920.
            if (videoW / (mOutVideoWidth + 0f) >= videoH / (mOutVideoHeight + 0f)) {//视屏宽度大
                newHeight = videoW / dRatio;
            } else {
                newWidth = dRatio * videoH;
            }
            // Half the growth pads each side, e.g. (1920 - 1080) / 2 = 420 pixels on top and
            // bottom.
            addPixW = (int) ((newWidth - videoW) / 2f);
            addPixH = (int) ((newHeight - videoH) / 2f);
            if (addPixW > 0 || addPixH > 0) {
                // Example: top 0.25 of 1080 = 270, plus 420 is 690, and 690 / 1920 ≈ 0.359 in the
                // output frame.
                Rect row = new Rect((int) (rectF2.left * videoW) + addPixW,
                        (int) (rectF2.top * videoH) + addPixH,
                        (int) (rectF2.right * videoW) + addPixW,
                        (int) (rectF2.bottom * videoH) + addPixH);
                rectF.set(row.left / newWidth, row.top / newHeight, row.right / newWidth, row.bottom / newHeight);
            } else {
                rectF.set(rectF2);
            }
        }
    }

    /**
     * 获得框内的图片和花字
     *
     * @return .
     */
    public ArrayList<CaptionLiteObject> getList() {
        // Returns the live list, so changes made by the caller affect this caption.
        return list;
    }

    /**
     * The image child is added before the text child, which setImageAnim and setTextAnim rely on.
     */
    private void addSub(CaptionLiteObject sub, CaptionLiteObject textSub) {
        list.clear();
        if (sub != null)
            list.add(sub);
        if (textSub != null)
            list.add(textSub);
    }

    /**
     * 当前是PNG 格式
     */
    public void moveToDraft(String dir) {
        // Each child is replaced by its moved counterpart, and the old file is deleted only when
        // the path is non-empty, the move returned an object and the path changed.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            CaptionLiteObject obj = list.get(i);
            String path = obj.getPath();//清除前一个path
            obj = obj.moveToDraft(dir);
            list.set(i, obj);
            if (!TextUtils.isEmpty(path) && obj != null && !path.equals(obj.getPath())) {
                FileUtils.deleteAll(path);//删除移动之前的
            }
        }
    }

    /**
     * disPlay中的坐标都是百分比 因此得乘以后计算
     *
     * @return width
     */
    private int getWordLayoutWidth() {
        // Returns 0 without a player or layout, which turns the fractional conversions in
        // applyParams and setCenter into 0.
        int w = 0;
        if (mPlayer != null) {
            View view = mPlayer.getWordLayout();
            if (view != null) {
                w = view.getWidth();
            }
        }
        return w;
    }

    private int getWordLayoutHeight() {
        int h = 0;
        if (mPlayer != null) {
            View view = mPlayer.getWordLayout();
            if (view != null) {
                h = view.getHeight();
            }
        }
        return h;
    }

    /**
     * Refreshes the project by default.
     */
    public void setTimelineRange(float start, float end) {
        setTimelineRange(start, end, true);
    }

    /**
     * 设置此coption的显示时间范围
     *
     * @param start       s
     * @param end         e
     * @param autoRefresh 是否刷新
     */
    public void setTimelineRange(float start, float end, boolean autoRefresh) {
        // An unchanged range is a no-op; otherwise each child gets the same range, and the refresh
        // reaches the project only once apply has run.
        if (this.mStartTimeline != start || this.mEndTimeline != end) {
            this.mStartTimeline = start;
            this.mEndTimeline = end;
            if (list != null) {
                for (int i = 0, size = list.size(); i < size; i++) {
                    list.get(i).setTimelineRange(mStartTimeline, mEndTimeline);
                }
                if (autoRefresh) {
                    updateCaption(mVirtualVideo);
                }
            }
        }


    }

    public float getTimelineStart() {
        return mStartTimeline;
    }

    public float getTimelineEnd() {
        return mEndTimeline;
    }


    /**
     * Clearing mCharSequence makes updateText use this plain text; null becomes an empty string.
     */
    public void setText(String text) {
        this.mCharSequence = null;
        this.mText = text == null ? "" : text;
        if (mView != null) {
            mView.setInputText(mText);
        }
    }

    /**
     * 开启花字
     * <p>需要先设置花字属性{@link #setFlower(int[], float[], Bitmap, int, int, boolean,
     * boolean, int, int, int, float[])}</p>
     */
    public void setFlower(boolean isFlower) {
        // Only toggles the style; the colors and mask come from the full setFlower.
        this.mFlower = isFlower;
        if (mView != null) {
            mView.setFlower(mFlower);
        }
    }


    /**
     * 设置花字样式
     *
     * @param textColor     渐变色
     * @param pos           渐变起点到终点百分比
     * @param maskBmp       遮罩图片
     * @param centerC       渐变色的中心颜色
     * @param outermostC    渐变色的外轮廓颜色
     * @param mask          高斯模糊
     * @param isb           是否开启背景
     * @param bgColor       泡泡颜色
     * @param bgStrokeColor 泡泡描边颜色
     * @param bgNum         多少个泡泡
     * @param bgdis         靠边界的坐标
     */
    public void setFlower(int[] textColor, float[] pos, Bitmap maskBmp, int centerC, int outermostC,boolean mask, boolean isb, int bgColor, int bgStrokeColor, int bgNum, float[] bgdis) {
        // The style is switched on and the mask stored by reference, so this caption recycles the
        // caller's bitmap when finalized.
        mFlower = true;
        mBitmap = maskBmp;
        mFlowerTextColor = textColor;
        mPosition = pos;
        mCenterColor = centerC;
        mOutermostColor = outermostC;
        mBlurMask = mask;
        mBackground = isb;
        mBgColor = bgColor;
        mBgStrokeColor = bgStrokeColor;
        mBgNum = bgNum;
        mBgDistance = bgdis;
        if (mView != null) {
            mView.setFlower(textColor, pos, maskBmp, centerC, outermostC, mask, isb, bgColor, bgStrokeColor, bgNum, bgdis);
        }
    }

    /**
     * Applies only while the flower style is on: one color at gradient positions 0 and 1 gives a
     * solid fill.
     */
    public void setFlowerColor(int color) {
        if (mFlower) {
            mFlowerTextColor = new int[]{color, color};
            mPosition = new float[]{0.0f, 1.0f};
            if (mView != null)
                mView.setFlowerColor(color);
        }
    }

    /**
     * Keeps the styled text for updateText and stores its plain string in mText; null becomes an
     * empty string.
     */
    public void setText(CharSequence text) {
        this.mCharSequence = text;
        if (mCharSequence != null) {
            mText = mCharSequence.toString();
        } else {
            mText = "";
        }
        if (mView != null) {
            mView.setInputText(text);
        }
    }

    public String getText() {
        return mText;
    }

    /**
     * 仅前面0，1，2三种对齐方式
     *
     * @param align 枚举值
     */
    public void setTextAlignment(int align) {
        // Clamping example: 5 becomes 2 and -1 becomes 0.
        mTextAlign = Math.max(TEXT_ALIGNMENT_LEFT, Math.min(TEXT_ALIGNMENT_RIGHT, align));
        if (mView != null) {
            mView.setTextAlginTypeInvalidate(getAlignment());
        }
    }

    private Layout.Alignment getAlignment() {
        Layout.Alignment sizeAlign = Layout.Alignment.ALIGN_CENTER;
        if (mTextAlign == TEXT_ALIGNMENT_LEFT) {
            sizeAlign = Layout.Alignment.ALIGN_NORMAL;
        } else if (mTextAlign == TEXT_ALIGNMENT_RIGHT) {
            sizeAlign = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return sizeAlign;
    }

    public int getTextAlignment() {
        return mTextAlign;
    }

    /**
     * 设置shadow 是否设置阴影
     *
     * @param b boolean
     */
    public void setShadow(boolean b) {
        // Like the other style setters, the field always changes and the view only while editing;
        // otherwise it takes effect at the next editCaptionMode or apply.
        mIsShadow = b;
        if (mView != null) {
            mView.setShadow(mIsShadow);
        }
    }

    public boolean getShadow() {
        return mIsShadow;
    }

    public void setBold(boolean b) {
        mBold = b;
        if (mView != null) {
            mView.setBold(mBold);
        }
    }

    public boolean getBold() {
        return mBold;
    }


    /**
     * 设置斜体
     */
    public void setItalic(boolean b) {
        mItalic = b;
        if (mView != null) {
            mView.setItalic(mItalic);
        }
    }

    public boolean getItalic() {
        return mItalic;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        if (mView != null) {
            mView.setInputTextColor(textColor);
        }
    }

    /**
     * @param alpha 字体颜色的Alpha
     */
    public void setTextColorAlpha(int alpha) {
        mTextColorAlpha = alpha;
        if (mView != null) {
            mView.setInputTextColorAlpha(alpha);
        }
    }

    /**
     * @param alpha 字体描边颜色的Alpha
     */
    public void setTextStrokeAlpha(int alpha) {
        mTextStrokeAlpha = alpha;
        if (mView != null) {
            mView.setInputTextStrokeAlpha(alpha);
        }
    }

    /**
     * @param strokeWidth 字体描边的宽度
     */
    public void setTextStrokeWidth(float strokeWidth) {
        mTextStrokeWidth = strokeWidth;
        if (mView != null) {
            mView.setInputTextStrokeWidth(strokeWidth);
        }
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * @return 字体颜色的Alpha
     */
    public int getTextColorAlpha() {
        return mTextColorAlpha;
    }

    /**
     * @return 字体描边颜色的Alpha
     */
    public int getTextStrokeAlpha() {
        return mTextStrokeAlpha;
    }

    /**
     * @return 字体描边的宽度
     */
    public float getTextStrokeWidth() {
        return mTextStrokeWidth;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        if (mView != null)
        {
            mView.setStrokeColor(color);
        }
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        if (mView != null) {
            mView.setShadowColor(color);
        }
    }

    /**
     * CaptionObject using autowrap display
     * @param autoWrap Open automatic line feed
     */
    public void setAutoWrap(boolean autoWrap) {
        // Not pushed to a live view; takes effect when the next CaptionView is built.
        this.bAutoWrap = autoWrap;
    }

    /**
     * Writes mBGColor, not the flower bubble color mBgColor.
     */
    public void setBackground(int color) {
        mBGColor = color;
        if (mView != null) {
            mView.setBGColor(color);
        }
    }

    public int getBackground() {
        return mBGColor;
    }

    public void setShadowWidth(float width) {
        // Only the upper bound is enforced, e.g. 35 becomes 20 while smaller values pass
        // unchanged.
        mShadowWidth = Math.min(width, 20);//最大值20
        if (mView != null) {
            mView.setShadowWidth(mShadowWidth);
        }
    }

    public float getShadowWidth() {
        return mShadowWidth;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    /**
     * Truncated to int where it is passed to CaptionView, e.g. 14.7 becomes 14.
     */
    private float getFontSize() {
        return mFontSize;
    }

    /**
     * 设置字体，如需生效必须和{@link #setText(String)}  配合使用
     *
     * @param ttfFilePath 字体本地路径
     */
    public void setFontByFilePath(String ttfFilePath) {
        // As the Javadoc notes, a live view takes the font path here, but the next setText is
        // needed for it to show.
        mFontPath = ttfFilePath;
        if (mView != null) {
            mView.setTTFLocal(mFontPath);
        }
    }

    /**
     * 获取逐帧动画素材列表
     *
     * @return 图片列表(时间，路径)
     */
    public SparseArray<FrameInfo> getFrameList() {
        // A new SparseArray keyed by frame time on each call; frames sharing a time keep only the
        // last one, and null comes back only when frameList is null.
        if (frameList != null) {
            SparseArray<FrameInfo> infoSparseArray = new SparseArray<>();
            for (FrameInfo info : frameList) {
                infoSparseArray.put(info.time, info);
            }
            return infoSparseArray;
        }
        return null;
    }

    /**
     * 获取逐帧动画时间线列表
     *
     * @return 时间列表
     */
    public ArrayList<TimeArray> getTimeList() {
        // A new list each call, so the caller cannot alter the stored time arrays.
        if (timeArrays != null) {
            return new ArrayList<>(timeArrays);
        }
        return null;
    }


    /**
     * 设置 {@link #applyParams()} 和 {@link #setFrameArray(int, RectF, RectF, SparseArray, ArrayList,
     * boolean, RectF, boolean)}中间的disf
     * 以适时更新
     */
    public void updateStyleDisf(float disf) {
        // Stored only; the value reaches a view when setFrameArray runs or the next one is built.
        this.mStyleDisf = disf;
    }

    /**
     * @return 获取文字输入位置百分比
     */
    public RectF getTextRectF() {
        // The live rect, so changing it moves the text area of later renders.
        return mTextRectF;
    }


    /**
     * 应用逐帧动画设置{@link #setFrameArray(int, RectF, RectF, SparseArray, ArrayList,
     * boolean, RectF, boolean, float)}
     *
     * @param type        拉伸类型，中点，还是全部填充{@link CaptionView}
     * @param showRect    显示区域百分比位置
     * @param textRect    文字输入框的显示区域，百分比
     * @param frameBEs    帧动画map
     * @param timeBEs     样式
     * @param isTensile   是否拉伸
     * @param pivotPointF 拉伸图片用到的网格
     * @param onlyone     拉伸或者中间平铺
     */
    @Deprecated
    public void setFrameArray(int type, RectF showRect, RectF textRect, SparseArray<FrameInfo> frameBEs,
                              ArrayList<TimeArray> timeBEs, boolean isTensile, RectF pivotPointF, boolean onlyone) throws InvalidArgumentException {
        // Uses the current mStyleDisf as the style scale.
        setFrameArray(type, showRect, textRect, frameBEs, timeBEs, isTensile, pivotPointF, onlyone, mStyleDisf);
    }

    /**
     * 设置不同样式下的图片拉伸框属性
     */
    public void setFrameArray(int type, RectF showRectF, RectF textRectF, SparseArray<FrameInfo> frameArray,
                              ArrayList<TimeArray> timeArrays, boolean lashen, RectF pivotPointF, boolean onlyone, float styleDisf) throws InvalidArgumentException {
        // Null rects or a null frame array are rejected before any state changes.
        if (showRectF == null || textRectF == null || frameArray == null) {
            throw new InvalidArgumentException("setFrameArray 参数不能为null");
        }
        if (showRectF.isEmpty() || textRectF.isEmpty() || frameArray.size() == 0) {
            throw new InvalidArgumentException("setFrameArray 参数异常");
        }
        // Stretch mode needs a non-empty nine-patch area.
        if (lashen && (pivotPointF == null || pivotPointF.isEmpty())) {
            throw new InvalidArgumentException("setFrameArray 拉伸区域异常");
        }
        pid = 0;
        // The style scale also becomes the current zoom, dropping any earlier scale.
        this.mScale = styleDisf;
        updateStyleDisf(styleDisf);
        mShowRectF = new RectF(showRectF);
        this.type = type;
        mTextRectF = new RectF(textRectF);
        mNinePitchF = new RectF(pivotPointF);
        // Frames are taken in ascending key order, and the first one becomes the background path.
        frameList = new ArrayList<>();
        if (frameArray != null) {
            for (int i = 0, size = frameArray.size(); i < size; i++) {
                frameList.add(frameArray.valueAt(i));
            }
        }
        if (frameList.size() > 0) {
            mBgPath = frameList.get(0).path;
        }
        // The parameter shadows the field, so this.timeArrays is the stored list being cleared and
        // refilled.
        if (this.timeArrays == null) {
            this.timeArrays = new ArrayList<>();
        } else {
            this.timeArrays.clear();
        }

        if (timeArrays != null) {
            for (int i = 0, size = timeArrays.size(); i < size; i++) {
                this.timeArrays.add(timeArrays.get(i));
            }
        }
        this.lashen = lashen;
        this.onlyone = onlyone;
        // The display rect is captured from the view before applyParams recomputes the centers
        // from it.
        saveDisplay();
        applyParams();
        if (mView != null) {
            // A live view receives the new frames and is re-centered from the recomputed
            // fractions.
            mView.setFrameArray(this.type, mTextRectF, frameList, this.timeArrays, this.lashen, this.onlyone, new PointF(centerPointF[0], centerPointF[1]), mNinePitchF, mShowRect, mStyleDisf, bAutoWrap, 0);
            //更新view中心点
            mImageCenterPoint = new Point((int) (mParentSize[0] * (centerPointF[0])), (int) (mParentSize[1] * (centerPointF[1])));
            mView.setCenterUpdate(new Point(mImageCenterPoint));//初始化需要修改中心点
        }
    }

    /**
     * 以单张图片设置帧动画
     */
    public void setFrameArray(int type, RectF showRectF, RectF textRectF, String path,
                              boolean isTensile, RectF pivotPointF, boolean onlyone, float styleDisf) throws InvalidArgumentException {
        // A single path becomes frame time 0 with no time arrays.
        SparseArray<FrameInfo> array = new SparseArray<>();
        array.put(0, new FrameInfo(0, path));
        setFrameArray(type, showRectF, textRectF, array, null, isTensile, pivotPointF, onlyone, styleDisf);

    }

    /**
     * 将所有参与Preivew的属性全部更新一次值到默认CaptionObject中！
     * The original
     */
    private void applyParams() {
        // Without a player nothing changes, since the layout size is unknown.
        if (mPlayer != null) {
            int picW = getWordLayoutWidth();
            int picH = getWordLayoutHeight();
            // Fractions to layout pixels, e.g. 0.3 of 1080 = 324 and 0.7 of 1920 = 1344.
            mShowRect = new Rect((int) (mShowRectF.left * picW), (int) (mShowRectF.top * picH), (int) (mShowRectF.right * picW), (int) (mShowRectF.bottom * picH));
            // Before any move, or with no usable display rect, the center comes from the style
            // region.
            if (!isMoved || mDisplayRectF == null || mDisplayRectF.isEmpty()) {
                centerPointF[0] = mShowRectF.centerX();
                centerPointF[1] = mShowRectF.centerY();
            } else {
                centerPointF[0] = mDisplayRectF.centerX();
                centerPointF[1] = mDisplayRectF.centerY();
            }
        }
    }

    public String getFontFilePath() {
        return mFontPath;
    }

    public boolean isLashen() {
        return lashen;
    }

    /**
     * 获取旋转角度
     *
     * @return 旋转角度
     */
    public float getRotateCaption() {
        return mRotateCaption;
    }

    /**
     * Stored always and drawn at once on a live view; children get it at the next apply or
     * setShowRectF.
     */
    public void rotateCaption(float rotateCaption) {
        this.mRotateCaption = rotateCaption;
        if (mView != null) {
            mView.setRotateInvalidate(rotateCaption);
        }
    }

    /**
     * 设置中心点 ，百分比位置
     *
     * @param point 0 ~ 1
     */
    public void setCenter(PointF point) {
        // The fractions are stored even when nothing else changes; example: 0.5,0.5 on a 1080x1920
        // layout gives 540,960.
        if (point != null) {
            int x = (int) (point.x * getWordLayoutWidth());
            int y = (int) (point.y * getWordLayoutHeight());
            centerPointF[0] = point.x;
            centerPointF[1] = point.y;
            //判断是否改变
            if (!mImageCenterPoint.equals(x, y)) {
                mImageCenterPoint.set(x, y);
                if (mView != null) {
                    isMoved = true;
                    mView.setCenterUpdate(new Point(mImageCenterPoint));
                }
            }
        }
    }

    /**
     * 获取展示的中心点
     *
     * @return 中心点
     */
    public PointF getCenter() {
        // A copy, so the caller cannot move the caption through it.
        return new PointF(centerPointF[0], centerPointF[1]);
    }

    /**
     * 更新显示框
     *
     * @param rectF 百分比
     */
    public void updateDisplayRectF(RectF rectF) {
        // Null or empty rects are ignored; otherwise the center follows the new rect.
        if (rectF != null && !rectF.isEmpty()) {
            this.mDisplayRectF.set(rectF);
            setCenter(new PointF(rectF.centerX(), rectF.centerY()));
        }
    }

    /**
     * 应用拖拽高效模式，如果是加载了动画元素，则进行特快刷新，减少日志
     * 更新字幕中心点，由{@link CaptionObject#setCenter(PointF)}设置
     */
    public void applyPosition() {
        applyPosition(false);
    }

    /**
     * 应用拖拽高效模式，如果是加载了动画元素，则进行特快刷新，减少日志
     * 更新字幕中心点，由{@link CaptionObject#setCenter(PointF)}设置
     *
     * @param isFastUpdate 是否fast快速更新
     */
    public void applyPosition(boolean isFastUpdate) {
        // With children present they are only repositioned; the fast path needs a bound map and
        // uses the project's extension.
        if (list != null && list.size() > 0) {
            if (isFastUpdate && mBindInternalObject != null) {
                mVirtualVideo.getExtVirtual().fastUpdateCaption(this);
            } else {
                updateCaption(mVirtualVideo);
            }
        } else {
            // Without children the caption is rendered from scratch, and failures are printed.
            try {
                apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置展示区域
     *
     * @param showRect 百分比位置
     */
    public void setShowRectF(RectF showRect) {
        // The display rect and center are updated first, even when the scale check below rejects
        // the change.
        updateDisplayRectF(showRect);
        if (list != null && list.size() > 0) {
            RectF old = getShowRectF();
            // Scale follows the width change, e.g. old width 0.4, new width 0.5 and scale 1 give
            // 1.25, which is within range.
            float disf = showRect.width() / old.width() * getScale();
            if (disf >= MIN_SCALE && disf <= MAX_SCALE) {
                setScale(disf);//重置scale
                for (CaptionLiteObject liteObject : list) {
                    liteObject.setShowRectF(showRect);
                    liteObject.setAngle(-Math.round(mRotateCaption));
                }
            } else {
                LogUtil.w(TAG, "setShowRectF: Zoom ratio is out of range :  " + disf);
            }
        } else {
            // Without children the caption is rendered with the new center.
            try {
                apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first child's rect once rendered, otherwise the current display rect.
     */
    public RectF getShowRectF() {
        if (list != null && list.size() > 0) {
            return list.get(0).getShowRectF();
        }
        return getCaptionDisplayRectF();
    }

    /**
     * 偏移中心点，百分比
     *
     * @param x x
     * @param y y
     */
    public void offSetCenter(float x, float y) {
        // Zero offsets are ignored; a live view moves by the pixel delta, e.g. x = 0.1 on a
        // 1080-wide parent is 108 pixels, while mImageCenterPoint keeps its old value.
        if (0 != x || 0 != y) {
            centerPointF[0] += x;
            centerPointF[1] += y;
            if (mView != null) {
                isMoved = true;
                mView.offSetCenter((int) (x * mParentSize[0]), (int) (y * mParentSize[1]));
            }
        }
    }

    /**
     * 内部专用，需先由{@link CaptionObject#apply()}应用到工程中
     * 方便用户随手动修改文字、动画等，保证和playView中的更新
     * {@link BaseVirtual#updateCaption(BaseVirtualView, CaptionObject)}
     *
     * @param virtualVideo {@link BaseVirtual}
     */
    public void updateCaption(BaseVirtual virtualVideo) {
        // The reference is stored even when null, and the project is updated only after apply with
        // a player bound.
        mVirtualVideo = virtualVideo;
        if (isApplyEd && mVirtualVideo != null && mPlayer != null) {
            mVirtualVideo.updateCaption(mPlayer, this);
        }
    }

    /**
     * Styled text wins over the plain string when both are present.
     */
    private void updateText(CaptionView captionView) {
        if (captionView == null) {
            return;
        }
        if (mCharSequence != null) {
            captionView.setInputText(mCharSequence);
        } else {
            captionView.setInputText(getText());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag and version lead so the Parcel constructor can tell versioned streams from older
        // ones.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        // Newest block first; a new field goes into a new leading block here, with a matching
        // check at the top of the Parcel constructor.
        dest.writeByte((byte) (mBackground ? 1 : 0));
        dest.writeInt(mBgColor);
        dest.writeInt(mBgStrokeColor);
        dest.writeInt(mBgNum);
        dest.writeFloatArray(mBgDistance);
        dest.writeFloatArray(centerPointF);
        dest.writeIntArray(mParentSize);
        dest.writeTypedList(frameList);
        dest.writeByte((byte) (mFlower ? 1 : 0));
        dest.writeIntArray(mFlowerTextColor);
        dest.writeFloatArray(mPosition);
        dest.writeInt(mCenterColor);
        dest.writeInt(mOutermostColor);
        // The mask is encoded as bytes and decoded back with BitmapUtils.bytes2Bitmap.
        byte[] data = BitmapUtils.bitmap2Bytes(mBitmap);
        dest.writeByteArray(data);
        dest.writeByte((byte) (mBlurMask ? 1 : 0));
        dest.writeTypedList(mAnimationObjectList);
        dest.writeByte((byte) (bAutoWrap ? 1 : 0));
        dest.writeTypedList(mBackupListPointF);
        dest.writeInt(mShadowColor);
        dest.writeFloat(mShadowWidth);
        dest.writeInt(mBGColor);
        // Common fields follow, in exactly the order the Parcel constructor reads them after its
        // versioned blocks.
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeParcelable(mTextAnim, flags);
        dest.writeParcelable(mImageAnim, flags);
        // -1 encodes a null type, matching the decoding in the Parcel constructor.
        dest.writeInt(mCaptionType == null ? -1 : mCaptionType.ordinal());
        dest.writeParcelable(mSizePoint, flags);
        dest.writeParcelable(mDisplayRectF, flags);
        dest.writeFloat(mScale);
        dest.writeParcelable(mShowRectF, flags);
        dest.writeParcelable(mShowRect, flags);
        dest.writeTypedList(list);
        dest.writeString(mText);
        dest.writeInt(mTextAlign);
        dest.writeByte((byte) (mIsShadow ? 1 : 0));
        dest.writeByte((byte) (mBold ? 1 : 0));
        dest.writeByte((byte) (mItalic ? 1 : 0));
        dest.writeInt(mTextColor);
        dest.writeInt(mTextColorAlpha);
        dest.writeInt(mTextStrokeAlpha);
        dest.writeFloat(mTextStrokeWidth);
        dest.writeInt(mStrokeColor);
        dest.writeFloat(mFontSize);
        dest.writeString(mFontPath);
        dest.writeParcelable(mTextRectF, flags);
        dest.writeSparseArray(frameArray);
        dest.writeList(timeArrays);
        dest.writeInt(type);
        dest.writeByte((byte) (lashen ? 1 : 0));
        dest.writeByte((byte) (onlyone ? 1 : 0));
        dest.writeParcelable(mPivotPointF, flags);
        dest.writeParcelable(mTextRect, flags);
        dest.writeInt(mTextHeight);
        dest.writeParcelable(mNinePitch, flags);
        dest.writeParcelable(mNinePitchF, flags);
        dest.writeString(mBgPath);
        dest.writeInt(pid);
        dest.writeFloat(mScaleCaption);
        dest.writeFloat(mRotateCaption);
        dest.writeParcelable(mImageCenterPoint, flags);
        dest.writeByte((byte) (isApplyEd ? 1 : 0));
        dest.writeByte((byte) (isMoved ? 1 : 0));
        dest.writeFloat(mStyleDisf);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The mask Bitmap is recycled when this object is finalized. copy() and the copy
            // constructor pass their own copy of the Bitmap to the new object through setFlower.
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Recycles only the flower mask; children and bound objects are handled by recycle().
     */
    private void release() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    /**
     * Keeps the source config and mutability; null stays null.
     */
    private static Bitmap copyMask(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
    }

}
