/*
 * Holds one doodle layer's editable state: the fill image, the stroke and fill history as
 * DoodleItem lists in fractional 0..1 coordinates, a redo stack, the timeline range, rotation,
 * display rectangle, keyframes and brush config. It mirrors this state into a lazily created
 * DoodleObject, converting fractions to preview pixels and seconds to milliseconds. Touch input
 * flows through startPaint, painting and endPaint, each forwarded to the DoodleObject and recorded
 * as a DoodleItem. Undo and redo move items between the two lists and replay the whole history
 * through revert. Painting methods do nothing until getDoodleObject or refreshConfig(false) has
 * created the object.
 */
package com.alvaza.doodle;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图像涂鸦。
 */
public class Doodle implements Parcelable {
    /**
     * Written first by writeToParcel so that readFromParcel can tell tagged data, which carries
     * asp and keyframes, from the untagged layout that starts directly with the angle.
     */
    private static final String VER_TAG = "220801Doodle";
    private static final int VER = 2;
    private float mAngle = 0;
    private final RectF mShowRectF = new RectF(0, 0, 1, 1);
    private float mPreviewWidth;//预览宽度
    private float mPreviewHeight;
    /**
     * -1 marks an unknown aspect ratio; setShowRectangle skips setting the intrinsic size until
     * this is positive.
     */
    private float asp = -1;
    private DoodleConfig mConfig;
    private final ArrayList<DoodleItem> mDoodleItemList = new ArrayList<>();
    /**
     * Redo stack; writeToParcel does not write it, so restored instances and copies start with no
     * redo entries.
     */
    private final transient ArrayList<DoodleItem> mDoodleReductionItemList = new ArrayList<>();
    private FillImage image;
    private float mTimelineStart;//开始时间
    private float mTimelineEnd;//结束时间
    private ArrayList<AnimationObject> mKeyFrameList;
    /**
     * Stroke in progress between startPaint and endPaint; it joins the history only when endPaint
     * commits it.
     */
    private transient DoodleItem mCurrentItem;
    private transient DoodleObject mDoodleObject;
    private transient MediaObject mBrushMaskSource;

    public Doodle() {

    }

