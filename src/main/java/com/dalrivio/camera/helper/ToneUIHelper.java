/*
 * Holds a filter menu's tone adjustments as floats, where NaN in any of them means the adjustment
 * is unset, and converts them to and from seek bar positions. mStatus chooses which adjustment
 * setFeaturesValue writes from a 0..1 seek bar fraction. The per-adjustment *Value methods then
 * push the stored value back onto an ExtFilterSeekBar, centring or zeroing the bar when the value
 * is unset. initValue and onSaveConfig copy every value from and to an IMediaParamImp, and
 * resetImp clears them all. init should run first so that centred bars get a proper default.
 */
package com.dalrivio.camera.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import com.dalrivio.camera.R;
import com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.pelvovik.utils.IMediaParamImp;

/**
 * 色调调整
 */
public class ToneUIHelper {
    /**
     * Scale that getUIVarValue uses to turn a -1..1 or 0..1 value into whole UI units.
     */
    private final int nUIMaxValue = 100;
    /**
     * Half of the seek bar maximum, set by init; until init runs it stays 0, so centred bars would
     * get 0 as their default.
     */
    public int mDefaultValue;
    /**
     * 亮度
     */
    public float mBrightness = Float.NaN;
    /**
     * 对比度
     */
    public float mContrast = Float.NaN;
    /**
     * 饱和度
     */
    public float mSaturation = Float.NaN;
    /**
     * 锐度
     */
    public float mSharpen = Float.NaN;
    /**
     * 色温
     */
    public float mTemperature = Float.NaN;
    /**
     * 暗角(渐晕)
     */
    public float mVignette = Float.NaN;
    /**
     * 色调
     */
    public float mTint = Float.NaN;
    /**
     * 高光
     */
    public float mHighlight = Float.NaN;
    /**
     * 阴影
     */
    public float mShadow = Float.NaN;
    /**
     * 噪点(颗粒度)
     */
    public float mGraininess = Float.NaN;
    /**
     * 光感
     */
    public float mLightSensation = Float.NaN;
    /**
     * 褪色
     */
    public float mFade = Float.NaN;
    /**
     * 曝光
     */
    public float mExposure = Float.NaN;

    /**
     * -1 means no vignette is selected; fixVignette sets it from the vignette value, and
     * vignetteValue reads it instead of checking for NaN.
     */
    public int vignetteId = -1;

    /**
     * Chooses which adjustment setFeaturesValue writes and the no-argument getUIVarValue reads;
     * reset matches no adjustment in either.
     */
    public MenuStatue mStatus = MenuStatue.reset;

    public void init(SeekBar seekBar) {
        // For example, a max of 200 gives 100, and an odd max of 101 rounds down to 50.
        mDefaultValue = seekBar.getMax() / 2;
    }

    public int getUIVarValue() {
        return getUIVarValue(mStatus);
    }

    /**
     * Returns the chosen value times 100, with contrast and saturation shifted by -1 so their
     * neutral 1.0 reads 0; for example, contrast 1.5 gives 50, and an unset NaN value casts to 0.
     */
    public int getUIVarValue(MenuStatue statue) {
        float variable = 0;
        switch (statue) {
            case brightness:
                variable = mBrightness;
                break;
            case contrast:
                variable = mContrast - 1;
                break;
            case saturation:
                variable = mSaturation - 1;
                break;
            case sharpen:
                variable = mSharpen;
                break;
            case temperature:
                variable = mTemperature;
                break;
            case tint:
                variable = mTint;
                break;
            case vignette:
                variable = mVignette;
                break;
            case highlight:
                variable = mHighlight;
                break;
            case shadow:
                variable = mShadow;
                break;
            case graininess:
                variable = mGraininess;
                break;
            case lightSensation:
                variable = mLightSensation;
                break;
            case fade:
                variable = mFade;
                break;
            case exposure:
                variable = mExposure;
                break;
            // Covers reset and any status that has no adjustment.
            default:
                return 0;
        }
        return (int) (nUIMaxValue * variable);
    }

