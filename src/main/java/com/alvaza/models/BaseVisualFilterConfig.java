/*
 * Holds one secondary filter's tuning values: an id, a float and an int default, a set of colour
 * and tone adjustments, a feather range and a filter file path. Every float starts as NaN, meaning
 * "not set". isValid reports whether the id or any float has been set, and resetParams returns the
 * floats to NaN. Adjustment setters silently drop values outside their range, while setFeatherX
 * clamps instead. Every setter returns this, so calls can be chained.
 */
package com.alvaza.models;

/**
 * 二级滤镜的精细化参数配置,根据实际使用需求选择其中几项设置
 *
 */
public abstract class BaseVisualFilterConfig {
    /**
     * Zero means no id. setId turns negative ids into zero, and isValid counts any non-zero id as
     * a setting.
     */
    int mId = 0;//滤镜ID
    /**
     * NaN means unset. isValid reads this field, but the integer default below is not checked
     * there.
     */
    float mDefaultValue = Float.NaN;//默认值
    int mDefaultIntegerValue = 0;//特殊的整型值
    /*可调整的属性参数*/
    float mBrightness = Float.NaN;
    float mExposure = Float.NaN;
    float mContrast = Float.NaN;
    float mSaturation = Float.NaN;
    float mVibrance = Float.NaN;
    float mSharpenValue = Float.NaN;
    float mTemperature = Float.NaN;
    float mTintValue = Float.NaN;

    float mShadowsValue = Float.NaN;
    float mHighlightsValue = Float.NaN;
    float mGraininess = Float.NaN;
    float mLightSensation = Float.NaN;
    float mFade = Float.NaN;
    /**
     * Kept within 0 to 1 by setFeatherX clamping. Unlike the adjustment fields, an out-of-range
     * input is pulled to the bound rather than ignored.
     */
    float mFeatherX = Float.NaN; //虚化时,过渡的范围

    String mFilterFilePath;//滤镜文件路径


    public BaseVisualFilterConfig() {
    }

    public BaseVisualFilterConfig(int id) {
        mId = id;
    }

    /**
     * Brightness, contrast, saturation and tint are stored exactly as given, with no range check.
     * Exposure goes through setExposure, so an exposure such as 2 leaves mExposure at NaN.
     */
    public BaseVisualFilterConfig(int id, float brightness, float exposure, float contrast, float saturation, float tintValue) {
        mId = id;
        mBrightness = brightness;
        setExposure(exposure);
        mContrast = contrast;
        mSaturation = saturation;
        mTintValue = tintValue;
    }

    /**
     * @param filterFilePath 滤镜文件路径
     */
    @Deprecated
    public BaseVisualFilterConfig(int id, String filterFilePath) {
        mId = id;
        this.mFilterFilePath = filterFilePath;
    }

    /**
     * @param filterFilePath 滤镜文件路径
     */
    public BaseVisualFilterConfig(String filterFilePath) {
        // Uses id 65537. The float[] constructor treats that value as the case where only argb[0]
        // is used, as the default value.
        this.mId = 65537;
        this.mFilterFilePath = filterFilePath;
    }

    public BaseVisualFilterConfig(int id, int defaultIntegerValue) {
        this(id);
        // Calls the int overload, so the value goes to mDefaultIntegerValue and mDefaultValue
        // stays NaN.
        setDefaultValue(defaultIntegerValue);
    }

    public BaseVisualFilterConfig(int id, float defaultValue) {
        this(id);
        // Calls the float overload, so only mDefaultValue is set.
        setDefaultValue(defaultValue);
    }

    /**
     * 特定滤镜带多个默认参数
     *
     * @param argb id >= 65537 时只取第一个值作为默认值;
     *             否则设置顺序(brightness,exposure,contrast,saturation,tint,sharpen)
     */
    public BaseVisualFilterConfig(int id, float[] argb) {
        this(id);
        // A null array leaves only the id set.
        if (null == argb) {
            return;
        }
        // For example, id 65537 with {0.3, 0.5} stores only 0.3 as the default. With id 5, the
        // same array sets brightness to 0.3 and exposure to 0.5.
        if (id >= 65537) {
            if (argb.length > 0) {
                setDefaultValue(argb[0]);
            }
            return;
        }
        // Each element goes through its range-checked setter, so an out-of-range entry stays NaN.
        // A shorter array sets only its leading properties.
        if (argb.length > 0) {
            setBrightness(argb[0]);
        }
        if (argb.length > 1) {
            setExposure(argb[1]);
        }
        if (argb.length > 2) {
            setContrast(argb[2]);
        }
        if (argb.length > 3) {
            setSaturation(argb[3]);
        }
        if (argb.length > 4) {
            setTint(argb[4]);
        }
        if (argb.length > 5) {
            setSharpen(argb[5]);
        }

    }