    protected Doodle(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Creates the object on first call and applies the intrinsic size if preview size and asp are
     * known; history and brush config are pushed separately by refreshConfig or refresh.
     */
    public DoodleObject getDoodleObject() {
        if (mDoodleObject == null) {
            mDoodleObject = new DoodleObject();
            setShowRectangle();
        }
        return mDoodleObject;
    }

    /**
     * Returns the field without creating it, so this is null until getDoodleObject or
     * refreshConfig(false) has run.
     */
    public VisualM getVisualM() {
        return mDoodleObject;
    }

    /**
     * 更新Config参数，不重建。
     *
     * @param range 需要更新的范围
     */
    public void refreshConfig(boolean range) {
        if (mConfig == null) {
            mConfig = new DoodleConfig();
        }
        // This branch only updates an existing object and never creates one; history goes through
        // setBuildBatchOps rather than the setBatchOps used by refresh and revert.
        if (range) {//更新历史状态及播放范围
            if (mDoodleObject != null) {
                mDoodleObject.setBuildBatchOps(getHistory());
                mDoodleObject.setTimelineRange(s2ms(mTimelineStart), s2ms(mTimelineEnd));
                mDoodleObject.setShowAngle((int) -mAngle);
                mDoodleObject.setPositionAndScale(getBuildShow(), mShowRectF.width());
                mDoodleObject.setKeyFrames(getKeyframeList());
            }
        } else {//更新画笔配置
            if (mDoodleObject == null) {
                mDoodleObject = new DoodleObject();
                setShowRectangle();
            }
            mDoodleObject.setTimelineRange(s2ms(mTimelineStart), s2ms(mTimelineEnd));
            // The maximum brush size is one sixth of the shorter preview side, e.g. a 1080x1920
            // preview gives 180.
            float max = Math.min(mPreviewWidth, mPreviewHeight) / 6;
            // The angle is negated and truncated by the int cast, e.g. mAngle 12.7 becomes -12.
            mConfig.initConfig(mDoodleObject, max).setShowAngle((int) -mAngle);
            mDoodleObject.setPositionAndScale(getBuildShow(), mShowRectF.width());
        }
    }

    /**
     * 刷新并重建。
     *
     * @param all   是否更新全部内容
     * @param force 传给重建的参数
     */
    public void refresh(boolean all, boolean force) {
        if (mDoodleObject == null) {
            return;
        }
        // A full refresh clears the object, reapplies the intrinsic size and replays the history
        // before the common updates below.
        if (all) {
            mDoodleObject.clear();
            setShowRectangle();
            mDoodleObject.setBatchOps(getHistory());
        }
        mDoodleObject.setTimelineRange(s2ms(mTimelineStart), s2ms(mTimelineEnd));
        mDoodleObject.setShowAngle((int) -mAngle);
        mDoodleObject.setPositionAndScale(getBuildShow(), mShowRectF.width());
        mDoodleObject.setKeyFrames(getKeyframeList());
        mDoodleObject.rebuild(force);
    }

    /**
     * 全局还原。
     */
    public void revert() {
        // Replays the complete history from scratch; clear, revoke and reduction all rely on this,
        // so the cost grows with the history length.
        if (mDoodleObject != null) {
            mDoodleObject.clear();
            setShowRectangle();
            mDoodleObject.setBatchOps(getHistory());
            rebuild();
        }
    }

    public void recycle() {
        if (mDoodleObject != null) {
            mDoodleObject.recycle();
        }
        mDoodleObject = null;
    }

    /**
     * The Parcel round trip copies every persisted field; the fill image is then replaced with
     * image.copy(), and the mask source, which is not parcelled, is shared by reference. The redo
     * stack, current stroke and DoodleObject are not carried over.
     */
    public Doodle copy() {
        Doodle d = new Doodle();
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        p.setDataPosition(0);
        d.readFromParcel(p);
        p.recycle();
        if (image != null) {
            d.image = image.copy();
        }
        d.mBrushMaskSource = mBrushMaskSource;
        return d;
    }

    /**
     * Keeps the current asp, so the intrinsic size changes only if asp is already positive.
     */
    public void setPreviewSize(float w, float h) {
        mPreviewWidth = w;
        mPreviewHeight = h;
        setShowRectangle();
    }

    /**
     * 设置显示大小
     *
     * @param dar 该对象对应的宽高比
     */
    public void setPreviewSize(float w, float h, float dar) {
        mPreviewWidth = w;
        mPreviewHeight = h;
        this.asp = dar;
        setShowRectangle();
    }

    /**
     * 设置涂鸦笔配置参数。
     *
     * @param config 基本配置参数
     */
    public void setConfig(DoodleConfig config) {
        this.mConfig = config;
        if (this.mConfig != null) {
            mConfig.setMaskSource(mBrushMaskSource);
        }
    }

    /**
     * 填充颜色。
     *
     * @param colorByte 颜色
     */
    public DoodleItem fillColor(float xPer, float yPer, int colorByte) {
        // The DoodleObject gets pixel coordinates while the DoodleItem keeps the fractions, e.g.
        // xPer 0.5 on a 720-wide preview gives x 360. Any new action empties the redo stack. The
        // method returns null when no object exists.
        if (mDoodleObject != null) {
            float x = xPer * mPreviewWidth;
            float y = yPer * mPreviewHeight;
            mDoodleObject.fillColor(x, y, colorByte);
            DoodleItem item = new DoodleItem(mConfig);
            item.fillColor(xPer, yPer, colorByte);
            mDoodleItemList.add(item);
            //清空还原栈
            mDoodleReductionItemList.clear();
            rebuild();
            return item;
        }
        return null;
    }

    public FillImage getImage() {
        return image;
    }

    /**
     * 填充图片。
     *
     * @param image 填充的图片
     */
    public void fillImage(FillImage image) {
        // Only stores the image; it reaches the DoodleObject at the next history replay, such as
        // refresh(true, ...) or revert.
        this.image = image;
    }

    /**
     * 对笔刷绘制时设置当前画笔的遮罩图片。
     *
     * @param source 遮罩图层
     */
    public void setBrushMaskSource(MediaObject source) {
        // Not pushed into the current config; setConfig copies it into a config, and getHistory
        // attaches it to PaintBrush ops.
        this.mBrushMaskSource = source;
    }

    /**
     * Starts a stroke and replaces any uncommitted mCurrentItem.
     */
    public void startPaint(float xPer, float yPer, float pressure, long time) {
        if (mDoodleObject != null) {
            float x = xPer * mPreviewWidth;
            float y = yPer * mPreviewHeight;
            mDoodleObject.startPaint(x, y, pressure);
            mCurrentItem = new DoodleItem(mConfig);
            mCurrentItem.startPaint(xPer, yPer, pressure, time);
        }
    }

    public void painting(float xPer, float yPer, float pressure, long time) {
        if (mDoodleObject != null) {
            if (mCurrentItem != null) {
                // Shape mode changes only how the item records the point; the DoodleObject
                // receives the same painting call in both cases.
                if (mConfig != null && mConfig.isShape()) {
                    mCurrentItem.paintingShape(xPer, yPer, pressure, time);
                } else {
                    mCurrentItem.painting(xPer, yPer, pressure, time);
                }
            }
            float x = xPer * mPreviewWidth;
            float y = yPer * mPreviewHeight;
            mDoodleObject.painting(x, y, pressure);
            // Rebuilds after every move point so the stroke shows while drawing.
            rebuild();
        }
    }

    /**
     * Commits the current stroke and empties the redo stack. It returns null when there is no
     * object, or when no startPaint preceded it.
     */
    public DoodleItem endPaint() {
        if (mDoodleObject != null) {
            mDoodleObject.endPaint();
            DoodleItem item = mCurrentItem;
            if (item != null) {
                mDoodleItemList.add(item);
                //清空还原栈
                mDoodleReductionItemList.clear();
            }
            mCurrentItem = null;
            rebuild();
            return item;
        }
        return null;
    }

    public void clear() {
        this.mDoodleReductionItemList.clear();
        this.mDoodleItemList.clear();
        // The fill image is not cleared, so the replay still contains it if it is set.
        revert();
    }

    /**
     * 撤销:无具体撤销范围。
     */
    public void revoke() {
        // Moves the newest item onto the redo stack, then replays what remains.
        if (mDoodleItemList.size() > 0) {
            DoodleItem item = mDoodleItemList.remove(mDoodleItemList.size() - 1);
            mDoodleReductionItemList.add(item);
            revert();
        }
    }

    /**
     * 还原：无还原范围。
     */
    public void reduction() {
        if (mDoodleReductionItemList.size() > 0) {
            // Takes the most recently undone item (LIFO) back into the history and replays.
            DoodleItem item = mDoodleReductionItemList.remove(mDoodleReductionItemList.size() - 1);
            mDoodleItemList.add(item);
            revert();
        }
    }

    /**
     * 是否可以撤销
     *
     * @return 原始列表不为空时为true
     */
    public boolean isRevoke() {
        return mDoodleItemList.size() > 0;
    }

    /**
     * 是否可以还原
     *
     * @return 撤销列表不为空时为true
     */
    public boolean isReduction() {
        return mDoodleReductionItemList.size() > 0;
    }

    /**
     * 选择应用范围。
     *
     * @param start 起点
     * @param end   终点
     */
    public void setTimeline(float start, float end) {
        mTimelineStart = start;
        mTimelineEnd = end;
    }

    public float getTimelineStart() {
        return mTimelineStart;
    }

    public float getTimelineEnd() {
        return mTimelineEnd;
    }

    public float getAngle() {
        return mAngle;
    }

    public float getAsp() {
        return asp;
    }

    /**
     * 设置自动旋转角度
     */
    public void setAngle(float mAngle) {
        this.mAngle = mAngle;
        if (mDoodleObject != null) {
            mDoodleObject.setShowAngle((int) -mAngle);
        }
    }

    public RectF getShowRectF() {
        return mShowRectF;
    }

    /**
     * 设置显示范围。
     *
     * @param newRectF 显示范围的百分比
     */
    public void setShowRectF(RectF newRectF) {
        if (newRectF != null) {
            // Copies the values into the final rectangle; its width also serves as the scale
            // passed to setPositionAndScale.
            mShowRectF.set(newRectF);
            if (mDoodleObject != null) {
                mDoodleObject.setPositionAndScale(getBuildShow(), mShowRectF.width());
            }
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                // Aspect in pixels, e.g. a 0.5 x 0.25 rectangle on a 1000x1000 preview gives
                // 500/250 = 2; only changes larger than 0.001 reset the intrinsic size.
                float tempAsp = newRectF.width() * mPreviewWidth / (newRectF.height() * mPreviewHeight);
                if (Math.abs(tempAsp - asp) > 0.001f) {
                    asp = tempAsp;
                    setShowRectangle();
                }
            }
        }
    }

