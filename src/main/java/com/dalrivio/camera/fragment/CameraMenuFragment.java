/*
 * Builds and drives the camera screen's control overlay: the mode tabs, the record button, the
 * speed bar and the side menu of settings, effects, music and zoom. Most taps are forwarded to the
 * CameraMenuListener, which does the camera work and calls back public methods here such as
 * setProgress, showMenu, showDeleteBtn and onDelete to update the controls. The layout depends on
 * two inputs: mUIType from the SDK camera config, and the listener's getCameraOnlyMode. Together
 * these decide which tabs, template or proportion buttons appear. setMenuListener must be called
 * before onCreateView, because several paths call the listener without a null check.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.listener.CameraMenuListener;
import com.dalrivio.camera.model.MusicData;
import com.dalrivio.camera.ui.CustomMenuView;
import com.dalrivio.camera.ui.ExtRadioGroup;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RecorderProgressViewNew;
import com.pelvovik.utils.glide.GlideUtils;
import com.dalrivio.camera.utils.PopWindCameraProportion;
import com.dalrivio.camera.utils.PopWindCameraWhiteBalance;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import java.util.ArrayList;
import java.util.List;

public class CameraMenuFragment extends BaseFragment {
    private CameraMenuListener mMenuListener;

    /**
     * Selected capture mode. It is passed to CustomMenuView.addMenu and setStatue. 101 is the id
     * given to the videotape tab, 102 to the photograph tab and 100 to the MV 15s tab.
     */
    private int mCurrentMenu = 101;
    /**
     * Playback speed factor sent through onSpeed. It starts at 1, which is SPEED_DEFINE index 2,
     * the normal-speed entry.
     */
    private double mCurrentSpeed = 1f;
    private RecorderProgressViewNew mBtnRecorder;
    private ImageView mIvCancel;
    private ImageView mIvAlbum;
    private ImageView mIvDelete;
    private ImageView mIvComplete;
    private TextView mTvTime;
    private ScrollView mSvMenu;
    private TextView mTvSetting;
    private TextView mTvSpeed;
    private TextView mTvCountDown;
    private TextView mTvFlashLamp;
    private TextView mTvFlip;
    private TextView mTvBeautify;
    private TextView mTvParticle;
    private TextView mTvFilter;
    private TextView mTvBalance;
    private TextView mTvProportion;
    private TextView mTvMusic;
    private TextView mTvZoom;

    /**
     * Speed factors indexed by the ExtRadioGroup item id. The ids must line up with the
     * vecamera_record_speed string array order, so index 2 (1x) counts as normal speed.
     */
    private static final double[] SPEED_DEFINE = new double[]{
            1d / 3d, 1d / 2d, 1d, 2d, 3d
    };
    private RelativeLayout rvRecorderLayout;
    private ExtRadioGroup mExtRadioGroup;
    private CustomMenuView mCustomMenuView;
    private LinearLayout aeTempletMenu;
    private ExtRoundRectSimpleDraweeView mBtnTemp;
    private View mTvMusicClose;

    /**
     * Camera UI layout variant read from the SDK camera config in onCreateView. Values 0 to 5 each
     * select a different set of visible controls.
     */
    private int mUIType = 0;
    private CameraViewModel mViewModel;

    public static CameraMenuFragment newInstance() {
        return new CameraMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_menu_fragment_layout, container, false);
        mViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        // mUIType has to be read before initView, because initView branches on it to set
        // visibility and the record button state.
        mUIType = SdkEntry.getSdkService().getCameraConfig().cameraUIType;
        initView();
        // Only-mode 2 locks the screen to photo (102) and only-mode 1 to video (101), both with
        // the tab bar hidden. Any other value builds the tab list.
        if (mMenuListener.getCameraOnlyMode() == 2) {
            mCustomMenuView.setVisibility(View.INVISIBLE);
            // The delay of 0 queues the switch on the view's message queue, so onRectOrPhoto and
            // the listener callback run after onCreateView has returned.
            mCustomMenuView.postDelayed(() -> {
                mCurrentMenu = 102;
                onRectOrPhoto(102);
            }, 0);
        } else if (mMenuListener.getCameraOnlyMode() == 1) {
            mCustomMenuView.setVisibility(View.INVISIBLE);
            mCustomMenuView.postDelayed(() -> {
                mCurrentMenu = 101;
                onRectOrPhoto(101);
            }, 0);
        } else {
            List<CustomMenuView.Bean> list = new ArrayList<>();
            // 添加底部录制方式
            if (mUIType == 3) {
                // The MV tab is listed only for UI type 3, ahead of video and photo. Its id 100
                // matches the record button state that initView sets for that type.
                list.add(new CustomMenuView.Bean(getString(R.string.vecamera_menu_MV_15s), 100));

            }

            list.add(new CustomMenuView.Bean(getString(R.string.vecamera_menu_videotape), 101));
            list.add(new CustomMenuView.Bean(getString(R.string.vecamera_menu_photograph), 102));

            // The tab matching mCurrentMenu (101 by default) starts selected. Tap positions are
            // later mapped back to these ids through getMenuId.
            mCustomMenuView.addMenu(list, mCurrentMenu);
            mCustomMenuView.setListener(position -> {
                int id = mCustomMenuView.getMenuId(position);
                onRectOrPhoto(id);
            });

        }
        mTvZoom = (TextView) $(R.id.tvZoom);
        // Toggles between zoom levels: below 2 it asks for 2X (true), and at 2 or above it asks to
        // leave it (false).
        mTvZoom.setOnClickListener(v -> {
            float zoom = mViewModel.getZoomValueLiveData().getValue();
            mMenuListener.swtich2X(zoom < 2);
        });
        // Shows the observed float with an X suffix, so a value of 2.0 displays as "2.0X".
        mViewModel.getZoomValueLiveData().observe(getViewLifecycleOwner(), ordinal ->
                mTvZoom.setText(ordinal + "X"));
        //判断配置是否显示音乐图标

        NetWorkConfiguration netConfig = SdkEntry.getSdkService().getNetConfig();
        // The music row shows only when the network config has a non-empty sound URL. A null URL
        // also hides it.
        $(R.id.musicLayout).setVisibility(TextUtils.isEmpty(netConfig.mSoundUrl) ? View.GONE : View.VISIBLE);
        return mRoot;
    }

    /**
     * Looks up every view, then applies the per-UI-type visibility. Proportion shows for types 0
     * and 3, the template menu for types 4 and 5, and the tab bar for types 0 to 2. All listeners
     * are wired here. Any UI type outside 0 to 5 keeps the layout's own visibility and record
     * button state.
     */
    private void initView() {
        mBtnRecorder = (RecorderProgressViewNew) $(R.id.btnRecorder);
        mIvCancel = (ImageView) $(R.id.ivCancel);
        mIvAlbum = (ImageView) $(R.id.ivAlbum);
        mIvDelete = (ImageView) $(R.id.ivDelete);
        mIvComplete = (ImageView) $(R.id.ivComplete);
        mIvDelete.setVisibility(View.GONE);
        mIvComplete.setVisibility(View.GONE);
        mTvTime = (TextView) $(R.id.tvTime);
        mSvMenu = (ScrollView) $(R.id.svMenu);
        mTvSetting = (TextView) $(R.id.tvSetting);
        mTvSpeed = (TextView) $(R.id.tvSpeed);
        mTvCountDown = (TextView) $(R.id.tvCountDown);
        mTvFlashLamp = (TextView) $(R.id.tvFlashLamp);
        mTvFlip = (TextView) $(R.id.tvFlip);
        mTvBalance = (TextView) $(R.id.tvWhiteBalance);
        mTvBeautify = (TextView) $(R.id.tvBeautify);
        mTvParticle = (TextView) $(R.id.tvParticle);
        mTvFilter = (TextView) $(R.id.tvFilter);
        rvRecorderLayout = (RelativeLayout) $(R.id.rlShot);
        mTvProportion = (TextView) $(R.id.tvProportion);
        mExtRadioGroup = (ExtRadioGroup) $(R.id.mixRecorderSpeed);
        mCustomMenuView = (CustomMenuView) $(R.id.cmv_rec_photo);
        aeTempletMenu = (LinearLayout) $(R.id.aeTempletMenu);
        mBtnTemp = (ExtRoundRectSimpleDraweeView) $(R.id.ivRecorderTemplet);

        // 配音相关
        mTvMusic = (TextView) $(R.id.tv_music);
        mTvMusicClose = $(R.id.tvClearSound);

        if (mUIType == 0) {
            // 普通类型，有照相和录制的tab选择 默认显示视频
            mTvProportion.setVisibility(View.VISIBLE);
            aeTempletMenu.setVisibility(View.GONE);
            mCustomMenuView.setVisibility(View.VISIBLE);
            mBtnRecorder.setStatue(101);
        } else if (mUIType == 1) {
            mTvProportion.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.GONE);
            mCustomMenuView.setVisibility(View.VISIBLE);
            mBtnRecorder.setStatue(101);
        } else if (mUIType == 2) {
            mTvProportion.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.GONE);
            mCustomMenuView.setVisibility(View.VISIBLE);
            // 默认选择拍视频
            mBtnRecorder.setStatue(101);
        } else if (mUIType == 3) {
            // mv模式，没有大模板控件
            mTvProportion.setVisibility(View.VISIBLE);
            aeTempletMenu.setVisibility(View.GONE);
            mCustomMenuView.setVisibility(View.INVISIBLE);
            // 默认选择15s拍视频MV
            mBtnRecorder.setStatue(100);
        } else if (mUIType == 4) {
            mTvProportion.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.VISIBLE);
            mCustomMenuView.setVisibility(View.INVISIBLE);
            mBtnRecorder.setStatue(103);
        } else if (mUIType == 5) {
            mTvProportion.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.VISIBLE);
            mCustomMenuView.setVisibility(View.INVISIBLE);
            mBtnRecorder.setStatue(103);
        }

        // A chosen id becomes the speed factor. The speed button stays selected for any non-normal
        // speed; for example, id 1 gives 0.5 and a selected button. The bar then closes.
        mExtRadioGroup.setIListener(id -> {
            mTvSpeed.setSelected(id != 2);
            mCurrentSpeed = SPEED_DEFINE[id];
            if (mMenuListener != null) {
                mMenuListener.onSpeed(mCurrentSpeed);
            }
            showSpeedLayou(false);
        });
        // Preselects the bar item that matches the current speed, which is index 2 on a fresh
        // fragment.
        int speedIndex = getSpeedIndex();
        mExtRadioGroup.addMenu(speedIndex, getResources().getStringArray(R.array.vecamera_record_speed));
        mIvCancel.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onCancel();
            }
        });
        mTvProportion.setOnClickListener(v -> new PopWindCameraProportion()
                .show(getActivity(), mTvProportion, 0, width -> {
                    if (mMenuListener != null) {
                        mMenuListener.onProportion(width);
                    }
                }));
        mTvSetting.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onSetting();
            }
        });
        mTvSpeed.setOnClickListener(v -> {
            showSpeedLayou(true);
        });
        mTvCountDown.setOnClickListener(v -> {
            // Settings stay disabled from countdown start until setSettingEnabled(true) is called
            // from outside.
            mTvSetting.setEnabled(false);
            if (mMenuListener != null) {
                mMenuListener.onCountDown();
            }
        });
        mTvFlashLamp.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onFlashLamp();
            }
        });
        mTvFlip.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onFlip();
            }
        });
        mTvBalance.setOnClickListener(v -> new PopWindCameraWhiteBalance()
                .show(getActivity(), mTvBalance, mViewModel));
        // Beautify, particle, filter, template and music all call shotBtn(true) first. This hides
        // the shooting controls and lifts the side menu by 260dp to make room for their panels.
        // shotBtn(false) restores it.
        mTvBeautify.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onBeautify();
            }
        });
        mTvParticle.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onParticle();
            }
        });
        mTvFilter.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onFilter();
            }
        });
        mIvAlbum.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onAlbum();
            }
        });
        mIvDelete.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onDelete();
            }
        });
        mIvComplete.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onComplete();
            }
        });
        // Returning true consumes every touch event, so the listener gets the raw down, move and
        // up stream and handles press-to-record itself.
        mBtnRecorder.setOnTouchListener((v, event) -> {
            if (mMenuListener != null) {
                mMenuListener.onRecorder(event);
            }
            return true;
        });
        aeTempletMenu.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onTemplate();
            }
        });
        mTvMusic.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onMusic();
            }
        });
        // Clearing music goes through selectedMusic(null), which resets the label and also
        // notifies the listener.
        mTvMusicClose.setOnClickListener(v -> selectedMusic(null));
    }

    /**
     * Records the new mode, tells the listener, then updates the record button. Photo mode (102)
     * hides speed and countdown. Every other mode shows them. The time label starts hidden in both
     * cases until progress arrives.
     */
    private void onRectOrPhoto(int id) {
        // 切换拍摄模式
        mCurrentMenu = id;
        if (mMenuListener != null) {
            mMenuListener.onRectOrPhoto(id);
        }
        mBtnRecorder.setStatue(mCurrentMenu);
        if (mCurrentMenu == 102) {
            mTvSpeed.setVisibility(View.GONE);
            mTvCountDown.setVisibility(View.GONE);
            mTvTime.setVisibility(View.INVISIBLE);
        } else {
            mTvSpeed.setVisibility(View.VISIBLE);
            mTvCountDown.setVisibility(View.VISIBLE);
            mTvTime.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Looks for an exact double match of mCurrentSpeed in SPEED_DEFINE. If none matches it falls
     * back to index 2 (1x); for example, 0.5 returns 1.
     */
    private int getSpeedIndex() {
        int index = 2;
        for (int i = 0; i < SPEED_DEFINE.length; i++) {
            if (mCurrentSpeed == SPEED_DEFINE[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setSettingEnabled(boolean enable) {
        mTvSetting.setEnabled(enable);
    }

    /**
     * Selected state is the inverse of isOpen, so an open flash shows the button unselected.
     */
    public void checkFlashMode(boolean isOpen) {
        mTvFlashLamp.setSelected(!isOpen);
    }

    /**
     * Progress also drives the time label, so a progress of 0 or less hides it.
     */
    public void setProgress(int progress) {
        mBtnRecorder.setProgress(progress);
        updateRecordTime(progress);
    }

    /**
     * Only positive times are formatted with Utils.stringForTime and shown. Zero or negative hides
     * the label but keeps its space, because it uses INVISIBLE.
     */
    private void updateRecordTime(int time) {
        if (time > 0) {
            if (mTvTime.getVisibility() != View.VISIBLE) {
                mTvTime.setVisibility(View.VISIBLE);
            }
            mTvTime.setText(Utils.stringForTime(time, false, false));
        } else {
            mTvTime.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns quietly if called before initView has found the views. null resets the label and
     * icon, hides the clear button and sends onMusic(null). Otherwise it shows the track name with
     * no icon and passes data.getMusic() to the listener.
     */
    public void selectedMusic(MusicData data) {
        if (mTvMusic == null) {
            return;
        }
        if (data == null) {
            mTvMusic.setText(R.string.vecamera_music_selected);
            mTvMusic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vecamera_ic_live_room_select_music,
                    0, 0, 0);
            mTvMusicClose.setVisibility(View.GONE);
            mMenuListener.onMusic(null);
        } else {
            mTvMusicClose.setVisibility(View.VISIBLE);
            mTvMusic.setText(data.getName());
            mTvMusic.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mMenuListener.onMusic(data.getMusic());
        }
    }

    public void addPauseTime() {
        mBtnRecorder.addPauseTime();
    }

    /**
     * 隐藏拍摄相关的按钮
     */
    public void shotBtn(boolean isShow) {
        // The same LayoutParams object is changed and reassigned at the end, so the margin change
        // takes effect. showSpeedLayou(false) runs first, so an open speed bar is always closed
        // and its margin dropped.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSvMenu.getLayoutParams();
        showSpeedLayou(false);
        if (isShow) {
            $(R.id.rlShot).setVisibility(View.GONE);
            $(R.id.tvZoom).setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            mCustomMenuView.setVisibility(View.GONE);
            layoutParams.bottomMargin = CoreUtils.dip2px(getContext(), 260);
        } else {
            $(R.id.tvZoom).setVisibility(View.VISIBLE);
            $(R.id.rlShot).setVisibility(View.VISIBLE);
            if (mCurrentMenu == 102) {
                mTvTime.setVisibility(View.INVISIBLE);
            } else {
                mTvTime.setVisibility(View.INVISIBLE);
            }
            // UI types 3, 4 and 5 keep the tab bar hidden on restore. Other types show it again.
            if (mUIType == 3
                    || mUIType == 4
                    || mUIType == 5) {
                // mv等类型时始终不显示自定义底部菜单
                mCustomMenuView.setVisibility(View.GONE);
            } else {
                // 其他情况恢复显示底部菜单
                mCustomMenuView.setVisibility(View.VISIBLE);
            }
            layoutParams.bottomMargin = CoreUtils.dip2px(getContext(), 72);
        }
        mSvMenu.setLayoutParams(layoutParams);
    }

    /**
     * true shows delete and complete and hides album, tabs and template or proportion, as happens
     * once clips exist. false reverses this. Types 4 and 5 toggle the template menu. Types 1 and 2
     * leave proportion alone, and all other types toggle it.
     */
    public void showDeleteBtn(boolean isFirst) {
        if (mIvDelete != null) {
            mIvDelete.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            mIvComplete.setVisibility(!isFirst ? View.GONE : View.VISIBLE);
            showAlbumBtn(!isFirst);
            showCustomMenuBtn(!isFirst);
            if (mUIType == 4
                    || mUIType == 5) {
                showTempletBtn(!isFirst);
            } else if (mUIType != 1 && mUIType != 2) {
                showProportionBtn(!isFirst);
            }
        }
    }

    /**
     * The button trims back to progressPosition, the label shows that time, and the
     * delete/complete state follows whether the listener still has clips; for example, zero clips
     * restores album and tabs.
     */
    public void onDelete(int progressPosition) {
        mBtnRecorder.delete(progressPosition);
        updateRecordTime(progressPosition);
        showDeleteBtn(mMenuListener.getVideoList() > 0);
    }

    public void setTempBtn(String rootPath) {
        // Loads the cover only while the BaseFragment isRunning flag is set. Glide is bound to
        // this fragment's lifecycle.
        if (isRunning) {
            GlideUtils.setCover(Glide.with(this), mBtnTemp, rootPath);
        }
    }

    public void showAlbumBtn(boolean isShow) {
        mIvAlbum.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * true means recording is in progress: the side menu, cancel, delete, complete, speed bar and
     * tabs go INVISIBLE, keeping their layout space. On false they all come back, then album,
     * proportion, tabs and template are hidden again if clips were already recorded.
     */
    public void showMenu(boolean isShow) {
        setRecording(isShow);
        mSvMenu.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        mIvCancel.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        mIvDelete.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        mIvComplete.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        mExtRadioGroup.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        mCustomMenuView.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        if (mUIType == 4
                || mUIType == 5) {
            showTempletBtn(!isShow);
        }
        if (!isShow) {
            if (mMenuListener.getVideoList() > 0) {
                showAlbumBtn(false);
                showProportionBtn(false);
                showCustomMenuBtn(false);
                if (mUIType == 4
                        || mUIType == 5) {
                    showTempletBtn(isShow);
                }
            }
        }
    }

    /**
     * The 140dp and 72dp margins are applied only while the shooting layout is visible. When
     * shotBtn has hidden it, the 260dp margin is left in place.
     */
    public void showSpeedLayou(boolean isShow) {
        $(R.id.ll_speed).setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (rvRecorderLayout.getVisibility() == View.VISIBLE) {
            // The open bar moves the menu down: it then ends above the shooting buttons (and scrolls),
            // not under delete and complete.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSvMenu.getLayoutParams();
            layoutParams.bottomMargin = CoreUtils.dip2px(getContext(), isShow ? 140 : 72);
            mSvMenu.setLayoutParams(layoutParams);
        }
    }

    /**
     * Tabs can be shown only when the only-mode is neither 1 nor 2 and the UI type is not 3, 4 or
     * 5. In every other case they stay INVISIBLE whatever isShow says.
     */
    public void showCustomMenuBtn(boolean isShow) {
        Log.e(TAG, "showCustomMenuBtn: " + mMenuListener.getCameraOnlyMode() + " " + mUIType);
        if (mMenuListener.getCameraOnlyMode() == 2) {
            mCustomMenuView.setVisibility(View.INVISIBLE);
        } else if (mMenuListener.getCameraOnlyMode() == 1) {
            mCustomMenuView.setVisibility(View.INVISIBLE);
        } else {
            if (mUIType == 3) {
                mCustomMenuView.setVisibility(View.INVISIBLE);
            } else if (mUIType == 4
                    || mUIType == 5) {
                mCustomMenuView.setVisibility(View.INVISIBLE);
            } else {
                mCustomMenuView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void showRecorderLayout(boolean isShow) {
        rvRecorderLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void showProportionBtn(boolean isShow) {
        mTvProportion.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showTempletBtn(boolean isShow) {
        aeTempletMenu.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setMenuListener(CameraMenuListener menuListener) {
        mMenuListener = menuListener;
    }

    /**
     * Null-guarded so the maximum time can be set before the view exists.
     */
    public void setRecordVideoMaxTime(int max) {
        if (mBtnRecorder != null) {
            mBtnRecorder.setTotalTime(max);
        }
    }

    public void setRecording(boolean isRecording) {
        mBtnRecorder.setRecording(isRecording);
    }

    /**
     * Progress -1 resets the record button, and a time of 0 hides the time label.
     */
    public void onRemake() {
        if (mBtnRecorder != null) {
            mBtnRecorder.setProgress(-1);
            updateRecordTime(0);
        }
    }
}
