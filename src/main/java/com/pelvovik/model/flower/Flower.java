/*
 * Describes one flower-text style in one of three shapes, chosen by constructor: a drawable cover
 * id only, a sort, resource and local folder trio, or sort and resource with a package url and
 * cover. All seven fields travel through copy, writeToParcel and the Parcel constructor, so a new
 * field has to be added to all three.
 */
package com.pelvovik.model.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 花字: a flower-text style, either online (sort, resource, package url and cover, and the folder
 * it was unpacked to) or shown by a drawable (the "none" entry).
 */
public class Flower implements Parcelable {
    /**
     * No constructor sets this; only setId, copy and the Parcel constructor fill it.
     */
    private String mId;
    private String mCategoryId;
    private String mResourceId;
    private String mLocalPath;
    private String mFile;
    private String mCover;
    /**
     * Stays 0 unless the cover-id constructor set it or it was carried over by copy or a Parcel.
     */
    private int mCoverId;

    public Flower(int coverId) {
        mCoverId = coverId;
    }

    public Flower(String categoryId, String resourceId, String localPath) {
        mCategoryId = categoryId;
        mResourceId = resourceId;
        mLocalPath = localPath;
    }

    /**
     * An online style not yet downloaded.
     */
    public Flower(String categoryId, String resourceId, String file, String cover) {
        mCategoryId = categoryId;
        mResourceId = resourceId;
        mFile = file;
        mCover = cover;
    }

    /**
     * Reads six strings and then the int in exactly the order writeToParcel writes them, since
     * reordering either side shifts every field after it.
     */
    protected Flower(Parcel in) {
        mId = in.readString();
        mCategoryId = in.readString();
        mResourceId = in.readString();
        mLocalPath = in.readString();
        mFile = in.readString();
        mCover = in.readString();
        mCoverId = in.readInt();
    }

    public Flower copy() {
        // Starts from the three-string constructor, then copies across by hand the fields that
        // constructor leaves out.
        Flower flower = new Flower(mCategoryId, mResourceId, mLocalPath);
        flower.mId = mId;
        flower.mFile = mFile;
        flower.mCover = mCover;
        flower.mCoverId = mCoverId;
        return flower;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getResourceId() {
        return mResourceId;
    }

    /**
     * The folder the style was unpacked to.
     */
    public String getLocalPath() {
        return mLocalPath;
    }

    /**
     * Lets a style built from a package url and cover get its folder later, since that constructor
     * leaves the folder null.
     */
    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public String getFile() {
        return mFile;
    }

    public String getCover() {
        return mCover;
    }

    public int getCoverId() {
        return mCoverId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCategoryId);
        dest.writeString(mResourceId);
        dest.writeString(mLocalPath);
        dest.writeString(mFile);
        dest.writeString(mCover);
        dest.writeInt(mCoverId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Flower> CREATOR = new Creator<Flower>() {
        @Override
        public Flower createFromParcel(Parcel in) {
            return new Flower(in);
        }

        @Override
        public Flower[] newArray(int size) {
            return new Flower[size];
        }
    };
}
