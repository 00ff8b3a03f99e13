/*
 * Stores per-scene extras (theme type and id, background blur, angle, display rectangle,
 * background color and image path) and passes them through a Parcel. The Parcel form starts with a
 * tag and a version. Data without the tag is read from its start in the header-less layout, which
 * leaves theme type and theme id at their defaults.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * @desc: Scene扩展参数用于存储（比例、模糊、背景）
 */
public class ExtSceneParam implements Parcelable {
    private static final String VER_TAG = "210517_FilterInfo";

    private static final int VER = 1;

    // 0 无，1 开头，2 结尾
    private int mThemeType = 0;
    //设置该参数的模版
    private int mThemeId;
    //背景模糊
    private float bgBlur;
    //角度
    private int angle;
    //显示区域
    private RectF mMediaShowRectF;
    //背景颜色
    private int color;
    //背景图片
    private String bgPath;

    public ExtSceneParam() {
        this.bgBlur = 0f;
        mThemeType = 0;
    }

    /**
     * Reads fields in writeToParcel's order. The theme id is read whenever the tag matches, but
     * the theme type only from version 1 up.
     */
    protected ExtSceneParam(Parcel in) {
        int position = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            if (ver >= 1) {
                mThemeType = in.readInt();
            }
            if (ver >= 0) {
                mThemeId = in.readInt();
            }
        } else {
            // Rewinds past the failed tag read so that bgBlur is the first value read.
            in.setDataPosition(position);
        }
        bgBlur = in.readFloat();
        angle = in.readInt();
        // writeParcelable records the class name, so RectF's class loader is passed in to rebuild
        // the object.
        mMediaShowRectF = in.readParcelable(RectF.class.getClassLoader());
        color = in.readInt();
        bgPath = in.readString();
    }

    public static final Creator<ExtSceneParam> CREATOR = new Creator<ExtSceneParam>() {
        @Override
        public ExtSceneParam createFromParcel(Parcel in) {
            return new ExtSceneParam(in);
        }

        @Override
        public ExtSceneParam[] newArray(int size) {
            return new ExtSceneParam[size];
        }
    };

    /**
     * Copies each field through its setter. The copy shares the same RectF object, so changing
     * that rectangle affects both instances.
     */
    public ExtSceneParam copy() {
        ExtSceneParam param = new ExtSceneParam();
        param.setColor(color);
        param.setBgBlur(bgBlur);
        param.setBgPath(bgPath);
        param.setAngle(angle);
        param.setMediaShowRectF(mMediaShowRectF);
        param.setThemeId(mThemeId);
        param.setThemeType(mThemeType);

        return param;
    }


    public void setThemeType(int themeType) {
        this.mThemeType = themeType;
    }

    public boolean isHead() {
        return mThemeType == 1;
    }

    public boolean isFoot() {
        return mThemeType == 2;
    }

    public void setThemeId(int themeId) {
        this.mThemeId = themeId;
    }

    public int getThemeId() {
        return mThemeId;
    }

    /**
     * Any nonzero theme id counts as a theme.
     */
    public boolean isTheme() {
        return mThemeId != 0;
    }

    public void setBgBlur(float bgBlur) {
        this.bgBlur = bgBlur;
    }

    public float getBgBlur() {
        return bgBlur;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public RectF getMediaShowRectF() {
        return mMediaShowRectF;
    }

    public void setMediaShowRectF(RectF mediaShowRectF) {
        mMediaShowRectF = mediaShowRectF;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mThemeType);
        dest.writeInt(mThemeId);

        dest.writeFloat(bgBlur);
        dest.writeInt(angle);
        dest.writeParcelable(mMediaShowRectF, flags);
        dest.writeInt(color);
        dest.writeString(bgPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Leaves out theme type and theme id.
        return "ExtSceneParam{" +
                "bgBlur=" + bgBlur +
                ", angle=" + angle +
                ", mMediaShowRectF=" + mMediaShowRectF +
                ", color=" + color +
                ", bgPath='" + bgPath + '\'' +
                '}';
    }
}