    /**
     * Progress is a seek bar fraction. Signed adjustments map 0..1 to -1..1, so 0.75 gives 0.5.
     * Contrast and saturation map to 0..2, with the neutral 1.0 at the midpoint. The rest keep
     * 0..1. Returns the string resource for the adjustment's label.
     */
    public int setFeaturesValue(float progress) {
        if (mStatus == MenuStatue.brightness) {
            mBrightness = (float) (progress * 2.0 - 1);
            return R.string.filter_config_brightness;
        } else if (mStatus == MenuStatue.contrast) {
            mContrast = (float) (progress * 2.0);
            return R.string.filter_config_contrast;
        } else if (mStatus == MenuStatue.saturation) {
            mSaturation = (float) (progress * 2.0);
            return R.string.filter_config_saturation;
        } else if (mStatus == MenuStatue.sharpen) {
            mSharpen = progress;
            return R.string.filter_config_sharpness;
        } else if (mStatus == MenuStatue.temperature) {
            mTemperature = (float) (progress * 2.0 - 1);
            return R.string.filter_config_temperature;
        } else if (mStatus == MenuStatue.tint) {
            mTint = (float) (progress * 2.0 - 1);
            return R.string.filter_config_tint;
        } else if (mStatus == MenuStatue.vignette) {
            fixVignette(progress);
            return R.string.filter_config_vignette;
        } else if (mStatus == MenuStatue.highlight) {
            mHighlight = (float) (progress * 2.0 - 1);
            return R.string.filter_config_highlight;
        } else if (mStatus == MenuStatue.shadow) {
            mShadow = progress;
            return R.string.text_style_shadow;
        } else if (mStatus == MenuStatue.graininess) {
            mGraininess = progress;
            return R.string.filter_config_graininess;
        } else if (mStatus == MenuStatue.lightSensation) {
            mLightSensation = (float) (progress * 2.0 - 1);
            return R.string.filter_config_light_sensation;
        } else if (mStatus == MenuStatue.fade) {
            mFade = progress;
            return R.string.filter_config_fade;
        } else if (mStatus == MenuStatue.exposure) {
            mExposure = (float) (progress * 2.0 - 1);
            return R.string.filter_config_exposure;
        }
        // Reached when mStatus is reset or unmatched: nothing is written, but the brightness label
        // is still returned.
        return R.string.filter_config_brightness;
    }

    /**
     * Any progress in (0, 1] turns on the vignette resource id; zero, negative or NaN progress
     * sets it back to -1.
     */
    private void fixVignette(float progress) {
        mVignette = progress;
        if (mVignette > 0 && mVignette <= 1) {
            // 渐晕滤镜资源id
            vignetteId = 65553;
        } else {
            vignetteId = -1;
        }
    }

    public void fadeValue(ExtFilterSeekBar extFilterSeekBar) {
        // Zero-based bars default to 0 rather than the centre, since 0 is no effect for them.
        extFilterSeekBar.setDefaultValue(0);
        extFilterSeekBar.setChangedByHand(!Float.isNaN(mFade));
        // An unset value gives max * NaN, which Java casts to 0, so the bar rests at its zero
        // default.
        extFilterSeekBar.setProgress((int) (extFilterSeekBar.getMax() * mFade));
    }

    /**
     * 曝光
     */
    public void exposureValue(ExtFilterSeekBar extFilterSeekBar) {
        // Signed adjustments default to the centre, which maps back to 0.
        extFilterSeekBar.setDefaultValue(mDefaultValue);
        // Maps -1..1 back to 0..max, the inverse of setFeaturesValue; for example, max 100 and
        // exposure 0.5 give 75. NaN passes through the arithmetic, so the check below catches an
        // unset value.
        float progress = extFilterSeekBar.getMax() * (mExposure - -1f) / 2;
        if (Float.isNaN(progress)) {
            // An unset value centres the bar and marks it as not changed by hand.
            progress = (float) extFilterSeekBar.getMax() / 2;
            extFilterSeekBar.setChangedByHand(false);
        } else {
            extFilterSeekBar.setChangedByHand(true);
        }
        extFilterSeekBar.setProgress((int) progress);
    }

