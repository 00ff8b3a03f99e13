/*
 * Describes one preprocessing job as a filter name plus source and destination file paths, and can
 * be passed between Android components as a Parcelable. The string constants give the filter
 * names, and isSegment tells whether the job uses the Segment one.
 */
package com.dalrivio.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PreProcessInfo implements Parcelable {

    /**
     * The constant names mix styles, but only their string values matter; isSegment uses equals,
     * which is case-sensitive, so "Segment" matches and "segment" does not.
     */
    public static final String Cartoon = "Cartoon";
    public static final String WAVE = "Wave";
    public static final String GOTHIC = "Gothic";
    public static final String LAVENDER = "Lavender";
    public static final String Sketch = "Sketch";
    public static final String SCREAM = "Scream";
    public static final String WARM = "Warm";
    public static final String COMIC = "Comic";
    public static final String COLOR_PENCIL = "Color_pencil";
    public static final String MONONOKE = "Mononoke";
    public static final String SEGMENT = "Segment";
    public static final String FACE = "Face";

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterEx {
    }

    private String filterEx;
    private String fileFrom;
    private String fileTo;

    public PreProcessInfo(String filterEx, String fileFrom, String fileTo) {
        this.filterEx = filterEx;
        this.fileFrom = fileFrom;
        this.fileTo = fileTo;
    }

    public String getFilterEx() {
        return filterEx;
    }

    public String getFileFrom() {
        return fileFrom;
    }

    public String getFileTo() {
        return fileTo;
    }

    public boolean isSegment() {
        // Calling equals on the constant gives false when filterEx is null instead of throwing.
        return SEGMENT.equals(filterEx);
    }

    protected PreProcessInfo(Parcel in) {
        // Reads the three strings in the same order writeToParcel writes them; changing one order
        // without the other swaps the fields.
        filterEx = in.readString();
        fileFrom = in.readString();
        fileTo = in.readString();
    }

    public static final Creator<PreProcessInfo> CREATOR = new Creator<PreProcessInfo>() {
        @Override
        public PreProcessInfo createFromParcel(Parcel in) {
            return new PreProcessInfo(in);
        }

        @Override
        public PreProcessInfo[] newArray(int size) {
            return new PreProcessInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filterEx);
        dest.writeString(fileFrom);
        dest.writeString(fileTo);
    }

    @Override
    public String toString() {
        return "PreProcessInfo{" +
                "filterEx='" + filterEx + '\'' +
                ", fileFrom='" + fileFrom + '\'' +
                ", fileTo='" + fileTo + '\'' +
                '}';
    }
}
