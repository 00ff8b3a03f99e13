/*
 * Holds the settings of a grain texture and builds a DoodleObject.GrainTexture from them. The
 * texture file is a temporary directory joined with filename. Offsets, angle, revert, mode, scale
 * and ratio are all passed on through chained setters. The instance round-trips through a Parcel
 * field by field in one fixed order.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

public class TextureGrain implements Parcelable {
    String filename;
    int mode;
    float offsetX, offsetY;
    boolean revert;
    float angle;
    /**
     * scale and ratio default to 1, while the other numeric fields default to 0.
     */
    float scale = 1.0f, ratio = 1.0f;

    public TextureGrain() {
    }

    protected TextureGrain(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Each call creates a new GrainTexture, e.g. tempPath /tmp and filename paper.png give
     * /tmp/paper.png.
     */
    public DoodleObject.GrainTexture getTexture(String tempPath) {
        return new DoodleObject.GrainTexture(tempPath + File.separator + filename)
                .setMode(mode).setOffset(offsetX, offsetY)
                .setRevert(revert)
                .setAngle(angle)
                .setScale(scale)
                .setRatio(ratio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to readFromParcel, or every later field is read from the
        // wrong bytes.
        dest.writeString(filename);
        dest.writeInt(mode);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);

        // revert is stored as one byte, and any nonzero byte reads back as true.
        dest.writeByte((byte) (revert ? 1 : 0));

        dest.writeFloat(angle);
        dest.writeFloat(scale);
        dest.writeFloat(ratio);
    }

    public void readFromParcel(Parcel in) {
        filename = in.readString();
        mode = in.readInt();
        offsetX = in.readFloat();
        offsetY = in.readFloat();

        revert = in.readByte() != 0;

        angle = in.readFloat();
        scale = in.readFloat();
        ratio = in.readFloat();
    }

    public static final Parcelable.Creator<TextureGrain> CREATOR = new Parcelable.Creator<TextureGrain>() {
        @Override
        public TextureGrain createFromParcel(Parcel in) {
            return new TextureGrain(in);
        }

        @Override
        public TextureGrain[] newArray(int size) {
            return new TextureGrain[size];
        }
    };
}
