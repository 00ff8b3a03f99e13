/*
 * Stores brush settings for a doodle, persists them through a versioned Parcel layout, and turns
 * them into a DoodleObject.BrushConfig. getBrush picks one brush definition in priority order:
 * autoBrush, pngBrush, gihBrush, gbrBrush, and otherwise a default circle mask. It then adds
 * opacity, blend mode, sensors, grain texture and mask settings. The two initConfig overloads
 * apply that config, together with DoodleParam sizing, either to a whole DoodleObject or to a
 * single PaintBrush op. The mask source is transient and is supplied by Doodle.setConfig.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.models.MediaObject;

/**
 * 涂鸦笔配置参数。
 */
public class DoodleConfig implements Parcelable {
    /**
     * Tag and version let readFromParcel tell version-gated fields from the untagged layout.
     */
    private static final String VER_TAG = "220812DoodleConfig";
    private static final int VER = 2;
    private boolean active = true;//是否启用
    private float coeff = 1f;//绘制比例
    private boolean pressure = true;//压感
    private boolean angleSensor = false;//是否启用角度感应
    private boolean distanceSensor = false;//是否启用距离感应
    private boolean hardness = false;//是否启用画笔硬度配置。
    private int blendFunc = 0;//混合模式。
    private float opacityValue = 1;//不透明度。
    private TextureGrain textureGrain;
    private AutoBrush autoBrush;
    private PngBrush pngBrush;
    private GihBrush gihBrush;
    private GbrBrush gbrBrush;
    /**
     * Final so that the instance returned by getDoodleParam stays valid; setDoodleParam and
     * readFromParcel copy values into it instead of replacing it.
     */
    private final DoodleParam doodleParam;
    private String rootPath;//资源根目录
    /**
     * Not parcelled, so copy() and restored configs lose it until Doodle.setConfig sets it again.
     */
    private transient MediaObject mMaskSource;
    private int strokeMask = 0;
    private boolean usePaintedColor = false;//是否使用绘制颜色。

    public DoodleConfig() {
        this.doodleParam = new DoodleParam();
    }

    protected DoodleConfig(Parcel in) {
        doodleParam = new DoodleParam();
        readFromParcel(in);
    }

    void setMaskSource(MediaObject source) {
        mMaskSource = source;
    }

    /**
     * 导出参数并初始化。
     *
     * @param doodle 对应工程
     * @param size   笔刷大小（最大值）
     */
    DoodleObject initConfig(DoodleObject doodle, float size) {
        // Applies the brush and the inverse of the pressure flag, then lets doodleParam configure
        // sizing with size as the maximum; a null doodle is returned unchanged.
        if (doodle != null) {
            doodle.setBrush(getBrush())
                    .setPressureDisabled(!this.pressure);
            doodleParam.config(doodle, size);
        }
        return doodle;
    }

    /**
     * 导出参数并初始化。
     *
     * @param paint 对应工程
     * @param size  笔刷大小（最大值）
     */
    DoodleObject.DoodleOp.PaintBrush initConfig(DoodleObject.DoodleOp.PaintBrush paint, float size) {
        if (paint != null) {
            // Unlike the DoodleObject overload, no pressure setting is applied to the op.
            paint.setBrush(getBrush());
            doodleParam.config(paint, size);
        }
        return paint;
    }

