/*
 * Holds one keyframe of filter settings: a time point plus the filter values it inherits from its
 * superclass, since they are not declared here. build pairs each value with the same value from an
 * end keyframe to form a start/end parameter spec. copy and setParam fill an instance field by
 * field. writeToParcel and readFromParcel use a tag-and-version header, so parcels written with
 * fewer fields, or with no header at all, can still be read. Unread fields keep the values they
 * held before the read.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.FilterConfigLimit;

/**
 * 滤镜配置
 *
 */
public class VisualFilterConfigKeyFrame extends BaseVisualFilterConfig implements Parcelable {
    /**
     * Set from the runtime class, so a subclass instance records the subclass name, not this one.
     */
    public String type = getClass().getName();
    private static final String TAG = "VisualFilterConfigKeyFr";
    /**
     * Written first in every parcel; readFromParcel compares against it to tell a versioned parcel
     * from a header-less one.
     */
    private static final String VER_TAG = "220831VisualFilterKeyFrame";

    /**
     * Layout version; each field added later is written before the older ones and read under a ver
     * >= n check, so a new field must go at the front of both methods with the next number.
     */
    private static final int VER = 7;
    /**
     * Time position of this keyframe; it is carried through copy and the parcel but not through
     * setParam or build.
     */
    private float atTime;

    public void setAtTime(float duration) {
        this.atTime = duration;
    }

    public float getAtTime() {
        return atTime;
    }

    /**
     * Used only by copy, which assigns every field itself afterwards.
     */
    private VisualFilterConfigKeyFrame() {
    }

    /**
     * 创建一个指定id的滤镜
     *
     * @param id           id
     * @param defaultValue 滤镜默认值
     */
    public VisualFilterConfigKeyFrame(int id, int defaultValue) {
        super(id, defaultValue);
    }

    /***
     * 创建一个指定id的滤镜
     * @param id 滤镜id{@link VisualFilterConfig}
     * @param progress	滤镜效果的进度值 可以决定滤镜效果的强度 根据不同的滤镜 可能有不同的进度值的范围
     */
    public VisualFilterConfigKeyFrame(int id, float progress) {
        super(id, progress);
    }

    /**
     * 创建一个指定id的滤镜
     *
     * @param id     id
     * @param values 滤镜默认值
     */
    public VisualFilterConfigKeyFrame(int id, float[] values) {
        super(id, values);
    }

    /**
     * 创建一个指定id的滤镜
     *
     * @param id          id
     * @param brightness  亮度
     * @param contrast    对比度
     * @param saturation  饱和度
     * @param temperature 色温
     * @param exposure    曝光
     */
    public VisualFilterConfigKeyFrame(int id, float brightness, float contrast, float saturation, float temperature,
                                      float exposure) {
        super(id, brightness, contrast, saturation, temperature, exposure);
    }

    /**
     * 自定义Lut结构
     *
     * @param filePath Lut路径
     */
    public VisualFilterConfigKeyFrame(String filePath) {
        super(filePath);
    }

    /**
     * 已知id 的自定义lut
     *
     * @param id id
     */
    public VisualFilterConfigKeyFrame(int id) {
        super(id);
    }

