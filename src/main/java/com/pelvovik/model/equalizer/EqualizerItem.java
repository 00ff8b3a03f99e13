/*
 * Holds one band as a frequency and gain pair that can be changed in place, copied, or sent
 * through a Parcel.
 */
package com.pelvovik.model.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One band of an equalizer: its centre frequency (Hz) and gain (dB).
 */
public class EqualizerItem implements Parcelable {

    private int mSample;
    private float mGain;

    public EqualizerItem(int sample, float gain) {
        mSample = sample;
        mGain = gain;
    }

    /**
     * Reads in the order writeToParcel writes, the int frequency first and then the float gain, so
     * changing one side means changing the other.
     */
    protected EqualizerItem(Parcel in) {
        mSample = in.readInt();
        mGain = in.readFloat();
    }

    public int getSample() {
        return mSample;
    }

    public void setSample(int sample) {
        mSample = sample;
    }

    public float getGain() {
        return mGain;
    }

    public void setGain(float gain) {
        mGain = gain;
    }

    /**
     * Returns a new item with the same values, which lets Equalizer.copy give the copy bands of
     * its own.
     */
    public EqualizerItem copy() {
        return new EqualizerItem(mSample, mGain);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSample);
        dest.writeFloat(mGain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EqualizerItem> CREATOR = new Creator<EqualizerItem>() {
        @Override
        public EqualizerItem createFromParcel(Parcel in) {
            return new EqualizerItem(in);
        }

        @Override
        public EqualizerItem[] newArray(int size) {
            return new EqualizerItem[size];
        }
    };
}
