/*
 * Holds one immutable touch sample: x, y, pressure and time. It can travel through a Parcel and be
 * turned into a brush event at another scale. writeToParcel and the Parcel constructor must agree
 * on the field order, which is three floats followed by a long.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

/**
 * One recorded touch point of a doodle: position, pressure and event time.
 */
public class PointInfo implements Parcelable {

    private final float x;
    private final float y;
    private final float pressure;
    private final long time;

    public PointInfo(float x, float y, float pressure, long time) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.time = time;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing only one side would shift every
     * later value, for example putting pressure into y.
     */
    protected PointInfo(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        pressure = in.readFloat();
        time = in.readLong();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getPressure() {
        return pressure;
    }

    public long getTime() {
        return time;
    }

    /**
     * The point as a brush event, its position scaled by ratioX and ratioY.
     */
    public DoodleObject.EventInfo getEventInfo(float ratioX, float ratioY) {
        // Only the position is scaled; pressure and time pass through unchanged. For example, x
        // 100 with ratioX 0.5 gives 50.
        return new DoodleObject.EventInfo(x * ratioX, y * ratioY, pressure, time);
    }

    /**
     * Rebuilds points from a Parcel, for example through ParcelableUtils.toParcelObj.
     */
    public static final Creator<PointInfo> CREATOR = new Creator<PointInfo>() {
        @Override
        public PointInfo createFromParcel(Parcel in) {
            return new PointInfo(in);
        }

        @Override
        public PointInfo[] newArray(int size) {
            return new PointInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(pressure);
        dest.writeLong(time);
    }
}
