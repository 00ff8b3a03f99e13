/*
 * Holds a begin and end time as floats that can be copied and parcelled. It converts itself into a
 * TimeArray by passing each time through Utils.s2ms. The parcel form is beginTime then endTime.
 * The Parcel constructor used by CREATOR reads them directly, and readFromParcel repeats the same
 * reads for an existing instance.
 */
package com.pelvovik.model.subtitle;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.Utils;
import com.alvaza.models.caption.TimeArray;

public class SubTimeArray implements Parcelable {
    private float beginTime;
    private float endTime;

    public SubTimeArray copy() {
        SubTimeArray sta = new SubTimeArray();
        sta.setBeginTime(beginTime);
        sta.setEndTime(endTime);

        return sta;
    }

    /**
     * Each call builds a new TimeArray from the current fields, so later setter calls do not
     * change one already returned.
     */
    public TimeArray getTimeArray(){
        return new TimeArray(Utils.s2ms(beginTime), Utils.s2ms(endTime));
    }

    public float getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(float beginTime) {
        this.beginTime = beginTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }


    public SubTimeArray() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Begin is written before end, matching the read order in readFromParcel and the Parcel
        // constructor.
        dest.writeFloat(this.beginTime);
        dest.writeFloat(this.endTime);
    }

    public void readFromParcel(Parcel in) {

        this.beginTime = in.readFloat();
        this.endTime = in.readFloat();
    }

    /**
     * Repeats the reads of readFromParcel instead of calling it, so any change to the parcel
     * layout has to be made in both places.
     */
    protected SubTimeArray(Parcel in) {

        this.beginTime = in.readFloat();
        this.endTime = in.readFloat();
    }

    public static final Creator<SubTimeArray> CREATOR = new Creator<SubTimeArray>() {
        @Override
        public SubTimeArray createFromParcel(Parcel source) {
            return new SubTimeArray(source);
        }

        @Override
        public SubTimeArray[] newArray(int size) {
            return new SubTimeArray[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