    /**
     * 工程内涂鸦数据。
     *
     * @return 当前数据。
     */
    public ArrayList<DoodleItem> getDoodleItemList() {
        // Returns the live list; changing it alters the history without clearing the redo stack or
        // replaying.
        return mDoodleItemList;
    }

    /**
     * 撤销数据。
     *
     * @return 当前数据。
     */
    public ArrayList<DoodleItem> getDoodleReductionItemList() {
        return mDoodleReductionItemList;
    }

    /**
     * 恢复涂鸦列表。
     *
     * @param list 最新数据
     */
    public void setDoodleList(List<DoodleItem> list) {
        // Replaces the history without replaying; call refresh(true, ...) or revert to render it.
        this.mDoodleItemList.clear();
        if (list != null) {
            this.mDoodleItemList.addAll(list);
        }
    }

    /**
     * 恢复撤销列表。
     *
     * @param list 最新数据
     */
    public void setDoodleReductionList(List<DoodleItem> list) {
        this.mDoodleReductionItemList.clear();
        if (list != null) {
            this.mDoodleReductionItemList.addAll(list);
        }
    }

    public ArrayList<AnimationObject> getKeyFrameList() {
        return mKeyFrameList;
    }

    /**
     * Stores the list by reference; it reaches the DoodleObject at the next refresh or
     * refreshConfig(true).
     */
    public void setKeyFrameList(ArrayList<AnimationObject> list) {
        this.mKeyFrameList = list;
    }

