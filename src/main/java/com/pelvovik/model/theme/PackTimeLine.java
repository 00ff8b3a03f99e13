/*
 * Holds the start and end of a theme pack's span in seconds and parcels them as two floats, start
 * first.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The span (seconds) a theme pack covers on the timeline.
 */
public class PackTimeLine implements Parcelable {
    private float mLineFrom;
    private float mLineTo;

    public PackTimeLine(float lineFrom, float lineTo) {
        mLineFrom = lineFrom;
        mLineTo = lineTo;
    }

    /**
     * Reads the floats in the order writeToParcel writes them.
     */
    protected PackTimeLine(Parcel in) {
        mLineFrom = in.readFloat();
        mLineTo = in.readFloat();
    }

    public float getLineFrom() {
        return mLineFrom;
    }

    public float getLineTo() {
        return mLineTo;
    }

    /**
     * Not clamped: an end before the start gives a negative duration, which themeApply treats like
     * zero by using scale 1.
     */
    public float getDuration() {
        return mLineTo - mLineFrom;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mLineFrom);
        dest.writeFloat(mLineTo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PackTimeLine> CREATOR = new Creator<PackTimeLine>() {
        @Override
        public PackTimeLine createFromParcel(Parcel in) {
            return new PackTimeLine(in);
        }

        @Override
        public PackTimeLine[] newArray(int size) {
            return new PackTimeLine[size];
        }
    };
}
