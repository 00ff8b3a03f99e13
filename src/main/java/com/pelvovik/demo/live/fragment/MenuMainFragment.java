/*
 * Drives the live room's front menu by binding its buttons to a shared LiveRoomViewModel and
 * passing user actions to the hosting activity through LiveMenuListener. initView first gets the
 * view model, whose observers refresh the music label and the recording controls. It then wires
 * the camera, picture-in-picture, segment, filter, beauty and recorder buttons. Camera clicks flip
 * the view model's camera state and disable or ignore the camera-dependent buttons while the
 * camera is closed. showModel and onBackPressed switch the whole menu between hidden and shown,
 * and back is routed to the recorder action while RecorderCore reports recording.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.demo.live.listener.LiveMenuListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.recorder.api.RecorderCore;

/**
 * 前置主菜单
 */
public class MenuMainFragment extends BaseFragment {
    private TextView mTvMusic;
    private View mTvMusicClose;
    private ImageView mIvCancel;
    private ScrollView mSvMore;
    /**
     * Set in onAttach only when the attached context implements LiveMenuListener, and stays null
     * otherwise; initView registers most click listeners only when it is non-null.
     */
    private LiveMenuListener mListener;
    /**
     * mIvCamera turns the camera off and on, and its top drawable shows which state is current.
     */
    private TextView mTvPip, mIvCamera;//画中画
    private TextView mTvSegment;//抠图
    private TextView mTvFilter;//滤镜
    private TextView mTvBeauty;//美颜
    private TextView mTvSwitch;//切换摄像头

    /**
     * Scoped to the activity when one is available, so fragments that request LiveRoomViewModel
     * from the same activity share this instance and its state.
     */
    private LiveRoomViewModel mViewModel;
    private TextView mTvRecorder;//录屏
    private RelativeLayout mRlRecorder;
    private Button mBtnDelete, mBtnRecord, mBtnSure;
    private RelativeLayout mRlRecorderShow;
    private TextView mTvFps, mTvDuration;

