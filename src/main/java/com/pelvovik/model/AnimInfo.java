/*
 * Models one animation resource and its state from download to engine registration, and can be
 * passed in a Parcel or copied. The three-argument constructor sets what the catalogue gives;
 * setters then add the local folder, resource id, type, durations, write mode, theme and
 * keyframes. setAnimId records the engine id together with the karaoke flag. getCode and
 * getLocalFilePath derive their results from these fields instead of storing them. A subtitle
 * animation may hold another AnimInfo as its custom paint, which copy() and the Parcel code handle
 * recursively.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画: an in (1), out (2) or group/loop (3) animation of a clip, sticker or subtitle. It is an
 * online resource (name, file url, cover, local folder) until registered with the engine, which
 * gives it an id (-1 before that). A subtitle animation may carry a custom paint (手写) animation.
 * Durations are seconds.
 */
public class AnimInfo implements Parcelable {

    /**
     * 动画关键帧: a time (s) and the four corners of the item at that time.
     */
    public static class IRect implements Parcelable {
        /**
         * Time and corners are final, but the PointF objects are kept as given, so changes made to
         * them elsewhere show here.
         */
        private final float mTime;
        private final PointF mPlt, mPrt, mPlb, mPrb;

        public IRect(float time, PointF plt, PointF prt, PointF plb, PointF prb) {
            mTime = time;
            mPlt = plt;
            mPrt = prt;
            mPlb = plb;
            mPrb = prb;
        }

        /**
         * Reads what writeToParcel writes: the time as a float, then the four corners as
         * Parcelables in field order.
         */
        protected IRect(Parcel in) {
            mTime = in.readFloat();
            mPlt = in.readParcelable(PointF.class.getClassLoader());
            mPrt = in.readParcelable(PointF.class.getClassLoader());
            mPlb = in.readParcelable(PointF.class.getClassLoader());
            mPrb = in.readParcelable(PointF.class.getClassLoader());
        }

        public float getTime() {
            return mTime;
        }

        public PointF getPlt() {
            return mPlt;
        }

        public PointF getPrt() {
            return mPrt;
        }

        public PointF getPlb() {
            return mPlb;
        }

