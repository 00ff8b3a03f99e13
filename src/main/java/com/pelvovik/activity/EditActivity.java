/*
 * Keeps the main track as the list mSceneList and the other edit data (captions, stickers, picture
 * in picture, effects, audio) in EditDataHandler. Every change to the main track saves an undo
 * step first, then edits the scenes, then calls reload, which rebuilds the VirtualVideo preview
 * and seeks back to the old playhead. Playback positions arrive from the VirtualVideoView listener
 * in seconds and pass through onProgress, which scrolls the shared time line and notifies the
 * registered position listeners. Menus, panels and time line views call back through the listener
 * interfaces this class implements. Leaving with scenes saves the draft and finishes only in
 * mDraftListener.onEnd, and export builds a separate VirtualVideo from the same scenes and data.
 */
package com.pelvovik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.AlvaZa;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.ExportUtils;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.OnCollaageListener;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.SegmentReverseCallBack;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.PipHelper;
import com.pelvovik.utils.helper.ReplaceHelper;
import com.pelvovik.utils.helper.SegmentReverseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑界面: 预览 SdkEntry.editMedia 给的媒体 (EXTRA_MEDIA_LIST) 或 SdkEntry.editDraft 给的草稿 (EXTRA_DRAFT_ID), 一级菜单进入 EditMenuHandler 的各级菜单与面板,
 * 导出后以 RESULT_OK 返回视频路径 (ExportHandler.gotoNext)
 * <p>
 * The selected item is the one under the playhead: the scene for the media menu, the time line item
 * picked through onSelectData or a tap on mDataView for the other menus.
 */
