/*
 * Describes a file-based brush with color-correction settings and turns it into a
 * DoodleObject.GbrBrush. createBrush joins a temporary directory with filename and applies the
 * color adjustment, revert and color-as-mask flags. It then hands the object to the inherited
 * config for the shared settings. Parceling writes the superclass fields first and then this
 * class's fields, in the same order the Parcel constructor reads them back.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

/**
 * gbr  brush.
 */

public class GbrBrush extends BrushDefinition {
    String filename;
    //Color correction parameters
    boolean auto = false;//auto
    int midPoint = 0;//mid point change
    float brightness = 0;
    float contrast = 0;
    boolean colorAsMask = false;
    boolean revert = false;

    public GbrBrush() {
    }

    /**
     * super(in) must run first so the read position sits past the superclass fields; each boolean
     * comes back from a byte, where any nonzero value means true.
     */
    protected GbrBrush(Parcel in) {
        super(in);
        filename = in.readString();
        auto = in.readByte() != 0;
        midPoint = in.readInt();
        brightness = in.readFloat();
        contrast = in.readFloat();
        colorAsMask = in.readByte() != 0;
        revert = in.readByte() != 0;
    }

    @Override
    protected DoodleObject.BrushDefinition createBrush(String tempPath) {
        // For example, tempPath /data/tmp and filename soft.gbr give /data/tmp/soft.gbr.
        DoodleObject.GbrBrush brush = new DoodleObject.GbrBrush(tempPath + File.separator + filename);
        brush.setColorAdjustment(auto, midPoint, brightness, contrast)
                .setRevert(revert).setColorAsMask(colorAsMask);
        // common configuration
        config(brush);
        return brush;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(filename);
        // Each boolean is stored as a single byte, 1 or 0, to match the byte reads in the Parcel
        // constructor.
        dest.writeByte((byte) (auto ? 1 : 0));
        dest.writeInt(midPoint);
        dest.writeFloat(brightness);
        dest.writeFloat(contrast);
        dest.writeByte((byte) (colorAsMask ? 1 : 0));
        dest.writeByte((byte) (revert ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GbrBrush> CREATOR = new Parcelable.Creator<GbrBrush>() {
        @Override
        public GbrBrush createFromParcel(Parcel in) {
            return new GbrBrush(in);
        }

        @Override
        public GbrBrush[] newArray(int size) {
            return new GbrBrush[size];
        }
    };
}
