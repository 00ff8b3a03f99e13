/*
 * Shows a camera beauty panel with two tabs and pushes each slider change to the rendering side.
 * On the beauty tab, one shared seek bar edits whichever of five labels is selected. Three of
 * those values go into LiveData on the activity-scoped CameraViewModel, and two go into a
 * BeautyFaceInfo that is handed to the BeautyModel. On the feature tab, fourteen centred seek bars
 * write signed values into the same BeautyFaceInfo and report it through Callback.onChange. The
 * host must call setCallback and setModel before the view is created, because onViewCreated asks
 * the callback for the BeautyFaceInfo to edit. A compare button temporarily zeroes every effect
 * while it is held down.
 */
package com.dalrivio.camera.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.BeautyModel;
import com.dalrivio.camera.model.bean.BeautyFaceInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.ExtSeekBar3;
import com.dalrivio.camera.viewmodel.CameraViewModel;

public class BeautyFragment extends BaseFragment {
    /**
     * Default face state, used until onViewCreated swaps in the instance from the callback. It is
     * kept when getFace() returns null.
     */
    private BeautyFaceInfo mBeautyFaceInfo = new BeautyFaceInfo(0, 1.0f, null, null);
    /**
     * Snapshot used only by the compare button: filled from mBeautyFaceInfo through setFaceInfo on
     * press and written back into it on release, so its own starting values are overwritten before
     * they are read.
     */
    private final BeautyFaceInfo mTempFaceInfo = new BeautyFaceInfo(0, 1.0f, null, null);