    //#####################private:

    private ArrayList<DoodleObject.DoodleOp> getHistory() {
        // Builds the op list in preview pixels: the fill image op first, then each item in order.
        // Items that return a null op are skipped.
        ArrayList<DoodleObject.DoodleOp> list = new ArrayList<>();
        if (image != null) {
            list.add(image.getFillImage(mPreviewWidth, mPreviewHeight));
        }
        for (DoodleItem item : mDoodleItemList) {
            DoodleObject.DoodleOp op = item.getDoodleOp(mPreviewWidth, mPreviewHeight);
            if (op != null) {
                //目前仅支持画笔工具填充遮罩图片。
                if (mBrushMaskSource != null && op instanceof DoodleObject.DoodleOp.PaintBrush) {
                    ((DoodleObject.DoodleOp.PaintBrush) op).getBrushConfig().
                            setMaskSource(mBrushMaskSource.getInternalObj().getChildGroup());
                }
                list.add(op);
            }
        }
        return list;
    }

    private ArrayList<VisualM.KeyFrame> getKeyframeList() {
        // Returns null when there are no keyframes. Each keyframe's left and top become pixels,
        // its width fraction becomes the scale, its time is converted to ms, and its rotation is
        // negated like setShowAngle.
        if (mKeyFrameList != null && mKeyFrameList.size() > 0) {
            ArrayList<VisualM.KeyFrame> list = new ArrayList<>();
            for (AnimationObject keyFrame : mKeyFrameList) {
                RectF rectPer = keyFrame.getRectPosition();
                PointF rect = new PointF(rectPer.left * mPreviewWidth, rectPer.top * mPreviewHeight);
                VisualM.KeyFrame frame = new VisualM.KeyFrame(s2ms(keyFrame.getAtTime()), rect, rectPer.width());
                frame.setShowAngle(-keyFrame.getRotate());
                list.add(frame);
            }
            return list;
        }
        return null;
    }

