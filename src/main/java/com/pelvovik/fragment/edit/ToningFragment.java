/*
 * Shows tone controls (brightness, contrast, saturation, sharpen, temperature, tint, vignette,
 * highlight, shadow, graininess, light sensation, fade, exposure) and writes their values into one
 * IMediaParamImp. That object belongs to the current scene's first media, a picture-in-picture
 * media object or a FilterInfo, depending on the host's edit mode. Phones get one shared seek bar
 * whose meaning follows the checked radio button; tablets get one seek bar per parameter. Every
 * user change goes through ToneUIHelper.setFeaturesValue and then onConfigChange, which saves the
 * values and re-applies the filter. The host Context must implement VideoHandlerListener, which
 * supplies the edit mode, playback position and scenes and receives save, select and confirm
 * callbacks. init runs at creation and whenever the fragment is shown again; onBackPressed commits
 * the session and clears its state.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.dalrivio.camera.helper.ToneUIHelper;
import com.pelvovik.utils.helper.ToningHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.dalrivio.camera.fragment.FilterConfigFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToningFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the combined filter-and-toning flag. When the flag is true, init never
     * creates a FilterInfo and instead edits the one handed in through setFilter or setFilterInfo.
     */
    private static final String FILTER_AND_TONING="filter_toning";
    /**
     * Snapshot taken by onDiffBegin while the compare button is held down; onDiffEnd loads it back
     * into the helper to restore the edited look.
     */
    private IMediaParamImp mTemporary = null;
    private RadioButton mBtnBrightness, mBtnContrast, mBtnSaturation, mBtnSharpen,
            mBtnTemperature, mBtnTone, mBtnVignette, mBtnHighlight,
            mBtnShadow, mBtnGraininess, mBtnLightSensation, mBtnFade,
            mBtnExposure;
    private TextView mTvBrightness, mTvContrast, mTvSaturation, mTvSharpness,
            mTvTemperature, mTvTone, mTvVignette, mTvHighlight,
            mTvShadow, mTvGraininess, mTvLightSensation, mTvFade,
            mTvExposure;
    private TextView mTvProgress;
    private HorizontalScrollView mParentScrollView;
    private VideoHandlerListener mListener;
    /**
     * Its owner depends on the edit mode: the VideoOb tag of the scene's first media, the VideoOb
     * tag of the picture-in-picture object, or mFilterInfo. Edits go into this instance directly,
     * so there is no separate commit step for the values themselves.
     */
    private IMediaParamImp mMediaParamImp = null;//精细化调整参数
    /**
     * Phone-only shared seek bar. The radio buttons rebind it to one parameter at a time through
     * the helper's xxxValue methods. It stays null on tablets.
     */
    private ExtFilterSeekBar mRange;
    /**
     * Tablet-only seek bars, one per parameter, each driving a single helper field. They stay null
     * on phones, so every use of them is guarded by isPad.
     */
    private ExtFilterSeekBar mTvPadBrightness, mTvPadContrast, mTvPadSaturation, mTvPadSharpness,
            mTvPadTemperature, mTvPadTone, mTvPadVignette, mTvPadHighlight,
            mTvPadShadow, mTvPadGraininess, mTvPadLightSensation, mTvPadFade,
            mTvPadExposure;
    /**
     * Phone-only marker icons. adjustUI shows a marker only while its parameter holds a real,
     * non-neutral value.
     */
    private ImageView mIvBrightness, mIvContrast, mIvSaturation, mIvSharpen,
            mIvTemperature, mIvTint, mIvVignette, mIvHighlight,
            mIvShadow, mIvGraininess, mIvLightSensation, mIvFade,
            mIvExposure;
    /**
     * Holds the current value of every parameter (mBrightness, mContrast, ...) and the selected
     * parameter mStatus. setFeaturesValue and getUIVarValue act on whatever mStatus names, so
     * mStatus must be set first.
     */
    private ToneUIHelper mToneUIHelper;
    /**
     * Time of the last tap on a parameter button; onClick uses it to detect a quick second tap.
     */
    private long mLastTime = 0;
    /**
     * Double-tap window in milliseconds. A second tap on the already selected button within 400 ms
     * resets that parameter; a slower tap only restarts the window.
     */
    private static final int TIMEOUT = 400;
    /**
     * Set by the first drag of a session so saveAdjustStep records a single undo step. init clears
     * it, and onSaveConfig passes its negation to updateFilter.
     */
    private boolean mIsChange = false;//是否有变动
    /**
     * True after init has built a new FilterInfo that is not yet registered. The next onSaveConfig
     * adds it to the handler once and clears the flag.
     */
    private boolean mIsAdd = false;
    /**
     * Makes onSaveConfig call updateFilter only once per session. Only onBackPressed clears it;
     * init does not.
     */
    private boolean isRevise = false;
    /**
     * Scene whose first media carries the parameters in scene (spindle) mode. initScene loads it
     * lazily; switchScene and onBackPressed clear it.
     */
    private Scene mScene = null;
    /**
     * Read from the arguments in onAttach; false when there are no arguments.
     */
    private boolean mIsFilterAndToning=false;
    /**
     * Taken from the SDK UI config before the layout is inflated. It decides which view set
     * exists, and the other set's fields stay null.
     */
    private boolean isPad = false;
    /**
     * Set by onReset and cleared by the next drag or by onBackPressed. While it is true,
     * onBackPressed strips the filter's parameters and may delete the filter.
     */
    private boolean mIsReset = false;

    /**
     * The flag travels in the arguments Bundle and is read back in onAttach.
     */
    public static ToningFragment newInstance(boolean isFilterAndToning) {
        Bundle args = new Bundle();
        args.putBoolean(FILTER_AND_TONING, isFilterAndToning);
        ToningFragment fragment = new ToningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement VideoHandlerListener; every
        // other method depends on this reference.
        mListener = (VideoHandlerListener) context;
        if (getArguments() != null){
            // Without arguments the flag keeps its default of false, so filter mode creates its
            // own FilterInfo.
            mIsFilterAndToning = getArguments().getBoolean(FILTER_AND_TONING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before initView and init, because both branch on isPad to decide which views to
        // bind and update.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_pad_edit_toning, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_toning, container, false);
        }
        mParentScrollView = (HorizontalScrollView) $(R.id.parentScrollView);
        // The confirm button does the same work as the back key, so both paths commit the session
        // the same way.
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        $(R.id.tvTitle).setVisibility(View.GONE);
        // The helper has to exist before initView, which hands it a seek bar, and before init
        // loads values into it.
        mToneUIHelper = new ToneUIHelper();
        // initView binds the views first because init immediately writes values and marker states
        // into them.
        initView();
        init();
        // The filter shortcut label exists only in the phone layout.
        if(!isPad)initFABtn();
        return mRoot;
    }

    /**
     * Tapping the filter label hands the current FilterInfo to the switch callback and then
     * forgets it. A later init in filter mode without the combined flag therefore builds a fresh
     * FilterInfo.
     */
    private void initFABtn() {
        //滤镜添加
        ((TextView) $(R.id.tv_filter)).setOnClickListener(v -> {
            if (mOnClickFASwitch != null) mOnClickFASwitch.onFilter(mFilterInfo);
            mFilterInfo = null;
        });
    }

    /**
     * Starts an editing session. It clears the session flags and picks the parameter object for
     * the current edit mode. It then loads that object into the helper, refreshes bars and
     * markers, selects brightness, and finally applies the result through onConfigChange.
     */
    private void init() {
        mIsAdd = false;
        mIsChange = false;
        // Scene mode edits the parameters stored on the current scene's first media.
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {//场景
            if (mScene == null) {
                // A scene loaded earlier, for example by setSceneFilter, is reused rather than
                // reloaded.
                initScene();
            }
            if (!isPad) {
                // The phone apply-to-all checkbox is hidden in scene mode, so onBackPressed's
                // copy-to-all-scenes branch cannot run in this mode.
                $(R.id.cbApplyAll).setVisibility(View.GONE);
            }
        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_FILTER) { //滤镜
            // With no FilterInfo supplied and the combined flag off, a new filter is built.
            // Otherwise mFilterInfo must already be set, because the else branch reads from it.
            if (!mIsFilterAndToning&&mFilterInfo == null) {
                mMediaParamImp = new IMediaParamImp();
                int startTime = mListener.getCurrentPosition();
                // The new filter spans 3000 ms from the playhead, clipped to the video length. For
                // example, at position 8000 with duration 10000 the span becomes 8000..10000; at
                // position 2000 it is 2000..5000.
                int endTime = startTime + 3000;
                if (endTime > mListener.getDuration()) {
                    endTime = mListener.getDuration();
                }
                mFilterInfo = new FilterInfo(mMediaParamImp, startTime, endTime);
                // Tells onSaveConfig to register this FilterInfo with the handler the first time
                // the values are saved.
                mIsAdd = true;
            } else {
                mMediaParamImp = mFilterInfo.getMediaParamImp();

            }
        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {//画中画
            // Does nothing until setPIP has supplied an object, in which case mMediaParamImp keeps
            // its previous value.
            initPIP();
            if (!isPad) {
                $(R.id.cbApplyAll).setVisibility(View.GONE);
            }
        }
        // Copies the chosen object's values into the helper's fields, which the UI and
        // onSaveConfig then read.
        initValue(mMediaParamImp);
        if (isPad) {
            // Tablets show every parameter at once, so every bar and label is refreshed here.
            resetPadParamUI();
        }
        adjustUI();
        // Brightness is selected first; statueValue then simulates a click on its button so the
        // phone range bar is bound to it.
        mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.brightness;
        statueValue();
        // Applies immediately. In filter mode with a new FilterInfo, this is the moment it gets
        // registered through onSaveConfig.
        onConfigChange();
    }

    /**
     * Binds the compare button, then the layout-specific controls, then the reset button shared by
     * both layouts.
     */
    private void initView() {
        // Holding this button shows the clip with neutral parameters. Returning true consumes
        // every touch event, so it never acts as a normal click.
        $(R.id.btnContrast).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onDiffBegin();
                if (mTvProgress != null) {
                    mTvProgress.setVisibility(View.VISIBLE);
                    mTvProgress.setText(getText(R.string.toning_diff_msg));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onDiffEnd();
                if (mTvProgress != null) mTvProgress.setVisibility(View.INVISIBLE);
            }
            return true;
        });
        TextView btnApply;
        if (isPad) {
            // On tablets the reset action sits on btnRest; on phones the apply-all button is
            // repurposed as a reset button below.
            btnApply = (TextView) $(R.id.btnRest);
            initPad();
            mToneUIHelper.init(mTvPadContrast);
        } else {
            btnApply = (TextView) $(R.id.btnApplyAll);
            btnApply.setVisibility(View.VISIBLE);
            Drawable drawable=ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.ic_phone_reset,null);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size first.
            if(drawable != null)drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            btnApply.setCompoundDrawables(drawable,null,null,null);
            btnApply.setText(getResources().getString(R.string.reset));
            initMobile();
            menuEdit();
            mToneUIHelper.init(mRange);
        }
        // Both layouts route the button to onReset.
        btnApply.setOnClickListener(view -> onReset());
    }

    /**
     * phone端
     */
    private void initMobile() {
        mTvProgress = (TextView) $(R.id.tv_progress);
        mRange = (ExtFilterSeekBar) $(R.id.sbar_range);
        mIvBrightness = (ImageView) $(R.id.iv_brightness);
        mIvContrast = (ImageView) $(R.id.iv_contrast);
        mIvSaturation = (ImageView) $(R.id.iv_saturation);
        mIvSharpen = (ImageView) $(R.id.iv_sharpen);
        mIvTemperature = (ImageView) $(R.id.iv_temperature);
        mIvVignette = (ImageView) $(R.id.iv_vignette);
        mIvTint = (ImageView) $(R.id.iv_tint);
        mIvHighlight = (ImageView) $(R.id.iv_hightlight);
        mIvShadow = (ImageView) $(R.id.iv_shadow);
        mIvGraininess = (ImageView) $(R.id.iv_graininess);
        mIvLightSensation = (ImageView) $(R.id.iv_light_sensation);
        mIvFade = (ImageView) $(R.id.iv_fade);
        mIvExposure = (ImageView) $(R.id.iv_exposure);

        mBtnBrightness = (RadioButton) $(R.id.btn_brightness);
        mBtnContrast = (RadioButton) $(R.id.btn_contrast);
        mBtnSaturation = (RadioButton) $(R.id.btn_saturation);
        mBtnSharpen = (RadioButton) $(R.id.btn_sharpen);
        mBtnTemperature = (RadioButton) $(R.id.btn_temperature);
        mBtnVignette = (RadioButton) $(R.id.btn_vignette);
        mBtnTone = (RadioButton) $(R.id.btn_tint);
        mBtnHighlight = (RadioButton) $(R.id.btn_hightlight);
        mBtnShadow = (RadioButton) $(R.id.btn_shadow);
        mBtnGraininess = (RadioButton) $(R.id.btn_graininess);
        mBtnLightSensation = (RadioButton) $(R.id.btn_light_sensation);
        mBtnFade = (RadioButton) $(R.id.btn_fade);
        mBtnExposure = (RadioButton) $(R.id.btn_exposure);

        // Shared bar listener. Progress is turned into a fraction of the maximum, e.g. 30 of 100
        // gives 0.3. setFeaturesValue stores it in the parameter named by mStatus and returns that
        // parameter's label string id.
        mRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts as the brightness label and is replaced by each setFeaturesValue result.
            int textId = R.string.filter_config_brightness;
            float value = 0.f;//参数

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change values; programmatic setProgress calls only refresh the
                // label text.
                if (fromUser) {
                    value = progress * 1.f / seekBar.getMax();
                    // A new drag after a reset means the filter is being edited again, so
                    // onBackPressed must not strip it.
                    mIsReset = false;
                    mListener.onVideoPause();
                    textId = mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvProgress.setText(getText(textId).toString() + " " + mToneUIHelper.getUIVarValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Records the undo step and names the filter before any value changes during this
                // drag.
                saveAdjustStep();
                mRange.setChangedByHand(true);
                // A tap without movement still writes the touched position, and the floating label
                // appears with the current value.
                textId = mToneUIHelper.setFeaturesValue(seekBar.getProgress() * 1.f / seekBar.getMax());
                mTvProgress.setVisibility(View.VISIBLE);
                mTvProgress.setText(getText(textId).toString() + " " + mToneUIHelper.getUIVarValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the final position once more when the finger lifts, then hides the
                // floating label.
                value = seekBar.getProgress() * 1.f / seekBar.getMax();
                textId = mToneUIHelper.setFeaturesValue(value);
                mTvProgress.setVisibility(View.INVISIBLE);
            }
        });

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
     * Gives the filter a default name made of the adjust prompt plus the handler's current toning
     * filter count. It runs only when mFilterInfo exists and has no name yet.
     */
    private void setToningName() {
        if (mFilterInfo != null && TextUtils.isEmpty(mFilterInfo.getToningNmae())) {
            mFilterInfo.setToningNmae(getResources().getString(R.string.prompt_adjust_toning) + mListener.getParamHandler().getToningFilterSize());
        }
    }

    /**
     * Tablet bars all share one helper. Each listener sets mStatus to its own parameter before
     * writing, because setFeaturesValue and getUIVarValue act on whatever mStatus names.
     */
    private void initPad() {
        mTvPadBrightness = (ExtFilterSeekBar) $(R.id.sbar_config_brightness);
        mTvPadBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.brightness;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                // The label is refreshed on every progress change, whether it came from the user
                // or from code.
                mTvBrightness.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Same bookkeeping as the phone bar: one undo step per session, and the reset flag
                // is cleared.
                saveAdjustStep();
                mTvPadBrightness.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Final write on release; it relies on mStatus still naming brightness from the
                // preceding drag.
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        // Contrast bar: same flow as the brightness bar, with mStatus set to contrast before the
        // value is written.
        mTvPadContrast = (ExtFilterSeekBar) $(R.id.sbar_config_contrast);
        mTvPadContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.contrast;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvContrast.setText(String.valueOf(mToneUIHelper.getUIVarValue()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadContrast.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        // Saturation bar: same flow, targeting the saturation field.
        mTvPadSaturation = (ExtFilterSeekBar) $(R.id.sbar_config_saturation);
        mTvPadSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.saturation;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvSaturation.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadSaturation.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        // Sharpness bar: same flow, with mStatus set to sharpen.
        mTvPadSharpness = (ExtFilterSeekBar) $(R.id.sbar_config_sharpness);
        mTvPadSharpness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.sharpen;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvSharpness.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadSharpness.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        // Temperature bar: same flow, targeting temperature.
        mTvPadTemperature = (ExtFilterSeekBar) $(R.id.sbar_config_temperature);
        mTvPadTemperature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.temperature;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvTemperature.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadTemperature.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        // Tone bar: same flow, with mStatus set to tint.
        mTvPadTone = (ExtFilterSeekBar) $(R.id.sbar_config_tone);
        mTvPadTone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.tint;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvTone.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadTone.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        mTvPadVignette = (ExtFilterSeekBar) $(R.id.sbar_config_vignette);
        mTvPadVignette.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.vignette;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvVignette.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadVignette.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        mTvPadHighlight = (ExtFilterSeekBar) $(R.id.sbar_config_highlight);
        mTvPadHighlight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.highlight;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvHighlight.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadHighlight.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        // Shadow bar: same flow; its bar and label use the style_shadow ids from the layout.
        mTvPadShadow = (ExtFilterSeekBar) $(R.id.sbar_style_shadow);
        mTvPadShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.shadow;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvShadow.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadShadow.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        mTvPadGraininess = (ExtFilterSeekBar) $(R.id.sbar_config_graininess);
        mTvPadGraininess.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.graininess;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvGraininess.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadGraininess.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        mTvPadLightSensation = (ExtFilterSeekBar) $(R.id.sbar_config_light_sensation);
        mTvPadLightSensation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.lightSensation;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvLightSensation.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadLightSensation.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        mTvPadFade = (ExtFilterSeekBar) $(R.id.sbar_config_fade);
        mTvPadFade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.fade;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvFade.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadFade.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        // Exposure bar: same flow, targeting exposure.
        mTvPadExposure = (ExtFilterSeekBar) $(R.id.sbar_config_exposure);
        mTvPadExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 0.f;//参数
                if (fromUser) {
                    mListener.onVideoPause();
                    mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.exposure;
                    value = progress * 1.f / seekBar.getMax();
                    mToneUIHelper.setFeaturesValue(value);
                    onConfigChange();
                }
                mTvExposure.setText(String.valueOf(mToneUIHelper.getUIVarValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                saveAdjustStep();
                mTvPadExposure.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.f / seekBar.getMax();
                mToneUIHelper.setFeaturesValue(value);
            }
        });
        // The labels must be bound before the first progress change, which happens in init through
        // resetPadParamUI and fires the listeners above.
        mTvBrightness = (TextView) $(R.id.tv_config_brightness);
        mTvContrast = (TextView) $(R.id.tv_config_contrast);
        mTvSaturation = (TextView) $(R.id.tv_config_saturation);
        mTvSharpness = (TextView) $(R.id.tv_config_sharpness);
        mTvTemperature = (TextView) $(R.id.tv_config_temperature);
        mTvTone = (TextView) $(R.id.tv_config_tone);
        mTvVignette = (TextView) $(R.id.tv_config_vignette);
        mTvHighlight = (TextView) $(R.id.tv_config_highlight);
        mTvShadow = (TextView) $(R.id.tv_style_shadow);
        mTvGraininess = (TextView) $(R.id.tv_config_graininess);
        mTvLightSensation = (TextView) $(R.id.tv_config_light_sensation);
        mTvFade = (TextView) $(R.id.tv_config_fade);
        mTvExposure = (TextView) $(R.id.tv_config_exposure);
    }


    /**
     * 记录调节步骤和加滤镜
     */
    private void saveAdjustStep() {
        setToningName();
        mIsReset = false;
        if (!mIsChange) { //只记录第一次即可
            mIsChange = true;
            if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {
                mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_toning), EditStaticCode.MODE_SPINDLE);
            } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
                if (mPIPObject == null) {
                    // With no picture-in-picture object, nothing is recorded, but mIsChange stays
                    // true for the rest of the session.
                    return;
                }
                mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_toning), EditStaticCode.MODE_PIP);
            }
        }
    }

    /**
     * Spaces the phone button row and the marker row. The first child of each row gets a left
     * margin of 24dp (twice 12dp). Every later child gets the margin Utils.increaseDistance
     * computes from the child count, the 50dp button width, the 24dp edge and the 12dp gap.
     */
    private void menuEdit() {
        RadioGroup radioGroup = (RadioGroup) $(R.id.rgGroup);
        int size = radioGroup.getChildCount();
        int rbWidth = CoreUtils.dip2px(getContext(), 50);
        int itemW = CoreUtils.dip2px(getContext(), 12);
        int increaseDistance = Utils.increaseDistance(size, rbWidth, itemW * 2, itemW);
        LinearLayout.LayoutParams linearLayoutP = (LinearLayout.LayoutParams) $(R.id.btn_brightness).getLayoutParams();
        linearLayoutP.setMargins(itemW * 2, 0, 0, 0);
        $(R.id.btn_brightness).setLayoutParams(linearLayoutP);
        linearLayoutP = (LinearLayout.LayoutParams) $(R.id.iv_brightness).getLayoutParams();
        linearLayoutP.setMargins(itemW * 2, 0, 0, 0);
        $(R.id.iv_brightness).setLayoutParams(linearLayoutP);
        // The loop starts at index 1 because the first button and first marker were given the edge
        // margin above.
        for (int i = 1; i < size; i++) {
            View button = radioGroup.getChildAt(i);
            LinearLayout.LayoutParams radioLayoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            radioLayoutParams.setMargins(increaseDistance, 0, 0, 0);
            button.setLayoutParams(radioLayoutParams);
        }
        ViewGroup viewGroup = (ViewGroup) $(R.id.ivGroup);
        size = viewGroup.getChildCount();
        for (int i = 1; i < size; i++) {
            View imageView = viewGroup.getChildAt(i);
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageLayoutParams.setMargins(increaseDistance, 0, 0, 0);
            imageView.setLayoutParams(imageLayoutParams);
        }
    }

    /**
     * pad 端
     */
    private void resetPadParamUI() {
        mToneUIHelper.brightnessValue(mTvPadBrightness);
        mToneUIHelper.contrastValue(mTvPadContrast);
        mToneUIHelper.saturationValue(mTvPadSaturation);
        mToneUIHelper.sharpenValue(mTvPadSharpness);
        mToneUIHelper.temperatureValue(mTvPadTemperature);
        mToneUIHelper.exposureValue(mTvPadExposure);
        mToneUIHelper.tintValue(mTvPadTone);
        mToneUIHelper.vignetteValue(mTvPadVignette);
        mToneUIHelper.highlightValue(mTvPadHighlight);
        mToneUIHelper.shadowValue(mTvPadShadow);
        mToneUIHelper.graininessValue(mTvPadGraininess);
        mToneUIHelper.lightSensationValue(mTvPadLightSensation);
        mToneUIHelper.fadeValue(mTvPadFade);

        // These explicit label writes come after the bars are set, so they replace whatever the
        // progress listeners wrote while mStatus named a single parameter.
        mTvBrightness.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.brightness)));
        mTvContrast.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.contrast)));
        mTvSaturation.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.saturation)));
        mTvSharpness.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.sharpen)));
        mTvTemperature.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.temperature)));
        mTvTone.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.tint)));
        mTvVignette.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.vignette)));
        mTvHighlight.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.highlight)));
        mTvShadow.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.shadow)));
        mTvGraininess.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.graininess)));
        mTvLightSensation.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.lightSensation)));
        mTvFade.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.fade)));
        mTvExposure.setText(String.valueOf(mToneUIHelper.getUIVarValue(FilterConfigFragment.MenuStatue.exposure)));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_brightness) {//亮度
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.brightness) {
                if (Float.isNaN(mToneUIHelper.mBrightness) || mToneUIHelper.mBrightness == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    // NaN marks the parameter as unset: adjustUI hides its marker, and
                    // onConfigChange re-applies without it.
                    mToneUIHelper.mBrightness = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
                }
            }
            // After a reset the code falls through, so the range bar is rebound and shows the
            // cleared value.
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.brightness;
            mToneUIHelper.brightnessValue(mRange);
        } else if (id == R.id.btn_contrast) {//对比度
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.contrast) {
                if (Float.isNaN(mToneUIHelper.mContrast) || mToneUIHelper.mContrast == 1) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mContrast = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.contrast;
            mToneUIHelper.contrastValue(mRange);
        } else if (id == R.id.btn_saturation) {//饱合度
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.saturation) {
                if (Float.isNaN(mToneUIHelper.mSaturation) || mToneUIHelper.mSaturation == 1) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mSaturation = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.saturation;
            mToneUIHelper.saturationValue(mRange);
        } else if (id == R.id.btn_sharpen) {//锐化
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.sharpen) {
                if (Float.isNaN(mToneUIHelper.mSharpen) || mToneUIHelper.mSharpen == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mSharpen = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.sharpen;
            mToneUIHelper.sharpenValue(mRange);
        } else if (id == R.id.btn_temperature) {//色温
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.temperature) {
                if (Float.isNaN(mToneUIHelper.mTemperature) || mToneUIHelper.mTemperature == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mTemperature = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_temperature));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.temperature;
            mToneUIHelper.temperatureValue(mRange);
        } else if (id == R.id.btn_tint) {//色调
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.tint) {
                if (Float.isNaN(mToneUIHelper.mTint) || mToneUIHelper.mTint == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mTint = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_tint));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.tint;
            mToneUIHelper.tintValue(mRange);
        } else if (id == R.id.btn_vignette) {//暗角
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.vignette) {
                if (Float.isNaN(mToneUIHelper.mVignette) || mToneUIHelper.mVignette == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    // Vignette is the only parameter with an extra id; it is cleared to -1 along
                    // with the value.
                    mToneUIHelper.vignetteId = -1;
                    mToneUIHelper.mVignette = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.vignette;
            mToneUIHelper.vignetteValue(mRange);
        } else if (id == R.id.btn_shadow) {//阴影
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.shadow) {
                if (Float.isNaN(mToneUIHelper.mShadow) || mToneUIHelper.mShadow == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mShadow = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.shadow;
            mToneUIHelper.shadowValue(mRange);
        } else if (id == R.id.btn_hightlight) {//高光
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.highlight) {
                if (Float.isNaN(mToneUIHelper.mHighlight) || mToneUIHelper.mHighlight == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mHighlight = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_highlight));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.highlight;
            mToneUIHelper.highlightValue(mRange);
        } else if (id == R.id.btn_graininess) {//颗粒
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.graininess) {
                if (Float.isNaN(mToneUIHelper.mGraininess) || mToneUIHelper.mGraininess == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mGraininess = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_graininess));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.graininess;
            mToneUIHelper.graininessValue(mRange);
        } else if (id == R.id.btn_light_sensation) {//光感
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.lightSensation) {
                if (Float.isNaN(mToneUIHelper.mLightSensation) || mToneUIHelper.mLightSensation == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mLightSensation = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_light_sensation));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.lightSensation;
            mToneUIHelper.lightSensationValue(mRange);
        } else if (id == R.id.btn_fade) {//褪色
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.fade) {
                if (Float.isNaN(mToneUIHelper.mFade) || mToneUIHelper.mFade == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mFade = Float.NaN;
                    onConfigChange();
                    onToastMsg(getString(R.string.toning_reset) + getString(R.string.filter_config_fade));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.fade;
            mToneUIHelper.fadeValue(mRange);
        } else if (id == R.id.btn_exposure) {//曝光
            if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.exposure) {
                if (Float.isNaN(mToneUIHelper.mExposure) || mToneUIHelper.mExposure == 0) {
                    return;
                } else {
                    if ((System.currentTimeMillis() - mLastTime) >= TIMEOUT) {
                        mLastTime = System.currentTimeMillis();
                        return;
                    }
                    mToneUIHelper.mExposure = Float.NaN;
                    onConfigChange();
                    onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_exposure));
                }
            }
            mLastTime = System.currentTimeMillis();
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.exposure;
            mToneUIHelper.exposureValue(mRange);
        }
        // On phones the row scrolls so the tapped button is brought into view.
        if (!isPad && mParentScrollView != null)
            mToneUIHelper.onAutoSmoothScroll(view, mParentScrollView);
    }

    /**
     * 还原
     */
    private void onReset() {
        mIsReset = true;
        mToneUIHelper.resetImp();
        if (mMediaParamImp != null) {
            mMediaParamImp.reset();
        }
        if (isPad)
            resetPadParamUI();
        statueValue();
        onConfigChange();
    }

    /**
     * 配置改变
     */
    private void onConfigChange() {
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {
            if (mScene == null)
                initScene();
            onSaveConfig();
            changeFilter(mScene.getAllMedia().get(0));
            Utils.backgroundBlur(mScene);
        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_FILTER) {
            onSaveConfig();
            mListener.onChangeEffectFilter();
        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
            if (mPIPObject == null) {
                // Without an object this returns before adjustUI, so the markers are not refreshed
                // either.
                return;
            }
            onSaveConfig();
            changeFilter(mPIPObject);
        }
        adjustUI();


    }

    /**
     * The first save after init created a FilterInfo registers it, and on tablets also selects it
     * in the host. Otherwise only the first save of a session calls updateFilter. Its second
     * argument is true when no drag has happened yet, as with the save made by init's
     * onConfigChange.
     */
    private void onSaveConfig() {
        if (mIsAdd) {
            mIsAdd = false;
            mListener.getParamHandler().addFilterInfo(mFilterInfo, true);
            if(isPad){
                mListener.onEditSelectData(mFilterInfo.getId());
            }
        } else if (!isRevise) { // 第一次调整滤镜启用滤镜
            isRevise = true;
            mListener.getParamHandler().updateFilter(mFilterInfo, !mIsChange);

        }
        // Runs after registration so the helper's values are written into mMediaParamImp, the
        // object the filter and media hold.
        mToneUIHelper.onSaveConfig(mMediaParamImp);
    }

    /*pip*/

    private MediaObject mPIPObject;

    /**
     * Makes sure the scene's first media has a VideoOb tag holding an IMediaParamImp, creating
     * either one if missing. mMediaParamImp then points at that stored instance. The scene must
     * contain at least one media.
     */
    private void initScene() {
        mScene = mListener.getCurrentScene();
        Object tag = mScene.getAllMedia().get(0).getTag();
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            mMediaParamImp = videoOb.getMediaParamImp();
            if (mMediaParamImp == null) {
                mMediaParamImp = new IMediaParamImp();
                videoOb.setMediaParamImp(mMediaParamImp);
            }
        } else {
            mMediaParamImp = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(mScene.getAllMedia().get(0));
            videoOb.setMediaParamImp(mMediaParamImp);
            mScene.getAllMedia().get(0).setTag(videoOb);
        }
    }

    /**
     * 初始化画中画的 参数
     */
    private void initPIP() {
        if (mPIPObject == null) {
            return;
        }
        Object tag = mPIPObject.getTag();
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            mMediaParamImp = videoOb.getMediaParamImp();
            if (mMediaParamImp == null) {
                mMediaParamImp = new IMediaParamImp();
                videoOb.setMediaParamImp(mMediaParamImp);
            }
        } else {
            mMediaParamImp = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(mPIPObject);
            videoOb.setMediaParamImp(mMediaParamImp);
            mPIPObject.setTag(videoOb);
        }
    }

    /**
     * setPIP and setFilter can run before onCreateView has created the helper, hence the null
     * check.
     */
    private void initValue(IMediaParamImp imp) {
        if (mToneUIHelper != null) mToneUIHelper.initValue(imp);
    }

    /**
     * 三角角标更新
     */
    private void adjustUI() {
        if (isPad) {
            return;
        }
        if (!Float.isNaN(mToneUIHelper.mBrightness) && mToneUIHelper.mBrightness != 0) {
            mIvBrightness.setVisibility(View.VISIBLE);
        } else {
            mIvBrightness.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mContrast) && mToneUIHelper.mContrast != 1) {
            mIvContrast.setVisibility(View.VISIBLE);
        } else {
            mIvContrast.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mSaturation) && mToneUIHelper.mSaturation != 1) {
            mIvSaturation.setVisibility(View.VISIBLE);
        } else {
            mIvSaturation.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mSharpen) && mToneUIHelper.mSharpen != 0) {
            mIvSharpen.setVisibility(View.VISIBLE);
        } else {
            mIvSharpen.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mTemperature) && mToneUIHelper.mTemperature != 0) {
            mIvTemperature.setVisibility(View.VISIBLE);
        } else {
            mIvTemperature.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mVignette) && mToneUIHelper.mVignette != 0) {
            mIvVignette.setVisibility(View.VISIBLE);
        } else {
            mIvVignette.setVisibility(View.INVISIBLE);
        }

        if (!Float.isNaN(mToneUIHelper.mTint) && mToneUIHelper.mTint != 0) {
            mIvTint.setVisibility(View.VISIBLE);
        } else {
            mIvTint.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mHighlight) && mToneUIHelper.mHighlight != 0) {
            mIvHighlight.setVisibility(View.VISIBLE);
        } else {
            mIvHighlight.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mShadow) && mToneUIHelper.mShadow != 0) {
            mIvShadow.setVisibility(View.VISIBLE);
        } else {
            mIvShadow.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mGraininess) && mToneUIHelper.mGraininess != 0) {
            mIvGraininess.setVisibility(View.VISIBLE);
        } else {
            mIvGraininess.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mLightSensation) && mToneUIHelper.mLightSensation != 0) {
            mIvLightSensation.setVisibility(View.VISIBLE);
        } else {
            mIvLightSensation.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mFade) && mToneUIHelper.mFade != 0) {
            mIvFade.setVisibility(View.VISIBLE);
        } else {
            mIvFade.setVisibility(View.INVISIBLE);
        }
        if (!Float.isNaN(mToneUIHelper.mExposure) && mToneUIHelper.mExposure != 0) {
            mIvExposure.setVisibility(View.VISIBLE);
        } else {
            mIvExposure.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-selects the current parameter on phones. Setting mStatus to reset first makes onClick
     * take the plain-selection path instead of the double-tap check. The range bar is then rebound
     * to the possibly changed value, and the radio button is checked. If mStatus matches no
     * branch, nothing happens.
     */
    private void statueValue() {
        if (isPad) {
            return;
        }
        if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.brightness) {//亮度
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnBrightness);
            mBtnBrightness.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.contrast) {//对比度
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnContrast);
            mBtnContrast.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.saturation) {//饱合度
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnSaturation);
            mBtnSaturation.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.sharpen) {//锐化
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnSharpen);
            mBtnSharpen.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.temperature) {//色温
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnTemperature);
            mBtnTemperature.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.tint) {//色调
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnTone);
            mBtnTone.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.vignette) {//暗角
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnVignette);
            mBtnVignette.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.highlight) {//高光
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnHighlight);
            mBtnHighlight.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.shadow) {//阴影
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnShadow);
            mBtnShadow.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.graininess) {//颗粒
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnGraininess);
            mBtnGraininess.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.lightSensation) {//光感
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnLightSensation);
            mBtnLightSensation.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.fade) {//褪色
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnFade);
            mBtnFade.setChecked(true);
        } else if (mToneUIHelper.mStatus == FilterConfigFragment.MenuStatue.exposure) {//曝光
            mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.reset;
            this.onClick(mBtnExposure);
            mBtnExposure.setChecked(true);
        }
    }

    /**
     * Re-applies the current parameter set to the given media through ToningHelper.
     */
    private void changeFilter(MediaObject obj) {
        ToningHelper.changeFilter(obj, mMediaParamImp);
    }

    /**
     * Compare start: copies the parameters, clears them and applies the neutral look with the same
     * per-mode steps as onConfigChange, but without adjustUI, so the markers keep showing the
     * edited state. With no parameter object it returns before any change, and mTemporary keeps
     * any earlier snapshot.
     */
    private void onDiffBegin() {
        if (null != mMediaParamImp) {
            mTemporary = mMediaParamImp.copy();
        } else {
            return;
        }
        mToneUIHelper.resetImp();
        mMediaParamImp.reset();
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {
            if (mScene == null)
                initScene();
            onSaveConfig();
            changeFilter(mScene.getAllMedia().get(0));
            Utils.backgroundBlur(mScene);
        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_FILTER) {
            onSaveConfig();
            mListener.onChangeEffectFilter();
        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
            if (mPIPObject == null) {
                return;
            }
            onSaveConfig();
            changeFilter(mPIPObject);
        }
    }

    /**
     * Loads the snapshot into the helper. The phone bar or tablet bars are rebound, and
     * onConfigChange writes the helper's values back into mMediaParamImp and re-applies them.
     */
    private void onDiffEnd() {
        initValue(mTemporary);
        if (isPad) {
            resetPadParamUI();
        }
        statueValue();
        onConfigChange();
    }

    @Override
    public void switchScene() {
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {
            mScene = null;
            if (mListener == null)
                return;
            initScene();
            initValue(mMediaParamImp);
            adjustUI();
            statueValue();
        }
    }

    /**
     * 设置画中画
     *
     * @param object
     */
    public void setPIP(MediaObject object) {
        if (object == null) {
            mPIPObject = null;
            return;
        }
        mPIPObject = object;
        initPIP();
        initValue(mMediaParamImp);
    }

    /**
     * 滤镜当前的精细化调整
     */
    public void setFilter(FilterInfo filterInfo) {
        mFilterInfo = filterInfo;
        if (mFilterInfo.getMediaParamImp() != null) {
            mMediaParamImp = mFilterInfo.getMediaParamImp();
            // Before the fragment has a context, only the data is set: its views show it when made.
            if (mContext == null) {
                return;
            }
            initValue(mMediaParamImp);
            adjustUI();
        } else {
            mMediaParamImp = new IMediaParamImp();
            mFilterInfo.setMediaParamImp(mMediaParamImp);
            if (mContext == null) {
                return;
            }
            initValue(mMediaParamImp);
            adjustUI();
            if (!isPad) mRange.setProgress(50);
        }
    }

    /**
     * The filter being edited. onBackPressed may rename or delete it, and it is cleared there.
     */
    private FilterInfo mFilterInfo;

    /**
     * Only stores the reference. Unlike setFilter, it neither creates parameters nor refreshes
     * views; init reads the parameters later.
     */
    public void setFilterInfo(FilterInfo filterInfo) {
        this.mFilterInfo = filterInfo;
    }

    /**
     * Loads the current scene if none is cached and the host is attached, then refreshes the UI
     * from its first media.
     */
    public void setSceneFilter() {
        if (mScene == null) {
            if (mListener == null)
                return;
            initScene();
        }
        if (mScene == null)
            return;
        MediaObject obj = mScene.getAllMedia().get(0);
        recoverData(obj);

    }

    /**
     * 刷新界面
     *
     * @param obj
     */
    public void recoverData(MediaObject obj) {
        if (obj.getFilterList().size() == 0) {
            if (!isPad) {
                mRange.setProgress(mToneUIHelper.mDefaultValue);
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = FilterConfigFragment.MenuStatue.brightness;
                mToneUIHelper.brightnessValue(mRange);
            } else {
                mTvPadBrightness.setProgress(mToneUIHelper.mDefaultValue);
                mTvPadContrast.setProgress(mToneUIHelper.mDefaultValue);
                mTvPadSaturation.setProgress(mToneUIHelper.mDefaultValue);
                mTvPadSharpness.setProgress(0);
                mTvPadTemperature.setProgress(mToneUIHelper.mDefaultValue);
                mTvPadTone.setProgress(mToneUIHelper.mDefaultValue);
                mTvPadVignette.setProgress(0);
                mTvPadHighlight.setProgress(0);
                mTvPadShadow.setProgress(0);
                mTvPadGraininess.setProgress(0);
                mTvPadLightSensation.setProgress(mToneUIHelper.mDefaultValue);
                mTvPadFade.setProgress(0);
                mTvPadExposure.setProgress(mToneUIHelper.mDefaultValue);
            }
        } else {
            Object tag = obj.getTag();
            if (tag instanceof VideoOb) {
                mMediaParamImp = ((VideoOb) tag).getMediaParamImp();
            }
            initValue(mMediaParamImp);
            if (isPad) {
                resetPadParamUI();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            init();
        }
    }

    @Override
    public int onBackPressed() {
        if (!isPad && $(R.id.cbApplyAll).getVisibility() == View.VISIBLE && ((CheckBox) $(R.id.cbApplyAll)).isChecked()) {
            List<Scene> listScene = mListener.getSceneList();
            for (int i = 0; i < listScene.size(); i++) {
                Scene scene = listScene.get(i);
                Object tag = scene.getAllMedia().get(0).getTag();
                if (tag instanceof VideoOb) {
                    VideoOb videoOb = (VideoOb) tag;
                    // Each scene gets its own result of copy() rather than the shared instance.
                    videoOb.setMediaParamImp(mMediaParamImp.copy());
                } else {
                    VideoOb videoOb = new VideoOb(scene.getAllMedia().get(0));
                    videoOb.setMediaParamImp(mMediaParamImp.copy());
                    scene.getAllMedia().get(0).setTag(videoOb);
                }
                changeFilter(scene.getAllMedia().get(0));
            }
        }
        if (mFilterInfo != null && mIsReset) {
            mFilterInfo.setToningNmae(null);
            mFilterInfo.setMediaParamImp(null);
            // Only a filter without a name is deleted, together with the undo step recorded for
            // it.
            if (mFilterInfo.getName() == null) {
                mListener.getParamHandler().deleteFilterInfo(mFilterInfo);
                mListener.getParamHandler().onDeleteStep();
            }
        }
        mListener.onSure(false);
        // Phones select the edited filter in the host; tablets in filter mode pass -1 instead.
        if (mFilterInfo != null && !isPad) {
            mListener.onSelectData(mFilterInfo.getId());
        }else if(mListener.getParamHandler().getEditMode()==EditStaticCode.MODE_FILTER){
            mListener.onEditSelectData(-1);
        }
        mMediaParamImp = null;
        mFilterInfo = null;
        isRevise = false;
        mIsReset = false;
        mScene = null;
        return -1;
    }

    /**
     * Receives the current FilterInfo when the phone filter label is tapped.
     */
    private FilterFragment.OnClickFASwitch mOnClickFASwitch;

    public void setOnClickFASwitch(FilterFragment.OnClickFASwitch onClickFASwitch) {
        this.mOnClickFASwitch = onClickFASwitch;
    }

    /**
     * Writes defaultValue as a keyframe at the playhead for each effect of the filter. The time is
     * taken relative to the effect start; a keyframe within 0.1 of that time is replaced,
     * otherwise one is added, and the list is re-sorted by time. Effects with no keyframes set the
     * lookup config's default value instead.
     */
    private void setFilterKeyFrame(float defaultValue) {
        float currTime = Utils.ms2s(mListener.getCurrentPosition());
        if (mFilterInfo.getEffectInfo() != null) {
            ArrayList<EffectInfo> effectInfos = mFilterInfo.getEffectInfo();
            mFilterInfo.getMediaParamImp();
            for (EffectInfo effectInfo : effectInfos) {
                List<VisualFilterConfigKeyFrame> keyFrames = effectInfo.getFilterConfig().getKeyFrames();
                if (keyFrames != null && keyFrames.size() > 0) {
                    // For example, with currTime 5.0 and effect start 2.0 the keyframe time is
                    // 3.0. An existing frame at 2.95 differs by 0.05 and is replaced; one at 3.2
                    // is kept and the new frame is added.
                    float currEffectTime = currTime - effectInfo.getStartTime();
                    boolean hasFrameAtTime = false;
                    int index = 0;
                    for (VisualFilterConfigKeyFrame visualFilterConfigKeyFrame : keyFrames) {
                        if (Math.abs(visualFilterConfigKeyFrame.getAtTime() - currEffectTime) < 0.1f) {
                            hasFrameAtTime = true;
                            break;
                        }
                        index++;
                    }
                    // The new keyframe uses the effect's own filter file path so it drives the
                    // same filter.
                    VisualFilterConfigKeyFrame keyFrame = new VisualFilterConfigKeyFrame(effectInfo.getFilterConfig().getFilterFilePath());
                    keyFrame.setAtTime(currEffectTime);
                    keyFrame.setDefaultValue(defaultValue);
                    if (hasFrameAtTime)
                        keyFrames.set(index, keyFrame);
                    else
                        keyFrames.add(keyFrame);
                    // Sorting keeps the keyframes in ascending time after an append; null entries
                    // compare as equal.
                    if (keyFrames != null && keyFrames.size() > 1) {
                        Collections.sort(keyFrames, (keyFrame1, keyFrame2) -> {
                            if (keyFrame1 == null || keyFrame2 == null) {
                                return 0;
                            }
                            return Double.compare(keyFrame1.getAtTime(), keyFrame2.getAtTime());
                        });
                    }
                } else {
                    mFilterInfo.getLookupConfig().setDefaultValue(defaultValue);
                }
                // Stores the updated list back on the effect's filter config.
                effectInfo.getFilterConfig().setKeyFrames(keyFrames);
            }
        }
    }
}