    /**
     * @return 获取滤镜属性的原滤镜ID
     * @see VisualFilterConfig
     */
    public int getId() {
        return mId;
    }

    /**
     * @return true 为有设置
     */
    public boolean isValid() {
        // True if the id is non-zero or any float field is not NaN. mDefaultIntegerValue and
        // mFilterFilePath do not count, so a path-only config with id 0 reports false.
        return mId != 0
                || !Float.isNaN(mBrightness)
                || !Float.isNaN(mExposure)
                || !Float.isNaN(mContrast)
                || !Float.isNaN(mSaturation)
                || !Float.isNaN(mVibrance)
                || !Float.isNaN(mTemperature)
                || !Float.isNaN(mTintValue)
                || !Float.isNaN(mSharpenValue)
                || !Float.isNaN(mDefaultValue)
                || !Float.isNaN(mFeatherX)
                || !Float.isNaN(mShadowsValue)
                || !Float.isNaN(mHighlightsValue)
                || !Float.isNaN(mGraininess)
                || !Float.isNaN(mLightSensation)
                || !Float.isNaN(mFade)
                ;
    }

    /**
     * 重置所有的参数
     */
    public void resetParams() {
        // Clears only the float fields. The id, the integer default and the file path are kept, so
        // a config with a non-zero id still passes isValid after a reset.
        mDefaultValue = Float.NaN;
        mBrightness = Float.NaN;
        mExposure = Float.NaN;
        mContrast = Float.NaN;
        mSaturation = Float.NaN;
        mVibrance = Float.NaN;
        mTemperature = Float.NaN;
        mTintValue = Float.NaN;
        mSharpenValue = Float.NaN;
        mFeatherX = Float.NaN;

        mHighlightsValue = Float.NaN;
        mShadowsValue = Float.NaN;
        mLightSensation = Float.NaN;
        mFade = Float.NaN;
        mGraininess = Float.NaN;

    }

    public BaseVisualFilterConfig setId(int id) {
        // For example, setId(-3) stores 0, which makes the config look unset to isValid.
        mId = Math.max(id, 0);
        return this;
    }

    //设置默认浮点值,相应的滤镜方法进行解析
    public BaseVisualFilterConfig setDefaultValue(float defaultValue) {
        mDefaultValue = defaultValue;
        return this;
    }

    //设置默认的整型值
    public BaseVisualFilterConfig setDefaultValue(int defaultIntegerValue) {
        mDefaultIntegerValue = defaultIntegerValue;
        return this;
    }

    public int getDefaultIntegerValue() {
        return mDefaultIntegerValue;
    }

    public float getDefaultValue() {
        return mDefaultValue;
    }


    /**
     * 取值范围: 0 - 1
     */
    public BaseVisualFilterConfig setFeatherX(float featherX) {
        // Clamps rather than ignores: 1.5 becomes 1 and -0.2 becomes 0. A NaN input passes through
        // as NaN, because Math.min and Math.max return NaN.
        mFeatherX = Math.max(0, Math.min(1, featherX));
        return this;
    }

    /**
     * @return 返回其值范围: 0 - 1
     */
    public float getFeatherX() {
        return mFeatherX;
    }

    // ******************* 可调整的属性 *********************

    public float getBrightness() {
        return mBrightness;
    }

    /*亮度; value: -1 - 1*/
    public BaseVisualFilterConfig setBrightness(float brightness) {
        // An out-of-range value leaves the previous value in place. NaN fails both comparisons, so
        // it cannot clear the field; resetParams does that.
        if (brightness >= -1 && brightness <= 1) {
            mBrightness = brightness;
        }
        return this;
    }

    public float getExposure() {
        return mExposure;
    }

    /*曝光值; value: -1 - 1*/
    public BaseVisualFilterConfig setExposure(float exposure) {
        if (exposure >= -1 && exposure <= 1) {
            mExposure = exposure;
        }
        return this;
    }

    public float getContrast() {
        return mContrast;
    }

    /*对比度; value: 0 - 4*/
    public BaseVisualFilterConfig setContrast(float contrast) {
        // For example, setContrast(5) is ignored and setContrast(4) is stored.
        if (contrast >= 0 && contrast <= 4) {
            mContrast = contrast;
        }
        return this;
    }

    public float getSaturation() {
        return mSaturation;
    }

    /*饱和度; value: 0 - 2*/
    public BaseVisualFilterConfig setSaturation(float saturation) {
        if (saturation >= 0 && saturation <= 2) {
            mSaturation = saturation;
        }
        return this;
    }