public class EditActivity extends BaseActivity implements VideoHandlerListener, VideoExportListener,
        EditMenuHandler.OnMenuHandleListener, OnCollaageListener, ILoading, IVideoSpeed, ITrackerListener {

    /**
     * 一级菜单: 按钮, 它打开的二级菜单 (EditMenuFragment.MENU_*) 与编辑模式 (EditStaticCode.MODE_*)
     */
    private static final int[][] MAIN_MENU = {
            {R.id.btn_main_media, EditMenuFragment.MENU_EDIT, EditStaticCode.MODE_SPINDLE},
            {R.id.btn_main_audio, EditMenuFragment.MENU_AUDIO, EditStaticCode.MODE_AUDIO},
            {R.id.btn_main_text, EditMenuFragment.MENU_TEXT, EditStaticCode.MODE_TEXT_STICKER},
            {R.id.btn_main_sticker, EditMenuFragment.MENU_TEXT, EditStaticCode.MODE_TEXT_STICKER},
            {R.id.btn_main_pip, EditMenuFragment.MENU_PIP, EditStaticCode.MODE_PIP},
            {R.id.btn_main_effect, EditMenuFragment.MENU_EFFECT, EditStaticCode.MODE_EFFECT},
            {R.id.btn_main_filter, EditMenuFragment.MENU_FILTER, EditStaticCode.MODE_FILTER},
            {R.id.btn_main_background, EditMenuFragment.MENU_BACKGROUND, EditStaticCode.MODE_BACKGROUND},
            {R.id.btn_main_proportion, EditMenuFragment.MENU_PROPORTION, EditStaticCode.MODE_PROPORTION},
            {R.id.btn_main_watermark, EditMenuFragment.MENU_WATERMARK, EditStaticCode.MODE_MOSAIC},
            {R.id.btn_main_doodle, EditMenuFragment.MENU_DOODLE, EditStaticCode.MODE_DOODLE},
            {R.id.btn_main_particle, EditMenuFragment.MENU_PARTICLE, EditStaticCode.MODE_PARTICLE},
    };

    /**
     * Split and the other cuts leave each part at least this long (s).
     */
    private static final float MIN_PART = 0.1f;

    /**
     * The preview's video, rebuilt from scratch by loadVideo. onDestroy releases it and sets it to
     * null, so it must not be used after destruction.
     */
    private VirtualVideo mVirtualVideo = new VirtualVideo();
    /**
     * Stays null when the core is not initialized. Position and duration then read as 0, and
     * seeking and playing do nothing.
     */
    private VirtualVideoView mVirtualVideoView;
    private PreviewFrameLayout mPreview;
    private FrameLayout mLlContainer;
    private ImageView mBtnPlay;
    private ThumbNailLineGroup mNailLine;
    /**
     * The time lines (the main track mNailLine and the items of the menu, mDataView) share its scroll.
     */
    private ThumbHorizontalScrollView mHsvTimeline;
    private DataGroupView mDataView;
    /**
     * The same list instance is handed by reference to the thumbnail line, the draft listener and
     * the data handler. It is therefore refilled in place and never replaced.
     */
    private final ArrayList<Scene> mSceneList = new ArrayList<>();
    private EditDataHandler mDataHandler;
    private EditDragHandler mDragHandler;
    private EditKeyframeHandler mKeyframeHandler;
    private EditMenuHandler mMenuHandler;
    private EditExportHandler mExportHandler;
    /**
     * 画面比例 (宽/高), 0 为第一个媒体的比例
     */
    private float mProportion = 0;
    /**
     * The time line item picked with onSelectData, null for none.
     */
    private TimeDataInfo mCurrentData;
    /**
     * The scene a crop or a replace was started for.
     */
    private int mEditIndex = -1;
    /**
     * A preview window (onPreview): it plays to mPreviewEnd, then goes back to mPreviewBack.
     */
    private boolean mIsPreview = false;
    private int mPreviewEnd = 0;
    private int mPreviewBack = 0;
    /**
     * The position, prepared, play/pause and completion events go to these listeners in key order.
     */
    private final SparseArray<PreviewPositionListener> mPositionListenerList = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the time line's sizes and its items' colours (a sound's fill on the multi-track line)
        EditValueUtils.getInstance(this);
        setContentView(R.layout.activity_edit);
        // The analyzer is set up before initVideo; loadVideo later passes the scenes to it.
        AnalyzerManager.getInstance().init(this);
        initVideo();
        // The handlers must exist before anything is loaded, because loadDraft gives the draft to
        // mDataHandler and loadVideo reads the data through it.
        initHandler();
        initTimeline();
        // If the draft id is present but no stored draft matches, the code falls through to
        // loadMedia with whatever media list the intent carries, possibly none.
        ShortVideoInfoImp draft = getIntent().hasExtra(SdkEntry.EXTRA_DRAFT_ID)
                ? DraftManager.getInstance().queryOne(getIntent().getIntExtra(SdkEntry.EXTRA_DRAFT_ID, 0)) : null;
        if (draft != null) {
            loadDraft(draft);
        } else {
            // New media make a new draft at the first save.
            DraftManager.getInstance().setShortInfo(null);
            loadMedia(getIntent().getStringArrayListExtra(SdkEntry.EXTRA_MEDIA_LIST));
        }
        // EditDataHandler.onSaveDraft saves this screen's data into the draft after each change.
        DraftManager.getInstance().setListener(mDraftListener);
    }

    /**
     * Set on exit: the screen closes once the draft is saved.
     */
    private boolean mIsExit = false;
    /**
     * Set by a tap on the time line's cover: the cover screen opens once the draft is saved.
     */
    private boolean mIsCover = false;

    /**
     * Lets DraftManager read the scenes, the edit data and the preview size. onEnd runs after a
     * save and continues whichever of exit or cover was waiting.
     */
    private final DraftManager.OnDraftListener mDraftListener = new DraftManager.OnDraftListener() {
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
            // Exit is checked first, so a pending cover request is dropped when the screen closes.
            // mIsExit is not cleared because the activity is finishing.
            if (mIsExit) {
                finish();
            } else if (mIsCover) {
                // The flag is cleared before the cover screen opens, so later saves do not open it
                // again.
                mIsCover = false;
                CoverActivity.newInstance(EditActivity.this, DraftManager.getInstance().getShortVideoInfoImp().getId(),
                        getPreviewAsp(), mDataHandler.getCoverInfo(), EditStaticCode.CODE_FOR_EDIT_COVER);
            }
        }

        @Override
        public int getWidth() {
            // The draft is given the size of the preview container.
            return mLlContainer.getWidth();
        }

        @Override
        public int getHeight() {
            return mLlContainer.getHeight();
        }
    };

    private void initVideo() {
        mPreview = $(R.id.pfl_video);
        mLlContainer = $(R.id.linear_container);
        mNailLine = $(R.id.thumbnail);
        mHsvTimeline = $(R.id.hsv_timeline);
        mDataView = $(R.id.data_group);
        mBtnPlay = $(R.id.btn_play);
        // The one button toggles between play and pause based on the player's current state.
        mBtnPlay.setOnClickListener(v -> {
            if (isPlaying()) {
                onVideoPause();
            } else {
                onVideoStart();
            }
        });
        $(R.id.btnExport).setOnClickListener(v -> onExport());
        $(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        // Undo and redo run through the data handler, which reports back through onUndoReduction;
        // that drops the selection and reloads.
        $(R.id.btn_undo).setOnClickListener(v -> mDataHandler.onUndo());
        $(R.id.btn_redo).setOnClickListener(v -> mDataHandler.onReduction());
        // The preview needs the core. Without it (started other than through SdkEntry.editMedia,
        // which refuses while the SDK is not initialised) the menus work on the data alone.
        if (!AlvaZa.isInitialized()) {
            // The buttons above are wired either way, but without the core no preview view is
            // created.
            return;
        }
        mVirtualVideoView = new VirtualVideoView(this, null);
        // Index 0 adds the video under the children already in the preview frame, so the overlays
        // stay on top.
        mPreview.addView(mVirtualVideoView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // The duration is known only once the player is prepared, so the data's video
                // length and the time line items are refreshed here, before the prepared listeners
                // are told.
                mDataHandler.setEditingVideoDuration(getDuration());
                freshDataGroup();
                notifyPrepared();
            }

            @Override
            public void onPlayerCompletion() {
                // A running preview window is ended, and the playhead sent back, before the
                // listeners hear of the completion.
                stopPreview();
                notifyCompletion();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // The player reports seconds; for example, 2.5f becomes 2500 ms.
                onProgress(Utils.s2ms(position));
            }

            @Override
            public void onFrame(Bitmap bmp) {
                onFrameShot(bmp);
            }
        });
    }

    /**
     * 导出帧 (btn_export_frame): the frame shot comes off the UI thread; it is saved as a picture
     * and put into the gallery.
     */
    private void onFrameShot(Bitmap bmp) {
        final String path = PathUtils.getShotPath(false);
        // The && short-circuits, so the gallery insert is tried only after the file is written.
        // Success needs both steps.
        final boolean saved = BitmapUtils.saveBitmapToFile(bmp, path) && Utils.insertToGallery(this, path) != null;
        // The result toast must run on the UI thread.
        runOnUiThread(() -> {
            if (saved) {
                onToast(getString(R.string.home_export_done, path));
            } else {
                onToast(R.string.photo_save_fail);
            }
        });
    }

    private void initHandler() {
        mDataHandler = new EditDataHandler(this, null, mOnChangeDataListener);
        mKeyframeHandler = new EditKeyframeHandler(this);
        mDragHandler = new EditDragHandler(this, this, $(R.id.ll_input), false);
        mDragHandler.setDragView((EditDragView) $(R.id.drag_sticker), (DragBorderLineView) $(R.id.dbl_view), null);
        mDragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            @Override
            public void onClickPosition(float x, float y) {
                // A tap anywhere on the preview commits the drag frame's edit.
                mDragHandler.onSave();
            }

            @Override
            public void onDelete() {
                // Delete on the frame does the same as the menu's delete on the selected item, and
                // the frame is then committed.
                EditActivity.this.onDelete();
                mDragHandler.onSave();
            }

            @Override
            public void onEdit(boolean isTypeText) {
                if (isTypeText) {
                    mMenuHandler.onEditText(false);
                } else {
                    mMenuHandler.onEditSticker();
                }
            }

            @Override
            public void onKeyframe(boolean isTypeText) {
                // The frame's key frame button always adds a key frame, for text and sticker
                // alike.
                EditActivity.this.onKeyframe(true);
            }

            @Override
            public void onFreshData() {
                freshDataGroup();
            }
        });
        mExportHandler = new EditExportHandler(this, getSupportFragmentManager(), findViewById(android.R.id.content));
        mMenuHandler = new EditMenuHandler(this, findViewById(android.R.id.content), mDataHandler,
                getSupportFragmentManager(), this, this, this);
        mMenuHandler.setDragBorderView((DragBorderLineView) $(R.id.dbl_view));
    }

    /**
     * The time lines: a scroll by the user seeks (one ITEM_TIME a THUMB_WIDTH), a tap on a scene
     * opens the media menu on it, a tap on an item of the menu picks it.
     */
    private void initTimeline() {
        // The scroll maps ITEM_TIME seconds to THUMB_WIDTH pixels, so the scroll position and the
        // playhead convert in proportion.
        mHsvTimeline.setDuration(Utils.s2ms(EditValueUtils.ITEM_TIME));
        mHsvTimeline.setLineWidth(EditValueUtils.THUMB_WIDTH);
        mHsvTimeline.setScrollViewListener((scrollX, isFromUser, isFilter) -> {
            // A scroll by the user pauses first, so the seek below runs. Scrolls made by the app
            // while playing are not turned back into seeks.
            if (isFromUser) {
                onVideoPause();
            }
            if (!isPlaying()) {
                int time = mHsvTimeline.getProgress();
                if (mVirtualVideoView != null) {
                    mVirtualVideoView.seekTo(Utils.ms2s(time));
                }
                notifyPosition(time);
                if (isFilter) {
                    mNailLine.startLoadPictureSeek();
                } else {
                    mNailLine.startLoadPicture(2);
                }
            }
        });
        mNailLine.setListener(new ThumbNailLineGroup.OnThumbNailListener() {
            @Override
            public void onSaveDraft(int type) {
                mDataHandler.onSaveDraft(type);
            }

            @Override
            public void onSaveMediaStep(String content, int type) {
                mDataHandler.onSaveMediaStep(content);
            }

            @Override
            public void onMute(boolean isMute) {
                mDataHandler.setMute(isMute);
                // Mute takes effect on the preview mix at once, without a rebuild.
                onOriginalMixFactor();
            }

            @Override
            public void onClickCover() {
                // The cover screen works on the saved draft: it opens once the draft is saved (onEnd).
                onVideoPause();
                mIsCover = true;
                // The forced save ends in mDraftListener.onEnd, which sees mIsCover and opens the
                // cover screen.
                DraftManager.getInstance().onSaveDraftAllCompulsory();
            }

            @Override
            public void onScene(int index) {
                if (index < 0 || index >= mSceneList.size()) {
                    return;
                }
                // The media menu works on the scene under the playhead (the line follows it).
                EditActivity.this.onSeekTo(getIndexStartTime(index), false);
                // The media menu is not reopened if it is already the current mode.
                if (mDataHandler.getEditMode() != EditStaticCode.MODE_SPINDLE) {
                    onMainMenu(EditMenuFragment.MENU_EDIT, EditStaticCode.MODE_SPINDLE);
                }
            }

            /**
             * The transition after scene index: the media menu's transition panel on that scene.
             */
            @Override
            public void onTransition(int index) {
                onScene(index);
                // onScene runs first so the transition panel opens on that scene.
                mMenuHandler.onLevelMenu(R.id.btn_transition);
            }

            @Override
            public void onEnding() {
                // No ending (getEnding is null).
            }

            @Override
            public void onLoad(int index, boolean isLeft) {
                // Playback stops while a scene's edge is being dragged.
                onVideoPause();
            }

            @Override
            public boolean onLongBegin(int index) {
                onVideoPause();
                return false;
            }

            @Override
            public void onLongSort(int origin, int index) {
                // The line has moved the scene in the list already.
                reload();
            }

            @Override
            public void onLongUp(boolean isLeft, int currentIndex) {
                // The scene was trimmed in place. A head trim's frames were shown off the line's place (the old
                // head's times): the line stays where it was.
                if (isLeft && mVirtualVideoView != null) {
                    // After a head trim the preview is sought to the line's current time, so it
                    // shows the frame the line shows.
                    mVirtualVideoView.seekTo(Utils.ms2s(mHsvTimeline.getProgress()));
                }
                reload();
            }

            @Override
            public ArrayList<Float> getTimeList() {
                // No beat points to snap to.
                return null;
            }

            @Override
            public List<Scene> getSceneList() {
                return mSceneList;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return mHsvTimeline;
            }

            @Override
            public int getIndexStartTime(int index) {
                // Adds the scene durations truncated to ms, the same way getIndex and getIndexTime
                // do, so all three agree on scene boundaries.
                int start = 0;
                for (int i = 0; i < index && i < mSceneList.size(); i++) {
                    start += Utils.s2ms(mSceneList.get(i).getDuration());
                }
                return start;
            }

            @Override
            public void onSeekTo(int seekMS) {
                // The line's own seek (a trim's frame, a key frame) shows the frame; the line keeps its scroll (a trim
                // follows the finger on it, a key frame scrolls the line itself)
                if (mVirtualVideoView != null) {
                    // Unlike the activity's onSeekTo, there is no clamp to the duration and no
                    // scroll of the time line.
                    mVirtualVideoView.seekTo(Utils.ms2s(seekMS));
                }
                notifyPosition(seekMS);
            }

            @Override
            public boolean isShowMenu() {
                // The main track takes touches in the main menu and the media menu only.
                int mode = mDataHandler.getEditMode();
                return mode != EditStaticCode.MODE_PREVIEW && mode != EditStaticCode.MODE_SPINDLE;
            }

            @Override
            public void registerPositionListener(PreviewPositionListener listener) {
                EditActivity.this.registerPositionListener(listener);
            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener listener) {
                EditActivity.this.unregisterPositionListener(listener);
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public CaptionLiteObject getCover() {
                return mDataHandler.getCoverInfo().getCover();
            }
        });
        // The picked item's key frame at the playhead: the line shows add or delete on it.
        ImageView btnKeyframe = $(R.id.btn_keyframe);
        mDataView.setBtnKeyframe(btnKeyframe);
        mDataView.setKeyFrame(R.drawable.ic_keyframe_n, R.drawable.ic_keyframe_p);
        // The button adds a key frame when no item is selected or the selected one has no key at
        // the playhead, and deletes one otherwise. With no item selected, onKeyframe finds nothing
        // and returns.
        btnKeyframe.setOnClickListener(v -> onKeyframe(mCurrentData == null || !mCurrentData.isSelectKey()));
        mDataView.setListener(new DataGroupView.OnThumbNailListener() {
            @Override
            public int getCurrentPosition() {
                return EditActivity.this.getCurrentPosition();
            }

            @Override
            public void onUp(int time) {
                // Releasing the line seeks without starting playback.
                EditActivity.this.onSeekTo(time, false);
            }

            @Override
            public void onChangeTrim(boolean changing) {
                if (changing) {
                    onVideoPause();
                }
            }

            @Override
            public void onChangeLevel() {
                // A level change only redraws the preview, without a rebuild.
                refreshPreview();
            }

            @Override
            public void changeWidth(int maxTime) {
                // The line measures itself again; the scroll follows its width.
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return mHsvTimeline;
            }

            @Override
            public void onSeekTo(int time, boolean isSmooth) {
                EditActivity.this.onSeekTo(time, false);
            }

            @Override
            public int getDuration() {
                return EditActivity.this.getDuration();
            }

            @Override
            public void setIndex(int index) {
                // The index argument is not used; the selection is read back from the line itself.
                mCurrentData = mDataView.getCurrentData();
            }

            @Override
            public void onHandle(boolean leftFlag) {
                onVideoPause();
            }

            @Override
            public void onFastMove() {
                // The line scrolls and seeks by itself.
            }

            /**
             * A tap on the line: the item picked opens its third-level menu, none goes back to the
             * menu's second level.
             */
            @Override
            public void onIndex(int index, int type, int id) {
                onVideoPause();
                mCurrentData = mDataView.getCurrentData();
                EditMenuFragment menu = mMenuHandler.getMenuFragment();
                if (menu == null) {
                    return;
                }
                if (mCurrentData != null) {
                    // The picture in picture is prepared in the menu and handler before its
                    // third-level panel opens.
                    selectPIP();
                    menu.onClickModeLevel3(mDataHandler.getEditMode(), type);
                } else {
                    menu.onCancelThree();
                }
            }

            @Override
            public void maxLevel(boolean maxLevel) {
                // The line stops moving the item down by itself.
            }

            @Override
            public void onMaxTime(int maxTime) {
                // Items may end after the video: the line is as long as the longest.
            }

            @Override
            public void onEdit(TimeDataInfo info) {
                mCurrentData = info;
                // Only captions and stickers have an edit panel; other item types do nothing here.
                if (info.getData() instanceof WordInfoExt) {
                    mMenuHandler.onEditText(false);
                } else if (info.getData() instanceof StickerInfo) {
                    mMenuHandler.onEditSticker();
                }
            }

            @Override
            public List<Scene> getSceneList() {
                return mSceneList;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return mVirtualVideo;
            }

            @Override
            public void saveDraft(int type) {
                mDataHandler.onSaveDraft(type);
                // The draft is saved first, then reload puts the moved or trimmed item into the
                // preview.
                reload();
            }

            @Override
            public void saveStep(int type) {
                // type is not used; the step is named trim and recorded under the current edit
                // mode.
                mDataHandler.onSaveStep(getString(R.string.preview_trim), mDataHandler.getEditMode());
            }
        });
    }

    /**
     * One scene a path. A path that is no image or video is left out.
     */
    private void loadMedia(ArrayList<String> paths) {
        if (paths != null) {
            for (String path : paths) {
                try {
                    // The constructor throws for a path it cannot use. That path is skipped and
                    // the rest still load, so the list may end up empty.
                    MediaObject mediaObject = new MediaObject(this, path);
                    // The VideoOb tag carries a clip's extra state, which onUpsideDown and
                    // audioSeparate read back through getTag.
                    mediaObject.setTag(VideoOb.createVideoOb(path));
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    mSceneList.add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // The aspect ratio is set on the frame before the build, so the preview starts at the
        // right ratio.
        applyProportion();
        loadVideo();
    }

    /**
     * A draft (SdkEntry.editDraft): its scenes, proportion and edit data; it is the draft being edited.
     */
    private void loadDraft(ShortVideoInfoImp draft) {
        draft.restoreData(this, false);
        mSceneList.addAll(draft.getSceneList());
        // A stored proportion of 0 falls back to the first media's ratio in getPreviewAsp.
        mProportion = draft.getProportionAsp();
        mDataHandler.setShortVideoInfo(draft);
        DraftManager.getInstance().setShortInfo(draft);
        applyProportion();
        loadVideo();
    }

    /**
     * The scenes and the edit data into the preview, built anew.
     */
    private void loadVideo() {
        // The thumbnail and data lines are filled even when there is no preview view.
        mNailLine.setSceneList(mSceneList);
        mNailLine.startLoadPicture(mSceneList);
        freshDataGroup();
        if (mVirtualVideoView == null) {
            return;
        }
        // Both are reset before the scenes are added again. Otherwise each reload would add every
        // scene a second time.
        mVirtualVideo.reset();
        mVirtualVideoView.reset();
        // The preview ratio must be set before the build.
        mVirtualVideoView.setPreviewAspectRatio(getPreviewAsp());
        for (Scene scene : mSceneList) {
            mVirtualVideo.addScene(scene);
        }
        AnalyzerManager.getInstance().extraMedia(mSceneList, false);
        // The edit data in the handler goes onto the scenes before the build.
        DataManager.loadPreview(mVirtualVideo, mDataHandler, 0, true);
        // a mute holds for every clip; otherwise each clip keeps its own volume (a separated clip stays silent)
        if (mDataHandler.isMute()) {
            mVirtualVideo.setOriginalMixFactor(0);
        }
        try {
            // A failed build is only printed; the screen keeps running.
            mVirtualVideo.build(mVirtualVideoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds again and keeps the playhead where it was.
     */
    private void reload() {
        // The position is read before pausing and rebuilding, which reset the player, and is
        // sought back afterwards. For example, at 4200 ms the playhead returns to 4200, or to the
        // new end if the video became shorter, because onSeekTo clamps.
        int position = getCurrentPosition();
        onVideoPause();
        loadVideo();
        onSeekTo(position, false);
        // Most reloads follow a new step, so the undo and redo buttons are refreshed here.
        freshUndo();
    }

    /**
     * Undo and redo, for the steps there are; not while a panel (which holds the data it works on) is open.
     */
    private void freshUndo() {
        // INVISIBLE rather than GONE keeps the row's space while a panel is open.
        $(R.id.ll_undo).setVisibility($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        $(R.id.btn_undo).setEnabled(mDataHandler.isUndo());
        $(R.id.btn_redo).setEnabled(mDataHandler.isReduction());
    }

    private void refreshPreview() {
        if (mVirtualVideoView != null) {
            mVirtualVideoView.refresh();
        }
    }

    private void applyProportion() {
        mPreview.setAspectRatio(getPreviewAsp());
    }

    /**
     * The chosen proportion, or the first media's (turned by its angle); 1 without media.
     */
    @Override
    public float getPreviewAsp() {
        if (mProportion > 0) {
            return mProportion;
        }
        if (mSceneList.isEmpty() || mSceneList.get(0).getAllMedia().isEmpty()) {
            return 1f;
        }
        MediaObject media = mSceneList.get(0).getAllMedia().get(0);
        if (media.getWidth() <= 0 || media.getHeight() <= 0) {
            return 1f;
        }
        // A quarter turn swaps the sides. For example, 1920×1080 at 90° gives 1080/1920 = 0.5625,
        // and at 0° gives about 1.78.
        boolean turned = media.getAngle() % 180 != 0;
        return turned ? media.getHeight() * 1f / media.getWidth() : media.getWidth() * 1f / media.getHeight();
    }

    //------------------------------------------------ 菜单

    /**
     * The android:onClick of the menu buttons: a first-level button opens its second-level menu, any
     * other goes to EditMenuFragment.onMenu through the handler.
     */
    @Override
    public void clickView(View view) {
        int id = view.getId();
        // Theme is not in MAIN_MENU. It opens without changing the edit mode or hiding the main
        // menu.
        if (id == R.id.btn_main_theme) {
            // the theme panel (EditMenuHandler.theme) opens straight from the main menu
            onVideoPause();
            mMenuHandler.theme();
            return;
        }
        // Each row is {button id, second-level menu, edit mode}. Text and sticker share one menu
        // and mode.
        for (int[] menu : MAIN_MENU) {
            if (menu[0] == id) {
                onMainMenu(menu[1], menu[2]);
                return;
            }
        }
        mMenuHandler.onLevelMenu(id);
    }

    private void onMainMenu(int menu, int mode) {
        // The media menu works on the scene under the playhead: without media there is none.
        if (mode == EditStaticCode.MODE_SPINDLE && mSceneList.isEmpty()) {
            return;
        }
        onVideoPause();
        // Switching menus drops any selected item, which belonged to the previous mode.
        mCurrentData = null;
        mDataHandler.setEditMode(mode);
        freshDataGroup();
        $(R.id.hsv_main_menu).setVisibility(View.GONE);
        mMenuHandler.loadMenu(true);
        // Opens the chosen menu at level 2.
        mMenuHandler.onLevelMenu(menu, 2);
    }

    @Override
    public void onBack() {
        // The drag frame is committed before the panel closes.
        mDragHandler.onSave();
        mMenuHandler.hideFragment();
        mCurrentData = null;
        // Going back to preview mode makes the data line show no menu's items.
        mDataHandler.setEditMode(EditStaticCode.MODE_PREVIEW);
        freshDataGroup();
        setPipAlbumVisibility();
        $(R.id.hsv_main_menu).setVisibility(View.VISIBLE);
        mExportHandler.showTop(true);
        freshUndo();
    }

    @Override
    public void onThreeToTwo() {
        mDragHandler.onSave();
        mMenuHandler.hideFragment();
        // The selection is dropped but the edit mode is kept, so the line still shows this menu's
        // items.
        mCurrentData = null;
        freshDataGroup();
        freshUndo();
    }

    @Override
    public void onFourToThree() {
        mMenuHandler.hideFragment();
        freshUndo();
    }

    @Override
    public void changeFragment() {
        onVideoPause();
        mExportHandler.showTop(false);
        freshUndo();
    }

    @Override
    public void onBackPressed() {
        // A non-zero result means the export handler took the back press, and nothing else runs.
        if (mExportHandler.onBackPressed() != 0) {
            return;
        }
        if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            // A result of 0 means the menu had no inner level to close, so the panel itself is
            // hidden and the top bar shown again.
            if (mMenuHandler.onBack() == 0) {
                mMenuHandler.hideFragment();
                mExportHandler.showTop(true);
            }
            freshUndo();
        } else if ($(R.id.ll_menu).getVisibility() == View.VISIBLE) {
            mMenuHandler.onBackPressed();
        } else if (!mSceneList.isEmpty()) {
            // Leaving keeps the edit as a draft: the screen closes when it is saved (onEnd).
            onVideoPause();
            mIsExit = true;
            DraftManager.getInstance().onSaveDraftAllCompulsory();
        } else {
            // With no scenes there is nothing to save, so the screen closes at once.
            super.onBackPressed();
        }
    }

    //------------------------------------------------ 选中项

    @Override
    public Object getCurrent() {
        return mCurrentData == null ? null : mCurrentData.getData();
    }

    @Override
    public Object getCurrent(boolean isAdd3) {
        // isAdd3 is not used.
        return getCurrent();
    }

    @Override
    public CollageInfo getCurrentCollage() {
        Object current = getCurrent();
        return current instanceof CollageInfo ? (CollageInfo) current : null;
    }

    @Override
    public Object getCurrentTimeData() {
        return mCurrentData;
    }

    /**
     * The item of the current menu with this id, null for none (-1).
     */
    private TimeDataInfo findData(int id) {
        // A linear search over the current mode's items; the first item with a matching id wins.
        for (TimeDataInfo info : mDataHandler.getTimeData()) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void onSelectData(int id) {
        onVideoPause();
        // An unknown id clears the selection, and the third-level menu opens only for an item that
        // was found.
        mCurrentData = findData(id);
        freshDataGroup();
        if (mCurrentData != null && mMenuHandler.getMenuFragment() != null) {
            selectPIP();
            mMenuHandler.getMenuFragment().onClickModeLevel3(mDataHandler.getEditMode(), mCurrentData.getType());
        }
    }

    /**
     * A picture in picture picked: its menu and its handler (the drag frame, mirror, rotate, copy…) work on it.
     */
    private void selectPIP() {
        CollageInfo collage = getCurrentCollage();
        if (collage != null) {
            mMenuHandler.getMenuFragment().editPIPEnabled(collage);
            // The handler is given the item's position in the collage list.
            mMenuHandler.onSelectPIP(mDataHandler.getCollageList().indexOf(collage));
        }
    }

    @Override
    public void onEditSelectData(int id) {
        mCurrentData = findData(id);
        freshDataGroup();
    }

    /**
     * The time line items are made anew from the data: the picked one is looked up again and
     * stays picked on the line.
     */
    @Override
    public void freshDataGroup() {
        // The line rebuilds its items from the handler, which drops the old item objects.
        mDataView.start(mDataHandler, null);
        if (mCurrentData != null) {
            mDataView.setSelectId(mCurrentData.getId(), false);
            // The new item object with the same id replaces the old one. If that id is gone, the
            // selection becomes whatever the view now reports.
            mCurrentData = mDataView.getCurrentData();
        }
    }

    @Override
    public void updateName(int id, String name) {
        mDataView.updateName(null, id, name);
    }

    @Override
    public DataGroupView getDataView() {
        return mDataView;
    }

    @Override
    public EditDragHandler getDragHandle() {
        return mDragHandler;
    }

    @Override
    public void hideDrag() {
        mDragHandler.onSave();
    }

    @Override
    public void onReset() {
        mDragHandler.onSave();
    }

    @Override
    public void onEditMode() {
        // The panel works on the scene under the playhead, which stays put while it is open.
        onVideoPause();
    }

    @Override
    public boolean isCanAdd() {
        return isCanAdd(getCurrentPosition());
    }

    @Override
    public boolean isCanAdd(int position) {
        // Room is left for a part of MIN_PART before the theme's tail. For example, with a 10000
        // ms video and a 2000 ms tail, 7900 ms passes (8000 ≤ 8000) and 7950 ms does not.
        return position + Utils.s2ms(MIN_PART) <= getDuration() - mDataHandler.getThemeLast();
    }

    @Override
    public void setPopupHide() {
        mExportHandler.onBackPressed();
    }

    @Override
    public void showAutomaticSplit() {
        // Recognition works on the whole video as it stands: playback stops first.
        onVideoPause();
    }

    //------------------------------------------------ 场景 (主轴) 的编辑

    /**
     * Before a change of the scenes: the undo step keeps them as they were.
     */
    private void saveStep(int name) {
        // Must be called before the change, so the step holds the scenes as they were.
        mDataHandler.onSaveMediaStep(getString(name));
    }

    private MediaObject getCurrentMedia() {
        Scene scene = getCurrentScene();
        return scene == null || scene.getAllMedia().isEmpty() ? null : scene.getAllMedia().get(0);
    }

    @Override
    public void onSplit() {
        if (mDataHandler.getEditMode() != EditStaticCode.MODE_SPINDLE) {
            // In the other menus split acts on the selected time line item, and reload shows both
            // parts.
            if (mCurrentData != null && mCurrentData.split()) {
                reload();
            } else {
                onToast(R.string.error_split_no);
            }
            return;
        }
        int index = getCurrentIndex();
        Scene scene = getCurrentScene();
        MediaObject media = getCurrentMedia();
        // The playhead's offset into the current scene in seconds; for example, a scene starting
        // at 3000 ms with the playhead at 4500 ms gives 1.5 s.
        float offset = Utils.ms2s(getCurrentPosition() - getIndexTime()[0]);
        // Both parts must be at least MIN_PART long, and motion images are not split.
        if (media == null || media.isMotionImage() || offset < MIN_PART || scene.getDuration() - offset < MIN_PART) {
            onToast(R.string.error_split_no);
            return;
        }
        saveStep(R.string.edit_menu_split);
        Scene second = scene.copy();
        MediaObject secondMedia = second.getAllMedia().get(0);
        // A still picture splits its length; for example, 5 s at an offset of 1.5 s gives 1.5 s
        // and 3.5 s.
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            secondMedia.setIntrinsicDuration(media.getIntrinsicDuration() - offset);
            media.setIntrinsicDuration(offset);
        } else {
            // The trim points are in the source's time: the time line offset is stretched by the speed.
            float end = media.getTrimEnd() > media.getTrimStart() ? media.getTrimEnd() : media.getIntrinsicDuration();
            // For example, trim start 2 s, speed 2 and offset 1.5 s cut the source at 5 s: the
            // first part plays 2–5 s, which is 1.5 s on the line, and the second plays from 5 s to
            // the end.
            float cut = media.getTrimStart() + offset * media.getSpeed();
            media.setTimeRange(media.getTrimStart(), cut);
            secondMedia.setTimeRange(cut, end);
        }
        // The transition stays at the end of the second part.
        scene.setTransition(null);
        // The new part goes right after the original, and the same playhead time stays in the
        // first part after reload.
        mSceneList.add(index + 1, second);
        reload();
    }

    @Override
    public void onCopy() {
        if (mDataHandler.getEditMode() != EditStaticCode.MODE_SPINDLE) {
            // Copying an item is bounded by the end of the content before the theme's tail.
            if (mCurrentData != null && mCurrentData.onCopy(getDuration() - mDataHandler.getThemeLast())) {
                reload();
            } else {
                onToast(R.string.error_copy_no);
            }
            return;
        }
        Scene scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        saveStep(R.string.edit_menu_copy);
        // The copy is placed right after the scene it copies.
        mSceneList.add(getCurrentIndex() + 1, scene.copy());
        reload();
    }

    @Override
    public void onDelete() {
        if (mDataHandler.getEditMode() != EditStaticCode.MODE_SPINDLE) {
            if (mCurrentData != null) {
                // The step is saved before the item is removed, so undo brings it back.
                mDataHandler.onSaveStep(getString(R.string.delete), mDataHandler.getEditMode());
                mCurrentData.delete();
                mCurrentData = null;
                mMenuHandler.hideFragment();
                // -1 tells the handler that no picture in picture is selected any more.
                mMenuHandler.onSelectPIP(-1);
                if (mMenuHandler.getMenuFragment() != null) {
                    mMenuHandler.getMenuFragment().onCancelThree();
                }
            }
            return;
        }
        // The video keeps at least one scene.
        if (mSceneList.size() > 1) {
            saveStep(R.string.delete);
            // A single remaining scene cannot be deleted, and no message is shown in that case.
            mSceneList.remove(getCurrentIndex());
            reload();
        }
    }

    @Override
    public void onRotate() {
        MediaObject media = getCurrentMedia();
        if (media != null) {
            saveStep(R.string.edit_menu_rotate);
            // Steps a quarter turn, wrapping 270 to 0, and rebuilds.
            media.setAngle((media.getAngle() + 90) % 360);
            reload();
        }
    }

    /**
     * Turns one mirror axis over and keeps the other.
     */
    @Override
    public void onMirror(boolean isHorizontal) {
        MediaObject media = getCurrentMedia();
        if (media == null) {
            return;
        }
        saveStep(R.string.edit_menu_mirror);
        FlipType type = media.getFlipType();
        boolean h = type == FlipType.FLIP_TYPE_HORIZONTAL || type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean v = type == FlipType.FLIP_TYPE_VERTICAL || type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        if (isHorizontal) {
            h = !h;
        } else {
            v = !v;
        }
        // For example, VERTICAL plus a horizontal tap gives both axes; a second vertical tap then
        // leaves HORIZONTAL.
        media.setFlipType(h && v ? FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                : h ? FlipType.FLIP_TYPE_HORIZONTAL : v ? FlipType.FLIP_TYPE_VERTICAL : FlipType.FLIP_TYPE_NONE);
        reload();
    }

    @Override
    public void onCrop() {
        Scene scene = getCurrentScene();
        if (scene != null) {
            // The index is remembered so the result in onActivityResult replaces the scene the
            // crop was started for.
            mEditIndex = getCurrentIndex();
            // A copy of the scene is sent, and the list is changed only when a result comes back.
            CropRotateMirrorActivity.onCropEdit(this, scene.copy(), false, EditStaticCode.CODE_FOR_EDIT_CROP);
        }
    }

    @Override
    public void onPIPCrop(Scene scene, boolean isLockAngle, int requestCode) {
        // The caller's requestCode is used. Any code other than the three handled in
        // onActivityResult reaches the menu handler.
        CropRotateMirrorActivity.onCropEdit(this, scene, isLockAngle, requestCode);
    }

    /**
     * Videos are picked at least as long as the scene, so it keeps its length.
     */
    @Override
    public void onReplace() {
        MediaObject media = getCurrentMedia();
        if (media == null) {
            return;
        }
        mEditIndex = getCurrentIndex();
        // The minimum video length passed to the picker is the scene's duration in ms.
        SelectMediaActivity.replaceMedia(this, SelectMediaActivity.TYPE_ALL, false, Utils.s2ms(media.getDuration()),
                EditStaticCode.CODE_FOR_EDIT_REPLACE, false);
    }

    private void onReplaceResult(String path) {
        // Only the range is checked, so a list that changed in the meantime is still written at
        // that index.
        if (mEditIndex < 0 || mEditIndex >= mSceneList.size()) {
            return;
        }
        Scene scene = mSceneList.get(mEditIndex);
        MediaObject old = scene.getAllMedia().get(0);
        try {
            MediaObject media = new MediaObject(this, path);
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // A picture takes the old media's length. A video is trimmed to at most that
                // length; for example, a 10 s clip replacing 4 s plays 0–4 s, while a 3 s clip
                // plays 0–3 s.
                media.setIntrinsicDuration(old.getDuration());
            } else {
                media.setTimeRange(0, Math.min(media.getIntrinsicDuration(), old.getDuration()));
            }
            ReplaceHelper.replaceMedia(media, old);
            media.setTag(VideoOb.createVideoOb(path));
            // The step is saved only after the new media was built, so a path that fails leaves no
            // step behind.
            saveStep(R.string.edit_menu_replace);
            scene.getAllMedia().set(0, media);
            reload();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            onToast(R.string.add_failed);
        }
    }

    /**
     * 倒放: a reversed copy of the clip takes its place; the source is kept in the VideoOb, so a second
     * tap puts it back.
     */
    @Override
    public void onUpsideDown() {
        final Scene scene = getCurrentScene();
        final MediaObject media = getCurrentMedia();
        if (media == null || media.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            return;
        }
        // A clip with no tag gets a fresh VideoOb, which holds its reverse state from here on.
        final VideoOb videoOb = media.getTag() instanceof VideoOb ? (VideoOb) media.getTag() : VideoOb.createVideoOb(media.getMediaPath());
        SrcMedia src = videoOb.getSrcMedia();
        // A stored source means the clip is now a reversed copy, so this tap restores the source
        // with its old trim and the clip's current speed.
        if (src != null) {
            try {
                MediaObject original = new MediaObject(this, src.getSrc());
                original.setTimeRange(src.getTrimStart(), src.getTrimEnd());
                original.setSpeed(media.getSpeed());
                ReplaceHelper.replaceMedia(original, media);
                // Clearing the source marks the clip as not reversed.
                videoOb.setSrcMedia(null);
                original.setTag(videoOb);
                saveStep(R.string.edit_menu_upside_down);
                scene.getAllMedia().set(0, original);
                reload();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            return;
        }
        onVideoPause();
        // The reversed copy is written to a temp mp4, and the export runs asynchronously behind a
        // loading dialog.
        final String output = PathUtils.getTempFileNameForSdcard("reverse", "mp4");
        showLoading(getString(R.string.loading));
        ExportUtils.reverseExport(this, media, output, new VideoConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                hideLoading();
                // Any result below RESULT_SUCCESS counts as a failure, and the scene is left as it
                // was.
                if (result < VirtualVideo.RESULT_SUCCESS) {
                    onToast(R.string.add_failed);
                    return;
                }
                try {
                    MediaObject reversed = new MediaObject(EditActivity.this, output);
                    reversed.setSpeed(media.getSpeed());
                    ReplaceHelper.replaceMedia(reversed, media);
                    // The source's path, speed, pitch hold, speed curve and trim are kept so a
                    // second tap can rebuild the original.
                    videoOb.setSrcMedia(new SrcMedia(media.getMediaPath(), media.getSpeed(), media.getSpeedHoldPitch(),
                            media.getSpeedCurvePoints(), media.getTrimStart(), media.getTrimEnd()));
                    reversed.setTag(videoOb);
                    // The step is saved only here, after the reverse succeeded.
                    saveStep(R.string.edit_menu_upside_down);
                    scene.getAllMedia().set(0, reversed);
                    reload();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * isScene: the picked picture-in-picture goes onto the main track after the current scene; else
     * the current scene becomes a picture-in-picture over its own time.
     */
    @Override
    public void onSwitch(boolean isScene) {
        if (isScene) {
            CollageInfo collage = getCurrentCollage();
            if (collage == null) {
                return;
            }
            MediaObject pip = collage.getMediaObject();
            MediaObject media;
            try {
                // A new object for the same file: it fills the frame as a scene does.
                media = new MediaObject(this, pip.getMediaPath());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                return;
            }
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                media.setIntrinsicDuration(pip.getDuration());
            } else {
                media.setTimeRange(pip.getTrimStart(), pip.getTrimEnd());
                media.setSpeed(pip.getSpeed());
            }
            ReplaceHelper.replaceMedia(media, pip);
            media.setTag(pip.getTag() instanceof VideoOb ? pip.getTag() : VideoOb.createVideoOb(pip.getMediaPath()));
            saveStep(R.string.edit_menu_switch);
            // The picture in picture is taken out of the data before its media becomes a scene.
            mDataHandler.getCollageList().remove(collage);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(media);
            // The clamp keeps the insert position inside the list.
            mSceneList.add(Math.min(getCurrentIndex() + 1, mSceneList.size()), scene);
        } else {
            MediaObject media = getCurrentMedia();
            // The main track keeps at least one scene.
            if (media == null || mSceneList.size() < 2) {
                return;
            }
            saveStep(R.string.edit_menu_switch);
            int[] time = getIndexTime();
            MediaObject object = media.copy();
            // The default show rect is derived from the container and the media's width/height
            // ratio.
            object.setShowRectF(PipHelper.getDefaultShowRectF(getContainer(), object.getWidth() * 1f / object.getHeight()));
            // The picture in picture spans the scene's old time; for example, a scene at 3000–5000
            // ms becomes 3.0–5.0 s.
            object.setTimelineRange(Utils.ms2s(time[0]), Utils.ms2s(time[1]));
            mSceneList.remove(getCurrentIndex());
            mDataHandler.addCollage(new CollageInfo(object, null, null), false);
        }
        // The moved item no longer exists where it was selected, so the selection is dropped.
        mCurrentData = null;
        reload();
    }

    @Override
    public void onProportionChanged(float proportion) {
        // The step is saved before the ratio changes.
        mDataHandler.onSaveStep(getString(R.string.edit_menu_proportion), EditStaticCode.MODE_PROPORTION);
        setAsp(proportion);
    }

    @Override
    public void setAsp(float asp) {
        // 0 goes back to the first media's ratio, through getPreviewAsp.
        mProportion = asp;
        applyProportion();
        reload();
    }

    @Override
    public void onMute() {
        mDataHandler.setMute(!mDataHandler.isMute());
        onOriginalMixFactor();
    }

    @Override
    public void onOriginalMixFactor() {
        // Applied to the built video directly, with no rebuild; a muted project mixes the original
        // sound at 0.
        mVirtualVideo.setOriginalMixFactor(mDataHandler.isMute() ? 0 : mDataHandler.getFactor());
    }

    /**
     * 音频分离: the clip's sound becomes an audio track over the scene's time and the clip is
     * silenced; a second tap takes the track away and gives the clip its volume back.
     */
    @Override
    public void audioSeparate() {
        MediaObject media = getCurrentMedia();
        if (media == null || media.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            return;
        }
        VideoOb videoOb = media.getTag() instanceof VideoOb ? (VideoOb) media.getTag() : VideoOb.createVideoOb(media.getMediaPath());
        // The tag is attached so the separated state stays with the clip.
        media.setTag(videoOb);
        int[] time = getIndexTime();
        saveStep(R.string.edit_menu_audio_separate);
        if (videoOb.isAudioSeparate()) {
            for (SoundInfo info : mDataHandler.getAudios()) {
                // The track is matched by file path and start in ms. The loop breaks right after
                // the removal, so iteration does not go on over the changed list.
                if (TextUtils.equals(info.getPath(), media.getMediaPath()) && info.getStart() == time[0]) {
                    mDataHandler.getAudios().remove(info);
                    break;
                }
            }
            videoOb.setAudioSeparate(false);
            // Restores the volume stored when the sound was separated.
            media.setMixFactor(videoOb.getMixFactor());
        } else {
            SoundInfo info = new SoundInfo();
            info.setPath(media.getMediaPath());
            info.setName(getString(R.string.edit_menu_audio_separate));
            info.setTrimTime(Utils.s2ms(media.getTrimStart()), Utils.s2ms(media.getTrimEnd()));
            // The track covers the scene's time on the line, and its source trim is taken from the
            // clip's trim in ms.
            info.setLineTime(time[0], time[1]);
            mDataHandler.getAudios().add(info);
            // The clip's volume is kept before it is silenced, for the restore on a second tap.
            videoOb.setMixFactor(media.getMixFactor());
            videoOb.setAudioSeparate(true);
            media.setMixFactor(0);
        }
        reload();
    }

    @Override
    public void onSegmentPerson() {
        MediaObject media = getCurrentMedia();
        if (media != null) {
            mDataHandler.onSaveStep(getString(R.string.edit_menu_segment_person), EditStaticCode.MODE_SPINDLE);
            // The draft is saved after keying, within the same step.
            AnalyzerManager.getInstance().keyingSegment(this, media);
            mDataHandler.onSaveDraft(EditStaticCode.MODE_SPINDLE);
        }
    }

    @Override
    public void onSegmentReverse(SegmentReverseCallBack callBack) {
        MediaObject media = getCurrentMedia();
        if (media != null) {
            mDataHandler.onSaveStep(getString(R.string.edit_menu_segment_reverse), EditStaticCode.MODE_SPINDLE);
            // The step is saved before the asynchronous reverse, and the draft is saved only when
            // the result is true.
            SegmentReverseHelper.reverse(media, this, this, result -> {
                if (result) {
                    callBack.onResult(media);
                    mDataHandler.onSaveDraft(EditStaticCode.MODE_SPINDLE);
                }
            });
        }
    }

    /**
     * 绑定: a caption is bound to the scene it starts in, or set free again.
     */
    @Override
    public void onRole() {
        Object current = getCurrent();
        if (current instanceof WordInfoExt) {
            WordInfoExt word = (WordInfoExt) current;
            mDataHandler.onSaveStep(getString(R.string.edit_menu_binding), EditStaticCode.MODE_TEXT_STICKER);
            if (word.isBindScene()) {
                word.setApplyScene(null, false);
            } else {
                // getIndex gives the last scene for a start past the end, and -1 only when there
                // are no scenes.
                int index = getIndex(word.getStart());
                word.setApplyScene(index < 0 ? null : mSceneList.get(index), true);
            }
            reload();
        }
    }

    /**
     * 变形 of the scene: morph 1 (and 0 once confirmed) turns the frame's morph on, 2 off.
     */
    @Override
    public void onMorph(int morph) {
        // Morph 0 and 1 turn the frame's morph on, and 2 turns it off.
        mMenuHandler.pipDragView(morph != 2);
    }

    /**
     * 微调: moves the playhead by offset seconds.
     */
    @Override
    public void offsetTime(float offset) {
        // Clamped at 0; for example, at 300 ms an offset of -0.5 s gives -200, which becomes 0.
        onSeekTo(Math.max(0, getCurrentPosition() + Utils.s2ms(offset)), false);
    }

    /**
     * A key frame at the playhead for the picked item.
     */
    @Override
    public void onKeyframe(boolean isAdd) {
        Object current = getCurrent();
        if (current instanceof CollageInfo) {
            mKeyframeHandler.addKeyframePIP((CollageInfo) current, isAdd);
        } else if (current instanceof WordInfoExt) {
            mKeyframeHandler.addKeyframeWordExt((WordInfoExt) current, isAdd);
        } else if (current instanceof StickerInfo) {
            mKeyframeHandler.addKeyframeSticker((StickerInfo) current, isAdd);
        } else {
            // Other item types return without redrawing.
            return;
        }
        refreshPreview();
    }

    //------------------------------------------------ 场景与时间

    /**
     * Seconds of the next scene, 0 after the last.
     */
    @Override
    public float getNextDuration() {
        int next = getCurrentIndex() + 1;
        return next < mSceneList.size() ? mSceneList.get(next).getDuration() : 0;
    }

    /**
     * The scene at time (ms); the last one past the end, -1 without scenes.
     */
    private int getIndex(int time) {
        int end = 0;
        for (int i = 0; i < mSceneList.size(); i++) {
            // Durations are truncated to ms, for example 1.2345 s to 1234 ms. With scenes of 2 s
            // and 3 s, 1999 ms gives 0, 2000 ms gives 1, and 6000 ms, past the end, gives the last
            // scene.
            end += Utils.s2ms(mSceneList.get(i).getDuration());
            if (time < end) {
                return i;
            }
        }
        return mSceneList.size() - 1;
    }

    @Override
    public int getCurrentIndex() {
        // Turns the -1 of an empty list into 0, so callers still check for emptiness, as
        // getCurrentScene does.
        return Math.max(0, getIndex(getCurrentPosition()));
    }

    @Override
    public Scene getCurrentScene() {
        return mSceneList.isEmpty() ? null : mSceneList.get(getCurrentIndex());
    }

    @Override
    public List<Scene> getSceneList() {
        return mSceneList;
    }

    @Override
    public int getSceneNum() {
        return mSceneList.size();
    }

    /**
     * Start and end (ms) of the current scene on the time line.
     */
    @Override
    public int[] getIndexTime() {
        int index = getCurrentIndex();
        int start = 0;
        for (int i = 0; i < index && i < mSceneList.size(); i++) {
            start += Utils.s2ms(mSceneList.get(i).getDuration());
        }
        // With an empty list the current index is 0 and the range is {0, 0}.
        int end = start + (index < mSceneList.size() ? Utils.s2ms(mSceneList.get(index).getDuration()) : 0);
        return new int[]{start, end};
    }

    @Override
    public int getTransitionIndex() {
        return getCurrentIndex();
    }

    /**
     * One transition for the current scene, or one a scene (apply to all).
     */
    @Override
    public void onTransition(ArrayList<Transition> playTransitionList) {
        // One transition for each scene, with more than one scene, means apply to all. Each is
        // copied so the scenes do not share one object.
        if (playTransitionList.size() == mSceneList.size() && mSceneList.size() > 1) {
            for (int i = 0; i < mSceneList.size(); i++) {
                Transition transition = playTransitionList.get(i);
                mSceneList.get(i).setTransition(transition == null ? null : transition.copy());
            }
        } else if (!playTransitionList.isEmpty() && !mSceneList.isEmpty()) {
            // Otherwise the first transition goes, uncopied, to the current scene.
            mSceneList.get(getTransitionIndex()).setTransition(playTransitionList.get(0));
        }
        reload();
    }

    @Override
    public List<CollageInfo> getCollageList() {
        return mDataHandler.getCollageList();
    }

    /**
     * Appends the media as a scene at the end.
     */
    @Override
    public void addMedia(String path) {
        try {
            MediaObject mediaObject = new MediaObject(this, path);
            mediaObject.setTag(VideoOb.createVideoOb(path));
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            // The step is saved only after the media was built, so a path that fails leaves no
            // step.
            saveStep(R.string.edit_menu_add);
            mSceneList.add(scene);
            reload();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            onToast(R.string.add_failed);
        }
    }

    @Override
    public void onRefresh(boolean isPreview) {
        reload();
    }

    @Override
    public void changeTheme() {
        reload();
    }

    @Override
    public void onKadian() {
        reload();
    }

    @Override
    public void onChangeEffectFilter() {
        reload();
    }

    @Override
    public void onSpeed(boolean isSplit, int[] times) {
        reload();
        if (times != null) {
            // After a speed change the playhead goes to the start of the changed range.
            onSeekTo(times[0], false);
        }
    }

    /**
     * Shows an effect from time (ms): info is put into the preview as it stands now and its range is
     * played, coming back to time; a path (a freeze picture) comes with the data; -1 ends the showing
     * (a range still playing goes back to its start).
     */
    @Override
    public void onEffect(EffectInfo effectInfo, String path, int time) {
        if (time < 0) {
            stopPreview();
            return;
        }
        if (effectInfo != null) {
            // The effect is updated on the built video without a rebuild, and the window plays
            // from time to the effect's end and then returns to time.
            mVirtualVideo.updateEffects(effectInfo);
            onPreview(time, time, Utils.s2ms(effectInfo.getEndTime()));
            return;
        } else if (path != null) {
            // A freeze picture needs a rebuild before it can be played.
            reload();
        }
        onSeekTo(time, false);
        // Without effect info, playback simply starts at time, with no preview window.
        onVideoStart();
    }

    /**
     * 定格: the freeze goes into the data when it starts before the end of the video.
     */
    @Override
    public boolean onFreeze(EffectInfo effectInfo, String path, boolean isHsv) {
        // For example, with a 10000 ms video, a freeze starting at 10.0 s gives 10000 ≥ 10000 and
        // is refused.
        if (effectInfo == null || Utils.s2ms(effectInfo.getStartTime()) >= getDuration()) {
            return false;
        }
        mDataHandler.onSaveStep(getString(R.string.edit_menu_freeze), EditStaticCode.MODE_FREEZE);
        mDataHandler.addEffect(effectInfo, true);
        onSeekTo(Utils.s2ms(effectInfo.getStartTime()), false);
        return true;
    }

    @Override
    public void enabledHsvTime(boolean enabled) {
        mNailLine.setEnabled(enabled);
    }

    //------------------------------------------------ 播放

    @Override
    public boolean isNoPreview() {
        return !mIsPreview;
    }

    @Override
    public boolean isBind() {
        // Stickers start at the playhead, not bound to the scene's time.
        return false;
    }

    @Override
    public FrameLayout getContainer() {
        return mLlContainer;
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
    public EditDataHandler getParamHandler() {
        return mDataHandler;
    }

    @Override
    public void onSeekTo(int time, boolean play) {
        if (mVirtualVideoView == null) {
            return;
        }
        float seekTo = Utils.ms2s(time);
        if (mVirtualVideoView.getDuration() > 0) {
            // Clamped to the video's length, but onProgress gets the unclamped time; for example,
            // a request for 12000 ms in a 10.5 s video seeks to 10.5 s.
            seekTo = Math.min(seekTo, mVirtualVideoView.getDuration());
        }
        mVirtualVideoView.seekTo(seekTo);
        // The time line and the listeners follow at once, without waiting for the player's
        // callback.
        onProgress(time);
        if (play) {
            onVideoStart();
        }
    }

    @Override
    public int getCurrentPosition() {
        return mVirtualVideoView == null ? 0 : Utils.s2ms(mVirtualVideoView.getCurrentPosition());
    }

    @Override
    public int getDuration() {
        return mVirtualVideoView == null ? 0 : Utils.s2ms(mVirtualVideoView.getDuration());
    }

    @Override
    public boolean isPlaying() {
        return mVirtualVideoView != null && mVirtualVideoView.isPlaying();
    }

    @Override
    public void onVideoStart() {
        if (mVirtualVideoView == null) {
            return;
        }
        // The drag frame is told playback started before the player runs.
        mDragHandler.onPreview(true);
        mVirtualVideoView.start();
        mBtnPlay.setImageResource(R.drawable.edit_music_pause);
        notifyPlayPause();
    }

    @Override
    public void onVideoPause() {
        // Any pause ends a preview window. A manual pause therefore stays where it is, and only
        // stopPreview jumps back.
        mIsPreview = false;
        if (mVirtualVideoView != null) {
            mVirtualVideoView.pause();
        }
        mBtnPlay.setImageResource(R.drawable.edit_music_play);
        mDragHandler.onPreview(false);
        notifyPlayPause();
    }

    /**
     * Plays from seekFrom to seekTo (ms), then goes back to seekBegin.
     */
    @Override
    public void onPreview(int seekBegin, int seekFrom, int seekTo) {
        // Pausing first drops any older window.
        onVideoPause();
        mPreviewBack = seekBegin;
        mPreviewEnd = seekTo;
        onSeekTo(seekFrom, false);
        // The flag is set only after the seek, so the onProgress called by that seek cannot end
        // the window at once.
        mIsPreview = true;
        onVideoStart();
    }

    @Override
    public void onSure(boolean isPreview) {
        mDragHandler.onSave();
        mMenuHandler.hideFragment();
        mExportHandler.showTop(true);
        // Confirming a preview-type panel also drops the selection.
        if (isPreview) {
            mCurrentData = null;
            freshDataGroup();
        }
        refreshPreview();
        freshUndo();
    }

    /**
     * Pauses; a preview window (onPreview) stopped, or played to the video's end, goes back to mPreviewBack.
     */
    private void stopPreview() {
        // The flag is read before onVideoPause clears it.
        boolean back = mIsPreview;
        onVideoPause();
        if (back) {
            onSeekTo(mPreviewBack, false);
        }
    }

    private void onProgress(int position) {
        // a preview window that ends at the video's end is ended by the completion (onPlayerCompletion)
        if (mIsPreview && position >= mPreviewEnd && mPreviewEnd < getDuration()) {
            stopPreview();
            return;
        }
        // The time lines follow the playhead.
        mHsvTimeline.appScrollTo(mHsvTimeline.getScrollX(position), false);
        notifyPosition(position);
    }

    //------------------------------------------------ 播放位置的监听

    /**
     * Keyed by hashCode: the same listener is kept once.
     */
    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        // SparseArray.append falls back to put for a key that is not larger. Two different
        // listeners with the same hashCode replace each other.
        mPositionListenerList.append(listener.hashCode(), listener);
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        mPositionListenerList.remove(listener.hashCode());
    }

    private void notifyPosition(int position) {
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            mPositionListenerList.valueAt(i).onGetPosition(position);
        }
    }

    private void notifyPrepared() {
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            PreviewPositionListener listener = mPositionListenerList.valueAt(i);
            // Only PreviewListener implementations get the prepared, play/pause and completion
            // events; plain position listeners get positions only.
            if (listener instanceof PreviewListener) {
                ((PreviewListener) listener).onPrepared();
            }
        }
    }

    private void notifyPlayPause() {
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            PreviewPositionListener listener = mPositionListenerList.valueAt(i);
            if (listener instanceof PreviewListener) {
                ((PreviewListener) listener).onPlayPause(isPlaying());
            }
        }
    }

    private void notifyCompletion() {
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            PreviewPositionListener listener = mPositionListenerList.valueAt(i);
            if (listener instanceof PreviewListener) {
                ((PreviewListener) listener).onCompletion();
            }
        }
    }

    //------------------------------------------------ 速度与追踪面板

    @Override
    public void updateSelected(boolean isSelected) {
        // -1 shows no scene as selected on the line.
        mNailLine.setIndex(isSelected ? getCurrentIndex() : -1);
    }

    @Override
    public void refreshNailLine() {
        mNailLine.refresh();
    }

    @Override
    public RectF getEditDragViewRectF() {
        return ((EditDragView) $(R.id.drag_sticker)).getShowRect();
    }

    @Override
    public void updateItemRectF() {
        mMenuHandler.updateItemRectF();
    }

    //------------------------------------------------ 相册 (平板) 与加载框

    @Override
    public void setPipAlbumVisibility() {
        // The album is shown on a pad in picture-in-picture mode, and hidden in every other case.
        boolean show = SdkEntry.getSdkService().getUIConfig().isPad() && mDataHandler.getEditMode() == EditStaticCode.MODE_PIP;
        $(R.id.ll_gallery).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onExtractMusic() {
        SelectMediaActivity.extractMusic(this, EditStaticCode.CODE_FOR_EXTRACT_MUSIC);
    }

    @Override
    public void onAddWatermark() {
        SelectMediaActivity.addCollage(this, EditStaticCode.CODE_FOR_ADD_WATERMARK);
    }

    @Override
    public void onAddCanvas() {
        SelectMediaActivity.addCollage(this, EditStaticCode.CODE_FOR_CANVAS);
    }

    @Override
    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    @Override
    public void showLoading(String msg) {
        SysAlertDialog.showLoadingDialog(this, msg);
    }

    @Override
    public void hideLoading() {
        SysAlertDialog.cancelLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EditStaticCode.CODE_FOR_EDIT_CROP) {
            // A cancelled or empty result leaves the scenes unchanged.
            Scene scene = resultCode == RESULT_OK && data != null
                    ? data.getParcelableExtra(CropRotateMirrorActivity.INTENT_EXTRA_SCENE) : null;
            if (scene != null && mEditIndex >= 0 && mEditIndex < mSceneList.size()) {
                saveStep(R.string.edit_menu_crop);
                // The step is saved first, then the scene at the remembered index is replaced.
                mSceneList.set(mEditIndex, scene);
                reload();
            }
        } else if (requestCode == EditStaticCode.CODE_FOR_EDIT_COVER) {
            MediaCoverInfo cover = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("extra_cover") : null;
            if (cover != null) {
                // the cover screen's cover: the time line shows it, the draft keeps it
                mDataHandler.getCoverInfo().setData(cover);
                mNailLine.invalidate();
                // The new cover is written into the draft.
                mDataHandler.onSaveDraft(EditStaticCode.MODE_COVER);
            }
        } else if (requestCode == EditStaticCode.CODE_FOR_EDIT_REPLACE) {
            ArrayList<String> list = resultCode == RESULT_OK && data != null
                    ? data.getStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT) : null;
            if (list != null && !list.isEmpty()) {
                onReplaceResult(list.get(0));
            }
        } else {
            // Every other request code goes to the menu handler, including the ones used for
            // picture-in-picture crops.
            mMenuHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    //------------------------------------------------ 导出

    /**
     * With the host's own export guide (ExportConfiguration) the export waits for its
     * SdkEntry.onContinueExport.
     */
    private void onExport() {
        onVideoPause();
        // Playback stops first, and there is no export without scenes.
        if (mSceneList.isEmpty()) {
            return;
        }
        if (SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide()) {
            // The receiver waits for the host's broadcast. It is unregistered in onReceive, and
            // again in onDestroy in case no broadcast came.
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(SdkEntry.MSG_EXPORT));
            SdkEntryHandler.getInstance().onExportClick(this);
        } else {
            exportVideo(SdkEntry.getSdkService().getExportConfig().isWatermark());
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(EditActivity.this).unregisterReceiver(mReceiver);
            boolean watermark = intent.getBooleanExtra(SdkEntry.MSG_EXPORT_WATERMARK, true);
            // A missing extra counts as true, and a watermark needs both the host and the export
            // config to ask for it.
            exportVideo(watermark && SdkEntry.getSdkService().getExportConfig().isWatermark());
        }
    };

    /**
     * The exported video goes back to the starter (RESULT_OK, ExportHandler.gotoNext).
     */
    private void exportVideo(boolean watermark) {
        // Any open export popup is closed.
        mExportHandler.onBackPressed();
        if (mVirtualVideoView != null) {
            // The preview is stopped during export; onCancel rebuilds it through reload.
            mVirtualVideoView.stop();
        }
        new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onSuccess(String path) {
                ExportHandler.gotoNext(EditActivity.this, path);
            }

            @Override
            public void onCancel() {
                onToast(R.string.export_canceled);
                reload();
            }

            @Override
            public void addData(VirtualVideo virtualVideo) {
                // The export video is a new VirtualVideo that gets the same scene objects and the
                // edit data through loadExport.
                for (Scene scene : mSceneList) {
                    virtualVideo.addScene(scene);
                }
                DataManager.loadExport(virtualVideo, mDataHandler, 0);
                // The original sound is mixed the same way as in onOriginalMixFactor.
                virtualVideo.setOriginalMixFactor(mDataHandler.isMute() ? 0 : mDataHandler.getFactor());
            }
        }).onExport(watermark, mExportHandler.getConfig(), false, mExportHandler.getExportInfo().getVideoType());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen goes to the background.
        onVideoPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DraftManager.getInstance().onExit();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mMenuHandler.release();
        mDragHandler.release();
        mNailLine.recycler();
        mDataView.recycler();
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
        }
        mVirtualVideo.release();
        // Set to null after release, so later use of the preview video is not possible.
        mVirtualVideo = null;
        AnalyzerManager.getInstance().release();
    }

    private final EditDataHandler.OnChangeDataListener mOnChangeDataListener = new EditDataHandler.OnChangeDataListener() {
        @Override
        public void setSceneList(ArrayList<Scene> sceneList) {
            // The list is refilled in place, because the other holders keep a reference to this
            // same instance.
            mSceneList.clear();
            mSceneList.addAll(sceneList);
        }

        @Override
        public void setAsp(float asp) {
            EditActivity.this.setAsp(asp);
        }

        @Override
        public boolean isMenuShow() {
            return $(R.id.ll_menu).getVisibility() == View.VISIBLE;
        }

        @Override
        public List<Scene> getSceneList() {
            return mSceneList;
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
        public void onRefresh(boolean bRefreshView) {
            reload();
        }

        @Override
        public int getCurrentTime() {
            return getCurrentPosition();
        }

        @Override
        public void onSelectData(int position) {
            EditActivity.this.onSelectData(position);
        }

        @Override
        public void onSeekTo(int msec, boolean bPlay) {
            EditActivity.this.onSeekTo(msec, bPlay);
        }

        @Override
        public void onFreshCover() {
            refreshPreview();
        }

        @Override
        public FrameLayout getContainer() {
            return mLlContainer;
        }

        @Override
        public void onChange(boolean selected) {
            freshDataGroup();
        }

        @Override
        public void updateDate(TimeDataInfo result, int opType) {
            freshDataGroup();
        }

        @Override
        public void pipInvalidate() {
            refreshPreview();
        }

        /**
         * The data was set back (bUndo) or forth by a step of module oldcode: the time lines and
         * the preview are made anew.
         */
        @Override
        public void onUndoReduction(int oldcode, boolean bUndo) {
            mCurrentData = null;
            // The selected item may not exist after the step, so it is dropped before the rebuild.
            reload();
        }
    };
}