    /**
     * Arguments are an empty bundle; the callback and model are not part of it, so they must be
     * set on the returned instance with setCallback and setModel.
     */
    public static BeautyFragment newInstance() {
        Bundle bundle = new Bundle();
        BeautyFragment fragment = new BeautyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Obtained with the activity as owner, so the beauty, whitening and ruddy LiveData are shared
     * with anything else in that activity using the same provider.
     */
    private CameraViewModel mViewModel;
    /**
     * May stay null; every use below is guarded, so without a model the big-eyes, face-lift, reset
     * and compare changes only reach the callback or the view model.
     */
    private BeautyModel mModel;

    public void setModel(BeautyModel model) {
        mModel = model;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRoot is what byId searches, so it must be assigned here before any of the init methods
        // run in onViewCreated.
        mRoot = inflater.inflate(R.layout.vecamera_fragment_beauty_layout, container, false);
        // The view model is needed by initBeauty, which reads the current beauty value to place
        // the shared slider, so it has to exist before onViewCreated.
        mViewModel = new ViewModelProvider(getActivity()).get(CameraViewModel.class);
        return mRoot;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the host supplies a face object, the fragment edits that same instance in place, so
        // every slider change is visible to the host even before onChange fires. A null callback
        // or a null result keeps the default object.
        if (mCallBack != null) {
            BeautyFaceInfo face = mCallBack.getFace();
            if (face != null) {
                mBeautyFaceInfo = face;
            }
        }
        // Order matters: initBeauty reads mViewModel and mBeautyFaceInfo, and initFiveView ends
        // with recoverFive, which needs the face object chosen above to place the fourteen bars.
        initView();
        initBeauty();
        initFiveView();
        // Closing the panel does not reset anything; it only tells the callback to confirm, the
        // same as a back press while visible.
        byId(R.id.btnBeautyClose).setOnClickListener(view1 -> sureClick());
    }

    private void initView() {
        // The tab buttons switch panels through setBeauty; the ids are used as they stand, with
        // rbFilterLookup opening the feature tab and rbFilterConfig opening the beauty tab.
        rbFiveSenses = $(R.id.rbFilterLookup);
        rbFiveSenses.setOnClickListener(view -> setBeauty(false));
        rbBeauty = $(R.id.rbFilterConfig);
        rbBeauty.setOnClickListener(view -> setBeauty(true));
        RadioGroup rgMenu = $(R.id.rg_menu);
        // Checking a feature in the menu runs onClickFiveMenu, which leaves only that feature's
        // bar visible.
        rgMenu.setOnCheckedChangeListener((group, checkedId) -> onClickFiveMenu(checkedId));

        //对比
        byId(R.id.btnContrast).setOnTouchListener((view, event) -> {
            // Holding the compare button saves the face object and the three LiveData values, then
            // zeroes all of them. Releasing restores them. Slider positions are not touched in
            // either step, so the bars keep showing the user's settings during the comparison.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTempFaceInfo.setFaceInfo(mBeautyFaceInfo);
                mTempBeautify = mViewModel.getLiveBeauty().getValue();
                mTempWhitening = mViewModel.getLiveWhitening().getValue();
                mTempRuddy = mViewModel.getLiveRuddy().getValue();
                mBeautyFaceInfo.resetFiveSenses();
                mBeautyFaceInfo.resetFace();
                if (mModel != null) mModel.setFaceParam(mBeautyFaceInfo);
                // Zeros go to the view model through postValue, so observers see them on a later
                // main-thread pass, not within this touch event.
                beauty(0, 0, 0);
                modifyParameter();
            } else if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                // ACTION_CANCEL is handled like ACTION_UP so that the saved settings still come
                // back if the gesture is taken away before the finger lifts.
                mBeautyFaceInfo.setFaceInfo(mTempFaceInfo);
                beauty(mTempBeautify, mTempWhitening, mTempRuddy);
                if (mModel != null) mModel.setFaceParam(mBeautyFaceInfo);
                modifyParameter();
            }
            // Returning true consumes ACTION_DOWN; a View only delivers the rest of a gesture to a
            // listener that consumed its down event, so returning false would mean the release
            // branch never runs.
            return true;
        });
    }

    /**
     * Every feature bar is hidden first, and then at most one is shown for the checked id, so at
     * most one of the fourteen is visible after this call. An id not listed below, including the
     * forehead bar's, leaves all of them hidden.
     */
    private void onClickFiveMenu(int checkedId) {
        mBarFaceShape.setVisibility(View.GONE);
        mBarChinW.setVisibility(View.GONE);
        mBarChinH.setVisibility(View.GONE);
        mBarForehead.setVisibility(View.GONE);
        mBarNoseWidth.setVisibility(View.GONE);
        mBarNoseHeight.setVisibility(View.GONE);
        mBarSmile.setVisibility(View.GONE);
        mBarEyeTilt.setVisibility(View.GONE);
        mBarEyeDistance.setVisibility(View.GONE);
        mBarEyeWidth.setVisibility(View.GONE);
        mBarEyeHeight.setVisibility(View.GONE);
        mBarMouthUpper.setVisibility(View.GONE);
        mBarMouthLower.setVisibility(View.GONE);
        mBarMouthWidth.setVisibility(View.GONE);
        if (checkedId == R.id.btn_beauty_shape) {
            mBarFaceShape.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_chin_width) {
            mBarChinW.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_chin_height) {
            mBarChinH.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_nose_width) {
            mBarNoseWidth.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_nose_height) {
            mBarNoseHeight.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_smile) {
            mBarSmile.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_eye_tilt) {
            mBarEyeTilt.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_eye_distance) {
            mBarEyeDistance.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_eye_width) {
            mBarEyeWidth.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_eye_height) {
            mBarEyeHeight.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_mouth_upper) {
            mBarMouthUpper.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_mouth_lower) {
            mBarMouthLower.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btn_beauty_mouth_width) {
            mBarMouthWidth.setVisibility(View.VISIBLE);
        }
    }

    private boolean mIsBeauty = false;

    /**
     * 切换美颜/五官面板
     *
     * @param isBeauty 是否是美化
     */
    private void setBeauty(boolean isBeauty) {
        // Shows one tab's scroll row and content area and hides the other tab's pair.
        mIsBeauty = isBeauty;
        if (isBeauty) {
            //美化
            $(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            $(R.id.ll_beauty).setVisibility(View.VISIBLE);
            $(R.id.ll_five).setVisibility(View.GONE);
            $(R.id.hsv_senses).setVisibility(View.GONE);
        } else {
            //五官
            $(R.id.hsv_beauty).setVisibility(View.GONE);
            $(R.id.ll_beauty).setVisibility(View.GONE);
            $(R.id.hsv_senses).setVisibility(View.VISIBLE);
            $(R.id.ll_five).setVisibility(View.VISIBLE);
            // RadioGroup reports only real changes in the checked state. If the shape button is
            // already checked, no callback runs, so the direct setVisibility below is what shows
            // the shape bar in that case. Otherwise the posted check also runs onClickFiveMenu,
            // which hides the other bars.
            RadioButton btn = $(R.id.btn_beauty_shape);
            btn.post(() -> btn.setChecked(true));
            mBarFaceShape.setVisibility(View.VISIBLE);
        }
    }

    private RadioButton rbFiveSenses;
    private RadioButton rbBeauty;

    /**
     * Shared by the close button and onBackPressed; there is no null check here, unlike
     * modifyParameter.
     */
    private void sureClick() {
        mCallBack.onSure();
    }

    private Callback mCallBack;

    public void setCallback(Callback callBack) {
        mCallBack = callBack;
    }

    /**
     * Looks up views under the inflated root and returns a plain View, so callers cast to the
     * widget type they expect.
     */
    private View byId(int id) {
        return mRoot.findViewById(id);
    }

    /**
     * A single bar serves five effects. Which effect it edits is decided by the setSelected flag
     * on the five labels, not by separate state, so exactly one label has to stay selected for
     * drags to land anywhere.
     */
    private ExtSeekBar2 mSbBeauty;
    private TextView mBeautify, mWhitening, mRuddy, mBigEyes, mFaceLift;

    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    private void initBeauty() {
        mBeautify = (TextView) byId(R.id.btn_beauty);
        mWhitening = (TextView) byId(R.id.btn_whitening);
        mRuddy = (TextView) byId(R.id.btn_ruddy);
        mBigEyes = (TextView) byId(R.id.btn_bigeyes);
        mFaceLift = (TextView) byId(R.id.btn_facelift);

        mSbBeauty = (ExtSeekBar2) byId(R.id.sb_beauty);
        mSbBeauty.setHidePrompt();
        // Each label selects itself, deselects the other four and moves the bar to its stored
        // value times the bar max. For example, 0.4 on a max of 100 gives progress 40. The
        // progress is set in code, so the change listener sees fromUser false and writes nothing
        // back.
        mBeautify.setOnClickListener(view -> {
            mBeautify.setSelected(true);
            mWhitening.setSelected(false);
            mRuddy.setSelected(false);
            mFaceLift.setSelected(false);
            mBigEyes.setSelected(false);
            mSbBeauty.setProgress((int) (mViewModel.getLiveBeauty().getValue() * mSbBeauty.getMax()));
        });
        mWhitening.setOnClickListener(view -> {
            mBeautify.setSelected(false);
            mWhitening.setSelected(true);
            mRuddy.setSelected(false);
            mFaceLift.setSelected(false);
            mBigEyes.setSelected(false);
            // Whitening is read from the view model's LiveData, like beauty and ruddy, while the
            // big-eyes and face-lift labels read from mBeautyFaceInfo.
            mSbBeauty.setProgress((int) (mViewModel.getLiveWhitening().getValue() * mSbBeauty.getMax()));
        });
        mRuddy.setOnClickListener(view -> {
            mBeautify.setSelected(false);
            mWhitening.setSelected(false);
            mRuddy.setSelected(true);
            mFaceLift.setSelected(false);
            mBigEyes.setSelected(false);
            mSbBeauty.setProgress((int) (mViewModel.getLiveRuddy().getValue() * mSbBeauty.getMax()));
        });
        mBigEyes.setOnClickListener(view -> {
            mBeautify.setSelected(false);
            mWhitening.setSelected(false);
            mRuddy.setSelected(false);
            mFaceLift.setSelected(false);
            mBigEyes.setSelected(true);
            // Big eyes and face lift live in the face object rather than the view model, so their
            // bar position comes from getValueEyes and getValueFace.
            mSbBeauty.setProgress((int) (mBeautyFaceInfo.getValueEyes() * mSbBeauty.getMax()));
        });
        mFaceLift.setOnClickListener(view -> {
            mBeautify.setSelected(false);
            mWhitening.setSelected(false);
            mRuddy.setSelected(false);
            mFaceLift.setSelected(true);
            mBigEyes.setSelected(false);
            mSbBeauty.setProgress((int) (mBeautyFaceInfo.getValueFace() * mSbBeauty.getMax()));
        });


        //重置
        byId(R.id.btnReset).setOnClickListener(view -> {
            // Reset clears the shared bar, both reset groups of the face object and the three
            // LiveData values. It passes null to both RecorderCore face-adjustment calls, pushes
            // the cleared object to the model and notifies the callback. recoverFive then moves
            // the fourteen feature bars to match the cleared values.
            mSbBeauty.setProgress(0);
            mBeautyFaceInfo.resetFiveSenses();
            mBeautyFaceInfo.resetFace();
            RecorderCore.enableFaceAdjustment(null);
            RecorderCore.enableFaceAdjustmentExtra(null);
            if (mModel != null) mModel.setFaceParam(mBeautyFaceInfo);
            beauty(0, 0, 0);
            modifyParameter();
            recoverFive();
        });
        mSbBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch) {
                    // Progress is scaled to the range 0 to 1; adding 0.0f makes the division
                    // floating point. For example, 75 on a max of 100 gives 0.75, whereas integer
                    // division would give 0 everywhere below the max.
                    float value = progress / (seekBar.getMax() + 0.0f);
                    // Big eyes and face lift are stored in the face object and pushed to
                    // BeautyModel only; the onChange callback is not invoked for them. The three
                    // other effects go to the view model instead.
                    if (mBigEyes.isSelected()) {
                        mBeautyFaceInfo.setValueEyes(value);
                        if (mModel != null) mModel.setFaceParam(mBeautyFaceInfo);
                    } else if (mFaceLift.isSelected()) {
                        mBeautyFaceInfo.setValueFace(value);
                        if (mModel != null) mModel.setFaceParam(mBeautyFaceInfo);
                    } else {
                        if (mBeautify.isSelected()) {
                            // postValue delivers on the main thread later, so reading
                            // getLiveBeauty().getValue() right after this can still return the
                            // previous value.
                            mViewModel.getLiveBeauty().postValue(value);
                        } else if (mWhitening.isSelected()) {
                            mViewModel.getLiveWhitening().postValue(value);
                        } else if (mRuddy.isSelected()) {
                            mViewModel.getLiveRuddy().postValue(value);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opens with the beauty label selected and the bar showing its current value, so a drag
        // before any label is tapped edits beauty.
        mBeautify.setSelected(true);
        mWhitening.setSelected(false);
        mRuddy.setSelected(false);
        mFaceLift.setSelected(false);
        mBigEyes.setSelected(false);
        mSbBeauty.setProgress((int) (mViewModel.getLiveBeauty().getValue() * mSbBeauty.getMax()));
    }

    /**
     * Fourteen centred sliders for facial features; each listener below maps its progress to a
     * signed value around LEFT_VALUE and writes one field of mBeautyFaceInfo.
     */
    private ExtSeekBar3 mBarFaceShape, mBarChinW, mBarChinH, mBarForehead, mBarNoseWidth,
            mBarNoseHeight, mBarSmile, mBarEyeTilt, mBarEyeDistance, mBarEyeWidth, mBarEyeHeight,
            mBarMouthUpper, mBarMouthLower, mBarMouthWidth;

    /**
     * Fraction of a bar's max treated as the neutral point; with max 100 the neutral progress is
     * 50. The listeners and recoverFive both derive their midpoint from it.
     */
    private static final float LEFT_VALUE = 0.5f;

    @SuppressLint("ClickableViewAccessibility")
    private void initFiveView() {
        mBarFaceShape = $(R.id.bar_face_shape);
        mBarChinW = $(R.id.bar_chin_w);
        mBarChinH = $(R.id.bar_chin_h);
        mBarForehead = $(R.id.bar_forehead);
        mBarNoseWidth = $(R.id.bar_nose_w);
        mBarNoseHeight = $(R.id.bar_nose_h);
        mBarSmile = $(R.id.bar_smile);
        mBarEyeTilt = $(R.id.eye_tilt);
        mBarEyeDistance = $(R.id.eye_distance);
        mBarEyeWidth = $(R.id.eye_size_w);
        mBarEyeHeight = $(R.id.eye_size_h);
        mBarMouthUpper = $(R.id.mouth_upper);
        mBarMouthLower = $(R.id.mouth_lower);
        mBarMouthWidth = $(R.id.mouth_width);

        mBarFaceShape.setLeftValue(LEFT_VALUE);
        mBarChinW.setLeftValue(LEFT_VALUE);
        mBarChinH.setLeftValue(LEFT_VALUE);
        mBarForehead.setLeftValue(LEFT_VALUE);
        mBarNoseWidth.setLeftValue(LEFT_VALUE);
        mBarNoseHeight.setLeftValue(LEFT_VALUE);
        mBarSmile.setLeftValue(LEFT_VALUE);
        mBarEyeTilt.setLeftValue(LEFT_VALUE);
        mBarEyeDistance.setLeftValue(LEFT_VALUE);
        mBarEyeWidth.setLeftValue(LEFT_VALUE);
        mBarEyeHeight.setLeftValue(LEFT_VALUE);
        mBarMouthUpper.setLeftValue(LEFT_VALUE);
        mBarMouthLower.setLeftValue(LEFT_VALUE);
        mBarMouthWidth.setLeftValue(LEFT_VALUE);

        // Each half of the bar is scaled on its own: above the midpoint the result runs up to 1,
        // and at or below it the result runs down to -1. With max 100 the midpoint is 50, so
        // progress 80 gives 0.6, progress 20 gives -0.6 and 50 gives 0.
        mBarFaceShape.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                // The isTouch check keeps recoverFive's setProgress calls from being written back
                // into the face object and re-sent to the callback.
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setFaceLift(value);
                    // Feature changes are reported only through the callback; unlike the big-eyes
                    // path, nothing here calls mModel.setFaceParam.
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same centred mapping, stored by setChinWidth. With a max of 200, the midpoint is 100 and
        // progress 150 gives 0.5.
        mBarChinW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setChinWidth(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Same mapping for chin height; progress 0 always gives -1 and progress equal to the max
        // gives 1, whatever the max is.
        mBarChinH.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setChinHeight(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Forehead uses the same mapping, but no menu id in onClickFiveMenu makes this bar
        // visible.
        mBarForehead.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setForehead(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Nose width; with max 100, progress 51 is the first step above neutral and gives 0.02.
        mBarNoseWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setNoseWidth(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Nose height; with max 100, progress 49 gives -0.02 through the lower-half branch.
        mBarNoseHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setNoseHeight(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Smile uses the same signed mapping and reports the whole face object through
        // modifyParameter.
        mBarSmile.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setSmile(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Eye tilt; a bar released exactly at the midpoint stores 0, because progress equal to mid
        // takes the lower branch and gives 0.
        mBarEyeTilt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setEyeTilt(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Eye distance is stored by setEyeDistance and reported on every touched progress step,
        // not only when the drag stops; the start and stop hooks are empty.
        mBarEyeDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setEyeDistance(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Eye width, with the same two-half scaling into the range -1 to 1.
        mBarEyeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setEyeWidth(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Eye height, with the same two-half scaling into the range -1 to 1.
        mBarEyeHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setEyeHeight(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Upper mouth value, mapped the same way before setMouthUpper.
        mBarMouthUpper.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setMouthUpper(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Lower mouth value, mapped the same way before setMouthLower.
        mBarMouthLower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setMouthLower(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Mouth width; this is the last feature bar, and every one of them needs a listener
        // registered before recoverFive runs so that later user drags are captured.
        mBarMouthWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                if (isTouch && mBeautyFaceInfo != null) {
                    float mid = LEFT_VALUE * seekBar.getMax();

                    float value;
                    if (progress > mid) {
                        value = (progress - mid) / (seekBar.getMax() - mid);
                    } else {
                        value = (progress - mid) / mid;
                    }
                    mBeautyFaceInfo.setMouthWidth(value);
                    modifyParameter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Places all fourteen bars from the face object chosen in onViewCreated, so the panel
        // opens showing the stored feature values.
        recoverFive();
    }

    /**
     * 恢复五官参数
     */
    private void recoverFive() {
        // Returns early before initFiveView has run. Only mBarChinH is checked, which relies on
        // all fourteen bars being assigned together in initFiveView.
        if (mBarChinH == null || mBeautyFaceInfo == null) {
            return;
        }
        // One midpoint, taken from the face-shape bar's max, is used for all fourteen bars, while
        // each listener computes its own from its bar. The positions therefore match the listeners
        // only when every bar has the same max.
        float mid = LEFT_VALUE * mBarFaceShape.getMax();

        // Inverse of the listener mapping. With max 100 and midpoint 50, a value of 0.6 gives
        // 0.6*50+50 = 80 and -0.6 gives 20. The int cast truncates, so 0.33 gives 66.5 and then
        // 66, and a round trip can drift by one step.
        if (mBeautyFaceInfo.getFaceLift() >= 0) {
            mBarFaceShape.setProgress((int) (mBeautyFaceInfo.getFaceLift() * (mBarFaceShape.getMax() - mid) + mid));
        } else {
            mBarFaceShape.setProgress((int) (mBeautyFaceInfo.getFaceLift() * mid + mid));
        }

        if (mBeautyFaceInfo.getChinWidth() >= 0) {
            mBarChinW.setProgress((int) (mBeautyFaceInfo.getChinWidth() * (mBarChinW.getMax() - mid) + mid));
        } else {
            mBarChinW.setProgress((int) (mBeautyFaceInfo.getChinWidth() * mid + mid));
        }

        if (mBeautyFaceInfo.getChinHeight() >= 0) {
            mBarChinH.setProgress((int) (mBeautyFaceInfo.getChinHeight() * (mBarChinH.getMax() - mid) + mid));
        } else {
            mBarChinH.setProgress((int) (mBeautyFaceInfo.getChinHeight() * mid + mid));
        }

        if (mBeautyFaceInfo.getForehead() >= 0) {
            mBarForehead.setProgress((int) (mBeautyFaceInfo.getForehead() * (mBarForehead.getMax() - mid) + mid));
        } else {
            mBarForehead.setProgress((int) (mBeautyFaceInfo.getForehead() * mid + mid));
        }

        if (mBeautyFaceInfo.getNoseWidth() >= 0) {
            mBarNoseWidth.setProgress((int) (mBeautyFaceInfo.getNoseWidth() * (mBarNoseWidth.getMax() - mid) + mid));
        } else {
            mBarNoseWidth.setProgress((int) (mBeautyFaceInfo.getNoseWidth() * mid + mid));
        }

        if (mBeautyFaceInfo.getNoseHeight() >= 0) {
            mBarNoseHeight.setProgress((int) (mBeautyFaceInfo.getNoseHeight() * (mBarNoseHeight.getMax() - mid) + mid));
        } else {
            mBarNoseHeight.setProgress((int) (mBeautyFaceInfo.getNoseHeight() * mid + mid));
        }

        if (mBeautyFaceInfo.getSmile() >= 0) {
            mBarSmile.setProgress((int) (mBeautyFaceInfo.getSmile() * (mBarSmile.getMax() - mid) + mid));
        } else {
            mBarSmile.setProgress((int) (mBeautyFaceInfo.getSmile() * mid + mid));
        }

        if (mBeautyFaceInfo.getEyeTilt() >= 0) {
            mBarEyeTilt.setProgress((int) (mBeautyFaceInfo.getEyeTilt() * (mBarEyeTilt.getMax() - mid) + mid));
        } else {
            mBarEyeTilt.setProgress((int) (mBeautyFaceInfo.getEyeTilt() * mid + mid));
        }

        if (mBeautyFaceInfo.getEyeDistance() >= 0) {
            mBarEyeDistance.setProgress((int) (mBeautyFaceInfo.getEyeDistance() * (mBarEyeDistance.getMax() - mid) + mid));
        } else {
            mBarEyeDistance.setProgress((int) (mBeautyFaceInfo.getEyeDistance() * mid + mid));
        }

        if (mBeautyFaceInfo.getEyeWidth() >= 0) {
            mBarEyeWidth.setProgress((int) (mBeautyFaceInfo.getEyeWidth() * (mBarEyeWidth.getMax() - mid) + mid));
        } else {
            mBarEyeWidth.setProgress((int) (mBeautyFaceInfo.getEyeWidth() * mid + mid));
        }

        if (mBeautyFaceInfo.getEyeHeight() >= 0) {
            mBarEyeHeight.setProgress((int) (mBeautyFaceInfo.getEyeHeight() * (mBarEyeHeight.getMax() - mid) + mid));
        } else {
            mBarEyeHeight.setProgress((int) (mBeautyFaceInfo.getEyeHeight() * mid + mid));
        }

        if (mBeautyFaceInfo.getMouthUpper() >= 0) {
            mBarMouthUpper.setProgress((int) (mBeautyFaceInfo.getMouthUpper() * (mBarMouthUpper.getMax() - mid) + mid));
        } else {
            mBarMouthUpper.setProgress((int) (mBeautyFaceInfo.getMouthUpper() * mid + mid));
        }

        if (mBeautyFaceInfo.getMouthLower() >= 0) {
            mBarMouthLower.setProgress((int) (mBeautyFaceInfo.getMouthLower() * (mBarMouthLower.getMax() - mid) + mid));
        } else {
            mBarMouthLower.setProgress((int) (mBeautyFaceInfo.getMouthLower() * mid + mid));
        }

        if (mBeautyFaceInfo.getMouthWidth() >= 0) {
            mBarMouthWidth.setProgress((int) (mBeautyFaceInfo.getMouthWidth() * (mBarMouthWidth.getMax() - mid) + mid));
        } else {
            mBarMouthWidth.setProgress((int) (mBeautyFaceInfo.getMouthWidth() * mid + mid));
        }
    }

    /**
     * Sends the fragment's own face object, which is the host's instance when getFace supplied
     * one, so the callback receives the same reference rather than a new object. Does nothing if
     * no callback is set.
     */
    private void modifyParameter() {
        if (mCallBack != null) {
            mCallBack.onChange(mBeautyFaceInfo);
        }
    }

    /**
     * getFace is read once, in onViewCreated, to pick the object to edit; onChange follows
     * feature-bar edits, reset and both compare phases; onSure follows the close button and a back
     * press while visible.
     */
    public interface Callback {
        BeautyFaceInfo getFace();

        void onChange(BeautyFaceInfo info);

        void onSure();
    }

    /**
     * Hold the three LiveData values between the compare button's press and release; they are
     * unboxed from getValue when saved.
     */
    private float mTempBeautify, mTempWhitening, mTempRuddy;

    /**
     * Writes all three view-model effects at once through postValue, so observers receive them
     * asynchronously on the main thread.
     */
    private void beauty(float beautify, float whitening, float ruddy) {
        mViewModel.getLiveBeauty().postValue(beautify);
        mViewModel.getLiveWhitening().postValue(whitening);
        mViewModel.getLiveRuddy().postValue(ruddy);
    }

    @Override
    public int onBackPressed() {
        // While the panel is visible, back confirms through the callback and returns 1 instead of
        // the base result; otherwise the base class decides.
        if (isVisible()) {
            sureClick();
            return 1;
        }
        return super.onBackPressed();
    }
}