    /**
     * Builds start/end pairs from this keyframe and endValues, which must not be null. A key is
     * added only when at least one side is set (not NaN); an unset side gets a neutral value: 1
     * for contrast, saturation and default, 0 for the rest. Some values pass through
     * FilterConfigLimit first and others are sent raw. For example, with mBrightness NaN and
     * endValues.mBrightness 0.5, the pair is (0, FilterConfigLimit.getBrightness(0.5)). If both
     * sides are NaN, the key is left out.
     */
    public VisualM.FilterParameters build(VisualFilterConfigKeyFrame endValues) {
        VisualM.FilterParameters spec = new VisualM.FilterParameters();
        spec.filterType = getId();

        if (!Float.isNaN(mBrightness) || !Float.isNaN(endValues.mBrightness))
            spec.put("brightness", Float.isNaN(mBrightness) ? 0.0f : FilterConfigLimit.getBrightness(mBrightness),
                    Float.isNaN(endValues.mBrightness) ? 0.0f
                            : FilterConfigLimit.getBrightness(endValues.mBrightness));
        if (!Float.isNaN(mContrast) || !Float.isNaN(endValues.mContrast))
            spec.put("contrast",
                    Float.isNaN(mContrast) ? 1.0f : FilterConfigLimit.getContrast(mContrast),
                    Float.isNaN(endValues.mContrast) ? 1.0f
                            : FilterConfigLimit.getContrast(endValues.mContrast));
        if (!Float.isNaN(mExposure) || !Float.isNaN(endValues.mExposure))
            spec.put("exposure", Float.isNaN(mExposure) ? 0.0f : mExposure,
                    Float.isNaN(endValues.mExposure) ? 0.0f : endValues.mExposure);
        if (!Float.isNaN(mSaturation) || !Float.isNaN(endValues.mSaturation))
            spec.put("saturation", Float.isNaN(mSaturation) ? 1.0f : mSaturation,
                    Float.isNaN(endValues.mSaturation) ? 1.0f : endValues.mSaturation);

        if (!Float.isNaN(mVibrance) || !Float.isNaN(endValues.mVibrance))
            spec.put("vibrance", Float.isNaN(mVibrance) ? 0.0f : mVibrance,
                    Float.isNaN(endValues.mVibrance) ? 0.0f : endValues.mVibrance);
        if (!Float.isNaN(mTemperature) || !Float.isNaN(endValues.mTemperature))
            spec.put("temperature",
                    Float.isNaN(mTemperature) ? 0.0f
                            : FilterConfigLimit.getTemperature(mTemperature),
                    Float.isNaN(endValues.mTemperature) ? 0.0f
                            : FilterConfigLimit.getTemperature(endValues.mTemperature));

        if (!Float.isNaN(mTintValue) || !Float.isNaN(endValues.mTintValue))
            spec.put("tint", Float.isNaN(mTintValue) ? 0.0f : FilterConfigLimit.getTint(mTintValue),
                    Float.isNaN(endValues.mTintValue) ? 0.0f : FilterConfigLimit.getTint(endValues.mTintValue));
        if (!Float.isNaN(mShadowsValue) || !Float.isNaN(endValues.mShadowsValue))
            spec.put("shadows", Float.isNaN(mShadowsValue) ? 0.0f : FilterConfigLimit.getShadow(mShadowsValue),
                    Float.isNaN(endValues.mShadowsValue) ? 0.0f
                            : FilterConfigLimit.getShadow(endValues.mShadowsValue));
        if (!Float.isNaN(mHighlightsValue) || !Float.isNaN(endValues.mHighlightsValue))
            spec.put("highlights", Float.isNaN(mHighlightsValue) ? 0.0f : FilterConfigLimit.getHighLight(mHighlightsValue),
                    Float.isNaN(endValues.mHighlightsValue) ? 0.0f
                            : FilterConfigLimit.getHighLight(endValues.mHighlightsValue));

        if (!Float.isNaN(mGraininess) || !Float.isNaN(endValues.mGraininess))
            spec.put("graininess", Float.isNaN(mGraininess) ? 0.0f : FilterConfigLimit.getGraininess(mGraininess),
                    Float.isNaN(endValues.mGraininess) ? 0.0f : FilterConfigLimit.getGraininess(endValues.mGraininess));

        if (!Float.isNaN(mLightSensation) || !Float.isNaN(endValues.mLightSensation))
            spec.put("lightsensation", Float.isNaN(mLightSensation) ? 0.0f : mLightSensation, Float.isNaN(endValues.mLightSensation) ? 0.0f : endValues.mLightSensation);

        if (!Float.isNaN(mFade) || !Float.isNaN(endValues.mFade))
            spec.put("fadeColor", Float.isNaN(mFade) ? 0.0f : mFade, Float.isNaN(endValues.mFade) ? 0.0f : endValues.mFade);


        if (!Float.isNaN(mFeatherX) || !Float.isNaN(endValues.mFeatherX))
            spec.put("feather", Float.isNaN(mFeatherX) ? 0.0f : mFeatherX, Float.isNaN(endValues.mFeatherX) ? 0.0f : endValues.mFeatherX);
        if (!Float.isNaN(mSharpenValue) || !Float.isNaN(endValues.mSharpenValue))
            spec.put("sharpen", Float.isNaN(mSharpenValue) ? 0.0f : mSharpenValue,
                    Float.isNaN(endValues.mSharpenValue) ? 0.0f : endValues.mSharpenValue);

        // The lookup path is a single value, not a pair, and is sent only for the lookup filter id
        // when a path is present.
        if (!TextUtils.isEmpty(mFilterFilePath) && getId() == VisualFilterConfig.FILTER_ID_LOOKUP)
            spec.put("lookupfilterpath", mFilterFilePath);
        // The chroma-key integer is put first; the float pair below uses the same "default" key
        // and is put afterwards when either default value is set.
        if (getId() == VisualM.FILTER_TYPE_CHROMA_KEY)
            spec.put("default", mDefaultIntegerValue);
        if (!Float.isNaN(mDefaultValue) || !Float.isNaN(endValues.mDefaultValue))
            spec.put("default", Float.isNaN(mDefaultValue) ? 1.0f : mDefaultValue,
                    Float.isNaN(endValues.mDefaultValue) ? 1.0f : endValues.mDefaultValue);

        return spec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match readFromParcel exactly: tag, version, the version-gated
        // fields from newest to oldest, then the base fields.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeFloat(mVibrance);
        dest.writeFloat(atTime);

        dest.writeFloat(mGraininess);
        dest.writeFloat(mLightSensation);
        dest.writeFloat(mFade);

        dest.writeFloat(mTintValue);
        dest.writeFloat(mShadowsValue);
        dest.writeFloat(mHighlightsValue);
        dest.writeInt(mDefaultIntegerValue);
        dest.writeFloat(mSharpenValue);


        // Base fields have no version gate; every parcel, with or without a header, ends with them
        // in this order.
        dest.writeInt(mId);
        dest.writeFloat(mBrightness);
        dest.writeFloat(mExposure);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mTemperature);
        dest.writeFloat(mDefaultValue);
        dest.writeString(mFilterFilePath);
        dest.writeFloat(mFeatherX);

    }

    /**
     * Reading the tag consumes data even when it does not match, so the start position is saved
     * first. For a version-4 parcel, the reader skips vibrance, atTime and the grain/light/fade
     * trio, then reads tint, shadows, highlights, the default integer and sharpen, then the base
     * fields.
     */
    protected void readFromParcel(Parcel in) {
        int pos = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            if (ver >= 7)
                mVibrance = in.readFloat();

            if (ver >= 6)
                atTime = in.readFloat();

            if (ver >= 5) {
                mGraininess = in.readFloat();
                mLightSensation = in.readFloat();
                mFade = in.readFloat();
            }

            if (ver >= 4) {
                mTintValue = in.readFloat();
                mShadowsValue = in.readFloat();
                mHighlightsValue = in.readFloat();
            }

            if (ver >= 2)
                mDefaultIntegerValue = in.readInt();

            if (ver >= 1)
                mSharpenValue = in.readFloat();

        } else {
            // No header was found, so the reader rewinds and reads the parcel as base fields only,
            // from where it started.
            in.setDataPosition(pos);
        }

        mId = in.readInt();
        mBrightness = in.readFloat();
        mExposure = in.readFloat();

        mContrast = in.readFloat();
        mSaturation = in.readFloat();
        mTemperature = in.readFloat();

        mDefaultValue = in.readFloat();
        mFilterFilePath = in.readString();
        mFeatherX = in.readFloat();

    }

    /**
     * Used by CREATOR; all field state comes from readFromParcel.
     */
    protected VisualFilterConfigKeyFrame(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcelable requires this static creator to rebuild instances from a Parcel.
     */
    public static final Creator<VisualFilterConfigKeyFrame> CREATOR = new Creator<VisualFilterConfigKeyFrame>() {
        @Override
        public VisualFilterConfigKeyFrame createFromParcel(Parcel in) {
            return new VisualFilterConfigKeyFrame(in);
        }

        @Override
        public VisualFilterConfigKeyFrame[] newArray(int size) {
            return new VisualFilterConfigKeyFrame[size];
        }
    };


    /**
     * Copies field by field into a new instance, including atTime; the file path String is shared,
     * not duplicated.
     */
    public VisualFilterConfigKeyFrame copy() {
        VisualFilterConfigKeyFrame config = new VisualFilterConfigKeyFrame();
        config.mId = mId;
        config.mDefaultValue = mDefaultValue;
        config.mBrightness = mBrightness;
        config.mExposure = mExposure;

        config.mContrast = mContrast;
        config.mSaturation = mSaturation;
        config.mVibrance = mVibrance;
        config.mTemperature = mTemperature;

        config.mSharpenValue = mSharpenValue;

        config.mFilterFilePath = mFilterFilePath;
        config.mFeatherX = mFeatherX;
        config.mDefaultIntegerValue = mDefaultIntegerValue;

        config.mTintValue = mTintValue;
        config.mHighlightsValue = mHighlightsValue;
        config.mShadowsValue = mShadowsValue;

        config.mGraininess = mGraininess;
        config.mLightSensation = mLightSensation;
        config.mFade = mFade;
        config.atTime = atTime;
        return config;
    }

    /**
     * Takes every filter value from a plain filter config but keeps this keyframe's atTime.
     * Exposure goes through setExposure, while the other fields are assigned directly.
     */
    public void setParam(VisualFilterConfig f) {
        mId = f.getId();
        mDefaultValue = f.getDefaultValue();
        mBrightness = f.getBrightness();
        setExposure(f.getExposure());
        mContrast = f.getContrast();
        mSaturation = f.getSaturation();
        mVibrance = f.getVibrance();
        mTemperature = f.getTemperature();
        mSharpenValue = f.getSharpen();
        mFilterFilePath = f.getFilterFilePath();
        mFeatherX = f.getFeatherX();

        mDefaultIntegerValue = f.getDefaultIntegerValue();
        mTintValue = f.getTint();
        mHighlightsValue = f.getHighlights();
        mShadowsValue = f.getShadows();
        mGraininess = f.getGraininess();
        mLightSensation = f.getLightSensation();
        mFade = f.getFade();
    }

}
