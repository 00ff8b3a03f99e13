/*
 * Holds a source media path with its speed, pitch-hold flag, speed curve points and trim range,
 * plus six public range values that setTrimInfo copies from a VideoOb. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so a new field must go in the
 * same place in both.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.SpeedCurvePoint;

import java.util.List;

public class SrcMedia implements Parcelable {
    private boolean mSpeedHoldPitch;
    private String src;
    private float speed;
    private List<SpeedCurvePoint> mCurvePoints;

    /**
     * These six values stay 0 until setTrimInfo runs or code assigns them directly, since the main
     * constructor leaves them unset.
     */
    public float nStart;//不变速区域起点
    public float nEnd;//不变速区域终点
    public float rStart; //变速区域起点
    public float rEnd;//变速区域终点
    public float TStart;//变速区域-计算时使用的起点
    public float TEnd;//变速区域-计算时使用的终点


    private float trimStart; //原始文件的截取起点
    private float trimEnd; //原始文件的截取终点

    /**
     * Copies only the six range values; src, speed, curve points and the trim range keep what the
     * constructor set.
     */
    public void setTrimInfo(VideoOb videoOb) {
        nStart = videoOb.nStart;
        nEnd = videoOb.nEnd;
        rStart = videoOb.rStart;
        rEnd = videoOb.rEnd;
        TStart = videoOb.TStart;
        TEnd = videoOb.TEnd;
    }

    /**
     * The curve point list is kept by reference, not copied, and getCurvePoints returns that same
     * list.
     */
    public SrcMedia(String src, float speed, boolean holdPitch, List<SpeedCurvePoint> curvePoints, float trimStart, float trimEnd) {
        this.src = src;
        this.speed = speed;
        this.mSpeedHoldPitch = holdPitch;
        this.mCurvePoints = curvePoints;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    protected SrcMedia(Parcel in) {
        // Only a byte of 1 reads back as true, matching the 1 or 0 that writeToParcel writes for
        // the flag.
        mSpeedHoldPitch = in.readByte() == 1;
        src = in.readString();
        speed = in.readFloat();
        // A null list written by writeTypedList reads back as null; otherwise a new list is built
        // with SpeedCurvePoint.CREATOR.
        mCurvePoints = in.createTypedArrayList(SpeedCurvePoint.CREATOR);
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        nStart = in.readFloat();
        nEnd = in.readFloat();
        rStart = in.readFloat();
        rEnd = in.readFloat();
        TStart = in.readFloat();
        TEnd = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mSpeedHoldPitch ? 1 : 0));
        dest.writeString(src);
        dest.writeFloat(speed);
        dest.writeTypedList(mCurvePoints);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(nStart);
        dest.writeFloat(nEnd);
        dest.writeFloat(rStart); //变速区域起点
        dest.writeFloat(rEnd);//变速区域终点
        dest.writeFloat(TStart);//变速区域-计算时使用的起点
        dest.writeFloat(TEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SrcMedia> CREATOR = new Creator<SrcMedia>() {
        @Override
        public SrcMedia createFromParcel(Parcel in) {
            return new SrcMedia(in);
        }

        @Override
        public SrcMedia[] newArray(int size) {
            return new SrcMedia[size];
        }
    };

    public String getSrc() {
        return src;
    }

    public float getSpeed() {
        return speed;
    }

    public List<SpeedCurvePoint> getCurvePoints() {
        return mCurvePoints;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }


    public boolean isSpeedHoldPitch() {
        return mSpeedHoldPitch;
    }

    @Override
    public String toString() {
        // Lists every field except the pitch-hold flag.
        return "SrcMedia{" +
                "src='" + src + '\'' +
                ", speed=" + speed +
                ", mCurvePoints=" + mCurvePoints +
                ", trimStart=" + trimStart +
                ", trimEnd=" + trimEnd +
                ", nStart=" + nStart +
                ", nEnd=" + nEnd +
                ", rStart=" + rStart +
                ", rEnd=" + rEnd +
                ", TStart=" + TStart +
                ", TEnd=" + TEnd +
                '}';
    }
}
