/*
 * Holds a RulerType and a float value that can be copied and passed through an Android Parcel. The
 * parcel form is the type's ordinal, or -1 for null, followed by the value. readFromParcel reads
 * them back in that same order, and the Parcel constructor that CREATOR calls relies on it.
 */
package com.pelvovik.model.ruler;

import android.os.Parcel;
import android.os.Parcelable;

public class DottedInfo implements Parcelable {
    private RulerType type = RulerType.HORIZONTAL;
    private float value = 0.0f;

    public DottedInfo(RulerType type, float value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Returns a new instance with the same type and value, so later setters on either object do
     * not affect the other.
     */
    public DottedInfo copy() {
        return new DottedInfo(type, value);
    }

    public void setType(RulerType type) {
        this.type = type;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public RulerType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is stored as -1, otherwise as its ordinal (VERTICAL writes 1), so reordering
        // RulerType constants changes how stored parcels decode.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeFloat(this.value);
    }

    public void readFromParcel(Parcel in) {
        int tmpType = in.readInt();
        // -1 restores null; any other ordinal outside the current enum range throws
        // ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : RulerType.values()[tmpType];
        this.value = in.readFloat();
    }

    protected DottedInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<DottedInfo> CREATOR = new Creator<DottedInfo>() {
        @Override
        public DottedInfo createFromParcel(Parcel source) {
            return new DottedInfo(source);
        }

        @Override
        public DottedInfo[] newArray(int size) {
            return new DottedInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
