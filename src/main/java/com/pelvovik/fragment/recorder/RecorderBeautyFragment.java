/*
 * Backs the recording screen's beauty panel, which has two modes switched by the tv_beauty and
 * tv_five tabs. In skin mode one shared slider edits whichever of six values mStatus selects, and
 * the value is pushed out through changeFilter or changeFive. In shape mode fourteen separate
 * ExtSeekBar3 sliders each map their position to a signed value in mBeautyFaceInfo, and every user
 * move calls changeFive. While any slider is being dragged, the OnBeautyListener is told to pause
 * video, and it is told to resume on release. The host Context must implement
 * OnRecorderFragmentListener, and setBeautyListener must be called, or slider changes reach no
 * one.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.ui.ExtSeekBar3;
import com.alvaza.models.VisualFilterConfig;

/**
 * 录制页面的美颜
 */
public class RecorderBeautyFragment extends BaseFragment {
    /**
     * The one slider shared by all six skin values; what it edits depends on mStatus, and its
     * position is reloaded from the stored field whenever mStatus changes.
     */
    private ExtSeekBar3 mSbDegree;
    /**
     * Taken from the host Context in onAttach; setIsBeauty changes no views while it is null.
     */
    private OnRecorderFragmentListener mListener;
    /**
     * Receives every beauty change and the pause/resume calls; stays null until setBeautyListener
     * runs, and each push checks for null, so until then changes are only stored here.
     */
    private OnBeautyListener mBeautyListener;
    private int mStatus = 1;  //美颜的状态 1 磨皮 2美白 3红润 4 细节 ，5 大眼 6 瘦脸
    private float mBeauty;    //美颜的程度 0-1
    private float mWhitening; //美白的程度 0-1
    private float mRuddy;     //红润的程度 0-1
    private float mDetail;    //细节  -0.5-0.5
    /**
     * Set from the shared slider as progress / max, so it lies in 0..1, and it is sent through
     * changeFive rather than changeFilter.
     */
    private float mBigEyes;   //大眼
    /**
     * Filled the same way as mBigEyes and also sent through changeFive; the shape-mode face slider
     * writes to mBeautyFaceInfo instead, not to this field.
     */
    private float mFaceLift;  //瘦脸
    /**
     * Created lazily by getNewConfig and then reused, so every onBeauty call receives this same
     * object.
     */
    private VisualFilterConfig.SkinBeauty mSkinBeauty;  //美颜参数
    private boolean mIsBeauty;  //是否是美颜
    /**
     * Holds the fourteen shape values, each in -1..1 as produced by the slider listeners;
     * recoverFive reads it back to position the sliders.
     */
    private BeautyFaceInfo mBeautyFaceInfo = new BeautyFaceInfo();//定义五官的美颜bean对象
    private TextView mContrast;      //对比
    private TextView mName;
    private TextView mBtnBeauty;
    private TextView mBtnFive;
    //五官美型
    private ExtSeekBar3 mBarFaceShape, mBarChinW, mBarChinH, mBarForehead, mBarNoseWidth, mBarNoseHeight, mBarSmile;
    private ExtSeekBar3 mBarEyeTilt, mBarEyeDistance, mBarEyeWidth, mBarEyeHeight, mBarMouthUpper, mBarMouthLower, mBarMouthWidth;

    /**
     * Fraction of a shape slider's range that counts as neutral (zero); with max 100 the neutral
     * point is progress 50.
     */
    private static final float LEFT_VALUE = 0.5f; //左边的原始值

    public static RecorderBeautyFragment newInstance() {
        return new RecorderBeautyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recorder_beauty;
    }

