/*
 * Shows a live camera feed over a looping background clip in a VirtualVideo preview, with
 * picture-in-picture layers, stickers and subtitles on top, and either records that preview to a
 * local MP4 or pushes it to a stream URL. Setup waits for permissions: onCreate checks the engine
 * and requests permissions, and only onPermissionsSuccess runs init, which creates the view model,
 * views, player listener and menu. LiveRoomViewModel holds the scene data and publishes status
 * strings and selections through LiveData, and the observers here rebuild the player, place the
 * drag overlays or switch the camera. Taps on the preview are hit-tested against foreground media,
 * stickers and subtitles to choose what the two drag views edit. Menu callbacks swap second-level
 * fragments in one container, and recorded clips are exported together and opened in a preview
 * screen.
 */
package com.pelvovik.demo.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.bean.LiveRoomData;
import com.pelvovik.demo.live.fragment.MediaFragment;
import com.pelvovik.demo.live.fragment.MenuMainFragment;
import com.pelvovik.demo.live.fragment.SegmentFragment;
import com.pelvovik.demo.live.fragment.StickerAndSubtitleFragment;
import com.pelvovik.demo.live.listener.CameraMediaListener;
import com.pelvovik.demo.live.listener.LiveMenuListener;
import com.pelvovik.fragment.recorder.OnRecorderFragmentListener;
import com.pelvovik.fragment.recorder.RecorderBeautyFragment;
import com.pelvovik.fragment.recorder.RecorderFilterFragment;
import com.pelvovik.fragment.recorder.RecorderMusicFragment;
import com.pelvovik.fragment.recorder.RecorderToningFragment;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.listener.OnEngineFaceListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AreaInfo;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.ExportUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the main menu's callbacks through LiveMenuListener and the recorder sub-menus'
 * callbacks through OnRecorderFragmentListener. Most fields stay null until init runs after
 * permissions are granted, so lifecycle methods that can run earlier check them for null first.
 */
public class LiveRoomActivity extends BaseActivity implements LiveMenuListener, OnRecorderFragmentListener {
    private View mMenuView, mMenuLevelTwo;

    /*************************************编辑**************************************/
    private float mPreviewAsp = 0.5625f;
    /**
     * Scoped to this activity through ViewModelProvider and created in initViewModel. Every
     * observer below reads and writes scene state through it.
     */
    private LiveRoomViewModel mViewModel;
    /**
     * Cleared and filled again on each loadVideo, and handed to the view model and the fragments
     * that add layers. It is released and set to null in onDestroy.
     */
    private VirtualVideo mVirtualVideo = new VirtualVideo();
    private VirtualVideoView mVirtualVideoView;
    private PreviewFrameLayout mPlayerContainer;
    private FrameLayout mFlContainer;
    private EditDragMediaView mDragMediaView;
    private EditDragView mDragView;
    /**
     * The foreground media picked by the last successful clickCamera hit test, or null when the
     * last tap hit none. The pip buttons in onCreate and the media drag listener act on this
     * object.
     */
    private MediaObject mEditPip;
    /**
     * A handshake that keeps one build running at a time: loadVideo clears mIsReady before
     * building and onPlayerPrepared sets it again. A loadVideo call that arrives in between only
     * sets mIsLoadVideo, and onPlayerPrepared then runs the rebuild it asked for.
     */
    private boolean mIsReady = true, mIsLoadVideo = false;

    private CheckBox mCheckBox;
    private LinearLayout mPushLayout;
    private LivePushHandler mLivePushHandler;

    /*****************************主菜单********************************/
    private UIConfiguration mUiConfiguration;
    //主要的菜单
    private MenuMainFragment mMenuFragment;
    //次要菜单
    private BaseFragment mCurrentFragment;
    private RecorderFilterFragment mFilterFragment;
    private RecorderMusicFragment mMusicFragment;
    private RecorderToningFragment mToningFragment;
    private RecorderBeautyFragment mBeautyFragment;
    private StickerAndSubtitleFragment mStickerAndSubtitleFragment;
    private SegmentFragment mSegmentFragment;
    private CameraMediaListener mMediaCameraListener;
    private MediaFragment mMediaFragment;
    private SubtitleHandler mSubtitleHandler;
    private TextView tvProgress;
    private FrameLayout mFlMask;
    private ActivityResultLauncher<Intent> mPreviewLauncher;

    /****************************录制********************************/
    private String mLocalSaveFileName;
    /**
     * Set from onPrepared. While it is false, recordStartOrStop configures the recorder and
     * prepares it before starting or stopping.
     */
    private boolean mRecorderPrepared = false;

