/*
 * Holds the settings of one mask (shape id, centre, size, angle, corner radius, feather, invert,
 * edge, four corner points, media or caption source, and key frames) and turns them into
 * FilterParameters for a filter. MaskObject.build() packs one static set of values.
 * KeyFrame.build(next) packs each value paired with the next frame's value. Both classes persist
 * through Parcel: a version tag and number come first, then the newer fields, then the oldest
 * layout, so the reading constructors can rewind and accept untagged parcels. A legacy-mode flag
 * starts true and is cleared by most shape setters. copy() clones by writing to a Parcel and
 * reading it back.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.BaseVirtual.SizeF;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.VisualM.FilterParameters;
import com.alvaza.models.caption.CaptionExtObject;

import java.util.ArrayList;
import java.util.List;

public class MaskObject implements Parcelable {
    /**
     * Written at the start of every parcel; VER decides which optional blocks the reading
     * constructor expects, so a new field needs a higher VER and a matching read at the top of
     * that constructor.
     */
    private static final String VER_TAG = "200911maskobj";
    private static final int VER = 10;

    /**
     * These strings are the parameter keys placed into FilterParameters by both build methods, so
     * renaming one changes the key the filter receives.
     */
    private static final String KEY_CENTER = "center";
    private static final String KEY_SIZE = "size";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_CORNER_RADIUS = "cornerRadius";
    private static final String KEY_DEGREES = "degrees";
    private static final String KEY_FEATHER_STEP = "featherStep";
    private static final String KEY_INVERT = "invert";
    private static final String KEY_EDGE_SIZE = "edgeSize";
    private static final String KEY_EDGE_COLOR = "edgeColor";

    /**
     * Corner keys are filled only when four corner points are present.
     */
    private static final String KEY_TOP_LEFT = "topLeft";
    private static final String KEY_TOP_RIGHT = "topRight";
    private static final String KEY_BOTTOM_RIGHT = "bottomRight";
    private static final String KEY_BOTTOM_LEFT = "bottomLeft";

    /**
     * Becomes FilterParameters.filterType in build().
     */
    private int mMaskId;

    /**
     * Carried through parcels and copies but not passed to build().
     */
    private float mDisf = 0.0f;

    private float mAngle;
    private float mCornerRadius;
    //0,1
    private float mFeather;
    //翻转
    private boolean mInvert;
    /**
     * getCenter() hands out this same object, so changes a caller makes to the returned point move
     * the mask.
     */
    private PointF mCenter = new PointF(0, 0);
    /**
     * Kept private: getSize and both setSize overloads copy it. The 1x1 default stays when a
     * parcel older than version 2 is read.
     */
    private SizeF mSize = new SizeF(1f, 1f);
    private String mMediaPath;
    private String mLocalPath;
    //mask repeat
    private boolean mRepeat = true;
    private boolean mIsGrayMedia = false;
    private String mName;
    /**
     * Null until set; may also come back null from a parcel that was written with a null list.
     */
    private List<KeyFrame> mFrameList;
    /**
     * Either null or exactly four points, because setPointFList and setPoints assign only arrays
     * of length 4. Order is top-left, top-right, bottom-right, bottom-left, matching the keys in
     * build().
     */
    private PointF[] mPointFs;
    private float mEdgeSize;
    private int mEdgeColor;
    private boolean mIsImage = false;
    private CaptionExtObject mCaptionExtObject;
    //在url有效的时候才启用
    private final RectF mClipRectF = new RectF();
    private boolean mIsPortrait = false;
    /**
     * Starts true. setMaskId, setSize(w, h), setAngle, setCornerRadius, setInvert, setEdgeSize,
     * setEdgeColor, setFrameList and buildTextMask clear it. It is stored in the parcel from
     * version 10 on.
     */
    private boolean mLegacyMode = true;

    public MaskObject() {
    }

    /**
     * Goes through setMaskId, so a mask built from an id is not in legacy mode.
     */
    public MaskObject(int maskId) {
        setMaskId(maskId);
    }

    /**
     * Goes through setMediaPath, which probes the file and forces feather to 1.
     */
    public MaskObject(String mediaPath) {
        setMediaPath(mediaPath);
    }

    public int getMaskId() {
        return mMaskId;
    }

    public void setMaskId(int maskId) {
        this.mMaskId = maskId;
        mLegacyMode = false;
    }

    /**
     * Returns the live field, not a copy.
     */
    public PointF getCenter() {
        return mCenter;
    }

    public MaskObject setCenter(float x, float y) {
        this.mCenter.set(x, y);
        return this;
    }

    public MaskObject setCenter(PointF centerPoint) {
        this.mCenter.set(centerPoint);
        return this;
    }

    public SizeF getSize() {
        return new SizeF(mSize);
    }

    /**
     * Unlike setSize(w, h), this overload replaces the object and leaves mLegacyMode as it was.
     */
    public MaskObject setSize(SizeF size) {
        this.mSize = new SizeF(size);
        return this;
    }

    public MaskObject setSize(float w, float h) {
        this.mSize.set(w, h);
        mLegacyMode = false;
        return this;
    }

    public float getAngle() {
        return mAngle;
    }

    public MaskObject setAngle(float angle) {
        // Shifts into the 0..360 range, e.g. -90 gives 270 and 450 gives 90. Inputs at or below
        // -360 stay negative, because Java's % keeps the sign (-450 gives -90).
        this.mAngle = (angle + 360.0f) % 360.0f;
        mLegacyMode = false;
        return this;
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public MaskObject setCornerRadius(float cornerRadius) {
        this.mCornerRadius = cornerRadius;
        // Caps the radius just below 1 (e.g. 1.5 becomes 0.99). There is no lower bound.
        if (this.mCornerRadius >= 1) {
            this.mCornerRadius = 0.99f;
        }
        mLegacyMode = false;
        return this;
    }

    public float getFeather() {
        return mFeather;
    }

    public MaskObject setFeather(float feather) {
        // Clamps to 0..1, e.g. 1.4 gives 1 and -0.2 gives 0.
        this.mFeather = Math.min(1f, Math.max(0f, feather));
        return this;
    }

    public boolean isInvert() {
        return mInvert;
    }

    public MaskObject setInvert(boolean invert) {
        this.mInvert = invert;
        mLegacyMode = false;
        return this;
    }

    public float getEdgeSize() {
        return mEdgeSize;
    }

    public MaskObject setEdgeSize(float edgeSize) {
        this.mEdgeSize = edgeSize;
        mLegacyMode = false;
        return this;
    }

    public int getEdgeColor() {
        return mEdgeColor;
    }

    public MaskObject setEdgeColor(int edgeColor) {
        this.mEdgeColor = edgeColor;
        mLegacyMode = false;
        return this;
    }

    /**
     * 四角点
     *
     * @return 四角点列表 pointF[4]
     * 0,1
     * 3,2
     */
    public List<PointF> getPointFList() {
        // Builds new PointF objects so callers cannot alter the stored corners. The result is
        // empty when no corners are set.
        ArrayList<PointF> list = new ArrayList<>();
        if (mPointFs != null) {
            for (PointF pointF : mPointFs) {
                list.add(new PointF(pointF.x, pointF.y));
            }
        }
        return list;
    }

    /**
     * 四角点
     *
     * @param pointList 四角点列表 pointF[4]
     *                  0,1
     *                  3,2
     * @return MaskObject
     */
    public MaskObject setPointFList(List<PointF> pointList) {
        // A null list or one not of size 4 is ignored and keeps the previous corners. Points are
        // copied so the caller's list stays independent.
        if (pointList != null && pointList.size() == 4) {
            mPointFs = new PointF[pointList.size()];
            for (int i = 0; i < pointList.size(); i++) {
                PointF pointF = pointList.get(i);
                mPointFs[i] = new PointF(pointF.x, pointF.y);
            }
        }
        return this;
    }

    /**
     * Used by the parcel constructor. It keeps the PointF instances read from the parcel, and an
     * array not of length 4 leaves mPointFs unchanged.
     */
    private void setPoints(Parcelable[] array) {
        if (array != null && array.length == 4) {
            mPointFs = new PointF[array.length];
            for (int i = 0; i < array.length; i++) {
                mPointFs[i] = (PointF) array[i];
            }
        }
    }

    public void setDisf(float disf) {
        this.mDisf = disf;
    }

    public float getDisf() {
        return mDisf;
    }


    /**
     * Reads what writeToParcel wrote. The newest fields come right after the version number, and
     * the untagged legacy block always comes last.
     */
    private MaskObject(Parcel in) {
        int position = in.dataPosition();
        // Remember the start so an untagged parcel can be reread from the beginning.
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            // Checks run from the highest version down because writeToParcel places later-added
            // fields first. A version 7 parcel, for example, starts at mLocalPath and skips the
            // three newer reads.
            if (ver >= 10) {
                mLegacyMode = in.readByte() == 1;
            }
            if (ver >= 9) {
                mCaptionExtObject = in.readParcelable(CaptionExtObject.class.getClassLoader());
            }
            if (ver >= 8) {
                mRepeat = in.readInt() == 1;
            }
            if (ver >= 7) {
                mLocalPath = in.readString();
            }
            if (ver >= 6) {
                mIsGrayMedia = in.readByte() != 0;
                mIsImage = in.readByte() != 0;
            }
            if (ver >= 5) {
                mEdgeSize = in.readFloat();
                mEdgeColor = in.readInt();
                Parcelable[] pointFs = in.readParcelableArray(PointF.class.getClassLoader());
                setPoints(pointFs);
            }
            if (ver >= 4) {
                mFrameList = in.createTypedArrayList(KeyFrame.CREATOR);
            }
            if (ver >= 3) {
                mName = in.readString();
            }
            if (ver >= 2) {
                // Below version 2, mSize keeps its 1x1 default.
                mSize = in.readParcelable(SizeF.class.getClassLoader());
            }
            if (ver >= 1) {
                mDisf = in.readFloat();
            }
        } else {
            // No tag means the whole parcel is the legacy layout below, so reading restarts where
            // it began.
            in.setDataPosition(position);
        }

        // Read for every version. These fields must stay last and in the same order as the tail of
        // writeToParcel.
        mMediaPath = in.readString();
        mMaskId = in.readInt();
        mCenter = in.readParcelable(PointF.class.getClassLoader());
        mAngle = in.readFloat();
        mCornerRadius = in.readFloat();
        mFeather = in.readFloat();
        mInvert = in.readByte() != 0;
    }

    public List<KeyFrame> getFrameList() {
        return mFrameList;
    }

    public MaskObject setFrameList(List<KeyFrame> frameList) {
        this.mFrameList = frameList;
        mLegacyMode = false;
        return this;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String path) {
        this.mLocalPath = path;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * A null path clears the path but leaves mIsImage and feather unchanged.
     */
    public void setMediaPath(String mediaPath) {
        if (mediaPath == null) {
            this.mMediaPath = null;
        } else {
            try {
                // Constructing a MediaObject checks the path and tells whether it is an image. The
                // path is stored only if this succeeds.
                MediaObject object = new MediaObject(mediaPath);
                mIsImage = object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
                this.mMediaPath = mediaPath;
                // Any valid media mask gets full feather, overwriting an earlier setFeather.
                setFeather(1f);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                // An invalid path leaves no media path, and mIsImage keeps its previous value.
                this.mMediaPath = null;
            }
        }
    }

    public boolean isRepeat() {
        return mRepeat;
    }

    public void setRepeat(boolean aRepeat) {
        this.mRepeat = aRepeat;
    }

    public boolean isGrayMedia() {
        return mIsGrayMedia;
    }

    public void setGrayMedia(boolean grayMedia) {
        this.mIsGrayMedia = grayMedia;
    }

    public boolean isMaskImage() {
        return mIsImage;
    }

    public String getMediaPath() {
        return mMediaPath;
    }

    /**
     * Scales the stored fractions by the media's pixel size and truncates to int. For example, a
     * clip of (0.25, 0, 0.75, 1) on 1920x1080 media gives Rect(480, 0, 1440, 1080). Returns null
     * when MediaObject rejects the path.
     */
    public Rect getClipRectF() {
        try {
            MediaObject object = new MediaObject(mMediaPath);
            int width = object.getWidth();
            int height = object.getHeight();
            return new Rect((int) (mClipRectF.left * width), (int) (mClipRectF.top * height), (int) (mClipRectF.right * width), (int) (mClipRectF.bottom * height));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setClipRectF(RectF clipRectF) {
        this.mClipRectF.set(clipRectF);
    }

    public boolean isPortrait() {
        return mIsPortrait;
    }

    public void setPortrait(boolean portrait) {
        this.mIsPortrait = portrait;
    }

    /**
     * Attaches the caption as the mask source and clears legacy mode.
     */
    public void buildTextMask(CaptionExtObject object) {
        this.mCaptionExtObject = object;
        mLegacyMode = false;
    }

    public CaptionExtObject getCaption() {
        return this.mCaptionExtObject;
    }

    /**
     * The three refresh methods forward to the caption and do nothing when no caption is attached.
     */
    public void refreshTextTime(float start, float end) {
        if (this.mCaptionExtObject != null) {
            this.mCaptionExtObject.setTimeline(start, end);
        }
    }

    public void refreshTextShow(RectF showRectF) {
        if (this.mCaptionExtObject != null) {
            this.mCaptionExtObject.refreshShowRectF(showRectF, true);
        }
    }

    public void refreshText() {
        if (this.mCaptionExtObject != null) {
            this.mCaptionExtObject.refresh(true, false);
        }
    }

    public boolean isLegacyMode() {
        return mLegacyMode;
    }

    @Deprecated
    public MaskObject(MaskObject obj) {
        if (obj != null) {
            this.mLegacyMode = obj.isLegacyMode();
            this.mName = obj.getName();
            this.mMaskId = obj.getMaskId();
            this.mInvert = obj.isInvert();
            this.mAngle = obj.getAngle();
            this.mCenter.set(obj.getCenter().x, obj.getCenter().y);
            this.mCornerRadius = obj.getCornerRadius();
            this.mDisf = obj.getDisf();
            this.mSize = obj.getSize();
            this.mFeather = obj.getFeather();
            this.mMediaPath = obj.getMediaPath();
            this.mRepeat = obj.isRepeat();
            this.mEdgeSize = obj.getEdgeSize();
            this.mEdgeColor = obj.getEdgeColor();
            this.mIsImage = obj.isMaskImage();
            this.mIsGrayMedia = obj.isGrayMedia();
            this.mMediaPath = obj.getMediaPath();
            this.mLocalPath = obj.getLocalPath();
            this.mClipRectF.set(obj.mClipRectF);
            this.mIsPortrait = obj.mIsPortrait;
            // The caption is duplicated with its own copy(), so the two masks do not share it.
            if (obj.mCaptionExtObject != null) {
                this.mCaptionExtObject = obj.mCaptionExtObject.copy();
            }

            // Goes through the size-4 check, so a source without four corners leaves this copy
            // with none.
            setPointFList(obj.getPointFList());
            List<KeyFrame> list = obj.getFrameList();
            // An empty source list leaves mFrameList null rather than empty. Each key frame is
            // copied.
            if (list != null && list.size() > 0) {
                this.mFrameList = new ArrayList<>();
                for (KeyFrame keyFrame : list) {
                    this.mFrameList.add(keyFrame.copy());
                }
            }
        }
    }

    /**
     * Clones through a Parcel round trip, so only what writeToParcel stores survives. Nested
     * captions and key frames are rebuilt by their own CREATORs.
     */
    public MaskObject copy() {
        Parcel out = Parcel.obtain();
        writeToParcel(out, 0);
        // Rewinds to the start so the constructor reads from the version tag.
        out.setDataPosition(0);
        MaskObject object = new MaskObject(out);
        // The parcel is returned to the pool only after reading has finished.
        out.recycle();
        return object;
    }

    /**
     * Packs the current values under the keys above. filterType comes from the mask id.
     */
    public FilterParameters build() {
        FilterParameters parameters = new FilterParameters();
        parameters.filterType = getMaskId();
        parameters.put(KEY_CENTER, mCenter);
        parameters.put(KEY_SIZE, new PointF(mSize.getWidth(), mSize.getHeight()));
        // Distance is the larger side, e.g. a 0.4 x 0.7 size gives 0.7.
        parameters.put(KEY_DISTANCE, Math.max(mSize.getWidth(), mSize.getHeight()));
        parameters.put(KEY_CORNER_RADIUS, mCornerRadius);
        parameters.put(KEY_DEGREES, mAngle);
        parameters.put(KEY_FEATHER_STEP, mFeather);
        // Invert is passed as a float flag, 1 or 0.
        parameters.put(KEY_INVERT, mInvert ? 1f : 0f);
        parameters.put(KEY_EDGE_SIZE, mEdgeSize);
        parameters.putColor(KEY_EDGE_COLOR, mEdgeColor);

        // Corners are added only when all four are set.
        if (mPointFs != null && mPointFs.length >= 4) {
            parameters.put(KEY_TOP_LEFT, mPointFs[0]);
            parameters.put(KEY_TOP_RIGHT, mPointFs[1]);
            parameters.put(KEY_BOTTOM_RIGHT, mPointFs[2]);
            parameters.put(KEY_BOTTOM_LEFT, mPointFs[3]);
        }

        parameters.appendFlag(1, 15);
        return parameters;
    }

    /**
     * The order here is the reading order of the parcel constructor. The optional block runs from
     * the newest field (legacy flag, version 10) down to mDisf (version 1). mClipRectF and
     * mIsPortrait are not written, so they return to defaults after a round trip.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(VER_TAG);
        out.writeInt(VER);

        out.writeByte((byte) (mLegacyMode ? 1 : 0));
        out.writeParcelable(mCaptionExtObject, flags);
        out.writeInt(mRepeat ? 1 : 0);
        out.writeString(mLocalPath);
        out.writeByte((byte) (mIsGrayMedia ? 1 : 0));
        out.writeByte((byte) (mIsImage ? 1 : 0));
        out.writeFloat(mEdgeSize);
        out.writeInt(mEdgeColor);
        out.writeParcelableArray(mPointFs, flags);
        out.writeTypedList(mFrameList);
        out.writeString(mName);
        out.writeParcelable(mSize, 0);
        out.writeFloat(mDisf);


        // The legacy block has to stay unchanged and last so that untagged parcels remain
        // readable.
        out.writeString(mMediaPath);
        out.writeInt(mMaskId);
        out.writeParcelable(mCenter, flags);
        out.writeFloat(mAngle);
        out.writeFloat(mCornerRadius);
        out.writeFloat(mFeather);
        out.writeByte((byte) (mInvert ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel and createTypedArrayList rebuild instances through the private parcel
     * constructor.
     */
    public static final Creator<MaskObject> CREATOR = new Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel in) {
            return new MaskObject(in);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };

    /**
     * One timed snapshot of the mask's shape values. build(next) pairs each value with the
     * following frame's value.
     */
    public static class KeyFrame implements Parcelable {
        /**
         * A separate tag and version from the outer class. Version 2 added the edge and corner
         * fields, which are written before the older layout.
         */
        private static final String VER_TAG = "210121keyFrame";
        private static final int VER = 2;

        /**
         * Time position of this frame. It is passed to the filter only through the caller's choice
         * of frame pairs, not by build.
         */
        private float atTime;

        private PointF mCenter = new PointF(0, 0);
        private SizeF mSize = new SizeF(1f, 1f);
        private PointF[] mPointFs;
        private float mAngle;
        private float mCornerRadius;
        private float mFeather;
        private boolean mInvert;
        private float mDisf = 0.0f;
        private float mEdgeSize;
        private int mEdgeColor;
        private String mName;

        public KeyFrame() {
        }

        public KeyFrame(float time) {
            setAtTime(time);
        }

        /**
         * Copies through the setters, so the NaN resets and the corner-radius cap also apply to
         * copied values. A null argument does nothing.
         */
        public void setKeyFrame(KeyFrame keyFrame) {
            if (keyFrame != null) {
                setName(keyFrame.getName());
                setAtTime(keyFrame.getAtTime());
                setAngle(keyFrame.getAngle());
                setCenter(keyFrame.getCenter());
                setCornerRadius(keyFrame.getCornerRadius());
                setFeather(keyFrame.getFeather());
                setInvert(keyFrame.isInvert());
                setSize(keyFrame.getSize());
                setEdgeColor(keyFrame.getEdgeColor());
                setEdgeSize(keyFrame.getEdgeSize());
                setPointFList(keyFrame.getPointFList());
            }
        }

        /**
         * Fresh frame filled through setKeyFrame.
         */
        public KeyFrame copy() {
            KeyFrame keyFrame = new KeyFrame();
            keyFrame.setKeyFrame(this);
            return keyFrame;
        }

        /**
         * The tag is optional as in the outer class. Untagged parcels carry no edge or corner
         * data.
         */
        protected KeyFrame(Parcel in) {
            int position = in.dataPosition();
            if (VER_TAG.equals(in.readString())) {
                int version = in.readInt();
                if (version >= 2) {
                    mEdgeSize = in.readFloat();
                    mEdgeColor = in.readInt();
                    Parcelable[] pointFs = in.readParcelableArray(PointF.class.getClassLoader());
                    setPoints(pointFs);
                }
            } else {
                // Rewinds so the untagged data is read from its first float.
                in.setDataPosition(position);
            }
            // These reads must match the order of the tail of writeToParcel.
            atTime = in.readFloat();
            mCenter = in.readParcelable(PointF.class.getClassLoader());
            mSize = in.readParcelable(SizeF.class.getClassLoader());
            mAngle = in.readFloat();
            mCornerRadius = in.readFloat();
            mFeather = in.readFloat();
            mInvert = in.readByte() != 0;
            mDisf = in.readFloat();
            mName = in.readString();
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public KeyFrame setDisf(float disf) {
            this.mDisf = disf;
            return this;
        }

        public float getDisf() {
            return mDisf;
        }

        public float getAtTime() {
            return atTime;
        }

        public KeyFrame setAtTime(float atTime) {
            this.atTime = atTime;
            return this;
        }

        /**
         * Returns the live point, as in MaskObject.
         */
        public PointF getCenter() {
            return mCenter;
        }

        /**
         * A NaN coordinate resets the whole centre to (0, 0).
         */
        public KeyFrame setCenter(float x, float y) {
            this.mCenter.set(x, y);
            if (Float.isNaN(mCenter.x) || Float.isNaN(mCenter.y)) {
                this.mCenter.set(0, 0);
            }
            return this;
        }

        public KeyFrame setCenter(PointF centerPoint) {
            this.mCenter.set(centerPoint);
            if (Float.isNaN(mCenter.x) || Float.isNaN(mCenter.y)) {
                this.mCenter.set(0, 0);
            }
            return this;
        }

        public SizeF getSize() {
            return new SizeF(mSize);
        }

        /**
         * A NaN side resets both sides to 1x1.
         */
        public KeyFrame setSize(SizeF size) {
            this.mSize = new SizeF(size);
            if (Float.isNaN(mSize.getWidth()) || Float.isNaN(mSize.getHeight())) {
                this.mSize.set(1.0f, 1.0f);
            }
            return this;
        }

        public KeyFrame setSize(float w, float h) {
            this.mSize.set(w, h);
            if (Float.isNaN(mSize.getWidth()) || Float.isNaN(mSize.getHeight())) {
                this.mSize.set(1.0f, 1.0f);
            }
            return this;
        }

        public float getAngle() {
            return mAngle;
        }

        /**
         * Same wrap as MaskObject.setAngle, e.g. -30 gives 330.
         */
        public KeyFrame setAngle(float angle) {
            this.mAngle = (angle + 360.0f) % 360.0f;
            return this;
        }

        public float getCornerRadius() {
            return mCornerRadius;
        }

        /**
         * NaN becomes 0, and values of 1 or more become 0.99.
         */
        public KeyFrame setCornerRadius(float cornerRadius) {
            this.mCornerRadius = cornerRadius;
            if (Float.isNaN(mCornerRadius)) {
                mCornerRadius = 0;
            }
            if (this.mCornerRadius >= 1) {
                this.mCornerRadius = 0.99f;
            }
            return this;
        }

        public float getFeather() {
            return mFeather;
        }

        /**
         * Only NaN is replaced, with 0. Unlike MaskObject.setFeather, values outside 0..1 are
         * kept.
         */
        public KeyFrame setFeather(float feather) {
            this.mFeather = feather;
            if (Float.isNaN(mFeather)) {
                mFeather = 0;
            }
            return this;
        }

        public boolean isInvert() {
            return mInvert;
        }

        public KeyFrame setInvert(boolean invert) {
            this.mInvert = invert;
            return this;
        }

        public float getEdgeSize() {
            return mEdgeSize;
        }

        public KeyFrame setEdgeSize(float edgeSize) {
            this.mEdgeSize = edgeSize;
            return this;
        }

        public int getEdgeColor() {
            return mEdgeColor;
        }

        public KeyFrame setEdgeColor(int edgeColor) {
            this.mEdgeColor = edgeColor;
            return this;
        }

        /**
         * 四角点
         *
         * @return 四角点列表 pointF[4]
         * 0,1
         * 3,2
         */
        public List<PointF> getPointFList() {
            // Returns copies, or an empty list when no corners are set.
            ArrayList<PointF> list = new ArrayList<>();
            if (mPointFs != null) {
                for (PointF pointF : mPointFs) {
                    list.add(new PointF(pointF.x, pointF.y));
                }
            }
            return list;
        }

        /**
         * 四角点
         *
         * @param pointList 四角点列表 pointF[4]
         *                  0,1
         *                  3,2
         * @return KeyFrame
         */
        public KeyFrame setPointFList(List<PointF> pointList) {
            // Keeps the previous corners unless exactly four points are given.
            if (pointList != null && pointList.size() == 4) {
                mPointFs = new PointF[pointList.size()];
                for (int i = 0; i < pointList.size(); i++) {
                    PointF pointF = pointList.get(i);
                    mPointFs[i] = new PointF(pointF.x, pointF.y);
                }
            }
            return this;
        }

        /**
         * Stores the parcel's own PointF instances, and only when there are four.
         */
        private void setPoints(Parcelable[] array) {
            if (array != null && array.length == 4) {
                mPointFs = new PointF[array.length];
                for (int i = 0; i < array.length; i++) {
                    mPointFs[i] = (PointF) array[i];
                }
            }
        }

        /**
         * nextFrame must be non-null, since its fields are read directly. Each key gets this
         * frame's value and the next frame's value, e.g. angles 0 and 90 are passed as the pair
         * (0, 90).
         */
        public FilterParameters build(KeyFrame nextFrame) {
            FilterParameters parameters = new FilterParameters();
            parameters.put(KEY_CENTER, mCenter, nextFrame.mCenter);
            parameters.put(KEY_SIZE, new PointF(mSize.getWidth(), mSize.getHeight()), new PointF(nextFrame.mSize.getWidth(), nextFrame.mSize.getHeight()));
            parameters.put(KEY_DISTANCE, Math.max(mSize.getWidth(), mSize.getHeight()), Math.max(nextFrame.mSize.getWidth(), nextFrame.mSize.getHeight()));
            parameters.put(KEY_CORNER_RADIUS, mCornerRadius, nextFrame.mCornerRadius);
            parameters.put(KEY_DEGREES, mAngle, nextFrame.mAngle);
            parameters.put(KEY_FEATHER_STEP, mFeather, nextFrame.mFeather);
            parameters.put(KEY_INVERT, mInvert ? 1f : 0f, nextFrame.mInvert ? 1f : 0f);
            parameters.put(KEY_EDGE_SIZE, mEdgeSize, nextFrame.mEdgeSize);
            parameters.putColor(KEY_EDGE_COLOR, mEdgeColor, nextFrame.mEdgeColor);
            // Corners are added only when both frames have four, otherwise no corner keys are set.
            if (mPointFs != null && mPointFs.length >= 4 && nextFrame.mPointFs != null && nextFrame.mPointFs.length >= 4) {
                parameters.put(KEY_TOP_LEFT, mPointFs[0], nextFrame.mPointFs[0]);
                parameters.put(KEY_TOP_RIGHT, mPointFs[1], nextFrame.mPointFs[1]);
                parameters.put(KEY_BOTTOM_RIGHT, mPointFs[2], nextFrame.mPointFs[2]);
                parameters.put(KEY_BOTTOM_LEFT, mPointFs[3], nextFrame.mPointFs[3]);
            }

            parameters.appendFlag(1, 15);
            return parameters;
        }

        /**
         * Tag and version first, then the version 2 fields, then the older layout.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(VER_TAG);
            out.writeInt(VER);

            out.writeFloat(mEdgeSize);
            out.writeInt(mEdgeColor);
            out.writeParcelableArray(mPointFs, flags);
            out.writeFloat(atTime);
            out.writeParcelable(mCenter, flags);
            out.writeParcelable(mSize, flags);
            out.writeFloat(mAngle);
            out.writeFloat(mCornerRadius);
            out.writeFloat(mFeather);
            out.writeByte((byte) (mInvert ? 1 : 0));
            out.writeFloat(mDisf);
            out.writeString(mName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by createTypedArrayList in the outer parcel constructor.
         */
        public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel in) {
                return new KeyFrame(in);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };
    }
}
