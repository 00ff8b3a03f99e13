/*
 * Runs a page-by-page editor for a picture-book video. Each page is one Scene in mSceneList, with
 * an optional ending clip last, and the list is built into a VirtualVideo for preview.
 * EditDataHandler keeps captions, stickers, filters, effects, background music and per-page voice
 * clips on one shared millisecond timeline. Page bounds are always found by summing scene
 * durations in list order, so changing a page's length or the page list means shifting every later
 * timed item. Most edits change the scene list or the handler lists and then call onRefresh, which
 * rebuilds the whole video and seeks back. A short muted preview mode plays a page-turn transition
 * and ends itself in onProgress; while it is on, most buttons do nothing.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.PageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.ClipImageContract;
import com.pelvovik.fragment.book.DurationFragment;
import com.pelvovik.fragment.book.ModifyBackgroundFragment;
import com.pelvovik.fragment.book.MusicBackgroundFragment;
import com.pelvovik.fragment.book.TTSFragment;
import com.pelvovik.fragment.book.bean.Song;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.handler.BookDragHandler;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.PageInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.CropMusicView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.dialog.AddTxtToAudioDialog;
import com.pelvovik.ui.dialog.AudioToastDiaog;
import com.pelvovik.ui.dialog.ClipMusicDialog;
import com.pelvovik.ui.edit.EditAllDragView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.GlideCacheUtil;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.viewmodel.BookViewModel;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 电子相册编辑页面
 */

public class BookVideoActivity extends BaseActivity implements VideoHandlerListener {

    /**
     * Starts the editor for a result under the caller's request code and then replaces the default
     * transition with a fade. When a draft is saved, onDraft finishes with RESULT_OK and an int
     * extra "draft_edit".
     */
    public static void newInstance(Activity activity,int code) {
        Intent intent = new Intent(activity, BookVideoActivity.class);
        activity.startActivityForResult(intent,code);
        activity.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
    }

    private static final int REQUEST_CODE_SELECT_ALBUM = 203;

    /**
     * The composition behind the preview. loadVideo resets and refills it on every rebuild, and
     * onDestroy releases it and sets it to null.
     */
    VirtualVideo mVirtualVideo = new VirtualVideo();
    VirtualVideoView mVirtualVideoView;
    private PreviewFrameLayout mPreview;
    /**
     * Page width-to-height ratio read from the template in the background part of init. onEnd
     * applies it to the preview frame, and each loadVideo applies it to the player.
     */
    private float mAspectRatio;
    /**
     * Set to true just before the first loadVideo. The first onPlayerPrepared reads it once to
     * close the loading dialog, list the pages and report position 0, then clears it, so later
     * rebuilds skip that work.
     */
    private boolean mIsFirstBuild = false;
    private LoadingDialog mLoadingDialog;
    private UIConfiguration mUIConfig;

    private BookViewModel mBookViewModel;
    /**
     * Pages in play order; the ending scene, when present, is always last. getIndex, getIndexTime
     * and getStartTime all sum durations over this exact order. The same instance is handed out to
     * DraftManager and to the data handler listener, so it is only mutated in place and never
     * reassigned.
     */
    final ArrayList<Scene> mSceneList = new ArrayList<>();
    private PageAdapter mPageAdapter;
    /**
     * Holds the timed overlay data: new-style and template captions, stickers, collages, filters,
     * effects, music tracks and voice clips. Music track 0 is the template music, and track 1,
     * when present, is the user's replacement.
     */
    EditDataHandler mDataHandler;
    private EditDragHandler mDragHandler;
    private EditDragView mDragView;
    private EditAllDragView mDragAllView;
    private BookDragHandler mBookDragHandler;
    private ImageView mBtnStart;
    private TextView mBtnPreviousPage;
    private TextView mBtnNextPage;
    private LinearLayout llDeletePage;
    private LinearLayout llLongTime;
    private LinearLayout llAddPage;
    FrameLayout mLlContainer;
    /**
     * The page-turn transition prepared during init, or null when preparing it failed. When a page
     * is added, a copy is set on the page before the copy. turnPage reads the transition of the
     * page before its destination to choose where to land.
     */
    private Transition mTransitionInfo;
    /**
     * Index of the selected page. showTurnPage updates it on every progress tick outside preview
     * mode. The duration button checks it against -1 and the list size before use.
     */
    int bookPosition = 0;

    private int mId;
    private String mEndingPath;
    private StickerFragment mStickerFragment;
    private TTSFragment mTTSFragment;
    private AnimPaintFragment mAnimPaintFragment;
    private BaseFragment mCurrentFragment;
    private MusicBackgroundFragment musicBackgroundFragment;
    private ModifyBackgroundFragment modifyBackgroundFragment;
    private DurationFragment durationFragment;
    private SubtitleNewFragment mSubtitleNewFragment;
    private MusicFragment mMusicFragment;
    /**
     * The single player for hearing a cropped voice clip. It is released before each new crop, in
     * the crop dialog and TTS callbacks, on back press and in onDestroy.
     */
    private MediaPlayer peopleVoicePlayer;
    /**
     * Clip that the crop dialog's confirm button adds. onClipMusic first sets it to the whole TTS
     * file, and each drag release that yields a clip of 3 s or more replaces it with a new
     * temporary crop file.
     */
    private String clipMusicPath;
    /**
     * Deferred page turn after a rebuild: 1 after adding a page, 2 after deleting one, 0 for none.
     * onPlayerPrepared consumes it together with mModifyIndex and resets it to 0.
     */
    private int mModifyModel = 0;
    private int mModifyIndex = 0;
    /**
     * Path of the template's first music track. The music panel restores it on confirm when no
     * replacement has been chosen.
     */
    private String bgOriginalMusicPath = "";
    /**
     * Volume of music track 0, starting at 100 and then taken from the template. It is reapplied
     * before play and export and passed to the music panel when the panel is created.
     */
    private int mMixFactor = 100;
    /**
     * Replacement music chosen in the music panel; an empty string means none. The panel writes it
     * only on selection, and onReplace applies it later.
     */
    private String bgMusicPath = "";
    /**
     * Volume for the replacement track (track 1). It is reset to 100 when the replacement is
     * removed.
     */
    private int replaceProgress = 100;
    /**
     * Expected total length in ms after adding or deleting a page. onClickModifyPage compares the
     * saved playhead against it to decide whether to seek to an earlier page.
     */
    private int mMaxDuration = 0;
    /**
     * Index into the sticker list of the sticker being edited, or -1. The drag handler's delete
     * path removes the list entry at this index, so it must be valid whenever a sticker is
     * selected.
     */
    private int editStickersPosition = -1;
    /**
     * Media path of the selected page before a background change. Closing the background panel or
     * pressing back puts it back.
     */
    private String bgPath = "";
    /**
     * Set to 1 while the background panel is open, so onBackPressed knows to restore bgPath. Every
     * exit path resets it to 0.
     */
    private int typeFragment = 0;

    private ActivityResultLauncher mImageClipLancher;

    private void addBookBg() {
    }

    /**
     * Volume given to every voice clip added from text-to-speech.
     */
    private final int txtToAudioProgress = 100;
    /**
     * Handles the crop view's handle release. The first value times the audio length in seconds
     * gives the clip length; the second gives the clip start. Example: a 20000 ms voice, rawStartX
     * 0.25 and rawEndX 0.5 give countTime 5 s, startTime 10 s and endTime 15 s.
     */
    private final CropMusicView.UpListener upListener = new CropMusicView.UpListener() {
        @Override
        public void onUp(final float rawStartX, final float rawEndX) {
            // Only one voice preview plays at a time. Any previous player is stopped if playing
            // and released before a new crop starts.
            if (peopleVoicePlayer != null) {
                if (peopleVoicePlayer.isPlaying()) peopleVoicePlayer.stop();
                peopleVoicePlayer.release();
                peopleVoicePlayer = null;
            }
            float audioStartX = rawStartX;
            float audioEndX = rawEndX;
            float countTime = ttsAudio.getDuration() * audioStartX / 1000.0F;
            // Truncates the clip length to tenths of a second for the dialog label. Example:
            // countTime 4.37 gives 4370 / 100 = 43, shown as 4.3.
            int change = (int) (countTime * 1000.0F) / 100;
            clipMusicDialog.setMusicTime(change / 10.0F);

            // Clips shorter than 3 s are refused with a toast, and no crop file is written.
            if (countTime < 3) {
                Toast.makeText(BookVideoActivity.this, getString(R.string.duikouxing_min3), Toast.LENGTH_SHORT).show();
            } else {
                float startTime = ttsAudio.getDuration() * audioEndX / 1000.0F;
                float endTime = startTime + countTime;
                // A fresh temporary file is used for each release, so clipMusicPath always names
                // the most recent crop.
                clipMusicPath = PathUtils.getTempFileNameForSdcard("audio_crop", "mp3");
                final com.pelvovik.ui.dialog.LoadingDialog loadingDialog = new com.pelvovik.ui.dialog.LoadingDialog(BookVideoActivity.this);
                loadingDialog.setText(getString(R.string.vemultitrack_book_trim_music));
                loadingDialog.show();
                cropMusic(ttsAudio.getPath(), clipMusicPath, startTime, endTime, new ExportListener() {
                    @Override
                    public void onExportStart() {

                    }

                    @Override
                    public boolean onExporting(int progress, int max) {
                        return true;
                    }

                    @Override
                    public void onExportEnd(int result, int extra, String localPath) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        peopleVoicePlayer = new MediaPlayer();
                        try {
                            peopleVoicePlayer.setDataSource(clipMusicPath);
                            peopleVoicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Starts the player only if it is still the current one, so a
                                    // player that a later handle release has already replaced does
                                    // not start playing.
                                    if (mp == peopleVoicePlayer) {
                                        mp.start();
                                    }
                                }
                            });
                            peopleVoicePlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(BookVideoActivity.this, "播放异常，请重新操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };

    private ClipMusicDialog clipMusicDialog;
    private Song ttsAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUIConfig = SdkEntry.getSdkService().getUIConfig();
        setContentView(R.layout.vemultitrack_book_video_layout);
        // The clip-image launcher is registered in onCreate because the Activity Result API needs
        // registration before the activity is started. Its result goes to the sticker panel when
        // one exists.
        mImageClipLancher = registerForActivityResult(new ClipImageContract(), s -> {
            if(mStickerFragment!=null)
                mStickerFragment.albumSticker(s);
        });
        AppConfiguration.fixAspectRatio(this);
        // Nothing is built until permission is granted: onPermissionsSuccess calls init.
        checkPermission();
    }

    /**
     * Sets the editor up in dependency order. The view model comes first because the play-state
     * observer and onVideoPause use it, and views come before the handlers that take them. The
     * handlers must exist before the background task, because that task calls
     * mDataHandler.initEnding and setShortVideoInfo.
     */
    private void init() {
        final TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
        // Without a template there is nothing to edit, so the screen closes at once.
        if (templateInfo == null) {
            onBackPressed();
            return;
        }
        mBookViewModel = new ViewModelProvider(BookVideoActivity.this, new ViewModelProvider.NewInstanceFactory()).get(BookViewModel.class);
        showLoading(getString(R.string.recovery_template));
        AnalyzerManager.getInstance().init(this);
        initView();
        initHandler();
        initVideo();
        initViewModel();
        // Does the file and template work off the UI path. onEnd then applies the aspect ratio and
        // builds the first preview, with mIsFirstBuild set so the first prepared callback finishes
        // startup.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                mEndingPath = PathUtils.getAssetFileNameForSdcard("ending", ".mp4");
                AssetManager assets = getAssets();
                // The ending clip is copied from assets only when the file is missing, so later
                // launches reuse the copy.
                if (!FileUtils.isExist(mEndingPath)) {
                    CoreUtils.assetRes2File(assets, "ending.mp4", mEndingPath);
                }

                final ShortVideoInfoImp imp = templateInfo.getShortInfoImp();
                // Only the first template music entry is kept as the background track; its volume
                // and path become the defaults the music panel restores.
                if (imp.getMusicInfos().size() > 0) {
                    SoundInfo mSoundInfo = imp.getMusicInfos().get(0);
                    mMixFactor = mSoundInfo.getMixFactor();
                    bgOriginalMusicPath = mSoundInfo.getPath();
                }
                // Template pages go in before the ending so that the ending is always the last
                // page.
                mSceneList.addAll(imp.getSceneList());
                //片尾
                if (imp.isEnding() && FileUtils.isExist(mEndingPath)) {
                    try {
                        MediaObject endingMedia = new MediaObject(BookVideoActivity.this, mEndingPath);
                        mDataHandler.initEnding(endingMedia);
                        Scene endingScene = VirtualVideo.createScene();
                        endingScene.addMedia(endingMedia);
                        mSceneList.add(endingScene);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                mAspectRatio = imp.getProportionAsp();
                mDataHandler.setShortVideoInfo(imp);

                // The page-turn effect folder is unpacked from the asset zip only when it is
                // missing. If unzipping throws, path keeps its computed value.
                String path = PathUtils.getFilePath(PathUtils.getRdEffects(), String.valueOf(-304685168));
                if (!FileUtils.isExist(path)) {
                    try {
                        path= FileUtils.unzip(BookVideoActivity.this, "asset://turnPages.zip", path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                TransitionInfo info = new TransitionInfo("asset://turnPages.zip", null, "翻页", path, 0L);
                info.setJson();
                mTransitionInfo = TransitionManager.getInstance().fixTransition(BookVideoActivity.this, info, info.getId());
                // A transition that reports an error is dropped, so added pages get none and
                // turnPage lands 50 ms into the page.
                if (mTransitionInfo.isIsError()) {
                    mTransitionInfo = null;
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mPreview.setAspectRatio(mAspectRatio);
                mIsFirstBuild = true;
                loadVideo();
            }
        });
    }

    private void initViewModel() {
        // Switches the play button icon to match the view model's play flag. During a page-turn
        // preview the change is ignored, so the short muted playback does not flip the icon.
        mBookViewModel.getPlayLiveData().observe(BookVideoActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPlaying) {
                if (mIsPreview) {
                    return;
                }
                if (isPlaying) {
                    mBtnStart.setImageResource(R.drawable.btn_edit_pause);
                } else {
                    mBtnStart.setImageResource(R.drawable.btn_edit_play);
                }
            }
        });
    }

    private void initView() {
        $(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        $(R.id.btnExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickExportVideo();
            }
        });
        $(R.id.rl_music_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMusicBg();
            }
        });
        $(R.id.rl_text_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextEdit();
            }
        });