    public float getVibrance() {
        return mVibrance;
    }

    /*
     * 生动;
     * value: -1 - 1*/
    public BaseVisualFilterConfig setVibrance(float vibrance) {
        if (vibrance >= -1 && vibrance <= 1) {
            mVibrance = vibrance;
        }
        return this;
    }

    @Deprecated
    public float getWhiteBalance() {
        // Reads the tint value; no separate white-balance field exists.
        return getTint();
    }

    @Deprecated
    public BaseVisualFilterConfig setWhiteBalance(float whiteBalance) {
        // Stores into the tint field through setTint, with tint's -1 to 1 check.
        return setTint(whiteBalance);
    }

    public float getTemperature() {
        return mTemperature;
    }

    /*
     * 色温; value: -1 - 1
     * */
    public BaseVisualFilterConfig setTemperature(float temperature) {
        if (temperature >= -1 && temperature <= 1) {
            mTemperature = temperature;
        }
        return this;
    }

    public float getTint() {
        return mTintValue;
    }

    /*着色;
     * value: -1 - 1
     * */
    public BaseVisualFilterConfig setTint(float tintValue) {
        if (tintValue >= -1 && tintValue <= 1) {
            mTintValue = tintValue;
        }
        return this;
    }

    public float getShadows() {
        return mShadowsValue;
    }

    /*
     * 阴影; value: 0 - 1
     * */
    public BaseVisualFilterConfig setShadows(float shadows) {
        // Accepts 0 to 1 only, so negative shadow values are dropped, unlike highlights, which
        // accept down to -1.
        if (shadows >= 0 && shadows <= 1) {
            mShadowsValue = shadows;
        }
        return this;
    }

    public float getHighlights() {
        return mHighlightsValue;
    }

    /*
     * 亮部; value: -1 - 1
     * */
    public BaseVisualFilterConfig setHighlights(float highlights) {
        if (highlights >= -1 && highlights <= 1) {
            mHighlightsValue = highlights;
        }
        return this;
    }

    //value: 0 - 1
    public float getSharpen() {
        return mSharpenValue;
    }

    /*锐化度;
     * value: 0 - 1
     * */
    public BaseVisualFilterConfig setSharpen(float sharpenValue) {
        if (sharpenValue >= 0 && sharpenValue <= 1) {
            mSharpenValue = sharpenValue;
        }
        return this;
    }

    public float getGraininess() {
        return mGraininess;
    }

    /*颗粒度;value: 0 - 1*/
    public BaseVisualFilterConfig setGraininess(float graininess) {
        if (graininess >= 0 && graininess <= 1) {
            mGraininess = graininess;
        }
        return this;
    }

    public float getLightSensation() {
        return mLightSensation;
    }


    /*光感;value: -1 - 1*/
    public BaseVisualFilterConfig setLightSensation(float lightSensation) {
        if (lightSensation >= -1 && lightSensation <= 1) {
            mLightSensation = lightSensation;
        }
        return this;
    }

    public float getFade() {
        return mFade;
    }

    /*衰减;
     * value: 0 - 1
     * */
    public BaseVisualFilterConfig setFade(float fade) {
        if (fade >= 0 && fade <= 1) {
            mFade = fade;
        }
        return this;
    }

    public String getFilterFilePath() {
        return mFilterFilePath;
    }

    public BaseVisualFilterConfig setFilterFilePath(String filterFilePath) {
        // Stored as given, including null. No id change happens here, unlike the path-only
        // constructor.
        this.mFilterFilePath = filterFilePath;
        return this;
    }

    @Override
    public String toString() {
        return "BaseVisualFilterConfig{" +
                "mId=" + mId +
                ", mDefaultValue=" + mDefaultValue +
                ", mDefaultIntegerValue=" + mDefaultIntegerValue +
                ", mBrightness=" + mBrightness +
                ", mExposure=" + mExposure +
                ", mContrast=" + mContrast +
                ", mSaturation=" + mSaturation +
                ", mVibrance=" + mVibrance +
                ", mSharpenValue=" + mSharpenValue +
                ", mTemperature=" + mTemperature +
                ", mTintValue=" + mTintValue +
                ", mShadowsValue=" + mShadowsValue +
                ", mHighlightsValue=" + mHighlightsValue +
                ", mGraininess=" + mGraininess +
                ", mLightSensation=" + mLightSensation +
                ", mFade=" + mFade +
                ", mFeatherX=" + mFeatherX +

                ", mFilterFilePath='" + mFilterFilePath + '\'' +
                '}';
    }
}
