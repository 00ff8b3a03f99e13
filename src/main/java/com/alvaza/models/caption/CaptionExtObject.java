/*
 * Holds one caption's layout, text items, background frames, mask colour, timeline and animations,
 * and turns them into render objects for a BaseVirtual: CaptionLiteObject backgrounds, one mask
 * CaptionLiteObject and one LabelObject per text item. Rectangles are kept as fractions of
 * mParentSize and are turned into pixels only when labels are built. refresh drives each rebuild
 * in a fixed order (createCaptionLite, createMask, createLabel) and then hands the object to the
 * BaseVirtual; removeListLiteObject takes the previous objects back out. Most of these operations
 * do nothing until setVirtualVideo has attached a player and a view. The state survives a Parcel
 * round trip behind a tag and a version number.
 */
package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.Caption;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.model.IAnimationSet;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.AnimHelper;
import com.alvaza.utils.internal.AppHandler;
import com.alvaza.utils.internal.BroadcastManager;
import com.alvaza.utils.internal.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 与内部新架构 {@link CaptionSeo } 绑定
 */
public class CaptionExtObject extends Caption
        implements Parcelable, IAnimationSet<CaptionExtObject>, Pip {
    /**
     * Rebuilds instances through the Parcel constructor, which checks the version tag before
     * reading any field.
     */
    public static final Parcelable.Creator<CaptionExtObject> CREATOR = new Parcelable.Creator<CaptionExtObject>() {
        @Override
        public CaptionExtObject createFromParcel(Parcel source) {
            return new CaptionExtObject(source);
        }

        @Override
        public CaptionExtObject[] newArray(int size) {
            return new CaptionExtObject[size];
        }
    };
    /**
     * Together with mVirtualVideo, it must be non-null for refresh, applyZOrderOnTop,
     * cutoverCaption and removeListLiteObject to do any work.
     */
    private transient BaseVirtualView mPlayer;
    private transient BaseVirtual mVirtualVideo;
    // 归属于具体场景
    private transient Scene mApplyScene;
    /**
     * Caption box as fractions of mParentSize; the default is a box centred at (0.5, 0.5).
     */
    private RectF mShowRectF = new RectF(0.4f, 0.3f, 0.6f, 0.7f);
    // 相对于当前显示字幕背景的比例
    private RectF mCaptionLiteRectF = new RectF(0f, 0f, 1f, 1f);

    /**
     * 生成的文本数据对象
     */
    private final transient ArrayList<LabelObject> mLabelObjectList = new ArrayList<>();
    // 文字集合
    private ArrayList<CaptionItem> mCaptionItemList = new ArrayList<>();
    // 帧数据
    private ArrayList<CaptionLiteObject> mCaptionLiteList = new ArrayList<>();
    /**
     * Background frames; a non-empty list switches the caption into image-background mode (see
     * isCaptionLite), and each entry's time is in milliseconds.
     */
    private ArrayList<FrameInfo> mFrameList = new ArrayList<>();
    /**
     * Passed unchanged to the background object through setTimeList.
     */
    private ArrayList<TimeArray> mTimeList = new ArrayList<>();

    /**
     * An empty rectangle means no nine-patch stretching; refreshSize and createCaptionLite both
     * branch on isEmpty().
     */
    private final RectF mNinePatchRectF = new RectF();
    /**
     * Original background width and height; refreshSize divides them by mParentSize to turn them
     * into fractions of the parent.
     */
    private final float[] mOriginalSize = new float[2];
    // 文字在不是原始相对RectF区域
    private final RectF mOriginalTextRectF = new RectF();
    /**
     * Recomputed on every createMask call, so its stored value only mirrors the last build.
     */
    private final transient RectF mMaskRectF = new RectF(0, 0, 1, 1);
    // 字幕遮罩背景对象
    private transient CaptionLiteObject mMaskLiteObject;
    /**
     * Passed to renderers with its sign flipped and truncated to int.
     */
    private float mRotateCaption; // 旋转角度
    /**
     * Starts at 1x1, so the pixel conversions stay finite before setParentSize gives real values.
     */
    private Point mParentSize = new Point(1, 1);
    // 字幕时间轴
    protected float mStartTimeline;
    /**
     * Seconds; getRelativeLine subtracts the scene group's start, converted from milliseconds,
     * from mStartTimeline.
     */
    protected float mEndTimeline = 1f;
    /**
     * Entrance/exit animation; setNormalAnimate and setKeyAnimate keep it mutually exclusive with
     * mKeyFrameAnimateList.
     */
    private CaptionAnimation mNormalAnimate;
    /**
     * Applied to the mask object in createMask.
     */
    private float mMaskAlpha = 1f;
    /**
     * ARGB colour that also names the cached 1x1 mask PNG, so each colour gets its own file.
     */
    private int mMaskColor = 0;
    /**
     * Stored, copied and parcelled, but not passed to any render object here.
     */
    private float mOpacity = 1.0f;
    /**
     * 通过{@link CaptionExtObject#bindInternalObject(CaptionSeo)}绑定
     */
    private transient CaptionSeo mBindInternalObject;

    /**
     * 长宽比同比变化
     */
    private boolean mAutoSize = false;
    /**
     * mShowRectF with the mScale factor taken out around its centre; createLabel lays out text in
     * this unscaled box.
     */
    private final RectF mOriginShow = new RectF();
    /**
     * Ratio of the shown box to mOriginShow, set by refreshShowRectF or setScale.
     */
    private float mScale = 1f;

    // 逐帧动画
    private List<AnimationObject> mKeyFrameAnimateList;
    /**
     * Keys are animation types: 1 for entrance, 2 for exit (see setAdvanceAnimate).
     */
    private final HashMap<Integer, SimpleAnimation> mAdvanceAnimate = new HashMap<>();
    /**
     * 当前选择字幕对应{@link #mCaptionItemList}的下标.默认第一个下标为0，并且下标使用不大于当前文字集合{@link #mCaptionItemList#size()}
     */
    private int mIndex = 0;

    // 使用equals进行check
    private String mId;

    /**
     * 导出时相对预览尺寸的缩放比
     */
    private float mExportScale = 1f;

    /**
     * A fresh object gets a random UUID; copies keep it so they compare as the same caption.
     */
    public CaptionExtObject() {
        mId = UUID.randomUUID().toString();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * made on the other.
     */
    protected CaptionExtObject(Parcel in) {
        // Saved so the tag read can be undone when the parcel does not start with this class's
        // tag.
        int lastPos = in.dataPosition();
        String version_tag = in.readString();

        // Version 3 data adds mask colour and alpha, and version 2 adds the id; older data gets a
        // new UUID.
        if (VER_TAG.equals(version_tag)) {
            int version = in.readInt();
            if (version >= 3) {
                mMaskColor = in.readInt();
                mMaskAlpha = in.readFloat();
            }
            if (version >= 2) {
                mId = in.readString();
            } else {
                mId = UUID.randomUUID().toString();
            }
            mOriginShow.set((RectF) in.readParcelable(RectF.class.getClassLoader()));
            RectF originalTextRectF = in.readParcelable(RectF.class.getClassLoader());
            in.readFloatArray(mOriginalSize);
            RectF ninePatchRectF = in.readParcelable(RectF.class.getClassLoader());
            // setNinePatch copies into the final fields; a null nine-patch rectangle leaves both
            // it and the text rectangle zeroed.
            setNinePatch(ninePatchRectF, originalTextRectF, mOriginalSize[0], mOriginalSize[1]);

            mNormalAnimate = in.readParcelable(CaptionAnimation.class.getClassLoader());
            mKeyFrameAnimateList = in.createTypedArrayList(AnimationObject.CREATOR);
            // Fills the existing final map rather than replacing it.
            in.readMap(mAdvanceAnimate, getClass().getClassLoader());

            mCaptionLiteRectF = in.readParcelable(RectF.class.getClassLoader());
            mAutoSize = in.readByte() == 1;
            mShowRectF = in.readParcelable(RectF.class.getClassLoader());
            mCaptionItemList = in.createTypedArrayList(CaptionItem.CREATOR);
            mCaptionLiteList = in.createTypedArrayList(CaptionLiteObject.CREATOR);
            mFrameList = in.createTypedArrayList(FrameInfo.CREATOR);
            mTimeList = in.createTypedArrayList(TimeArray.CREATOR);
            mRotateCaption = in.readFloat();
            mParentSize = in.readParcelable(Point.class.getClassLoader());
            mStartTimeline = in.readFloat();
            mEndTimeline = in.readFloat();
            mScale = in.readFloat();
            mOpacity = in.readFloat();
        } else {
            // Rewinds to the saved position, so nothing counts as consumed and every field keeps
            // its default.
            in.setDataPosition(lastPos);
            mId = UUID.randomUUID().toString();
        }


    }

    /**
     * Deep-copies text items, background objects and animations, but shares the frame and time
     * entries and the player, video, scene and child-group references; labels and the mask build
     * rectangle are not copied.
     */
    public CaptionExtObject(CaptionExtObject copy) {
        // 使用拷贝对象进行库间传递下，方判断两个对象是一样的
        mId = copy.mId;
        mPlayer = copy.mPlayer;
        mVirtualVideo = copy.mVirtualVideo;
        mApplyScene = copy.mApplyScene;
        mChildGroup = copy.mChildGroup;
        mShowRectF.set(copy.getShowRectF());
        mCaptionLiteRectF.set(copy.mCaptionLiteRectF);
        mCaptionItemList.clear();
        if (copy.mCaptionItemList.size() > 0) {
            for (CaptionItem captionItem : copy.mCaptionItemList) {
                mCaptionItemList.add(captionItem.copy());
            }
        }

        // 每次使用都拷贝一份
        for (CaptionLiteObject liteObject : copy.getCaptionLiteList(false)) {
            mCaptionLiteList.add(liteObject.copy());
        }

        // 不用copy，这个字段除了保存无用
        mFrameList.addAll(copy.mFrameList);
        mTimeList.addAll(copy.mTimeList);

        mRotateCaption = copy.getRotateCaption();
        mParentSize.set(copy.mParentSize.x, copy.mParentSize.y);
        setTimeline(copy.getStartTimeline(), copy.getEndTimeline());
        mScale = copy.mScale;
        mOpacity = copy.mOpacity;
        if (copy.mNormalAnimate != null) {
            mNormalAnimate = copy.mNormalAnimate.copy();
        }
        if (copy.mKeyFrameAnimateList != null && copy.mKeyFrameAnimateList.size() > 0) {
            mKeyFrameAnimateList = new ArrayList<>();
            for (AnimationObject animationObject : copy.mKeyFrameAnimateList) {
                mKeyFrameAnimateList.add(animationObject.copy());
            }
        }
        if (copy.mAdvanceAnimate.size() > 0) {
            for (Map.Entry<Integer, SimpleAnimation> entry : copy.mAdvanceAnimate.entrySet()) {
                mAdvanceAnimate.put(entry.getKey(), entry.getValue().copy());
            }
        }
        mAutoSize = copy.mAutoSize;
        mIndex = copy.mIndex;
        // Routed through setNinePatch so a source with an empty nine-patch copies as zeroed
        // rectangles.
        setNinePatch(copy.mNinePatchRectF, copy.mOriginalTextRectF,
                copy.mOriginalSize[0], copy.mOriginalSize[1]);
        mOriginShow.set(copy.mOriginShow);
        mExportScale = copy.mExportScale;
        if (copy.mMaskLiteObject != null) {
            mMaskLiteObject = copy.mMaskLiteObject.copy();
        }
        mMaskRectF.set(copy.mMaskRectF);
        mMaskColor = copy.getMaskColor();
        mMaskAlpha = copy.getMaskAlpha();
    }

    /**
     * 归属哪个场景添加的对象
     *
     * @param scene Scene
     */
    public void setApplyScene(Scene scene) {
        mApplyScene = scene;
    }

    /**
     * 绑定内部对象
     *
     * @param captionSeo
     */
    public void bindInternalObject(CaptionSeo captionSeo) {
        mBindInternalObject = captionSeo;
    }

    public CaptionSeo getBindInternalObject() {
        return mBindInternalObject;
    }

    public CaptionExtObject copy() {
        return new CaptionExtObject(this);
    }

    /**
     * 立刻测量，以保障上层拿高度，否则默认情况会在{@link #refresh(boolean, boolean, boolean)}
     * 会在那之后调用才能准备测量好的高度
     */
    public void measureImmediately() {
        // Only the first label is measured, since the height a caller needs comes from it.
        if (mLabelObjectList.size() > 0) {
            mLabelObjectList.get(0).measureImmediately();
        }
    }

    /**
     * Same as the three-argument form, with the result always pushed to the BaseVirtual.
     */
    public void refresh(boolean style, boolean measuring) {
        refresh(style, measuring, true);
    }

    /**
     * 刷新字幕背景、遮罩和文本
     *
     * @param style     是否全部重建
     * @param measuring 是否测量
     * @param doUpdate  是否提交更新
     */
    public void refresh(boolean style, boolean measuring, boolean doUpdate) {
        // Detached objects are ignored; nothing is built without a player and view.
        if (mVirtualVideo == null || mPlayer == null) {
            return;
        }
        boolean newStyle = style;
        boolean onlyUpdate = false;

        // 按照内部规定，样式改变才更新字幕
        if (!style && (mFrameList.size() <= 0 || mCaptionLiteList.size() > 0) && mLabelObjectList.size() > 0) {
            onlyUpdate = true;
        } else {
            // Old objects are deleted from the BaseVirtual before the background list is replaced,
            // so they can still be found by their indices.
            removeListLiteObject();
            mCaptionLiteList.clear();
            if (mFrameList.size() > 0) {
                // All frames go into one background object, opened on the first frame's path, with
                // each frame time converted from milliseconds to seconds.
                CaptionLiteObject liteObject = new CaptionLiteObject(AppHandler.getAppContext(),
                        mFrameList.get(0).path);
                for (int i = 0; i < mFrameList.size(); i++) {
                    FrameInfo frameInfo = mFrameList.get(i);
                    liteObject.addMediaFilePath(MiscUtils.ms2s(frameInfo.time), frameInfo.path);
                }
                liteObject.setTimeList(mTimeList);
                mCaptionLiteList.add(liteObject);
            }
            // A rebuilt background forces labels to be rebuilt as a new style too.
            newStyle = true;
        }

        // Background first, then mask, then labels; each reads mShowRectF, mScale and mParentSize
        // as they stand now.
        createCaptionLite();
        createMask();
        createLabel(newStyle, measuring);
        if (doUpdate) {
            updateCaptionExtObject(onlyUpdate);
        }
    }

    /**
     * Resubmits without rebuilding, passing false so the BaseVirtual treats it as a full update.
     */
    public void applyZOrderOnTop() {
        if (mVirtualVideo == null || mPlayer == null) {
            return;
        }
        updateCaptionExtObject(false);
    }

    /**
     * @param newLabelObjectObject
     * @see #refresh(boolean, boolean) #applyZOrderOnTop() 调用
     */
    private void updateCaptionExtObject(boolean newLabelObjectObject) {
        // The flag tells the BaseVirtual whether only an update of already added objects is
        // needed.
        mVirtualVideo.updateCaptionExtObject(this, newLabelObjectObject);
    }

    /**
     * 按照当前文本对象，刷新自己字幕框大小，重点用于拉伸是工作
     */
    public void refreshSize() {
        refreshSize(true);
    }

    /**
     * 按照当前文本对象，刷新自己字幕框大小，重点用于拉伸是工作
     *
     * @param center 以中心缩放
     */
    public void refreshSize(boolean center) {
        // Uses only the first text item, and does nothing when auto-size is on or the list is
        // empty.
        if (mCaptionItemList.size() <= 0) {
            return;
        }
        CaptionItem captionItem = mCaptionItemList.get(0);
        if (!isAutoSize()) {
            RectF oldRectF = new RectF(mShowRectF);
            // Nine-patch sizing: the box is text size plus fixed margins. Example: original
            // 200x100, text rect (0.1,0.2,0.9,0.8), parent 1000x500, text size (0.3,0.1), scale 1.
            // Margins are 0.02 on left and right and 0.04 on top and bottom, so allW=0.34 and
            // allH=0.18, and the box becomes 0.34 x 0.18.
            if (mFrameList.size() > 0 && !mNinePatchRectF.isEmpty()) {
                float[] csize = captionItem.getSize(mScale, mParentSize.x, mParentSize.y);
                if (csize != null && csize[0] > 0 && csize[1] > 0) {
                    final float defaultLeft = mOriginalSize[0] * mOriginalTextRectF.left / mParentSize.x;
                    final float defaultRight = mOriginalSize[0] * (1.0f - mOriginalTextRectF.right) / mParentSize.x;
                    final float defaultTop = mOriginalSize[1] * mOriginalTextRectF.top / mParentSize.y;
                    final float defaultBottom = mOriginalSize[1] * (1.0f - mOriginalTextRectF.bottom) / mParentSize.y;

                    float allW = defaultLeft + defaultRight + csize[0] / mScale;
                    float allH = defaultTop + defaultBottom + csize[1] / mScale;

                    // Despite their names, right and bottom are the share of the box taken by
                    // text: 1-0.04/0.34≈0.882 and 1-0.08/0.18≈0.556 in the example.
                    float right = 1.0f - (defaultLeft + defaultRight) / allW;
                    float bottom = 1.0f - (defaultTop + defaultBottom) / allH;

                    // csize is already scaled, so dividing by the text share grows margins with
                    // the scale as well.
                    float w = csize[0] / right;
                    float h = csize[1] / bottom;
                    mShowRectF.right = mShowRectF.left + w;
                    mShowRectF.bottom = mShowRectF.top + h;

                    // 按照设置的原始字体大小进行区域划分
                    float ll = defaultLeft / allW;
                    float tt = defaultTop / allH;
                    captionItem.setShowRect(new RectF(ll, tt, ll + right, tt + bottom));
                }
            } else {
                // Without frames or a nine-patch, the text item computes the new box itself.
                mShowRectF = captionItem.refreshSize(mShowRectF, mScale, mParentSize.x, mParentSize.y);
            }
            // mOriginShow becomes the new box shrunk by 1/mScale around its own centre, before the
            // box is moved.
            Matrix matrix = new Matrix();
            matrix.postScale(1f / mScale, 1f / mScale, mShowRectF.centerX(), mShowRectF.centerY());
            matrix.mapRect(mOriginShow, mShowRectF);
            // Centred resizing keeps the old centre; otherwise the old left edge and vertical
            // centre are kept, so the box grows to the right.
            if (center) {
                mShowRectF.offset(oldRectF.centerX() - mShowRectF.centerX(),
                        oldRectF.centerY() - mShowRectF.centerY());
            } else {
                mShowRectF.offset(oldRectF.left - mShowRectF.left,
                        oldRectF.centerY() - mShowRectF.centerY());
            }

            // Rebuilds without measuring, because the size was just derived.
            refresh(false, false);
        }
    }

    public void refreshMeasuring() {
        // Auto-size captions skip measuring, since their box drives the size.
        refresh(false, !isAutoSize());
    }

    public void fixAsp() {
        if (!isAutoSize()) {
            refreshSize();
        }
    }

    public Scene getApplyScene() {
        return mApplyScene;
    }

    /**
     * 创建背景图
     */
    private void createCaptionLite() {
        // An empty background area falls back to the whole caption box.
        if (mCaptionLiteRectF.isEmpty()) {
            mCaptionLiteRectF.set(0, 0, 1f, 1f);
        }
        // Maps the background's fractional area into the caption box, giving parent fractions.
        RectF captionLiteRectF = outputRectF(mShowRectF, mCaptionLiteRectF);
        for (CaptionLiteObject liteObject : mCaptionLiteList) {
            RectF newRectF = new RectF(captionLiteRectF);
            // Either the normal animation or key frames are applied, never both; the other is
            // cleared on each background object.
            if (mNormalAnimate != null) {
                liteObject.setCaptionAnimation(mNormalAnimate);
                liteObject.setAnimationList(null);
            } else {
                liteObject.setCaptionAnimation(null);
                liteObject.setAnimationList(getCaptionLiteKeyAnim());
            }
            // Entrance and exit animations are applied on top, by type.
            if (existsAnimation()) {
                for (Map.Entry<Integer, SimpleAnimation> entry : mAdvanceAnimate.entrySet()) {
                    SimpleAnimation simpleAnimation = entry.getValue();
                    liteObject.setAnimation(entry.getKey(),
                            simpleAnimation.getAnimId(),
                            simpleAnimation.getDuration(),
                            simpleAnimation.getCycleDuration());
                }
            }

            if (!mNinePatchRectF.isEmpty()) {
                // Aspect of the background on screen, in pixels. Example: 0.4 x 0.2 of a 1000x500
                // parent gives 400/100 = 4, so the nine-patch width is 4 times the original
                // height.
                float aspect = (captionLiteRectF.width() * mParentSize.x) / (captionLiteRectF.height() * mParentSize.y);
                liteObject.setNinePatch(mNinePatchRectF, aspect * mOriginalSize[1], mOriginalSize[1]);
            } else {
                liteObject.setNinePatch(mNinePatchRectF, 0, 0);
            }
            liteObject.setAngle((int) -mRotateCaption);
            liteObject.setShowRectF(new RectF(newRectF));
            // 并且不为空的情况下设置生效，否则继承0时间轴
            if (getApplyScene() == null) {
                liteObject.setTimelineRange(mStartTimeline, mEndTimeline);
                continue;
            }
            float rLine = getRelativeLine();
            // The range is set only when rLine differs from this constant; otherwise the earlier
            // range stays. Example: start 5 s, end 8 s, group from 3000 ms gives rLine 2 and range
            // 2..5; a start of 2 s gives rLine -1 and range 0..2.
            if (rLine != -2.1474836E09F) {
                liteObject.setTimelineRange(Math.max(0, rLine), rLine + (mEndTimeline - mStartTimeline));
            }
        }
    }

    /**
     * 获取当前生成字幕/背景/动画时间相对于本身时间轴
     *
     * @return
     */
    private float getRelativeLine() {
        // Needs a scene whose ext scene and group are present; only called when getApplyScene() is
        // non-null.
        float line = MiscUtils.ms2s(getApplyScene().getExtScene().getMGroup().
                getTimelineFrom());
        return mStartTimeline - line;
    }

    private void createMask() {
        // The mask object is created only once per colour; setMaskColor and removeListLiteObject
        // clear it to force a new one.
        if (mMaskLiteObject == null) {
            String path = PathUtils.getAssetFileNameForSdcard("mask", mMaskColor + ".png");
            // The 1x1 colour bitmap is written only when the cached file is missing; a failed
            // write returns with no mask, and the next call tries again.
            if (!FileUtils.isExist(path)) {
                Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawColor(mMaskColor);
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, true, 100, path);
                } catch (Exception e) {
                    return;
                }
            }
            mMaskLiteObject = new CaptionLiteObject(path, 1, 1);
            // A newly created mask is registered with the BaseVirtual straight away.
            if (mVirtualVideo != null) {
                mVirtualVideo.updateCaptionMask(this);
            }
        }
        CaptionItem maskItem = getCaptionItem();
        // The mask is a band spanning far past the box in one direction and matching the box in
        // the other, centred on the box. Example: horizontal text in (0.4,0.3,0.6,0.7) gives
        // (-2,0,2,0.4), then after centring (-1.5,0.3,2.5,0.7).
        if (maskItem != null && maskItem.getVertical() == 1) {
            // 事实上使用(0,-0.5f,width,0.5f)无法撑满，所以使用2
            mMaskRectF.set(0, -2f, mShowRectF.width(), 2f);
        } else {
            mMaskRectF.set(-2f, 0f, 2f, mShowRectF.height());
        }
        mMaskRectF.offset(mShowRectF.centerX() - mMaskRectF.centerX(), mShowRectF.centerY() - mMaskRectF.centerY());
        mMaskLiteObject.setShowRectF(mMaskRectF);
        mMaskLiteObject.setAlpha(mMaskAlpha);

        // 旋转，动画使用当前字幕背景的动画
        if (mNormalAnimate != null) {
            mMaskLiteObject.setCaptionAnimation(mNormalAnimate);
            mMaskLiteObject.setAnimationList(null);
        } else {
            mMaskLiteObject.setCaptionAnimation(null);
            mMaskLiteObject.setAnimationList(getCaptionMaskKeyAnim());
        }
        // The mask rotates with the caption, using the same sign flip as the background.
        mMaskLiteObject.setAngle((int) -mRotateCaption);

        // 并且不为空的情况下设置生效，否则继承0时间轴
        if (getApplyScene() == null) {
            mMaskLiteObject.setTimelineRange(mStartTimeline, mEndTimeline);
            return;
        }
        // Same relative timeline rule as the background objects.
        float rLine = getRelativeLine();
        if (rLine != -2.1474836E09F) {
            mMaskLiteObject.setTimelineRange(Math.max(0, rLine), rLine + (mEndTimeline - mStartTimeline));
        }
    }

    /**
     * 创建文本
     */
    private void createLabel(boolean style, boolean measuring) {
        // Labels are always rebuilt from scratch; an empty item list leaves none.
        mLabelObjectList.clear();
        if (mCaptionItemList.size() <= 0) {
            return;
        }
        // 按照多个独立文本分别创建
        for (CaptionItem captionItem : mCaptionItemList) {
            RectF item = captionItem.getShowRect();
            // Pixel rectangle of the item inside the unscaled box. Example: item (0,0,1,1), origin
            // (0.4,0.3,0.6,0.7), parent 1000x500 gives (400,150,600,350).
            RectF labelRect = new RectF(
                    (item.left * mOriginShow.width() + mOriginShow.left) * mParentSize.x,
                    (item.top * mOriginShow.height() + mOriginShow.top) * mParentSize.y,
                    (item.right * mOriginShow.width() + mOriginShow.left) * mParentSize.x,
                    (item.bottom * mOriginShow.height() + mOriginShow.top) * mParentSize.y);

            float allTime = mEndTimeline - mStartTimeline;
            LabelObject labelObject = null;

            // 并且不为空的情况下设置生效
            if (getApplyScene() == null) {
                labelObject = captionItem.getLabelObject(mStartTimeline, mEndTimeline, labelRect, mAutoSize, style);
            } else {
                float rLine = getRelativeLine();
                if (rLine != -2.1474836E09F) {
                    // With a scene, no label is built when rLine equals the constant, so the item
                    // is skipped.
                    labelObject = captionItem.getLabelObject(Math.max(0, rLine), rLine + allTime, labelRect, mAutoSize, style);
                }
            }

            if (labelObject != null) {
                // The same item area, placed in the scaled box and kept as fractions.
                RectF lShowRectF = new RectF(mShowRectF.left + item.left * mShowRectF.width(),
                        mShowRectF.top + item.top * mShowRectF.height(),
                        mShowRectF.left + item.right * mShowRectF.width(),
                        mShowRectF.top + item.bottom * mShowRectF.height());

                // Rotation pivot as a fraction of the label box, placed at the caption centre.
                // Example: box 0.4..0.6, item left half 0.5..1 gives label 0.5..0.6 and targetX
                // ((0.5-0.55)+0.05)/0.1 = 0, the label's left edge.
                float targetX = ((mShowRectF.centerX() - lShowRectF.centerX()) + lShowRectF.width() / 2f) / lShowRectF.width();
                float targetY = ((mShowRectF.centerY() - lShowRectF.centerY()) + lShowRectF.height() / 2f) / lShowRectF.height();

                // Both item and caption angles are negated and summed, then truncated to int.
                int angle = (int) (-captionItem.getAngle() - mRotateCaption);
                labelObject.setShowAngle(angle, angle, new PointF(targetX, targetY));

                // Entrance and exit animations become filters on the item's filter list, using the
                // whole duration in milliseconds.
                if (existsAnimation()) {
                    ArrayList<VisualM.FilterParameters> filterList = captionItem.getFilterList();
                    AnimHelper.anim2FilterList(
                            filterList, this, MiscUtils.s2ms(allTime), true);
                    labelObject.setFilterType(filterList);
                }

                // 逐帧字体大小变化
                if (mNormalAnimate == null) {
                    labelObject.setKeyFrames(getLabelObjectKeyAnim(captionItem.getShowRect(), -captionItem.getAngle()));
                }

                // Export scale applies only when auto-size is off.
                labelObject.setScale(mAutoSize ? mScale : mScale * mExportScale);
                labelObject.enableMeasuring(measuring);
                labelObject.enableMaskForVisualM(mChildGroup);
                // Without a child group the position is absolute in pixels with a zero view size;
                // with one, it is relative to the group's starting rectangle.
                if (mChildGroup == null) {
                    labelObject.setViewSize(0, 0);
                    RectF showRect = fixShow(lShowRectF);
                    labelObject.setPosition(new PointF(showRect.left, showRect.top));
                } else {
                    // 获得当前显示的区域
                    Rect rect = mChildGroup.getShowRectangleStart();
                    labelObject.setViewSize(rect.width(), rect.height());
                    RectF showRect = fixShow(lShowRectF);
                    labelObject.setPosition(new PointF(showRect.left - rect.left, showRect.top - rect.top));
                }
                mLabelObjectList.add(labelObject);
            }
        }
    }

    /**
     * 归一化rectF
     *
     * @param src
     * @param dis
     * @return
     */
    private RectF outputRectF(RectF src, RectF dis) {
        // Maps the fractional rectangle dis into src. Example: dis (0.5,0,1,1) in src
        // (0.4,0.3,0.6,0.7) gives (0.5,0.3,0.6,0.7).
        return new RectF(dis.left * src.width() + src.left,
                dis.top * src.height() + src.top,
                dis.right * src.width() + src.left,
                dis.bottom * src.height() + src.top);
    }

    /**
     * Converts parent fractions to pixels; null passes through as null.
     */
    private RectF fixShow(RectF rectF) {
        if (rectF != null) {
            RectF showRectF = new RectF(rectF);
            showRectF.left *= mParentSize.x;
            showRectF.top *= mParentSize.y;
            showRectF.right *= mParentSize.x;
            showRectF.bottom *= mParentSize.y;
            return showRectF;
        } else {
            return null;
        }
    }

    private transient MGroup mChildGroup;

    /**
     * 当前选择下标是否有效
     *
     * @return
     */
    private boolean isSelect() {
        // Guards every access to the selected item, since setIndex and the parcel path can leave
        // mIndex beyond the list.
        return mIndex >= 0 && mIndex < mCaptionItemList.size();
    }

    /**
     * 通过逐帧实现背景动画
     *
     * @return
     */
    private List<AnimationObject> getCaptionLiteKeyAnim() {
        // Returns copies with rotation negated and the background area mapped into each key
        // frame's rectangle; null when there are no key frames, which clears the list on the
        // render object.
        if (mKeyFrameAnimateList != null && mKeyFrameAnimateList.size() > 0) {
            List<AnimationObject> animationObjects = new ArrayList<>();
            for (AnimationObject keyFrameEntry : mKeyFrameAnimateList) {
                AnimationObject keyFrameClone = keyFrameEntry.copy();
                keyFrameClone.setRotate(-keyFrameClone.getRotate());
                keyFrameClone.setRectPosition(outputRectF(keyFrameEntry.getRectPosition(), mCaptionLiteRectF));
                keyFrameClone.setAlpha(keyFrameClone.getAlpha());
                animationObjects.add(keyFrameClone);
            }
            return animationObjects;
        }
        return null;
    }

    /**
     * 通过逐帧实现遮罩动画
     *
     * @return
     */
    private List<AnimationObject> getCaptionMaskKeyAnim() {
        // Builds the same band as createMask around each key frame's rectangle, so the mask
        // follows the key frames.
        if (mKeyFrameAnimateList != null && mKeyFrameAnimateList.size() > 0) {
            List<AnimationObject> animationObjects = new ArrayList<>();
            for (AnimationObject keyFrameEntry : mKeyFrameAnimateList) {
                AnimationObject keyFrameClone = keyFrameEntry.copy();
                keyFrameClone.setRotate(-keyFrameClone.getRotate());
                RectF rectPosition = keyFrameEntry.getRectPosition();
                RectF showRectF = new RectF();
                CaptionItem maskItem = getCaptionItem();
                if (maskItem != null && maskItem.getVertical() == 1) {
                    // 事实上使用(0,-0.5f,width,0.5f)无法撑满，所以使用2
                    showRectF.set(0, -2, rectPosition.width(), 2);
                } else {
                    showRectF.set(-2, 0, 2, rectPosition.height());
                }
                showRectF.offset(rectPosition.centerX() - showRectF.centerX(), rectPosition.centerY() - showRectF.centerY());
                keyFrameClone.setRectPosition(showRectF);
                animationObjects.add(keyFrameClone);
            }
            return animationObjects;
        }
        return null;
    }

    /**
     * 逐帧字体大小处理
     *
     * @return
     */
    private List<VisualM.KeyFrame> getLabelObjectKeyAnim(RectF rect, int angle) {
        // Key frame time is converted from seconds to whole milliseconds; the item area is placed
        // in each key frame's rectangle, converted to pixels, and its top-left becomes the
        // position.
        if (mKeyFrameAnimateList != null && mKeyFrameAnimateList.size() > 0) {
            List<VisualM.KeyFrame> animationObjects = new ArrayList<>();
            for (AnimationObject keyFrameEntry : mKeyFrameAnimateList) {
                int at = (int) (keyFrameEntry.getAtTime() * 1000);
                // 原始的相对区域
                RectF rectPosition = keyFrameEntry.getRectPosition();

                // 变成作用到字幕上的区域
                rectPosition = outputRectF(rectPosition, rect);
                // 字幕内的区域
                rectPosition = fixShow(rectPosition);
                if (rectPosition != null) {
                    VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(at, new PointF(rectPosition.left,
                            rectPosition.top), mAutoSize ? keyFrameEntry.getScale() : keyFrameEntry.getScale() * mExportScale);
                    keyFrame.setShowAngle(angle - keyFrameEntry.getRotate());
                    // Alpha becomes a transparency percentage: a key frame alpha of 0.25 gives 75.
                    keyFrame.setAlpha((int) ((1f - keyFrameEntry.getAlpha()) * 100));
                    animationObjects.add(keyFrame);
                }
            }
            return animationObjects;
        }
        return null;
    }

    /**
     * 整个换新，包括内部的分镜特效等
     *
     * @param broadcastReceiver
     */
    public void cutoverCaption(BroadcastReceiver broadcastReceiver) {
        // Rebuilds labels with a new style and measuring, but only clears the background and mask;
        // they are rebuilt by a later refresh or getter.
        if (mVirtualVideo == null || mPlayer == null) {
            return;
        }
        removeListLiteObject();
        mCaptionLiteList.clear();
        // 粗体/倾斜等引起的大小变化，但仍无法达到渲染要求，也应该直接从外到内完全更新
        createLabel(true, true);
        registered(broadcastReceiver);
        updateCaptionExtObject(false);
    }

    /**
     * 对所有文字刷新字体大小
     *
     * @return 全部刷新成功返回true
     */
    public boolean refreshFontSize() {
        // Returns false for an empty list; every item is still refreshed after one fails.
        boolean ret = false;
        if (mCaptionItemList.size() > 0) {
            ret = true;
            for (CaptionItem captionItem : mCaptionItemList) {
                if (!captionItem.refreshFontSize()) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * 注册广播
     *
     * @param broadcastReceiver
     */
    public String registered(BroadcastReceiver broadcastReceiver) {
        // Registers on the selected item and returns its result, or null when the index is
        // invalid.
        if (isSelect()) {
            return mCaptionItemList.get(mIndex).registered(broadcastReceiver);
        }
        return null;
    }

    /**
     * 取消广播
     *
     * @param broadcastReceiver
     */
    public void unRegistered(BroadcastReceiver broadcastReceiver) {
        // Unregisters through the shared manager, whatever item the receiver was registered on.
        BroadcastManager.getInstance().unregisterReceiver(broadcastReceiver);
    }

    /**
     * 删除添加文本/图集合{@link #mCaptionLiteList}内数据，用于重置更新字幕前，必须操作
     */
    public void removeListLiteObject() {
        // Does nothing while detached, so lists are not cleared then.
        if (mVirtualVideo == null || mPlayer == null) {
            return;
        }
        // Deletes from the BaseVirtual only when something was built; the lists are cleared either
        // way.
        if (mLabelObjectList.size() > 0 || mCaptionLiteList.size() > 0) {
            // 先移除，避免发生变化后，索引没有找到
            mVirtualVideo.deleteSubtitleObject(this);
        }
        mLabelObjectList.clear();
        mCaptionLiteList.clear();
        // Dropping the mask forces createMask to create and register a new one.
        mMaskLiteObject = null;
    }

    public void reset() {
        // The data lists below are cleared even when detached; rectangles, animations and timeline
        // are kept.
        removeListLiteObject();
        mLabelObjectList.clear();
        mCaptionItemList.clear();
        mCaptionLiteList.clear();
        mFrameList.clear();
        mTimeList.clear();
    }

    /**
     * 新添加文字样式
     *
     * @param object
     */
    public void addLabel(CaptionItem object) {
        mCaptionItemList.add(object);
    }

    /**
     * 把生成的图片数据移到草稿箱
     *
     * @param parHomePath
     */
    public void moveToDraft(String parHomePath) {
        // Each background object is replaced by its draft version, and the old file is deleted
        // only when its path changed and a new object was returned.
        int size = mCaptionLiteList.size();
        for (int i = 0; i < size; i++) {
            CaptionLiteObject object = mCaptionLiteList.get(i);
            String path = object.getPath();

            CaptionLiteObject newObject = object.moveToDraft(parHomePath);
            mCaptionLiteList.set(i, newObject);
            // 文件位置改变后删除原文件
            if (!(TextUtils.isEmpty(path) || newObject == null
                    || path.equals(newObject.getPath()))) {
                FileUtils.deleteAll(path);
            }
        }
    }

    public void setAutoSize(boolean auto) {
        mAutoSize = auto;
    }

    public void setTimeline(float startTimeline, float endTimeline) {
        mStartTimeline = startTimeline;
        mEndTimeline = endTimeline;
    }

    /**
     * 设置{@link #mShowRectF RectF}并修改对应缩放等参数
     *
     * @param rectF
     * @param scale 是否根据缩放调整之前的大小
     */
    public void refreshShowRectF(RectF rectF, boolean scale) {
        // A null or empty rectangle is ignored entirely.
        if (rectF != null && !rectF.isEmpty()) {
            mShowRectF.set(rectF);
            if (scale && !mOriginShow.isEmpty()) {
                // 此情况，这里是需要重新计算的
                if (isAutoSize() || mCaptionItemList.size() <= 0) {
                    mScale = mShowRectF.height() / mOriginShow.height();
                } else {
                    // 如果选择的是没有内容的提示，不修改之前的缩放因子
                    CaptionItem captionItem = mCaptionItemList.get(0);
                    String text = TextUtils.isEmpty(captionItem.getTextContent()) ?
                            captionItem.getHintContent() : captionItem.getTextContent();
                    if (TextUtils.isEmpty(text)) {
                        // With neither text nor hint, the box has already been updated but the old
                        // scale is kept.
                        return;
                    }
                    if (captionItem.getVertical() == 0) {
                        mScale = mShowRectF.height() / mOriginShow.height();
                    } else {
                        mScale = mShowRectF.width() / mOriginShow.width();
                    }
                }
            }
        }
    }

    /**
     * 设置旋转角度
     *
     * @param angle
     */
    public void setRotateCaption(float angle) {
        mRotateCaption = angle;
    }

    /**
     * 设置透明度
     *
     * @param opacity 0~1
     */
    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public void setText(String text) {
        if (isSelect()) {
            mCaptionItemList.get(mIndex).setTextContent(text);
        }
    }

    /**
     * 文本框选择下标, 在{@link #mCaptionItemList 字幕列表}中选择一个，不允许超过集合大小
     *
     * @param index 下标
     */
    public void setIndex(int index) {
        // Out-of-range indices are ignored, so the selection stays valid.
        if (index >= 0 && index < mCaptionItemList.size()) {
            mIndex = index;
        }
    }

    public void setParentSize(int width, int height, boolean export) {
        // Non-positive sizes are ignored, keeping the size used as the divisor non-zero.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (export) {
            // Computed against the previous width before it is overwritten. Example: preview 720
            // then export 1080 gives 1.5; a non-export size resets it to 1.
            mExportScale = width * 1.0f / mParentSize.x;
        } else {
            mExportScale = 1f;
        }
        mParentSize.set(width, height);
    }

    public void setCenter(PointF pointF) {
        if (pointF == null) {
            return;
        }
        if (!mShowRectF.isEmpty()) {
            // An empty box is not moved.
            mShowRectF.offset(pointF.x - mShowRectF.centerX(), pointF.y - mShowRectF.centerY());
        }
    }

    /**
     * 分镜数据
     *
     * @param frameList
     */
    public void setFrameArray(SparseArray<FrameInfo> frameList, ArrayList<TimeArray> timeLists) {
        // Null arguments just clear the lists; SparseArray values are added in key order.
        mFrameList.clear();
        mTimeList.clear();
        if (null != frameList) {
            final int size = frameList.size();
            for (int j = 0; j < size; j++) {
                mFrameList.add(frameList.valueAt(j));
            }
        }
        if (null != timeLists) {
            final int size = timeLists.size();
            for (int j = 0; j < size; j++) {
                mTimeList.add(timeLists.get(j));
            }
        }
    }

    /**
     * A null nine-patch leaves both rectangles zeroed and keeps the previous original size.
     */
    public void setNinePatch(RectF ninePatchRectF, RectF originalTextRectF, float originalW, float originalH) {
        mNinePatchRectF.set(0, 0, 0, 0);
        mOriginalTextRectF.set(0, 0, 0, 0);
        if (ninePatchRectF != null) {
            mNinePatchRectF.set(ninePatchRectF);
            mOriginalTextRectF.set(originalTextRectF);
            mOriginalSize[0] = originalW;
            mOriginalSize[1] = originalH;
        }
    }

    public void setOriginalRectF(RectF oShow, RectF show) {
        // The unscaled box is reset to empty unless a non-empty one is given; the shown box
        // changes only when a non-empty one is given.
        mOriginShow.set(0, 0, 0, 0);
        if (oShow != null && !oShow.isEmpty()) {
            mOriginShow.set(oShow);
        }
        if (show != null && !show.isEmpty()) {
            mShowRectF.set(show);
        }
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * 添加字幕入场 或者离场动画
     * 内部实现在{@link #createCaptionLite()}
     *
     * @param captionAnimation
     */
    public void setNormalAnimate(CaptionAnimation captionAnimation) {
        // Clearing the key frames keeps the two animation kinds exclusive.
        mNormalAnimate = captionAnimation;
        // 与逐帧动画互斥
        mKeyFrameAnimateList = null;
    }

    /**
     * 添加逐帧动画
     *
     * @param array
     */
    public void setKeyAnimate(List<AnimationObject> array) {
        // 必须置为null
        mNormalAnimate = null;
        // An empty or null array leaves an empty list, not null, so later callers see no key
        // frames.
        if (mKeyFrameAnimateList == null) {
            mKeyFrameAnimateList = new ArrayList<>();
        } else {
            mKeyFrameAnimateList.clear();
        }
        if (array != null && array.size() > 0) {
            mKeyFrameAnimateList.addAll(array);
        }
    }

    /**
     * Only types 1 and 2 are accepted; an id of 0 or less removes that type, and a negative
     * duration leaves the current entry unchanged.
     */
    public CaptionExtObject setAdvanceAnimate(int type, int animID, float tDuration, float cycleDuration) {
        // 仅支持入场(1)和离场(2)
        if (type == 1 || type == 2) {
            if (animID <= 0) {
                mAdvanceAnimate.remove(type);
            } else if (tDuration >= 0) {
                mAdvanceAnimate.put(type, new SimpleAnimation(animID, tDuration, false, cycleDuration));
            }
        }
        return this;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Returns the live rectangle, so changes made by callers move the caption.
     */
    public RectF getShowRectF() {
        return mShowRectF;
    }

    public CaptionItem getCaptionItem() {
        if (isSelect()) {
            return mCaptionItemList.get(mIndex);
        }
        return null;
    }

    public ArrayList<CaptionItem> getCaptionAll() {
        // New list with the same items, so callers cannot resize the internal list.
        return new ArrayList<>(mCaptionItemList);
    }

    public float getStartTimeline() {
        return mStartTimeline;
    }

    public float getEndTimeline() {
        return mEndTimeline;
    }

    /**
     * 旋转角度
     *
     * @return
     */
    public float getRotateCaption() {
        return mRotateCaption;
    }

    public String getText() {
        if (isSelect()) {
            return mCaptionItemList.get(mIndex).getTextContent();
        }
        return null;
    }

    public boolean isAutoSize() {
        return mAutoSize;
    }

    public boolean isCaptionLite() {
        return mFrameList.size() > 0;
    }

    public int getIndex() {
        return mIndex;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * 未缩放时的显示区域
     *
     * @return 未缩放时的显示区域
     */
    public RectF getOriginShow() {
        // Live rectangle, like getShowRectF.
        return mOriginShow;
    }

    public CaptionAnimation getNormalAnimate() {
        if (mNormalAnimate != null) {
            // Returns a copy, so caller changes do not reach this caption.
            return mNormalAnimate.copy();
        }
        return null;
    }

    public List<AnimationObject> getKeyFrameAnimateList() {
        if (mKeyFrameAnimateList != null) {
            return new ArrayList<>(mKeyFrameAnimateList);
        }
        return null;
    }


    /**
     * With frames, style builds a background when none exists; any background object that already
     * has a non-empty show rectangle forces createCaptionLite. Without frames the list is returned
     * untouched.
     */
    public ArrayList<CaptionLiteObject> getCaptionLiteList(boolean style) {
        if (mFrameList != null && mFrameList.size() > 0) {
            boolean value = false;
            if (style && mCaptionLiteList.size() <= 0) {
                CaptionLiteObject liteObject = new CaptionLiteObject(AppHandler.getAppContext(),
                        mFrameList.get(0).path);
                for (int i = 0; i < mFrameList.size(); i++) {
                    FrameInfo frameInfo = mFrameList.get(i);
                    liteObject.addMediaFilePath(MiscUtils.ms2s(frameInfo.time), frameInfo.path);
                }
                liteObject.setTimeList(mTimeList);
                mCaptionLiteList.add(liteObject);
            }

            for (CaptionLiteObject liteObject : mCaptionLiteList) {
                if (liteObject.getShowRectF() != null && !liteObject.getShowRectF().isEmpty()) {
                    value = true;
                    break;
                }
            }
            if (value) {
                style = true;
            }
            if (style) {
                createCaptionLite();
            }
        }
        return mCaptionLiteList;
    }

    /**
     * 此方法不会更新字幕
     *
     * @return
     * @see #getCaptionLiteList(boolean)
     */
    public ArrayList<CaptionLiteObject> getCaptionLiteList() {
        return mCaptionLiteList;
    }

    public ArrayList<LabelObject> getLabelObjectList(boolean style) {
        if (style) {
            // Rebuilds labels as a new style but without measuring.
            createLabel(true, false);
        }
        return mLabelObjectList;
    }

    public CaptionLiteObject getMaskLiteObject(boolean style) {
        if (style) {
            // May still return null when writing the mask file failed.
            createMask();
        }
        return mMaskLiteObject;
    }

    /**
     * 判断当前是否有字幕参与Mask处理
     *
     * @return
     */
    public boolean isTransparent() {
        // True when any item takes part in mask handling.
        for (CaptionItem captionItem : mCaptionItemList) {
            if (captionItem.isMask()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 默认是UUID，后期可以指定，保证唯一
     */
    public String getId() {
        return mId;
    }

    public float getMaskAlpha() {
        return mMaskAlpha;
    }

    /**
     * 设置mask透明度
     *
     * @param maskAlpha
     */
    public void setMaskAlpha(float maskAlpha) {
        mMaskAlpha = maskAlpha;
    }

    /**
     * Color.parseColor("#1DFFFFFF")
     *
     * @return ARGB
     */
    public int getMaskColor() {
        return mMaskColor;
    }

    /**
     * 设置mask 颜色
     *
     * @param maskColor ARGB
     */
    public void setMaskColor(int maskColor) {
        // A new colour removes the old mask from the BaseVirtual and drops it, so the next
        // createMask loads the file for the new colour; this needs mVirtualVideo to be set.
        if (maskColor != mMaskColor) {
            mVirtualVideo.deleteCaptionMask(this);
            mMaskLiteObject = null;
        }
        mMaskColor = maskColor;
    }

    /**
     * Fields are assigned before the null check, so a failed call leaves them holding the given
     * values.
     */
    public void setVirtualVideo(BaseVirtual videoPlayer, BaseVirtualView videoPlayerView) throws InvalidArgumentException {
        mVirtualVideo = videoPlayer;
        mPlayer = videoPlayerView;
        if (mVirtualVideo == null || mPlayer == null) {
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        }
        // Uses the preview size with export off, which resets mExportScale to 1.
        setParentSize(mPlayer.getPreviewWidth(), mPlayer.getPreviewHeight(), false);
    }

    public void setChildGroup(MGroup childGroup) {
        mChildGroup = childGroup;
    }

    /**
     * Written first by writeToParcel; a parcel without it is read as leaving all defaults.
     */
    private static final String VER_TAG = "210613NewObject";
    /**
     * The constructor reads optional fields by comparing against this version.
     */
    private static final int VER = 3;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Transient fields, mIndex, mExportScale and the mask rectangle are not written; the order
        // here must match the Parcel constructor.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        // version 3
        dest.writeInt(mMaskColor);
        dest.writeFloat(mMaskAlpha);
        // version 2
        dest.writeString(mId);
        dest.writeParcelable(mOriginShow, flags);
        dest.writeParcelable(mOriginalTextRectF, flags);
        dest.writeFloatArray(mOriginalSize);
        dest.writeParcelable(mNinePatchRectF, flags);
        dest.writeParcelable(mNormalAnimate, flags);
        dest.writeTypedList(mKeyFrameAnimateList);
        dest.writeMap(mAdvanceAnimate);
        dest.writeParcelable(mCaptionLiteRectF, flags);
        dest.writeByte((byte) (mAutoSize ? 1 : 0));
        dest.writeParcelable(mShowRectF, flags);
        dest.writeTypedList(mCaptionItemList);
        dest.writeTypedList(mCaptionLiteList);
        dest.writeTypedList(mFrameList);
        dest.writeTypedList(mTimeList);
        dest.writeFloat(mRotateCaption);
        dest.writeParcelable(mParentSize, flags);
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeFloat(mScale);
        dest.writeFloat(mOpacity);
    }

    /**
     * 设置动画简单数据，支持入场和离场动画
     *
     * @param type     1 入场，2 离场
     * @param id       动画资源id
     * @param duration 时间
     * @return 当前
     */
    @Override
    public CaptionExtObject setAnimation(int type, int id, float duration) {
        // Simple form of setAdvanceAnimate with a cycle duration of 0.
        return setAdvanceAnimate(type, id, duration, 0);
    }

    @Override
    public CaptionExtObject setAnimationList(List<AnimationObject> objectList) {
        return this;
    }

    /**
     * 添加高级动画
     *
     * @param type           1 入场，2 离场
     * @param iAnimationData IAnimation
     * @param duration       时间
     * @return 当前
     */
    @Override
    public CaptionExtObject setAnimation(int type, IAnimation iAnimationData, float duration) {
        // Only the animation's id is kept, through setAdvanceAnimate.
        return setAdvanceAnimate(type, iAnimationData.getId(), duration, 0);
    }

    @Override
    public SimpleAnimation getAnimation(int type) {
        // Null when no animation of that type is set.
        return mAdvanceAnimate.get(type);
    }

    @Override
    public boolean existsAnimation() {
        return mAdvanceAnimate.size() > 0;
    }

    @Override
    public String toString() {
        return "CaptionExtObject{" +
                ", mShowRectF=" + mShowRectF +
                ", mLabelObjectList=" + mLabelObjectList +
                ", mCaptionLiteList=" + mCaptionLiteList +
                '}';
    }

    @Override
    public VisualM getInsertAtImp() {
        // Null until bindInternalObject has been called.
        return mBindInternalObject != null ? mBindInternalObject.getInsertAt() : null;
    }

    @Override
    public Object getBindObject() {
        return mBindInternalObject;
    }
}