    public static MenuMainFragment newInstance() {
        return new MenuMainFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LiveMenuListener) {
            mListener = (LiveMenuListener) context;
        }
    }

    @Override
    public void initView(View view) {
        // Must run before the lookups below, because the picture-in-picture setup reads mViewModel
        // straight away.
        initViewModel(getActivity());
        mTvMusic = $(R.id.tv_music);
        mTvMusicClose = $(R.id.tvClearSound);
        mIvCancel = $(R.id.menu_cancel);
        mSvMore = $(R.id.sv_menu);
        $(R.id.menu_hide).setOnClickListener(v -> {
            showModel(true);
        });
        mTvPip = $(R.id.menu_pip);
        // Picture-in-picture shows as selected whenever the camera view is not full screen, and
        // the click handler re-reads that flag after switchCameraSize toggles it.
        mTvPip.setSelected(!mViewModel.isFullScreen());
        mTvPip.setOnClickListener(v -> {
            mViewModel.switchCameraSize();
            mTvPip.setSelected(!mViewModel.isFullScreen());
            mListener.onHideMenu();
        });

        mTvSegment = $(R.id.menu_segment);
        mTvSegment.setSelected(true);

        //关闭摄像头
        mIvCamera = $(R.id.iv_camera);
        mIvCamera.setOnClickListener(v -> {
            // isClose is the new state, the opposite of the current one: with the camera open
            // (false) a click gives true, closes the camera and disables the five camera-dependent
            // buttons.
            boolean isClose = !mViewModel.isCloseCamera();
            mViewModel.setCamera(isClose);
            mTvSwitch.setEnabled(!isClose);
            mTvFilter.setEnabled(!isClose);
            mTvBeauty.setEnabled(!isClose);
            mTvPip.setEnabled(!isClose);
            mTvSegment.setEnabled(!isClose);
            if (isClose) {
                Drawable close = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_live_room_camera_close, null);
                if (null != close) {
                    // setCompoundDrawables draws with the drawable's own bounds, so without
                    // setBounds the icon would have zero size.
                    close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
                }
                mIvCamera.setCompoundDrawables(null, close, null, null);
            } else {
                Drawable open = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_live_room_camera_open, null);
                if (null != open) {
                    open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight());
                }
                mIvCamera.setCompoundDrawables(null, open, null, null);
            }
        });
        //切换摄像头
        mTvSwitch = $(R.id.menu_switch);
        mTvFilter = $(R.id.menu_filter);
        mTvBeauty = $(R.id.menu_beauty);

        if (mListener != null) {
            mIvCancel.setOnClickListener(v -> {
                mListener.onCancel();
            });
            mTvSegment.setOnClickListener(v -> {
                mListener.onSegment();
            });

            mTvSwitch.setOnClickListener(v -> {
                // Ignored while the camera is closed; otherwise MSG_SWITCH is queued to arrive
                // 5000 ms later.
                if (!mViewModel.isCloseCamera()) {
                    mListener.onSwitchCamera();
                    mHandler.sendEmptyMessageDelayed(MSG_SWITCH, 5000);
                }
            });

            mTvFilter.setOnClickListener(v -> {
                if (!mViewModel.isCloseCamera()) {
                    mListener.onFilter();
                }
            });

            mTvBeauty.setOnClickListener(v -> {
                if (!mViewModel.isCloseCamera()) {
                    mListener.onBeauty();
                }
            });

            $(R.id.menu_background).setOnClickListener(v -> {
                mListener.onBackground();
            });
            $(R.id.menu_subtitle).setOnClickListener(v -> {
                mListener.onSubtitle();
            });
            mTvMusic.setOnClickListener(v -> {
                mListener.onMusic();
            });
            mTvMusicClose.setOnClickListener(v -> {
                // Music is cleared only when a track is currently set.
                if (mViewModel.getLiveRoomData().getMusic() != null) {
                    mViewModel.setMusicInfo(null, null);
                }
            });

        }
        // The segment button mirrors the view model's segment flag, but while the camera is closed
        // its selection is left as it was.
        mViewModel.getSegmentLiveData().observe(this, isShow -> {
            if (!mViewModel.isCloseCamera()) {
                mTvSegment.setSelected(isShow);
            }
        });

        initRecorder();
    }

    private void initViewModel(FragmentActivity activity) {
        // With no activity it falls back to fragment scope, and the instance is then not shared
        // with other fragments.
        mViewModel = new ViewModelProvider(activity == null ? this : activity, new ViewModelProvider.NewInstanceFactory()).get(LiveRoomViewModel.class);
        mViewModel.getStatueLiveData().observe(this, status -> {
            if (null != mTvMusic) {
                // Only the "music" status refreshes the label: with no track it shows the default
                // text and icon and hides the clear button; with a track it shows the track name
                // without an icon and shows the clear button.
                if ("music".equals(status)) {
                    SoundInfo music = mViewModel.getLiveRoomData().getMusic();
                    if (music == null) {
                        mTvMusic.setText(R.string.vemultitrack_select_music);
                        mTvMusic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_room_select_music, 0, 0, 0);
                        mTvMusicClose.setVisibility(View.GONE);
                    } else {
                        mTvMusicClose.setVisibility(View.VISIBLE);
                        mTvMusic.setText(music.getName());
                        mTvMusic.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        });

        // The recording count decides, through showDelete, whether the delete, confirm and info
        // views appear.
        mViewModel.getRecorderData().observe(this, count -> {
            showDelete((int) count);
        });
        mViewModel.getRecorderStatueData().observe(this, status -> {
            // Status 2 only refreshes the duration and fps text; any other status redraws the
            // record button from RecorderCore.isRecording().
            if (status == 2) {
                mTvDuration.setText(mViewModel.getRecorderDuration());
                mTvFps.setText(mViewModel.getFps());
            } else {
                recorderUi(RecorderCore.isRecording());
            }
        });
    }

    public static final int MSG_SWITCH = 101;
    /**
     * The double-tap hint is shown only the first time the menu is hidden by this fragment
     * instance.
     */
    private boolean mIsToast = true;
    /**
     * Bound to the looper of the thread that builds the fragment; onDestroyView removes any
     * pending messages.
     */
    private final Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SWITCH:
                    mViewModel.isCloseCamera();
                    break;
            }
            return false;
        }
    });

    /**
     * 录屏
     */
    private void initRecorder() {
            /*录屏*/
        mTvRecorder = $(R.id.menu_recorder);
        mRlRecorder = $(R.id.rlRecord);
        mBtnDelete = $(R.id.btnDelete);
        mBtnRecord = $(R.id.btnRecord);
        mBtnSure = $(R.id.btnSure);
        mRlRecorderShow = $(R.id.rlRecordShow);
        mTvFps = $(R.id.tvFps);
        mTvDuration = $(R.id.tvRecorderDuration);

        // Starts selected; each click toggles the record button between VISIBLE and INVISIBLE
        // (which keeps its layout space), and keeps this selection and mTvPip's selection in step
        // with that visibility.
        mTvRecorder.setSelected(true);
        mTvRecorder.setOnClickListener(v -> {
            if (mBtnRecord.getVisibility() == View.VISIBLE) {
                mBtnRecord.setVisibility(View.INVISIBLE);
                mTvRecorder.setSelected(false);
            } else {
                mBtnRecord.setVisibility(View.VISIBLE);
                mTvRecorder.setSelected(true);
            }
            mTvPip.setSelected(mBtnRecord.getVisibility() == View.VISIBLE);
        });

        mBtnDelete.setOnClickListener(v -> {//删除录制
            mViewModel.deleteRecorder();
        });

        mBtnSure.setOnClickListener(v -> {
            mListener.onExport();
        });
        mBtnRecord.setOnClickListener(v -> {
            mListener.onRecorder();
        });

    }

    /**
     * When recording, showDelete(0) first hides delete, confirm and the info row, and the next
     * lines then show the info row again with the stop icon; reversing the order would leave the
     * info row hidden.
     */
    private void recorderUi(boolean is) {
        if (is) {
            showDelete(0);
            mBtnRecord.setBackgroundResource(R.drawable.btn_shutter_stop_record);
            mRlRecorderShow.setVisibility(View.VISIBLE);
        } else {
            mBtnRecord.setBackgroundResource(R.drawable.btn_record_n);
        }
    }

    private void showDelete(int count) {
        // A positive count shows delete, confirm and the duration/fps row with fresh values; zero
        // or a negative count hides all three.
        if (count > 0) {
            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnSure.setVisibility(View.VISIBLE);
            mRlRecorderShow.setVisibility(View.VISIBLE);
            mTvDuration.setText(mViewModel.getRecorderDuration());
            mTvFps.setText(mViewModel.getFps());
        } else {
            mBtnDelete.setVisibility(View.GONE);
            mBtnSure.setVisibility(View.GONE);
            mRlRecorderShow.setVisibility(View.GONE);
        }
    }


    /**
     * Hiding collapses the menu scroll area, music label, cancel, camera and recorder views and
     * tells the listener; showing restores the same five views.
     */
    public void showModel(boolean isHide) {
        if (isHide) {
            mSvMore.setVisibility(View.GONE);
            mTvMusic.setVisibility(View.GONE);
            mIvCancel.setVisibility(View.GONE);
            mIvCamera.setVisibility(View.GONE);
            mRlRecorder.setVisibility(View.GONE);
            mListener.onHideMenu();
            if (mIsToast) {
                mIsToast = false;
                SysAlertDialog.showAutoHideDialog(getContext(), null, getString(R.string.vemultitrack_double_prompt), Toast.LENGTH_SHORT);
            }
        } else {
            mSvMore.setVisibility(View.VISIBLE);
            mTvMusic.setVisibility(View.VISIBLE);
            mIvCancel.setVisibility(View.VISIBLE);
            mIvCamera.setVisibility(View.VISIBLE);
            mRlRecorder.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShow() {
        // Reports false before the views are bound, as well as when the menu is hidden.
        return null != mSvMore && mSvMore.getVisibility() != View.GONE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_menu;
    }

    @Override
    public int onBackPressed() {
        // A hidden menu is shown again and the press is consumed with 0, before the recording
        // check is reached.
        if (mSvMore.getVisibility() == View.GONE) {
            showModel(false);
            return 0;
        }
        // While recording, back goes to the listener's recorder action instead of leaving.
        if (RecorderCore.isRecording()) {
            mListener.onRecorder();
            return 0;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any MSG_SWITCH still queued so it is not handled after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