        public PointF getPrb() {
            return mPrb;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(mTime);
            dest.writeParcelable(mPlt, flags);
            dest.writeParcelable(mPrt, flags);
            dest.writeParcelable(mPlb, flags);
            dest.writeParcelable(mPrb, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IRect> CREATOR = new Creator<IRect>() {
            @Override
            public IRect createFromParcel(Parcel in) {
                return new IRect(in);
            }

            @Override
            public IRect[] newArray(int size) {
                return new IRect[size];
            }
        };
    }

    private String mName;
    private String mInternetFile;
    private String mCover;
    private String mLocalFilePath;
    private String mResourceId;
    /**
     * -1 until the engine registers the animation through setAnimId.
     */
    private int mAnimId = -1;
    private int mAnimType;
    /**
     * Public as well as reachable through its accessors; starts at 1.
     */
    public float mAnimDuration = 1f;
    private float mCycleDuration = 0;
    private boolean mDownloaded;
    private boolean mPaintMode;
    private int mWriteMode = -1;
    public boolean mIsKok;
    private AnimInfo mCustomPaint;
    /**
     * 0 means not a theme animation, which is what isTheme tests.
     */
    private int mThemeId;
    /**
     * Starts empty; setList turns a null argument into an empty list.
     */
    private ArrayList<IRect> mList = new ArrayList<>();

    public AnimInfo(String name, String internetFile, String cover) {
        mName = name;
        mInternetFile = internetFile;
        mCover = cover;
    }

    /**
     * Field order here must match writeToParcel. The custom paint is read as a nested AnimInfo and
     * comes back null if none was written, and the keyframes are rebuilt through IRect.CREATOR.
     */
    protected AnimInfo(Parcel in) {
        mName = in.readString();
        mInternetFile = in.readString();
        mCover = in.readString();
        mLocalFilePath = in.readString();
        mResourceId = in.readString();
        mAnimId = in.readInt();
        mAnimType = in.readInt();
        mAnimDuration = in.readFloat();
        mCycleDuration = in.readFloat();
        mDownloaded = in.readByte() != 0;
        mPaintMode = in.readByte() != 0;
        mWriteMode = in.readInt();
        mIsKok = in.readByte() != 0;
        mCustomPaint = in.readParcelable(AnimInfo.class.getClassLoader());
        mThemeId = in.readInt();
        mList = in.createTypedArrayList(IRect.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match AnimInfo(Parcel) field for field.
        dest.writeString(mName);
        dest.writeString(mInternetFile);
        dest.writeString(mCover);
        dest.writeString(mLocalFilePath);
        dest.writeString(mResourceId);
        dest.writeInt(mAnimId);
        dest.writeInt(mAnimType);
        dest.writeFloat(mAnimDuration);
        dest.writeFloat(mCycleDuration);
        dest.writeByte((byte) (mDownloaded ? 1 : 0));
        dest.writeByte((byte) (mPaintMode ? 1 : 0));
        dest.writeInt(mWriteMode);
        dest.writeByte((byte) (mIsKok ? 1 : 0));
        dest.writeParcelable(mCustomPaint, flags);
        dest.writeInt(mThemeId);
        dest.writeTypedList(mList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnimInfo> CREATOR = new Creator<AnimInfo>() {
        @Override
        public AnimInfo createFromParcel(Parcel in) {
            return new AnimInfo(in);
        }

        @Override
        public AnimInfo[] newArray(int size) {
            return new AnimInfo[size];
        }
    };

    /**
     * Copies every field. The custom paint is copied through its own copy(), but the keyframe list
     * is a new list holding the same IRect objects, so the copy can add or remove keyframes
     * without touching this one.
     */
    public AnimInfo copy() {
        AnimInfo info = new AnimInfo(mName, mInternetFile, mCover);
        info.mLocalFilePath = mLocalFilePath;
        info.mResourceId = mResourceId;
        info.mAnimId = mAnimId;
        info.mAnimType = mAnimType;
        info.mAnimDuration = mAnimDuration;
        info.mCycleDuration = mCycleDuration;
        info.mDownloaded = mDownloaded;
        info.mPaintMode = mPaintMode;
        info.mWriteMode = mWriteMode;
        info.mIsKok = mIsKok;
        info.mCustomPaint = mCustomPaint != null ? mCustomPaint.copy() : null;
        info.mThemeId = mThemeId;
        info.mList = new ArrayList<>(mList);
        return info;
    }

    /**
     * Identifies the resource across copies and lists: its resource id, else its file, else its
     * name.
     */
    public int getCode() {
        // TextUtils.isEmpty treats null and "" alike. So with the resource id unset and the file
        // set, the file string is hashed; with both unset the name is used; and a null name gives
        // 0.
        String key = !TextUtils.isEmpty(mResourceId) ? mResourceId
                : (!TextUtils.isEmpty(mInternetFile) ? mInternetFile : mName);
        return key == null ? 0 : key.hashCode();
    }

    public String getName() {
        return mName;
    }

    public String getInternetFile() {
        return mInternetFile;
    }

    public String getCover() {
        return mCover;
    }

    /**
     * The animation's folder: where its package unpacks to unless set.
     */
    public String getLocalFilePath() {
        // A folder set through setLocalFilePath wins. Without one, the folder is derived from the
        // download address through PathUtils; with neither, the stored null or empty value is
        // returned.
        if (TextUtils.isEmpty(mLocalFilePath) && !TextUtils.isEmpty(mInternetFile)) {
            return PathUtils.getDownloadPath(mInternetFile);
        }
        return mLocalFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        mLocalFilePath = localFilePath;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public int getAnimId() {
        return mAnimId;
    }

    /**
     * The engine's id once registered, and whether it is a karaoke (kok) animation.
     */
    public void setAnimId(int animId, boolean kok) {
        // Both are set together, so the karaoke flag always belongs to the id it came with.
        mAnimId = animId;
        mIsKok = kok;
    }

    public int getAnimType() {
        return mAnimType;
    }

    public void setAnimType(int animType) {
        mAnimType = animType;
    }

    public float getAnimDuration() {
        return mAnimDuration;
    }

    public void setAnimDuration(float animDuration) {
        mAnimDuration = animDuration;
    }

    public float getCycleDuration() {
        return mCycleDuration;
    }

    public void setCycleDuration(float cycleDuration) {
        mCycleDuration = cycleDuration;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public boolean isPaintMode() {
        return mPaintMode;
    }

    public void setPaintMode(boolean paintMode) {
        mPaintMode = paintMode;
    }

    public int getWriteMode() {
        return mWriteMode;
    }

    public void setWriteMode(int writeMode) {
        mWriteMode = writeMode;
    }

    public boolean isKok() {
        return mIsKok;
    }

    public AnimInfo getCustomPaint() {
        return mCustomPaint;
    }

    public void setCustomPaint(AnimInfo customPaint) {
        mCustomPaint = customPaint;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    /**
     * Returns the live list, so a caller's changes change this animation.
     */
    public List<IRect> getList() {
        return mList;
    }

    public void setList(List<IRect> list) {
        // Copies the given list, so later changes to the caller's list do not reach this object.
        mList = list != null ? new ArrayList<>(list) : new ArrayList<IRect>();
    }
}
