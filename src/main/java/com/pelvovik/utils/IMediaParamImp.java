/*
 * Carries a clip's color adjustments and its chosen filter, and can be passed between components
 * as a Parcelable. NaN marks an adjustment that was never set, and mVignetteId uses -1 as its
 * unset value. reset restores both markers but keeps the filter fields. The Parcel constructor and
 * writeToParcel must keep the same field order and types, and copy must list every field. Adding a
 * field therefore means changing all three, plus reset if the field is an adjustment.
 */
package com.pelvovik.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VisualFilterConfig;

/**
 * 调色参数 (未设置的值为 NaN) 与所选滤镜
 */
public class IMediaParamImp implements Parcelable {

    /**
     * NaN keeps "unset" separate from a real zero. Test it with Float.isNaN, because NaN never
     * equals anything, itself included.
     */
    private float mBrightness = Float.NaN;
    private float mContrast = Float.NaN;
    private float mSaturation = Float.NaN;
    private float mSharpen = Float.NaN;
    private float mWhite = Float.NaN;
    private float mTemperature = Float.NaN;
    private float mTintValue = Float.NaN;
    private float mHighlightsValue = Float.NaN;
    private float mShadowsValue = Float.NaN;
    private float mGraininess = Float.NaN;
    private float mLightSensation = Float.NaN;
    private float mFade = Float.NaN;
    private float mExposure = Float.NaN;
    private float mVignette = Float.NaN;
    /**
     * -1 is the unset value, and reset restores it.
     */
    private int mVignetteId = -1;
    /**
     * 滤镜分类id与资源id
     */
    private String mTypeId;
    private String mResourceId;
    /**
     * Optional lookup settings for the filter; may be null. copy gives the clone its own instance.
     */
    private VisualFilterConfig mLookupConfig;

    public IMediaParamImp() {
    }

