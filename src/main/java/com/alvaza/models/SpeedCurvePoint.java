/*
 * Stores one point of a speed curve as two public mutable floats and moves it across a Parcel.
 * timeFactor is not range-checked here.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 曲线变速的一个点:时间点(占媒体时长的比例,0~1)和该点的速度
 */
public class SpeedCurvePoint implements Parcelable {

    /**
     * 时间点,0~1
     */
    public float timeFactor;
    /**
     * 速度
     */
    public float speed;

    public SpeedCurvePoint(float timeFactor, float speed) {
        this.timeFactor = timeFactor;
        this.speed = speed;
    }

    /**
     * Reads timeFactor and then speed, the same order writeToParcel writes them. Changing either
     * order swaps the values on a round trip.
     */
    protected SpeedCurvePoint(Parcel in) {
        timeFactor = in.readFloat();
        speed = in.readFloat();
    }

    public static final Creator<SpeedCurvePoint> CREATOR = new Creator<SpeedCurvePoint>() {
        @Override
        public SpeedCurvePoint createFromParcel(Parcel in) {
            return new SpeedCurvePoint(in);
        }

        @Override
        public SpeedCurvePoint[] newArray(int size) {
            return new SpeedCurvePoint[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(timeFactor);
        dest.writeFloat(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SpeedCurvePoint{timeFactor=" + timeFactor + ", speed=" + speed + '}';
    }
}
