/*
 * Describes an image brush and builds a DoodleObject.PngBrush from it. The brush can carry a
 * parasite string or a cell layout, plus an optional distance mask with a fade value, color
 * correction, and a final scale step. Its parcel layout is tagged and versioned: a tag string and
 * version number precede the fade and mask fields. The reader rewinds when the tag is absent, so
 * data laid out without the tag still reads from filename onward.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

/**
 * png brush.
 */

public class PngBrush extends BrushDefinition {
    //file name
    String filename;
    /**
     * When non-empty, createBrush uses this instead of the cell fields.
     */
    String parasite;

    int cells, cellWidth, cellHeight, mode;
    //Color correction parameters
    boolean auto = false;//auto
    int midPoint = 0;//mid point change
    float brightness = 0;
    float contrast = 0;
    boolean colorAsMask = false;
    boolean revert = false;
    float fade = 1.f;
    String distMask;

    private final static String VER_TAG = "220817PngBrush";
    private final static int VER = 1;

    public PngBrush() {
    }

    /**
     * The position is saved before reading the tag; without a match the reader rewinds so the
     * tag-less layout is read from filename.
     */
    protected PngBrush(Parcel in) {
        super(in);
        int fallback = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            // fade and distMask are read only for version VER or higher; otherwise they keep their
            // defaults of 1 and null.
            if (ver >= VER) {
                fade = in.readFloat();
                distMask = in.readString();
            }
        } else {
            in.setDataPosition(fallback);
        }
        filename = in.readString();
        cells = in.readInt();
        cellWidth = in.readInt();
        cellHeight = in.readInt();
        mode = in.readInt();
        parasite = in.readString();
    }

    @Override
    protected DoodleObject.BrushDefinition createBrush(String tempPath) {
        DoodleObject.PngBrush brush = new DoodleObject.PngBrush(tempPath + File.separator + filename);
        // A non-empty parasite wins; otherwise the cell layout is used only when both sizes are
        // positive, e.g. cellWidth 64 with cellHeight 0 sets neither.
        if (!TextUtils.isEmpty(parasite)) {
            brush.setParasite(parasite);
        } else if (cellWidth > 0 && cellHeight > 0) {
            brush.setParasite(cells, cellWidth, cellHeight, mode);
        }
        // The mask file sits in the same temporary directory as the brush file.
        if (!TextUtils.isEmpty(distMask)) {
            brush.enableDistMask(tempPath + File.separator + distMask, fade);
        }
        //Color correction parameters
        brush.setColorAdjustment(auto, midPoint, brightness, contrast)
                .setRevert(revert).setColorAsMask(colorAsMask);
        // common configuration
        config(brush);

        // scale comes from the superclass and is multiplied here, e.g. 0.4 becomes 1.0.
        brush.setScale(scale * 2.5f);
        return brush;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Tag and version come right after the superclass fields, which is where the Parcel
        // constructor looks for them.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(fade);
        dest.writeString(distMask);

        dest.writeString(filename);
        dest.writeInt(cells);
        dest.writeInt(cellWidth);
        dest.writeInt(cellHeight);
        dest.writeInt(mode);
        dest.writeString(parasite);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PngBrush> CREATOR = new Parcelable.Creator<PngBrush>() {
        @Override
        public PngBrush createFromParcel(Parcel in) {
            return new PngBrush(in);
        }

        @Override
        public PngBrush[] newArray(int size) {
            return new PngBrush[size];
        }
    };
}