    protected IMediaParamImp(Parcel in) {
        // Reads must mirror writeToParcel field for field. One mismatch shifts every value read
        // after it.
        mBrightness = in.readFloat();
        mContrast = in.readFloat();
        mSaturation = in.readFloat();
        mSharpen = in.readFloat();
        mWhite = in.readFloat();
        mTemperature = in.readFloat();
        mTintValue = in.readFloat();
        mHighlightsValue = in.readFloat();
        mShadowsValue = in.readFloat();
        mGraininess = in.readFloat();
        mLightSensation = in.readFloat();
        mFade = in.readFloat();
        mExposure = in.readFloat();
        mVignette = in.readFloat();
        mVignetteId = in.readInt();
        mTypeId = in.readString();
        mResourceId = in.readString();
        // Uses the filter class's own class loader so the nested Parcelable can be rebuilt. A null
        // that was written comes back as null.
        mLookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mBrightness);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mSharpen);
        dest.writeFloat(mWhite);
        dest.writeFloat(mTemperature);
        dest.writeFloat(mTintValue);
        dest.writeFloat(mHighlightsValue);
        dest.writeFloat(mShadowsValue);
        dest.writeFloat(mGraininess);
        dest.writeFloat(mLightSensation);
        dest.writeFloat(mFade);
        dest.writeFloat(mExposure);
        dest.writeFloat(mVignette);
        dest.writeInt(mVignetteId);
        dest.writeString(mTypeId);
        dest.writeString(mResourceId);
        // A null config is written as a null marker, which the reading constructor turns back into
        // null.
        dest.writeParcelable(mLookupConfig, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Parcelable requires this static field; the platform looks it up to rebuild instances and
     * arrays.
     */
    public static final Creator<IMediaParamImp> CREATOR = new Creator<IMediaParamImp>() {
        @Override
        public IMediaParamImp createFromParcel(Parcel in) {
            return new IMediaParamImp(in);
        }

        @Override
        public IMediaParamImp[] newArray(int size) {
            return new IMediaParamImp[size];
        }
    };

    /**
     * Floats and ints are copied by value, and Strings are immutable, so they can be shared. Only
     * mLookupConfig gets its own copy, so changing the clone's filter does not affect the
     * original.
     */
    public IMediaParamImp copy() {
        IMediaParamImp imp = new IMediaParamImp();
        imp.mBrightness = mBrightness;
        imp.mContrast = mContrast;
        imp.mSaturation = mSaturation;
        imp.mSharpen = mSharpen;
        imp.mWhite = mWhite;
        imp.mTemperature = mTemperature;
        imp.mTintValue = mTintValue;
        imp.mHighlightsValue = mHighlightsValue;
        imp.mShadowsValue = mShadowsValue;
        imp.mGraininess = mGraininess;
        imp.mLightSensation = mLightSensation;
        imp.mFade = mFade;
        imp.mExposure = mExposure;
        imp.mVignette = mVignette;
        imp.mVignetteId = mVignetteId;
        imp.mTypeId = mTypeId;
        imp.mResourceId = mResourceId;
        imp.mLookupConfig = mLookupConfig == null ? null : mLookupConfig.copy();
        return imp;
    }

    /**
     * 调色值回到未设置 (滤镜不变)
     */
    public void reset() {
        mBrightness = Float.NaN;
        mContrast = Float.NaN;
        mSaturation = Float.NaN;
        mSharpen = Float.NaN;
        mWhite = Float.NaN;
        mTemperature = Float.NaN;
        mTintValue = Float.NaN;
        mHighlightsValue = Float.NaN;
        mShadowsValue = Float.NaN;
        mGraininess = Float.NaN;
        mLightSensation = Float.NaN;
        mFade = Float.NaN;
        mExposure = Float.NaN;
        mVignette = Float.NaN;
        // The vignette id also returns to -1, not only the float values. mTypeId, mResourceId and
        // mLookupConfig are kept.
        mVignetteId = -1;
    }

    public float getBrightness() {
        // Returns NaN until a value is set or after reset. Check with Float.isNaN before using it
        // in arithmetic.
        return mBrightness;
    }

    public void setBrightness(float brightness) {
        // No range check is made. Passing Float.NaN marks the value as unset again, and the other
        // float setters behave the same way.
        mBrightness = brightness;
    }

    public float getContrast() {
        return mContrast;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    public float getSharpen() {
        return mSharpen;
    }

    public void setSharpen(float sharpen) {
        mSharpen = sharpen;
    }

    /**
     * 白平衡
     */
    public float getWhite() {
        // Returns NaN while white balance is unset.
        return mWhite;
    }

    public void setWhite(float white) {
        mWhite = white;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }

    public float getTintValue() {
        return mTintValue;
    }

    public void setTintValue(float tintValue) {
        mTintValue = tintValue;
    }

    public float getHighlightsValue() {
        return mHighlightsValue;
    }

    public void setHighlightsValue(float highlightsValue) {
        mHighlightsValue = highlightsValue;
    }

    public float getShadowsValue() {
        return mShadowsValue;
    }

    public void setShadowsValue(float shadowsValue) {
        mShadowsValue = shadowsValue;
    }

    public float getGraininess() {
        return mGraininess;
    }

    public void setGraininess(float graininess) {
        mGraininess = graininess;
    }

    public float getLightSensation() {
        return mLightSensation;
    }

    public void setLightSensation(float lightSensation) {
        mLightSensation = lightSensation;
    }

    public float getFade() {
        return mFade;
    }

    public void setFade(float fade) {
        mFade = fade;
    }

    public float getExposure() {
        return mExposure;
    }

    public void setExposure(float exposure) {
        mExposure = exposure;
    }

    public float getVignette() {
        return mVignette;
    }

    public void setVignette(float vignette) {
        mVignette = vignette;
    }

    public int getVignetteId() {
        // Returns -1 until a value is set, and again after reset.
        return mVignetteId;
    }

    public void setVignetteId(int vignetteId) {
        mVignetteId = vignetteId;
    }

    public String getTypeId() {
        // May be null when no filter is chosen. reset leaves it unchanged.
        return mTypeId;
    }

    public void setTypeId(String typeId) {
        mTypeId = typeId;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public VisualFilterConfig getLookupConfig() {
        // Returns the held instance itself. Changes made through it also change this object,
        // unlike the result of copy().
        return mLookupConfig;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        // Stores the given reference as it is. Use copy() on the owner to get an independent
        // filter.
        mLookupConfig = lookupConfig;
    }
}
