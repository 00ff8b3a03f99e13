/*
 * Stores one editor point of a speed curve as two floats fixed at construction; copy makes a
 * separate point with the same values, and the parcel form is the two values in order, time ratio
 * then speed.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of a speed curve as the curve editor shows it: where in the clip (0-1) and the
 * speed there.
 */
public class SpeedCurveInfo implements Parcelable {
    private float mTimeRatio;
    private float mSpeed;

    public SpeedCurveInfo(float timeRatio, float speed) {
        mTimeRatio = timeRatio;
        mSpeed = speed;
    }

    /**
     * Reads in the order writeToParcel writes: time ratio, then speed.
     */
    protected SpeedCurveInfo(Parcel in) {
        mTimeRatio = in.readFloat();
        mSpeed = in.readFloat();
    }

    /**
     * Neither value can change after construction, so the copy differs only as a separate object.
     */
    public SpeedCurveInfo copy() {
        return new SpeedCurveInfo(mTimeRatio, mSpeed);
    }

    public float getTimeRatio() {
        return mTimeRatio;
    }

    public float getSpeed() {
        return mSpeed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mTimeRatio);
        dest.writeFloat(mSpeed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpeedCurveInfo> CREATOR = new Creator<SpeedCurveInfo>() {
        @Override
        public SpeedCurveInfo createFromParcel(Parcel in) {
            return new SpeedCurveInfo(in);
        }

        @Override
        public SpeedCurveInfo[] newArray(int size) {
            return new SpeedCurveInfo[size];
        }
    };
}
