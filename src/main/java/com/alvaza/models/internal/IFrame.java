/*
 * One frame of an image sequence: the millisecond time it shows from and its image path, fixed at
 * construction and exposed through getters. Parcelling writes the int then the string, and the
 * Parcel constructor reads them back in that order.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One frame of an image sequence: the time it shows from (ms) and its image file.
 */
public class IFrame implements Parcelable {

    /**
     * Milliseconds from which this frame is shown.
     */
    private final int atTime;
    private final String path;

    public IFrame(int atTime, String path) {
        this.atTime = atTime;
        this.path = path;
    }

    protected IFrame(Parcel in) {
        atTime = in.readInt();
        // A null path that was written reads back as null.
        path = in.readString();
    }

    /**
     * @return 显示时间(毫秒)
     */
    public int getAtTime() {
        return atTime;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(atTime);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IFrame> CREATOR = new Creator<IFrame>() {
        @Override
        public IFrame createFromParcel(Parcel in) {
            return new IFrame(in);
        }

        @Override
        public IFrame[] newArray(int size) {
            return new IFrame[size];
        }
    };

    @Override
    public String toString() {
        return "IFrame{atTime=" + atTime + ", path='" + path + "'}";
    }
}
