/*
 * Describes one region of a video preview that is blurred, mosaicked or cleared of a watermark. It
 * holds a normalized rectangle, a timeline range in seconds, a strength value and an optional
 * keyframe list. Mosaic and blur regions become a CaptionLiteObject in apply(), built from an
 * image file. Watermark regions become an AnimationEffects through createEffect(). setVirtualVideo
 * must run before apply(), which throws without both bindings. updateImp() pushes changes to the
 * bound BaseVirtual only once apply() has set isApplyEd. The Parcel layout starts with a version
 * tag so that data written without it can still be read.
 */
package com.alvaza.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.ExtMosaic;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.AppHandler;
import com.alvaza.utils.internal.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class DewatermarkObject implements Parcelable {
    private final static String TAG = "DewatermarkObject";
    /**
     * apply() multiplies this rectangle by parentSize to get the region's pixel size.
     */
    private RectF mDisplayRectF = new RectF();//归一化的缩放后的缩放位移
    /**
     * Starts at 1x1 so pixel sizes computed before setParentSize stay positive; Math.max(1, …) in
     * apply then yields at least a 1x1 bitmap.
     */
    private Point parentSize = new Point(1, 1);
    private int mAngle;
    /**
     * updateImp() forwards changes to the virtual only while this is true.
     */
    private boolean isApplyEd = false;// 标记是否已经应用（已加入主队列）

    private Type mType = Type.mosaic;
    /**
     * setValue clamps this to [0, 1]; the constructors and the Parcel read copy it unchecked.
     */
    private float mValue = 0.5f;//模糊半径和水印alpha
    private CaptionLiteObject mLiteObject;// 用来贴在画布用的
    /**
     * Stored in seconds; createEffect converts to milliseconds with MiscUtils.s2ms.
     */
    private float mStartTimeline = 0, mEndTimeline = 3;// 秒为单位
    @Deprecated
    private transient CaptionAnimation mImageAnim;
    /**
     * These transient bindings are not written to the Parcel, so an unparcelled instance must be
     * bound again with setVirtualVideo before apply() or remove() can reach the player.
     */
    private transient BaseVirtualView mVirtualView;
    private transient BaseVirtual mVirtual;
    /**
     * recycle() releases this object when it is an AnimationEffects or ExtMosaic, then clears it.
     */
    private transient Object mBindInternalObject;// 用来部分绑定的内部object

    /**
     * apply() compares these with the new pixel size to decide whether the existing lite object
     * can be reused.
     */
    private int lastBmpWidth;//上次生成图片的宽
    private int lastBmpHeight;//上次生成图片的高
    private String mBlurPath;//局部模糊的路径
    private static final int VER = 3;
    /**
     * Written first by writeToParcel; the Parcel constructor uses it to tell the versioned layout
     * from the older layout without it.
     */
    private static final String VER_TAG = "191030" + "DewatermarkObject";
    /**
     * Keyframes; createEffect turns each into one time slice of the watermark effect.
     */
    private List<AnimationObject> mAnimationObjectList = new ArrayList<>();// animation list;

    public DewatermarkObject() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, so any change to one must be
     * mirrored in the other. The checks run from version 3 down because the newest fields are
     * written first.
     */
    protected DewatermarkObject(Parcel in) {


        int start = in.dataPosition();
        String startTag = in.readString();
        if (VER_TAG.equals(startTag)) {
            int ver = in.readInt();
            if (ver >= 3) {
                mAngle = in.readInt();
                mBlurPath = in.readString();
            }
            if (ver >= 2) {
                mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
            }
            if (ver >= 1) {
                mValue = in.readFloat();
            }
        } else {
            // No tag was found, so the position is rewound and the old layout, which begins with
            // the timeline floats, is read from the start.
            in.setDataPosition(start);
        }
        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        mImageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        parentSize = in.readParcelable(Point.class.getClassLoader());
        mDisplayRectF = in.readParcelable(RectF.class.getClassLoader());
        mLiteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        isApplyEd = in.readByte() != 0;
        // The type is stored by ordinal, so reordering the Type constants would change the meaning
        // of stored data.
        mType = Type.values()[in.readInt()];
    }

    /**
     * @param old 被复制的对象
     */
    public DewatermarkObject(DewatermarkObject old) {
        // Shares the player bindings and the bound internal object with the source. It deep-copies
        // the lite object and rectangle and copies the keyframe list into a new list of the same
        // elements. isApplyEd and the last bitmap sizes are not copied, so the copy starts
        // unapplied.
        if (old != null) {
            this.mVirtual = old.mVirtual;
            this.mVirtualView = old.mVirtualView;
            this.mStartTimeline = old.mStartTimeline;
            this.mEndTimeline = old.mEndTimeline;
            this.mType = Type.values()[old.mType.ordinal()];
            if (old.mLiteObject != null) {
                this.mLiteObject = old.mLiteObject.copy();
            }
            if (old.mDisplayRectF != null)
                this.mDisplayRectF.set(old.mDisplayRectF);
            this.mBindInternalObject = old.mBindInternalObject;
            this.parentSize.set(old.parentSize.x, old.parentSize.y);
            this.mValue = old.mValue;
            this.mBlurPath = old.mBlurPath;
            this.mAngle = old.mAngle;
            setAnimationList(old.mAnimationObjectList);
        }
    }

    /**
     * Creates a blur region whose image comes from the given file; apply() loads it when the file
     * exists.
     */
    public DewatermarkObject(String path) {
        this.mType = Type.blur;
        this.mBlurPath = path;
    }


    /**
     * The three braced blocks write the versioned fields in the order the Parcel constructor reads
     * them: angle and blur path, then keyframes, then value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        {
            dest.writeInt(mAngle);
            dest.writeString(mBlurPath);
        }
        {
            dest.writeTypedList(mAnimationObjectList);

        }
        {
            dest.writeFloat(mValue);//模糊
        }
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeParcelable(mImageAnim, flags);
        dest.writeParcelable(parentSize, flags);
        dest.writeParcelable(mDisplayRectF, flags);
        dest.writeParcelable(mLiteObject, flags);
        dest.writeByte((byte) (isApplyEd ? 1 : 0));
        dest.writeInt(mType.ordinal());

    }

    /**
     * copy
     *
     * @return new
     */
    public DewatermarkObject copy() {
        // Unlike the copy constructor, copies isApplyEd and the deprecated animation but not the
        // player bindings or the bound internal object.
        DewatermarkObject object = new DewatermarkObject();
        object.mStartTimeline = mStartTimeline;
        object.mEndTimeline = mEndTimeline;
        object.mImageAnim = mImageAnim;
        object.parentSize = new Point(parentSize);
        object.mDisplayRectF = new RectF(mDisplayRectF);
        if (mLiteObject != null)
            object.mLiteObject = mLiteObject.copy();
        object.isApplyEd = isApplyEd;
        object.mType = mType;
        object.mValue = mValue;
        object.mBlurPath = mBlurPath;
        object.mAngle = mAngle;
        object.setAnimationList(mAnimationObjectList);
        return object;
    }


    public Type getType() {
        return mType;
    }

    public float getValue() {
        return mValue;
    }

    /**
     * Persisted by ordinal in writeToParcel.
     */
    public enum Type {
        blur, mosaic, watermark
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DewatermarkObject> CREATOR = new Creator<DewatermarkObject>() {
        @Override
        public DewatermarkObject createFromParcel(Parcel in) {
            return new DewatermarkObject(in);
        }

        @Override
        public DewatermarkObject[] newArray(int size) {
            return new DewatermarkObject[size];
        }
    };

    /**
     * 转换为视特效对象
     *
     * @return effect
     */
    public AnimationEffects createEffect() {
        // Only watermark regions produce an effect; mosaic and blur reach the player through the
        // lite object instead.
        if (mType == Type.watermark) {
            if (mAnimationObjectList != null && mAnimationObjectList.size() > 0) {
                List<VisualM.FilterParameters> list = new ArrayList<>();
                int size = mAnimationObjectList.size();
                // Keyframe times are treated as offsets from the region start, so the last slice
                // ends at the duration. For a range of 2s to 8s, end is 6000 ms. Keyframes at 0s
                // and 1.5s give slices 0–1500 and 1500–6000.
                int end = MiscUtils.s2ms(getTimelineEnd() - getTimelineStart());
                for (int i = 0; i < size; i++) {
                    AnimationObject ao = mAnimationObjectList.get(i);
                    int nextStart = end;
                    if (i < size - 1) {
                        nextStart = MiscUtils.s2ms(mAnimationObjectList.get(i + 1).getAtTime());
                    }
                    int start = MiscUtils.s2ms(ao.getAtTime());
                    VisualM.FilterParameters parameters = new VisualM.FilterParameters(ao.getRectPosition());
                    parameters.setTimelineRange(start, nextStart);
                    parameters.setFilterType(VisualM.FILTER_TYPE_DEWATERMARK);
                    list.add(parameters);
                }
                AnimationEffects effects = new AnimationEffects(VisualM.FILTER_TYPE_DEWATERMARK, 0, 0);
                effects.setFilterType(list);
                // The effect as a whole uses the absolute timeline range, for example 2000 to 8000
                // ms.
                effects.setTimelineRange(MiscUtils.s2ms(getTimelineStart()), MiscUtils.s2ms(getTimelineEnd()));
                return effects;
            } else {
                // Without keyframes, one parameter covers the whole range with the current display
                // rectangle.
                VisualM.FilterParameters parameters = new VisualM.FilterParameters(mDisplayRectF);
                parameters.setTimelineRange(MiscUtils.s2ms(getTimelineStart()), MiscUtils.s2ms(getTimelineEnd()));
                return new AnimationEffects(VisualM.FILTER_TYPE_DEWATERMARK, parameters, 0, 0);
            }
        }
        return null;
    }


    @Override
    public String toString() {
        return "DewatermarkObject{" +
                "hashCode =" + hashCode() + '\uff0c' +
                "mType=" + mType +
                ", mValue=" + mValue +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                ", parentSize=" + parentSize +
                ", mDisplayRectF=" + mDisplayRectF +
                ", isApplyEd=" + isApplyEd +
                '}';
    }


    public void bindInternalObject(Object object) {
        this.mBindInternalObject = object;
    }

    public Object getBindInternalObject() {
        return mBindInternalObject;
    }

    public void setAngle(int angle) {
        this.mAngle = angle;
    }

    public int getAngle() {
        return mAngle;
    }

    /**
     * 应用时所放到的播放器视图
     *
     * @param player 绑定视频对象
     */
    public void setVirtualVideo(BaseVirtual virtual, BaseVirtualView player) throws InvalidArgumentException {
        // The fields are assigned before the null check, so a throwing call still replaces the
        // previous bindings. The parent size is taken from the view's word layout.
        this.mVirtual = virtual;
        this.mVirtualView = player;
        if (mVirtual == null || mVirtualView == null) {
            throw new InvalidArgumentException("setVirtualVideo virtual is null | virtualView is null ");
        }
        setParentSize(mVirtualView.getWordLayout().getWidth(), mVirtualView.getWordLayout().getHeight());
    }

    /**
     * 设置父布局的大小。
     *
     * @param width  父布局宽
     * @param height 高
     */
    public void setParentSize(int width, int height) {
        this.parentSize.set(width, height);
    }

    /**
     * 界面上移除此工程
     */
    public void remove() {
        // Asks the virtual to delete this region from the view; without bindings it only logs.
        if (mVirtual != null && mVirtualView != null) {
            mVirtual.deleteDewatermark(mVirtualView, this);
        } else {
            Log.e(TAG, "remove: mVirtualVideo is null | mPlayer is null");
        }
    }


    /**
     * With clear set, the region is re-applied, rebuilding the lite object if needed, and any
     * exception is printed and dropped. Otherwise the current state is only pushed. The view
     * refreshes in both cases.
     */
    public void quitEditCaptionMode(boolean clear) {
        if (clear)
            try {
                apply(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else
            updateImp();
        if (mVirtualView != null) mVirtualView.refresh();
    }

    public void recycle() {
        Object old = getBindInternalObject();
        if (old instanceof AnimationEffects) {
            ((AnimationEffects) old).recycle();
        } else if (old instanceof ExtMosaic) {
            ((ExtMosaic) old).recycle();
        }
        bindInternalObject(null);
    }


    public void apply() throws InvalidArgumentException {
        apply(true);
    }

    /**
     * 应用当前，使其生效
     *
     * @param update 是否立即生效
     * @throws InvalidArgumentException 当绑定的virtual为null，preview为null时抛出。
     */
    public void apply(boolean update) throws InvalidArgumentException {
        // Both bindings are required even for watermark regions, which skip the bitmap work.
        if (mVirtualView == null || mVirtual == null) {
            throw new InvalidArgumentException("apply   invalid  player. .");
        }

        if (mType == Type.mosaic || mType == Type.blur) {
            int width = parentSize.x;//宽
            int height = parentSize.y;//高
            // For a 1080x1920 parent and a rectangle 0.25 wide and 0.1 high, this gives 270x192
            // pixels.
            int bmpWidth = Math.max(1, (int) (width * mDisplayRectF.width()));
            int bmpHeight = Math.max(1, (int) (height * mDisplayRectF.height()));
            // The existing lite object is kept when a blur image exists, or when both sides
            // changed by under 5 pixels. For example, 270x192 after 268x190 reuses it, and only
            // the rectangle and angle are refreshed.
            if (mLiteObject != null && (FileUtils.isExist(mBlurPath)
                    || (Math.abs(lastBmpHeight - bmpHeight) < 5 && Math.abs(lastBmpWidth - bmpWidth) < 5))) {
                mLiteObject.setShowRectF(new RectF(mDisplayRectF));
                mLiteObject.setAngle(mAngle);
            } else if (FileUtils.isExist(mBlurPath)) {
                mLiteObject = createSubObject(mBlurPath, null);
                lastBmpWidth = mLiteObject.getWidth();
                lastBmpHeight = mLiteObject.getHeight();
            } else {
                // With no image available, a white placeholder of the region's pixel size is drawn
                // and saved as a temporary PNG. Its name uses the hash code and nanoTime so each
                // call gets a new file. The bitmap is recycled in finally even if saving fails.
                Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                Canvas paint = new Canvas(bitmap);
                paint.drawColor(Color.WHITE);
                paint.save();
                String savePath = PathUtils.getTempFileNameForSdcard("watermark_" + getId() + "_" + System.nanoTime(), "png");
                try {
                    BitmapUtils.saveBitmapToFile(bitmap, true, 100, savePath);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    bitmap.recycle();
                }
                mLiteObject = createSubObject(savePath, null);
                lastBmpWidth = bmpWidth;
                lastBmpHeight = bmpHeight;
            }
        }
        // 标记已应用
        isApplyEd = true;
        if (update) {
            updateImp();
        }
    }

    /**
     * Builds the lite object from encoded bytes when a bitmap is given, otherwise from the file
     * path. It then copies the current angle, timeline range and rectangle onto it.
     */
    private CaptionLiteObject createSubObject(String path, Bitmap bitmap) {
        CaptionLiteObject object;
        if (bitmap != null) {
            byte[] bytes = BitmapUtils.bitmap2Bytes(bitmap);
            object = new CaptionLiteObject(bytes, bitmap.getWidth(), bitmap.getHeight());
        } else {
            object = new CaptionLiteObject(AppHandler.getAppContext(), path);

        }
        object.setAngle(mAngle);
        object.setTimelineRange(getTimelineStart(), getTimelineEnd());
        object.setShowRectF(new RectF(mDisplayRectF));
        return object;
    }

    public CaptionLiteObject getLiteObject() {
        return mLiteObject;
    }

    /**
     * Based on hashCode, so it is only used to make the temporary file name distinct.
     */
    private int getId() {
        return hashCode();
    }

    /**
     * 部分标签内部会复制创建一些缓存，此时需要迁移，设为草稿。
     */
    public void moveToDraft(String hashTag) {
        // The blur path follows the lite object's new location only when a blur path was set, so
        // regions built from a placeholder keep an empty path.
        if (mLiteObject != null) {
            mLiteObject = mLiteObject.moveToDraft(hashTag);
            if (mLiteObject != null && !TextUtils.isEmpty(mBlurPath)) {
                mBlurPath = mLiteObject.getPath();
            }
        }
    }


    /**
     * @param begin 秒单位开始
     * @param end   秒单位 结束
     */
    public void setTimelineRange(float begin, float end) {
        setTimelineRange(begin, end, true);
    }

    /**
     * Returns early when the range is unchanged. For mosaic and blur with update false, only this
     * object's fields change and the lite object keeps its old range.
     */
    public void setTimelineRange(float begin, float end, boolean update) {

        if (mStartTimeline == begin && mEndTimeline == end) {
            return;
        }
        mStartTimeline = begin;
        mEndTimeline = end;
        if (mType == Type.mosaic || mType == Type.blur) {
            if (mLiteObject != null && update) {
                mLiteObject.setTimelineRange(mStartTimeline, mEndTimeline);
                updateImp();
            }
        } else if (mType == Type.watermark) {
            if (update)
                updateImp();
        }
    }

    public float getTimelineStart() {
        return mStartTimeline;
    }

    public float getTimelineEnd() {
        return mEndTimeline;
    }

    /**
     * Rejects a null type or a null or empty rectangle before changing anything.
     */
    public void setMORectF(Type type, RectF showRectF) throws InvalidArgumentException {
        if (type == null || showRectF == null || showRectF.isEmpty()) {
            throw new InvalidArgumentException("showRectF is  " + showRectF + " , type is " + type);
        }
        this.mType = type;
        setShowRectF(showRectF);
    }

    public void setMOType(Type type) throws InvalidArgumentException {
        if (type == null) {
            throw new InvalidArgumentException("type is null");
        }
        this.mType = type;
    }

    public RectF getShowRectF() {
        return mDisplayRectF;
    }

    /**
     * Stores a copy so later changes to the caller's rectangle do not move the region, and passes
     * a further copy to the lite object.
     */
    public void setShowRectF(RectF showRectF) {
        mDisplayRectF = new RectF(showRectF);
        if (mLiteObject != null) {
            mLiteObject.setShowRectF(new RectF(mDisplayRectF));
        }
    }

    public void setValue(float value) {
        if (value != mValue) {
            // Clamps to [0, 1]; for example 1.4 becomes 1.0 and -0.2 becomes 0.
            mValue = Math.max(0f, Math.min(1f, value));
            updateImp();
        }
    }

    @Deprecated
    public void updateCaption(BaseVirtual virtual) {
        update(virtual);
    }

    /**
     * Rebinds only the virtual; the view binding is unchanged, and nothing is pushed unless the
     * region is applied and both bindings exist.
     */
    public void update(BaseVirtual virtual) {
        this.mVirtual = virtual;
        this.updateImp();
    }

    /**
     * 只处理内部RectF相关的，不更新上队列。
     */
    public void fastRefresh() {
        // Updates only the bound mosaic's geometry from the angle, preview size and rectangle. It
        // does not call updateDewatermark; bound objects of other types are left unchanged.
        if (mLiteObject == null || mVirtualView == null) {
            Log.e(TAG, "fastRefresh: seo is null | mVirtualView is null");
            return;
        }
        Object old = getBindInternalObject();
        if (old instanceof ExtMosaic) {
            ExtMosaic mosaic = (ExtMosaic) old;
            BaseVirtual.Size previewSize = new BaseVirtual.Size(mVirtualView.getPreviewWidth(), mVirtualView.getPreviewHeight());
            mosaic.fastRefresh(mAngle, previewSize, mDisplayRectF);
        }
    }

    private void updateImp() {
        // The keyframes are handed to the lite object on every update so it never keeps an older
        // list.
        if (mLiteObject != null) {
            mLiteObject.setAnimationList(mAnimationObjectList);
        }

        if (isApplyEd && mVirtual != null && mVirtualView != null) {
            mVirtual.updateDewatermark(mVirtualView, this);
        }
    }


    /**
     * Returns a new list so callers cannot change the internal list; the elements themselves are
     * shared.
     */
    public List<AnimationObject> getAnimationList() {
        return new ArrayList<>(mAnimationObjectList);
    }

    public void setAnimationList(List<AnimationObject> animationList) {
        if (this.mAnimationObjectList == null) {
            this.mAnimationObjectList = new ArrayList<>();
        } else {
            this.mAnimationObjectList.clear();
        }
        // A null or empty argument leaves the list empty rather than null.
        if (animationList != null && animationList.size() > 0) {
            this.mAnimationObjectList.addAll(animationList);
        }
    }

}
