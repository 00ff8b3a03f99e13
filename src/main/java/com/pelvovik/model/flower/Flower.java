package com.pelvovik.model.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 花字: a flower-text style, either online (sort, resource and the folder it was unpacked to) or
 * shown by a drawable (the "none" entry).
 */
public class Flower implements Parcelable {
    private String mId;
    private String mCategoryId;
    private String mResourceId;
    private String mLocalFolder;
    private int mCoverId;

    public Flower(int coverId) {
        mCoverId = coverId;
    }

    public Flower(String categoryId, String resourceId, String localFolder) {
        mCategoryId = categoryId;
        mResourceId = resourceId;
        mLocalFolder = localFolder;
    }

    protected Flower(Parcel in) {
        mId = in.readString();
        mCategoryId = in.readString();
        mResourceId = in.readString();
        mLocalFolder = in.readString();
        mCoverId = in.readInt();
    }

    public Flower copy() {
        Flower flower = new Flower(mCategoryId, mResourceId, mLocalFolder);
        flower.mId = mId;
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

    public String getLocalFolder() {
        return mLocalFolder;
    }

    public int getCoverId() {
        return mCoverId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCategoryId);
        dest.writeString(mResourceId);
        dest.writeString(mLocalFolder);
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