    /**
     * 光感
     */
    public void lightSensationValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(mDefaultValue);
        float progress = extFilterSeekBar.getMax() * (mLightSensation - -1f) / 2;
        if (Float.isNaN(progress)) {
            progress = (float) extFilterSeekBar.getMax() / 2;
            extFilterSeekBar.setChangedByHand(false);
        } else {
            extFilterSeekBar.setChangedByHand(true);
        }
        extFilterSeekBar.setProgress((int) progress);
    }

    /**
     * 噪点
     */
    public void graininessValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(0);
        extFilterSeekBar.setChangedByHand(!Float.isNaN(mGraininess));
        extFilterSeekBar.setProgress((int) (extFilterSeekBar.getMax() * mGraininess));
    }

    /** 高光 */
    public void highlightValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(mDefaultValue);
        float progress = extFilterSeekBar.getMax() * (mHighlight - -1f) / 2;
        if (Float.isNaN(progress)) {
            progress = (float) extFilterSeekBar.getMax() / 2;
            extFilterSeekBar.setChangedByHand(false);
        } else {
            extFilterSeekBar.setChangedByHand(true);
        }
        extFilterSeekBar.setProgress((int) progress);
    }

    /** 阴影 */
    public void shadowValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(0);
        extFilterSeekBar.setChangedByHand(!Float.isNaN(mShadow));
        extFilterSeekBar.setProgress((int) (extFilterSeekBar.getMax() * mShadow));
    }

    /** 渐晕 */
    public void vignetteValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(0);
        // Goes by vignetteId rather than NaN, so a vignette of exactly 0 counts as not changed
        // even though it is set.
        extFilterSeekBar.setChangedByHand(!(-1 == vignetteId));
        // An unset NaN vignette casts to 0, leaving the bar at its start.
        extFilterSeekBar.setProgress((int) (extFilterSeekBar.getMax() * mVignette));
    }

    /** 色调 */
    public void tintValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(mDefaultValue);
        float progress = extFilterSeekBar.getMax() * (mTint - -1f) / 2;
        if (Float.isNaN(progress)) {
            progress = (float) extFilterSeekBar.getMax() / 2;
            extFilterSeekBar.setChangedByHand(false);
        } else {
            extFilterSeekBar.setChangedByHand(true);
        }
        extFilterSeekBar.setProgress((int) progress);
    }

    /** 色温 */
    public void temperatureValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(mDefaultValue);
        float progress = extFilterSeekBar.getMax() * (mTemperature - -1f) / 2;
        if (Float.isNaN(progress)) {
            progress = (float) extFilterSeekBar.getMax() / 2;
            extFilterSeekBar.setChangedByHand(false);
        } else {
            extFilterSeekBar.setChangedByHand(true);
        }
        extFilterSeekBar.setProgress((int) progress);
    }

    /** 锐化 */
    public void sharpenValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(0);
        extFilterSeekBar.setChangedByHand(!Float.isNaN(mSharpen));
        extFilterSeekBar.setProgress((int) (extFilterSeekBar.getMax() * mSharpen));
    }

    /** 饱和度 */
    public void saturationValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(mDefaultValue);
        // Saturation is checked directly because its 0..2 range needs no offset before scaling.
        if (Float.isNaN(mSaturation)) {
            extFilterSeekBar.setChangedByHand(false);
            extFilterSeekBar.setProgress((int) ((float) extFilterSeekBar.getMax() / 2));
        } else {
            extFilterSeekBar.setChangedByHand(true);
            // Maps 0..2 onto 0..max; for example, 1.0 with max 100 gives 50, the neutral centre.
            extFilterSeekBar.setProgress((int) ((extFilterSeekBar.getMax() * mSaturation) / 2));
        }
    }

    /** 对比度 */
    public void contrastValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(mDefaultValue);
        if (Float.isNaN(mContrast)) {
            extFilterSeekBar.setChangedByHand(false);
            extFilterSeekBar.setProgress((int) (extFilterSeekBar.getMax() * 1.0f / 2));
        } else {
            extFilterSeekBar.setChangedByHand(true);
            // For example, contrast 1.5 with max 100 gives 75, three quarters along.
            extFilterSeekBar.setProgress((int) (extFilterSeekBar.getMax() * mContrast / 2));
        }
    }

    /** 亮度 */
    public void brightnessValue(ExtFilterSeekBar extFilterSeekBar) {
        extFilterSeekBar.setDefaultValue(mDefaultValue);
        float progress = extFilterSeekBar.getMax() * (mBrightness - -1.0f) / 2;
        if (Float.isNaN(progress)) {
            progress = (float) extFilterSeekBar.getMax() / 2;
            extFilterSeekBar.setChangedByHand(false);
        } else {
            extFilterSeekBar.setChangedByHand(true);
        }
        extFilterSeekBar.setProgress((int) progress);
    }

    /**
     * Writes all thirteen values plus vignetteId, NaN included for unset ones; a null target
     * leaves it untouched.
     */
    public void onSaveConfig(IMediaParamImp paramImp) {
        if (paramImp != null) {
            paramImp.setBrightness(mBrightness);
            paramImp.setContrast(mContrast);
            paramImp.setSaturation(mSaturation);
            paramImp.setSharpen(mSharpen);
            paramImp.setTemperature(mTemperature);
            paramImp.setTintValue(mTint);
            paramImp.setHighlightsValue(mHighlight);
            paramImp.setShadowsValue(mShadow);
            paramImp.setGraininess(mGraininess);
            paramImp.setLightSensation(mLightSensation);
            paramImp.setFade(mFade);
            paramImp.setVignette(mVignette);
            paramImp.setVignetteId(vignetteId);
            paramImp.setExposure(mExposure);
        }
    }

    /**
     * Mirror of onSaveConfig; a null source keeps the current values.
     */
    public void initValue(IMediaParamImp paramImp) {
        if (paramImp != null) {
            mBrightness = paramImp.getBrightness();
            // Caps contrast at 2.0, the top of the range setFeaturesValue produces; Math.min
            // returns NaN for a NaN input, so an unset contrast stays unset.
            mContrast = Math.min(2.0f, paramImp.getContrast());
            mSaturation = paramImp.getSaturation();
            mSharpen = paramImp.getSharpen();
            mTemperature = paramImp.getTemperature();
            mVignette = paramImp.getVignette();
            mTint = paramImp.getTintValue();
            mHighlight = paramImp.getHighlightsValue();
            mShadow = paramImp.getShadowsValue();
            mGraininess = paramImp.getGraininess();
            mLightSensation = paramImp.getLightSensation();
            mFade = paramImp.getFade();
            mExposure = paramImp.getExposure();
            // vignetteId is read back as saved, not recomputed from the vignette value.
            vignetteId = paramImp.getVignetteId();
        }
    }

    /**
     * Returns every adjustment to unset, so each bar shows its neutral position the next time its
     * *Value method runs.
     */
    public void resetImp() {
        mBrightness = Float.NaN;
        mContrast = Float.NaN;
        mSaturation = Float.NaN;
        mSharpen = Float.NaN;
        mVignette = Float.NaN;
        mTemperature = Float.NaN;
        mTint = Float.NaN;
        mHighlight = Float.NaN;
        mShadow = Float.NaN;
        mGraininess = Float.NaN;
        mLightSensation = Float.NaN;
        mFade = Float.NaN;
        mExposure = Float.NaN;
        vignetteId = -1;
    }

    /**
     * Scrolls the menu so that the horizontal centre of v moves onto the centre of its parent,
     * with both measured in screen coordinates; the parent must be a ViewGroup.
     */
    public void onAutoSmoothScroll(View v, HorizontalScrollView rootView) {
        Rect outRect1 = new Rect();
        v.getGlobalVisibleRect(outRect1);

        Rect outRect2 = new Rect();
        ((ViewGroup) v.getParent()).getGlobalVisibleRect(outRect2);

        // Parent centre minus child centre; for example, a parent centre of 540 and a child centre
        // of 800 give -260, so the menu scrolls right by 260 and the child moves left to the
        // middle.
        int xDistance = outRect2.left + (outRect2.right - outRect2.left) / 2
                - (outRect1.left + (outRect1.right - outRect1.left) / 2);
        rootView.smoothScrollBy(-xDistance, 0);
    }
}
