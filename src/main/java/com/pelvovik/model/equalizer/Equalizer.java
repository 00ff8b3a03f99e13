/*
 * Keeps an equalizer preset as an id plus an array of bands, and converts between that array and
 * the engine's pair of parallel arrays. When no bands are set, mEq is null, and the getters pass
 * that null through instead of returning empty arrays.
 */
package com.pelvovik.model.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 均衡器: a preset id and its bands. The engine takes the bands as two parallel arrays
 * (frequencies and gains), which getSampleEQ and getGainEQ give and setMusicFilter takes.
 */
public class Equalizer implements Parcelable {

    private int mId;
    /**
     * May hold null entries, which the getters read as zero and copy keeps as null.
     */
    private EqualizerItem[] mEq;

    public Equalizer(int id) {
        mId = id;
    }

    protected Equalizer(Parcel in) {
        mId = in.readInt();
        mEq = in.createTypedArray(EqualizerItem.CREATOR);
    }

    public int getId() {
        return mId;
    }

    public EqualizerItem[] getEq() {
        return mEq;
    }

    public void setEq(EqualizerItem[] eq) {
        mEq = eq;
    }

    /**
     * Bands from the engine's two arrays; a band past the shorter array is left out.
     */
    public void setMusicFilter(int[] sampleEQ, float[] gainEQ) {
        // If either array is missing, the bands are cleared rather than left as they were.
        if (sampleEQ == null || gainEQ == null) {
            mEq = null;
            return;
        }
        // For example, 10 frequencies with 8 gains give 8 bands, and the last two frequencies are
        // dropped.
        int len = Math.min(sampleEQ.length, gainEQ.length);
        mEq = new EqualizerItem[len];
        for (int i = 0; i < len; i++) {
            mEq[i] = new EqualizerItem(sampleEQ[i], gainEQ[i]);
        }
    }

    public int[] getSampleEQ() {
        if (mEq == null) {
            return null;
        }
        int[] sample = new int[mEq.length];
        for (int i = 0; i < mEq.length; i++) {
            // A null band becomes 0, so indices stay aligned with getGainEQ.
            sample[i] = mEq[i] == null ? 0 : mEq[i].getSample();
        }
        return sample;
    }

    public float[] getGainEQ() {
        if (mEq == null) {
            return null;
        }
        float[] gain = new float[mEq.length];
        for (int i = 0; i < mEq.length; i++) {
            gain[i] = mEq[i] == null ? 0 : mEq[i].getGain();
        }
        return gain;
    }

    public Equalizer copy() {
        Equalizer equalizer = new Equalizer(mId);
        if (mEq != null) {
            // Each band is copied too, so changing a gain in the copy leaves the original
            // unchanged.
            equalizer.mEq = new EqualizerItem[mEq.length];
            for (int i = 0; i < mEq.length; i++) {
                equalizer.mEq[i] = mEq[i] == null ? null : mEq[i].copy();
            }
        }
        return equalizer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        // Must come after the id, in the same order the Parcel constructor reads them;
        // writeTypedArray also records a null array.
        dest.writeTypedArray(mEq, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Equalizer> CREATOR = new Creator<Equalizer>() {
        @Override
        public Equalizer createFromParcel(Parcel in) {
            return new Equalizer(in);
        }

        @Override
        public Equalizer[] newArray(int size) {
            return new Equalizer[size];
        }
    };
}