    private DoodleObject.BrushConfig getBrush() {
        DoodleObject.BrushConfig config = new DoodleObject.BrushConfig();
        DoodleObject.BrushDefinition brush;
        if (this.autoBrush != null) {
            // With hardness on, the hardness value is written into the stored brush's fade field,
            // so it also persists through the parcel.
            if (this.hardness) {
                autoBrush.fade = doodleParam.getHardness();
            }
            brush = autoBrush.createBrush(rootPath, doodleParam.getSize());
        } else if (this.pngBrush != null) {
            if (this.hardness) {
                pngBrush.fade = doodleParam.getHardness();
            }
            brush = pngBrush.createBrush(rootPath);
        } else if (this.gihBrush != null) {
            brush = gihBrush.createBrush(rootPath);
        } else if (this.gbrBrush != null) {
            brush = gbrBrush.createBrush(rootPath);
        } else {
            brush = new DoodleObject.AutoBrush()
                    .setMask("circle", 100f, 1f, 1f, 0f, 1f);
        }
        // A negative shape mode means freehand, matching isShape.
        if (doodleParam.getShapeMode() >= 0) {
            config.setShapeMode(doodleParam.getShapeMode());
        }
        config.setOpacityValue(opacityValue)
                .setBrushDefinition(brush)
                .setBlendFunc(blendFunc);
        // A single rotation option carries both sensors when either one is enabled.
        if (angleSensor || distanceSensor) {
            DoodleObject.Option option = DoodleObject.Option.createRotation();
            if (angleSensor) {
                option.setAngleSensor();
            }
            if (distanceSensor) {
                option.setDistanceSensor();
            }
            config.putOption(option);
        }
        if (textureGrain != null) {
            config.setGrainTexture(textureGrain.getTexture(rootPath));
        }
        config.setStrokeMask(strokeMask);
        config.setUsePaintedColor(usePaintedColor);
        if (mMaskSource != null) {
            config.setMaskSource(mMaskSource.getInternalObj().getChildGroup());
        }
        return config;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * 是否禁用画笔硬度设置
     *
     * @return true禁用， false启用
     */
    public boolean isDisabledHardness() {
        return !this.hardness;
    }

    /**
     * 是否启用
     *
     * @return true可用
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * 相对于预览区域比例。
     *
     * @return 比例
     */
    public float getCoeff() {
        return coeff;
    }

    public DoodleParam getDoodleParam() {
        return this.doodleParam;
    }

    public void setDoodleParam(DoodleParam doodleParam) {
        this.doodleParam.setDoodleParam(doodleParam);
    }

    /**
     * 是否为形状。
     *
     * @return true是
     */
    public boolean isShape() {
        // Doodle.painting uses this to record points through paintingShape instead of painting.
        return doodleParam.getShapeMode() >= 0;
    }

    /**
     * Round trip through a Parcel; the transient mask source is not carried over.
     */
    public DoodleConfig copy() {
        DoodleConfig doodleConfig = new DoodleConfig();
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        p.setDataPosition(0);
        doodleConfig.readFromParcel(p);
        p.recycle();
        return doodleConfig;
    }


    public static final Creator<DoodleConfig> CREATOR = new Creator<DoodleConfig>() {
        @Override
        public DoodleConfig createFromParcel(Parcel in) {
            return new DoodleConfig(in);
        }

        @Override
        public DoodleConfig[] newArray(int size) {
            return new DoodleConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Version 2 fields come right after the version, then version 1 fields, then the untagged
        // layout; readFromParcel reads in the same order.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte(this.usePaintedColor ? (byte) 1 : 0);
        dest.writeInt(this.strokeMask);
        dest.writeByte(this.hardness ? (byte) 1 : 0);
        dest.writeByte(this.distanceSensor ? (byte) 1 : 0);
        dest.writeByte(this.active ? (byte) 1 : 0);
        dest.writeFloat(coeff);
        dest.writeByte(this.pressure ? (byte) 1 : 0);
        dest.writeByte(this.angleSensor ? (byte) 1 : 0);
        dest.writeInt(this.blendFunc);
        dest.writeFloat(this.opacityValue);
        dest.writeParcelable(this.textureGrain, flags);
        dest.writeParcelable(this.autoBrush, flags);
        dest.writeParcelable(this.pngBrush, flags);
        dest.writeParcelable(this.gihBrush, flags);
        dest.writeParcelable(this.gbrBrush, flags);
        dest.writeString(this.rootPath);
        dest.writeParcelable(this.doodleParam, flags);
    }

    public void readFromParcel(Parcel in) {
        // Untagged data rewinds and skips the version-gated fields, leaving usePaintedColor,
        // strokeMask, hardness and distanceSensor at their current values. Version 1 data skips
        // only the version 2 fields.
        int star = in.dataPosition();
        boolean same = VER_TAG.equals(in.readString());
        if (same) {
            int version = in.readInt();
            if (version >= 2) {
                this.usePaintedColor = in.readByte() != 0;
                this.strokeMask = in.readInt();
            }
            if (version >= 1) {
                this.hardness = in.readByte() != 0;
                this.distanceSensor = in.readByte() != 0;
            }
        } else {
            in.setDataPosition(star);
        }
        this.active = in.readByte() != 0;
        this.coeff = in.readFloat();
        this.pressure = in.readByte() != 0;
        this.angleSensor = in.readByte() != 0;
        this.blendFunc = in.readInt();
        this.opacityValue = in.readFloat();
        this.textureGrain = in.readParcelable(TextureGrain.class.getClassLoader());
        this.autoBrush = in.readParcelable(AutoBrush.class.getClassLoader());
        this.pngBrush = in.readParcelable(PngBrush.class.getClassLoader());
        this.gihBrush = in.readParcelable(GihBrush.class.getClassLoader());
        this.gbrBrush = in.readParcelable(GbrBrush.class.getClassLoader());
        this.rootPath = in.readString();
        // Copied into the final doodleParam rather than assigned.
        DoodleParam param = in.readParcelable(DoodleParam.class.getClassLoader());
        doodleParam.setDoodleParam(param);
    }
}