    /**
     * The cast throws ClassCastException when the host Context does not implement
     * OnRecorderFragmentListener, so the host must implement it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnRecorderFragmentListener) context;
    }

    /**
     * Order matters here: the shared slider and the mode buttons are wired first, initFiveView
     * then binds the fourteen shape sliders, and only after that does setIsBeauty(true) run,
     * because setIsBeauty(false) and onClickFiveMenu both dereference those sliders.
     */
    @Override
    public void initView(View view) {
        mName = $(R.id.tvTitle);
        mContrast = $(R.id.btnContrast);
        mBtnBeauty = $(R.id.tv_beauty);
        mBtnFive = $(R.id.tv_five);

        // Both tabs go through setIsBeauty, which swaps the visible panels and, for skin mode,
        // resets mStatus to 1.
        mBtnBeauty.setOnClickListener(v -> setIsBeauty(true));
        mBtnFive.setOnClickListener(v -> setIsBeauty(false));

        mContrast.setOnClickListener(v -> {

        });

        // The confirm button shares the back path, so both end in mListener.onSure().
        $(R.id.iv_sure).setOnClickListener(v -> {
            onBackPressed();
        });

        // Made visible explicitly; the layout's initial visibility for this view is not relied on.
        mSbDegree = $(R.id.seekbar);
        mSbDegree.setVisibility(View.VISIBLE);
        mSbDegree.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls made by this class report fromUser false, so switching mode,
                // resetting or restoring a position never recomputes a value or pushes to the
                // listener.
                if (fromUser) {
                    // Normalizes to 0..1; with max 100, progress 30 gives 0.3. Adding 0.0f forces
                    // float division, which integer division would otherwise round down to 0.
                    float value = progress / (seekBar.getMax() + 0.0f);
                    if (mStatus == 1) {
                        mBeauty = value;
                    } else if (mStatus == 2) {
                        mWhitening = value;
                    } else if (mStatus == 3) {
                        mRuddy = value;
                    } else if (mStatus == 4) {
                        // Detail is centred on zero: with max 100, progress 30 gives 0.3 - 0.5 =
                        // -0.2, so the slider covers -0.5..0.5.
                        mDetail = (value - 0.5f);
                    } else if (mStatus == 5) {
                        mBigEyes = value;
                    } else if (mStatus == 6) {
                        mFaceLift = value;
                    }
                    // Big eyes and face lift go to onFiveSense; the other four values go to
                    // onBeauty as a SkinBeauty config.
                    if (mStatus == 5 || mStatus == 6)
                        changeFive();
                    else
                        changeFilter();
                }
            }

            // Dragging pauses the video, and release resumes it, so the preview does not advance
            // while a value is being chosen.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Zeroes all six skin-mode values and pushes both kinds of update; mBeautyFaceInfo and the
        // fourteen shape sliders are left as they are.
        $(R.id.iv_reset).setOnClickListener(v -> {
            mBeauty = 0;
            mWhitening = 0;
            mRuddy = 0;
            mDetail = 0;
            mBigEyes = 0;
            mFaceLift = 0;
            // fromUser is false here, so the explicit changeFilter and changeFive calls below are
            // what actually send the zeroed values.
            mSbDegree.setProgress(0);

            changeFilter();
            changeFive();
        });

        // Each mode button sets mStatus and then moves the slider to that field's stored value, so
        // one slider can show six independent values. With value 0.4 and max 100, progress becomes
        // 40.
        $(R.id.btn_beauty).setOnClickListener(v -> {
            mStatus = 1;
            mSbDegree.setProgress((int) (mBeauty * mSbDegree.getMax()));
        });

        $(R.id.btn_whitening).setOnClickListener(v -> {
            mStatus = 2;
            mSbDegree.setProgress((int) (mWhitening * mSbDegree.getMax()));
        });

        $(R.id.btn_ruddy).setOnClickListener(v -> {
            mStatus = 3;
            mSbDegree.setProgress((int) (mRuddy * mSbDegree.getMax()));
        });

        // Inverse of the detail mapping: -0.2 + 0.5 = 0.3, times 100 gives 30. The int cast
        // truncates, so a float just below a whole step lands one step lower.
        $(R.id.btn_detail).setOnClickListener(v -> {
            mStatus = 4;
            mSbDegree.setProgress((int) ((mDetail + 0.5f) * mSbDegree.getMax()));
        });

        $(R.id.btn_big_eye).setOnClickListener(v -> {
            mStatus = 5;
            mSbDegree.setProgress((int) (mBigEyes * mSbDegree.getMax()));
        });

        $(R.id.btn_face_lift).setOnClickListener(v -> {
            mStatus = 6;
            mSbDegree.setProgress((int) (mFaceLift * mSbDegree.getMax()));
        });

