/*
 * An immutable span in milliseconds that is parcelled as begin then end. getDuration returns end
 * minus begin: begin 200 and end 1200 give 1000. The constructor does not compare the bounds, so a
 * begin after the end yields a negative duration.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字幕序列帧的一个时间段(毫秒):入场、循环或出场
 */
public class TimeArray implements Parcelable {

    private final int begin;
    private final int end;

    public TimeArray(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    protected TimeArray(Parcel in) {
        // Reads in the same order writeToParcel writes.
        begin = in.readInt();
        end = in.readInt();
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    /**
     * @return 时长(毫秒)
     */
    public int getDuration() {
        return end - begin;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(begin);
        dest.writeInt(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeArray> CREATOR = new Creator<TimeArray>() {
        @Override
        public TimeArray createFromParcel(Parcel in) {
            return new TimeArray(in);
        }

        @Override
        public TimeArray[] newArray(int size) {
            return new TimeArray[size];
        }
    };

    @Override
    public String toString() {
        return "TimeArray{begin=" + begin + ", end=" + end + '}';
    }
}