    private void rebuild() {
        if (mDoodleObject != null) {
            mDoodleObject.rebuild(true);
        }
    }

    private PointF getBuildShow() {
        // Top-left corner in pixels, e.g. left 0.1 on a 1000-wide preview gives 100.
        return new PointF(mShowRectF.left * mPreviewWidth, mShowRectF.top * mPreviewHeight);
    }

    /**
     * 设置工程大小。
     */
    private void setShowRectangle() {
        if (mDoodleObject != null && mPreviewWidth > 0 && mPreviewHeight > 0 && asp > 0) {
            // The width is the preview width and the height follows from asp, e.g. 1080 at asp
            // 0.5625 gives 1920; both are truncated by the int casts.
            mDoodleObject.setIntrinsicSize((int) mPreviewWidth, (int) (mPreviewWidth / asp));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly; the tag and version come first
        // so that the reader can detect them.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(asp);
        dest.writeTypedList(mKeyFrameList);
        dest.writeFloat(mAngle);
        dest.writeFloat(mTimelineStart);
        dest.writeFloat(mTimelineEnd);
        dest.writeParcelable(mShowRectF, flags);
        dest.writeParcelable(mConfig, flags);
        dest.writeFloat(mPreviewWidth);
        dest.writeFloat(mPreviewHeight);
        dest.writeTypedList(mDoodleItemList);
        dest.writeParcelable(image, flags);
    }


    public static final Creator<Doodle> CREATOR = new Creator<Doodle>() {
        @Override
        public Doodle createFromParcel(Parcel in) {
            return new Doodle(in);
        }

        @Override
        public Doodle[] newArray(int size) {
            return new Doodle[size];
        }
    };


    public void readFromParcel(Parcel dest) {
        // If the tag matches, the reader takes the version and reads only the fields that version
        // has. Otherwise it rewinds to the start and reads the untagged layout from the angle
        // onward.
        int start = dest.dataPosition();
        if (VER_TAG.equals(dest.readString())) {
            int version = dest.readInt();
            if (version >= 2) {
                asp = dest.readFloat();
            }
            if (version >= 1) {
                mKeyFrameList = dest.createTypedArrayList(AnimationObject.CREATOR);
            }
        } else {
            dest.setDataPosition(start);
        }
        mAngle = dest.readFloat();
        mTimelineStart = dest.readFloat();
        mTimelineEnd = dest.readFloat();
        RectF rectF = dest.readParcelable(RectF.class.getClassLoader());
        mShowRectF.set(rectF);
        mConfig = dest.readParcelable(DoodleConfig.class.getClassLoader());
        mPreviewWidth = dest.readFloat();
        mPreviewHeight = dest.readFloat();
        ArrayList<DoodleItem> list = dest.createTypedArrayList(DoodleItem.CREATOR);
        // Appends rather than replaces; on the fresh instances built by the constructor and copy
        // the list is empty.
        mDoodleItemList.addAll(list);
        image = dest.readParcelable(FillImage.class.getClassLoader());
    }

    private int s2ms(float s) {
        // Truncates toward zero, e.g. 1.2345 s gives 1234 ms.
        return (int) (s * 1000);
    }
}
