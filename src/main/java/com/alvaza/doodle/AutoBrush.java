/*
 * Describes an automatic brush that can be sent through an Android Parcel. Its own fields are
 * written after the base brush fields and read back in the same order. createBrush turns them into
 * a DoodleObject.AutoBrush and then applies the shared settings through config. A version tag in
 * the parcel lets older data without glow and outline fields still be read.
 */
package com.alvaza.doodle;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

public class AutoBrush extends BrushDefinition {
    public static final Parcelable.Creator<AutoBrush> CREATOR = new Parcelable.Creator<AutoBrush>() {
        @Override
        public AutoBrush createFromParcel(Parcel in) {
            return new AutoBrush(in);
        }

        @Override
        public AutoBrush[] newArray(int size) {
            return new AutoBrush[size];
        }
    };
    private static final String VER_TAG = "220812AutoBrush";
    private static final int VER = 1;
    String maskType = "circle";
    float diameter;
    float fade = 0;
    float ratio = 0;
    float randomness = 0;
    float density = 0;
    float outlineSize = 0;
    int outlineColor = Color.DKGRAY;
    int glowCenterColor = Color.TRANSPARENT;
    private float mFadeScale = 0.9f;

    public AutoBrush() {
    }

    protected AutoBrush(Parcel in) {
        super(in);
        // Saves the position so that, if the next string is not the version tag, the reader
        // rewinds and reads that string as maskType, as in data written without the glow and
        // outline fields.
        int position = in.dataPosition();
        String ver = in.readString();
        if (VER_TAG.equals(ver)) {
            int version = in.readInt();
            // Version 1 and later carry glow color, outline size and outline color, in that order,
            // ahead of the mask fields.
            if (version >= 1) {
                glowCenterColor = in.readInt();
                outlineSize = in.readFloat();
                outlineColor = in.readInt();
            }
        } else {
            in.setDataPosition(position);
        }
        maskType = in.readString();
        diameter = in.readFloat();
        fade = in.readFloat();
        ratio = in.readFloat();
        randomness = in.readFloat();
        density = in.readFloat();
    }

    @Override
    protected DoodleObject.BrushDefinition createBrush(String filePath) {
        DoodleObject.AutoBrush brush = new DoodleObject.AutoBrush();
        DoodleObject.AutoBrush autoBrush =
                brush.setMask(maskType, diameter, fade * mFadeScale, ratio, randomness, density);
        // An outline size of zero or below skips the outline call.
        if (outlineSize > 0) {
            autoBrush.setOutline(outlineSize, outlineColor);
        }
        // A transparent glow color skips the glow call.
        if (glowCenterColor != Color.TRANSPARENT) {
            autoBrush.setGlow(glowCenterColor);
        }
        config(autoBrush);
        return autoBrush;
    }

    protected DoodleObject.BrushDefinition createBrush(String filePath, float increment) {
        // The fade scale grows linearly with increment: 0 gives 0.9 and 1 gives 0.998. The value
        // stays in the field for later createBrush(String) calls.
        mFadeScale = 0.9f + increment * 0.098f;
        return createBrush(filePath);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order must match the Parcel constructor: tag, version, the three version-1
        // fields, then the mask fields.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(glowCenterColor);
        dest.writeFloat(outlineSize);
        dest.writeInt(outlineColor);
        dest.writeString(maskType);
        dest.writeFloat(diameter);
        dest.writeFloat(fade);
        dest.writeFloat(ratio);
        dest.writeFloat(randomness);
        dest.writeFloat(density);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