        mDragView = (EditDragView) $(R.id.dragView);
        mDragAllView = (EditAllDragView) $(R.id.dragAllView);
        mBtnStart = (ImageView) $(R.id.btn_play);
        // Ignored during preview. Pausing also rebuilds through onRefresh. Before starting, the
        // stored volumes are written back to track 0 and, if present, track 1, because onPreview
        // and onProgress change the mix factors directly on the composition.
        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPreview) {
                    return;
                }
                editStickersPosition = -1;
                cancelEditStickers();
                if (mVirtualVideoView.isPlaying()) {
                    onVideoPause();
                    onRefresh();
                } else {
                    if (mDataHandler.getMusicInfoList().size() > 1) {
                        mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(mMixFactor);
                        mDataHandler.getMusicInfoList().get(1).getMusic().setMixFactor(replaceProgress);
                    } else if (mDataHandler.getMusicInfoList().size() > 0) {
                        mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(mMixFactor);
                    }
                    onVideoStart();
                }
            }
        });

        mBtnPreviousPage = (TextView) $(R.id.btnPreviousPage);
        mBtnNextPage = (TextView) $(R.id.btnNextPage);
        llDeletePage = (LinearLayout) $(R.id.ll_delete_page);
        llLongTime = (LinearLayout) $(R.id.ll_long_time);
        llAddPage = (LinearLayout) $(R.id.ll_add_page);

        mBtnPreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrows turn from the page under the playhead, not from bookPosition.
                onClickTurnPage(false);
                mDragAllView.setCheckedPosition();
            }
        });
        mBtnNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTurnPage(true);
                mDragAllView.setCheckedPosition();
            }
        });
        llDeletePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickModifyPage(false);
                mDragAllView.setCheckedPosition();
            }
        });

        llAddPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickModifyPage(true);
                mDragAllView.setCheckedPosition();
            }
        });

        mLlContainer = (FrameLayout) $(R.id.linear_container);

        RecyclerView mRecyclerView = (RecyclerView) $(R.id.rvScene);
        mPageAdapter = new PageAdapter(this, Glide.with(this));
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRecyclerView.setAdapter(mPageAdapter);
        // Selects the tapped page and plays a turn into it. The direction comes from comparing it
        // with the playhead page. Example: playhead on page 3, tap page 1, giving turnPage(false,
        // 2) with destination 1. Tapping page 4 gives turnPage(true, 3) with destination 4.
        // Tapping the page already shown turns forward from the page before it.
        mPageAdapter.setOnItemClickListener((position, info) -> {
            if (mIsPreview) {
                return;
            }
            cancelEditStickers();
            editStickersPosition = -1;
            onVideoPause();
            bookPosition = position;
            showTurnPage(position, false);
            if (getIndex(Utils.ms2s(getCurrentPosition())) > position) {
                turnPage(false, bookPosition + 1);
            } else {
                turnPage(true, bookPosition - 1);
            }
        });

        $(R.id.btn_draft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoPreview()) {
                    onShowAlert();
                }
            }
        });

        $(R.id.ll_add_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoPreview()) {
                    addWord();
                }
            }
        });

        llLongTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVirtualVideoView.isPlaying()) {
                    onVideoPause();
                }
                // bookPosition must name an existing page because setDuration reads that page's
                // first media.
                if (bookPosition == -1 || bookPosition >= mSceneList.size()) {
                    Toast.makeText(BookVideoActivity.this, getString(R.string.vemultitrack_book_select_edit_page), Toast.LENGTH_SHORT).show();
                } else {
                    setDuration();
                }
            }
        });


        $(R.id.ll_change_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNoPreview()) {
                    typeFragment = 1;
                    modifyBackground();
                    mDragAllView.setCheckedPosition();
                }
            }
        });

        $(R.id.ll_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSticker();
            }
        });

        // Finds the text of the caption whose id matches the overlay's selected word id; without
        // one, a toast asks the user to pick a caption. If the page already has a voice clip
        // starting at its start time, a full-width confirm dialog is shown first; otherwise the
        // TTS panel opens directly.
        $(R.id.ll_txt_to_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoPause();
                ArrayList<WordInfoExt> wordInfos = mDataHandler.getWordNewList();
                String name = "";
                int wordId = mDragAllView.wordId;
                for (int vi = 0; vi < wordInfos.size(); vi++) {
                    WordInfoExt wordInfo = wordInfos.get(vi);
                    int id = wordInfo.getId();
                    if (id == wordId) {
                        name = wordInfo.getCaption().getText();
                        break;
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(BookVideoActivity.this, getString(R.string.vemultitrack_book_select_sub_text), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isNoPreview()) {
                    if (isExistenceTxtToAudio(bookPosition)) {
                        String finalName = name;
                        AddTxtToAudioDialog addTxtToAudioDialog = new AddTxtToAudioDialog(BookVideoActivity.this);
                        addTxtToAudioDialog.setOnButtonClickChangeListenr(new BookVideoActivity$2(BookVideoActivity.this, finalName));
                        addTxtToAudioDialog.show();
                        // The dialog's width is set after show(), to the full screen width from
                        // system display metrics.
                        WindowManager.LayoutParams wlp = addTxtToAudioDialog.getWindow().getAttributes();
                        wlp.width = Resources.getSystem().getDisplayMetrics().widthPixels;
                        addTxtToAudioDialog.getWindow().setAttributes(wlp);
                    } else {
                        txtToVoice(name);
                    }
                }
            }
        });
        mDragAllView.setCheckedStart();
    }

    private void initHandler() {

        // Any data change the handler reports is turned into a full rebuild through onRefresh.
        mDataHandler = new EditDataHandler(this, null, null);
        mDataHandler.setListener(mOnChangeDataListener);

        // Two overlays share the preview. mDragHandler edits one caption or sticker in mDragView,
        // and mBookDragHandler shows all items of the current page in mDragAllView. addWord,
        // editWord and hideFragment make sure only one of the two views is visible.
        mDragHandler = new EditDragHandler(this, this, $(R.id.ll_input), false);
        mDragHandler.setDragView(mDragView, (DragBorderLineView) $(R.id.dbl_view), null);
        mDragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            @Override
            public void onClickPosition(float x, float y) {

            }

            @Override
            public void onDelete() {
                // Deletes whichever item the single-item handler holds: a caption first, otherwise
                // the sticker at editStickersPosition. The sticker case rebuilds and clears the
                // selection.
                if (mDragHandler.mWordInfoExt != null) {
                    mDragHandler.mWordInfoExt.getCaption().removeListLiteObject();
                    mDataHandler.deleteWordNewInfo(mDragHandler.mWordInfoExt);
                } else if (mDragHandler.mStickerInfo != null) {
                    mDataHandler.getStickerInfo().remove(editStickersPosition);
                    mStickerFragment.setStickerSize(mDataHandler.getStickerInfo().size() - 1);
                    onRefresh();
                    editStickersPosition = -1;
                }

                // If a panel is showing, it decides whether editing ends: only a return of 0, or
                // no panel at all, refreshes the view, saves the drag state and closes the menu.
                int back = 0;
                if ($(R.id.fragment).getVisibility() == View.VISIBLE && mCurrentFragment != null) {
                    back = mCurrentFragment.onBackPressed();
                }
                if (back == 0) {
                    mVirtualVideoView.refresh();
                    mDragHandler.onSave();
                    onSure(false);
                    InputUtls.hideKeyboard($(R.id.et_subtitle));
                }
            }

            @Override
            public void onEdit(boolean edit) {
                // While the menu container is showing, entering edit mode reopens the caption text
                // input.
                if (edit) {
                    if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE && mSubtitleNewFragment != null) {
                        mSubtitleNewFragment.showInput();
                    }
                }
            }

            @Override
            public void onKeyframe(boolean isKey) {

            }

            @Override
            public void onFreshData() {
            }
        });

        mBookDragHandler = new BookDragHandler(this, $(R.id.ll_input));
        mBookDragHandler.setDragView(mDragAllView, (DragBorderLineView) $(R.id.dbl_view));
        mBookDragHandler.setFrameListener(new BookDragHandler.OnEditFrameListener() {
            // Hit-tests stickers from the last one added to the first, so the topmost wins. A
            // sticker counts only if it starts exactly at the selected page's start. Tapping the
            // sticker already being edited changes nothing. If no sticker is hit, the tap goes on
            // to the caption hit test in onClickVideo.
            @Override
            public void onClickPosition(float x, float y) {
                boolean isClick = true;
                int size = mDataHandler.getStickerInfo().size();
                for (int i = size - 1; i >= 0; i--) {
                    StickerInfo sticker = mDataHandler.getStickerInfo().get(i);
                    if (sticker.getRectOriginal().contains(x, y)) {
                        if (sticker.getStart() == getStartTime(bookPosition)) {
                            isClick = false;
                            if (editStickersPosition != i) {
                                editStickersPosition = i;
                                cancelEditStickers();
                                editStickers(i);
                            }
                            break;
                        }
                    }
                }
                if (isClick) {
                    onClickVideo(x, y);
                }
            }

            @Override
            public void onDelete(int wordId) {
                boolean isWord = false;
                ArrayList<WordInfoExt> wordInfoExts = mDataHandler.getWordNewList();
                for (int wi = 0; wi < wordInfoExts.size(); wi++) {
                    WordInfoExt info = wordInfoExts.get(wi);
                    int id = info.getId();
                    if (id == wordId) {
                        info.getCaption().removeListLiteObject();
                        mDataHandler.deleteWordNewInfo(info);
                        isWord = true;
                        break;
                    }
                }

                if (!isWord) {
                    ArrayList<WordTemplateInfo> wordList = mDataHandler.getWordTemplateList();
                    for (WordTemplateInfo info : wordList) {
                        int id = info.getId();
                        if (id == wordId) {
                            info.getCaption().removeListLiteObject();
                            mDataHandler.deleteWordTemplateInfo(info);
                            break;
                        }
                    }
                }
                if (isWord) {
                    int[] indexTime = getIndexTime();
                    mBookDragHandler.setData(indexTime[0], indexTime[1]);
                }
                mVirtualVideoView.refresh();
            }

            @Override
            public void onEdit(int wordId) {
                // Negative ids mean no caption, so nothing opens.
                if (wordId >= 0) {
                    editWord(wordId);
                }
            }
        });
    }

    private void initVideo() {
        mVirtualVideoView = (VirtualVideoView) $(R.id.vvp_video);
        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Runs after each build. It hides the loading mask, records the duration in ms and
            // stretches any watermark over the whole video. On the first build only, it also
            // closes the loading dialog, hands the transition to the page list and reports
            // position 0. A pending add or delete then plays its page turn.
            @Override
            public void onPlayerPrepared() {
                View v = $(R.id.mask);
                v.setVisibility(View.GONE);
                mDataHandler.setEditingVideoDuration(Utils.s2ms(mVirtualVideoView.getDuration()));
                CollageInfo collageInfo = mDataHandler.getWatermark();
                if (collageInfo != null) {
                    collageInfo.fixMediaLine(0, mVirtualVideoView.getDuration());
                    mVirtualVideo.setWatermark(collageInfo.getMediaObject());
                }
                notifyPrepared();
                // First build only: the loading dialog closes, the page transitions are handed
                // to the adapter and the pages are listed.
                if (mIsFirstBuild) {
                    hideLoading();
                    mIsFirstBuild = false;
                    resetTemplate();
                    onProgress(0);
                }
                // After an add, it turns forward from the original page into its copy. After a
                // delete, mModifyIndex is one past the new selection, so a backward turn lands on
                // it. Example: deleting page 3 of 5 leaves position 2 and turnPage(false, 3),
                // which lands on page 2.
                if (mModifyModel == 1) {
                    turnPage(true, mModifyIndex);
                } else if (mModifyModel == 2) {
                    turnPage(false, mModifyIndex);
                }
                mModifyModel = 0;
            }

            @Override
            public void onPlayerCompletion() {
                onVideoPause();
                setPreview(false);
                notifyCompletion();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // The player reports seconds; everything else in the editor works in ms.
                int ms = Utils.s2ms(position);
                onProgress(ms);
            }
        });
        mPreview = (PreviewFrameLayout) $(R.id.pfl_video);
    }

    /**
     * The playhead is read before the rebuild and sought back afterward, so the user stays at the
     * same moment after an edit.
     */
    final void onRefresh() {
        int currentPosition = getCurrentPosition();
        onProgress(currentPosition);
        onVideoPause();
        loadVideo();
        onSeekTo(currentPosition, false);
    }

    final void loadVideo() {
        // Both the composition and the view are reset before the data is added again, so each
        // build starts from empty lists.
        mVirtualVideo.reset();
        mVirtualVideoView.reset();
        mVirtualVideoView.setBackgroundColor(Color.BLACK); //设置背景色
        //设置预览区域高宽比
        mVirtualVideoView.setPreviewAspectRatio(mAspectRatio);
        addDataSource(mVirtualVideo);
        try {
            mVirtualVideo.build(mVirtualVideoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a composition from the pages and the data handler. exportVideo also uses it through
     * ExportHandler.addData, so preview and export get the same content. Each background track has
     * its line and trim times set to (0, 0) and repeat switched on before DataManager.loadPreview
     * adds the overlays.
     */
    private void addDataSource(VirtualVideo virtualVideo) {
        for (Scene scene : mSceneList) {
            virtualVideo.addScene(scene);
        }

        AnalyzerManager.getInstance().extraMedia(mSceneList, false);

        for (SoundInfo info : mDataHandler.getMusicInfoList()) {
            info.setLineTime(0, 0);
            info.setTrimTime(0, 0);
            info.getMusic().setEnableRepeat(true);
        }

        DataManager.loadPreview(virtualVideo, mDataHandler, 0, false);
    }

    private void resetTemplate() {
        // Waits 500 ms on the container, gives the transition to the page adapter in the
        // background, then lists the pages.
        mLlContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        mPageAdapter.setTransition(mTransitionInfo);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        showModifyPage();
                    }
                });
            }
        }, 500);
    }

    /**
     * Runs only while no tool menu is showing. Template captions are checked before new-style
     * captions, each from the last entry back, and only captions whose time span covers the
     * playhead count. The first hit pauses playback and selects the caption in the page overlay;
     * the second argument tells the two lists apart.
     */
    private void onClickVideo(float x, float y) {
        if ($(R.id.ll_menu_fragment).getVisibility() == View.GONE) {
            ArrayList<WordTemplateInfo> wordTemplateInfoList = mDataHandler.getWordTemplateList();
            for (int i = wordTemplateInfoList.size() - 1; i >= 0; i--) {
                WordTemplateInfo wordInfo = wordTemplateInfoList.get(i);
                if (wordInfo.getStart() <= getCurrentPosition() && wordInfo.getEnd() >= getCurrentPosition()) {

                    RectF r = wordInfo.getShowRectF();

                    Matrix matrix = new Matrix();
                    matrix.setRotate(-wordInfo.getAngle(), r.centerX(), r.centerY());
                    float[] values = new float[2];
                    // The tap is scaled to 0..1 by the preview size and rotated by minus the
                    // caption angle about the rectangle's centre, which undoes the caption's
                    // rotation before the containment test. Example: x = 540 on a 1080-pixel-wide
                    // preview becomes 0.5.
                    matrix.mapPoints(values, new float[]{x / mPreview.getWidth(), y / mPreview.getHeight()});

                    if (r.contains(values[0], values[1])) {
                        onVideoPause();
                        mBookDragHandler.setCheckedIndex(i, 3001);
                        return;
                    }
                }
            }
            ArrayList<WordInfoExt> wordInfoList = mDataHandler.getWordNewList();
            for (int i = wordInfoList.size() - 1; i >= 0; i--) {
                WordInfoExt wordInfo = wordInfoList.get(i);
                if (wordInfo.getStart() <= getCurrentPosition() && wordInfo.getEnd() >= getCurrentPosition()) {

                    RectF r = wordInfo.getShowRectF();

                    Matrix matrix = new Matrix();
                    matrix.setRotate(-wordInfo.getAngle(), r.centerX(), r.centerY());
                    float[] values = new float[2];
                    matrix.mapPoints(values, new float[]{x / mPreview.getWidth(), y / mPreview.getHeight()});

                    if (r.contains(values[0], values[1])) {
                        onVideoPause();
                        mBookDragHandler.setCheckedIndex(i, 3002);
                        return;
                    }
                }
            }
        }
    }

    private void onClickTurnPage(boolean isNext) {
        if (isNoPreview()) {
            onVideoPause();
            int currentIndex = getCurrentIndex();
            turnPage(isNext, currentIndex);
        }
    }

    /**
     * Adds a copy of the page under the playhead right after it, or deletes that page, then
     * rebuilds. The page turn is deferred to the prepared callback through mModifyModel. Nothing
     * happens during preview.
     */
    private void onClickModifyPage(boolean isAdd) {
        if (isNoPreview()) {
            onVideoPause();
            int currentIndex = getCurrentIndex();
            int position = 0;
            int[] indexTime = getIndexTime(currentIndex);

            if (isAdd) {
                Scene scene = mSceneList.get(currentIndex);
                // The copy gets a new identifier so captions can be tied to it apart from the
                // original.
                final Scene copy = scene.copy();
                copy.identifier = Utils.getRandom();
                // Everything from the end of the current page to the total duration is shifted
                // later by the copy's length in ms, which leaves room for the copy.
                mDataHandler.addOffsetTime(indexTime[1], getDuration(),Utils.s2ms(copy.getDuration()));
                if (mTransitionInfo != null) {
                    // The transition goes on the original page, so the turn plays between it and
                    // its copy.
                    scene.setTransition(mTransitionInfo.copy());
                }
                // Captions tied to the original page by identifier are copied with new ids, moved
                // to the copy's time span and bound to the copy. The copies are collected first
                // and added after the loop, because adding to the list being iterated would throw
                // ConcurrentModificationException.
                if (mDataHandler.getWordNewList().size() > 0) {
                    Iterator<WordInfoExt> it = mDataHandler.getWordNewList().iterator();
                    ArrayList<WordInfoExt> copys = new ArrayList<>();
                    while (it.hasNext()) {
                        WordInfoExt next = it.next();
                        String identifierScene = next.getIdentifierScene();
                        if (!TextUtils.isEmpty(identifierScene) && identifierScene.equals(scene.identifier)) {
                            WordInfoExt ext = next.copy();
                            ext.setId(Utils.getId());
                            ext.getCaption().setId(UUID.randomUUID().toString());
                            ext.setTimeline(indexTime[1], indexTime[1] + Utils.s2ms(copy.getDuration()));
                            ext.setApplyScene(copy, true);
                            copys.add(ext);
                        }
                    }

                    if (copys.size() > 0) {
                        for (WordInfoExt ext : copys) {
                            ext.setChecked(false);
                            mDataHandler.addWordNewInfo(ext, false);
                        }
                    }
                }

                if (mDataHandler.getWordTemplateList().size() > 0) {
                    Iterator<WordTemplateInfo> it = mDataHandler.getWordTemplateList().iterator();
                    ArrayList<WordTemplateInfo> copys = new ArrayList<>();
                    while (it.hasNext()) {
                        WordTemplateInfo next = it.next();
                        String identifierScene = next.getIdentifierScene();
                        if (!TextUtils.isEmpty(identifierScene) && identifierScene.equals(scene.identifier)) {
                            WordTemplateInfo ext = next.copy();
                            ext.setId(Utils.getId());
                            ext.getCaption().setId(UUID.randomUUID().toString());
                            ext.setTimeline(indexTime[1], indexTime[1] + Utils.s2ms(copy.getDuration()));
                            ext.setApplyScene(copy,true);
                            copys.add(ext);
                        }
                    }

                    if (copys.size() > 0) {
                        for (WordTemplateInfo info : copys) {
                            info.setChecked(false);
                            mDataHandler.addWordTemplateInfo(info, false);
                        }
                    }
                }

                // Stickers, filters and effects that start inside the current page's window are
                // copied and moved later by the copy's duration. Effects are offset in seconds as
                // getDuration returns them; stickers and filters are offset in ms.
                if(mDataHandler.getStickerInfo().size()>0){
                    ArrayList<StickerInfo> copys = new ArrayList<>();
                    for(StickerInfo info:mDataHandler.getStickerInfo()){
                        if(info.getStart()>=indexTime[0]&&info.getStart()<indexTime[1]){
                            StickerInfo ext = info.copy();
                            ext.offset(Utils.s2ms(copy.getDuration()));
                            copys.add(ext);
                        }
                    }

                    if (copys.size() > 0) {
                        for (StickerInfo info : copys) {
                            mDataHandler.addSticker(info,false);
                        }
                    }
                }

                if(mDataHandler.getFilterList().size()>0){
                    ArrayList<FilterInfo> copys = new ArrayList<>();
                    for(FilterInfo info:mDataHandler.getFilterList()){
                        if(info.getStartTime()>=indexTime[0]&&info.getStartTime()<indexTime[1]){
                            FilterInfo ext = info.copy();
                            ext.offset(Utils.s2ms(copy.getDuration()));
                            copys.add(ext);
                        }
                    }

                    if (copys.size() > 0) {
                        for (FilterInfo info : copys) {
                            mDataHandler.addFilterInfo(info,true);
                        }
                    }
                }

                if(mDataHandler.getEffectList().size()>0){
                    ArrayList<EffectInfo> copys = new ArrayList<>();
                    for(EffectInfo info:mDataHandler.getEffectList()){
                        if(info.getStartTime()>=indexTime[0]&&info.getStartTime()<indexTime[1]){
                            EffectInfo ext = info.copy();
                            ext.offset(copy.getDuration());
                            copys.add(ext);
                        }
                    }

                    if (copys.size() > 0) {
                        for (EffectInfo info : copys) {
                            mDataHandler.addEffect(info,false);
                        }
                    }
                }


                // The list insertion comes after all time shifting, because the shifts read page
                // bounds computed from the list as it was before the copy.
                mSceneList.add(currentIndex + 1, copy);
                mModifyModel = 1;
                mModifyIndex = currentIndex;
                mDataHandler.setEditingVideoDuration(Utils.s2ms(mVirtualVideoView.getDuration() + copy.getDuration()));
                mMaxDuration = getDuration() + Utils.s2ms(copy.getDuration());
                position = currentIndex + 1;
            } else {
                // At least one page always remains.
                if (mSceneList.size() <= 1) {
                    return;
                }
                // Later items move earlier by the page length: the last argument is start minus
                // end, a negative value. Example: deleting the page from 2000 to 5000 ms passes
                // -3000.
                mDataHandler.deleteOffsetTime(indexTime[0], indexTime[1], indexTime[1], getDuration(),indexTime[0]-indexTime[1]);
                ArrayList<CollageInfo> imageInfos = mDataHandler.getCollageList();
                if (imageInfos != null && imageInfos.size() > 0) {
                    for (int i = 0; i < imageInfos.size(); i++) {
                        CollageInfo imageInfo = imageInfos.get(i);
                        // Collages starting inside the removed page are dropped, with i stepped
                        // back so that no element is skipped; later collages move earlier by the
                        // page length in seconds. Example: with a page from 2 s to 5 s, a collage
                        // at 6 s moves to 3 s.
                        if (imageInfo.getStart() >= indexTime[0]
                                && imageInfo.getStart() < indexTime[1]) {
                            imageInfos.remove(imageInfo);
                            i--;
                        } else if (imageInfo.getStart() >= indexTime[1]
                                && imageInfo.getStart() < getDuration()) {
                            imageInfo.offset(Utils.ms2s(indexTime[0] - indexTime[1]));
                        }
                    }
                }
                Scene scene = mSceneList.remove(currentIndex);
                if(scene!=null){
                    // Captions bound to the removed page's identifier are removed through the
                    // iterator, which keeps the loop valid while deleting.
                    if (mDataHandler.getWordNewList().size() > 0) {
                        Iterator<WordInfoExt> it = mDataHandler.getWordNewList().iterator();
                        while (it.hasNext()) {
                            WordInfoExt next = it.next();
                            String identifierScene = next.getIdentifierScene();
                            if (!TextUtils.isEmpty(identifierScene) && identifierScene.equals(scene.identifier)) {
                                it.remove();
                            }
                        }
                    }

                    if (mDataHandler.getWordTemplateList().size() > 0) {
                        Iterator<WordTemplateInfo> it = mDataHandler.getWordTemplateList().iterator();
                        while (it.hasNext()) {
                            WordTemplateInfo next = it.next();
                            String identifierScene = next.getIdentifierScene();
                            if (!TextUtils.isEmpty(identifierScene) && identifierScene.equals(scene.identifier)) {
                                it.remove();
                            }
                        }
                    }
                    mMaxDuration = getDuration() - Utils.s2ms(scene.getDuration());
                }
                // The page before the removed one is selected, or page 0 when the first page was
                // removed.
                position = Math.max(currentIndex - 1,0);
                mModifyModel = 2;
                mModifyIndex = position + 1;
            }

            // If the saved playhead lies past the new end, it jumps to the start of the page
            // before the current index (measured on the updated list), or to 0 for the first two
            // pages.
            int seekTo = getCurrentPosition();
            onRefresh();
            if (seekTo > mMaxDuration) {
                if (currentIndex > 1) {
                    int start = getIndexTime(currentIndex - 1)[0];
                    onSeekTo(start, false);
                } else {
                    onSeekTo(0, false);
                }
            }
            bookPosition = position;
            showTurnPage(position, true);
            showModifyPage();
        }
    }


    /**
     * Stops playback and reapplies the stored track volumes before exporting. With a custom export
     * guide, the receiver is registered for "msg_export" and the SDK handler takes over; the
     * receiver unregisters itself on the broadcast and starts the export.
     */
    private void onClickExportVideo() {

        onVideoStop();

        if (mDataHandler.getMusicInfoList().size() > 1) {
            mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(mMixFactor);
            mDataHandler.getMusicInfoList().get(1).getMusic().setMixFactor(replaceProgress);
        } else if (mDataHandler.getMusicInfoList().size() > 0) {
            mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(mMixFactor);
        }

        final ExportConfiguration export = SdkEntry.getSdkService().getExportConfig();
        if (export.isUseCustomExportGuide()) {
            LocalBroadcastManager.getInstance(BookVideoActivity.this)
                    .registerReceiver(mReceiver,
                            new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(BookVideoActivity.this);
        } else {
            VideoConfig config = getVideoConfig();
            exportVideo(export.isWatermark(), config);
        }
    }

    /**
     * Removes the music picker, hides its container and drops the reference, so the next pick
     * creates a new picker.
     */
    private void exitMusicFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(mMusicFragment)
                .commitAllowingStateLoss();
        $(R.id.musicfragment).setVisibility(View.GONE);
        mMusicFragment = null;
    }

    /**
     * Opens the background-music panel, created once with the starting volume of track 0. Track 0
     * stays the template music, and a chosen replacement lives in track 1.
     */
    private void onMusicBg() {
        if (musicBackgroundFragment == null) {
            musicBackgroundFragment = MusicBackgroundFragment.newInstance(mMixFactor);
            musicBackgroundFragment.setClickListenr(new MusicBackgroundFragment.ClickListener() {
                @Override
                public void onComplete() {
                    // On confirm with no replacement chosen, track 0 gets the original template
                    // music at the current volume again, and the method returns. Otherwise the
                    // replacement is applied through onReplace.
                    if ("".equals(bgMusicPath)) { //恢复默认音乐
                        if (mDataHandler.getMusicInfoList().size() > 0) { //是否有音乐
                            mDataHandler.getMusicInfoList().get(0).setPath(bgOriginalMusicPath);
                            Music music = VirtualVideo.createMusic(bgOriginalMusicPath);
                            music.setMixFactor(mMixFactor);
                            mDataHandler.getMusicInfoList().get(0).setMusic(music);
                            onRefresh();
                            showTurnPage(0, true);
                            showModifyPage();
                            onSure(false);
                            return;
                        }
                    }
                    onReplace();
                }

                @Override
                public void onAddMusic() {
                    // Opens the music picker in its own container. A pick only records bgMusicPath
                    // and updates the panel labels; the tracks change later in onReplace.
                    mMusicFragment = MusicFragment.newInstance(mUIConfig.soundTypeUrl, mUIConfig.soundUrl, mUIConfig.mCloudAuthorizationInfo,true);
                    mMusicFragment.setMusicListener(new MusicFragment.OnMusicListener() {
                        @Override
                        public void onAddMusic(SoundInfo sound) {
                            musicBackgroundFragment.setAddMusicVG(false);
                            bgMusicPath = sound.getPath();
                            musicBackgroundFragment.setPathInfoVG(true);
                            musicBackgroundFragment.setPathInfo(sound.getName());
                        }

                        @Override
                        public void onCancel() {
                            exitMusicFragment();
                        }
                    });

                    $(R.id.musicfragment).setVisibility(View.VISIBLE);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.musicfragment, mMusicFragment)
                            .commitAllowingStateLoss();
                }

                @Override
                public void onReplace() {
                    if (mDataHandler.getMusicInfoList().size() > 1) { //有替换音乐
                        mDataHandler.getMusicInfoList().get(1).setPath(bgMusicPath);
                        Music music = VirtualVideo.createMusic(bgMusicPath);
                        music.setMixFactor(replaceProgress);
                        mDataHandler.getMusicInfoList().get(1).setMusic(music);
                    } else {
                        if (!"".equals(bgMusicPath)) { //有音乐替换，加到第二音乐轨
                            Music music = VirtualVideo.createMusic(bgMusicPath);
                            music.setMixFactor(replaceProgress);
                            SoundInfo info = null;
                            if (mDataHandler.getMusicInfoList().size() > 0) {
                                info = mDataHandler.getMusicInfoList().get(0).copy();
                            } else {
                                info = new SoundInfo();
                            }
                            info.setPath(bgMusicPath);
                            info.setMusic(music);
                            mDataHandler.getMusicInfoList().add(info);
                        }
                    }
                    onRefresh();
                    showTurnPage(0, true);
                    showModifyPage();
                    onSure(false);
                }

                @Override
                public void onReplaceLoading(int progress) {
                    replaceProgress = progress;
                    onVideoPause();
                    if (mDataHandler.getMusicInfoList().size() > 1) {
                        mDataHandler.getMusicInfoList().get(1).getMusic().setMixFactor(progress);
                    }
                }

                @Override
                public void onLoading(int progress) {

                    if (mDataHandler.getMusicInfoList().size() > 0) {
                        mMixFactor = progress;
                        onVideoPause();
                        mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(progress);
                    }
                }

                @Override
                public void onCloseMusic() {
                    musicBackgroundFragment.setAddMusicVG(true);
                    if (mDataHandler.getMusicInfoList().size() > 1) {
                        mDataHandler.getMusicInfoList().remove(1);
                        onRefresh();
                    }
                    bgMusicPath = "";
                    replaceProgress = 100;
                }

                @Override
                public void onClose() {
                    onSure(false);
                }
            });
        }
        changeFragment(musicBackgroundFragment);
    }

    /**
     * Opens the first new-style caption whose start lies in the selected page's half-open span
     * [start, end), passing its list index to editWord.
     */
    private void onTextEdit() {
        int mStart = getIndexTime(bookPosition)[0];
        int mEnd = getIndexTime(bookPosition)[1];
        ArrayList<WordInfoExt> wordInfoList = mDataHandler.getWordNewList();
        for (int i = 0; i < wordInfoList.size(); i++) {
            WordInfoExt wordInfo = wordInfoList.get(i);
            if (wordInfo.getStart() >= mStart &&
                    wordInfo.getStart() < mEnd) {

                editWord(i);
                break;
            }
        }
    }


    /**
     * Selects the caption at this list index in the single-item handler and stops if none was
     * found. It then switches to the single-item overlay, creates the subtitle panel once, and
     * opens its style menu. An already open menu only shows the text input instead of swapping
     * panels.
     */
    private void editWord(int index) {
        mDragHandler.edit(index, 3002);
        if (mDragHandler.mWordInfoExt == null) {
            return;
        }

        mDragView.setVisibility(View.VISIBLE);
        mDragAllView.setVisibility(View.GONE);
        if (mSubtitleNewFragment == null) {
            UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
            mSubtitleNewFragment = SubtitleNewFragment.newInstance(config.mResTypeUrl, config.subUrl, config.fontUrl, config.mMinVerSub,false);
            mSubtitleNewFragment.setLlText((LinearLayout) $(R.id.ll_menu_fragment), null);
            mSubtitleNewFragment.setDragHandler(mDragHandler);
        }
        mSubtitleNewFragment.setCurrentInfo(mDragHandler.mWordInfoExt, SubtitleNewFragment.MenuType.STYLE, true);

        if ($(R.id.ll_menu_fragment).getVisibility() == View.GONE) {
            changeFragment(mSubtitleNewFragment);
        } else {
            mSubtitleNewFragment.showInput();
        }
    }

    /**
     * Opens a new animation-paint panel whose picks go to the listener. On confirm the panel is
     * removed; if the listener is itself a fragment, it is shown again and becomes the current
     * panel.
     */
    private void changePaintImp(AnimInfo info, final ChangePaintListener listener) {
        mAnimPaintFragment = AnimPaintFragment.newInstance();
        mAnimPaintFragment.setCallback(new AnimPaintFragment.Callback() {
            @Override
            public void onItem(AnimPaint paint) {
                if (listener != null) {
                    listener.onPaint(paint);
                }
            }

            @Override
            public AnimInfo getParent() {
                return info;
            }

            @Override
            public void onSure() {
                if (mAnimPaintFragment != null) {
                    FragmentManager mgr = getSupportFragmentManager();
                    if (listener instanceof Fragment) {
                        mgr.beginTransaction()
                                .remove(mAnimPaintFragment)
                                .show((Fragment) listener)
                                .commitAllowingStateLoss();
                        mCurrentFragment = (BaseFragment) listener;
                    } else {
                        mgr.beginTransaction()
                                .remove(mAnimPaintFragment)
                                .commitAllowingStateLoss();
                    }
                    mAnimPaintFragment = null;
                }
            }
        });
        changeFragment(mAnimPaintFragment);
    }

    /**
     * Selects a page and updates the arrows: the first page hides Previous, the last hides Next,
     * and a single page hides both. Example: with 4 pages, index 3 shows only Previous. The call
     * is ignored in preview mode.
     */
    final void showTurnPage(int index, boolean changeData) {
        if (mIsPreview) {
            return;
        }
        int sceneCount = mSceneList.size();
        if (sceneCount > 1) {
            if (index <= 0) {
                mBtnPreviousPage.setVisibility(View.INVISIBLE);
                mBtnNextPage.setVisibility(View.VISIBLE);
            } else if (index >= sceneCount - 1) {
                mBtnPreviousPage.setVisibility(View.VISIBLE);
                mBtnNextPage.setVisibility(View.INVISIBLE);
            } else {
                mBtnPreviousPage.setVisibility(View.VISIBLE);
                mBtnNextPage.setVisibility(View.VISIBLE);
            }
        } else {
            mBtnPreviousPage.setVisibility(View.INVISIBLE);
            mBtnNextPage.setVisibility(View.INVISIBLE);
        }

        // With changeData, the page overlay is reloaded with the page's ms window. This is skipped
        // when the index equals the adapter's item count.
        if (changeData && index != mPageAdapter.getItemCount()) {
            int[] indexTime = getIndexTime(index);
            mBookDragHandler.setData(indexTime[0], indexTime[1]);
        }
        bookPosition = index;
        mPageAdapter.setChecked(index);
        mDragAllView.setCheckedPosition();
    }

    /**
     * Rebuilds the page strip from scratch. Each page lists the new-style and template captions
     * whose scene identifier matches its own; a page with an empty identifier is listed without
     * captions.
     */
    final void showModifyPage() {
        ArrayList<PageInfo> infos = new ArrayList<>();
        for (Scene scene : mSceneList) {
            PageInfo info = new PageInfo(scene);
            if (TextUtils.isEmpty(scene.identifier)) {
                infos.add(info);
                continue;
            }

            ArrayList<WordInfoExt> dataList = mDataHandler.getWordNewList();
            if (dataList.size() > 0) {
                ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();
                for (WordInfoExt wordInfo : dataList) {
                    if (scene.identifier.equals(wordInfo.getIdentifierScene())) {
                        wordInfoList.add(wordInfo);
                    }
                }
                info.addWordList(wordInfoList);
            }

            ArrayList<WordTemplateInfo> wordTemplateInfoList = mDataHandler.getWordTemplateList();
            if (wordTemplateInfoList.size() > 0) {
                ArrayList<WordTemplateInfo> templateInfoList = new ArrayList<>();
                for (WordTemplateInfo templateInfo : wordTemplateInfoList) {
                    if (scene.identifier.equals(templateInfo.getIdentifierScene())) {
                        templateInfoList.add(templateInfo);
                    }
                }
                info.addWordTemplateList(templateInfoList);
            }

            infos.add(info);
        }

        mPageAdapter.addDataList(infos);
    }


    private void change2SubTitleFragment() {
        // Before the subtitle panel opens, animation-paint requests are set to open the paint
        // panel and return to the subtitle panel.
        mSubtitleNewFragment.setCallback(info -> changePaintImp(info, mSubtitleNewFragment));
        changeFragment(mSubtitleNewFragment);
    }

    /**
     * 添加字幕
     */
    private void addWord() {
        // Any pending single-item edit is saved before a new caption starts.
        mDragHandler.onSave();
        mDragView.setVisibility(View.VISIBLE);
        mDragAllView.setVisibility(View.GONE);
        if (mSubtitleNewFragment == null) {
            UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
            mSubtitleNewFragment = SubtitleNewFragment.newInstance(config.mResTypeUrl, config.subUrl, config.fontUrl, config.mMinVerSub,false);
            mSubtitleNewFragment.setLlText((LinearLayout) $(R.id.ll_menu_fragment), null);
            mSubtitleNewFragment.setDragHandler(mDragHandler);
        }
        change2SubTitleFragment();
    }


    /**
     * Records the page's current first-media path so it can be restored, then seeks 1 s into the
     * page so that the page is on screen. Example: pages of 3 s and 4 s with bookPosition 2 give 7
     * s, which seeks to 8000 ms.
     */
    public void modifyBackground() {
        bgPath = mSceneList.get(bookPosition).getAllMedia().get(0).getMediaPath();
        float seekTo = 0.0F;
        for (int i = 0; i < bookPosition; i++) {
            seekTo += mSceneList.get(i).getDuration();
        }
        onSeekTo((int) (seekTo * 1000.0F + 1000.0F), false);
        if (mVirtualVideoView.isPlaying()) {
            onVideoPause();
        }
        if (modifyBackgroundFragment == null) {
            modifyBackgroundFragment = ModifyBackgroundFragment.newInstance();
            modifyBackgroundFragment.setClickListenr(new ModifyBackgroundFragment.ClickListener() {
                @Override
                public void onComplete() {
                    typeFragment = 0;
                    onSure(false);
                }

                @Override
                public void onLocalImage() {
                    addBookBg();
                    mDragAllView.setCheckedPosition();
                }

                @Override
                public void onItemImage(String path) {
                    setBookBg(path);
                    mDragAllView.setCheckedPosition();
                }

                @Override
                public void onClose() {
                    typeFragment = 0;
                    setBookBg(bgPath);
                    mDragAllView.setCheckedPosition();
                    onSure(false);
                }
            });
        }
        changeFragment(modifyBackgroundFragment);
    }

    /**
     * Ends any sticker edit and rebuilds before opening the sticker panel, which is created once.
     * Its clip requests go through the launcher registered in onCreate, and the clipped result
     * comes back to albumSticker.
     */
    private void onSticker() {
        cancelEditStickers();
        onRefresh();
        if (mStickerFragment == null) {
            mStickerFragment = StickerFragment.newInstance(mUIConfig.soundTypeUrl, mUIConfig.stickerUrl, mUIConfig.mMinVerSticker,false);
        }
        mStickerFragment.setClickListenr(s -> mImageClipLancher.launch(s));
        mStickerFragment.setIsAdd();
        mStickerFragment.setDragHandler(mDragHandler);
        changeFragment(mStickerFragment);
    }

    private void editStickers(int editStickersPosition) {
        // Selects the sticker at this index in the single-item handler's sticker mode.
        mDragHandler.edit(editStickersPosition, 31);
    }
    private void cancelEditStickers() {
        if (mStickerFragment != null) {
            mStickerFragment.onBackPressed();
        }
    }

    /**
     * Opens the duration panel with the length of the page's first media. Confirm applies the
     * value to this page, or to every page when isAll, then rebuilds and refreshes the page list.
     */
    public void setDuration() {
        durationFragment = DurationFragment.newInstance(mSceneList.get(bookPosition).getAllMedia().get(0).getDuration());
        durationFragment.setClickListenr(new DurationFragment.ClickListener() {
            @Override
            public void onComplete(boolean isAll, float duration) {
                if (isAll) {
                    setPageTurningDuration(0, duration, true);
                } else {
                    setPageTurningDuration(bookPosition, duration, false);
                }
                onRefresh();
                showTurnPage(bookPosition, true);
                showModifyPage();
                onSure(false);
            }

            @Override
            public void onClose() {
                onSure(false);
            }
        });
        changeFragment(durationFragment);
    }


    /**
     * Sets the page's first media to the new length and moves timed items by diff, the new length
     * minus the old page span in ms. Items starting exactly at the page start are set to the new
     * length. Items starting later are shifted by diff. Example: a page from 2000 to 5000 ms set
     * to 4 s gives diff 1000, so a caption from 6000 to 8000 becomes 7000 to 9000.
     */
    public void setPageTurningDuration(int pos, float duration, boolean setRemainderNot) {
        int[] indexTime = getIndexTime(pos);
        MediaObject media = mSceneList.get(pos).getAllMedia().get(0);
        media.setIntrinsicDuration(duration);
        mSceneList.get(pos).getAllMedia().set(0, media);
        // indexTime was taken before the media change, so diff uses the old page span.
        int diff = Utils.s2ms(duration) - (indexTime[1] - indexTime[0]);

        for (int wordIndex = 0; wordIndex < mDataHandler.getWordNewList().size(); wordIndex++) {
            WordInfoExt wordInfoExt = mDataHandler.getWordNewList().get(wordIndex);
            if (wordInfoExt.getStart() == indexTime[0]) {
                wordInfoExt.setTimeline(indexTime[0], indexTime[0] + Utils.s2ms(duration));
                mDataHandler.getWordNewList().set(wordIndex, wordInfoExt);
            } else if (wordInfoExt.getStart() > indexTime[0]) {
                wordInfoExt.setTimeline(wordInfoExt.getStart() + diff, wordInfoExt.getEnd() + diff);
                mDataHandler.getWordNewList().set(wordIndex, wordInfoExt);
            }
        }

        for (int templateIndex = 0; templateIndex < mDataHandler.getWordTemplateList().size(); templateIndex++) {
            WordTemplateInfo templateInfo = mDataHandler.getWordTemplateList().get(templateIndex);
            if (templateInfo.getStart() == indexTime[0]) {
                templateInfo.setTimeline(indexTime[0], indexTime[0] + Utils.s2ms(duration));
                mDataHandler.getWordTemplateList().set(templateIndex, templateInfo);
            } else if (templateInfo.getStart() > indexTime[0]) {
                templateInfo.setTimeline(templateInfo.getStart() + diff, templateInfo.getEnd() + diff);
                mDataHandler.getWordTemplateList().set(templateIndex, templateInfo);
            }
        }

        for (int templateIndex = 0; templateIndex < mDataHandler.getSoundInfoList().size(); templateIndex++) {
            int start = mDataHandler.getSoundInfoList().get(templateIndex).getStart();
            if (start == indexTime[0]) {
                SoundInfo info = mDataHandler.getSoundInfoList().get(templateIndex);
                // A voice clip at the page start ends at the new page length, but never past the
                // length of its audio file.
                int audioTime = getAudioTime(info.getPath());
                if (Utils.s2ms(duration) > audioTime) {
                    info.setEnd(info.getStart() + audioTime);
                } else {
                    info.setEnd(info.getStart() + Utils.s2ms(duration));
                }
                mDataHandler.getSoundInfoList().set(templateIndex, info);
            } else if (start > indexTime[0]) {
                SoundInfo info = mDataHandler.getSoundInfoList().get(templateIndex);
                info.setStart(info.getStart() + diff);
                info.setEnd(info.getEnd() + diff);
                mDataHandler.getSoundInfoList().set(templateIndex, info);
            }
        }

        // With setRemainderNot, the call repeats for each following page until the last one.
        if (setRemainderNot && pos + 1 < mSceneList.size()) {
            setPageTurningDuration(pos + 1, duration, true);
        }
    }

    public void txtToVoice(String name) {
        if (bookPosition > 0) {
            for (int i = 0; i < bookPosition; i++) {
                mSceneList.get(i).getDuration();
            }
        }
        // The TTS panel is created once with its callbacks. Later calls only swap its text and
        // reset it. Closing the panel, or using a dubbing result, stops the voice preview if it is
        // playing.
        if (mTTSFragment == null) {
            mTTSFragment = TTSFragment.newInstance();
            mTTSFragment.setClickListenr(name, new TTSFragment.ClickListener() {
                @Override
                public void onClose() {
                    if (peopleVoicePlayer != null && peopleVoicePlayer.isPlaying()) {
                        peopleVoicePlayer.stop();
                        peopleVoicePlayer.release();
                        peopleVoicePlayer = null;
                    }
                    onSure(false);
                }

                @Override
                public void onUseDubbing(String file) {
                    if (peopleVoicePlayer != null && peopleVoicePlayer.isPlaying()) {
                        peopleVoicePlayer.stop();
                        peopleVoicePlayer.release();
                        peopleVoicePlayer = null;
                    }
                    onTTSAudio(file);
                }
            });
        } else {
            mTTSFragment.setContent(name);
            mTTSFragment.reset();
        }
        changeFragment(mTTSFragment);
    }

    /**
     * Reads a file's length in ms by preparing a MediaPlayer synchronously on the calling thread.
     * If the file cannot be read, the result is 0; the player is always released.
     */
    public int getAudioTime(String path) {
        MediaPlayer audioPlayer = new MediaPlayer();
        int audioTime = 0;
        try {
            audioPlayer.setDataSource(path);
            audioPlayer.prepare();
            audioTime = audioPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioPlayer.release();

        return audioTime;
    }

    /**
     * A page has a voice clip when some sound entry starts exactly at the page's start time.
     */
    public boolean isExistenceTxtToAudio(int pos) {
        boolean isExistence = false;
        int start = getStartTime(pos);
        for (int i = 0; i < mDataHandler.getSoundInfoList().size(); i++) {
            if (mDataHandler.getSoundInfoList().get(i).getStart() == start) {
                isExistence = true;
                break;
            }
        }

        return isExistence;
    }

    /**
     * Page start in ms. Each earlier page's duration is truncated to ms separately before summing.
     * Example: durations 1.2345 s and 2 s give a start of 1234 + 2000 = 3234 for page 2.
     */
    public int getStartTime(int pos) {
        int start = 0;
        if (pos > 0) {
            for (int i = 0; i < pos; i++) {
                start += (int) (mSceneList.get(i).getDuration() * 1000);
            }
        }
        return start;
    }

    /**
     * Voice audio that fits the page is added at once. A longer clip opens a dialog: confirm adds
     * it and stretches the page, but clips over 60000 ms only show a warning; the clip option
     * opens the crop dialog for this file.
     */
    public void onTTSAudio(String file) {
        int duration = getAudioTime(file);
        if (duration > mSceneList.get(bookPosition).getDuration() * 1000) {
            AudioToastDiaog audioToastDiaog = new AudioToastDiaog(this);
            audioToastDiaog.setOnButtonClickChangeListenr(new AudioToastDiaog.OnButtonClickChangeListener() {
                @Override
                public void onClickSure() {
                    if (duration > 60000) {
                        audioToastDiaog.setWarning();
                    } else {
                        onAddTxtToAudio(file);
                        audioToastDiaog.dismiss();
                    }

                }

                @Override
                public void onClipAudio() {
                    ttsAudio = new Song();
                    ttsAudio.setPath(file);
                    ttsAudio.setDuration(duration);
                    onClipMusic(upListener);
                }
            });
            audioToastDiaog.show();
        } else {
            onAddTxtToAudio(file);
        }
    }

    /**
     * Adds a voice clip at the selected page's start and stretches the page first if the audio is
     * longer. Example: pages of 3 s and 4 s, page 1 and 5200 ms of audio give start 3000, end
     * 8200, and page 1 becomes 5.2 s long.
     */
    public void onAddTxtToAudio(String file) {
        int start = 0;
        int end = 0;
        if (bookPosition > 0) {
            for (int i = 0; i < bookPosition; i++) {
                start += (int) (mSceneList.get(i).getDuration() * 1000);
            }
        }
        MediaPlayer audioPlayer = new MediaPlayer();
        int audioTime = 0;
        try {
            audioPlayer.setDataSource(file);
            audioPlayer.prepare();
            audioTime = audioPlayer.getDuration();
        } catch (Exception e) {
        }
        audioPlayer.release();
        end = start + audioTime;
        if (audioTime > mSceneList.get(bookPosition).getDuration() * 1000) {
            setPageTurningDuration(bookPosition, audioTime / 1000.0f, false);
        }

        int index = 0;
        boolean isAdd = true;
        // A clip already at this page start is replaced; when several match, the last one is
        // overwritten. Otherwise the clip is appended.
        for (int i = 0; i < mDataHandler.getSoundInfoList().size(); i++) {
            if (start == mDataHandler.getSoundInfoList().get(i).getStart()) {
                index = i;
                isAdd = false;
            }
        }
        Music music = VirtualVideo.createMusic(file);
        music.setMixFactor(txtToAudioProgress);
        SoundInfo info = null;
        // The new entry copies track 0's settings when there is one, then takes its own path, span
        // and full-volume music.
        if (mDataHandler.getMusicInfoList().size() > 0) {
            info = mDataHandler.getMusicInfoList().get(0).copy();
        } else {
            info = new SoundInfo();
        }
        info.setPath(file);
        info.setStart(start);
        info.setEnd(end);
        info.setMusic(music);
        if (isAdd) {
            mDataHandler.getSoundInfoList().add(info);
        } else {
            mDataHandler.getSoundInfoList().set(index, info);
        }
        onRefresh();
        // After adding, the selection goes back to the first page.
        showTurnPage(0, true);
        showModifyPage();
        onSure(false);
    }

    public void onClipMusic(CropMusicView.UpListener upListener) {
        // Until a handle is released, confirming adds the whole uncropped file.
        clipMusicPath = ttsAudio.getPath();
        // The dialog shows the page length and the audio length in seconds and fills the whole
        // screen. Confirm adds the latest crop; closing stops the voice preview if it is playing.
        clipMusicDialog = new ClipMusicDialog(this, upListener);
        int sceneDuration = (int) (mSceneList.get(bookPosition).getDuration() * 1000);
        clipMusicDialog.setMusicTimeInfo(sceneDuration / 1000.0f);
        clipMusicDialog.setMusicTime(ttsAudio.getDuration() / 1000.0f);
        clipMusicDialog.setOnButtonClickChangeListenr(new ClipMusicDialog.OnButtonClickChangeListener() {
            @Override
            public void onClickSure() {
                if (peopleVoicePlayer != null && peopleVoicePlayer.isPlaying()) {
                    peopleVoicePlayer.stop();
                    peopleVoicePlayer.release();
                    peopleVoicePlayer = null;
                }
                if(!TextUtils.isEmpty(clipMusicPath)){
                    onAddTxtToAudio(clipMusicPath);
                }
            }

            @Override
            public void onClose() {
                if (peopleVoicePlayer != null && peopleVoicePlayer.isPlaying()) {
                    peopleVoicePlayer.stop();
                    peopleVoicePlayer.release();
                    peopleVoicePlayer = null;
                }
            }
        });
        clipMusicDialog.show();
        WindowManager.LayoutParams params = clipMusicDialog.getWindow().getAttributes();
        params.width = Resources.getSystem().getDisplayMetrics().widthPixels;
        params.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        clipMusicDialog.getWindow().setAttributes(params);
    }

    /**
     * Writes the time range from startTime to endTime, in seconds, of the audio file to
     * tempMusicPath at speed 1.0 with fixed encoding settings. The listener reports the result. An
     * InvalidArgumentException is only logged.
     */
    public void cropMusic(String path, String tempMusicPath, Float startTime, Float endTime, ExportListener listener) {
        VirtualAudio virtualAudio = new VirtualAudio(this);
        try {
            Music music = virtualAudio.addMusic(path);
            music.setSpeed(1.0f);
            virtualAudio.build();
            music.setTimeRange(startTime, endTime);
            AudioConfig config = new AudioConfig();
            config.setAudioEncodingParameters(2, 44100, 128000);
            virtualAudio.addMusic(music);
            virtualAudio.export(this, tempMusicPath, config, listener);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles only RESULT_OK. Request 201 passes a picked music path to the music panel, 202
     * applies a picked background image and resets the background list, and local-video music
     * results go to the music picker if it is open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    break;
                case CODE_MUSIC:
                    musicBackgroundFragment.setAddMusicVG(false);
                    bgMusicPath = data.getStringExtra("filepath");
                    musicBackgroundFragment.setPathInfoVG(true);
                    musicBackgroundFragment.setPathInfo(bgMusicPath);
                    break;
                case 202:
                    setBookBg(data.getStringExtra("imgPath"));
                    modifyBackgroundFragment.setListRecovery();
                    break;
                case EditStaticCode.CODE_FOR_LOCAL_VIDEO_MUSIC:
                    if (mMusicFragment != null) {
                        mMusicFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;

            }
        }
    }

    /**
     * Seeks 1 s into the selected page, then replaces its first media with the image at the page's
     * current duration, so the timeline keeps its length. If the path is rejected, the exception
     * is logged and the page is unchanged.
     */
    public void setBookBg(String path) {
        float start = 0.0F;

        for (int i = 0; i < bookPosition; i++) {
            start += mSceneList.get(i).getDuration();
        }

        onSeekTo((int) (start * 1000.0F + 1000.0F), false);
        if (mVirtualVideoView.isPlaying()) {
            onVideoPause();
        }
        try {
            float duration = mSceneList.get(bookPosition).getDuration();
            MediaObject imgMedia = new MediaObject(path);
            imgMedia.setIntrinsicDuration(duration);
            mSceneList.get(bookPosition).getAllMedia().set(0, imgMedia);
            onRefresh();
            showTurnPage(bookPosition, true);
            showModifyPage();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out a muted page-turn preview. Playback runs from 500 ms before to 500 ms after the
     * boundary, then lands in the destination page. Example: pages of 3 s and 4 s with a 1 s
     * transition on page 0, going forward from page 0, play 2500 to 3500 ms and land at 3000 + 500
     * = 3500.
     */
    private void turnPage(boolean isNext, int srcIndex) {
        int seekBegin, seekFrom;
        final int destIndex;

        if (isNext) {
            int[] indexTime = getIndexTime(srcIndex);
            seekBegin = indexTime[1] - 500;
            seekFrom = indexTime[1] + 500;
            destIndex = Math.min(srcIndex + 1, mSceneList.size());
        } else {
            // Going back, the boundary is the end of the destination page, and that page's
            // transition is reversed so the turn plays backward. onProgress clears the reverse
            // flag when the preview ends.
            destIndex = Math.max(srcIndex - 1, 0);
            int[] indexTime = getIndexTime(destIndex);
            seekBegin = indexTime[1] - 500;
            seekFrom = indexTime[1] + 500;
            Scene scene = mSceneList.get(destIndex);
            Transition t = scene.getTransition();
            if (t != null) {
                t.setReverse(true);
                mVirtualVideo.updateScene(scene);
            }
        }

        int[] indexTime = getIndexTime(destIndex);
        Scene scene = mSceneList.get(destIndex);
        // The landing point is 50 ms into the page, or half the incoming transition's length,
        // capped at the page length, so the turn has finished on screen.
        int seekBy = indexTime[0] + 50;
        if (destIndex > 0) {
            Transition t = mSceneList.get(destIndex - 1).getTransition();
            if (t != null) {
                float duration = scene.getDuration();
                seekBy = indexTime[0] + Utils.s2ms(Math.min(t.getDuration() / 2.0f, duration));
            }
        }

        showTurnPage(destIndex, false);
        if (mSceneList.size() > 1) {
            // With a single page there is nothing to turn to, so only the selection changes.
            onPreview(seekBy, seekBegin, seekFrom);
        }
    }

    /**
     * Finds which page holds a time in seconds: it returns the first page whose running end,
     * summed from timeline durations, is greater than the position. Example: for pages of 3 s and
     * 4 s, 3.0 gives page 1. Times past the end give the last page, and an empty list gives -1.
     */
    public int getIndex(float position) {
        float total = 0;
        int size = mSceneList.size();

        for (int i = 0; i < size; i++) {
            total += mSceneList.get(i).getTimeLineDuation();

            if (total > position) {
                return i;
            }
        }
        return size - 1;
    }

    /**
     * Returns a page's [start, end) span in ms, with the index clamped into range. Example: index
     * 5 with 3 pages gives the last page's span.
     */
    private int[] getIndexTime(int index) {
        index = Math.max(0, Math.min(index, mSceneList.size() - 1));
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += Utils.s2ms(mSceneList.get(i).getDuration());
        }
        return new int[]{start, start + Utils.s2ms(mSceneList.get(index).getDuration())};
    }

    /**
     * A single non-cancelable dialog is reused, and only its message changes.
     */
    private void showLoading(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setProgress(msg);
    }

    /**
     * Also closes any loading dialog opened through SysAlertDialog.
     */
    final void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        SysAlertDialog.cancelLoadingDialog();
    }

    /**
     * Hides the current panel and shows the requested one in the menu container, adding it first
     * if it isn't added yet. The container slides in, and the panel becomes mCurrentFragment. A
     * null panel is ignored.
     */
    private void changeFragment(BaseFragment fragment) {
        if (fragment == null) return;
        FragmentManager manager = getSupportFragmentManager();
        if (mCurrentFragment != null) {
            manager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            manager.beginTransaction()
                    .add(R.id.ll_menu_fragment, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        findViewById(R.id.ll_menu_fragment).setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(BookVideoActivity.this, R.anim.slide_in_from_bottom);
        findViewById(R.id.ll_menu_fragment).startAnimation(animation);
        findViewById(R.id.ll_menu_fragment).setClickable(true);
        mCurrentFragment = fragment;
    }

    /**
     * Closes the tool menu. The panel is hidden only when the slide-out animation ends. The editor
     * leaves preview mode, saves single-item edits, switches back to the page overlay and reloads
     * it with the current page's window.
     */
    private void hideFragment() {
        mDataHandler.setEditMode(EditStaticCode.MODE_PREVIEW);
        Animation animation = AnimationUtils.loadAnimation(BookVideoActivity.this, R.anim.slide_out_to_bottom);
        $(R.id.ll_menu_fragment).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mCurrentFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
                }
                mCurrentFragment = null;
                findViewById(R.id.ll_menu_fragment).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setPreview(false);
        mDragHandler.onSave();
        mDragView.setVisibility(View.GONE);
        mDragAllView.setVisibility(View.VISIBLE);

        int[] indexTime = getIndexTime();
        mBookDragHandler.setData(indexTime[0], indexTime[1]);
    }


    /**
     * Asks before saving a draft; confirming sets the book flag in the UI config and starts
     * onDraft.
     */
    private void onShowAlert() {
        Dialog dlg = SysAlertDialog.createAlertDialog(BookVideoActivity.this,
                getString(R.string.dialog_tips),
                getString(R.string.edit_draft), getString(R.string.cancel),
                R.color.confirm_exits, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                    }
                }, getString(R.string.sure), R.color.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        SdkEntry.getSdkService().getUIConfig().setBooks(true);
                        onDraft();
                    }
                }, false, null);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }


    /**
     * Sets every music track to span the whole video before saving. DraftManager reads the
     * handler, pages, player and container size through the listener. When the save ends, the
     * draft is marked as a template, updated, and its id returned to the caller before finishing.
     */
    private void onDraft() {
        for (SoundInfo info : mDataHandler.getMusicInfoList()) {
            info.setLineTime(0, getDuration());
        }

        DraftManager.getInstance().setListener(new DraftManager.OnDraftListener() {
            @Override
            public EditDataHandler getHandler() {
                return mDataHandler;
            }

            @Override
            public List<Scene> getScene() {
                return mSceneList;
            }

            @Override
            public VirtualVideoView getEditor() {
                return mVirtualVideoView;
            }

            @Override
            public void onEnd() {
                mId = DraftManager.getInstance().getShortVideoInfoImp().getId();
                DraftManager.getInstance().getShortVideoInfoImp().setTemplate(true);
                DraftManager.getInstance().getShortVideoInfoImp().setAfreshApply(true);
                DraftManager.getInstance().update(DraftManager.getInstance().getShortVideoInfoImp(), true);
                DraftManager.getInstance().onExit();
                Intent intent = new Intent();
                intent.putExtra("draft_edit", mId);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public int getWidth() {
                return mLlContainer.getWidth();
            }

            @Override
            public int getHeight() {
                return mLlContainer.getHeight();
            }
        });
        DraftManager.getInstance().setShortInfo(null);
        DraftManager.getInstance().onSaveDraftAllCompulsory();
    }

    private final int CODE_MUSIC = 201;
    /**
     * ExportHandler fills its own composition through addData, the same path as the preview.
     * Success moves on to the next screen, and cancelling rebuilds the preview.
     */
    private void exportVideo(boolean isWatermark, VideoConfig config) {
        onVideoStop();
        new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onSuccess(String outputPath) {
                ExportHandler.gotoNext(BookVideoActivity.this, outputPath);
            }

            @Override
            public void onCancel() {
                onToast(getString(R.string.export_canceled));
                onRefresh(true);
            }

            @Override
            public void addData(VirtualVideo virtualVideo) {
                addDataSource(virtualVideo);
            }
        }).onExport(isWatermark, config,false,0);
    }

    /**
     * Receives the custom guide's go-ahead. The watermark is used only when the broadcast extra,
     * which defaults to true, and the export config both allow it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                boolean isWatermark = intent.getBooleanExtra("msg_export_watermark", true);
                LocalBroadcastManager.getInstance(BookVideoActivity.this)
                        .unregisterReceiver(mReceiver);
                VideoConfig config = getVideoConfig();
                ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                exportVideo(isWatermark && exportConfig.isWatermark(), config);
            }
        }
    };

    /**
     * Export uses the configured minimum side, bit rate and frame rate, with the aspect ratio
     * taken from the built video's real size.
     */
    public VideoConfig getVideoConfig() {
        ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
        VideoConfig config = new VideoConfig();
        config.setAspectRatio(exportConfig.getVideoMinSide(), getPreviewAsp());
        config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
        config.setVideoFrameRate(exportConfig.getVideoFrameRate());
        config.setBackgroundColor(Color.BLACK);
        return config;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVirtualVideoView != null) {
            mVirtualVideoView.refresh();
        }
    }

    /**
     * Handled in order: an open music picker closes first, and any playing voice preview stops.
     * During preview nothing more happens. A shown panel closes only if its own back handling
     * returns 0, and an open background panel restores the original image. With no menu shown, the
     * screen finishes.
     */
    @Override
    public void onBackPressed() {
        if ($(R.id.musicfragment).getVisibility() == View.VISIBLE) {
            exitMusicFragment();
            return;
        }

        if (peopleVoicePlayer != null && peopleVoicePlayer.isPlaying()) {
            peopleVoicePlayer.stop();
            peopleVoicePlayer.release();
            peopleVoicePlayer=null;
        }

        if (isNoPreview()) {
            if (findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                if (mCurrentFragment != null) {
                    if (mCurrentFragment.onBackPressed() == 0) {
                        hideFragment();
                        if (typeFragment == 1) {
                            typeFragment = 0;
                            setBookBg(bgPath);
                            mDragAllView.setCheckedPosition();
                        }
                    }
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Playback pauses and loading dialogs close whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        onVideoPause();
        hideLoading();
    }

    /**
     * Releases the player view, the composition, both drag handlers and the voice player, then
     * unregisters the export receiver and releases the analyzer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
            mVirtualVideoView = null;
        }

        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
        if (mDragHandler != null) {
            mDragHandler.release();
        }
        if (mBookDragHandler != null) {
            mBookDragHandler.release();
        }
        if (peopleVoicePlayer != null) {
            peopleVoicePlayer.release();
            peopleVoicePlayer = null;
        }
        LocalBroadcastManager.getInstance(BookVideoActivity.this).unregisterReceiver(mReceiver);
        AnalyzerManager.getInstance().release();
    }


    @Override
    protected void onPermissionsSuccess() {
        init();
    }


    /**
     * Width over height of the built video, as a float.
     */
    private float getPreviewAsp() {
        return mVirtualVideoView.getVideoWidth() * 1.0f / mVirtualVideoView.getVideoHeight();
    }

    /******************* 预览相关 ******************/

    private boolean mIsPreview = false;
    /**
     * End of a page-turn preview in ms; onProgress stops the preview once the playhead reaches it.
     */
    private int mPreviewDuration = 0;
    /**
     * Where a preview lands in ms after it stops.
     */
    private int mCurrentTime = 0;
    /**
     * Called on every player position tick and after seeks. Before a duration is known, it does
     * nothing. Outside preview mode, the selected page follows the playhead.
     */
    private void onProgress(int position) {
        if (mVirtualVideoView.getDuration() <= 0) {
            return;
        }
        // At the end of a preview the player pauses, which also clears preview mode so the seek
        // below doesn't repeat this branch. Playback seeks to the landing point, and both mix
        // factors return to 100. A reversed transition on the landing page is cleared.
        if (mIsPreview && position >= mPreviewDuration) {
            onVideoPause();
            onSeekTo(mCurrentTime, false);
            mVirtualVideo.setOriginalMixFactor(100);
            mVirtualVideo.setMusicMixFactor(100);

            int index = getIndex(Utils.ms2s(mCurrentTime));
            Scene scene = mSceneList.get(index);
            Transition t = scene.getTransition();
            if (t != null && t.isReverse()) {
                t.setReverse(false);
                mVirtualVideo.updateScene(scene);
            }
        }
        notifyPosition(position);
        if (isNoPreview()) {
            showTurnPage(getCurrentIndex(), true);
        }
    }

    @Override
    public void onSeekTo(int time, boolean seek) {
        if (mVirtualVideoView == null) {
            return;
        }

        float seekTo = Math.min(Utils.ms2s(time), Utils.ms2s(getDuration()));
        if (getDuration() == 0) {
            seekTo = Utils.ms2s(time);
        }

        mVirtualVideoView.seekTo(seekTo);
        onProgress(time);
    }

    /**
     * Playhead in ms, or 0 once the view is released.
     */
    @Override
    public int getCurrentPosition() {
        if (mVirtualVideoView != null) {
            return Utils.s2ms(mVirtualVideoView.getCurrentPosition());
        }
        return 0;
    }


    @Override
    public boolean isPlaying() {
        return mVirtualVideoView != null && mVirtualVideoView.isPlaying();
    }

    /**
     * Does nothing before init has created the view model. It also leaves preview mode and
     * notifies PreviewListener entries.
     */
    @Override
    public void onVideoPause() {
        if (mVirtualVideoView == null || mBookViewModel == null) {
            return;
        }
        mVirtualVideoView.pause();
        mBookViewModel.setDraftStatue(false);
        notifyPlayPause();
        setPreview(false);
    }

    /**
     * Stops rather than pauses; used before exporting.
     */
    private void onVideoStop() {
        mVirtualVideoView.stop();
        mBookViewModel.setDraftStatue(false);
        notifyPlayPause();
        setPreview(false);
    }

    @Override
    public void onSure(boolean isClosePip) {
        GlideCacheUtil.getInstance().clearImageAllCache(this);
        hideFragment();
        mDragAllView.setCheckedPosition();
    }

    @Override
    public void onRefresh(boolean isCut) {
        onRefresh();
    }

    @Override
    public void onVideoStart() {
        mVirtualVideoView.start();
        mBookViewModel.setDraftStatue(true);
    }

    @Override
    public VirtualVideoView getEditor() {
        return mVirtualVideoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return mVirtualVideo;
    }

    /**
     * The page under the playhead, not bookPosition.
     */
    @Override
    public Scene getCurrentScene() {
        return mSceneList.get(getCurrentIndex());
    }

    @Override
    public List<Scene> getSceneList() {
        return mSceneList;
    }


    @Override
    public List<CollageInfo> getCollageList() {
        return mDataHandler.getCollageList();
    }

    @Override
    public FrameLayout getContainer() {
        return mLlContainer;
    }


    @Override
    public boolean isBind() {
        return true;
    }

    @Override
    public int getCurrentIndex() {
        return getIndex(Utils.ms2s(getCurrentPosition()));
    }

    @Override
    public int getSceneNum() {
        return mSceneList.size();
    }

    /**
     * The span of the page under the playhead.
     */
    @Override
    public int[] getIndexTime() {
        return getIndexTime(getCurrentIndex());
    }

    @Override
    public boolean isNoPreview() {
        return !mIsPreview;
    }

    @Override
    public void freshDataGroup() {

    }

    @Override
    public void onEditSelectData(int index) {

    }

    @Override
    public void onSelectData(int index) {

    }

    @Override
    public void updateName(int id, String name) {

    }

    @Override
    public boolean onFreeze(EffectInfo effectInfo, String path, boolean isPhoto) {
        return false;
    }

    /**
     * Enters preview mode and mutes both the original and the music mix. It then seeks and plays.
     * onProgress ends it at seekTo and returns to seekBegin; turnPage passes its landing point
     * first.
     */
    @Override
    public void onPreview(int seekBegin, int seekFrom, int seekTo) {
        onVideoPause();
        mCurrentTime = seekBegin;
        mPreviewDuration = seekTo;
        setPreview(true);
        mVirtualVideo.setOriginalMixFactor(0);
        mVirtualVideo.setMusicMixFactor(0);

        onSeekTo(seekFrom, false);
        onVideoStart();
    }

    @Override
    public int getTransitionIndex() {
        return 0;
    }

    @Override
    public void changeTheme() {

    }

    @Override
    public void enabledHsvTime(boolean enabled) {

    }

    /**
     * The single-item drag handler is told about preview mode as well.
     */
    private void setPreview(boolean value) {
        mIsPreview = value;
        mDragHandler.onPreview(value);
    }

    @Override
    public boolean isCanAdd(int type) {
        return true;
    }

    @Override
    public void onChangeEffectFilter() {

    }

    @Override
    public void onTransition(ArrayList<Transition> transitions) {

    }

    @Override
    public void onSpeed(boolean isSpeed, int[] index) {

    }

    @Override
    public void onKadian() {

    }

    @Override
    public void onEffect(EffectInfo info, String fontId, int currentListIndex) {

    }

    @Override
    public void setAsp(float asp) {

    }

    @Override
    public void addMedia(final String mdialPath) {

    }

    /**
     * Listeners keyed by hash code, so one whose hash code equals an existing key replaces that
     * entry.
     */
    private final SparseArray<PreviewPositionListener> mPositionListenerList = new SparseArray<>();

    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        if (mPositionListenerList != null) {
            mPositionListenerList.append(listener.hashCode(), listener);
        }
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        if (mPositionListenerList != null) {
            mPositionListenerList.remove(listener.hashCode());
        }
    }

    /**
     * Every registered listener gets the position in ms. Only PreviewListener entries get the
     * prepared, play-pause and completion calls below.
     */
    private void notifyPosition(int position) {
        if (mPositionListenerList == null) {
            return;
        }
        int count = mPositionListenerList.size();
        PreviewPositionListener listener;
        for (int i = 0; i < count; i++) {
            listener = mPositionListenerList.valueAt(i);
            listener.onGetPosition(position);
        }
    }

    private void notifyPrepared() {
        if (mPositionListenerList == null) {
            return;
        }
        int count = mPositionListenerList.size();
        PreviewPositionListener listener;
        for (int i = 0; i < count; i++) {
            listener = mPositionListenerList.valueAt(i);
            if (listener instanceof PreviewListener) {
                ((PreviewListener) listener).onPrepared();
            }
        }
    }

    private void notifyPlayPause() {
        if (mPositionListenerList == null) {
            return;
        }
        int count = mPositionListenerList.size();
        PreviewPositionListener listener;
        for (int i = 0; i < count; i++) {
            listener = mPositionListenerList.valueAt(i);
            if (listener instanceof PreviewListener) {
                ((PreviewListener) listener).onPlayPause(isPlaying());
            }
        }
    }

    private void notifyCompletion() {
        if (mPositionListenerList == null) {
            return;
        }
        int count = mPositionListenerList.size();
        PreviewPositionListener listener;
        for (int i = 0; i < count; i++) {
            listener = mPositionListenerList.valueAt(i);
            if (listener instanceof PreviewListener) {
                ((PreviewListener) listener).onCompletion();
            }
        }
    }

    @Override
    public EditDataHandler getParamHandler() {
        return mDataHandler;
    }

    @Override
    public void onOriginalMixFactor() {

    }

    /**
     * Total length of the built video in ms.
     */
    @Override
    public int getDuration() {
        return Utils.s2ms(mVirtualVideoView.getDuration());
    }

    /**
     * Connects the data handler to this screen. Its refresh and seek requests go to the activity's
     * own methods. It reports the menu as hidden, and its requests to swap the page list are
     * ignored, so mSceneList stays the single page list.
     */
    private final EditDataHandler.OnChangeDataListener mOnChangeDataListener = new EditDataHandler.OnChangeDataListener() {
        @Override
        public void onRefresh(boolean refresh) {
            BookVideoActivity.this.onRefresh();
        }

        @Override
        public void onSelectData(int type) {
        }

        @Override
        public void onFreshCover() {
        }

        @Override
        public boolean isMenuShow() {
            return false;
        }

        @Override
        public List<Scene> getSceneList() {
            return mSceneList;
        }

        @Override
        public void setSceneList(ArrayList<Scene> sceneList) {
        }

        @Override
        public VirtualVideoView getEditor() {
            return mVirtualVideoView;
        }

        @Override
        public VirtualVideo getEditorVideo() {
            return mVirtualVideo;
        }


        @Override
        public FrameLayout getContainer() {
            return mLlContainer;
        }

        @Override
        public void onSeekTo(int time, boolean seek) {
            BookVideoActivity.this.onSeekTo(time, seek);
        }

        @Override
        public void updateDate(TimeDataInfo info, int type) {
        }

        @Override
        public void pipInvalidate() {
        }

        @Override
        public void onUndoReduction(int type, boolean isBool) {
        }

        @Override
        public int getCurrentTime() {
            return Utils.s2ms(mVirtualVideoView.getCurrentPosition());
        }

        @Override
        public void onChange(boolean isAll) {
        }

        @Override
        public void setAsp(float ratio) {
        }
    };


}
