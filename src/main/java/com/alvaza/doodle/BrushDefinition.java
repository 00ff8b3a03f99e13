/*
 * Holds brush settings shared by all subclasses: angle, the auto-spacing flag and coefficient,
 * brush application, scale and spacing. They are parceled in a fixed order that subclasses extend.
 * After a subclass builds the brush in createBrush, config copies these settings onto it.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

public abstract class BrushDefinition implements Parcelable {
    float angle = 0.0f;
    boolean active = true;
    float spacingCoeff = 1;
    int brushApplication = 0;
    float scale = 1.0f;
    float spacing = 1.0f;

    public BrushDefinition() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Subclasses call this first so
     * that their own fields follow.
     */
    protected BrushDefinition(Parcel in) {
        angle = in.readFloat();
        active = in.readByte() != 0;
        spacingCoeff = in.readFloat();
        brushApplication = in.readInt();
        scale = in.readFloat();
        spacing = in.readFloat();
    }

    protected abstract DoodleObject.BrushDefinition createBrush(String filePath);

    public void config(DoodleObject.BrushDefinition doodleBrush) {
        doodleBrush.setAngle(angle).setScale(scale).setAutoSpacing(active, spacingCoeff).setSpacing(spacing);
        // Brush application is applied only to resource brushes; for other brush kinds the field
        // is ignored.
        if (doodleBrush instanceof DoodleObject.ResourceBrush) {
            ((DoodleObject.ResourceBrush) doodleBrush).setBrushApplication(brushApplication);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(angle);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeFloat(spacingCoeff);
        dest.writeInt(brushApplication);
        dest.writeFloat(scale);
        dest.writeFloat(spacing);
    }
}
