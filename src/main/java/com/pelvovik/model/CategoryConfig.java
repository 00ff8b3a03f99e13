/*
 * Holds the display and loading settings for a category list and passes them between Android
 * components as a Parcelable. writeToParcel and readFromParcel must list fields in the same order,
 * because a Parcel hands values back by position. copy builds a new config that shares
 * hideNameList but duplicates sortApi.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoryConfig implements Parcelable {
    public ArrayList<String> hideNameList = new ArrayList<>();
    public String typeUrl;
    public String dataUrl;
    public String type;
    public ISortApi sortApi;
    public int currentIndex;
    public boolean isHorizontal;
    public boolean isNone = false;
    public boolean hideName = false;
    public boolean hideAdjust = false;
    public int spanCount = 1;
    public int backgroundColor = 0;

    public CategoryConfig copy() {
        CategoryConfig config = new CategoryConfig();
        config.typeUrl = typeUrl;
        config.dataUrl = dataUrl;
        config.type = type;
        config.currentIndex = currentIndex;
        config.isHorizontal = isHorizontal;
        config.isNone = isNone;
        config.hideName = hideName;
        config.hideAdjust = hideAdjust;
        config.spanCount = spanCount;
        config.backgroundColor = backgroundColor;
        // The list is assigned by reference, so the copy and the original share one hideNameList,
        // and an edit through either is seen by both.
        config.hideNameList = hideNameList;
        if (sortApi != null) {
            // A null sortApi stays null in the copy; otherwise ISortApi.copy supplies its own
            // duplicate.
            config.sortApi = sortApi.copy();
        }
        return config;
    }

    public CategoryConfig() {

    }

    /**
     * A null or empty hideNameList yields false; otherwise the result is whether the list contains
     * name.
     */
    public boolean hideName(String name) {
        if (hideNameList != null && hideNameList.size() > 0) {
            return hideNameList.contains(name);
        }
        return false;
    }

    protected CategoryConfig(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<CategoryConfig> CREATOR = new Creator<CategoryConfig>() {
        @Override
        public CategoryConfig createFromParcel(Parcel in) {
            return new CategoryConfig(in);
        }

        @Override
        public CategoryConfig[] newArray(int size) {
            return new CategoryConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(hideNameList);
        dest.writeString(typeUrl);
        dest.writeString(dataUrl);
        // writeParcelable stores the concrete class name, so readParcelable later needs a class
        // loader that can find that class.
        dest.writeParcelable(sortApi, flags);
        dest.writeInt(currentIndex);
        // Each boolean takes one byte, 1 for true; on reading, any non-zero byte counts as true.
        dest.writeByte((byte) (isHorizontal ? 1 : 0));
        dest.writeByte((byte) (isNone ? 1 : 0));
        dest.writeByte((byte) (hideName ? 1 : 0));
        dest.writeByte((byte) (hideAdjust ? 1 : 0));
        dest.writeInt(spanCount);
        dest.writeInt(backgroundColor);
    }

    /**
     * The constructor's initializer makes hideNameList non-null, so readStringList can fill that
     * existing list in place.
     */
    public void readFromParcel(Parcel in) {
        in.readStringList(hideNameList);
        typeUrl = in.readString();
        dataUrl = in.readString();
        sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        currentIndex = in.readInt();
        isHorizontal = in.readByte() != 0;
        isNone = in.readByte() != 0;
        hideName = in.readByte() != 0;
        hideAdjust = in.readByte() != 0;
        spanCount = in.readInt();
        backgroundColor = in.readInt();
    }
}
