/*
 * Shows one radio button per tone parameter plus a single shared seek bar, and sends every
 * adjustment to the IMediaFilter set through setIMediaFilter. Tapping a button records the
 * matching MenuStatue in mToneUIHelper.mStatus and passes the seek bar to that parameter's helper
 * method. Seek bar drags are queued on mHandler as MSG_CONFIG messages, then turned into a 0..1
 * fraction, handed to the helper and forwarded through onConfigChange. Tapping the selected button
 * a second time within TIMEOUT ms clears that parameter to NaN. The reset button and the
 * press-and-hold diff button both go through onResetImp, and the diff button restores a saved copy
 * when released.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.helper.ToneUIHelper;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaFilter;
import com.pelvovik.utils.IMediaParamImp;

public class FilterConfigFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Receives every progress, start and stop event. No path checks it for null, so
     * setIMediaFilter must be called before the view can get input.
     */
    private IMediaFilter mIMediaFilter;
    private RadioButton mBtnBrightness;
    private RadioButton mBtnContrast;
    private RadioButton mBtnSaturation;
    private RadioButton mBtnSharpen;
    private RadioButton mBtnTemperature;
    private RadioButton mBtnVignette;
    private RadioButton mBtnTone;
    private RadioButton mBtnHighlight;
    private RadioButton mBtnShadow;
    private RadioButton mBtnExposure;
    private RadioButton mBtnGraininess;
    private RadioButton mBtnLightSensation;
    private RadioButton mBtnFade;
    /**
     * One seek bar serves all parameters. What its progress means depends on mToneUIHelper.mStatus
     * when it moves.
     */
    private ExtFilterSeekBar mRange;
    private View mTvReset;
    /**
     * Only one of these messages waits in mHandler at a time, because each new post first removes
     * any pending one.
     */
    private final int MSG_CONFIG = 301;
    /**
     * Time in ms of the last accepted parameter tap. The double-tap reset is measured from it.
     */
    private long mLastTime = 0L;
    /**
     * Set only by onConfigChange and never cleared here. It gates both the reset button and the
     * diff button.
     */
    private boolean mHasChanged = false;
    private TextView mTvProgress;
    private HorizontalScrollView mParentScrollView;
    /**
     * Window in ms in which a second tap on the selected button counts as a reset. For example,
     * taps at 1000 and 1300 reset, but taps at 1000 and 1500 do not.
     */
    private static int TIMEOUT = 400;
    private IMediaParamImp mDiffSnapshot = null;
    /**
     * Read only in initView, so setRecorder must be called before onCreateView for it to take
     * effect.
     */
    private boolean mIsRecorder = false;//录制面板 背景透明
    /**
     * Shared state for the panel: the selected MenuStatue and each parameter's current value. A
     * new helper is made on every onCreateView.
     */
    private ToneUIHelper mToneUIHelper;

    /**
     * The arguments bundle is attached but empty; nothing in this class reads it.
     */
    public static FilterConfigFragment newInstance() {
        FilterConfigFragment fragment = new FilterConfigFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The helper is built before initView and receives mRange only after initView has found
        // it. Swapping these lines would pass a null seek bar to init.
        mRoot = inflater.inflate(R.layout.vecamera_fragment_fiter_config_layout, container, false);
        mToneUIHelper = new ToneUIHelper();
        mParentScrollView = $(R.id.parentScrollView);
        initView();
        mToneUIHelper.init(mRange);
        // Brightness is selected on a later UI-thread pass rather than during inflation, so the
        // helper works with a seek bar that is already attached.
        mRange.post(() -> {
            onBrightnessUI();
            mBtnBrightness.setChecked(true);
        });
        return mRoot;
    }

    /**
     * 亮度调节
     */
    private void onBrightnessUI() {
        // Same double-tap logic that onClick repeats for each parameter. When brightness is
        // already selected and holds a real non-zero value, a tap within TIMEOUT clears it to NaN,
        // sends NaN through onConfigChange and shows a toast, then falls through to reselect
        // brightness. A slower tap only restamps mLastTime, so the next quick tap still counts. If
        // the value is NaN or already 0, the tap does nothing.
        if (mToneUIHelper.mStatus == MenuStatue.brightness) {
            if (Float.isNaN(mToneUIHelper.mBrightness) || mToneUIHelper.mBrightness == 0f) {
                return;
            } else {
                if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                    mToneUIHelper.mBrightness = Float.NaN;
                    onConfigChange(mToneUIHelper.mBrightness);
                    onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
                } else {
                    mLastTime = System.currentTimeMillis();
                    return;
                }
            }
        }
        // Reached on a switch from another parameter or after a reset. The time is stamped so that
        // a quick follow-up tap can reset this parameter.
        mLastTime = System.currentTimeMillis();
        mToneUIHelper.mStatus = MenuStatue.brightness;
        mToneUIHelper.brightnessValue(mRange);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The reset button does nothing until some change has been made.
        if (R.id.btnReset == id) {
            //还原
            if (!mHasChanged) {
                return;
            }
            onResetImp();
        } else {
            // Any parameter tap makes the shared seek bar visible, even if the branch below
            // returns early.
            mRange.setVisibility(View.VISIBLE);
            if (id == R.id.btn_brightness) {
                onBrightnessUI();
            } else if (id == R.id.btn_contrast) {
                // Contrast and saturation use 1f as their neutral value. The other parameters use
                // 0f.
                if (mToneUIHelper.mStatus == MenuStatue.contrast) {
                    if (Float.isNaN(mToneUIHelper.mContrast) || mToneUIHelper.mContrast == 1f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mContrast = Float.NaN;
                            onConfigChange(mToneUIHelper.mContrast);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.contrast;
                mToneUIHelper.contrastValue(mRange);
            } else if (id == R.id.btn_saturation) {
                if (mToneUIHelper.mStatus == MenuStatue.saturation) {
                    if (Float.isNaN(mToneUIHelper.mSaturation) || mToneUIHelper.mSaturation == 1f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mSaturation = Float.NaN;
                            onConfigChange(mToneUIHelper.mSaturation);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.saturation;
                mToneUIHelper.saturationValue(mRange);
            } else if (id == R.id.btn_sharpen) {
                if (mToneUIHelper.mStatus == MenuStatue.sharpen) {
                    if (Float.isNaN(mToneUIHelper.mSharpen) || mToneUIHelper.mSharpen == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mSharpen = Float.NaN;
                            onConfigChange(mToneUIHelper.mSharpen);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.sharpen;
                mToneUIHelper.sharpenValue(mRange);
            } else if (id == R.id.btn_temperature) {
                if (mToneUIHelper.mStatus == MenuStatue.temperature) {
                    if (Float.isNaN(mToneUIHelper.mTemperature) || mToneUIHelper.mTemperature == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mTemperature = Float.NaN;
                            onConfigChange(mToneUIHelper.mTemperature);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_temperature));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.temperature;
                mToneUIHelper.temperatureValue(mRange);
            } else if (id == R.id.btn_vignette) {
                if (mToneUIHelper.mStatus == MenuStatue.vignette) {
                    if (Float.isNaN(mToneUIHelper.mVignette) || mToneUIHelper.mVignette == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            // Vignette is the only parameter that also clears a helper id, setting
                            // vignetteId to -1 along with the NaN value.
                            mToneUIHelper.vignetteId = -1;
                            mToneUIHelper.mVignette = Float.NaN;
                            onConfigChange(mToneUIHelper.mVignette);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.vignette;
                mToneUIHelper.vignetteValue(mRange);
            } else if (id == R.id.btn_shadow) {
                //阴影
                if (mToneUIHelper.mStatus == MenuStatue.shadow) {
                    if (Float.isNaN(mToneUIHelper.mShadow) || mToneUIHelper.mShadow == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mShadow = Float.NaN;
                            onConfigChange(mToneUIHelper.mShadow);
                            onToast(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.shadow;
                mToneUIHelper.shadowValue(mRange);
            } else if (id == R.id.btn_hightlight) {
                //高光
                if (mToneUIHelper.mStatus == MenuStatue.highlight) {
                    if (Float.isNaN(mToneUIHelper.mHighlight) || mToneUIHelper.mHighlight == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mHighlight = Float.NaN;
                            onConfigChange(mToneUIHelper.mHighlight);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_highlight));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.highlight;
                mToneUIHelper.highlightValue(mRange);
            } else if (id == R.id.btn_graininess) {
                //颗粒度
                if (mToneUIHelper.mStatus == MenuStatue.graininess) {
                    if (Float.isNaN(mToneUIHelper.mGraininess) || mToneUIHelper.mGraininess == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mGraininess = Float.NaN;
                            onConfigChange(mToneUIHelper.mGraininess);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_graininess));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.graininess;
                mToneUIHelper.graininessValue(mRange);
            } else if (id == R.id.btn_light_sensation) {
                //光感
                if (mToneUIHelper.mStatus == MenuStatue.lightSensation) {
                    if (Float.isNaN(mToneUIHelper.mLightSensation) || mToneUIHelper.mLightSensation == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mLightSensation = Float.NaN;
                            onConfigChange(mToneUIHelper.mLightSensation);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_light_sensation));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.lightSensation;
                mToneUIHelper.lightSensationValue(mRange);
            } else if (id == R.id.btn_fade) {
                //褪色
                if (mToneUIHelper.mStatus == MenuStatue.fade) {
                    if (Float.isNaN(mToneUIHelper.mFade) || mToneUIHelper.mFade == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mFade = Float.NaN;
                            onConfigChange(mToneUIHelper.mFade);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_fade));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.fade;
                mToneUIHelper.fadeValue(mRange);
            } else if (id == R.id.btn_tint) {
                //色调
                if (mToneUIHelper.mStatus == MenuStatue.tint) {
                    if (Float.isNaN(mToneUIHelper.mTint) || mToneUIHelper.mTint == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mTint = Float.NaN;
                            onConfigChange(mToneUIHelper.mTint);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_tint));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.tint;
                mToneUIHelper.tintValue(mRange);
            } else if (id == R.id.btn_exposure) {
                //曝光
                if (mToneUIHelper.mStatus == MenuStatue.exposure) {
                    if (Float.isNaN(mToneUIHelper.mExposure) || mToneUIHelper.mExposure == 0f) {
                        return;
                    } else {
                        if (System.currentTimeMillis() - mLastTime < TIMEOUT) {
                            mToneUIHelper.mExposure = Float.NaN;
                            onConfigChange(mToneUIHelper.mExposure);
                            onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_exposure));
                        } else {
                            mLastTime = System.currentTimeMillis();
                            return;
                        }
                    }
                }
                mLastTime = System.currentTimeMillis();
                mToneUIHelper.mStatus = MenuStatue.exposure;
                mToneUIHelper.exposureValue(mRange);
            }
            // Skipped on every early return above. It runs only when a parameter was selected or
            // reset, or when the id matched no branch.
            mToneUIHelper.onAutoSmoothScroll(v, mParentScrollView);
        }
    }

    //参数改变
    private void onConfigChange(float progress) {
        onTempSave();
        mHasChanged = true;
        mIMediaFilter.onProgressChanged(progress);
    }

    //停止拖动
    private void onStopTouch() {
        onTempSave();
        mIMediaFilter.onStopTrackingTouch();
    }

    private void onTempSave() {
        // If the filter has no config yet, nothing is saved.
        IMediaParamImp config = mIMediaFilter.getFilterConfig();
        if (config != null) mToneUIHelper.onSaveConfig(config);
    }

    /**
     * Order matters here. The helper's values are cleared first, initValue then reselects the
     * current button so the seek bar follows the cleared values, and progress 0 is sent last. That
     * last step also sets mHasChanged.
     */
    private void onResetImp() {
        mToneUIHelper.resetImp();
        initValue();
        onConfigChange(0);
    }

    //还原时，UI还原到原点
    private void initValue() {
        // Setting mStatus to reset before calling onClick skips the double-tap branch, so the same
        // button is reselected fresh. If mStatus is already reset, no branch matches and the UI is
        // left as it is.
        if (mToneUIHelper.mStatus == MenuStatue.brightness) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnBrightness);
            mBtnBrightness.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.contrast) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnContrast);
            mBtnContrast.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.saturation) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnSaturation);
            mBtnSaturation.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.sharpen) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnSharpen);
            mBtnSharpen.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.temperature) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnTemperature);
            mBtnTemperature.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.vignette) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnVignette);
            mBtnVignette.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.tint) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnTone);
            mBtnTone.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.highlight) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnHighlight);
            mBtnHighlight.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.shadow) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnShadow);
            mBtnShadow.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.graininess) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnGraininess);
            mBtnGraininess.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.lightSensation) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnLightSensation);
            mBtnLightSensation.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.fade) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnFade);
            mBtnFade.setChecked(true);
        } else if (mToneUIHelper.mStatus == MenuStatue.exposure) {
            mToneUIHelper.mStatus = MenuStatue.reset;
            onClick(mBtnExposure);
            mBtnExposure.setChecked(true);
        }
    }

    public void setIMediaFilter(IMediaFilter IMediaFilter) {
        this.mIMediaFilter = IMediaFilter;
    }


    /**
     * Finds the views and wires the seek bar, parameter buttons, reset button and diff button. It
     * runs before the helper's init.
     */
    private void initView() {
        mTvProgress = $(R.id.tv_progress);
        mTvReset = $(R.id.btnReset);
        mRange = $(R.id.sbar_range);
        // textid and value are kept in the listener between callbacks. value changes only on stop,
        // so onStartTrackingTouch sends the value from the previous drag's end, which is 0f before
        // the first drag.
        mRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int textid = R.string.filter_config_brightness;
            float value = 0f;
            int nLastProgres;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code, and not by the user's finger, is ignored.
                if (!fromUser) return;
                // Dropping the pending message means only the newest position is processed.
                mHandler.removeMessages(MSG_CONFIG);
                // arg1 is the progress and arg2 is the max. For example, 30 out of 100 becomes 0.3
                // in handleMessage.
                Message message = mHandler.obtainMessage(MSG_CONFIG, progress, seekBar.getMax());

                // nLastProgres is never assigned, so it stays 0. A progress of 6 or more is
                // handled at once, and 0 to 5 is delayed 100 ms.
                if (Math.abs(nLastProgres - progress) > 5) {
                    message.sendToTarget();
                } else {
                    mHandler.sendMessageDelayed(message, 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mRange.setChangedByHand(true);

                // Stops a queued position from an earlier move from applying after the new drag
                // starts.
                mHandler.removeMessages(MSG_CONFIG);
                // The helper takes the current fraction and returns the label string id that the
                // filter receives.
                textid = mToneUIHelper.setFeaturesValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                mIMediaFilter.onStartTrackingTouch(textid, value);
                mTvProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Any queued position is dropped. The final position goes only to the helper and
                // onStopTouch, not through onConfigChange.
                mHandler.removeMessages(MSG_CONFIG);
                value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                textid = mToneUIHelper.setFeaturesValue(value);
                onStopTouch();
                mTvProgress.setVisibility(View.INVISIBLE);
            }
        });
        //亮度
        mBtnBrightness = $(R.id.btn_brightness);
        //对比度
        mBtnContrast = $(R.id.btn_contrast);
        //高光
        mBtnHighlight = $(R.id.btn_hightlight);
        //饱和度
        mBtnSaturation = $(R.id.btn_saturation);
        //锐化
        mBtnSharpen = $(R.id.btn_sharpen);
        //色温
        mBtnTemperature = $(R.id.btn_temperature);
        //色调
        mBtnTone = $(R.id.btn_tint);
        //暗角
        mBtnVignette = $(R.id.btn_vignette);
        //阴影
        mBtnShadow = $(R.id.btn_shadow);
        //颗粒度
        mBtnGraininess = $(R.id.btn_graininess);
        //光感
        mBtnLightSensation = $(R.id.btn_light_sensation);
        //褪色
        mBtnFade = $(R.id.btn_fade);
        //曝光
        mBtnExposure = $(R.id.btn_exposure);
        //配置对比
        $(R.id.btnDiff).setOnTouchListener((v, event) -> {
            // Touches are consumed but ignored until something has changed.
            if (!mHasChanged) {
                return true;
            }

            // Press saves a copy of the current settings and resets to neutral so the original
            // look shows. Release or cancel restores the copy.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onDiffBegin();
                mTvProgress.setVisibility(View.VISIBLE);
                mTvProgress.setText(getText(R.string.toning_diff_msg));
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onDiffEnd();
                mTvProgress.setVisibility(View.INVISIBLE);
            }
            return true;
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
        mTvReset.setOnClickListener(this);

        // The panel background is made transparent only when setRecorder ran before this point.
        if (mIsRecorder)
            $(R.id.llConfig).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
    }

    /**
     * The no-argument Handler constructor uses the looper of the thread that builds the fragment,
     * so messages run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CONFIG) {
                // Float division: 50 and 100 give 0.5. A max of 0 would give NaN or Infinity
                // rather than an exception.
                float progress = msg.arg1 * 1.0f / msg.arg2;
                int textid = mToneUIHelper.setFeaturesValue(progress);
                onConfigChange(progress);
                // The label comes from the id returned by the helper, followed by the helper's
                // display value.
                mTvProgress.setText(getText(textid).toString() + " " + mToneUIHelper.getUIVarValue());
            }
        }
    };

    /**
     * Loads a saved config back into the helper's per-parameter values.
     */
    private void setValue(IMediaParamImp imp) {
        mToneUIHelper.initValue(imp);
    }

    public void onDiffBegin() {
        // The copy is taken before onResetImp, so it holds the settings from before the reset.
        // There is no null check on getFilterConfig here, unlike onTempSave.
        mDiffSnapshot = mIMediaFilter.getFilterConfig().copy();
        onResetImp();
    }

    public void onDiffEnd() {
        // Without a snapshot, only the UI reselection and the stop notification run.
        if (mDiffSnapshot != null)
            setValue(mDiffSnapshot);
        // Reselects the current button so the seek bar shows the restored value. onStopTouch then
        // saves and tells the filter the adjustment is done.
        initValue();
        onStopTouch();
    }

    /**
     * Must be called before onCreateView, because initView reads the flag only once.
     */
    public void setRecorder() {
        mIsRecorder = true;
    }

    public void setEnableApplyToAll(boolean enable) {

    }

    public void setOld(IMediaParamImp configs) {

    }

    /**
     * Each value except reset matches one parameter button. initValue sets reset only for a
     * moment, so that reselecting a button skips the double-tap check.
     */
    public enum MenuStatue {
        reset,
        brightness,
        contrast,
        saturation,
        sharpen,
        temperature,
        tint,
        vignette,
        highlight,
        shadow,
        graininess,
        lightSensation,
        fade,
        exposure,
    }
}
