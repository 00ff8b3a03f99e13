/*
 * Fragment panel that edits thirteen tone parameters (brightness, contrast, saturation, sharpen,
 * temperature, tint, vignette, highlight, shadow, graininess, light sensation, fade, exposure)
 * with one shared seek bar. The radio buttons choose which parameter ToneUIHelper.mStatus points
 * at, and the helper turns the bar's 0..1 fraction into that parameter's value. Every change goes
 * through onConfigChange: it copies the helper's values into mMediaParamImp, refreshes the small
 * marker icons that flag edited parameters, and hands the parameters to the OnToningListrner.
 * Tapping the selected button twice within 400 ms clears that one parameter. Holding the compare
 * control shows the unedited result by taking a snapshot, resetting, and restoring on release.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.dalrivio.camera.helper.ToneUIHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.fragment.FilterConfigFragment;

/**
 * 色调
 */
public class RecorderToningFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Snapshot of the parameters taken by onDiffBegin before it clears them. onDiffEnd reads it
     * back into the helper.
     */
    private IMediaParamImp mTemporary = null;
    /**
     * Parameter object owned by this fragment. It is created once in init and then filled in place
     * by onSaveConfig, so the listener gets the same instance on every onData call.
     */
    private IMediaParamImp mMediaParamImp = null;
    /**
     * Toning listener supplied through setOnClickSwitch. It may stay null, and every use checks
     * for that first.
     */
    private OnToningListrner mOnClickFASwitch;
    private TextView tv_filter;

    /**
     * Bundle key under which newInstance writes its boolean flag.
     */
    private static final String FILTERANDTONING = "filter_toning";

    /**
     * Longest gap, in milliseconds, between two clicks on the already selected parameter button
     * that still counts as a double tap and resets that parameter.
     */
    private static final int TIMEOUT = 400;
    private TextView mTvRest;
    private TextView mTvProgress;
    private ExtFilterSeekBar mRange;
    private ImageView mIvBrightness, mIvContrast, mIvSaturation, mIvSharpen;
    private ImageView mIvTemperature, mIvVignette, mIvTint, mIvHighlight, mIvShadow;
    private ImageView mIvGraininess, mIvLightSensation, mIvFade;
    private ImageView mIvExposure;

    private RadioButton mBtnBrightness, mBtnContrast, mBtnSaturation, mBtnSharpen;
    private RadioButton mBtnTemperature, mBtnVignette, mBtnTone, mBtnHighlight, mBtnShadow;
    private RadioButton mBtnGraininess, mBtnLightSensation, mBtnFade;
    private RadioButton mBtnExposure;

    private ToneUIHelper mToneUIHelper;

    /**
     * Time of the last parameter button click, from System.currentTimeMillis. All thirteen buttons
     * share it, and it is also updated when statueValue replays a click.
     */
    private long mLastTime = 0;
    /**
     * Host activity, cast in onAttach. It receives onSure when the panel is confirmed.
     */
    private OnRecorderFragmentListener mListener;

    public static RecorderToningFragment newInstance(boolean filterToning) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FILTERANDTONING, filterToning);
        RecorderToningFragment fragment = new RecorderToningFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnRecorderFragmentListener, or this cast throws
        // ClassCastException during attach.
        mListener = (OnRecorderFragmentListener) context;
    }

    /**
     * Needs the views that initView() bound, because adjustUI and statueValue touch the icons,
     * buttons and seek bar.
     */
    private void init() {
        mMediaParamImp = new IMediaParamImp();
        // Loads the helper's fields from the freshly created parameters.
        initValue(mMediaParamImp);
        adjustUI();
        // statueValue only acts on a recognised status, so this makes brightness the first
        // selected parameter. It also syncs the bar to brightness's value.
        mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.brightness;
        statueValue();
        // Pushes the starting parameters to the listener, if one is already registered.
        onConfigChange();
    }


    /**
     * Binds the header controls (compare, confirm, reset and the filter link), then the parameter
     * row.
     */
    private void initView() {
        // Returns true so this view consumes the whole gesture. Comparison starts on ACTION_DOWN
        // and ends on ACTION_UP or ACTION_CANCEL, and the progress label shows a hint text only
        // while the finger is down.
        $(R.id.btnContrast).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onDiffBegin();
                if (mTvProgress != null) {
                    mTvProgress.setVisibility(View.VISIBLE);
                    mTvProgress.setText(getText(R.string.toning_diff_msg));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onDiffEnd();
                if (mTvProgress != null) {
                    mTvProgress.setVisibility(View.INVISIBLE);
                }
            }
            return true;
        });
        // Confirm goes through onBackPressed, so the confirm button and the back key close the
        // panel the same way.
        $(R.id.btnSure).setOnClickListener(v -> {
            onBackPressed();
        });
        mTvRest = $(R.id.btnApplyAll);
        mTvRest.setVisibility(View.VISIBLE);
        // Loads the reset icon that is shown to the left of the text.
        Drawable reset = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_reset, null);
        if (reset != null) {
            // setCompoundDrawables draws a drawable only within the bounds it already has. Without
            // setBounds the icon would have zero size, so it is sized to its minimum width and
            // height.
            reset.setBounds(0, 0, reset.getMinimumWidth(), reset.getMinimumHeight());
        }
        mTvRest.setCompoundDrawables(reset, null, null, null);
        mTvRest.setText(getResources().getString(R.string.reset));

        // Reset clears all parameters at once, unlike the per-parameter double tap in onClick.
        mTvRest.setOnClickListener(v -> onReset());


        tv_filter = $(R.id.tv_filter);
        // The filter label only forwards the tap to the listener's onFilter.
        tv_filter.setOnClickListener(v -> {
            if (mOnClickFASwitch != null)
                mOnClickFASwitch.onFilter();
        });
        initMobile();
        menuEdit();
    }

    /**
     * Binds the marker icons (mIv*) and the parameter radio buttons (mBtn*), gives the seek bar to
     * the helper, and installs the bar and button listeners.
     */
    private void initMobile() {
        mTvProgress = $(R.id.tv_progress);
        mRange = $(R.id.sbar_range);
        mIvBrightness = $(R.id.iv_brightness);
        mIvContrast = $(R.id.iv_contrast);
        mIvSaturation = $(R.id.iv_saturation);
        mIvSharpen = $(R.id.iv_sharpen);

        mIvTemperature = $(R.id.iv_temperature);
        mIvVignette = $(R.id.iv_vignette);
        mIvTint = $(R.id.iv_tint);
        mIvHighlight = $(R.id.iv_hightlight);
        mIvShadow = $(R.id.iv_shadow);

        mIvGraininess = $(R.id.iv_graininess);
        mIvLightSensation = $(R.id.iv_light_sensation);
        mIvFade = $(R.id.iv_fade);
        mIvExposure = $(R.id.iv_exposure);

        mBtnBrightness = $(R.id.btn_brightness);
        mBtnContrast = $(R.id.btn_contrast);
        mBtnSaturation = $(R.id.btn_saturation);
        mBtnSharpen = $(R.id.btn_sharpen);

        mBtnTemperature = $(R.id.btn_temperature);
        mBtnVignette = $(R.id.btn_vignette);
        mBtnTone = $(R.id.btn_tint);
        mBtnHighlight = $(R.id.btn_hightlight);
        mBtnShadow = $(R.id.btn_shadow);

        mBtnGraininess = $(R.id.btn_graininess);
        mBtnLightSensation = $(R.id.btn_light_sensation);
        mBtnFade = $(R.id.btn_fade);
        mBtnExposure = $(R.id.btn_exposure);

        // The helper receives the bar before any listener is set, so later xxxValue(mRange) calls
        // can move it.
        mToneUIHelper.init(mRange);

        mRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Label resource id for the progress text. It keeps the id of the last user change and
            // starts as the brightness label.
            int textId = R.string.filter_config_brightness;
            float value = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    // Normalises the position to a 0..1 fraction. For example, progress 30 on a
                    // bar with max 100 gives 0.3, which setFeaturesValue applies to the selected
                    // parameter.
                    value = progress * 1.0f / seekBar.getMax();

                    // setFeaturesValue returns the string resource id used for the label.
                    textId = mToneUIHelper.setFeaturesValue(value);
                    // Only user drags push a new configuration here. Moves made by the helper's
                    // xxxValue calls skip this branch.
                    onConfigChange();
                }

                // Runs for programmatic moves too. Those reuse the textId stored by the last user
                // change and show the helper's current display value.
                mTvProgress.setText(getText(textId).toString() + " " + mToneUIHelper.getUIVarValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks the bar as moved by hand before the first value is read.
                mRange.setChangedByHand(true);
                // Applies the position at touch start and shows the label, even before the finger
                // moves.
                textId = mToneUIHelper.setFeaturesValue(seekBar.getProgress() * 1.0f / seekBar.getMax());

                mTvProgress.setVisibility(View.VISIBLE);
                mTvProgress.setText(getText(textId).toString() + " " + mToneUIHelper.getUIVarValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the final position to the helper once more. onConfigChange is not called
                // here, because onProgressChanged already pushed each user change.
                value = seekBar.getProgress() * 1.0f / seekBar.getMax();

                textId = mToneUIHelper.setFeaturesValue(value);

                // The label is hidden again once the drag ends, matching how the compare control
                // hides it.
                mTvProgress.setVisibility(View.INVISIBLE);
            }
        });
        // All thirteen buttons share onClick, which tells them apart by view id.
        mBtnBrightness.setOnClickListener(this);
        mBtnContrast.setOnClickListener(this);
        mBtnSaturation.setOnClickListener(this);
        mBtnSharpen.setOnClickListener(this);

        mBtnTemperature.setOnClickListener(this);
        mBtnVignette.setOnClickListener(this);
        mBtnTone.setOnClickListener(this);
        mBtnHighlight.setOnClickListener(this);
        mBtnShadow.setOnClickListener(this);


        mBtnGraininess.setOnClickListener(this);
        mBtnLightSensation.setOnClickListener(this);
        mBtnFade.setOnClickListener(this);
        mBtnExposure.setOnClickListener(this);
    }


    /**
     * Spaces the parameter buttons and their marker icons horizontally. The first child of each
     * row gets a 24 dp left margin (twice the 12 dp minimum). Every later child gets the margin
     * that Utils.increaseDistance computes from the child count, the 50 dp item width, that left
     * margin and the minimum.
     */
    private void menuEdit() {
        RadioGroup mRgGroup = $(R.id.rgGroup);
        int count = mRgGroup.getChildCount();
        int width = CoreUtils.dip2px(getContext(), 50);
        int min = CoreUtils.dip2px(getContext(), 12);
        int left = min * 2;
        int increaseDistance = Utils.increaseDistance(count, width, left, min);

        // The first button's margin is set through its id, which is why the loop below starts at
        // index 1.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) $(R.id.btn_brightness).getLayoutParams();
        p.setMargins(left, 0, 0, 0);
        $(R.id.btn_brightness).setLayoutParams(p);

        // The icon row gets the same margins as the button row.
        LinearLayout.LayoutParams ip = (LinearLayout.LayoutParams) $(R.id.iv_brightness).getLayoutParams();
        ip.setMargins(left, 0, 0, 0);
        $(R.id.iv_brightness).setLayoutParams(ip);

        for (int i = 1; i < count; i++) {
            View child = mRgGroup.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            params.setMargins(increaseDistance, 0, 0, 0);
            child.setLayoutParams(params);

        }
        ViewGroup ivParams = $(R.id.ivGroup);
        // Reuses count for the icon group, which is counted separately from the radio group.
        count = ivParams.getChildCount();
        for (int i = 1; i < count; i++) {
            View childAt = ivParams.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
            layoutParams.setMargins(increaseDistance, 0, 0, 0);
            childAt.setLayoutParams(layoutParams);
        }

    }

    /**
     * Short toast that confirms a single parameter was reset.
     */
    private void onToastMsg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every branch follows one pattern. If the button's parameter is already selected and has a
     * non-neutral value, a second click within TIMEOUT sets it to NaN, pushes the change, shows a
     * toast, and then falls through to reselect it. A slower click only records the time. Any
     * other click records the time, selects the parameter and moves the bar to its value. Example:
     * selecting contrast at t=1000 ms and tapping it again at t=1300 (gap 300 < 400) resets
     * contrast, while a tap at t=1500 only records the time.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_brightness) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.brightness) {
                // NaN means unset, and 0 is brightness's neutral value. A parameter in either
                // state has nothing to reset, so the click is ignored.
                if (Float.isNaN(mToneUIHelper.mBrightness) || mToneUIHelper.mBrightness == 0) {
                    return;
                }
                // Double-tap window, measured from the previous click on any parameter button.
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mBrightness = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            // Reached on a normal selection, or right after a reset. brightnessValue then moves
            // the bar to the (possibly cleared) value.
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.brightness;
            mToneUIHelper.brightnessValue(mRange);
        } else if (id == R.id.btn_contrast) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.contrast) {
                // Contrast's neutral value is 1, not 0, both here and in adjustUI.
                if (Float.isNaN(mToneUIHelper.mContrast) || mToneUIHelper.mContrast == 1) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mContrast = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.contrast;
            mToneUIHelper.contrastValue(mRange);
        } else if (id == R.id.btn_saturation) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.saturation) {
                // Saturation is also neutral at 1.
                if (Float.isNaN(mToneUIHelper.mSaturation) || mToneUIHelper.mSaturation == 1) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mSaturation = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.saturation;
            mToneUIHelper.saturationValue(mRange);
        } else if (id == R.id.btn_sharpen) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.sharpen) {
                if (Float.isNaN(mToneUIHelper.mSharpen) || mToneUIHelper.mSharpen == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mSharpen = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.sharpen;
            mToneUIHelper.sharpenValue(mRange);
        } else if (id == R.id.btn_temperature) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.temperature) {
                if (Float.isNaN(mToneUIHelper.mTemperature) || mToneUIHelper.mTemperature == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mTemperature = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_temperature));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.temperature;
            mToneUIHelper.temperatureValue(mRange);
        } else if (id == R.id.btn_tint) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.tint) {
                if (Float.isNaN(mToneUIHelper.mTint) || mToneUIHelper.mTint == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mTint = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_tint));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.tint;
            mToneUIHelper.tintValue(mRange);
        } else if (id == R.id.btn_vignette) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.vignette) {
                if (Float.isNaN(mToneUIHelper.mVignette) || mToneUIHelper.mVignette == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    // Vignette also clears vignetteId to -1 on reset, next to its value.
                    mToneUIHelper.vignetteId = -1;
                    mToneUIHelper.mVignette = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.vignette;
            mToneUIHelper.vignetteValue(mRange);
        } else if (id == R.id.btn_shadow) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.shadow) {
                if (Float.isNaN(mToneUIHelper.mShadow) || mToneUIHelper.mShadow == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mShadow = Float.NaN;
                    onConfigChange();
                    // The shadow toast takes its name from the text_style_shadow string.
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.shadow;
            mToneUIHelper.shadowValue(mRange);
        } else if (id == R.id.btn_hightlight) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.highlight) {
                if (Float.isNaN(mToneUIHelper.mHighlight) || mToneUIHelper.mHighlight == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mHighlight = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_highlight));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.highlight;
            mToneUIHelper.highlightValue(mRange);
        } else if (id == R.id.btn_graininess) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.graininess) {
                if (Float.isNaN(mToneUIHelper.mGraininess) || mToneUIHelper.mGraininess == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mGraininess = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_graininess));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.graininess;
            // Moves the bar to the graininess value after selecting it.
            mToneUIHelper.graininessValue(mRange);
        } else if (id == R.id.btn_light_sensation) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.lightSensation) {
                if (Float.isNaN(mToneUIHelper.mLightSensation) || mToneUIHelper.mLightSensation == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mLightSensation = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_light_sensation));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.lightSensation;
            mToneUIHelper.lightSensationValue(mRange);
        } else if (id == R.id.btn_fade) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.fade) {
                if (Float.isNaN(mToneUIHelper.mFade) || mToneUIHelper.mFade == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mFade = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_fade));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.fade;
            mToneUIHelper.fadeValue(mRange);
        } else if (id == R.id.btn_exposure) {
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.exposure) {
                if (Float.isNaN(mToneUIHelper.mExposure) || mToneUIHelper.mExposure == 0) {
                    return;
                }
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mExposure = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_exposure));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.exposure;
            // Exposure is the last branch. An id that matches no branch does nothing.
            mToneUIHelper.exposureValue(mRange);
        }
    }

    /**
     * Clears every parameter in the helper and the parameter object. statueValue then moves the
     * bar to the cleared value of the selected parameter, and onConfigChange pushes the result.
     */
    private void onReset() {
        mToneUIHelper.resetImp();
        if (mMediaParamImp != null) {
            mMediaParamImp.reset();
        }
        statueValue();
        onConfigChange();
    }


    /**
     * The order matters. onSaveConfig must fill mMediaParamImp before the listener receives it,
     * and adjustUI reads the helper's values directly.
     */
    private void onConfigChange() {
        onSaveConfig();
        adjustUI();
        if (mOnClickFASwitch != null) {
            mOnClickFASwitch.onData(mMediaParamImp);
        }
    }

    private void onSaveConfig() {
        mToneUIHelper.onSaveConfig(mMediaParamImp);
    }

    /**
     * Loads the helper's fields from the given parameters. init and onDiffEnd both use it.
     */
    private void initValue(IMediaParamImp data) {
        mToneUIHelper.initValue(data);
    }

    /**
     * Shows a parameter's marker icon only when its value is set and not neutral (1 for contrast
     * and saturation, 0 for the rest). INVISIBLE keeps the icon's space so the row does not shift.
     */
    private void adjustUI() {
        if (Float.isNaN(mToneUIHelper.mBrightness) || mToneUIHelper.mBrightness == 0) {
            mIvBrightness.setVisibility(View.INVISIBLE);
        } else {
            mIvBrightness.setVisibility(View.VISIBLE);
        }
        // For example, contrast 1.2 shows the icon, while contrast 1 or NaN hides it.
        if (Float.isNaN(mToneUIHelper.mContrast) || mToneUIHelper.mContrast == 1) {
            mIvContrast.setVisibility(View.INVISIBLE);
        } else {
            mIvContrast.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(mToneUIHelper.mSaturation) || mToneUIHelper.mSaturation == 1) {
            mIvSaturation.setVisibility(View.INVISIBLE);
        } else {
            mIvSaturation.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(mToneUIHelper.mSharpen) || mToneUIHelper.mSharpen == 0) {
            mIvSharpen.setVisibility(View.INVISIBLE);
        } else {
            mIvSharpen.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(mToneUIHelper.mTemperature) || mToneUIHelper.mTemperature == 0) {
            mIvTemperature.setVisibility(View.INVISIBLE);
        } else {
            mIvTemperature.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(mToneUIHelper.mVignette) || mToneUIHelper.mVignette == 0) {
            mIvVignette.setVisibility(View.INVISIBLE);
        } else {
            mIvVignette.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(mToneUIHelper.mTint) || mToneUIHelper.mTint == 0) {
            mIvTint.setVisibility(View.INVISIBLE);
        } else {
            mIvTint.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(mToneUIHelper.mHighlight) || mToneUIHelper.mHighlight == 0) {
            mIvHighlight.setVisibility(View.INVISIBLE);
        } else {
            mIvHighlight.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(mToneUIHelper.mShadow) || mToneUIHelper.mShadow == 0) {
            mIvShadow.setVisibility(View.INVISIBLE);
        } else {
            mIvShadow.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(mToneUIHelper.mGraininess) || mToneUIHelper.mGraininess == 0) {
            mIvGraininess.setVisibility(View.INVISIBLE);
        } else {
            mIvGraininess.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(mToneUIHelper.mLightSensation) || mToneUIHelper.mLightSensation == 0) {
            mIvLightSensation.setVisibility(View.INVISIBLE);
        } else {
            mIvLightSensation.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(mToneUIHelper.mFade) || mToneUIHelper.mFade == 0) {
            mIvFade.setVisibility(View.INVISIBLE);
        } else {
            mIvFade.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(mToneUIHelper.mExposure) || mToneUIHelper.mExposure == 0) {
            mIvExposure.setVisibility(View.INVISIBLE);
        } else {
            mIvExposure.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replays a click on the button for the current status, so the bar shows that parameter's
     * present value. The status is set to reset first so onClick treats the call as a new
     * selection and never runs the double-tap reset path. The radio button is then checked by
     * hand. It does nothing when the status is reset, and each replay also updates mLastTime.
     */
    private void statueValue() {
        if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.brightness) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnBrightness);
            mBtnBrightness.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.contrast) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnContrast);
            mBtnContrast.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.saturation) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnSaturation);
            mBtnSaturation.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.sharpen) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnSharpen);
            mBtnSharpen.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.temperature) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnTemperature);
            mBtnTemperature.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.tint) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnTone);
            mBtnTone.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.vignette) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnVignette);
            mBtnVignette.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.highlight) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnHighlight);
            mBtnHighlight.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.shadow) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnShadow);
            mBtnShadow.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.graininess) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnGraininess);
            mBtnGraininess.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.lightSensation) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnLightSensation);
            mBtnLightSensation.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.fade) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnFade);
            mBtnFade.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.exposure) {
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            onClick(mBtnExposure);
            mBtnExposure.setChecked(true);
        }
    }

    /**
     * 开始对比
     */
    private void onDiffBegin() {
        // Copies the parameters, then clears both the helper and the object, so the pushed
        // configuration is the unedited one.
        if (mMediaParamImp != null) {
            mTemporary = mMediaParamImp.copy();
            mToneUIHelper.resetImp();
            mMediaParamImp.reset();
            onConfigChange();
        }
    }

    /**
     * 对比结束
     */
    private void onDiffEnd() {
        // Loads the snapshot into the helper. onConfigChange then rewrites mMediaParamImp from the
        // helper, restoring it in place rather than replacing it. statueValue brings the bar back
        // to the restored value.
        initValue(mTemporary);
        statueValue();
        onConfigChange();
    }

    /**
     * Confirms through the host listener, which closes the panel: the press is consumed. This is a
     * no-op on the listener side if the fragment is not attached.
     */
    @Override
    public int onBackPressed() {
        if (mListener != null) {
            mListener.onSure();
        }
        return 0;
    }

    /**
     * The helper must exist before initView() and init(), because both use it. init() must also
     * run after initView() has bound the views.
     */
    @Override
    public void initView(View view) {
        mToneUIHelper = new ToneUIHelper();
        $(R.id.tvTitle).setVisibility(View.GONE);
        initView();
        init();
    }

    @Override
    public int getLayoutId() {
        // Layout that holds the rows and controls bound above.
        return R.layout.fragment_edit_toning;
    }

    /**
     * Callbacks to the panel's owner. onData and onFilter are called by this fragment.
     */
    public interface OnToningListrner {
        /**
         * Gets the same mMediaParamImp instance after every change, including resets and both
         * compare steps.
         */
        void onData(IMediaParamImp data);

        void onFilter();

        void onToning();
    }

    /**
     * A listener set after initView misses the first push made by init, and receives only later
     * changes.
     */
    public void setOnClickSwitch(OnToningListrner onClickFASwitch) {
        mOnClickFASwitch = onClickFASwitch;
    }
}
