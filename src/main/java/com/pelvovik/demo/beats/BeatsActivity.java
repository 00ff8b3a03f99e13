/*
 * A beat-synced slideshow editor. It takes the music passed in the intent, asks the user to pick
 * media, and cuts each picked clip or image so that scene boundaries fall on the music's beat
 * times. The scenes live in mSceneList, which feeds both the VirtualVideo built for preview and
 * the SceneListAdapter strip. After each edit, onRefresh pauses, rebuilds the video through
 * loadVideo and addDataSource, and seeks back. Side panels are fragments swapped by
 * changeFragment; they call back through the listener interfaces to read or change the selected
 * scene (mScene, mPosition). The playback position drives that selection through onPosition, and
 * export reuses addDataSource to fill the exporter's own VirtualVideo.
 */
package com.pelvovik.demo.beats;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.InterceptAndCropActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.adapter.SceneListAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.demo.beats.listener.AnimListener;
import com.pelvovik.demo.beats.listener.BackgroundListener;
import com.pelvovik.demo.beats.listener.MusicListener;
import com.pelvovik.demo.beats.listener.OnAnimListener;
import com.pelvovik.demo.beats.listener.OnTransitionListener;
import com.pelvovik.demo.beats.listener.TransitionListener;
import com.pelvovik.demo.beats.listener.VolumeListener;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the host for the panel fragments and both random helpers. Each listener interface it
 * implements is answered from the same mSceneList, mScene and mVirtualVideo, so the values handed
 * to panels are the same scene objects that preview and export use.
 */
