package com.alvaza.doodle;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

/**
 * brush parameter configuration.
 */
public class DoodleParam implements Parcelable {
    /**
     * Reads the five fields in the order writeToParcel writes them.
     */
    protected DoodleParam(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<DoodleParam> CREATOR = new Parcelable.Creator<DoodleParam>() {
        @Override
        public DoodleParam createFromParcel(Parcel in) {
            return new DoodleParam(in);
        }

        @Override
        public DoodleParam[] newArray(int size) {
            return new DoodleParam[size];
        }
    };

    private int shapeMode, color;
    private float size, opacity, hardness;
    /**
     * Defaults are shapeMode -1, size 1, white, opacity 1 and hardness 0.
     */
    public DoodleParam() {
        shapeMode = -1;
        size = 1.f;
        color = Color.WHITE;
        opacity = 1.f;
        hardness = 0.f;
    }

    /**
     * configure current brush.
     *
     * @param object which onle inherit from DoodleObject.BrushDefinition
     * @param scale  width ratio relative with source video
     */
    void config(DoodleObject object, float scale) {
        if (object != null) {
            // Only size, color and opacity reach the object, while shapeMode and hardness are not
            // applied here. Size is scaled, so size 2 with scale 0.5 gives 1.
            object.setPaintSize(size * scale)
                    .setPaintColor(color)
                    .setOpacityValue(opacity);
        }
    }

    /**
     * Applies the same three settings to a paint brush op.
     */
    void config(DoodleObject.DoodleOp.PaintBrush paint, float scale) {
        if (paint != null) {
            paint.setPaintSize(size * scale)
                    .setPaintColor(color)
                    .setOpacityValue(opacity);
        }
    }

    /**
     * set brush parameter
     *
     * @param param brush parameter
     */
    public void setDoodleParam(DoodleParam param) {
        // Copies all five fields. A null param leaves this one unchanged.
        if (param != null) {
            this.shapeMode = param.getShapeMode();
            this.size = param.getSize();
            this.color = param.getColor();
            this.opacity = param.getOpacity();
            this.hardness = param.getHardness();
        }
    }

    /**
     * get shape mode
     *
     * @return shape mode
     */
    public int getShapeMode() {
        return shapeMode;
    }

    /**
     * set shape mode
     *
     * @param shapeMode
     */
    public DoodleParam setShapeMode(int shapeMode) {
        // Setters return this so calls can be chained.
        this.shapeMode = shapeMode;
        return this;
    }

    /**
     * set brush size scale
     *
     * @param size scale
     */
    public DoodleParam setSize(float size) {
        this.size = size;
        return this;
    }

    /**
     * set brush color
     *
     * @param color local color (ARGB)
     */
    public DoodleParam setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * set brush opacity scale
     *
     * @param opacity
     */
    public DoodleParam setOpacity(float opacity) {
        this.opacity = opacity;
        return this;
    }

    /**
     * set brush hardness scale
     *
     * @param hardness
     */
    public DoodleParam setHardness(float hardness) {
        this.hardness = hardness;
        return this;
    }

    /**
     * get current brush size scale
     *
     * @return scale
     */
    public float getSize() {
        return size;
    }

    /**
     * get current brush color
     *
     * @return local color (ARGB)
     */
    public int getColor() {
        return color;
    }

    /**
     * get current brush opacity scale
     *
     * @return scale
     */
    public float getOpacity() {
        return opacity;
    }

    /**
     * get current brush hardness scale
     *
     * @return scale
     */
    public float getHardness() {
        return hardness;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel: shapeMode, size, color, opacity, hardness.
        dest.writeInt(shapeMode);
        dest.writeFloat(size);
        dest.writeInt(color);
        dest.writeFloat(opacity);
        dest.writeFloat(hardness);
    }

    public void readFromParcel(Parcel in) {
        shapeMode = in.readInt();
        size = in.readFloat();
        color = in.readInt();
        opacity = in.readFloat();
        hardness = in.readFloat();
    }
}
