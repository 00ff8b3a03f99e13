/*
 * Describes a file-based brush with color-correction settings and produces a DoodleObject.GihBrush
 * from it. The brush file path is a temporary directory joined with filename. The object gets
 * midpoint, brightness, contrast, auto, revert and color-as-mask settings, and then the common
 * settings from the inherited config. Parcel writing and reading use one fixed order: the
 * superclass fields, then filename, then the correction fields.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

/**
 * gih  brush.
 */

public class GihBrush extends BrushDefinition {
    //file name
    String filename;
    //Color correction parameters
    boolean auto = false;//auto
    int midPoint = 0;//mid point change
    float brightness = 0;
    float contrast = 0;
    boolean colorAsMask = false;
    boolean revert = false;

    public GihBrush() {

    }

    /**
     * The superclass must consume its fields before filename is read; reordering any read here
     * breaks every parcel written by writeToParcel.
     */
    protected GihBrush(Parcel in) {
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
        // File.separator joins the directory and name, e.g. tempPath /cache and filename ink.gih
        // give /cache/ink.gih.
        DoodleObject.GihBrush brush = new DoodleObject.GihBrush(tempPath + File.separator + filename);
        //Color correction parameters
        brush.setColorAdjustment(auto, midPoint, brightness, contrast)
                .setRevert(revert).setColorAsMask(colorAsMask);
        // common configuration
        config(brush);
        return brush;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, mirroring super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(filename);
        //Color correction parameters
        dest.writeByte((byte) (auto ? 1 : 0));
        // Booleans on either side of this block are written as 1 or 0 bytes.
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

    public static final Parcelable.Creator<GihBrush> CREATOR = new Parcelable.Creator<GihBrush>() {
        @Override
        public GihBrush createFromParcel(Parcel in) {
            return new GihBrush(in);
        }

        @Override
        public GihBrush[] newArray(int size) {
            return new GihBrush[size];
        }
    };
}
