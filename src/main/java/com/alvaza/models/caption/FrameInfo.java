/*
 * One frame of a caption image sequence, made of a public mutable time in milliseconds and an
 * image path. It is parcelled as an int then a string, and the Parcel constructor reads them back
 * in that same order.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字幕序列帧中的一帧:显示时间(毫秒)和图片路径
 */
public class FrameInfo implements Parcelable {

    /**
     * 显示时间(毫秒)
     */
    public int time;
    /**
     * 图片路径
     */
    public String path;

    public FrameInfo(int time, String path) {
        this.time = time;
        this.path = path;
    }

    protected FrameInfo(Parcel in) {
        time = in.readInt();
        // A path written as null reads back as null.
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FrameInfo> CREATOR = new Creator<FrameInfo>() {
        @Override
        public FrameInfo createFromParcel(Parcel in) {
            return new FrameInfo(in);
        }

        @Override
        public FrameInfo[] newArray(int size) {
            return new FrameInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FrameInfo{time=" + time + ", path='" + path + "'}";
    }
}