public class BeatsActivity extends BaseActivity implements TransitionListener, BackgroundListener,
        VolumeListener, VideoExportListener, AnimListener, MusicListener, OnTransitionListener, OnAnimListener {
    /**
     * Intent extra key under which newInstance stores the SoundInfo and init reads it back.
     */
    private static final String PARAM_MUSIC = "music";
    private EditExportHandler mExportHandler;
    private RelativeLayout mRlFragment;
    private FrameLayout mLlContainer;
    /**
     * Width-to-height ratio of the preview; -1 means not yet known. onRefreshScene fills it once
     * from the first kept media, and the crop rectangles, clip rectangles and default export
     * sizing all derive from it.
     */
    private float mAspectRatio = -1;
    private PreviewFrameLayout mPreview;
    private VirtualVideoView mVirtualVideoView;
    private ExtSeekBar2 mBarPosition;
    private TextView mTvPosition;
    private RecyclerView mRvScene;
    private ImageView mBtnPlay;
    private final ArrayList<Scene> mSceneList = new ArrayList<>();
    private VirtualVideo mVirtualVideo = new VirtualVideo();
    private VolumeFragment mVolumeFragment;
    private TransitionFragment mTransitionFragment;
    private CanvasFragment mCanvasFragment;
    private MusicEditFragment mMusicEditFragment;
    private BaseFragment mCurrentFragment;
    private SceneListAdapter mSceneAdapter;
    private Scene mScene;
    private int mPosition;
    /**
     * End time of a single-scene preview, in the integer units returned by Utils.s2ms; -1 means no
     * end. The playback listener pauses once the position reaches it, then resets it.
     */
    private int mPreviewEndTime = -1;
    /**
     * True while a preview requested by a panel is playing. onPosition then leaves the selected
     * scene alone, so playing across scene boundaries does not move the selection away from the
     * scene being edited.
     */
    private boolean mIsPreview = false;
    private AnimFragment mAnimFragment;
    private PopupWindow mPopMenu;
    private ActivityResultLauncher<SelectMediaContract.IParam> mAlbumLauncher;
    //init music
    private SoundInfo mSoundInfo;
    /**
     * The music actually loaded into the preview. addDataSource rebuilds it from mSoundInfo on
     * every load, with its trim end cut to the total scene length; getMusic hands this object to
     * panels rather than mSoundInfo.
     */
    private SoundInfo mSoundLoadInfo;

    private TransitionHelper mTransitionHelper;
    private AnimHelper mAnimHelper;

    /**
     * Starts this editor for a result with the given music. The caller's requestCode comes back in
     * the caller's onActivityResult, and the fade animations replace the default window
     * transition.
     */
    public static void newInstance(Activity activity, SoundInfo info, int requestCode) {
        Intent intent = new Intent(activity, BeatsActivity.class);
        intent.putExtra(PARAM_MUSIC, info);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断资源是否已经初始化
        if (!AlvaZa.isInitialized()) {
            Log.e(TAG, "onCreate: AlvaZa not initialized!");
            finish();
            return;
        }
        setContentView(R.layout.activity_beats);
        AppConfiguration.fixAspectRatio(this);

        // The album launcher is registered here because AndroidX requires
        // registerForActivityResult to be called before the activity is started; the launch itself
        // happens later in initAlbum. The selection result goes to onClickPreview.
        mAlbumLauncher = registerForActivityResult(new SelectMediaContract(), this::onClickPreview);
        // Setup is deferred: init runs from onPermissionsSuccess, so views and video are not
        // touched until permissions are granted.
        checkPermission();
    }

    /**
     * Order matters here. The views must exist before initVideo attaches the playback listener,
     * and the scene adapter must exist before the album result reaches onClickPreview, so the
     * album is launched last. If the music extra is missing, the activity finishes with nothing
     * wired up.
     */
    private void init() {
        mSoundInfo = getIntent().getParcelableExtra(PARAM_MUSIC);
        if (mSoundInfo == null) {
            finish();
            return;
        }
        initView();
        initVideo();
        initSceneList();
        mExportHandler = new EditExportHandler(this, getSupportFragmentManager(), $(R.id.ll_root));
        mTransitionHelper = new TransitionHelper(this);
        mAnimHelper = new AnimHelper(this);
        initAlbum();
    }


    private void initView() {
        $(R.id.btnClose).setOnClickListener(view -> onBackPressed());
        $(R.id.btnExport).setOnClickListener(view -> onClickExport());
        mRlFragment = $(R.id.rlFragment);
        mPreview = $(R.id.preview);
        // 多面板容器
        mLlContainer = $(R.id.linear_container);
        mVirtualVideoView = $(R.id.vvp_video);
        mBtnPlay = $(R.id.btn_player);
        mBtnPlay.setOnClickListener(view -> {
            if (mVirtualVideoView.isPlaying()) {
                onVideoPause();
            } else {
                onVideoStart();
            }
        });
        mTvPosition = $(R.id.tvPosition);

        mBarPosition = $(R.id.positionBar);
        mBarPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int total = Utils.s2ms(mVirtualVideo.getDuration());
                    // Maps the bar fraction to a time on the whole video. For example, progress
                    // 250 on a bar with max 1000 and a total of 8000 gives 2000. Only user drags
                    // seek, so the setProgress calls made during playback do not loop back into
                    // seekTo.
                    int value = (int) (progress * 1.0f / mBarPosition.getMax() * total);
                    seekTo(value, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The scene tab closes any panel; the background and music tabs open their panels.
        RadioGroup rgMenu = $(R.id.rgMenu);
        rgMenu.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbScene) {
                hideFragment();
            } else if (checkedId == R.id.rbBackground) {
                onClickCanvas();
            } else if (checkedId == R.id.rbMusic) {
                onClickMusicEdit();
            }
        });

        // Shows a loading dialog and asks the helper for one transition per scene. The dialog is
        // cancelled in randomList, which applies the transitions it receives.
        $(R.id.btnRandomTransition).setOnClickListener(v -> {
            SysAlertDialog.showLoadingDialog(this, getString(R.string.loading));
            mTransitionHelper.getRandom(mSceneList.size());
        });
        // Same pattern for entry animations: randomAnimList cancels the dialog when it applies the
        // list.
        $(R.id.btnRandomAnim).setOnClickListener(v -> {
            SysAlertDialog.showLoadingDialog(this, getString(R.string.loading));
            mAnimHelper.getRandom(mSceneList.size(), 1);
        });

    }

    /**
     * 初始化视频布局
     */
    private void initVideo() {
        mVirtualVideo = new VirtualVideo();
        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerCompletion() {
                onVideoPause();
            }

            @Override
            public void onGetCurrentPosition(float timestamp) {
                int currentPosition = Utils.s2ms(timestamp);
                onPosition(currentPosition);
                // The bar progress is the player timestamp divided by the video length, scaled to
                // the bar; this is the inverse of the mapping in the seek bar listener.
                mBarPosition.setProgress((int) (timestamp / mVirtualVideo.getDuration() * mBarPosition.getMax()));
                // Ends a single-scene preview started by onPreview(false). Once the position
                // passes the scene end, the video pauses and preview mode clears, so onPosition
                // resumes moving the selection.
                if (mPreviewEndTime > 0 && currentPosition >= mPreviewEndTime) {
                    onVideoPause();
                    mPreviewEndTime = -1;
                    mIsPreview = false;
                }
            }

            @Override
            public boolean onPlayerError(int code, int extra) {
                onToast("code:" + code + "  " + getString(R.string.preview_error));
                return true;
            }
        });
    }

    private void initSceneList() {
        mRvScene = $(R.id.rvMedia);
        mRvScene.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mSceneAdapter = new SceneListAdapter(Glide.with(this));
        mSceneAdapter.setListener(new SceneListAdapter.OnItemClickListener() {
            @Override
            public void onRefresh(ArrayList<Scene> scenes) {
                // Any scene list the adapter reports goes through onRefreshScene, which reassigns
                // the beat lengths in the new order and rebuilds the preview.
                onRefreshScene(scenes);
            }

            @Override
            public void onItemClick(View view, int position, Scene scene) {
                onVideoPause();
                // A tap on a different scene selects it and moves playback there. A second tap on
                // the already selected scene opens the edit menu instead.
                if (mPosition != position) {
                    int[] times = getIndexTime(position);
                    // The seek lands 5 units after the scene start because getCurrentIndex assigns
                    // a time equal to a boundary to the earlier scene. With a first scene of
                    // length 2000, seeking the second scene to exactly 2000 would select index 0,
                    // while 2005 selects index 1.
                    seekTo(times[0] + 5, true);
                    mPosition = position;
                    mScene = scene;
                    mSceneAdapter.setCheck(position);
                } else {
                    mScene = scene;
                    // The volume entry is enabled only when the scene's first media is a video;
                    // for images the menu disables it.
                    showMenu(view, mScene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE);
                }
            }

            @Override
            public void onTransition(int position, Scene scene) {
                mSceneAdapter.setCheck(position);
                // Selecting the scene before the panel opens makes getScene and getMaxTransition
                // answer for this scene.
                mPosition = position;
                mScene = scene;
                onClickTransition();
            }
        });
        mRvScene.setAdapter(mSceneAdapter);
        //添加拖动排序功能
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new RecycItemTouchHelperCallback(mSceneAdapter, false));
        itemTouchHelper.attachToRecyclerView(mRvScene);
    }


    /**
     * 调用相册前处理时间
     */
    private void initAlbum() {
        // Runs only when no scenes exist yet. The beat list is normalized the same way as in
        // onRefreshScene, so the count passed to the selector matches the number of slots a
        // refresh can fill. For beats [0, 1.5, 3.0] and a trim end converting to 4.0, the 0 is
        // dropped and 4.0 is appended, so 3 items are requested.
        if (mSceneList.size() <= 0) {
            ArrayList<Float> beats = mSoundInfo.getBeatList();
            //删除 0 时间点
            beats.remove(0f);
            float end = Utils.ms2s(mSoundInfo.getTrimEnd());
            // 取最大时间
            if (beats.size() > 0) {
                if (beats.get(beats.size() - 1) < end) {
                    beats.add(end);
                }
            } else {
                beats.add(end);
            }
            mAlbumLauncher.launch(new SelectMediaContract.IParam(0, beats.size()));
        }
    }

    /**
     * Rebuilds the preview from scratch. Both the player view and the model are reset, and the
     * current aspect ratio is applied to the frame, the view and the video. Every scene plus the
     * music is then added, and build attaches the result to the view. A build failure is only
     * printed.
     */
    public void loadVideo() {
        if (mVirtualVideo == null)
            mVirtualVideo = new VirtualVideo();

        if (mVirtualVideoView == null) {
            return;
        }
        mVirtualVideoView.reset();
        mVirtualVideo.reset();
        mVirtualVideoView.setBackgroundColor(0xFF000000);

        mPreview.setAspectRatio(mAspectRatio);
        mVirtualVideo.setPreviewAspectRatio(mAspectRatio);
        mVirtualVideoView.setPreviewAspectRatio(mAspectRatio);
        addDataSource(mVirtualVideo);

        try {
            mVirtualVideo.build(mVirtualVideoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for the preview video and, through the export callback's addData, for the exporter's
     * own VirtualVideo. The export therefore receives the same scenes and music trimming as the
     * preview.
     */
    private void addDataSource(VirtualVideo virtualVideo) {
        float duration = 0;
        for (Scene scene : mSceneList) {
            virtualVideo.addScene(scene);
            // Sums the scene lengths so the music can be cut to match; three scenes of 1.5, 1.5
            // and 1.0 give 4.0.
            duration += scene.getDuration();
        }

        try {
            mSoundLoadInfo = mSoundInfo.copy();
            // The music end becomes the trim start plus the total scene length, so the music stops
            // where the last scene ends. With a trim start of 1000 and scenes totalling 4.0, the
            // end is 1000 + Utils.s2ms(4.0). The line time is reset to 0.
            mSoundLoadInfo.setTrimEnd(mSoundInfo.getTrimStart() + Utils.s2ms(duration));
            mSoundLoadInfo.setLineTime(0, 0);
            virtualVideo.addMusic(mSoundLoadInfo.getMusic());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * 广播接收导出
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When a custom export guide is used, the export settings arrive by local broadcast.
            // The receiver unregisters itself on the first matching message, so later broadcasts
            // are not received until the next export click registers it again.
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                boolean waterMark = intent.getBooleanExtra("msg_export_watermark", true);
                // With the confirmation flag set, the handler's configured settings are used.
                // Otherwise a config is built from the SDK export defaults (minimum side, bit
                // rate, frame rate) at the preview aspect ratio with a black background. A missing
                // watermark flag counts as true.
                boolean affirm = intent.getBooleanExtra("msg_export_config", false);
                LocalBroadcastManager.getInstance(BeatsActivity.this).unregisterReceiver(mReceiver);
                VideoConfig config;
                if (affirm) {
                    config = mExportHandler.getConfig();
                } else {
                    config = new VideoConfig();
                    ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                    config.setAspectRatio(exportConfig.getVideoMinSide(), mAspectRatio);
                    config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
                    config.setVideoFrameRate(exportConfig.getVideoFrameRate());
                    config.setBackgroundColor(Color.BLACK);
                }
                exportVideo(config, waterMark);
            }
        }
    };

    /**
     * 导出视频
     */
    private void onClickExport() {
        // There are two export paths. With a custom guide, the receiver is registered first and
        // SdkEntryHandler is notified of the click; the settings then come back through the
        // broadcast. Otherwise export starts at once with the handler's config and the SDK
        // watermark setting.
        if (SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
        } else {
            boolean waterMark = SdkEntry.getSdkService().getExportConfig().isWatermark();
            exportVideo(mExportHandler.getConfig(), waterMark);
        }
    }


    /**
     * 点击画布
     */
    private void onClickCanvas() {
        if (mCanvasFragment == null)
            mCanvasFragment = CanvasFragment.newInstance();
        changeFragment(mCanvasFragment);
    }

    /**
     * 点击转场
     */
    private void onClickTransition() {
        if (mTransitionFragment == null) {
            mTransitionFragment = TransitionFragment.newInstance();
        }
        mTransitionFragment.resetData();
        changeFragment(mTransitionFragment);
    }


    /**
     * 点击音量调节
     */
    private void onClickVolume() {
        // The volume, animation and music panels open only once mScene is set, which happens when
        // media loads, when playback moves the selection, or when a scene is tapped.
        if (mScene == null) return;

        if (mVolumeFragment == null)
            mVolumeFragment = VolumeFragment.newInstance();
        changeFragment(mVolumeFragment);
    }


    /**
     * 点击动画
     */
    private void onClickAnim() {
        if (mScene == null) return;

        if (mAnimFragment == null)
            mAnimFragment = AnimFragment.newInstance();
        changeFragment(mAnimFragment);
    }

    private void onClickMusicEdit() {
        if (mScene == null) return;

        if (mMusicEditFragment == null)
            mMusicEditFragment = MusicEditFragment.newInstance();
        mMusicEditFragment.resetData();
        changeFragment(mMusicEditFragment);
    }

    /**
     * Receives the album selection. Each path becomes a scene holding one media, with the default
     * image animation cleared; paths that MediaObject rejects are skipped. If nothing was picked,
     * or the beat split accepts no scene, the user sees an error toast and the activity finishes.
     */
    private void onClickPreview(List<String> result) {
        if (result != null && result.size() > 0) {
            ArrayList<Scene> sceneList = new ArrayList<>();
            for (String path : result) {
                Scene scene = VirtualVideo.createScene();
                MediaObject mediaObject;
                try {
                    mediaObject = new MediaObject(path);
                    mediaObject.setClearImageDefaultAnimation(true);
                    scene.addMedia(mediaObject);
                    sceneList.add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            // On success, playback moves to 0, the first scene is selected, and btn_size becomes
            // visible.
            if (onRefreshScene(sceneList)) {
                seekTo(0, true);

                mScene = mSceneList.get(0);
                mPosition = 0;
                mSceneAdapter.setCheck(0);
                $(R.id.btn_size).setVisibility(View.VISIBLE);
                return;
            }
        }
        onToast(getString(R.string.unknown_mistake));
        finish();
    }

    private void onBackBeats() {
        onVideoPause();
        mSceneList.clear();
        finish();
    }

    /**
     * Switches the visible panel. The current panel is hidden rather than removed, so its instance
     * stays in the manager. A fragment not yet added is removed and then added to R.id.fragment.
     * Commits allow state loss, so a switch after onSaveInstanceState does not throw. If the
     * requested panel is already current, nothing happens, not even a pause.
     */
    private void changeFragment(BaseFragment fragment) {
        if (mCurrentFragment != fragment && fragment != null) {
            onVideoPause();
            if (mCurrentFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
            }
            if (fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
            }
            mCurrentFragment = fragment;
            mRlFragment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes any panel and hides its container. mCurrentFragment is cleared, so the next
     * changeFragment call shows a panel even if it is the same one.
     */
    private void hideFragment() {
        if (mCurrentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        mCurrentFragment = null;
        mRlFragment.setVisibility(View.GONE);
    }


    /**
     * 刷新轨道自动分割时间
     */
    private boolean onRefreshScene(ArrayList<Scene> sceneList) {
        // Splits the music into scene lengths. After the beat list is normalized, each beat minus
        // the trim start becomes a cut point, and each scene lasts from the previous cut to its
        // own. Scenes beyond the available beats are dropped, and extra beats are ignored.
        ArrayList<Float> beats = mSoundInfo.getBeatList();
        // Boxed to Float, this calls remove(Object), which drops the first value equal to 0 rather
        // than the element at index 0.
        beats.remove(0f);
        float end = Utils.ms2s(mSoundInfo.getTrimEnd());
        // 取最大时间
        if (beats.size() > 0) {
            if (beats.get(beats.size() - 1) < end) {
                beats.add(end);
            }
        } else {
            beats.add(end);
        }

        // mSceneList is replaced only when there is at least one beat and one scene; otherwise it
        // is left as it was and false is returned.
        int n = Math.min(beats.size(), sceneList.size());
        if (n > 0) {
            mSceneList.clear();
            int skip = 0;
            float old = 0;
            for (int i = 0; i < beats.size(); i++) {
                // num counts the scenes actually used. Beats at or before the trim start advance i
                // but not the scene index, so the next scene still gets the next valid beat.
                int num = i - skip;
                if (num >= sceneList.size()) {
                    break;
                }
                // With beats [1.5, 3.0, 4.2] plus an end of 5.0, a trim start of 1.0 and four
                // scenes, the points 0.5, 2.0, 3.2 and 4.0 give lengths 0.5, 1.5, 1.2 and 0.8.
                // With a trim start of 2.0, the beat at 1.5 is skipped, and three scenes get 1.0,
                // 1.2 and 0.8 while the fourth is dropped.
                float point = beats.get(i) - Utils.ms2s(mSoundInfo.getTrimStart());
                if (point <= 0) {
                    skip++;
                    continue;
                }
                Scene scene = sceneList.get(num);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                // Images have no length of their own, so the slot length becomes their intrinsic
                // duration. Videos are trimmed to a range starting at 0 with the slot's length.
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    //图片
                    mediaObject.setIntrinsicDuration(Math.abs(point - old));
                } else {
                    mediaObject.setTimeRange(0f, Math.abs(point - old));
                }
                mSceneList.add(scene);

                // The first kept media sets the preview aspect ratio for the rest of the
                // activity's life; a 1920 by 1080 media gives about 1.78. Later refreshes do not
                // change it.
                if (mAspectRatio < 0) {
                    mAspectRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
                }
                old = point;
            }

            // Rebuilds the preview before the adapter receives the new list, then closes any open
            // panel.
            onRefresh(getCurrentPosition());
            hideFragment();
            mSceneAdapter.addAll(mSceneList);
            return true;
        }
        return false;
    }

    /**
     * 刷新Scene
     */
    private void onRefresh(int current) {
        // The shared refresh after structural edits: pause, rebuild through loadVideo, then seek
        // back to the given position.
        onVideoPause();
        loadVideo();
        seekTo(current, true);
    }

    /**
     * 设置视频的当前位置
     */
    private void seekTo(int msec, boolean seekProgress) {
        // A total of 0 means nothing is loaded, and returning early avoids dividing by zero below.
        // For example, msec 2000 on a total of 8000 with a bar max of 1000 sets progress 250.
        int total = Utils.s2ms(mVirtualVideo.getDuration());
        if (total <= 0) return;
        if (seekProgress)
            mBarPosition.setProgress((int) (msec * 1.0f / total * mBarPosition.getMax()));
        if (mVirtualVideoView != null)
            mVirtualVideoView.seekTo(Utils.ms2s(msec));
        onPosition(msec);

    }

    private void onPosition(int currentPosition) {
        String curStr = getTime(currentPosition) + "/" + getTime(Utils.s2ms(mVirtualVideoView.getDuration()));
        mTvPosition.setText(curStr);
        // Outside preview mode the selection follows playback. The scene under the current time is
        // checked, stored in mPosition and mScene, and scrolled into view, and an open canvas or
        // volume panel is reset to it.
        if (!mIsPreview) {
            mSceneAdapter.setCheck(getCurrentIndex(currentPosition));
            mPosition = mSceneAdapter.getLastCheck();
            mScene = mSceneAdapter.getItem(mPosition);
            mRvScene.scrollToPosition(mPosition);
            if (mCurrentFragment != null) {
                if (mCurrentFragment == mCanvasFragment) {
                    mCanvasFragment.resetData();
                } else if (mCurrentFragment == mVolumeFragment) {
                    mVolumeFragment.resetData();
                }
            }
        }
    }

    private void exportVideo(VideoConfig config, boolean waterMark) {
        mExportHandler.onBackPressed();
        new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onSuccess(String path) {
                ExportHandler.gotoNext(BeatsActivity.this, path);
            }

            @Override
            public void onCancel() {
                // After a cancelled export, the preview is rebuilt at the current position.
                onToast(getString(R.string.export_canceled));
                onRefresh(getCurrentPosition());
            }

            // The exporter gets its content by calling back here, so it receives the current
            // scenes and the music trimmed to their total length.
            @Override
            public void addData(VirtualVideo virtualVideo) {
                addDataSource(virtualVideo);
            }
        }).onExport(waterMark, config, false, mExportHandler.getExportInfo().getVideoType());
    }

    @Override
    public SoundInfo getMusic() {
        return mSoundLoadInfo;
    }

    @Override
    public FrameLayout getContainer() {
        return mLlContainer;
    }

    /**
     * 获取当前进度时间
     */
    private int getCurrentPosition() {
        if (mVirtualVideoView != null) {
            return Utils.s2ms(mVirtualVideoView.getCurrentPosition());
        }
        return 0;
    }

    /**
     * 获取指定进度时间
     */
    private int[] getIndexTime(int position) {
        // The index is clamped into the list, so an out-of-range position still yields the first
        // or last scene's range. With lengths converting to 2000, 3000 and 4000, position 1 gives
        // {2000, 5000} and position 7 gives {5000, 9000}.
        int index = Math.max(0, Math.min(position, mSceneList.size() - 1));
        int[] times = new int[2];
        for (int i = 0; i < index; i++) {
            times[0] += Utils.s2ms(mSceneList.get(i).getDuration());
        }
        times[1] = times[0] + Utils.s2ms(mSceneList.get(index).getDuration());
        return times;
    }

    /**
     * Finds the scene containing a time through running sums; a time equal to a running sum
     * belongs to the earlier scene. With lengths 2000 and 3000, a time of 2000 gives 0 and 2500
     * gives 1. A time of 9000 runs past the end and is clamped to the last index, 1.
     */
    private int getCurrentIndex(int msec) {
        // Zero and negative times map to the first scene without scanning.
        if (msec <= 0) return 0;
        int total = 0;
        int size = mSceneList.size();
        int pos = 0;
        for (; pos < size; pos++) {
            total += Utils.s2ms(mSceneList.get(pos).getDuration());
            if (msec <= total) break;
        }
        return Math.min(pos, size - 1);
    }

    /**
     * 获取音量大小
     */
    @Override
    public int getVolumeInit() {
        MediaObject mediaObject = getScene().getAllMedia().get(0);
        // Images report -1 instead of a mix factor.
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            return -1;
        } else {
            return mediaObject.getMixFactor();
        }
    }


    /**
     * 改变音量大小
     */
    @Override
    public void onChangeVolume(int volume) {
        MediaObject mediaObject = getScene().getAllMedia().get(0);
        if (mediaObject != null) {
            // The media tag holds a VideoOb. If there is none, one is created and attached, so the
            // volume is stored on both the tag and the media object before the media is refreshed.
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(videoOb);
            }
            videoOb.setMixFactor(volume);
            mediaObject.setMixFactor(volume);
            mediaObject.refresh();
        }
    }


    /**
     * 暂停播放
     */
    @Override
    public void onVideoPause() {
        // onDestroy sets the view to null, so later calls return here.
        if (mVirtualVideoView == null) return;

        mVirtualVideoView.pause();
        mBtnPlay.setImageResource(R.drawable.btn_edit_play);
    }

    @Override
    public int getDuration() {
        return Utils.s2ms(mVirtualVideoView.getDuration());
    }

    @Override
    public float getPreviewAsp() {
        return mAspectRatio;
    }

    /**
     * 开始播放
     */
    private void onVideoStart() {
        mVirtualVideoView.start();
        mBtnPlay.setImageResource(R.drawable.btn_edit_pause);
    }

    @Override
    public void onBackPressed() {
        onVideoPause();
        // A nonzero result from the export handler means it consumed the back press, so nothing
        // else runs.
        if (mExportHandler != null && mExportHandler.onBackPressed() != 0) {
            return;
        }
        // With scenes loaded, back leaves the editor through onBackBeats when the panel container
        // is hidden or the canvas panel is open. Other panels receive the press themselves, and a
        // visible container with no panel applies onSure. Before any scene exists, an exit dialog
        // is shown if music was passed in.
        if (mSceneList.size() > 0) {
            if (mRlFragment.getVisibility() == View.VISIBLE) {
                if (mCurrentFragment != null) {
                    if (mCurrentFragment == mCanvasFragment) {
                        onBackBeats();
                    } else {
                        mCurrentFragment.onBackPressed();
                    }
                } else {
                    onSure();
                }
            } else {
                onBackBeats();
            }
        } else if (mSoundInfo != null) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 退出提示
     */
    private void showExitDialog() {
        SysAlertDialog.createAlertDialog(this, getString(R.string.reload_exit_tips),
                getString(R.string.cancel_all_changed),
                getString(R.string.cancel), R.color.sub_menu_bgcolor, (dialog, which) -> dialog.dismiss(),
                getString(R.string.sure), R.color.sub_menu_bgcolor, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }, false, null).show();
    }


    @Override
    public void randomAnimList(ArrayList<AnimInfo> animList) {
        // Applies one animation per scene by index; extra list entries and extra scenes are left
        // unchanged. An entry is used if its id is not -1 or if TemplateUtils registers it.
        int n = Math.min(mSceneList.size(), animList.size());
        for (int i = 0; i < n; i++) {
            Scene scene = mSceneList.get(i);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            AnimInfo anim = animList.get(i);
            if (anim.getAnimId() != -1 || TemplateUtils.registeredAnim(anim)) {
                //进场动画
                mediaObject.setAnimation(1, anim.getAnimId(), anim.getAnimDuration());
                mediaObject.refresh();
            }
        }
        SysAlertDialog.cancelLoadingDialog();
        mSceneAdapter.addAll(mSceneList);
        seekTo(0, true);
        onVideoStart();
    }

    @Override
    public void randomList(ArrayList<Transition> transitionList) {
        // Each transition lasts a third of the shorter of its scene and the next one; the last
        // handled scene uses a third of its own length. Lengths 3.0, 6.0 and 1.5 give 1.0, 0.5 and
        // 0.5, so each transition is at most a third of both scenes it joins.
        float max;
        int n = Math.min(transitionList.size(), mSceneList.size());
        for (int i = 0; i < n; i++) {
            Transition transition = transitionList.get(i);
            Scene scene = mSceneList.get(i);
            max = scene.getDuration() / 3;
            if (i < n - 1) {
                Scene sceneNext = mSceneList.get(i + 1);
                max = Math.min(sceneNext.getDuration() / 3, max);
            }
            transition.setDuration(max);
            scene.setTransition(transition);
            getVirtualVideo().updateScene(scene);
        }
        // Unlike randomAnimList, which only refreshes each media, this rebuilds the whole preview
        // before restarting from 0.
        onRefresh(getCurrentPosition());

        SysAlertDialog.cancelLoadingDialog();
        mSceneAdapter.addAll(mSceneList);
        seekTo(0, true);
        onVideoStart();
    }


    @Override
    protected void onPermissionsSuccess() {
        init();
    }

    @Override
    public Scene getScene() {
        if (mScene == null) {
            mScene = mSceneList.get(0);
            mPosition = 0;
            mSceneAdapter.setCheck(0);
        }
        return mScene;
    }

    @Override
    public ArrayList<Scene> getSceneList() {
        return mSceneList;
    }

    @Override
    public float getMaxTransition() {
        // The transition limit is half the selected scene's length, further capped by half the
        // next scene's length when one follows. With no selected scene it starts at 1. Lengths 4.0
        // followed by 3.0 give 1.5.
        float max;
        if (mScene != null) {
            max = mScene.getDuration() / 2;
        } else {
            max = 1;
        }
        if (mPosition >= 0 && mPosition < mSceneList.size() - 1) {
            Scene sceneNext = mSceneList.get(mPosition + 1);
            max = Math.min(sceneNext.getDuration() / 2, max);
        }
        return max;
    }

    @Override
    public VirtualVideo getVirtualVideo() {
        return mVirtualVideo;
    }

    @Override
    public void onPreview(boolean isStart) {
        // Preview mode stops onPosition from moving the selection. With isStart, the whole video
        // plays from 0 with no end. Otherwise only the selected scene plays, from its start to the
        // end stored in mPreviewEndTime.
        mIsPreview = true;
        if (isStart) {
            mPreviewEndTime = -1;
            seekTo(0, true);
        } else {
            int[] value = getIndexTime(mPosition);
            mPreviewEndTime = value[1];
            seekTo(value[0], true);
        }
        onVideoStart();
    }

    @Override
    public void onSure() {
        // Applies panel edits by rebuilding at the current position, then leaves preview mode,
        // refreshes the strip and closes the panel.
        onRefresh(getCurrentPosition());
        mPreviewEndTime = -1;
        mIsPreview = false;
        mSceneAdapter.addAll(mSceneList);
        hideFragment();
    }


    /**
     * 界面销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the view and the video here makes later onVideoPause calls return early and lets
        // loadVideo create a fresh VirtualVideo if it is called again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
            mVirtualVideoView = null;
        }
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
    }


    /**
     * 显示菜单栏
     */
    private void showMenu(View anchor, boolean showVolume) {
        // Any open menu is dismissed first, so at most one exists; each button closes it after
        // running its action.
        if (mPopMenu != null) {
            mPopMenu.dismiss();
            mPopMenu = null;
        }
        if (anchor == null) return;
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_beats_menu, null);
        //创建出PopupWindow
        mPopMenu = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        contentView.findViewById(R.id.btn_anim).setOnClickListener(v -> {
            onClickAnim();
            mPopMenu.dismiss();
            mPopMenu = null;
        });
        contentView.findViewById(R.id.btn_replace).setOnClickListener(v -> {
            onMenuReplace();
            mPopMenu.dismiss();
            mPopMenu = null;
        });
        contentView.findViewById(R.id.btn_crop).setOnClickListener(v -> {
            onMenuCrop();
            mPopMenu.dismiss();
            mPopMenu = null;
        });
        if (showVolume) {
            contentView.findViewById(R.id.btn_volume).setOnClickListener(v -> {
                onClickVolume();
                mPopMenu.dismiss();
                mPopMenu = null;
            });
        } else {
            contentView.findViewById(R.id.btn_volume).setEnabled(false);
        }

        //设置popupwindow出现和消失动画
        mPopMenu.setAnimationStyle(R.style.vemultitrack_popup);
        //设置popupwindow显示的背景
        mPopMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopMenu.setOutsideTouchable(true);
        // Focusable and outside-touchable with a transparent background, the menu is dismissed by
        // a tap outside it.
        mPopMenu.setFocusable(true);

        int[] params = calculatePopWindowPos(anchor, contentView);
        mPopMenu.showAtLocation(anchor, Gravity.START | Gravity.TOP, params[0], params[1]);
    }

    /**
     * Places the menu above the anchor, centred on it horizontally but kept 20 px from either
     * screen edge. On a screen 1080 wide with a menu 400 wide, an anchor centred at x 100 puts the
     * menu at x 20, one centred at 1030 puts it at 660, and one centred at 540 puts it at 340. The
     * menu's top sits its own height plus half the anchor height above the anchor's top.
     */
    private int[] calculatePopWindowPos(View anchor, View contentView) {
        final int[] windowPos = new int[2];
        final int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);

        final int anchorWidth = anchor.getWidth();
        final int anchorHeight = anchor.getHeight();
        final int screenWidth = CoreUtils.getMetrics().widthPixels;

        // Measuring with UNSPECIFIED gives the content's natural size before the popup has laid it
        // out.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        int offset = 20;
        // 以目标view横向中间对齐，超出屏幕时贴边
        if ((anchorLoc[0] + anchorWidth / 2) < windowWidth / 2) {
            windowPos[0] = offset;
        } else if ((screenWidth - anchorLoc[0] - anchorWidth / 2) < windowWidth / 2) {
            windowPos[0] = screenWidth - windowWidth - offset;
        } else {
            windowPos[0] = anchorLoc[0] + anchorWidth / 2 - windowWidth / 2;
        }
        // 在目标view上面显示
        windowPos[1] = anchorLoc[1] - windowHeight - (anchorHeight / 2);

        return windowPos;
    }


    /**
     * 裁剪
     */
    private void onMenuCrop() {
        // Prepares the crop screen. A fresh MediaObject from the same path gets a show rectangle
        // that fits mAspectRatio into the media. A copy of the scene media is stripped of
        // animations, effects, mask and animation list before both are passed to
        // InterceptAndCropActivity.
        if (mScene == null) return;
        MediaObject mediaObject = mScene.getAllMedia().get(0);
        if (mediaObject == null) {
            onToast(getString(R.string.unknown_mistake));
            return;
        }
        MediaObject copy;
        try {
            copy = new MediaObject(mediaObject.getMediaPath());
            float media = copy.getWidth() * 1.0f / copy.getHeight();
            // For a media wider than the preview, the show rectangle keeps the full width and a
            // centred band of height; a 16:9 media at ratio 1 gives an offset of about 0.28, so
            // top 0.22 and bottom 0.78. A narrower media keeps the full height and a centred band
            // of width instead.
            if (media > mAspectRatio) {
                float offset = (mAspectRatio / media) / 2;
                copy.setShowRectF(new RectF(0, 0.5f - offset, 1, 0.5f + offset));
            } else {
                float offset = (media / mAspectRatio) / 2;
                copy.setShowRectF(new RectF(0.5f - offset, 0, 0.5f + offset, 1));
            }
        } catch (InvalidArgumentException e) {
            onToast(e.getMessage());
            return;
        }

        MediaObject copyMedia = mediaObject.copy();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(copyMedia);
        copyMedia.setAnimation(2, 0, 0);//取消出入场动画
        copyMedia.setAnimation(1, 0, 0);
        copyMedia.setEffectInfos(null);
        copyMedia.setMaskObject(null);
        copyMedia.setAnimationList(null);
        InterceptAndCropActivity.newInstance(this, copyMedia, Utils.s2ms(copyMedia.getDurationNoneSpeed()),
                copy, mAspectRatio, mLlContainer.getWidth(), mLlContainer.getHeight(), EditStaticCode.CODE_FOR_INTERCEPT_CROP);
    }


    /**
     * 替换
     */
    private void onMenuReplace() {
        if (mScene == null) return;
        SelectMediaActivity.replaceMedia(this, 0, false, Utils.s2ms(mScene.getDuration()), EditStaticCode.CODE_FOR_EDIT_REPLACE, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code started from this activity is routed to its handler; other codes are
        // ignored here after the base class sees them.
        if (requestCode == EditStaticCode.CODE_FOR_EDIT_REPLACE) {
            onResultReplace(resultCode, data);
        } else if (requestCode == EditStaticCode.CODE_FOR_TRIM_FIXED) {
            onResultTrim(resultCode, data);
        } else if (requestCode == EditStaticCode.CODE_FOR_INTERCEPT_CROP) {
            onResultInterceptCrop(resultCode, data);
        }
    }


    private void onResultTrim(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            Scene scene = data.getParcelableExtra("intent_extra_scene");
            if (scene == null) return;
            if (mScene == null) return;
            MediaObject src = scene.getAllMedia().get(0);
            MediaObject dest = mScene.getAllMedia().get(0);

            // Only the trim range is taken from the returned scene; the stored media keeps all its
            // other settings.
            dest.setTimeRange(src.getTrimStart(), src.getTrimEnd());

            onRefresh(getCurrentPosition());
            mVirtualVideoView.refresh();
            mSceneAdapter.update(mPosition, mScene);
        }
    }


    private void onResultInterceptCrop(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // The returned clip rectangle is in fractions of the media size, and cropMedia scales
            // it to pixels. A missing trim_start arrives as -1.
            float videoTime = data.getFloatExtra("trim_start", -1);
            RectF showRF = data.getParcelableExtra("show");
            RectF clipRF = data.getParcelableExtra("crop");
            int angle = data.getIntExtra("angle", 0);

            if (mScene == null) return;

            if (!cropMedia(clipRF, showRF, angle, videoTime)) {
                return;
            }
            mSceneAdapter.update(mPosition, mScene);
            onRefresh(getCurrentPosition());
            mVirtualVideoView.refresh();
        }
    }


    private void onResultReplace(int resultCode, Intent result) {
        if (resultCode == RESULT_OK && result != null) {
            // Only the first returned path is used as the replacement.
            ArrayList<String> macs = result.getStringArrayListExtra("album_result");
            if (macs == null || macs.size() <= 0) return;

            MediaObject replace = null;
            try {
                replace = new MediaObject(macs.get(0));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            if (mScene == null || replace == null) return;
            replaceMedia(replace);

            onRefresh(getCurrentPosition());
            mVirtualVideoView.refresh();
        }
    }

    private void replaceMedia(MediaObject replace) {
        // Builds a replacement scene rather than editing the old one. Background settings from the
        // old scene's ExtSceneParam carry over, or defaults when it has none, and the transition
        // is kept. The new scene takes the list slot and the adapter item at mPosition.
        List<MediaObject> objects = mScene.getAllMedia();
        if (objects != null && objects.size() > 0) {
            MediaObject media = objects.get(0);
            replaceMedia(replace, media);

            // mPosition must still index mScene here, because the old scene is read from this slot
            // and the new scene is written back to it.
            Scene scene = mSceneList.get(mPosition);
            ExtSceneParam sceneParam = (ExtSceneParam) scene.getTag();
            Scene newScene = VirtualVideo.createScene();
            ExtSceneParam newSceneParam = new ExtSceneParam();
            if (sceneParam != null) {
                newSceneParam.setBgBlur(sceneParam.getBgBlur());
                newSceneParam.setBgPath(sceneParam.getBgPath());
                newSceneParam.setColor(sceneParam.getColor());
            } else {
                newSceneParam.setBgBlur(-1);
                newSceneParam.setBgPath(null);
                newSceneParam.setColor(0);
            }
            newScene.setTag(newSceneParam);
            // A background made from the old media itself is rebuilt from the replacement, using
            // the stored blur at the player's layout size. Other backgrounds are kept as an image
            // when a background path is set, or as the old color otherwise.
            if (scene.getBackground() != null && scene.getBackground().getMediaPath().equals(media.getMediaPath())) {
                try {
                    MediaObject bg = new MediaObject(replace.getMediaPath());
                    Utils.backgroundBlur(replace, bg, newSceneParam.getBgBlur(),
                            mVirtualVideoView.getWordLayout().getWidth(), mVirtualVideoView.getWordLayout().getHeight());
                    newScene.setBackground(bg);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                if (!TextUtils.isEmpty(newSceneParam.getBgPath())) {
                    newScene.setBackground(scene.getBackground());
                } else {
                    newScene.setBackground(scene.getBackgroundColor());
                }
            }
            newScene.setTransition(scene.getTransition());

            // The scene receives a copy of the replacement, which replaceMedia(replace, media) has
            // already loaded with the old media's settings.
            newScene.addMedia(replace.copy());

            mSceneList.set(mPosition, newScene);
            mScene = newScene;
            mSceneAdapter.update(mPosition, newScene);
        }
    }

    private void replaceMedia(MediaObject replace, MediaObject media) {
        // Carries the old media's settings over to the new one: effects, alpha, angle, flip,
        // audio, speed, mask, blend, chroma key, animation list, filters, length, clip and show
        // area, plus the VideoOb tag and its animations.
        if (replace == null || media == null) return;

        boolean isImageForm = replace.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        replace.setClearImageDefaultAnimation(media.isClearImageDefaultAnimation());

        {
            replace.setEffectInfos(media.getEffectInfos());

            ArrayList<EffectInfo> effectInfos = replace.getEffectInfos();
            if (effectInfos != null && effectInfos.size() > 0) {
                // Effects of the type named by the literal are re-registered from their local
                // path. When registration returns 0, the effect is removed and i is stepped back,
                // so the next element, now shifted into slot i, is not skipped.
                for (int i = 0; i < effectInfos.size(); i++) {
                    EffectInfo effectInfo = effectInfos.get(i);
                    EffectsTag localEffect = (EffectsTag) effectInfo.getTag();
                    if (localEffect != null && "定格".equals(localEffect.getEffectType())) {
                        int effectId = TemplateUtils.registeredEffect(localEffect.getLocalPath());
                        if (effectId != 0) {
                            effectInfo.setFilterId(effectId);
                        } else {
                            effectInfos.remove(i);
                            --i;
                        }
                    }
                }
                replace.setEffectInfos(effectInfos);
            }
        }
        {
            replace.setAlpha(media.getAlpha());//图像透明度
            replace.setShowAngle(media.getShowAngle());  //角度
            replace.setFlipType(media.getFlipType());
        }
        {
            replace.setMusicNsLevel(media.getMusicNsLevel());
            replace.setMixFactor(media.getMixFactor());
            replace.setMusicFilterType(media.getMusicFilterType(), media.getPitch());
            replace.setAudioFadeIn(media.getAudioFadeIn());
            replace.setAudioFadeOut(media.getAudioFadeOut());
            replace.setSpeed(media.getSpeed(), media.getSpeedHoldPitch());
            replace.setSpeed(media.getSpeedCurvePoints());
        }
        {
            replace.setMaskObject(media.getMaskObject());
            replace.setBlendParameters(media.getBlendParameters());
            replace.setChromaKey(media.getChromaKey());
            replace.setBlendEnabled(media.isBlendEnabled());
        }
        {
            List<AnimationGroup> animationGroups = media.getAnimGroupList();
            if (animationGroups != null && animationGroups.size() > 0) {//动画
                replace.setAnimationList(animationGroups.get(0).getAnimationObjectList());
            }
            try {
                replace.changeFilterList(media.getFilterList());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        // The replacement takes the old media's length without speed, so it fills the same span
        // before speed is applied; images also get that length as their intrinsic duration.
        replace.setTimeRange(0, media.getDurationNoneSpeed());
        if (isImageForm) {
            replace.setIntrinsicDuration(media.getDurationNoneSpeed());
        }
        //裁剪
        {
            int width = replace.getWidth();
            int height = replace.getHeight();

            // The clip is recomputed for the new pixel size so it keeps the old clip's aspect
            // ratio. The show area is copied as a rectangle or as four corner points, matching how
            // the old media was shown.
            replace.setClipRectF(getClipRectF(width, height, media.getClipRectF(), media.getShowRectF()));
            if (media.isShowByRectF()) {
                replace.setShowRectF(new RectF(media.getShowRectF()));
            } else {
                replace.setShowPointFs(media.getLt(), media.getRt(), media.getLb(), media.getRb());
            }
        }
        // If the old media has no VideoOb tag, the replacement gets none. If it has one, a new
        // VideoOb built from the replacement's trim range carries over its params, animations,
        // segment, face and beauty settings.
        VideoOb videoOb = (VideoOb) media.getTag();
        if (videoOb != null) {
            VideoOb newOb = new VideoOb(replace.getTrimStart(),
                    replace.getTrimEnd(),
                    replace.getTrimStart(),
                    replace.getTrimEnd(),
                    replace.getTrimStart(),
                    replace.getTrimEnd(),
                    0, null, 1);
            replace.setTag(newOb);

            newOb.setMediaParamImp(videoOb.getMediaParamImp());
            newOb.setInAnimInfo(videoOb.getInAnimInfo());
            newOb.setOutAnimInfo(videoOb.getOutAnimInfo());
            newOb.setGroupAnimInfo(videoOb.getGroupAnimInfo());
            newOb.setSegment(videoOb.getSegment());
            newOb.setFaceAdjust(videoOb.getBigEyes(), videoOb.getFaceLift());
            newOb.setBeautyFaceInfo(videoOb.getBeautyFaceInfo());

            {
                // A group animation takes priority and is applied as animation 1; the separate
                // animations 1 and 2 are used only when there is no group animation.
                AnimInfo groupAnimInfo = newOb.getGroupAnimInfo();
                if (groupAnimInfo != null) {
                    replace.setAnimation(1, groupAnimInfo.getAnimId(), groupAnimInfo.getAnimDuration());//进场动画
                } else {
                    AnimInfo inAnimInfo = newOb.getInAnimInfo();
                    if (inAnimInfo != null) {
                        replace.setAnimation(1, inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());//进场动画
                    }
                    AnimInfo outAnimInfo = newOb.getOutAnimInfo();
                    if (outAnimInfo != null) {
                        replace.setAnimation(2, outAnimInfo.getAnimId(), outAnimInfo.getAnimDuration());//出场动画
                    }
                }
            }
            {
                // A reversed pack is recreated for the replacement's trim range with the old type;
                // a pack that is not reversed is not carried over.
                VideoObjectPack pack = videoOb.getVideoObjectPack();
                if (pack != null && pack.isReverse) {
                    VideoObjectPack videoObjectPack = new VideoObjectPack(null, true, replace.getTrimStart(), replace.getTrimEnd());
                    videoObjectPack.setType(pack.type);
                    newOb.setVideoObjectPack(videoObjectPack);
                }
            }
        }


    }

    /**
     * Returns a pixel clip rectangle centred in a media of the given size. When a clip is given,
     * only its aspect ratio is kept: a 1920 by 1080 media with a square clip yields (420, 0, 1500,
     * 1080). Without one, the target ratio is the preview ratio times the show rectangle's aspect
     * ratio.
     */
    private RectF getClipRectF(int width, int height, RectF clip, RectF show) {
        RectF rectF;
        final float mediaWidth = width * 1.0f;
        final float mediaHeight = height * 1.0f;
        final float mediaAspect = mediaWidth / mediaHeight;
        if (clip != null && !clip.isEmpty()) {
            float clipAspect = clip.width() / clip.height();
            if (clipAspect > mediaAspect) {
                float h = mediaWidth / clipAspect;
                float l = (mediaHeight - h) / 2;
                rectF = new RectF(0, l, mediaWidth, h + l);
            } else {
                float w = clipAspect * mediaHeight;
                float l = (mediaWidth - w) / 2;
                rectF = new RectF(l, 0, w + l, mediaHeight);
            }
        } else {
            float targetAspect = mAspectRatio;
            if (show != null && !show.isEmpty()) {
                targetAspect *= show.width() / show.height();
            }
            // For a 1000 by 1000 media and a target of 2 the margin is 250, giving (0, 250, 1000,
            // 750). For a 2000 by 1000 media and a target of 1 it is 500, giving (500, 0, 1500,
            // 1000).
            if (targetAspect > 0) {
                if (targetAspect > mediaAspect) {
                    float m = targetAspect - mediaAspect;
                    // This equals (height - width / targetAspect) / 2, the margin left above and below when
                    // the full width is kept at aspect targetAspect.
                    float h = (mediaWidth * m) / (targetAspect * mediaAspect * 2);
                    rectF = new RectF(0, h, mediaWidth, mediaHeight - h);
                } else {
                    float m = mediaAspect - targetAspect;
                    // This equals (width - height * targetAspect) / 2, the margin left at each side when
                    // the full height is kept.
                    float l = (mediaHeight * m) / 2;
                    rectF = new RectF(l, 0, mediaWidth - l, mediaHeight);
                }
            } else {
                // A target that is not positive, such as an unset mAspectRatio of -1, yields an
                // empty rectangle.
                rectF = new RectF();
            }
        }
        return rectF;
    }


    /**
     * 裁剪  包含angle，clip，show
     */
    private boolean cropMedia(RectF clipRF, RectF showRF, int angle, float videoTime) {
        MediaObject mediaObject = mScene.getAllMedia().get(0);
        // The fractional clip is scaled to pixels: (0.1, 0.2, 0.9, 0.8) on a 1000 by 500 media
        // gives (100, 100, 900, 400). A null clip clears the clipping.
        if (clipRF != null) {
            mediaObject.setClipRectF(new RectF(clipRF.left * mediaObject.getWidth(), clipRF.top * mediaObject.getHeight(),
                    clipRF.right * mediaObject.getWidth(), clipRF.bottom * mediaObject.getHeight()));
        } else {
            mediaObject.setClipRectF(null);
        }
        // The show rectangle is applied only when the media is shown by rectangle; media placed by
        // corner points keep their points.
        if (mediaObject.isShowByRectF()) {
            mediaObject.setShowRectF(showRF);
        }

        mediaObject.setShowAngle(angle);

        // Videos are re-trimmed to start at the returned time and keep their length without speed.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mediaObject.setTimeRange(videoTime, videoTime + mediaObject.getDurationNoneSpeed());
        }
        return true;
    }

}