        // Starts in the smoothing mode, matching the radio button checked just below.
        mStatus = 1;
        RadioButton btnBeauty = $(R.id.btn_beauty);
        // Posted to the button's message queue, so the check happens after initView returns rather
        // than during it.
        btnBeauty.post(() -> {
            btnBeauty.setChecked(true);
        });

        // Also posted; it sets the slider from mBeauty once the view's queue runs.
        mSbDegree.post(() -> {
            mSbDegree.setProgress((int) (mBeauty * mSbDegree.getMax()));
        });

        // Each change of the checked button in rg_menu decides which single shape slider is shown.
        RadioGroup radioGroup = $(R.id.rg_menu);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onClickFiveMenu(checkedId);
        });

        //初始化五官数据
        initFiveView();

        // Opens in skin mode; this also sets the title and tab colours.
        setIsBeauty(true);
    }

    /**
     * 点击不同的五官美化，切换相应的seekbar
     */
    private void onClickFiveMenu(int id) {
        // Hides every shape slider first, so at most one is visible afterwards; an id that matches
        // no branch leaves all of them hidden.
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

        // Each branch pairs one radio id with its slider; adding a slider needs both a GONE line
        // above and a branch here.
        if (id == R.id.btn_beauty_shape) {
            mBarFaceShape.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_chin_width) {
            mBarChinW.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_chin_height) {
            mBarChinH.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_nose_width) {
            mBarNoseWidth.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_nose_height) {
            mBarNoseHeight.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_smile) {
            mBarSmile.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_eye_tilt) {
            mBarEyeTilt.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_eye_distance) {
            mBarEyeDistance.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_eye_width) {
            mBarEyeWidth.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_eye_height) {
            mBarEyeHeight.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_mouth_upper) {
            mBarMouthUpper.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_mouth_lower) {
            mBarMouthLower.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_mouth_width) {
            mBarMouthWidth.setVisibility(View.VISIBLE);
        }
    }

    //初始化五官的UI
    private void initFiveView() {
        // Binds the fourteen shape sliders, gives each the same neutral point and the same
        // progress-to-value mapping, and finally restores their positions from mBeautyFaceInfo.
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

        // Every shape slider gets the same LEFT_VALUE, which is also the split point that the
        // listeners and recoverFive use.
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

        // Face-shape slider; the same mapping is repeated for the other thirteen, and only the
        // BeautyFaceInfo setter differs between them.
        mBarFaceShape.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic moves from recoverFive report fromUser false, so restoring
                // positions does not write the values back or call changeFive.
                if (fromUser) {
                    // Neutral position in progress units: max 100 times 0.5 gives 50.
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    // Above neutral, the right half is scaled to 0..1: progress 75 gives (75 - 50)
                    // / (100 - 50) = 0.5, and progress 100 gives 1.
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        // At or below neutral, the left half is scaled to -1..0: progress 20 gives
                        // (20 - 50) / 50 = -0.6, and progress 50 gives 0.
                        value = (progress - splitPoint) / splitPoint;
                    }

                    // This writes the face-lift value into mBeautyFaceInfo, which is separate from
                    // the mFaceLift field edited by the shared slider; changeFive sends both.
                    mBeautyFaceInfo.setFaceLift(value);
                    changeFive();
                }
            }

            // Same pause and resume pairing as the shared slider, repeated in each of the fourteen
            // listeners.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Chin width, mapped with the same split; progress 90 with max 100 gives (90 - 50) / 50 =
        // 0.8.
        mBarChinW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }

                    // Stored, then pushed at once, so each drag step sends the whole
                    // BeautyFaceInfo again.
                    mBeautyFaceInfo.setChinWidth(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Chin height, using the same mapping; progress 0 gives (0 - 50) / 50 = -1, the lower
        // limit.
        mBarChinH.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }

                    mBeautyFaceInfo.setChinHeight(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Forehead value, using the same two-sided mapping into -1..1.
        mBarForehead.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setForehead(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Nose width; progress 60 with max 100 gives (60 - 50) / 50 = 0.2.
        mBarNoseWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setNoseWidth(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });


        // Nose height, mapped with the same split around LEFT_VALUE.
        mBarNoseHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setNoseHeight(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Smile; progress 40 with max 100 gives (40 - 50) / 50 = -0.2.
        mBarSmile.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setSmile(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Eye tilt, using the same two-sided mapping; the neutral position gives 0.
        mBarEyeTilt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setEyeTilt(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Eye distance; progress 100 gives the upper limit of 1.
        mBarEyeDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setEyeDistance(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Eye width, mapped with the same split into -1..1.
        mBarEyeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setEyeWidth(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Eye height; progress 25 with max 100 gives (25 - 50) / 50 = -0.5.
        mBarEyeHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setEyeHeight(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Upper mouth, mapped with the same split around LEFT_VALUE.
        mBarMouthUpper.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setMouthUpper(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Lower mouth; progress 70 with max 100 gives (70 - 50) / 50 = 0.4.
        mBarMouthLower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setMouthLower(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        // Mouth width, the last of the fourteen identical mappings.
        mBarMouthWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float splitPoint = seekBar.getMax() * LEFT_VALUE;
                    float value;
                    if (progress > splitPoint) {
                        value = (progress - splitPoint) / ((float) seekBar.getMax() - splitPoint);
                    } else {
                        value = (progress - splitPoint) / splitPoint;
                    }
                    mBeautyFaceInfo.setMouthWidth(value);
                    changeFive();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //暂停播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //开始播放视频
                if (null != mBeautyListener) {
                    mBeautyListener.videoStart();
                }
            }
        });

        //五官数据恢复
        recoverFive();
    }

    /**
     * 恢复五官的数据
     */
    private void recoverFive() {
        // Returns early when the sliders are not bound yet; mBarChinH is used as the marker for
        // all fourteen.
        if (mBarChinH == null || mBeautyFaceInfo == null) {
            return;
        }

        // The split is taken from the face-shape slider and reused for every slider below, so each
        // slider lands in the right place only if it has the same max as that one.
        float splitPoint = mBarFaceShape.getMax() * LEFT_VALUE;
        // Inverse of the listener mapping: 0.5 gives 0.5 * (100 - 50) + 50 = 75, and 0 also takes
        // this branch and gives 50, the neutral position.
        if (mBeautyFaceInfo.getFaceLift() >= 0)
            mBarFaceShape.setProgress((int) (mBeautyFaceInfo.getFaceLift() * ((float) mBarFaceShape.getMax() - splitPoint) + splitPoint));
        else
            mBarFaceShape.setProgress((int) (mBeautyFaceInfo.getFaceLift() * splitPoint + splitPoint));

        // Negative values take the left half: -0.6 gives -0.6 * 50 + 50 = 20. The int cast
        // truncates toward zero.
        if (mBeautyFaceInfo.getChinWidth() >= 0)
            mBarChinW.setProgress((int) (mBeautyFaceInfo.getChinWidth() * ((float) mBarChinW.getMax() - splitPoint) + splitPoint));
        else
            mBarChinW.setProgress((int) (mBeautyFaceInfo.getChinWidth() * splitPoint + splitPoint));

        // Same two-branch inverse for chin height; -1 gives 0 and 1 gives max.
        if (mBeautyFaceInfo.getChinHeight() >= 0)
            mBarChinH.setProgress((int) (mBeautyFaceInfo.getChinHeight() * ((float) mBarChinH.getMax() - splitPoint) + splitPoint));
        else
            mBarChinH.setProgress((int) (mBeautyFaceInfo.getChinHeight() * splitPoint + splitPoint));

        if (mBeautyFaceInfo.getForehead() >= 0)
            mBarForehead.setProgress((int) (mBeautyFaceInfo.getForehead() * ((float) mBarForehead.getMax() - splitPoint) + splitPoint));
        else
            mBarForehead.setProgress((int) (mBeautyFaceInfo.getForehead() * splitPoint + splitPoint));

        if (mBeautyFaceInfo.getNoseWidth() >= 0)
            mBarNoseWidth.setProgress((int) (mBeautyFaceInfo.getNoseWidth() * ((float) mBarNoseWidth.getMax() - splitPoint) + splitPoint));
        else
            mBarNoseWidth.setProgress((int) (mBeautyFaceInfo.getNoseWidth() * splitPoint + splitPoint));

        if (mBeautyFaceInfo.getNoseHeight() >= 0)
            mBarNoseHeight.setProgress((int) (mBeautyFaceInfo.getNoseHeight() * ((float) mBarNoseHeight.getMax() - splitPoint) + splitPoint));
        else
            mBarNoseHeight.setProgress((int) (mBeautyFaceInfo.getNoseHeight() * splitPoint + splitPoint));

        if (mBeautyFaceInfo.getSmile() >= 0)
            mBarSmile.setProgress((int) (mBeautyFaceInfo.getSmile() * ((float) mBarSmile.getMax() - splitPoint) + splitPoint));
        else
            mBarSmile.setProgress((int) (mBeautyFaceInfo.getSmile() * splitPoint + splitPoint));

        if (mBeautyFaceInfo.getEyeTilt() >= 0)
            mBarEyeTilt.setProgress((int) (mBeautyFaceInfo.getEyeTilt() * ((float) mBarEyeTilt.getMax() - splitPoint) + splitPoint));
        else
            mBarEyeTilt.setProgress((int) (mBeautyFaceInfo.getEyeTilt() * splitPoint + splitPoint));

        if (mBeautyFaceInfo.getEyeDistance() >= 0)
            mBarEyeDistance.setProgress((int) (mBeautyFaceInfo.getEyeDistance() * ((float) mBarEyeDistance.getMax() - splitPoint) + splitPoint));
        else
            mBarEyeDistance.setProgress((int) (mBeautyFaceInfo.getEyeDistance() * splitPoint + splitPoint));

        if (mBeautyFaceInfo.getEyeWidth() >= 0)
            mBarEyeWidth.setProgress((int) (mBeautyFaceInfo.getEyeWidth() * ((float) mBarEyeWidth.getMax() - splitPoint) + splitPoint));
        else
            mBarEyeWidth.setProgress((int) (mBeautyFaceInfo.getEyeWidth() * splitPoint + splitPoint));


        if (mBeautyFaceInfo.getEyeHeight() >= 0)
            mBarEyeHeight.setProgress((int) (mBeautyFaceInfo.getEyeHeight() * ((float) mBarEyeHeight.getMax() - splitPoint) + splitPoint));
        else
            mBarEyeHeight.setProgress((int) (mBeautyFaceInfo.getEyeHeight() * splitPoint + splitPoint));


        if (mBeautyFaceInfo.getMouthUpper() >= 0)
            mBarMouthUpper.setProgress((int) (mBeautyFaceInfo.getMouthUpper() * ((float) mBarMouthUpper.getMax() - splitPoint) + splitPoint));
        else
            mBarMouthUpper.setProgress((int) (mBeautyFaceInfo.getMouthUpper() * splitPoint + splitPoint));


        if (mBeautyFaceInfo.getMouthLower() >= 0)
            mBarMouthLower.setProgress((int) (mBeautyFaceInfo.getMouthLower() * ((float) mBarMouthLower.getMax() - splitPoint) + splitPoint));
        else
            mBarMouthLower.setProgress((int) (mBeautyFaceInfo.getMouthLower() * splitPoint + splitPoint));

        if (mBeautyFaceInfo.getMouthWidth() >= 0)
            mBarMouthWidth.setProgress((int) (mBeautyFaceInfo.getMouthWidth() * ((float) mBarMouthWidth.getMax() - splitPoint) + splitPoint));
        else
            mBarMouthWidth.setProgress((int) (mBeautyFaceInfo.getMouthWidth() * splitPoint + splitPoint));
    }

    /**
     * Notifies the host that editing is confirmed and returns 0; the returned value is not used
     * anywhere in this class.
     */
    @Override
    public int onBackPressed() {
        if (null != mListener) {
            mListener.onSure();
        }
        return 0;
    }

    /**
     * Builds the config from the four skin values (smoothing, whitening, ruddy, detail) and sends
     * it; nothing is sent while no listener is set.
     */
    private void changeFilter() {
        if (mBeautyListener != null)
            mBeautyListener.onBeauty(getNewConfig());
    }

    /**
     * Sends the big-eye and face-lift fields together with the whole BeautyFaceInfo, so a change
     * to any one shape value also resends all the others.
     */
    private void changeFive() {
        if (mBeautyListener != null)
            mBeautyListener.onFiveSense(mBigEyes, mFaceLift, mBeautyFaceInfo);
    }

    /**
     * Returns the same SkinBeauty instance on every call, updated in place, so a receiver that
     * keeps the reference sees later changes.
     */
    private VisualFilterConfig.SkinBeauty getNewConfig() {
        // The constructor is seeded with mBeauty, and the setter on the next line sets it again,
        // so creation order does not matter.
        if (mSkinBeauty == null)
            mSkinBeauty = new VisualFilterConfig.SkinBeauty(mBeauty);
        mSkinBeauty.setBeauty(mBeauty);
        mSkinBeauty.setWhitening(mWhitening);
        mSkinBeauty.setRuddy(mRuddy);
        mSkinBeauty.setBeautyDetail(mDetail);
        return mSkinBeauty;
    }

    /**
     * Swaps which menu strip and panel are visible for the chosen mode and updates the title and
     * tab colours; mListener must already be set, or the views do not change.
     */
    private void setIsBeauty(boolean isBeauty) {
        mIsBeauty = isBeauty;
        if (null != mListener) {
            if (mIsBeauty) {
                $(R.id.hsv_beauty).setVisibility(View.VISIBLE);
                $(R.id.ll_beauty).setVisibility(View.VISIBLE);
                $(R.id.ll_five).setVisibility(View.GONE);
                $(R.id.hsv_senses).setVisibility(View.GONE);

                // Going back to skin mode always returns to smoothing, whatever mode was selected
                // before, and the slider is reloaded from mBeauty.
                mStatus = 1;
                RadioButton btnBeauty = $(R.id.btn_beauty);
                btnBeauty.post(() -> {
                    btnBeauty.setChecked(true);
                });

                // Posted, so it runs after the posted check above and sets the slider from mBeauty
                // as it stands at that moment.
                mSbDegree.post(() -> {
                    mSbDegree.setProgress((int) (mBeauty * mSbDegree.getMax()));
                });

                mName.setText(R.string.edit_menu_beauty);
                mBtnBeauty.setTextColor(getResources().getColor(R.color.white));
                mBtnFive.setTextColor(getResources().getColor(R.color.fu_menu_text_color));
            } else {
                // Shape mode hides the skin strip and shows the shape strip and its slider area.
                $(R.id.hsv_beauty).setVisibility(View.GONE);
                $(R.id.ll_beauty).setVisibility(View.GONE);
                $(R.id.hsv_senses).setVisibility(View.VISIBLE);
                $(R.id.ll_five).setVisibility(View.VISIBLE);  //显示五官

                // The face-shape option is checked through a post, so the change-of-check callback
                // runs later, on the view's message queue.
                RadioButton scapular = $(R.id.btn_beauty_shape);
                scapular.post(() -> {
                    scapular.setChecked(true);
                });
                // The face-shape slider is shown directly, so it is visible at once rather than
                // only when the posted check runs.
                mBarFaceShape.setVisibility(View.VISIBLE);

                mName.setText(R.string.fu_five_senses);
                mBtnBeauty.setTextColor(getResources().getColor(R.color.fu_menu_text_color));
                mBtnFive.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * 美化
     */
    public interface OnBeautyListener {

        /**
         * 美颜模块
         */
        void onBeauty(VisualFilterConfig.SkinBeauty newConfig);

        /**
         * 美型
         *
         * @param bigEyes  大眼
         * @param faceLift 瘦脸
         * @param info     五官
         */
        void onFiveSense(float bigEyes, float faceLift, BeautyFaceInfo info);

        //暂停播放
        void videoPause();

        //开始播放
        void videoStart();
    }

    /**
     * Must be called for any slider change to take effect outside this class; passing null stops
     * updates and the pause and resume calls.
     */
    public void setBeautyListener(OnBeautyListener mBeautyListener) {
        this.mBeautyListener = mBeautyListener;
    }
}
