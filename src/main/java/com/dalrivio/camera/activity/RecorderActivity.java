/*
 * Drives the camera through RecorderCore. onCreate reads the camera and network configs and the
 * intent extras, picks the mode and time cap, wires the view-model observers and the menu
 * fragment, and then checks permissions. initCamera applies the recording size and prepares the
 * recorder once per mPrepared cycle. Each recording writes a new file; onRecordEnd appends it to
 * mClips, puts its duration in the index-aligned mClipDurations and adds that to mRecordedTime.
 * That total caps further recording and can trigger onComplete. finishCamera and onStop reset the
 * prepared flag, so onStart prepares again.
 */
package com.dalrivio.camera.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.ExportUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.fragment.BeautyFragment;
import com.dalrivio.camera.fragment.CameraMenuFragment;
import com.dalrivio.camera.fragment.FilterGroupFragment;
import com.dalrivio.camera.fragment.MusicFragment;
import com.dalrivio.camera.fragment.ParticleFragment;
import com.dalrivio.camera.fragment.TemplateFragment;
import com.dalrivio.camera.helper.IFilterHandler;
import com.dalrivio.camera.listener.CameraMenuListener;
import com.dalrivio.camera.listener.FaceCallback;
import com.dalrivio.camera.listener.HandListener;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyModel;
import com.dalrivio.camera.model.MusicData;
import com.dalrivio.camera.model.ParticleFragmentViewModel;
import com.dalrivio.camera.model.bean.BeautyFaceInfo;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.utils.PathUtils;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄界面: camera preview with the menu (CameraMenuFragment) and its panels (beauty, filter,
 * particles, AE templates, music). Started by SdkEntry.record, gotoRecorderTemplate (extra
 * ae_Info), onPhotoCamera and onVideoCamera (extras edit_camera_way and only_mode: 1 video, 2
 * photo). Returns RESULT_OK with SdkEntry.INTENT_KEY_PICTURE_PATH for a photo, or
 * INTENT_KEY_VIDEO_PATH (the clips joined into one) and INTENT_KEY_VIDEO_LIST_PATH (the clips)
 * for a video; SdkEntry.RESULT_CAMERA_TO_ALBUM when the album is chosen instead.
 */