    /**
     * Passes RecorderCore events on to the view model, the push handler and the push controls.
     * enableLive and liveUIVisibility are read here as recordStartOrStop captured them when
     * recording began.
     */
    private final IRecorderCallBack mIRecorderCallBack = new IRecorderCallBack() {
        @Override
        public void onCamera(int codeInfo, String msg) {
            LogUtil.i(TAG, "onCamera: " + codeInfo + " " + msg);
        }

        @Override
        public void onPrepared(int codeInfo, String msg) {
            LogUtil.i(TAG, "onPrepared: " + codeInfo + " " + msg);
            // A codeInfo of 1 or more counts as a successful prepare. The mic factor is set on
            // every prepare callback, including failed ones.
            mRecorderPrepared = (codeInfo >= 1);
            RecorderCore.setMicFactor(400);
        }

        @Override
        public void onPermissionFailed(int codeInfo, String msg) {
            Log.e(TAG, "onPermissionFailed: " + codeInfo + " " + msg);
            onToast("授权失败");
        }

        @Override
        public void onGetRecordStatus(int position, int recordFPS, int delayed) {
            // Only position and frame rate go to the view model. The delay value is ignored.
            mViewModel.recorderStatus(position, recordFPS);
        }

        @Override
        public void onRecordBegin(int codeInfo, String msg) {
            // The view model is told that recording started whatever the code is. Pushing starts
            // only on success, and only when the session began with the live checkbox ticked.
            mViewModel.recorderStart();
            if (codeInfo >= 1) {
                if (enableLive) {
                    mLivePushHandler.startPush();
                    onToast(R.string.vemultitrack_start_live);
                }
            } else Log.e(TAG, "onRecordBegin: " + codeInfo);
        }

        @Override
        public void onRecordFailed(int codeInfo, String msg) {
            Log.e(TAG, "onRecordFailed: " + codeInfo + " " + msg);
            onToast("录制失败");
            mViewModel.recorderEnd();
            // The push controls come back one second later, and only if they were visible when
            // recording began. The hidden state is kept otherwise.
            mPushLayout.postDelayed(() -> {
                if (liveUIVisibility == View.VISIBLE) {
                    mPushLayout.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }

        @Override
        public void onRecordEnd(int codeInfo, String msg) {
            mViewModel.recorderEnd();
            // enableLive says which kind of session just ended. A local session adds its file to
            // the recorder list, which feeds fastExport and the discard prompt in onBackPressed.
            // The name is then cleared so the next local recording gets a new path.
            if (enableLive) {
                mLivePushHandler.stopPush();
                onToast(R.string.vemultitrack_stop_live);
            } else {
                if (!TextUtils.isEmpty(mLocalSaveFileName)) {
                    mViewModel.addRecorder(mLocalSaveFileName);
                }
                mLocalSaveFileName = null;
            }
        }
    };
    /**
     * A snapshot of the live checkbox, taken when recording starts. The recorder callbacks read it
     * later, so ticking the box during a recording does not change how that recording ends.
     */
    private boolean enableLive = false;

    /**
     * Opens this screen for a result under the caller's request id and plays the fade-in and
     * fade-out transition.
     */
    public static void newInstance(Activity activity, int requestId) {
        Intent intent = new Intent(activity, LiveRoomActivity.class);
        activity.startActivityForResult(intent, requestId);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }


    /**
     * The push layout's visibility, captured when recording starts so that stopping or failing can
     * restore it.
     */
    private int liveUIVisibility = View.GONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is set before the first log call below.
        TAG = "LiveRoomActivity";
        // Stops the screen before any layout is set if the engine was not initialized. No view or
        // listener exists in that case.
        if (!AlvaZa.isInitialized()) {
            Log.e(TAG, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_live_room);

        tvProgress = $(R.id.tvPlayer);

        AppConfiguration.fixAspectRatio(this);
        mCheckBox = findViewById(R.id.cbLive);
        mPushLayout = findViewById(R.id.pushLayout);
        mLivePushHandler = new LivePushHandler(this);

        // Registered in onCreate because AndroidX result launchers have to be registered before
        // the activity starts. onExport launches the preview screen through this launcher.
        mPreviewLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (null == result)
                        return;
                    Intent data = result.getData();
                    if (null == data)
                        return;
                    // A missing "value" extra reads as 0 and so falls through to the rebuild
                    // branch.
                    int iValue = data.getIntExtra("value", 0);
                    String tmpPath = data.getStringExtra("templatePath");
                    // The codes 88 and 89 differ only in the continue_editing flag. Both return
                    // the exported path to the caller and close this screen. Any other code
                    // rebuilds the preview with loadVideo, because onExport stopped the player
                    // before it launched the preview.
                    if (iValue == 88) {
                        Intent intent = new Intent();
                        intent.putExtra("continue_editing", false);
                        intent.putExtra("intent_key_video_path", tmpPath);
                        setResult(RESULT_OK, intent);
                        finishCamGate();
                    } else if (iValue == 89) {
                        Intent intent = new Intent();
                        intent.putExtra("continue_editing", true);
                        intent.putExtra("intent_key_video_path", tmpPath);
                        setResult(RESULT_OK, intent);
                        finishCamGate();
                    } else {
                        loadVideo();
                    }
                });

        // The pip buttons pass the current mEditPip, which is null when no foreground media has
        // been tapped yet.
        findViewById(R.id.btnAddPip).setOnClickListener(v -> {
            mViewModel.addPip(mVirtualVideo, mVirtualVideoView);
        });

        findViewById(R.id.delPip).setOnClickListener(v -> {
            mViewModel.delPip(mVirtualVideo, mVirtualVideoView, mEditPip);
        });

        findViewById(R.id.restore).setOnClickListener(v -> {
            mViewModel.restore();
        });

        findViewById(R.id.btnTop).setOnClickListener(v -> {
            mViewModel.top(mVirtualVideo, mEditPip);
        });
        findViewById(R.id.btnBottom).setOnClickListener(v -> {
            mViewModel.bottom(mVirtualVideo, mEditPip);
        });
        findViewById(R.id.btnKeyAnim).setOnClickListener(v -> {
            mViewModel.keyFrame(mVirtualVideoView, mEditPip);
        });

        findViewById(R.id.btnEffect).setOnClickListener(v -> {
            mViewModel.effect(mVirtualVideoView, mEditPip);
        });
        // Runs last, after the layout and listeners exist, because a successful check calls init,
        // which looks up views from this layout.
        checkPermission();
    }

    /**
     * The order of steps matters here. The view model must exist before initView and initVideo,
     * because initVideo reads its segment flags. The camera listener built in initVideo must exist
     * before the observers at the end forward values to it. SubtitleHandler is created after the
     * gesture listener, and that listener reads it only when a tap arrives.
     */
    private void init() {
        mUiConfiguration = SdkEntry.getSdkService().getUIConfig();
        DisplayMetrics dms = CoreUtils.getMetrics();
        // The preview ratio comes from the screen size. A 1080x2340 screen gives about 0.4615, and
        // a 1080x1920 screen gives 0.5625. The same value later sets the recorder's output height.
        mPreviewAsp = (float) dms.widthPixels / (float) dms.heightPixels;
        initViewModel();

        initView();
        initVideo();
        //加载编辑菜单
        mMenuFragment = MenuMainFragment.newInstance();
        changeFragment(R.id.maniMenuFragment, mMenuFragment);


        // Playback pauses while the subtitle keyboard is open and resumes when it closes.
        // freshOuterFrame sets the view model's current word again to the same object, which
        // reaches the word observer again.
        mSubtitleHandler = new SubtitleHandler(this, $(R.id.ll_root), new SubtitleHandler.SubtitleHandlerListener() {
            @Override
            public void onShowKeyboard() {
                videoPause();
            }

            @Override
            public void onHideKeyboard() {
                videoStart();
            }

            @Override
            public void freshOuterFrame() {
                mViewModel.setCurrentWord(mViewModel.getCurrentWord());
            }
        });
        // The bundled background clip is copied out of assets only when no copy exists at this
        // path yet. In either branch the view model gets the path only once the file is in place.
        String path = PathUtils.getAssetFileNameForSdcard("liveRoom", ".mp4");

        if (FileUtils.isExist(path)) {
            mViewModel.initMediaPath(path, mPreviewAsp);
        } else {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    CoreUtils.assetRes2File(getAssets(), "liveRoom.mp4", path);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    mViewModel.initMediaPath(path, mPreviewAsp);
                }
            });
        }

        // These observers forward to mMediaCameraListener, which initVideo has already built by
        // this point in init.
        mViewModel.getUpdateSigmaSpace().observe(this, value -> mMediaCameraListener.updateSigmaSpace(value));

        mViewModel.getUpdateLightWrapping().observe(this, value -> mMediaCameraListener.updateLightWrapping(value));
    }

    private void initViewModel() {
        // NewInstanceFactory creates the view model with its no-argument constructor.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(LiveRoomViewModel.class);
        // "_build_all" rebuilds the whole scene, "music" swaps the audio between a pause and a
        // start, and "bg" rebuilds only the background. Any other status is ignored.
        mViewModel.getStatueLiveData().observe(this, status -> {
            switch (status) {
                case "_build_all":
                    loadVideo();
                    break;
                case "music":
                    videoPause();
                    mViewModel.updateMusic(mVirtualVideo, mVirtualVideoView);
                    videoStart();
                    break;
                case "bg":
                    udpateBG();
                    break;

            }
        });

        // Person segmentation is enabled only when segmenting is on and green screen is off.
        // initVideo sets the same expression once at startup.
        mViewModel.getSegmentLiveData().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {

                if (mMediaCameraListener != null)
                    mMediaCameraListener.onSegment(mViewModel.isSegment() && !mViewModel.isGreenScreen());
            }
        });
        // The value is passed on as isClose, and the view model applies the change to the live
        // scene.
        mViewModel.getCameraLiveData().observe(this, isClose -> mViewModel.updateCamera(mVirtualVideo, mVirtualVideoView, isClose));

        // A sticker selection shows mDragView with rotate and delete controls and hides the media
        // drag view. A null selection only hides mDragView. The sticker's getRectOriginal is
        // already in container pixels, because onRectChange stores the raw drag rect there, so it
        // is passed on unscaled.
        mViewModel.getStickerLiveData().observe(this, stickerInfo -> {
            if (stickerInfo == null) {
                mDragView.setVisibility(View.GONE);
            } else {
                mDragMediaView.setVisibility(View.GONE);
                mDragView.setVisibility(View.VISIBLE);
                mDragView.setCtrRotation(true);
                mDragView.setCtrDelete(true);
                mDragView.setCtrAlign(false);
                mDragView.setCtrEdit(false);
                mDragView.setControl(false);
                mDragView.setEnabledAngle(true);
                mDragView.setEnabledProportion(false);
                mDragView.setOtherShow(false);
                mDragView.setShowArea(false);
                mDragView.setData(stickerInfo.getRectOriginal(), stickerInfo.getRotateAngle());
            }
        });

        // A subtitle selection enables the edit button as well. Unlike the sticker case, the other
        // caption areas are drawn as reference outlines when the caption has a list of them.
        mViewModel.getWordLiveData().observe(this, wordInfo -> {
            if (wordInfo == null) {
                mDragView.setVisibility(View.GONE);
            } else {
                mDragMediaView.setVisibility(View.GONE);
                mDragView.setVisibility(View.VISIBLE);
                mDragView.setCtrRotation(true);
                mDragView.setCtrDelete(true);
                mDragView.setCtrAlign(false);
                mDragView.setCtrEdit(true);
                mDragView.setControl(false);
                mDragView.setEnabledAngle(true);//是否可以编辑角度
                mDragView.setEnabledProportion(false);
                mDragView.setShowArea(false);
                ArrayList<CaptionItem> captionItemArrayList = wordInfo.getCaption().getCaptionAll();
                if (captionItemArrayList != null) {
                    ArrayList<AreaInfo> areaInfoArrayList = new ArrayList<>();
                    for (CaptionItem captionItem : captionItemArrayList) {
                        areaInfoArrayList.add(new AreaInfo(captionItem.getShowRect(), captionItem.getAngle()));
                    }
                    mDragView.setOtherAreaList(areaInfoArrayList);
                    mDragView.setOtherShow(true);
                } else {
                    mDragView.setOtherShow(false);
                }

                // Subtitle rects are stored as fractions of the container, so they are scaled back
                // to pixels here. For example, left 0.25 and top 0.4 on a 1080x1920 container
                // become 270 and 768.
                RectF rectF = wordInfo.getShowRectF();
                rectF = new RectF(rectF.left * mFlContainer.getWidth(),
                        rectF.top * mFlContainer.getHeight(),
                        rectF.right * mFlContainer.getWidth(),
                        rectF.bottom * mFlContainer.getHeight());
                mDragView.setData(rectF, wordInfo.getAngle());
            }
        });
    }

    /**
     * Converts the tap to container fractions and returns the first foreground media whose
     * unrotated show rect contains it. For example, a tap at (540, 960) in a 1080x1920 container
     * tests the point (0.5, 0.5). List order decides which overlapping layer wins, and the result
     * is null when nothing contains the point.
     */
    private MediaObject getPipMedia(float x, float y) {
        float[] data = new float[]{
                x / mFlContainer.getWidth(),
                y / mFlContainer.getHeight()
        };
        List<MediaObject> coverList = mViewModel.getLiveRoomData().getForegroundList();

        if (coverList.size() > 0) {
            int size = coverList.size();
            for (int i = 0; i < size; i++) {
                MediaObject media = coverList.get(i);
                RectF rectF = media.getShowRectF();
                if (rectF.contains(data[0], data[1])) {
                    return media;
                }
            }
        }
        return null;
    }

    private void initView() {
        mMenuView = $(R.id.maniMenuFragment);
        mMenuLevelTwo = $(R.id.menuLevelTwo);
        mPlayerContainer = $(R.id.pfl_video);
        mVirtualVideoView = $(R.id.vvp_video);
        mFlContainer = $(R.id.container);

        // mDragMediaView edits pip layers. Its buttons are not drawn and its angle is locked.
        mDragMediaView = $(R.id.dragMedia);
        mDragMediaView.setDrawButton(false);
        mDragMediaView.setLockAngle(true);
        mDragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            final RectF mShowRectF = new RectF();

            @Override
            public void onTouchUp() {

            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                // Converts the dragged pixel rect to container fractions. For example, left 270 on
                // a width of 1080 becomes 0.25. The angle is stored negated and truncated to an
                // int, and only the position of the selected media is refreshed. A drag with no
                // selected pip is ignored.
                mShowRectF.set(rect.left / mFlContainer.getWidth(), rect.top / mFlContainer.getHeight(),
                        rect.right / mFlContainer.getWidth(), rect.bottom / mFlContainer.getHeight());
                if (mEditPip != null) {
                    mEditPip.setShowAngle((int) -angle);
                    mEditPip.setShowRectF(mShowRectF);
                    mEditPip.refresh(MediaRefreshType.POSITION);
                }

                return true;
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> pointFList, float angle) {
                return false;
            }

            @Override
            public float getWidth() {
                return mFlContainer.getWidth();
            }

            @Override
            public float getHeight() {
                return mFlContainer.getHeight();
            }

            @Override
            public void onClick(float x, float y) {
                onClickPosition(x, y);
            }

            @Override
            public void onDown() {
            }

            @Override
            public void onDelete() {

            }
        });

        mDragView = $(R.id.dragView);
        mDragView.setListener(new EditDragView.OnDragListener() {
            // time and clickNum carry state between taps for the double-tap check in onClick, and
            // they are kept for the life of this listener.
            final RectF mShowRectF = new RectF();
            long time = 0;
            int clickNum = 0;

            @Override
            public void onTouchUp() {
            }

            @Override
            public void onTouchDown() {
            }

            @Override
            public float getWidth() {
                return mFlContainer.getWidth();
            }

            @Override
            public float getHeight() {
                return mFlContainer.getHeight();
            }

            @Override
            public void onDelete() {
                // A selected sticker is handled before a selected word. Its caption objects are
                // removed from the scene before it is dropped from the data, so the refreshed
                // preview no longer shows it. Afterwards the fragment's selection is cleared and
                // the sub-menu closes through onSure.
                if (mViewModel.getCurrentSticker() != null) {
                    StickerInfo info = mViewModel.getCurrentSticker();
                    info.removeListLiteObject(mVirtualVideo);
                    mViewModel.deleteSticker(info);
                    mViewModel.setCurrentSticker(null);
                    mVirtualVideoView.refresh();
                    onSure();
                } else if (mViewModel.getCurrentWord() != null) {
                    WordInfoExt info = mViewModel.getCurrentWord();
                    info.getCaption().removeListLiteObject();
                    mViewModel.deleteSubtitle(info);
                    mViewModel.setCurrentWord(null);
                    mVirtualVideoView.refresh();
                }
                if (mStickerAndSubtitleFragment != null) {
                    mStickerAndSubtitleFragment.setCurrent(null, null);
                }
                onSure();
            }

            @Override
            public void onEdit() {
                if (mViewModel.getCurrentWord() != null) {
                    WordInfoExt info = mViewModel.getCurrentWord();
                    mSubtitleHandler.editWordExt(info);
                }
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                // The drag rect is kept in pixels on the sticker and as fractions in mShowRectF. A
                // sticker with no caption objects yet is exported through StickerExportHandler.
                // Otherwise each of its objects is moved in place with the angle negated. A word
                // gets the new angle and rect and is redrawn. With no selection, the drag view
                // hides itself.
                mShowRectF.set(rect.left / getWidth(), rect.top / getHeight(),
                        rect.right / getWidth(), rect.bottom / getHeight());
                if (mViewModel.getCurrentSticker() != null) {
                    StickerInfo info = mViewModel.getCurrentSticker();
                    info.setCenterxy(new float[]{mShowRectF.centerX(), mShowRectF.centerY()});
                    info.setRectOriginal(rect);
                    info.setRotateAngle(angle);

                    ArrayList<CaptionLiteObject> captionLiteObjectArrayList = info.getList();
                    if (captionLiteObjectArrayList == null) {
                        StickerExportHandler stickerExportHandler = new StickerExportHandler(LiveRoomActivity.this, info, mFlContainer.getWidth(), mFlContainer.getHeight());
                        stickerExportHandler.export(mVirtualVideo);
                    } else {
                        for (CaptionLiteObject captionLiteObject : captionLiteObjectArrayList) {
                            captionLiteObject.setShowRectF(mShowRectF);
                            captionLiteObject.setAngle(-(int) info.getRotateAngle());
                            mVirtualVideo.fastCaptionLiteRect(captionLiteObject);
                        }
                    }

                } else if (mViewModel.getCurrentWord() != null) {
                    WordInfoExt info = mViewModel.getCurrentWord();
                    info.setAngle(angle);
                    info.refreshShow(mShowRectF);
                    info.refresh(false);
                } else {
                    mDragView.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public void onAlign(int align) {
            }

            @Override
            public void onClickOther(int index) {
            }

            @Override
            public void onClick(boolean isTarget, float x, float y) {
                // A tap on the frame counts toward a double tap if it comes within 300 ms of the
                // previous one, or if no tap was recorded before. For example, taps at 1000 and
                // 1200 ms give counts 1 and 2, which opens the editor and resets the count. A tap
                // 400 ms later starts again from 1. Taps outside the frame are handed to
                // onClickPosition instead.
                if (isTarget) {
                    if (System.currentTimeMillis() - time < 300 || time == 0) {
                        clickNum++;
                    } else {
                        clickNum = 1;
                    }
                    // On a double tap, a selected sticker or word opens the sticker and subtitle
                    // menu with that item selected. A word is also handed to the subtitle editor.
                    // Nothing opens if that fragment has not been created yet.
                    if (clickNum >= 2) {
                        clickNum = 0;
                        if (mViewModel.getCurrentSticker() != null) {
                            StickerInfo info = mViewModel.getCurrentSticker();
                            if (mStickerAndSubtitleFragment != null) {
                                mStickerAndSubtitleFragment.setCurrent(null, info);
                                onSubtitle();
                            }
                        } else if (mViewModel.getCurrentWord() != null) {
                            WordInfoExt info = mViewModel.getCurrentWord();
                            if (mStickerAndSubtitleFragment != null) {
                                mStickerAndSubtitleFragment.setCurrent(info, null);
                                mSubtitleHandler.editWordExt(info);
                                onSubtitle();
                            }
                        }
                    }
                    time = System.currentTimeMillis();
                } else {
                    onClickPosition(x, y);
                }
            }
        });
        // The black mask covers the preview when the player reports an error.
        mFlMask = $(R.id.flBlackScreen);
    }

    /**
     * Wires the player callbacks, the face-tracking camera listener and the tap gestures on the
     * preview container. init calls this after initView, because these callbacks use the views
     * found there.
     */
    private void initVideo() {
        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            boolean first = true;

            @Override
            public void onPlayerPrepared() {
                // The first flag is cleared here and not read anywhere else.
                if (first) {
                    first = false;
                }
                // Posted so that it runs after layout, when the container has its real size.
                mPlayerContainer.post(() -> CommonStyleUtils.init(mFlContainer.getWidth(), mFlContainer.getHeight()));
                // Marks the player ready for the next build. A rebuild that was asked for during
                // this build runs now. Otherwise the camera is activated and playback starts.
                mIsReady = true;
                if (mIsLoadVideo) {
                    loadVideo();
                } else {
                    mMediaCameraListener.activation();
                    videoStart();
                }
                // The push handler gets the video's aspect ratio, for example 720/1280 = 0.5625.
                // This runs on every prepare, including each rebuild.
                mLivePushHandler.init(mVirtualVideoView.getVideoWidth() * 1f / mVirtualVideoView.getVideoHeight());
            }

            @Override
            public void onPlayerCompletion() {
                // The clip loops by seeking to 0 and starting again.
                onSeekTo(0);
                videoStart();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // The player reports seconds, and the label shows the current time and the
                // duration, each converted to milliseconds and formatted.
                tvProgress.setText(DateTimeUtils.stringForMillisecondTime(Utils.s2ms(position)) + "/" + DateTimeUtils.stringForMillisecondTime(Utils.s2ms(mVirtualVideoView.getDuration())));
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // On a player error the mask is shown, the error code is displayed in a toast, and
                // onBackPressed runs, which either prompts to discard recordings or finishes.
                mFlMask.setVisibility(View.VISIBLE);
                onToast("code:" + what + "  " + getString(R.string.preview_error));
                onBackPressed();
                return true;
            }
        });
        // Face detection results go into LiveRoomData. A failure clears the points and uses an
        // aspect ratio of 1.
        mMediaCameraListener = new CameraMediaListener(new OnEngineFaceListener() {
            @Override
            public void onSuccess(PointF[] points, PointF[] max, float preview_aspect_ratio) {
                mViewModel.getLiveRoomData().freshFacePoints(points, max, preview_aspect_ratio);
            }

            @Override
            public void onFail(String msg) {
                mViewModel.getLiveRoomData().freshFacePoints(null, null, 1f);
            }
        });
        // Sets the starting segmentation state, because the segment observer only reacts to later
        // changes.
        mMediaCameraListener.onSegment(mViewModel.isSegment() && !mViewModel.isGreenScreen());

        GestureDetector mGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector only receives the rest of a gesture when onDown returns true, so
                // taps and double taps depend on this.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // While a sub-menu is open and the keyboard is hidden, a tap only closes the
                // sub-menu. Otherwise the tap is hit-tested.
                if (!mSubtitleHandler.isKeyboard() && mMenuLevelTwo.getVisibility() == View.VISIBLE) {
                    onSure();
                    return true;
                }
                onClickPosition(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap shows the main menu again when it is hidden, and does nothing more
                // when it is already shown.
                if (!mMenuFragment.isShow()) {
                    mMenuFragment.showModel(false);
                    return true;
                }
                return super.onDoubleTap(e);
            }
        });
        mPlayerContainer.setOnTouchListener((v, event) -> mGesture.onTouchEvent(event));
    }

    /**
     * 装载视频
     */
    private void loadVideo() {
        // A call that comes while a build is still preparing is remembered and returned from.
        // onPlayerPrepared replays it. A null view does not queue anything.
        if (mVirtualVideoView == null || !mIsReady) {
            if (!mIsReady)
                mIsLoadVideo = true;
            return;
        }
        // Both flags are cleared before the build, so new requests queue until onPlayerPrepared.
        mIsLoadVideo = false;
        mIsReady = false;

        // The player and the scene are both reset, so the view model's addDataSource starts from
        // an empty scene.
        mVirtualVideoView.reset();
        mVirtualVideo.reset();

        mVirtualVideoView.setBackgroundColor(Color.BLACK);
        mVirtualVideoView.setAutoRepeat(true);
        mVirtualVideoView.setPreviewAspectRatio(mPreviewAsp);
        mPlayerContainer.setAspectRatio(mPreviewAsp);
        mMediaCameraListener.refresh();

        // A closed camera is applied again after refresh, so the rebuilt scene keeps that state.
        if (mViewModel.isCloseCamera()) {
            mMediaCameraListener.closeCamera();
        }

        // When the preview ratio is 0, the view's own size is used instead. For example, a
        // 1080x1920 view gives 0.5625.
        float flag = mPreviewAsp;
        if (flag == 0f) {
            flag = mVirtualVideoView.getWidth() * 1f / mVirtualVideoView.getHeight();
        }
        mViewModel.addDataSource(mVirtualVideo, flag, mMediaCameraListener);
        try {
            mVirtualVideo.build(mVirtualVideoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
            // If the build throws, mIsReady is set back to true so that a later loadVideo is not
            // left waiting for a prepare callback that will not come.
            mIsReady = true;
        }
    }

    /**
     * Rebuilds only the background layer, using the same ratio fallback as loadVideo.
     */
    private void udpateBG() {
        float bgFlag = mPreviewAsp;
        if (bgFlag == 0f) {
            bgFlag = mVirtualVideoView.getWidth() * 1f / mVirtualVideoView.getHeight();
        }
        mViewModel.updateBg(mVirtualVideo, mVirtualVideoView, bgFlag);
    }


    public void onSeekTo(int ms) {
        int nMaxDuration = mViewModel.getDuration();
        // Clamps to the scene length before converting to seconds. For example, -50 becomes 0, and
        // 12000 with a duration of 10000 becomes 10000.
        ms = Math.max(0, Math.min(ms, nMaxDuration));
        if (mVirtualVideoView != null) {
            mVirtualVideoView.seekTo(Utils.ms2s(ms));
        }
    }

    private void videoStart() {
        if (mVirtualVideoView == null)
            return;
        mVirtualVideoView.start();
    }

    /**
     * 暂停播放
     */
    private void videoPause() {
        if (mVirtualVideoView == null)
            return;
        mVirtualVideoView.pause();
    }

    /**
     * 停止播放
     */
    private void videoStop() {
        if (mVirtualVideoView == null)
            return;
        mVirtualVideoView.stop();
    }


    /**
     * Taps are ignored while the keyboard or a sub-menu is open. With the main menu shown, pip
     * layers are tested before stickers and subtitles, and a hit hides the other drag view. A tap
     * on nothing hides both drag views.
     */
    public void onClickPosition(float x, float y) {
        if (mSubtitleHandler.isKeyboard() || mMenuLevelTwo.getVisibility() == View.VISIBLE)
            return;

        if (mMenuFragment.isShow()) {
            if (clickCamera(x, y)) {
                mDragView.setVisibility(View.GONE);
                return;
            }
            if (clickJudgeText(x, y)) {
                mDragMediaView.setVisibility(View.GONE);
                return;
            }
        }
        mDragMediaView.setVisibility(View.GONE);
        mDragView.setVisibility(View.GONE);
    }

    /**
     * Stickers are tested before subtitles. Each list is walked from its last item to its first,
     * so later items win where they overlap. A hit sets the view model's current sticker or word,
     * which drives the observers in initViewModel.
     */
    private boolean clickJudgeText(float x, float y) {
        ArrayList<StickerInfo> stickerInfoList = mViewModel.getLiveRoomData().getStickerList();
        int size = stickerInfoList.size();
        for (int i = size - 1; i >= 0; i--) {
            StickerInfo stickerInfo = stickerInfoList.get(i);
            RectF rectF = stickerInfo.getRectOriginal();
            Matrix matrix = new Matrix();
            // The tap is rotated back by the item's angle around the rect's center and then tested
            // against the unrotated rect. For example, with the center at (500, 500) and an angle
            // of 90, the tap (500, 400) maps to (400, 500).
            matrix.setRotate(-stickerInfo.getRotateAngle(), rectF.centerX(), rectF.centerY());
            float[] data = new float[2];
            matrix.mapPoints(data, new float[]{x, y});
            boolean flag = rectF.contains((int) data[0], (int) data[1]);
            if (flag) {
                mViewModel.setCurrentSticker(stickerInfo);
                return true;
            }
        }

        ArrayList<WordInfoExt> subtitlesList = mViewModel.getLiveRoomData().getSubtitlesList();
        size = subtitlesList.size();
        for (int i = size - 1; i >= 0; i--) {
            WordInfoExt wordInfoExt = subtitlesList.get(i);
            RectF rectF = wordInfoExt.getShowRectF();
            Matrix matrix = new Matrix();
            matrix.setRotate(-wordInfoExt.getAngle(), rectF.centerX(), rectF.centerY());
            float[] data = new float[2];
            // Subtitle rects are fractions, so the tap is divided by the player container's size
            // before the rotated test.
            matrix.mapPoints(data, new float[]{x / mPlayerContainer.getWidth(), y / mPlayerContainer.getHeight()});
            boolean flag = rectF.contains(data[0], data[1]);
            if (flag) {
                mViewModel.setCurrentWord(wordInfoExt);
                return true;
            }
        }
        return false;
    }

    private boolean clickCamera(float x, float y) {
        // Pip layers cannot be picked in full screen or while the camera is closed. mEditPip is
        // left unchanged in that case.
        if (mViewModel.isFullScreen() || mViewModel.isCloseCamera()) {
            return false;
        }
        // getPipMedia picks a candidate by its unrotated rect, and the rotated test below confirms
        // it. mEditPip keeps the candidate even when that test fails.
        mEditPip = getPipMedia(x, y);

        if (mEditPip != null) {
            RectF rectF = mEditPip.getShowRectF();
            Matrix matrix = new Matrix();
            matrix.setRotate(-mEditPip.getAngle(), rectF.centerX(), rectF.centerY());
            float[] data = new float[2];
            matrix.mapPoints(data, new float[]{x / mFlContainer.getWidth(), y / mFlContainer.getHeight()});
            boolean flag = rectF.contains(data[0], data[1]);

            if (flag) {
                mDragMediaView.setVisibility(View.VISIBLE);
                // Posted so that both views are measured. The offset centers the container inside
                // the drag view. For example, a drag view 1200 wide over a container 1080 wide
                // gives transX 60.
                mDragMediaView.post(() -> {
                    float transX = (mDragMediaView.getWidth() - mFlContainer.getWidth()) / 2f;
                    float transY = (mDragMediaView.getHeight() - mFlContainer.getHeight()) / 2f;
                    mDragMediaView.setTranX(transX, transY);
                });
                rectF = new RectF(rectF.left * mFlContainer.getWidth(), rectF.top * mFlContainer.getHeight(), rectF.right * mFlContainer.getWidth(), rectF.bottom * mFlContainer.getHeight());
                // The angle is negated again to undo the negation in the drag listener's
                // onRectChange.
                mDragMediaView.setData(rectF, -mEditPip.getShowAngle());
                return true;
            }
        }
        return false;
    }

    /**
     * Until the recorder reports prepared, each call configures it and prepares it. The output is
     * 720 wide and 720/mPreviewAsp tall, so a ratio of 0.5625 gives 1280, at 30 fps, 44100 Hz
     * audio and 5,000,000 bps video. The same call then starts or stops recording.
     */
    private void recordStartOrStop() {
        if (!mRecorderPrepared) {
            RecorderCore.setRecorderConfig(new RecorderConfig()
                    .setVideoSize(720, (int) (720f / mPreviewAsp))
                    .setVideoFrameRate(30)
                    .setAudioEncodingParameters(1, 44100)
                    .setVideoBitrate(5 * 1000 * 1000));
            RecorderCore.setVirtualVideoAndPrepare(mVirtualVideoView, mIRecorderCallBack);
        }
        // Stopping brings back the push controls if they were visible when recording began. The
        // recorder callbacks finish the rest.
        if (RecorderCore.isRecording()) {
            RecorderCore.stopRecord();
            if (liveUIVisibility == View.VISIBLE) {
                mPushLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Both values are captured here because the recorder callbacks read them after the
            // push controls are hidden.
            liveUIVisibility = mPushLayout.getVisibility();
            enableLive = mCheckBox.isChecked();
            if (enableLive) {
                String url = ((EditText) findViewById(R.id.tvUrl)).getText().toString();
                // An empty URL only shows a toast, nothing starts, and the push controls stay as
                // they were.
                if (!TextUtils.isEmpty(url)) {
                    mLivePushHandler.start(url);
                    mPushLayout.setVisibility(View.GONE);
                } else {
                    onToast(R.string.vemultitrack_push_url_error);
                }
            } else {
                // Each local recording goes to a new MP4 path, which onRecordEnd adds to the
                // recorder list.
                mLocalSaveFileName = PathUtils.getMp4FileNameForSdcard();
                RecorderCore.startRecord(mLocalSaveFileName);
                mPushLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Exports every clip in the view model's recorder list to a new MP4 path and shows a loading
     * dialog while it runs. The listener gets the path chosen here, not the callback's outputPath,
     * together with the result code.
     */
    private void fastExport(ExportEndListener listener) {
        String path = PathUtils.getMp4FileNameForSdcard();
        ExportUtils.fastExport(this, mViewModel.getRecorderList(), path, new ExportListener() {
            @Override
            public void onExportStart() {
                SysAlertDialog.showLoadingDialog(LiveRoomActivity.this, null);
            }

            @Override
            public void onExportEnd(int resultCode, int extra, String outputPath) {
                SysAlertDialog.cancelLoadingDialog();
                listener.onExportEnd(path, resultCode);
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }
        });
    }

    /**
     * Gets the export's output path and result code once the export ends.
     */
    interface ExportEndListener {
        void onExportEnd(String path, int resultCode);
    }

    /**
     * Stops playback before finishing, so the player stops before the activity is torn down.
     */
    private void finishCamGate() {
        videoStop();
        finish();
    }

    /*************************fragment**********************/
    private void changeFragment(BaseFragment fragment, boolean full) {
        // Only one second-level fragment shows at a time in twoMenuFragment. The previous one is
        // hidden, not removed, so it keeps its state. A fragment that is not added yet is added;
        // one that is added is only shown again.
        if (fragment == null)
            return;
        if (mCurrentFragment != null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mCurrentFragment)
                    .commitAllowingStateLoss();

        if (!fragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.twoMenuFragment, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
        // The slide-in animation plays only when full is true. onFilter and onToning pass false
        // when they switch to each other, so that switch does not slide.
        mMenuLevelTwo.setVisibility(View.VISIBLE);
        if (full) {
            //1.加载动画资源文件
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
            //2.启动动画
            mMenuLevelTwo.startAnimation(animation);
        }
        mCurrentFragment = fragment;
        // Both drag views and the main menu are hidden while a sub-menu is open. onSubtitle shows
        // mDragView again afterwards for a selected item.
        mDragMediaView.setVisibility(View.GONE);
        mDragView.setVisibility(View.GONE);
        mMenuView.setVisibility(View.GONE);
    }

    /**
     * Undoes changeFragment: the sub-menu is hidden, the main menu shown, and playback restarted,
     * since some menus pause it.
     */
    public void hideFragment() {
        if (mCurrentFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mCurrentFragment)
                    .commitAllowingStateLoss();
        }
        mCurrentFragment = null;
        mMenuLevelTwo.setVisibility(View.GONE);
        mMenuView.setVisibility(View.VISIBLE);
        videoStart();
    }

    @Override
    public void checkPermission() {
        // Asks for camera and microphone. Write storage is added only below Android 10 (Q), and
        // read storage is always added. The base class's checkPermission gets the list and calls
        // onPermissionsSuccess when the check succeeds.
        ArrayList<PermissionInfo> permissionArrayList = new ArrayList<>();
        permissionArrayList.add(new PermissionInfo(R.drawable.ic_permission_camera,
                Manifest.permission.CAMERA,
                getString(R.string.vemultitrack_permission_camera),
                getString(R.string.vemultitrack_permission_camera_memo)));
        permissionArrayList.add(new PermissionInfo(R.drawable.ic_permission_audio,
                Manifest.permission.RECORD_AUDIO,
                getString(R.string.vemultitrack_permission_audio),
                getString(R.string.vemultitrack_permission_audio_memo)));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissionArrayList.add(new PermissionInfo(R.drawable.ic_permission_storage,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.vemultitrack_permission_storage_write),
                    getString(R.string.vemultitrack_permission_storage_write_memo)));
        }
        permissionArrayList.add(new PermissionInfo(R.drawable.ic_permission_storage,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                getString(R.string.vemultitrack_permission_storage),
                getString(R.string.vemultitrack_permission_storage_memo)));
        checkPermission(permissionArrayList, true);
    }

    /**
     * init depends on the camera and storage permissions, so it runs only from here.
     */
    @Override
    protected void onPermissionsSuccess() {
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the open sub-menu fragment, if there is one.
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The open sub-menu gets the back press first, then the main menu. A value other than -1
        // from either means it handled the press.
        if (mMenuLevelTwo.getVisibility() == View.VISIBLE && mCurrentFragment != null) {
            if (mCurrentFragment.onBackPressed() != -1)
                return;
        }
        if (mMenuFragment.onBackPressed() != -1)
            return;
        // Recorded clips that have not been exported trigger a confirmation. Confirming clears
        // them and closes the screen, and cancelling only dismisses the dialog. With no clips the
        // screen closes right away.
        if (mViewModel.getRecorderList().size() > 0) {
            Dialog dialog = SysAlertDialog.createAlertDialog(
                    LiveRoomActivity.this,
                    getString(R.string.dialog_tips),
                    getString(R.string.cancel_all_changed),
                    getString(R.string.cancel),
                    R.color.confirm_exits,
                    (dialogInterface, which) -> dialogInterface.dismiss(),
                    getString(R.string.sure),
                    R.color.cancel,
                    (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        mViewModel.clearRecorder();
                        finishCamGate();
                    },
                    false, null
            );
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            finishCamGate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the screen loses focus.
        videoPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mMediaCameraListener is null until init has run after permissions, so nothing resumes
        // before that.
        if (mMediaCameraListener != null) {
            mMediaCameraListener.onResume();
            videoStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMediaCameraListener != null) {
            mMediaCameraListener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera, player, scene, recorder and push handler. Fields are set to null so
        // that later null checks skip them.
        if (mMediaCameraListener != null) {
            mMediaCameraListener.release();
        }
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
            mVirtualVideoView = null;
        }

        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
        // Called on the static RecorderCore, even when the recorder was never prepared.
        RecorderCore.onDestory();
        if (mLivePushHandler != null) {
            mLivePushHandler.destroy();
            mLivePushHandler = null;
        }
    }

    /**
     * Cancel from a menu follows the same path as the back key.
     */
    @Override
    public void onCancel() {
        onBackPressed();
    }

    /**
     * Clears the sticker selection and hides the media drag view.
     */
    @Override
    public void onHideMenu() {
        mViewModel.setCurrentSticker(null);
        mDragMediaView.setVisibility(View.GONE);
    }

    @Override
    public void onSegment() {
        // The segment fragment is created once and reused, like the other sub-menus below.
        if (mSegmentFragment == null)
            mSegmentFragment = SegmentFragment.newInstance();
        changeFragment(mSegmentFragment, true);
    }

    @Override
    public void onSwitchCamera() {
        if (mMediaCameraListener != null)
            mMediaCameraListener.switchCamera();
    }

    @Override
    public void onMusic() {
        // The music fragment is created once with the URLs and authorization info from the UI
        // configuration. The chosen track goes to the view model. Playback pauses after the menu
        // opens.
        if (mMusicFragment == null) {
            mMusicFragment = RecorderMusicFragment.newInstance(mUiConfiguration.soundTypeUrl, mUiConfiguration.soundUrl, mUiConfiguration.mCloudAuthorizationInfo);
            mMusicFragment.setMusicListener((music, isUpdate) -> mViewModel.setMusicInfo(music, isUpdate));
        }
        changeFragment(mMusicFragment, false);
        videoPause();
    }

    /**
     * The filter and toning fragments open each other with animator false. The menu button opens
     * the filter with the slide animation.
     */
    private void onFilter(boolean animator) {
        if (mFilterFragment == null) {
            mFilterFragment = RecorderFilterFragment.newInstance(mUiConfiguration.mResTypeUrl, mUiConfiguration.filterUrl);
            mFilterFragment.setFilterListener(new RecorderFilterFragment.OnFilterListener() {
                @Override
                public void onFilter(FilterInfo filterInfo) {
                    // The chosen filter goes into LiveRoomData.
                    mViewModel.getLiveRoomData().freshFilter(filterInfo);
                }

                @Override
                public void videoStart() {
                    LiveRoomActivity.this.videoStart();
                }

                @Override
                public void videoPause() {
                    LiveRoomActivity.this.videoPause();
                }

                @Override
                public void onToning() {
                    LiveRoomActivity.this.onToning(false);
                }
            });
        }
        changeFragment(mFilterFragment, animator);
    }

    private void onToning(boolean animator) {
        if (mToningFragment == null) {
            mToningFragment = RecorderToningFragment.newInstance(false);
            mToningFragment.setOnClickSwitch(new RecorderToningFragment.OnToningListrner() {
                @Override
                public void onFilter() {
                    LiveRoomActivity.this.onFilter(false);
                }

                @Override
                public void onData(IMediaParamImp mediaParamImp) {
                    // Toning values are attached to the current filter when there is one.
                    // Otherwise a new FilterInfo is built from them.
                    LiveRoomData liveRoomData = mViewModel.getLiveRoomData();
                    FilterInfo filterInfo = liveRoomData.getFilterInfo();
                    if (filterInfo != null) {
                        filterInfo.setMediaParamImp(mediaParamImp);
                        liveRoomData.freshFilter(filterInfo);
                    } else {
                        liveRoomData.freshFilter(new FilterInfo(mediaParamImp));
                    }
                }

                @Override
                public void onToning() {

                }
            });
        }
        changeFragment(mToningFragment, animator);
    }

    @Override
    public void onFilter() {
        onFilter(true);
    }

    @Override
    public void onBeauty() {
        // Skin beauty changes go into LiveRoomData.
        if (mBeautyFragment == null) {
            mBeautyFragment = RecorderBeautyFragment.newInstance();
            mBeautyFragment.setBeautyListener(new RecorderBeautyFragment.OnBeautyListener() {
                @Override
                public void onBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
                    mViewModel.getLiveRoomData().freshBeauty(skinBeauty);
                }

                @Override
                public void onFiveSense(float progress, float max, BeautyFaceInfo faceInfo) {
                    // After the face data is updated, the camera listener is told whether
                    // LiveRoomData now reports face adjustments.
                    mViewModel.getLiveRoomData().freshFace(progress, max, faceInfo);
                    mMediaCameraListener.onBeauty(mViewModel.getLiveRoomData().isFace());
                }

                // The beauty menu's playback callbacks are empty, so opening it does not pause the
                // preview.
                @Override
                public void videoPause() {

                }

                @Override
                public void videoStart() {

                }
            });
        }
        changeFragment(mBeautyFragment, true);
    }

    @Override
    public void onBackground() {
        // The background menu gets the same resource and filter URLs as the filter menu.
        if (mMediaFragment == null)
            mMediaFragment = MediaFragment.newInstance(mUiConfiguration.mResTypeUrl, mUiConfiguration.filterUrl);
        changeFragment(mMediaFragment, true);
    }

    @Override
    public void onSubtitle() {
        // The fragment reaches the scene, player, container size, playback control and subtitle
        // handler through these accessors, so it always sees the current objects.
        if (mStickerAndSubtitleFragment == null) {
            mStickerAndSubtitleFragment = StickerAndSubtitleFragment.newInstance();
            mStickerAndSubtitleFragment.setResourceListener(new StickerAndSubtitleFragment.OnResourceListener() {
                @Override
                public int getWidth() {
                    return mFlContainer.getWidth();
                }

                @Override
                public int getHeight() {
                    return mFlContainer.getHeight();
                }

                @Override
                public VirtualVideo getVirtualVideo() {
                    return mVirtualVideo;
                }

                @Override
                public VirtualVideoView getVirtualVideoView() {
                    return mVirtualVideoView;
                }

                @Override
                public void onVideoStart() {
                    LiveRoomActivity.this.videoStart();
                }

                @Override
                public void onVideoPause() {
                    LiveRoomActivity.this.videoPause();
                }

                @Override
                public SubtitleHandler getSubtitleHandler() {
                    return mSubtitleHandler;
                }
            });
        }
        changeFragment(mStickerAndSubtitleFragment, true);
        // changeFragment hid mDragView, so it is shown again when a sticker or word is still
        // selected.
        if (mViewModel.getCurrentSticker() != null) {
            mDragView.setVisibility(View.VISIBLE);
        } else if (mViewModel.getCurrentWord() != null) {
            mDragView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecorder() {
        // The same menu action starts or stops recording, depending on the recorder's state.
        recordStartOrStop();
    }

    @Override
    public void onExport() {
        fastExport((outputPath, resultCode) -> {
            // On success the recorder list is cleared and the preview screen opens. The player is
            // stopped, and the launcher's callback rebuilds it unless the screen returns 88 or 89.
            // On failure a toast is shown and the clips are kept.
            if (resultCode >= VirtualVideo.RESULT_SUCCESS) {
                mViewModel.clearRecorder();
                mPreviewLauncher.launch(PreviewActivity.newInstance(LiveRoomActivity.this, outputPath));
                mVirtualVideoView.stop();
            } else {
                onToast(getString(R.string.loading_error));
            }
        });
    }

    /**
     * Confirming a sub-menu only closes it. Changes made inside it stay in place.
     */
    @Override
    public void onSure() {
        hideFragment();
    }

}
