/*
 * Holds one sticker placed on the video: its style, its placement on the preview, its timeline
 * range in ms, alpha, sound volume and animations, plus the caption lite objects that show it in
 * the engine. setTimelineRange, setAlpha and animInfoAll push values onto those objects, while the
 * other setters only store fields. The object list comes in through setList and is dropped by
 * removeListLiteObject, after which the pushing methods do nothing until a new list is set.
 * writeToParcel and the Parcel constructor share one field order, led by a version tag that
 * reading may find absent.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸: a sticker style (style id, category, resource id) placed on the preview (rect in preview
 * pixels, angle, scale disf), its timeline (ms), alpha, animations and, for a sticker with sound,
 * volume. The engine shows it as a list of caption lite objects, which the export handler makes
 * (setList) and removeListLiteObject takes off the video again.
 */
public class StickerInfo implements Parcelable, ZOrderOnTop {

    /**
     * Written first in every parcel; a reader that finds some other string there rewinds and takes
     * the data as starting with the id.
     */
    private static final String VER_TAG = "230110StickerInfo";
    private static final int VER = 1;

    private int mId;
    private int mStyleId;
    private String mCategory;
    private String mIcon;
    private String mResourceId;
    private int mStart, mEnd;
    /**
     * Rect in preview pixels; setRectOriginal copies into this instance rather than keeping the
     * caller's rect, and getRectOriginal hands out the live object.
     */
    private RectF mRectOriginal = new RectF();
    private float mRotateAngle;
    private float mDisf = 1f;
    /**
     * Centre as fractions of the preview, starting at the middle.
     */
    private float[] mCenterxy = new float[]{0.5f, 0.5f};
    private float mPreviewAsp;
    private int mParentWidth, mParentHeight;
    private float mAlpha = 1f;
    /**
     * Volume of the sticker's sound, default 100; stored only, not pushed to the caption objects.
     */
    private int mMixFactor = 100;
    private ArrayList<Music.MixFactorPoint> mPoints;
    private AnimInfo mInAnimInfo, mOutAnimInfo, mGroupAnimInfo;
    private int mLevel = -1;
    private int mThemeId;
    /**
     * Creation time by default; setLatestZOrderOnTopTime replaces it.
     */
    private long mZOrderOnTopTime;
    /**
     * Engine objects that draw this sticker; null after removeListLiteObject.
     */
    private ArrayList<CaptionLiteObject> mList = new ArrayList<>();

    public StickerInfo() {
        // Gets a new id and the current time; copy overwrites both with the source's values.
        mId = Utils.getId();
        mZOrderOnTopTime = System.currentTimeMillis();
    }

    protected StickerInfo(Parcel in) {
        int lastPos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            in.readInt();
        } else {
            // No tag: rewinds so the string just read is read again as field data, starting with
            // mId.
            in.setDataPosition(lastPos);
        }
        mId = in.readInt();
        mStyleId = in.readInt();
        mCategory = in.readString();
        mIcon = in.readString();
        mResourceId = in.readString();
        mStart = in.readInt();
        mEnd = in.readInt();
        mRectOriginal = in.readParcelable(RectF.class.getClassLoader());
        mRotateAngle = in.readFloat();
        mDisf = in.readFloat();
        mCenterxy = in.createFloatArray();
        mPreviewAsp = in.readFloat();
        mParentWidth = in.readInt();
        mParentHeight = in.readInt();
        mAlpha = in.readFloat();
        mMixFactor = in.readInt();
        mPoints = in.createTypedArrayList(Music.MixFactorPoint.CREATOR);
        mInAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        mOutAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        mGroupAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        mLevel = in.readInt();
        mThemeId = in.readInt();
        mZOrderOnTopTime = in.readLong();
        // Read with createTypedArrayList to match writeTypedList, so a null list comes back null.
        mList = in.createTypedArrayList(CaptionLiteObject.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match StickerInfo(Parcel) field for field.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mId);
        dest.writeInt(mStyleId);
        dest.writeString(mCategory);
        dest.writeString(mIcon);
        dest.writeString(mResourceId);
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeParcelable(mRectOriginal, flags);
        dest.writeFloat(mRotateAngle);
        dest.writeFloat(mDisf);
        dest.writeFloatArray(mCenterxy);
        dest.writeFloat(mPreviewAsp);
        dest.writeInt(mParentWidth);
        dest.writeInt(mParentHeight);
        dest.writeFloat(mAlpha);
        dest.writeInt(mMixFactor);
        dest.writeTypedList(mPoints);
        dest.writeParcelable(mInAnimInfo, flags);
        dest.writeParcelable(mOutAnimInfo, flags);
        dest.writeParcelable(mGroupAnimInfo, flags);
        dest.writeInt(mLevel);
        dest.writeInt(mThemeId);
        dest.writeLong(mZOrderOnTopTime);
        dest.writeTypedList(mList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel in) {
            return new StickerInfo(in);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };

    /**
     * The copy keeps the id; its caption objects are copies too.
     */
    public StickerInfo copy() {
        // Starts from a new object, then overwrites its id and z-order time with this one's.
        StickerInfo info = new StickerInfo();
        info.mId = mId;
        info.mStyleId = mStyleId;
        info.mCategory = mCategory;
        info.mIcon = mIcon;
        info.mResourceId = mResourceId;
        info.mStart = mStart;
        info.mEnd = mEnd;
        info.mRectOriginal = new RectF(mRectOriginal);
        info.mRotateAngle = mRotateAngle;
        info.mDisf = mDisf;
        info.mCenterxy = mCenterxy != null ? mCenterxy.clone() : null;
        info.mPreviewAsp = mPreviewAsp;
        info.mParentWidth = mParentWidth;
        info.mParentHeight = mParentHeight;
        info.mAlpha = mAlpha;
        info.mMixFactor = mMixFactor;
        // A new list, but the MixFactorPoint objects in it are shared with the original.
        info.mPoints = mPoints != null ? new ArrayList<>(mPoints) : null;
        info.mInAnimInfo = mInAnimInfo != null ? mInAnimInfo.copy() : null;
        info.mOutAnimInfo = mOutAnimInfo != null ? mOutAnimInfo.copy() : null;
        info.mGroupAnimInfo = mGroupAnimInfo != null ? mGroupAnimInfo.copy() : null;
        info.mLevel = mLevel;
        info.mThemeId = mThemeId;
        info.mZOrderOnTopTime = mZOrderOnTopTime;
        // If this list is null the copy keeps the empty list from field initialisation rather than
        // null.
        if (mList != null) {
            info.mList = new ArrayList<>();
            for (CaptionLiteObject liteObject : mList) {
                info.mList.add(liteObject.copy());
            }
        }
        return info;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getStyleId() {
        return mStyleId;
    }

    public void setStyleId(int styleId) {
        mStyleId = styleId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setCategory(String category, String icon) {
        mCategory = category;
        mIcon = icon;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Start and end on the timeline (ms). The caption objects follow.
     */
    public void setTimelineRange(int start, int end) {
        // With no list only the fields change, and setList does not apply them to a list given
        // later.
        mStart = start;
        mEnd = end;
        if (mList != null) {
            for (CaptionLiteObject liteObject : mList) {
                liteObject.setTimelineRange(Utils.ms2s(start), Utils.ms2s(end));
            }
        }
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getTimeLineFrom() {
        return mStart;
    }

    public int getTimeLineTo() {
        return mEnd;
    }

    /**
     * Timeline length in ms; negative if end lies before start.
     */
    public int getDuration() {
        return mEnd - mStart;
    }

    /**
     * Moves the sticker on the timeline (ms); the start stops at 0.
     */
    public void offset(int value) {
        // Clamps the move, not the start, so the duration stays the same: start 300, end 1300,
        // value -500 gives move -300 and range 0 to 1000.
        int move = Math.max(-mStart, value);
        setTimelineRange(mStart + move, mEnd + move);
    }

    public RectF getRectOriginal() {
        return mRectOriginal;
    }

    public void setRectOriginal(RectF rectOriginal) {
        // A null rect is ignored and the current one is kept.
        if (rectOriginal != null) {
            mRectOriginal.set(rectOriginal);
        }
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        mRotateAngle = rotateAngle;
    }

    /**
     * 缩放
     */
    public float getDisf() {
        return mDisf;
    }

    public void setDisf(float disf) {
        mDisf = disf;
    }

    /**
     * Centre (0-1 of the preview).
     */
    public float[] getCenterxy() {
        return mCenterxy;
    }

    public void setCenterxy(float[] centerxy) {
        // Keeps the caller's array, so later changes to it show here.
        mCenterxy = centerxy;
    }

    public float getPreviewAsp() {
        return mPreviewAsp;
    }

    public void setPreviewAsp(float previewAsp) {
        mPreviewAsp = previewAsp;
    }

    public int getParentWidth() {
        return mParentWidth;
    }

    public int getParentHeight() {
        return mParentHeight;
    }

    public void setParent(int width, int height) {
        mParentWidth = width;
        mParentHeight = height;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        // Pushed to each caption object now; objects set later by setList do not get it.
        mAlpha = alpha;
        if (mList != null) {
            for (CaptionLiteObject liteObject : mList) {
                liteObject.setAlpha(alpha);
            }
        }
    }

    public int getMixFactor() {
        return mMixFactor;
    }

    public void setMixFactor(int mixFactor) {
        mMixFactor = mixFactor;
    }

    public List<Music.MixFactorPoint> getPoints() {
        return mPoints;
    }

    /**
     * Volume keyframes of the sticker's sound.
     */
    public void setPoints(List<Music.MixFactorPoint> points) {
        // Copies the list; null stays null.
        mPoints = points != null ? new ArrayList<>(points) : null;
    }

    public AnimInfo getInAnimInfo() {
        return mInAnimInfo;
    }

    /**
     * Storing an animation does not touch the caption objects; animInfoAll applies it.
     */
    public void setInAnimInfo(AnimInfo animInfo) {
        mInAnimInfo = animInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return mOutAnimInfo;
    }

    public void setOutAnimInfo(AnimInfo animInfo) {
        mOutAnimInfo = animInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return mGroupAnimInfo;
    }

    public void setGroupAnimInfo(AnimInfo animInfo) {
        mGroupAnimInfo = animInfo;
    }

    /**
     * Applies the animations to every caption object. A caption object takes an opening (1) and a
     * closing (2) animation; a group (loop) animation takes the opening slot for its whole cycle
     * and clears the closing one. An animation not registered (id 0 or less) is removed.
     */
    public void animInfoAll() {
        if (mList == null) {
            return;
        }
        for (CaptionLiteObject liteObject : mList) {
            if (mGroupAnimInfo != null && mGroupAnimInfo.getAnimId() > 0) {
                // A cycle duration of 0 or less falls back to the animation's own length, e.g.
                // cycle 0 and length 1.5 gives 1.5.
                float cycle = mGroupAnimInfo.getCycleDuration() > 0 ? mGroupAnimInfo.getCycleDuration()
                        : mGroupAnimInfo.getAnimDuration();
                liteObject.setAnimation(1, mGroupAnimInfo.getAnimId(), cycle);
                // Clears the closing slot so an earlier closing animation does not run with the
                // loop.
                liteObject.setAnimation(2, 0, 0);
            } else {
                // A null in or out animation sends id 0 and duration 0, removing that slot's
                // animation.
                liteObject.setAnimation(1, mInAnimInfo != null ? mInAnimInfo.getAnimId() : 0,
                        mInAnimInfo != null ? mInAnimInfo.getAnimDuration() : 0);
                liteObject.setAnimation(2, mOutAnimInfo != null ? mOutAnimInfo.getAnimId() : 0,
                        mOutAnimInfo != null ? mOutAnimInfo.getAnimDuration() : 0);
            }
        }
    }

    public ArrayList<CaptionLiteObject> getList() {
        return mList;
    }

    public void setList(ArrayList<CaptionLiteObject> list) {
        mList = list;
    }

    /**
     * Takes the caption objects off the video and forgets them.
     */
    public void removeListLiteObject(VirtualVideo virtualVideo) {
        if (mList != null && virtualVideo != null) {
            for (CaptionLiteObject liteObject : mList) {
                virtualVideo.deleteSubtitleObject(liteObject);
            }
        }
        // Cleared even when virtualVideo is null, in which case the deletes are skipped.
        mList = null;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public long getZOrderOnTopTime() {
        return mZOrderOnTopTime;
    }

    public void setLatestZOrderOnTopTime(long time) {
        mZOrderOnTopTime = time;
    }

    public boolean isTheme() {
        // True for any non-zero theme id.
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }
}