public class RecorderActivity extends AppCompatActivity implements CameraMenuListener, IFilterHandler,
        BeautyFragment.Callback, ParticleFragment.Callback, TemplateFragment.TemplateListener,
        MusicFragment.OnMusicListener, FilterGroupFragment.OnFilterClickListener, FaceCallback, HandListener {
    private static final String TAG = "RecorderActivity";
    /**
     * Request code for the camera and audio request; results with any other code are ignored.
     */
    private static final int REQUEST_PERMISSION = 100;
    /**
     * 录制模式: 15s MV, 录像, 拍照
     */
    private static final int MODE_MV = 100, MODE_VIDEO = 101, MODE_PHOTO = 102;
    /**
     * Cap in ms for MV mode; also shown by the menu as its scale whenever no cap (0) is set.
     */
    private static final int MV_MAX_TIME = 15 * 1000;
    /**
     * Seconds counted down before a delayed recording starts.
     */
    private static final int COUNT_DOWN = 3;

    private CameraConfiguration mCameraConfig;
    private NetWorkConfiguration mNetConfig;
    /**
     * Template passed in as ae_Info; when present, the template panel opens at start.
     */
    private AETemplateInfo mAEInfo;
    /**
     * When true, the first finished clip completes the activity at once.
     */
    private boolean mEditCameraWay;
    /**
     * 2 forces photo mode; the menu reads the value back through getCameraOnlyMode.
     */
    private int mOnlyMode;

    private PreviewFrameLayout mCameraPreview;
    private ViewGroup mCameraParent;
    private View mPanelLayout;
    private TextView mTvCountDown;

    private CameraMenuFragment mMenuFragment;
    private BaseFragment mCurrentPanel;
    private BeautyFragment mBeautyFragment;
    private FilterGroupFragment mFilterFragment;
    private ParticleFragment mParticleFragment;
    private TemplateFragment mTemplateFragment;
    private MusicFragment mMusicFragment;

    private CameraViewModel mCameraViewModel;
    private ParticleFragmentViewModel mParticleViewModel;
    private BeautyModel mBeautyModel;
    /**
     * Receives zoom values from the view model and is handed to RecorderCore in initCamera.
     */
    private final ZoomHandler mZoomHandler = new ZoomHandler();
    /**
     * Main-thread handler that runs the countdown; its callbacks are removed on finish and on
     * destroy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set once both permissions are granted; onStart prepares again only after that.
     */
    private boolean mPermissionGranted = false;
    /**
     * True between RecorderCore.prepare and resetPrepared, which limits prepare to one call per
     * cycle.
     */
    private boolean mPrepared = false;
    /**
     * Set by finishCamera so that a late onRecordEnd does not auto-complete and onStop skips its
     * release.
     */
    private boolean mIsFinish = false;
    private boolean mIsFrontCamera = true;
    /**
     * One of the MODE_ values; onRecorder takes a photo only in MODE_PHOTO.
     */
    private int mMode = MODE_VIDEO;
    /**
     * Speed passed to each startRecord, set from the menu through onSpeed.
     */
    private double mRecordSpeed = 1d;
    /**
     * Recording cap in ms; 0 means no cap, since every check requires it to be positive.
     */
    private int mMaxTime = 0;
    /**
     * Music chosen by the user; while it is null, a template's music is added when recording
     * starts.
     */
    private Music mMusic;
    /**
     * File of the clip in progress; it is cleared on failure so that onRecordEnd drops that clip.
     */
    private String mRecordingFile;
    /**
     * Finished clip paths, index-aligned with mClipDurations; both grow only in onRecordEnd and
     * shrink together in onDelete or on give-up.
     */
    private final ArrayList<String> mClips = new ArrayList<>();
    private final ArrayList<Integer> mClipDurations = new ArrayList<>();
    /**
     * Sum of mClipDurations in ms; progress reports add the running clip's position to it.
     */
    private int mRecordedTime = 0;
    private int mCountDownStep = 0;

    /**
     * Shows 3, 2, 1 a second apart, then starts recording.
     */
    private final Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted at once, it shows 3, then 2 and 1 a second apart; on the fourth run, about
            // three seconds in, it hides the label and records.
            if (mCountDownStep <= 0) {
                mTvCountDown.setVisibility(View.GONE);
                mMenuFragment.setSettingEnabled(true);
                startRecord();
            } else {
                mTvCountDown.setText(String.valueOf(mCountDownStep));
                mCountDownStep--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vecamera_activity_recorder);
        mCameraConfig = SdkEntry.getSdkService().getCameraConfig();
        mNetConfig = SdkEntry.getSdkService().getNetConfig();
        Intent intent = getIntent();
        // Null when the activity is not started from a template.
        mAEInfo = intent.getParcelableExtra("ae_Info");
        mEditCameraWay = intent.getBooleanExtra("edit_camera_way", false);
        mOnlyMode = intent.getIntExtra("only_mode", 0);
        // dafaultRearCamera true means the rear camera is used at start.
        mIsFrontCamera = !mCameraConfig.dafaultRearCamera;
        mMaxTime = mCameraConfig.recordVideoMaxTime;
        // only_mode 2 wins over the MV UI type; otherwise cameraUIType 3 selects MV with its 15 s
        // cap, and every other case records video with the configured cap.
        if (mOnlyMode == 2) {
            mMode = MODE_PHOTO;
        } else if (mCameraConfig.cameraUIType == 3) {
            mMode = MODE_MV;
            mMaxTime = MV_MAX_TIME;
        }

        mCameraPreview = findViewById(R.id.camera_preview);
        mCameraParent = findViewById(R.id.camera_parent);
        mPanelLayout = findViewById(R.id.fragment);
        mTvCountDown = findViewById(R.id.waiting_text);

        ViewModelProvider provider = new ViewModelProvider(this);
        mCameraViewModel = provider.get(CameraViewModel.class);
        mParticleViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication()))
                .get(ParticleFragmentViewModel.class);
        mBeautyModel = new BeautyModel(this, this, this);
        // A change to any of the three skin values re-sends all three, because applySkinBeauty
        // reads every current value.
        mCameraViewModel.getLiveBeauty().observe(this, v -> applySkinBeauty());
        mCameraViewModel.getLiveWhitening().observe(this, v -> applySkinBeauty());
        mCameraViewModel.getLiveRuddy().observe(this, v -> applySkinBeauty());
        mCameraViewModel.getWhiteBalance().observe(this, value -> {
            // Null white-balance values are ignored.
            if (value != null) {
                RecorderCore.setWhiteBalance(value);
            }
        });
        // Each zoom value, including the 2f or 1f written by swtich2X, goes to the zoom handler,
        // which applies it if it already has a camera.
        mCameraViewModel.getZoomValueLiveData().observe(this, mZoomHandler::setZoom);

        mMenuFragment = CameraMenuFragment.newInstance();
        mMenuFragment.setMenuListener(this);
        // commitNow attaches the menu synchronously, so the calls below find it in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_fragment, mMenuFragment).commitNow();
        // The menu always gets a positive scale: the cap, or 15 s when there is none.
        mMenuFragment.setRecordVideoMaxTime(mMaxTime > 0 ? mMaxTime : MV_MAX_TIME);
        if (mAEInfo != null) {
            onTemplate();
        }
        // Runs last so the camera is prepared only after the views, models and menu are set up.
        checkPermission();
    }

    private void checkPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        List<String> missing = new ArrayList<>();
        // Only the missing permissions are requested; if none are missing, the camera is prepared
        // right away.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            mPermissionGranted = true;
            initCamera();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // An interrupted request comes back with no results, so nothing was granted.
        if (grantResults.length == 0) {
            finishCamera();
            return;
        }
        // Any denied permission shows a message and closes the activity.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.vecamera_permission_camera_error, Toast.LENGTH_SHORT).show();
                finishCamera();
                return;
            }
        }
        mPermissionGranted = true;
        initCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Prepares again after onStop released the recorder; on the first start checkPermission
        // has already prepared, so this is skipped.
        if (mPermissionGranted && !mPrepared) {
            initCamera();
        }
    }

    /**
     * Size of the recording for the proportion: 0 full screen (the screen's shape), 1 1:1, 2 3:4,
     * 3 4:3, 4 9:16, 5 16:9; the short side is the configured recorder width.
     */
    private BaseVirtual.Size getRecordSize(int proportion) {
        BaseVirtual.Size base = AppConfiguration.getRecorderSize(-1);
        // side is the short side of the configured size; e.g. with side 720, 1:1 gives 720x720,
        // 3:4 720x960, 4:3 960x720, 16:9 1280x720, and 9:16 or any other value 720x1280.
        int side = Math.min(base.getWidth(), base.getHeight());
        switch (proportion) {
            case 1:
                return new BaseVirtual.Size(side, side);
            case 2:
                return new BaseVirtual.Size(side, side * 4 / 3);
            case 3:
                return new BaseVirtual.Size(side * 4 / 3, side);
            case 5:
                return new BaseVirtual.Size(side * 16 / 9, side);
            case 0: {
                int w = getResources().getDisplayMetrics().widthPixels;
                int h = getResources().getDisplayMetrics().heightPixels;
                // Full screen keeps the screen's shape with the height rounded down to even: a
                // 1080x2339 screen gives 720*2339/1080 = 1559, then 1558. A zero width falls back
                // to 9:16.
                return new BaseVirtual.Size(side, w > 0 ? (side * h / w) / 2 * 2 : side * 16 / 9);
            }
            default:
                return new BaseVirtual.Size(side, side * 16 / 9);
        }
    }

    /**
     * Proportion code for getRecordSize, 4 (9:16) at start, changed by onProportion.
     */
    private int mProportion = 4;

    private void applyRecorderConfig() {
        // Called at start and again whenever the proportion or the size setting changes, so the
        // recorder and preview follow the new size.
        BaseVirtual.Size size = getRecordSize(mProportion);
        RecorderCore.setRecorderConfig(new RecorderConfig().setVideoSize(size.getWidth(), size.getHeight())
                .setVideoFrameRate(mCameraConfig.getRecordVideoFrameRate())
                .setVideoBitrate(AppConfiguration.getRecorderBitrate() * 1000)
                .setEnableFront(mIsFrontCamera)
                .setEnableBeautify(true)
                .setKeyFrameTime(mCameraConfig.recordVideoKeyFrameTime));
        // Full screen passes 0 as the ratio; the others pass width/height, e.g. 0.75 for 720x960.
        mCameraPreview.setAspectRatio(mProportion == 0 ? 0 : size.getWidth() * 1.0 / size.getHeight());
    }

    private void initCamera() {
        applyRecorderConfig();
        // The config above is applied on every call, but prepare and the setup after it run only
        // once until mPrepared is cleared.
        if (!mPrepared) {
            mPrepared = true;
            RecorderCore.prepare(mCameraParent, mRecorderCallBack);
            RecorderCore.setCameraZoomHandler(mZoomHandler);
            RecorderCore.setMute(mCameraConfig.audioMute);
            RecorderCore.setMicFactor(AppConfiguration.getRecordMICFactor());
            applySkinBeauty();
            mBeautyModel.onResume();
        }
    }

    private void applySkinBeauty() {
        // Values not yet set count as 0.
        Float beauty = mCameraViewModel.getLiveBeauty().getValue();
        Float whitening = mCameraViewModel.getLiveWhitening().getValue();
        Float ruddy = mCameraViewModel.getLiveRuddy().getValue();
        RecorderCore.enableBeauty(new VisualFilterConfig.SkinBeauty(beauty == null ? 0 : beauty)
                .setWhitening(whitening == null ? 0 : whitening)
                .setRuddy(ruddy == null ? 0 : ruddy));
    }

    private final IRecorderCallBackShot mRecorderCallBack = new IRecorderCallBackShot() {
        // Set by onRecordFailed so that the next onRecordBegin does not switch the menu to
        // recording.
        private boolean mIsFailed = false;

        @Override
        public void onScreenShot(int result, String path) {
            // 1 means the picture was written, so its path is returned and the activity closes;
            // any other result leaves the camera open.
            if (result == 1) {
                Intent intent = new Intent();
                intent.putExtra(SdkEntry.INTENT_KEY_PICTURE_PATH, path);
                setResult(RESULT_OK, intent);
                finishCamera();
            } else {
                Log.e(TAG, "onScreenShot: " + result + " " + path);
                Toast.makeText(RecorderActivity.this, R.string.vecamera_shot_failed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCamera(int result, String info) {
            // -2 reports a camera permission problem; 1 or more means a camera is open, so the
            // front flag and flash button are refreshed.
            if (result == -2) {
                Toast.makeText(RecorderActivity.this, R.string.vecamera_permission_camera_error, Toast.LENGTH_SHORT).show();
            } else if (result >= 1) {
                mIsFrontCamera = RecorderCore.isFaceFront();
                checkFlashMode();
            }
        }

        @Override
        public void onPrepared(int result, String info) {
            if (result == 1) {
                checkFlashMode();
            }
        }

        @Override
        public void onPermissionFailed(int result, String info) {
            // Dropping the path makes onRecordEnd discard the clip.
            mRecordingFile = null;
            Toast.makeText(RecorderActivity.this, R.string.vecamera_permission_audio_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetRecordStatus(int position, int recordFPS, int delayed) {
            // position counts within the running clip, so adding the earlier clips gives the
            // total: 8000 recorded plus 7000 reaches a 15000 cap and stops.
            int total = mRecordedTime + position;
            mMenuFragment.setProgress(total);
            if (mMaxTime > 0 && total >= mMaxTime) {
                stopRecord();
            }
        }

        @Override
        public void onRecordBegin(int result, String info) {
            // A begin that follows a failure is swallowed once and clears the flag instead.
            if (!mIsFailed && result == 1) {
                mMenuFragment.showMenu(true);
            } else {
                mIsFailed = false;
            }
        }

        @Override
        public void onRecordFailed(int result, String info) {
            mIsFailed = true;
            mRecordingFile = null;
            Toast.makeText(RecorderActivity.this, getString(R.string.vecamera_record_failed, result), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordEnd(int result, String info) {
            // A clip is kept only for a result of 1 or more, a path still set and an existing
            // file; its duration is read back from the file.
            if (result >= 1 && mRecordingFile != null && new File(mRecordingFile).exists()) {
                int duration = Utils.s2ms(VirtualVideo.getMediaInfo(mRecordingFile, new VideoConfig()));
                mClips.add(mRecordingFile);
                mClipDurations.add(duration);
                mRecordedTime += duration;
                mMenuFragment.setProgress(mRecordedTime);
                mMenuFragment.addPauseTime();
            }
            mRecordingFile = null;
            mMenuFragment.showMenu(false);
            // The delete button shows while any clip exists.
            mMenuFragment.showDeleteBtn(!mClips.isEmpty());
            // After finishCamera no completion runs, so stopping on exit returns no result.
            if (mIsFinish) {
                return;
            }
            // 编辑界面拍一段即返回; 达到最长时间时直接完成
            if (!mClips.isEmpty() && (mEditCameraWay || (mMaxTime > 0 && mRecordedTime >= mMaxTime))) {
                onComplete();
            }
        }
    };

    private void startRecord() {
        // A second start while recording is ignored.
        if (RecorderCore.isRecording()) {
            return;
        }
        // Once the cap is reached, no new clip starts until one is deleted.
        if (mMaxTime > 0 && mRecordedTime >= mMaxTime) {
            Toast.makeText(this, R.string.vecamera_record_max_time, Toast.LENGTH_SHORT).show();
            return;
        }
        // 模板自带配乐，未选音乐时使用
        if (mMusic == null && mTemplateFragment != null && mTemplateFragment.getMusic() != null) {
            // Cleared first so the template's track is the only music.
            RecorderCore.clearMusic();
            RecorderCore.addMusic(mTemplateFragment.getMusic());
        }
        // Each clip gets its own new file path, kept until onRecordEnd.
        mRecordingFile = PathUtils.getMp4FileNameForSdcard();
        RecorderCore.setOrientation(0);
        RecorderCore.startRecord(mRecordingFile, null, mRecordSpeed);
    }

    private void stopRecord() {
        // Does nothing when not recording, so pause, finish and complete can all call it.
        if (RecorderCore.isRecording()) {
            RecorderCore.stopRecord();
        }
    }

    private void shotPicture() {
        // The photo uses the same size as video for the current proportion.
        BaseVirtual.Size size = getRecordSize(mProportion);
        RecorderCore.shotPicture(true, PathUtils.getShotPath(), size.getWidth(), size.getHeight(), 100);
    }

    private void checkFlashMode() {
        // The menu's view may not exist yet when camera callbacks arrive; the flash shows as on
        // only for the rear camera.
        if (mMenuFragment != null && mMenuFragment.isAdded() && mMenuFragment.getView() != null) {
            mMenuFragment.checkFlashMode(!mIsFrontCamera && RecorderCore.getFlashMode());
        }
    }

    // ---- panels ----

    private void showPanel(BaseFragment fragment) {
        // One panel at a time sits in R.id.fragment: the previous one is hidden, and the new one
        // is shown if already added, or added otherwise.
        if (fragment == null) {
            return;
        }
        if (mCurrentPanel != null && mCurrentPanel != fragment) {
            getSupportFragmentManager().beginTransaction().hide(mCurrentPanel).commitAllowingStateLoss();
        }
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commitAllowingStateLoss();
        }
        mCurrentPanel = fragment;
        mPanelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the menu after a panel closes: the delete button when clips exist, the progress,
     * and the recording state if a clip is running.
     */
    private void hidePanel() {
        if (mCurrentPanel != null) {
            getSupportFragmentManager().beginTransaction().hide(mCurrentPanel).commitAllowingStateLoss();
            mCurrentPanel = null;
        }
        mPanelLayout.setVisibility(View.GONE);
        mMenuFragment.shotBtn(false);
        mMenuFragment.showDeleteBtn(getVideoList() > 0);
        mMenuFragment.setProgress(mRecordedTime);
        if (RecorderCore.isRecording()) {
            mMenuFragment.showMenu(true);
        }
    }

    /**
     * onSure and sure come from different panel interfaces, and both just close the panel.
     */
    @Override
    public void onSure() {
        hidePanel();
    }

    @Override
    public void sure() {
        hidePanel();
    }

    @Override
    public void onBeautify() {
        // Panels are created on first use and kept, so their state survives hiding.
        if (mBeautyFragment == null) {
            mBeautyFragment = BeautyFragment.newInstance();
            mBeautyFragment.setModel(mBeautyModel);
            mBeautyFragment.setCallback(this);
        }
        showPanel(mBeautyFragment);
    }

    @Override
    public void onFilter() {
        if (mFilterFragment == null) {
            mFilterFragment = FilterGroupFragment.newInstance(mNetConfig, true);
            mFilterFragment.setOnFilterClickListener(this);
        }
        showPanel(mFilterFragment);
    }

    @Override
    public void onParticle() {
        if (mParticleFragment == null) {
            mParticleFragment = ParticleFragment.newInstance();
            mParticleFragment.setCallback(this);
        }
        showPanel(mParticleFragment);
    }

    @Override
    public void onTemplate() {
        if (mTemplateFragment == null) {
            // Receives the template passed in the intent, which may be null.
            mTemplateFragment = TemplateFragment.newInstance(mNetConfig, mAEInfo);
            mTemplateFragment.setTemplateListener(this);
        }
        showPanel(mTemplateFragment);
    }

    @Override
    public void onMusic() {
        if (mMusicFragment == null) {
            // Built with the music type and sound URLs from the network config.
            mMusicFragment = MusicFragment.newInstance(mNetConfig.mTypeUrl, mNetConfig.mSoundUrl);
            mMusicFragment.setMusicListener(this);
        }
        showPanel(mMusicFragment);
    }

    /**
     * From the music panel: the menu shows the track and hands its Music back through onMusic.
     */
    @Override
    public void onMusic(MusicData musicData) {
        mMenuFragment.selectedMusic(musicData);
    }

    /**
     * 配乐; null 取消
     */
    @Override
    public void onMusic(Music music) {
        // Clearing first keeps at most one track; with null no music is left, so a template's
        // music may be used at the next start.
        mMusic = music;
        RecorderCore.clearMusic();
        if (music != null) {
            RecorderCore.addMusic(music);
        }
    }

    // ---- BeautyFragment.Callback ----

    @Override
    public BeautyFaceInfo getFace() {
        return mBeautyModel.getFaceParam();
    }

    @Override
    public void onChange(BeautyFaceInfo info) {
        mBeautyModel.setFaceParam(info);
    }

    // ---- ParticleFragment.Callback ----

    @Override
    public void enableFacePoint(boolean enable) {
        mBeautyModel.enableFacePoint(enable);
    }

    @Override
    public void enableHand(boolean enable) {
        mBeautyModel.enableHand(enable);
    }

    // ---- FaceCallback, HandListener ----

    @Override
    public void onFace(BeautyFaceInfo face) {
        // A null face passes null to the particle panel.
        mBeautyModel.onFace(face);
        if (mParticleFragment != null && mParticleFragment.isAdded()) {
            mParticleFragment.setFace(face == null ? null : face.toFaceBean());
        }
    }

    @Override
    public void onResult(HandGestureDetectionReport result) {
        // Hand results reach the particle panel only while it is added.
        if (mParticleFragment != null && mParticleFragment.isAdded()) {
            mParticleFragment.setHand(result);
        }
    }

    // ---- TemplateFragment.TemplateListener ----

    @Override
    public void setTempBtn(String icon) {
        mMenuFragment.setTempBtn(icon);
    }

    /**
     * A template was applied: the chosen particles are added again over it.
     */
    @Override
    public void loadParticle() {
        if (mParticleFragment != null && mParticleFragment.isAdded()) {
            mParticleFragment.applyItemEffect();
        }
    }

    /**
     * 录制声音开关
     */
    @Override
    public void onVolume() {
        // Flips the recorder's mute state.
        RecorderCore.setMute(!RecorderCore.isMute());
    }

    @Override
    public BeautyModel getBeautyModel() {
        return mBeautyModel;
    }

    @Override
    public void setRecordVideoMaxTime(int maxTime) {
        // 0 means no cap, while the menu still shows a 15 s scale.
        mMaxTime = maxTime;
        mMenuFragment.setRecordVideoMaxTime(maxTime > 0 ? maxTime : MV_MAX_TIME);
    }

    // ---- filters ----

    @Override
    public void changeFilterLookup(VisualFilterConfig lookup, int position, String groupId) {
        // A null config, a negative position or a config without a file clears the lookup filter.
        if (lookup == null || position < 0 || lookup.getFilterFilePath() == null) {
            RecorderCore.setLookupFilter(null);
        } else {
            RecorderCore.setLookupFilter(lookup.getFilterFilePath());
        }
    }

    @Override
    public void setFilterValue(float progress) {
        RecorderCore.setFilterValue(progress);
    }

    // ---- CameraMenuListener ----

    @Override
    public void onAlbum() {
        // Closes with RESULT_CAMERA_TO_ALBUM and no data.
        setResult(SdkEntry.RESULT_CAMERA_TO_ALBUM);
        finishCamera();
    }

    @Override
    public void onCancel() {
        // Cancel follows the same steps as the back key.
        onBackPressed();
    }

    @Override
    public void onFlashLamp() {
        // The front camera always has the flash off; the rear camera toggles it.
        if (mIsFrontCamera) {
            RecorderCore.setFlashMode(false);
        } else {
            RecorderCore.setFlashMode(!RecorderCore.getFlashMode());
        }
        checkFlashMode();
    }

    /**
     * 倒计时拍摄
     */
    @Override
    public void onCountDown() {
        // A second request while recording or counting is ignored and only re-enables the
        // settings.
        if (RecorderCore.isRecording() || mTvCountDown.getVisibility() == View.VISIBLE) {
            mMenuFragment.setSettingEnabled(true);
            return;
        }
        // An open panel is closed before the count starts.
        if (mCurrentPanel != null) {
            hidePanel();
        }
        mCountDownStep = COUNT_DOWN;
        mTvCountDown.setVisibility(View.VISIBLE);
        mHandler.post(mCountDownRunnable);
    }

    @Override
    public void onSpeed(double speed) {
        mRecordSpeed = speed;
    }

    /**
     * 完成: one clip is returned as it is, several are joined into one file first.
     */
    @Override
    public void onComplete() {
        // Also called from onRecordEnd; with no clips it just closes.
        stopRecord();
        if (mClips.isEmpty()) {
            finishCamera();
            return;
        }
        // A single clip is returned without export.
        if (mClips.size() == 1) {
            onVideoResult(mClips.get(0));
            return;
        }
        ArrayList<MediaObject> list = new ArrayList<>();
        for (String path : mClips) {
            // Clips that fail to open are left out of the joined file.
            try {
                list.add(new MediaObject(path));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        final String out = PathUtils.getMp4FileNameForSdcard();
        // Joins the clips into a new file; the outcome is handled in onExportEnd.
        ExportUtils.fastExport(this, list, null, out, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                // On failure the activity stays open with its clips.
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    onVideoResult(out);
                } else {
                    Toast.makeText(RecorderActivity.this, R.string.vecamera_export_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onVideoResult(String path) {
        Intent intent = new Intent();
        intent.putExtra(SdkEntry.INTENT_KEY_VIDEO_PATH, path);
        // A copy of the clip paths, so later changes to mClips do not reach the result.
        intent.putStringArrayListExtra(SdkEntry.INTENT_KEY_VIDEO_LIST_PATH, new ArrayList<>(mClips));
        setResult(RESULT_OK, intent);
        finishCamera();
    }

    @Override
    public void onFlip() {
        // The flash is turned off before leaving the rear camera.
        if (!mIsFrontCamera) {
            RecorderCore.setFlashMode(false);
        }
        RecorderCore.switchCamera();
        // The front flag is read again from the recorder after the switch.
        mIsFrontCamera = RecorderCore.isFaceFront();
        checkFlashMode();
    }

    /**
     * The record button: a tap takes a photo in photo mode, and otherwise starts or stops a clip.
     */
    @Override
    public boolean onRecorder(MotionEvent event) {
        // Only the finger release acts; other events are consumed by returning true.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // Taps during the countdown are ignored.
        if (mTvCountDown.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (mMode == MODE_PHOTO) {
            shotPicture();
        } else if (RecorderCore.isRecording()) {
            stopRecord();
        } else {
            startRecord();
        }
        return true;
    }

    /**
     * 删除最后一段
     */
    @Override
    public void onDelete() {
        // Not while recording. E.g. clips of 4000 and 6000 ms give 10000 recorded; deleting the
        // last leaves 4000 and removes its file.
        if (mClips.isEmpty() || RecorderCore.isRecording()) {
            return;
        }
        int last = mClips.size() - 1;
        String path = mClips.remove(last);
        mRecordedTime -= mClipDurations.remove(last);
        new File(path).delete();
        mMenuFragment.onDelete(mRecordedTime);
    }

    @Override
    public void onProportion(int proportionMode) {
        mProportion = proportionMode;
        // Re-applies the size so the recorder and preview take the new shape.
        applyRecorderConfig();
    }

    @Override
    public void onRectOrPhoto(int proportion) {
        // The argument is a MODE_ value; video and MV reset the cap, while photo keeps the current
        // one.
        mMode = proportion;
        if (mMode == MODE_MV) {
            setRecordVideoMaxTime(MV_MAX_TIME);
        } else if (mMode == MODE_VIDEO) {
            setRecordVideoMaxTime(mCameraConfig.recordVideoMaxTime);
        }
    }

    @Override
    public int getVideoList() {
        return mClips.size();
    }

    /**
     * 设置: the recording size.
     */
    @Override
    public void onSetting() {
        String[] items = getResources().getStringArray(R.array.vecamera_recorder_size);
        new AlertDialog.Builder(this)
                .setTitle(R.string.vecamera_setting)
                .setSingleChoiceItems(items, AppConfiguration.getRecorderSizeType(), (dialog, which) -> {
                    // Stores the chosen size type and re-applies the recorder config, which reads
                    // the configured size.
                    AppConfiguration.setRecorderSizeType(which);
                    applyRecorderConfig();
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public int getCameraOnlyMode() {
        return mOnlyMode;
    }

    @Override
    public void swtich2X(boolean switchMultiCamera) {
        // 2X makes the handler target zoom ratio 200, and 1X ratio 100.
        mCameraViewModel.getZoomValueLiveData().setValue(switchMultiCamera ? 2f : 1f);
    }

    // ---- back, life cycle ----

    @Override
    public void onBackPressed() {
        // Back unwinds one step at a time: the panel (closed when it returns 0), the countdown, a
        // running recording, a discard prompt for existing clips, then finish.
        if (mCurrentPanel != null && mPanelLayout.getVisibility() == View.VISIBLE) {
            if (mCurrentPanel.onBackPressed() == 0) {
                hidePanel();
            }
            return;
        }
        if (mTvCountDown.getVisibility() == View.VISIBLE) {
            mHandler.removeCallbacks(mCountDownRunnable);
            mTvCountDown.setVisibility(View.GONE);
            mMenuFragment.setSettingEnabled(true);
            return;
        }
        if (RecorderCore.isRecording()) {
            stopRecord();
            return;
        }
        if (!mClips.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.vecamera_give_up_record)
                    .setPositiveButton(R.string.vecamera_give_up, (dialog, which) -> {
                        // Giving up deletes every clip file and empties both lists before closing.
                        for (String path : mClips) {
                            new File(path).delete();
                        }
                        mClips.clear();
                        mClipDurations.clear();
                        finishCamera();
                    })
                    .setNegativeButton(R.string.vecamera_cancel, null)
                    .show();
            return;
        }
        finishCamera();
    }

    private void finishCamera() {
        // The flag is set first so that onRecordEnd from the stop below does not complete.
        mIsFinish = true;
        mHandler.removeCallbacksAndMessages(null);
        stopRecord();
        // Releases the recorder here, so onStop has nothing left to reset.
        RecorderCore.resetPrepared();
        mPrepared = false;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the running clip, which is kept through onRecordEnd.
        stopRecord();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the beauty model and releases the recorder while in the background; onStart
        // prepares it again.
        if (!mIsFinish && mPrepared) {
            mBeautyModel.onPause();
            RecorderCore.resetPrepared();
            mPrepared = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The template panel's views still exist before super.onDestroy tears the fragments down.
        if (mTemplateFragment != null && mTemplateFragment.getView() != null) {
            mTemplateFragment.release();
        }
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mBeautyModel.onPause();
        mBeautyModel.release();
        RecorderCore.onDestory();
    }

    /**
     * Camera zoom for the 1X/2X switch: the zoom step whose ratio is closest to the chosen factor.
     */
    private static class ZoomHandler implements ICameraZoomHandler {
        /**
         * Camera handed in through setMainCamera; null until then.
         */
        private Camera mCamera;
        /**
         * Chosen zoom factor, 1 for 1X.
         */
        private float mZoom = 1f;

        void setZoom(Float zoom) {
            mZoom = zoom == null ? 1f : zoom;
            initializeZoom();
        }

        @Override
        public void setMainCamera(Camera camera) {
            mCamera = camera;
        }

        @Override
        public void initializeZoom() {
            // Without a camera, the factor is only stored.
            if (mCamera == null) {
                return;
            }
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(getZoomValue());
                    mCamera.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                // Camera parameter errors are logged, and the zoom stays as it was.
                Log.e(TAG, "initializeZoom: " + e);
            }
        }

        @Override
        public int getZoomValue() {
            if (mCamera == null) {
                return 0;
            }
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                List<Integer> ratios = parameters.isZoomSupported() ? parameters.getZoomRatios() : null;
                if (ratios == null || ratios.isEmpty()) {
                    return 0;
                }
                // Zoom ratios are in hundredths, so factor 2 targets 200. Among ratios 100, 120,
                // 150, 200 and 250, index 3 wins, and ties keep the lower index.
                int target = (int) (mZoom * 100);
                int best = 0;
                for (int i = 0; i < ratios.size(); i++) {
                    if (Math.abs(ratios.get(i) - target) < Math.abs(ratios.get(best) - target)) {
                        best = i;
                    }
                }
                // Returns the index, which Camera.Parameters.setZoom takes as the zoom value.
                return best;
            } catch (RuntimeException e) {
                // Any parameter error gives zoom index 0.
                return 0;
            }
        }
    }
}
