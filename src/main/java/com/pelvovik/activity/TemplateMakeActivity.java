/*
 * Turns the draft held by DraftManager into a template with replaceable media, previews it, and
 * exports and optionally uploads it. On creation the draft is flattened into mMediaInfoList, a
 * list of section header rows and replaceable items (scenes, picture-in-picture, watermark, texts,
 * cover, ending), which the track adapters show and let the user lock or group while a
 * VirtualVideoView plays the project. The export button takes two presses: the first checks
 * locking and opens the info panel, where showTemplateInfo builds the group list into
 * mTemplateInfo, and the second starts saveTemplate. Saving is a chain of callbacks (thumbnails,
 * music transcoding, video export, cover, writing the template, then upload when an upload URL is
 * set), and each step's end callback starts the next. It ends by finishing with a result code that
 * isEdit reads back.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.GroupAdapter;
import com.pelvovik.adapter.TrackAdapter;
import com.pelvovik.adapter.TrackInfoAdapter;
import com.pelvovik.adapter.UploadAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.UploadModel;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.model.template.bean.TemplateMedia;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateScenes;
import com.pelvovik.model.template.bean.TemplateSubtitle;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.template.bean.TemplateWordTemplate;
import com.pelvovik.model.template.group.GroupFragment;
import com.pelvovik.model.template.group.GroupInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.Select2Dialog;
import com.pelvovik.ui.SwitchButton;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.net.SubUtils;
import com.alvaza.CoreHelper;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.pelvovik.model.template.LockingType.Locking;
import static com.pelvovik.model.template.LockingType.LockingImage;
import static com.pelvovik.model.template.LockingType.LockingNone;
import static com.pelvovik.model.template.LockingType.LockingVideo;
import static com.pelvovik.model.template.ReplaceType.TypeCover;
import static com.pelvovik.model.template.ReplaceType.TypeEnding;
import static com.pelvovik.model.template.ReplaceType.TypePip;
import static com.pelvovik.model.template.ReplaceType.TypeScene;
import static com.pelvovik.model.template.ReplaceType.TypeTitle;
import static com.pelvovik.model.template.ReplaceType.TypeWater;
import static com.pelvovik.model.template.ReplaceType.TypeWord;
import static com.pelvovik.utils.Utils.ms2s;
import static com.pelvovik.utils.Utils.s2ms;

/**
 * 保存模板
 */
public class TemplateMakeActivity extends BaseActivity implements VideoListener {

    /**
     * Key of the int extra in the result intent; backQuit puts CODE_QUIT under it and backEdit
     * puts CODE_EDIT, and isEdit reads it.
     */
    private static final String RESULT_EXTRA = "TemplateMakeActivity";
    private static final String EXTRA_EXPORT = "ExportInfo";
    /**
     * When the extra is missing, isEdit falls back to this value, so a result without it counts as
     * "not edit".
     */
    private static final int CODE_QUIT = 20;
    private static final int CODE_EDIT = 21;
    /**
     * Here both limits are used only to format the counters below the name and description fields;
     * the text watchers do not cut the input.
     */
    private static final int MAX_NAME_NUM = 14;
    private static final int MAX_DESCRIPTION_NUM = 60;
    private static final boolean WATERMARK = false;

    private TextView mTvProgress, mBtnExport, mTvTotalTime, mTvMediaInfo, mTvUpload, mTvTypeTip,
            mTvNameNum, mTvDescriptionNum, mTvGroup, mTvCancelGroup;
    private ImageView mBtnPlay;
    private RecyclerView mRvTrackInfo;
    private ExtSeekBar2 mSbTime;
    private SwitchButton mSwDraft, mSwReverse;
    private ShortVideoInfoImp mShortVideoInfoImp;
    private ExportInfo mExportInfo; // 导出信息
    private UIConfiguration mUiConfig; // 配置信息
    private ExportConfiguration mExportConfig;
    private VirtualVideo mVirtualVideo;
    private VirtualVideoView mVirtualVideoView;
    /**
     * Timeline length used to map the seek bar to a position and to clamp seeks; init sets it from
     * the draft and every onPlayerPrepared replaces it with the player's duration.
     */
    private int mDuration = 0;
    /**
     * The draft's scenes plus, when the ending is on, one extra ending scene that init appends;
     * the edit handler reads this same list through getSceneList, and addDataSource feeds it to
     * the player.
     */
    private final List<Scene> mSceneList = new ArrayList<>(); // 场景
    private ScrollView mSvInfo;
    private EditText mEditType, mEtName, mEtDescription;
    private Select2Dialog mTypeDialog;
    private SortModel mSortModel;
    private RelativeLayout mRlReverse;

    /**
     * The four counters are filled by initTrack and shown only by showTemplateInfo in the media
     * summary line.
     */
    private int mVideoNum = 0;
    private int mPictureNum = 0;
    private int mTextNum = 0;
    private int mMusicNum = 0;
    private TrackAdapter mTrackAdapter;
    private TrackInfoAdapter mTrackInfoAdapter;
    /**
     * Rebuilt from scratch on each showTemplateInfo call and then handed to the group adapter.
     */
    private final ArrayList<GroupInfo> mGroupInfoList = new ArrayList<>();
    /**
     * Set true when a video or cover export starts and returned from those exports' onExporting
     * callbacks; onBackPressed sets it false.
     */
    private boolean mExportIng = false;
    /**
     * Section labels, in the same order as the header rows in mMediaInfoList; the track adapter
     * shows them and a click looks up the header with the same label.
     */
    private final ArrayList<String> mTrackList = new ArrayList<>();
    /**
     * Flat list mixing TypeTitle header rows (duration -1, no media object) with replaceable
     * items; it becomes the template's replace list and drives locking, thumbnails and validation.
     */
    private final ArrayList<ReplaceMedia> mMediaInfoList = new ArrayList<>();
    /**
     * Queue for exportMusic: the head is processed, removed, and the next head started until the
     * queue is empty.
     */
    private final ArrayList<SoundInfo> mSoundList = new ArrayList<>();
    private TemplateInfo mTemplateInfo;
    private GroupAdapter mGroupAdapter;
    private UploadModel mUploadModel;
    private UploadAdapter mUploadAdapter;
    /**
     * mUploadType holds one of "templateapi", "templateapi_books" or "templateapi_theme" and
     * follows the spinner; the two URLs come from the UI configuration.
     */
    private String mUploadTypeUrl, mUploadUrl, mUploadType;
    private EditDataHandler mEditDataHandler;
    private LoadingDialog mLoadingDialog;
    /**
     * Set false in onCreate and passed to the group adapter and the template; the grouping
     * branches themselves test mUiConfig.templateWriteGroup instead.
     */
    private boolean mTemplateWriteGroup;

    /**
     * Starts the screen for a result, so the caller should read the returned intent with isEdit to
     * tell "back to editing" from "done".
     */
    public static void newInstance(Activity activity, ExportInfo info, int code) {
        Intent intent = new Intent(activity, TemplateMakeActivity.class);
        intent.putExtra(EXTRA_EXPORT, info);
        activity.startActivityForResult(intent, code);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Used only with a custom export guide: it is registered just before the host is told of the
     * export click and saves the template when the host answers with this action.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export_template")) {
                // Unregisters itself before saving, so a second broadcast with the same action
                // does not start a second save.
                LocalBroadcastManager.getInstance(TemplateMakeActivity.this).unregisterReceiver(mReceiver);
                saveTemplate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_make);
        // Everything on this screen is built from the draft, so without one the activity closes
        // before any view is set up.
        mShortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        if (mShortVideoInfoImp == null) {
            finish();
            return;
        }
        // A default ExportInfo stands in when none was passed, because saveTemplate reads its
        // minimum side when the preview size is unknown.
        mExportInfo = getIntent().getParcelableExtra(EXTRA_EXPORT);
        if (mExportInfo == null) {
            mExportInfo = new ExportInfo();
        }
        mUiConfig = mShortVideoInfoImp.getUIConfiguration();
        mExportConfig = mShortVideoInfoImp.getExportConfiguration();
        // If either configuration is missing, both are taken from the SDK service, so the pair
        // always comes from the same source.
        if (mUiConfig == null || mExportConfig == null) {
            mUiConfig = SdkEntry.getSdkService().getUIConfig();
            mExportConfig = SdkEntry.getSdkService().getExportConfig();
        }
        mTemplateWriteGroup = false;
        mUploadUrl = mUiConfig.uploadContent;
        mUploadTypeUrl = mUiConfig.uploadType;
        mUploadType = "templateapi";
        // initView must come before init: initGroup creates the track adapters that initTrack
        // fills, and initVideo creates the player and VirtualVideo that loadVideo builds.
        initView();
        init();
    }

    private void init() {
        AnalyzerManager.getInstance().init(this);
        /*
          获取数据时间
         */
        mDuration = s2ms(mShortVideoInfoImp.getDuration());
        // The scenes go into this activity's own list, so the ending scene appended below is added
        // here and not to the draft's list.
        mSceneList.addAll(mShortVideoInfoImp.getSceneList());
        // setShortVideoInfo must run before initTrack, which reads the collage, watermark, word
        // and cover lists from this handler.
        mEditDataHandler = new EditDataHandler(this, null, null);
        mEditDataHandler.setShortVideoInfo(mShortVideoInfoImp);
        // initTrack runs before the ending scene is appended, so the ending is not listed as a
        // scene row; when group writing is off it gets its own TypeEnding row instead.
        initTrack();
        /*
         片尾
         */
        if (mShortVideoInfoImp.isEnding()) {
            // If the ending file cannot be opened, the exception is only printed and the preview
            // goes on without an ending scene.
            String path = PathUtils.getAssetFileNameForSdcard("ending", ".mp4");
            try {
                MediaObject ending = new MediaObject(this, path);
                mEditDataHandler.initEnding(ending);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(ending);
                mSceneList.add(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // Of the listener methods, only getSceneList, getEditor and getEditorVideo give real data;
        // the rest do nothing or return false, 0 or null.
        mEditDataHandler.setListener(new EditDataHandler.OnChangeDataListener() {
            @Override
            public void setSceneList(ArrayList<Scene> sceneList) {

            }

            @Override
            public void setAsp(float asp) {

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
            public VirtualVideoView getEditor() {
                return mVirtualVideoView;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return mVirtualVideo;
            }

            @Override
            public void onRefresh(boolean bRefreshView) {
            }

            @Override
            public int getCurrentTime() {
                return 0;
            }

            @Override
            public void onSelectData(int position) {
            }

            @Override
            public void onSeekTo(int msec, boolean bPlay) {
            }

            @Override
            public void onFreshCover() {

            }

            @Override
            public FrameLayout getContainer() {
                return null;
            }

            @Override
            public void onChange(boolean selected) {

            }

            @Override
            public void updateDate(TimeDataInfo result, int opType) {


            }

            @Override
            public void pipInvalidate() {

            }

            @Override
            public void onUndoReduction(int oldcode, boolean bUndo) {

            }
        });

        // With an ending present, the default style entry is requested from SubUtils whenever it
        // does not already hold one for DEFAULT_ID.
        if (mEditDataHandler.getEnding() != null && SubUtils.getInstance().getStyleInfo(SubUtils.DEFAULT_ID) == null) {
            SubUtils.getInstance().getDefault();
        }
        // Starts empty; showTemplateInfo fills its replace list and groups, and saveTemplate fills
        // its base name, description and size.
        mTemplateInfo = new TemplateInfo();

        ArrayList<EffectInfo> effectList = mEditDataHandler.getEffectList();
        ArrayList<CollageInfo> pipList = mEditDataHandler.getCollageList();

        // Re-links each whole-range effect that carries a picture-in-picture media object to the
        // collage whose id matches its tag's pip id. Example: a tag with pip id 7 and collages
        // with ids 3, 7, 9 receives the media object of index 1.
        if (effectList != null && effectList.size() > 0 && pipList != null && pipList.size() > 0) {
            for (EffectInfo effectInfo : effectList) {
                if (effectInfo.getApplyRange() == 0) {
                    if (effectInfo.getPIPMediaobject() != null) {
                        EffectsTag tag = (EffectsTag) effectInfo.getTag();
                        if (tag != null) {
                            for (int i = 0; i < pipList.size(); i++) {
                                if (pipList.get(i).getId() == tag.getPipId()) {
                                    effectInfo.setPIPMediaobject(pipList.get(i).getMediaObject());
                                    // Setting i to the size ends the loop at the first match, so
                                    // only the first collage with that id is used.
                                    i = pipList.size();
                                }
                            }
                        }
                    }
                }
            }
        }
        // Builds the first preview; its first onPlayerPrepared restores the draft and builds it
        // again.
        loadVideo();
    }

    private void initView() {
        // The close button shares onBackPressed, so it follows the same stop-export, close-panel
        // or back-to-edit order.
        $(R.id.btnClose).setOnClickListener(v -> onBackPressed());

        mBtnExport = $(R.id.btnExport);
        mBtnExport.setText(getString(R.string.next_step));
        // First press (info panel hidden) validates and opens the panel; a press while the panel
        // is shown starts the save.
        mBtnExport.setOnClickListener(v -> {
            videoPause();
            if (mSvInfo.getVisibility() != View.VISIBLE) {
                // 检查是否全部锁定以及是否包含倒放的媒体
                boolean writeReverse = false;
                // writeLocking stays true only if every item with a media object is locked, and
                // writeReverse turns true once any such item's VideoOb pack is reversed. The loop
                // breaks as soon as both an unlocked and a reversed item are found; header rows
                // have no media object and skip both checks.
                boolean writeLocking = true;
                for (ReplaceMedia replaceMedia : mMediaInfoList) {
                    MediaObject obj = replaceMedia.getMediaObject();
                    if (null != obj) {
                        if (!replaceMedia.isLocking()) {
                            writeLocking = false;
                            if (writeReverse) {
                                break;
                            }
                        }
                        if (!writeReverse) {
                            VideoOb videoOb = (VideoOb) obj.getTag();
                            if (videoOb != null) {
                                VideoObjectPack videoObjectPack = videoOb.getVideoObjectPack();
                                if (videoObjectPack != null && videoObjectPack.isReverse) {
                                    writeReverse = true;
                                    if (!writeLocking) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // In group-writing mode, each picture-in-picture item reached by the loop must
                    // belong to a group above 0, or the press stops with a prompt.
                    if ( mUiConfig.templateWriteGroup){
                        if (replaceMedia.getMediaType() == TypePip && replaceMedia.getGroup() <= 0) {
                            onToast(getString(R.string.group_prompt_2));
                            return;
                        }
                    }

                }

                // If nothing is left replaceable, the template would have no slots, so the press
                // is refused.
                if (writeLocking) {
                    onToast(getString(R.string.error_locking));
                    return;
                }
                // The reverse switch row is shown only when some media is reversed; otherwise its
                // default of off is what saveTemplate reads.
                if (mSvInfo.getVisibility() == View.GONE) {
                    mRlReverse.setVisibility(writeReverse ? View.VISIBLE : View.GONE);
                    mSvInfo.setVisibility(View.VISIBLE);
                    mBtnExport.setText(getString(R.string.export_template));
                    showTemplateInfo();
                }
                return;
            }
            // With a custom guide, saving is handed to the host and happens only when mReceiver
            // gets the broadcast; otherwise it starts at once.
            if (mExportConfig.isUseCustomExportGuide()) {
                LocalBroadcastManager.getInstance(TemplateMakeActivity.this).
                        registerReceiver(mReceiver, new IntentFilter("msg_export_template"));
                SdkEntryHandler.getInstance().onExportTemplateClick(this);
            } else {
                saveTemplate();
            }
        });
        // initExport assigns mSvInfo, which the export click handler above reads.
        initExport();
        mTvMediaInfo = $(R.id.media_info);

        RecyclerView rvGroup = $(R.id.rv_group);
        mGroupAdapter = new GroupAdapter(this,mTemplateWriteGroup);
        rvGroup.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvGroup.setAdapter(mGroupAdapter);

        initSwitch();
        initVideo();
        initGroup();
        initUploadType();

        /*
          作者上传类型
         */
        mTvUpload = $(R.id.species);
        mEditType = $(R.id.et_type);
        mUploadAdapter = new UploadAdapter();
        // The item with id "-1" is the "new type" entry added in onSort; choosing it shows the
        // type-name field, focuses it and puts the cursor at the end of any existing text.
        mUploadAdapter.setOnItemClickListener((OnItemClickListener<ISortApi>) (position, data) -> {
            if (mTypeDialog != null) mTypeDialog.dismiss();

            mTvUpload.setText(data.getName());
            boolean isInput = "-1".equals(data.getId());
            mEditType.setVisibility(isInput ?
                    View.VISIBLE : View.GONE);
            if (isInput) {
                showInput(mEditType);
                Editable text = mEditType.getText();
                if (!TextUtils.isEmpty(text)) {
                    mEditType.setSelection(text.length());
                }
            }
        });

        // The dialog is built once and reused; it opens only when checkNetworkInfo returns
        // non-zero, the same value onFailed treats as being online.
        mTvUpload.setOnClickListener(v -> {
            if (null == mTypeDialog) {
                mTypeDialog = new Select2Dialog.Builder(this)
                        .setCancelable(true)
                        .setTitle(getString(R.string.upload_species))
                        .setCanceledOnTouchOutside(true)
                        .setAdapter(mUploadAdapter)
                        .create();
            }
            if (0 != CoreUtils.checkNetworkInfo(this)) {
                mTypeDialog.show();
            }
        });

        // Fetches the type list for the current upload type from the configured URLs; the callback
        // fills the upload adapter and sets the label.
        mSortModel = new SortModel(this, mUiConfig.mResTypeUrl, mUiConfig.getEffectUrl(), mUploadType, new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> data) {
                // 先赋值 ，如果有创建再添加
                ArrayList<ISortApi> list = new ArrayList<>();
                if (data != null && data.size() > 0) list.addAll(data);

                // With a type-creation URL, a "new type" entry is appended and the name field is
                // shown only when the server gave no types. Example: server types A, B give A, B,
                // New with label A and the field hidden; no types give just New with the field
                // shown.
                if (!TextUtils.isEmpty(mUploadTypeUrl)) {
                    //没有任何类型的情况会创建
                    // 只有新增，需要添加一个保存项
                    if (list.size() <= 0) {
                        mEditType.setVisibility(View.VISIBLE);
                    } else {
                        mEditType.setVisibility(View.GONE);
                    }
                    // 添加 【新建】选项
                    list.add(new ISortApi("-1", getString(R.string.new_type)));
                }
                // no types and no way to make one (no type-creation URL): nothing to show
                if (list.size() > 0) {
                    // The label shows the first entry, which is a server type when one exists and
                    // otherwise the "new type" entry.
                    mTvUpload.setText(list.get(0).getName());
                }
                mUploadAdapter.addData(list);
            }

            @Override
            public void onFailed(String error) {
                // Offline, the label shows the new-type text with a network hint; any other
                // failure is handled as an empty result through onSort(null).
                if (0 == CoreUtils.checkNetworkInfo(TemplateMakeActivity.this)) {
                    String text = getString(R.string.new_type) + '(' + getString(R.string.please_check_network) + ')';
                    mTvUpload.setText(text);
                } else {
                    onSort(null);
                }
            }
        });
        // First fetch uses "templateapi" from onCreate; choosing another spinner entry fetches
        // again for that type.
        mSortModel.getTemplateSort(mUploadType);
    }

    private void initTrack() {
        // Picture, video and text counts are rebuilt here; the music count is taken straight from
        // the draft.
        mVideoNum = 0;
        mPictureNum = 0;
        mTextNum = 0;
        mMusicNum = mShortVideoInfoImp.getMusicNum();

        // A header row: TypeTitle with duration -1 and only a name, which separates the sections
        // in the track info list.
        ReplaceMedia title = new ReplaceMedia(TypeTitle);
        title.setName(getString(R.string.track_main));
        title.setDuration(-1);
        mMediaInfoList.add(title);

        // The same label is added to mTrackList, so a click on a track entry can find this header
        // by name.
        mTrackList.add(getString(R.string.track_main));
        int size = mSceneList.size();
        int time = 0;
        // Each scene is represented by its first media, and the row keeps the scene's background,
        // colour and transition with it.
        for (int i = 0; i < size; i++) {
            Scene scene = mSceneList.get(i);
            MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
            ReplaceMedia replaceMedia = new ReplaceMedia(scene.identifier, TypeScene);
            replaceMedia.setCover(mediaObject.getMediaPath());
            replaceMedia.setMediaObject(mediaObject.copy());
            replaceMedia.setDuration(s2ms(mediaObject.getDuration()));
            replaceMedia.setBackgroundMedia(scene.getBackground());
            replaceMedia.setBackgroundColor(scene.getBackgroundColor());
            replaceMedia.setTransitionInfo(scene.getTransition());
            // Start times add up scene timeline lengths while the row duration is the media's own
            // length. Example: timeline lengths of 2000 and 3000 after s2ms give starts 0, 2000
            // and 5000.
            replaceMedia.setTimeLineStart(time);
            time += s2ms(scene.getTimeLineDuation());
            // The default locking type follows the media kind; media that is neither image nor
            // video keeps ReplaceMedia's default and is not counted.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                replaceMedia.setLockingType(LockingImage);
                mPictureNum += 1;
            } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                replaceMedia.setLockingType(LockingVideo);
                mVideoNum += 1;
            }

            mMediaInfoList.add(replaceMedia);
        }

        // The picture-in-picture section appears only when collages exist; each row keeps the id
        // of the scene it is bound to and the collage's own start, not a running sum.
        ArrayList<CollageInfo> pipList = mEditDataHandler.getCollageList();
        if (pipList.size() > 0) {
            ReplaceMedia pip = new ReplaceMedia(TypeTitle);
            pip.setName(getString(R.string.edit_menu_pip));
            pip.setDuration(-1);
            mMediaInfoList.add(pip);
            mTrackList.add(getString(R.string.edit_menu_pip));
            for (int i = 0; i < pipList.size(); i++) {
                CollageInfo collageInfo = pipList.get(i);
                MediaObject mediaObject = collageInfo.getMediaObject();
                ReplaceMedia replaceMedia = new ReplaceMedia(collageInfo.identifier, TypePip);
                replaceMedia.setCover(mediaObject.getMediaPath());
                replaceMedia.setMediaObject(mediaObject.copy());
                replaceMedia.setIdentifierOther(collageInfo.getBindSceneId());// 记录绑定的页面
                replaceMedia.setDuration(s2ms(mediaObject.getDuration()));
                replaceMedia.setTimeLineStart(collageInfo.getStart());
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    replaceMedia.setLockingType(LockingImage);
                    mPictureNum += 1;
                } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    replaceMedia.setLockingType(LockingVideo);
                    mVideoNum += 1;
                }
                mMediaInfoList.add(replaceMedia);
            }
        }
        // The watermark, text, cover and ending sections are built only when group writing is off;
        // in group mode the text count stays 0.
        if (!mUiConfig.templateWriteGroup) {
            CollageInfo watermark = mEditDataHandler.getWatermark();
            if (watermark != null) {
                ReplaceMedia watermarkTitleRM = new ReplaceMedia(TypeTitle);
                watermarkTitleRM.setName(getString(R.string.edit_menu_watermark));
                watermarkTitleRM.setDuration(-1);
                mMediaInfoList.add(watermarkTitleRM);

                mTrackList.add(getString(R.string.edit_menu_watermark));
                ReplaceMedia waterMarkRM = new ReplaceMedia(TypeWater);
                // The watermark row spans the whole mDuration that init set from the draft.
                waterMarkRM.setDuration(mDuration);
                waterMarkRM.setMediaObject(watermark.getMediaObject().copy());
                waterMarkRM.setLockingType(LockingImage);
                waterMarkRM.setCover(watermark.getMediaObject().getMediaPath());
                mMediaInfoList.add(waterMarkRM);
                mPictureNum += 1;
            }
            ArrayList<WordInfoExt> pWordExtList = mEditDataHandler.getWordNewList();
            ArrayList<WordTemplateInfo> pWordTemplateList = mEditDataHandler.getWordTemplateList();
            ArrayList<WordInfo> wordList = mEditDataHandler.getWordList();
            // One header covers all three kinds of text.
            if (pWordExtList.size() > 0 || pWordTemplateList.size() > 0 || wordList.size() > 0) {
                ReplaceMedia text = new ReplaceMedia(TypeTitle);
                text.setName(getString(R.string.edit_menu_text));
                text.setDuration(-1);
                mMediaInfoList.add(text);
                mTrackList.add(getString(R.string.edit_menu_text));
            }

            // Counts every text entry of the three lists, template words, extended words and plain
            // words alike.
            mTextNum = wordList.size() + pWordExtList.size() + pWordTemplateList.size();
            if (pWordTemplateList.size() > 0) {
                for (int i = 0; i < pWordTemplateList.size(); i++) {
                    WordTemplateInfo wordTemplateInfo = pWordTemplateList.get(i);
                    ReplaceMedia replaceMedia = new ReplaceMedia(TypeWord);
                    replaceMedia.setWordInfoTemplate(wordTemplateInfo.copy());
                    replaceMedia.setDuration(s2ms(wordTemplateInfo.getDuration()));
                    replaceMedia.setLockingType(LockingNone);
                    // Each text row shows, as its cover, the first media of the scene that
                    // getIndexScene picks for the text's start.
                    Scene scene = getIndexScene(wordTemplateInfo.getStart());
                    MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                    replaceMedia.setCover(mediaObject.getMediaPath());
                    mMediaInfoList.add(replaceMedia);
                }
            }
            if (pWordExtList.size() > 0) {
                for (int i = 0; i < pWordExtList.size(); i++) {
                    WordInfoExt wordInfoExt = pWordExtList.get(i);
                    ReplaceMedia replaceMedia = new ReplaceMedia(wordInfoExt.getIdentifier(), TypeWord);
                    replaceMedia.setWordInfoExt(wordInfoExt.copy());
                    replaceMedia.setDuration(s2ms(wordInfoExt.getDuration()));
                    replaceMedia.setLockingType(LockingNone);
                    Scene scene = getIndexScene(wordInfoExt.getStart());
                    MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                    replaceMedia.setCover(mediaObject.getMediaPath());
                    mMediaInfoList.add(replaceMedia);
                }
            }

            if (wordList.size() > 0) {
                for (int i = 0; i < wordList.size(); i++) {
                    WordInfo wordInfo = wordList.get(i);
                    ReplaceMedia replaceMedia = new ReplaceMedia(TypeWord);
                    replaceMedia.setWordInfo(wordInfo.copy());
                    replaceMedia.setDuration(s2ms(wordInfo.getDuration()));
                    replaceMedia.setLockingType(LockingNone);
                    Scene scene = getIndexScene(wordInfo.getStart());
                    MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                    replaceMedia.setCover(mediaObject.getMediaPath());
                    mMediaInfoList.add(replaceMedia);
                }
            }

            /*
      封面
     */
            CaptionLiteObject cover = mEditDataHandler.getCoverInfo().getCover();
            // The header is added only after the cover file opens as a MediaObject, so a failing
            // cover leaves no empty section; the cover row has the fixed COVER_TIME length and is
            // locked.
            if (cover != null) {
                String coverFile = cover.getPath();
                try {
                    MediaObject mediaObject = new MediaObject(this, coverFile);
                    ReplaceMedia coverReplaceMedia = new ReplaceMedia(TypeTitle);
                    coverReplaceMedia.setName(getString(R.string.edit_menu_cover));
                    coverReplaceMedia.setDuration(-1);
                    mMediaInfoList.add(coverReplaceMedia);
                    mTrackList.add(getString(R.string.edit_menu_cover));
                    ReplaceMedia replaceMedia = new ReplaceMedia(TypeCover);
                    replaceMedia.setDuration((s2ms(EditValueUtils.COVER_TIME)));
                    replaceMedia.setMediaObject(mediaObject);
                    replaceMedia.setLockingType(Locking);
                    replaceMedia.setCover(coverFile);
                    mMediaInfoList.add(replaceMedia);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            /*
              片尾
         */
            if (mShortVideoInfoImp.isEnding()) {
                // Same pattern as the cover: header and locked ending row are added only when the
                // ending file opens.
                String path = PathUtils.getAssetFileNameForSdcard("ending", ".mp4");
                try {
                    MediaObject endingMedia = new MediaObject(this, path);
                    ReplaceMedia endingTitle = new ReplaceMedia(TypeTitle);
                    endingTitle.setName(getString(R.string.edit_menu_ending));
                    endingTitle.setDuration(-1);
                    mMediaInfoList.add(endingTitle);
                    mTrackList.add(getString(R.string.edit_menu_ending));
                    ReplaceMedia endingReplaceMedia = new ReplaceMedia(TypeEnding);
                    endingReplaceMedia.setDuration((s2ms(endingMedia.getDuration())));
                    endingReplaceMedia.setMediaObject(endingMedia);
                    endingReplaceMedia.setLockingType(Locking);
                    endingReplaceMedia.setCover(path);
                    mMediaInfoList.add(endingReplaceMedia);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both adapters get their lists once, after every section has been added.
        mTrackAdapter.addStyles(mTrackList);
        mTrackInfoAdapter.addStyles(mMediaInfoList);
    }

    private void initUploadType() {
        mTvTypeTip = $(R.id.tvTypeTip);
        Spinner spinnerType = $(R.id.spinnerType);
        // Entries come from the template array resource; positions 1 and 2 select books and theme,
        // and any other position selects the plain template type.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.template,
                R.layout.vemultitrack_spinner_layout);
        arrayAdapter.setDropDownViewResource(R.layout.vemultitrack_spinner_layout_item);
        spinnerType.setBackgroundColor(Color.TRANSPARENT);
        spinnerType.setDropDownVerticalOffset(CoreUtils.dip2px(this, 25));
        spinnerType.setAdapter(arrayAdapter);
        spinnerType.setSelection(0);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Leaving the plain template type also ends group editing and hides the group button,
            // since grouping is offered only for that type.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                //1——图集 2——主题 其它——模板

                if (position == 1) {
                    if (mTrackInfoAdapter.isGroup()) {
                        mTrackInfoAdapter.setGroup(false);
                        mTvGroup.setText(getString(R.string.group));
                        mTvCancelGroup.setVisibility(View.GONE);
                    }
                    mUploadType = "templateapi_books";
                    mTvTypeTip.setText(getString(R.string.tip_books));
                    mTvGroup.setVisibility(View.GONE);
                } else if (position == 2) {
                    if (mTrackInfoAdapter.isGroup()) {
                        mTrackInfoAdapter.setGroup(false);
                        mTvGroup.setText(getString(R.string.group));
                        mTvCancelGroup.setVisibility(View.GONE);
                    }
                    mUploadType = "templateapi_theme";
                    mTvTypeTip.setText(getString(R.string.tip_theme));
                    mTvGroup.setVisibility(View.GONE);
                } else {
                    mUploadType = "templateapi";
                    mTvTypeTip.setText(getString(R.string.tip_template));
                    mTvGroup.setVisibility(View.VISIBLE);
                }
                // The adapter and the type list both follow the new type, so the type dialog lists
                // the categories of that type.
                mTrackInfoAdapter.setUploadType(mUploadType);
                mSortModel.getTemplateSort(mUploadType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Draft saving starts on and reverse starts off; saveTemplate reads both switches.
     */
    private void initSwitch() {
        /*
          草稿
         */
        mSwDraft = $(R.id.sw_draft);
        mSwDraft.toggle(true);
        mSwDraft.setShadowEffect(false);
        mSwDraft.setEnableEffect(true);
        mSwDraft.setChecked(true);

        // The reverse row stays in the layout state set here until the export click finds reversed
        // media and shows it.
        mRlReverse = $(R.id.rl_reverse);
        mSwReverse = $(R.id.sw_reverse);
        mSwReverse.toggle(true);
        mSwReverse.setShadowEffect(false);
        mSwReverse.setEnableEffect(true);
        mSwReverse.setChecked(false);
    }

    private void initGroup() {
        mTvGroup = $(R.id.btn_group);
        mTvCancelGroup = $(R.id.btn_group_cancel);
        // The group button toggles group editing: entering shows the confirm text and cancel, and
        // confirming leaves the mode only when groupSure returns true.
        mTvGroup.setOnClickListener(v -> {
            if (mTrackInfoAdapter.isGroup()) {
                if(mUiConfig.templateWriteGroup) {
                    // In group-writing mode, the selection must also pass isGroupReasonable before
                    // groupSure is tried.
                    if (!mTrackInfoAdapter.isGroupReasonable()) {
                        onToast(getString(R.string.group_prompt_1));
                        return;
                    }
                }
                if (mTrackInfoAdapter.groupSure()) {
                    mTrackInfoAdapter.setGroup(false);
                    mTvGroup.setText(getString(R.string.group));
                    $(R.id.btn_group_cancel).setVisibility(View.GONE);
                }
            } else {
                mTrackInfoAdapter.setGroup(true);
                mTvGroup.setText(getString(R.string.sure));
                $(R.id.btn_group_cancel).setVisibility(View.VISIBLE);
            }
        });
        // Cancel always leaves group editing and restores the button text.
        mTvCancelGroup.setOnClickListener(v -> {
            mTrackInfoAdapter.setGroup(false);
            mTvGroup.setText(getString(R.string.group));
            mTvCancelGroup.setVisibility(View.GONE);
        });
        RecyclerView rvTrack = $(R.id.rv_track);
        rvTrack.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mTrackAdapter = new TrackAdapter();
        mTrackAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String data) {
                // Looks up the header row with the clicked label; 0 or below (first row or not
                // found) scrolls to the top.
                int scrollPos = mTrackInfoAdapter.getPosition(data); // 获取定位的位置

                if (scrollPos > 0) {

                    // For the last two sections the row after the header is used. Example: with 5
                    // sections, positions 3 and 4 give 2 and 1, so they use scrollPos plus 1.
                    if (mTrackList.size() - position <= 2) {
                        smoothMoveToPosition(mRvTrackInfo, scrollPos + 1);
                    } else {
                        smoothMoveToPosition(mRvTrackInfo, scrollPos);
                    }
                } else {
                    smoothMoveToPosition(mRvTrackInfo, 0);
                }
            }

            // A target before the first or after the last visible row is reached with
            // smoothScrollToPosition; a visible target is scrolled by its child's top offset so it
            // lands at the top edge.
            private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
                // 第一个可见位置
                int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
                // 最后一个可见位置
                int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
                if (position < firstItem) {
                    // 第一种可能:跳转位置在第一个可见位置之前
                    mRecyclerView.smoothScrollToPosition(position);
                } else if (position <= lastItem) {
                    // 第二种可能:跳转位置在第一个可见位置之后
                    int movePosition = position - firstItem;
                    // The index into visible children is checked against the child count before
                    // getChildAt is used.
                    if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                        int top = mRecyclerView.getChildAt(movePosition).getTop();
                        mRecyclerView.smoothScrollBy(0, top);
                    }
                } else {
                    // 第三种可能:跳转位置在最后可见项之后
                    mRecyclerView.smoothScrollToPosition(position);
                }
            }
        });
        rvTrack.setAdapter(mTrackAdapter);
        mRvTrackInfo = $(R.id.rv_track_info);
        mRvTrackInfo.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mTrackInfoAdapter = new TrackInfoAdapter(this,mUiConfig.templateWriteGroup, Glide.with(this));
        mTrackInfoAdapter.setListener(new TrackInfoAdapter.TrackInfoListener() {
            // Holds the popup most recently opened by onLimit or onGroup, so setType and the
            // cancel button can dismiss it.
            PopupWindow popupWindow;

            // The current locking type is checked before the listeners are attached, so this does
            // not call setType; a later check sets the new type and closes the popup.
            @Override
            public void onLimit(View anchorView, ReplaceMedia replaceMedia, int position) {
                View rootView = LayoutInflater.from(TemplateMakeActivity.this).inflate(R.layout.popup_limit, null);
                popupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setClippingEnabled(false);
                RadioButton rbNone = rootView.findViewById(R.id.rb_none);
                RadioButton rbPicture = rootView.findViewById(R.id.rb_picture);
                RadioButton rbVideo = rootView.findViewById(R.id.rb_video);
                if (replaceMedia.getLockingType() == LockingImage) {
                    rbPicture.setChecked(true);
                } else if (replaceMedia.getLockingType() == LockingVideo) {
                    rbVideo.setChecked(true);
                } else {
                    rbNone.setChecked(true);
                }
                rbNone.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        setType(LockingNone, position);
                    }
                });
                rbPicture.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        setType(LockingImage, position);
                    }
                });
                rbVideo.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        setType(LockingVideo, position);
                    }
                });
                popupWindow.setAnimationStyle(R.style.vemultitrack_popup);
                // A fully transparent background drawable is set for the popup.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
                // The activity window is dimmed to alpha 0.6 while the popup is open, and the
                // dismiss listener puts it back to 1.
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.6f;
                window.setAttributes(params);
                popupWindow.setOnDismissListener(() -> {
                    Window window1 = getWindow();
                    WindowManager.LayoutParams params1 = window1.getAttributes();
                    params1.alpha = 1f;
                    window1.setAttributes(params1);
                });

                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // After the edge checks, the popup is moved 20 pixels right and 20 dp up from the
                // computed corner.
                int[] pos = calculatePopWindowPos(anchorView, rootView);
                pos[0] += 20;
                pos[1] -= CoreUtils.dip2px(TemplateMakeActivity.this, 20);
                popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, pos[0], pos[1]);
            }

            // Places the popup above the anchor if the space below it is smaller than the popup's
            // height, and to its left if the space to the right is smaller than its width.
            // Example: screen height 2000, anchor top 1800, anchor height 100, popup height 300
            // give 100 below, so y becomes 1500.
            private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
                final int windowPos[] = new int[2];
                final int anchorLoc[] = new int[2];
                // 获取锚点View在屏幕上的左上角坐标位置
                anchorView.getLocationOnScreen(anchorLoc);
                final int anchorHeight = anchorView.getHeight();
                // 获取屏幕的高宽
                final int screenHeight = CoreUtils.getMetrics().heightPixels;
                final int screenWidth = CoreUtils.getMetrics().widthPixels;
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // 计算contentView的高宽
                final int windowHeight = contentView.getMeasuredHeight();
                final int windowWidth = contentView.getMeasuredWidth();
                // 判断需要向上弹出还是向下弹出显示
                final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
                if (isNeedShowUp) {
                    windowPos[0] = anchorLoc[0];
                    windowPos[1] = anchorLoc[1] - windowHeight;
                } else {
                    windowPos[0] = anchorLoc[0];
                    windowPos[1] = anchorLoc[1];
                }
                // This step decides the x value alone, replacing the x set in the vertical branch.
                final boolean isNeedShowLift = (screenWidth - anchorLoc[0] < windowWidth);
                if (isNeedShowLift) {
                    windowPos[0] = anchorLoc[0] - windowWidth;
                } else {
                    windowPos[0] = anchorLoc[0];
                }
                return windowPos;
            }

            // Stores the type for the row at the given position and closes the popup.
            private void setType(LockingType lockingType, int position) {
                mTrackInfoAdapter.setLimitType(lockingType, position);
                popupWindow.dismiss();
            }

            // The group popup has a single cancel button that removes the grouping at that row.
            @Override
            public void onGroup(View anchorView, int position) {
                View rootView = LayoutInflater.from(TemplateMakeActivity.this).inflate(R.layout.popup_group, null);
                popupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setClippingEnabled(false);
                rootView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                    mTrackInfoAdapter.cancelGroup(position);
                    popupWindow.dismiss();
                });

                popupWindow.setAnimationStyle(R.style.vemultitrack_popup);
                popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.6f;
                window.setAttributes(params);
                popupWindow.setOnDismissListener(() -> {
                    Window window1 = getWindow();
                    WindowManager.LayoutParams params1 = window1.getAttributes();
                    params1.alpha = 1f;
                    window1.setAttributes(params1);
                });

                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                int[] pos = calculatePopWindowPos(anchorView, rootView);
                pos[0] += 20;
                pos[1] -= CoreUtils.dip2px(TemplateMakeActivity.this, 20);
                popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, pos[0], pos[1]);
            }
        });
        mRvTrackInfo.setAdapter(mTrackInfoAdapter);
    }

    /**
     * 初始化视频播放器
     */
    private void initVideo() {
        ((PreviewFrameLayout) $(R.id.pfl_video))
                .setAspectRatio(mShortVideoInfoImp.getProportionAsp());
        // The preview frame keeps the draft's aspect ratio so the player view matches the exported
        // shape.
        mVirtualVideoView = $(R.id.vvp_video);
        mBtnPlay = $(R.id.btn_full_play);
        mTvProgress = $(R.id.tv_current_time);
        mTvTotalTime = $(R.id.tv_total_time);
        mSbTime = $(R.id.sb_time);
        mBtnPlay.setOnClickListener(v -> play());

        mSbTime.setHidePrompt();
        mSbTime.setProgress(0);
        mSbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            boolean play = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps the seek bar to a timeline position. Example: max 100, mDuration 20000
                    // and progress 25 give 5000.
                    int currentTime = (int) (progress * 1.F / mSbTime.getMax() * (mDuration));
                    onSeekTo(currentTime, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses while dragging and records whether it was playing, so playback resumes on
                // release only if it was.
                play = isPlaying();
                videoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (play) {
                    videoStart();
                }
            }
        });
        // The VirtualVideo is created here, before init calls loadVideo.
        mVirtualVideo = new VirtualVideo();
        // 设置播放器回调监听
        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Only the first prepare restores the draft and rebuilds the preview; later prepares,
            // including the one that rebuild causes, only refresh the time display.
            boolean first = true;

            @Override
            public void onPlayerPrepared() {
                // mDuration is replaced by the player's length, which includes the appended ending
                // scene.
                mDuration = s2ms(mVirtualVideoView.getDuration());
                mTvTotalTime.setText(getTime(mDuration));
                onProgress(0);
                if (first) {
                    first = false;
                    mShortVideoInfoImp.restoreData(TemplateMakeActivity.this, true);
                    loadVideo();
                }
            }

            @Override
            public void onPlayerCompletion() {
                // On completion, playback pauses and returns to the start, with the display set
                // back to 0.
                videoPause();
                onSeekTo(0, false);
                onProgress(s2ms(0));
            }

            @Override
            public void onGetCurrentPosition(float time) {
                onProgress(s2ms(time));
            }

        });
    }

    private void initExport() {
        mSvInfo = $(R.id.sv_info);
        mEtName = $(R.id.et_name);
        mEtDescription = $(R.id.et_description);
        mTvNameNum = $(R.id.tv_name_num);
        mTvDescriptionNum = $(R.id.tv_description_num);
        // Counters begin at 0 of the limit, before any text is typed.
        mTvNameNum.setText(getString(R.string.edit_num, 0, MAX_NAME_NUM));
        mTvDescriptionNum.setText(getString(R.string.edit_num, 0, MAX_DESCRIPTION_NUM));
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null or empty text counts as 0; "abc" shows 3 out of 14 through the edit_num
                // format.
                int length = 0;
                if (null != s && !TextUtils.isEmpty(s.toString()))
                    length = s.toString().length();
                mTvNameNum.setText(getString(R.string.edit_num, length, MAX_NAME_NUM));
            }
        });
        mEtDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = 0;
                if (null != s && !TextUtils.isEmpty(s.toString()))
                    length = s.toString().length();
                mTvDescriptionNum.setText(getString(R.string.edit_num, length, MAX_DESCRIPTION_NUM));
            }
        });
        // A tap on the panel outside the fields hides the keyboard.
        mSvInfo.setOnClickListener(v -> InputUtls.hideKeyboard(mEtName));
    }

    /**
     * 加载预览视频
     */
    private void loadVideo() {
        // Player and video are reset before the scenes are added again, so a rebuild does not add
        // the scenes a second time.
        mVirtualVideoView.reset();
        mVirtualVideo.reset();
        mVirtualVideoView.setBackgroundColor(Color.BLACK); // 设置编辑时画面背景
        float asp = mShortVideoInfoImp.getProportionAsp();
        mVirtualVideoView.setPreviewAspectRatio(asp);
        addDataSource(mVirtualVideo);
        try {
            mVirtualVideo.build(mVirtualVideoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void addDataSource(VirtualVideo virtualVideo) {
        for (Scene mediaObject : mSceneList) {
            virtualVideo.addScene(mediaObject);
        }
        // After the scenes, AnalyzerManager and DataManager add their parts from the scene list
        // and the edit handler.
        AnalyzerManager.getInstance().extraMedia(mSceneList, false);
        DataManager.loadPreview(virtualVideo, mEditDataHandler, 0, false);
    }

    /**
     * Runs each time the info panel opens, so groups are built from the current locking and
     * grouping state.
     */
    private void showTemplateInfo() {
        mTvMediaInfo.setText(getString(R.string.media_info_num, mVideoNum, mPictureNum, mTextNum, mMusicNum));
        mBtnExport.setText(getString(R.string.export_template));
        // Draft and replace list are set first; the scene, overlay and text lists read just after
        // come from this template object.
        mTemplateInfo.setShortVideo(mShortVideoInfoImp);

        mTemplateInfo.setWriteGroup(mTemplateWriteGroup);
        mTemplateInfo.setReplaceList(mMediaInfoList);
        // Cleared so that opening the panel again rebuilds the groups instead of adding to them.
        mGroupInfoList.clear();
        ArrayList<TemplateScenes> sceneList = mTemplateInfo.getScenesList();
        ArrayList<TemplateOverlay> overlayList = mTemplateInfo.getOverlayList();
        ArrayList<TemplateSubtitle> textListList = mTemplateInfo.getSubtitleList();
        ArrayList<TemplateWordExt> wordList = mTemplateInfo.getWordExtList();
        ArrayList<TemplateWordExt> wordSpeechList = mTemplateInfo.getSpeechWordExtList();
        ArrayList<TemplateWordTemplate> wordTempList = mTemplateInfo.getWordTemplateList();
        // The highest group id over scenes and overlays decides which ids, 0 to max, are looked at
        // below.
        int maxGroupId = 0;

        /*
         * 寻找最大的分组ID值
         */
        for (TemplateScenes scenes : sceneList) {
            // Text entries are not scanned here; only scenes and overlays set the group id range.
            if (maxGroupId < scenes.groupId) maxGroupId = scenes.groupId;
        }
        for (TemplateOverlay templateOverlay : overlayList) {
            if (maxGroupId < templateOverlay.groupId) maxGroupId = templateOverlay.groupId;
        }

        TemplateScenes scene;
        float startTime = 0;
        boolean isDefaultFragment = true;

        // With group writing on, group 0 means ungrouped: each ungrouped scene and overlay becomes
        // its own narrator group with a new id, while groups 1 to max collect their own members.
        if (mUiConfig.templateWriteGroup) {
            int nextId;
            for (int i = 0; i <= maxGroupId; i++) {
                if (i == 0) {//添加解说
                    // New ids start above every id in use. Example: max 2, two ungrouped scenes
                    // and one ungrouped overlay receive 3, 4 and 5.
                    nextId = maxGroupId + 1;
                    for (int j = 0; j < sceneList.size(); j++) {
                        scene = sceneList.get(j);
                        TemplateMedia media = (TemplateMedia) scene.getMediaList().get(0);
                        if (media == null) continue;
                        // Fragment times follow trimmed lengths. Example: trims 0 to 2 and 1 to 4
                        // give fragments from 0 to 2 and from 2 to 5.
                        float duration = media.trimTimeEnd - media.trimTimeStart;
                        if (scene.groupId == i) {
                            GroupInfo groupInfo = new GroupInfo(nextId);
                            groupInfo.setIsNarrator(1);
                            scene.setGroupId(groupInfo.groupId);
                            GroupFragment fragment = new GroupFragment(
                                    startTime, startTime + duration,
                                    media.path, scene.identifier, new ArrayList<>(),
                                    new ArrayList<>()
                            );
                            groupInfo.addFragment(fragment);
                            fragment.setDefaultFragment(true);
                            mGroupInfoList.add(groupInfo);
                            nextId++;
                        }
                        // A scene whose first media is null hits continue above and does not move
                        // startTime on.
                        startTime += duration;
                    }

                    for (TemplateOverlay temp : overlayList) {
                        if (i == temp.groupId) {
                            if (temp.media == null) continue;
                            ArrayList<String> overlayIdList = new ArrayList<>();
                            overlayIdList.add(temp.identifier);
                            GroupInfo groupInfo = new GroupInfo(nextId);
                            temp.setGroupId(groupInfo.groupId);
                            groupInfo.setIsNarrator(1);
                            GroupFragment fragment = new GroupFragment(
                                    temp.timelineFrom, temp.timelineTo,
                                    temp.media.path, null, overlayIdList,
                                    new ArrayList<>()
                            );
                            fragment.setDefaultFragment(true);
                            groupInfo.addFragment(fragment);
                            mGroupInfoList.add(groupInfo);
                            nextId++;
                        }
                    }

                } else {
                    // For groups 1 and up, each scene with that id becomes a fragment that also
                    // carries the overlays and texts starting in [start, start + length); those
                    // texts get the group id.
                    GroupInfo groupInfo = new GroupInfo(i);
                    boolean sceneAdd = false;
                    isDefaultFragment = true;
                    startTime = 0;
                    for (int j = 0; j < sceneList.size(); j++) {  // 添加整段
                        scene = sceneList.get(j);

                        TemplateMedia media = (TemplateMedia) scene.getMediaList().get(0);
                        if (media == null) continue;
                        float duration = media.trimTimeEnd - media.trimTimeStart;
                        if (i == scene.groupId) {
                            ArrayList<String> overlayIdList = new ArrayList<>();
                            ArrayList<String> words = new ArrayList<>();

                            for (TemplateOverlay temp : overlayList) {
                                // In this branch an overlay joins by its start time alone; the
                                // branch without group writing below also requires the overlay's
                                // group id to match.
                                if (temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                    overlayIdList.add(temp.identifier);
                                }
                            }

                            for (TemplateSubtitle temp : textListList) {
                                if (temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                    temp.groupId = i;
                                    words.add(temp.identifier);
                                }
                            }

                            for (TemplateWordExt temp : wordList) {
                                if (temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                    temp.groupId = i;
                                    words.add(temp.identifier);
                                }
                            }

                            for (TemplateWordExt temp : wordSpeechList) {
                                if (temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                    temp.groupId = i;
                                    words.add(temp.identifier);
                                }
                            }

                            for (TemplateWordTemplate temp : wordTempList) {
                                if (temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                    temp.groupId = i;
                                    words.add(temp.identifier);
                                }
                            }

                            GroupFragment fragment = new GroupFragment(
                                    startTime, startTime + duration,
                                    media.path, scene.identifier, overlayIdList,
                                    words
                            );
                            fragment.setDefaultFragment(i <= 0 ? false : isDefaultFragment);

                            groupInfo.addFragment(fragment);
                            sceneAdd = true;
                            isDefaultFragment = false;
                        }

                        startTime += duration;
                    }

                    // A group with no scene is built from its overlays: each becomes a fragment
                    // holding the texts that start within its span.
                    if (!sceneAdd) {
                        for (TemplateOverlay temp : overlayList) {
                            if (i == temp.groupId) {
                                ArrayList<String> overlayIdList = new ArrayList<>();
                                ArrayList<String> words = new ArrayList<>();
                                overlayIdList.add(temp.identifier);
                                for (TemplateSubtitle t : textListList) {
                                    if (t.timelineFrom >= temp.timelineFrom && t.timelineFrom < temp.timelineTo) {
                                        t.groupId = i;
                                        words.add(t.identifier);
                                    }
                                }

                                for (TemplateWordExt t : wordList) {
                                    if (t.timelineFrom >= temp.timelineFrom && t.timelineFrom < temp.timelineTo) {
                                        t.groupId = i;
                                        words.add(t.identifier);
                                    }
                                }

                                for (TemplateWordExt t : wordSpeechList) {
                                    if (t.timelineFrom >= temp.timelineFrom && t.timelineFrom < temp.timelineTo) {
                                        t.groupId = i;
                                        words.add(t.identifier);
                                    }
                                }

                                for (TemplateWordTemplate t : wordTempList) {
                                    if (t.timelineFrom >= temp.timelineFrom && t.timelineFrom < temp.timelineTo) {
                                        t.groupId = i;
                                        words.add(t.identifier);
                                    }
                                }

                                GroupFragment fragment = new GroupFragment(
                                        temp.timelineFrom, temp.timelineTo,
                                        temp.media.path, null, overlayIdList,
                                        words
                                );
                                fragment.setDefaultFragment(isDefaultFragment);
                                groupInfo.addFragment(fragment);
                                isDefaultFragment = false;
                            }
                        }
                    }
                    // Only groups with at least one fragment are kept.
                    if (groupInfo.fragmentList.size() > 0)
                        mGroupInfoList.add(groupInfo);
                } // end Group
            } // end for
        } else { // 使用内部判断
            // Without group writing, group 0 is handled like any other group, and locked scene
            // media and locked overlays are left out of every group.
            for (int i = 0; i <= maxGroupId; i++) {
                GroupInfo groupInfo = new GroupInfo(i);
                boolean sceneAdd = false;
                isDefaultFragment = true;
                startTime = 0;
                for (int j = 0; j < sceneList.size(); j++) {  // 添加整段
                    scene = sceneList.get(j);

                    TemplateMedia media = (TemplateMedia) scene.getMediaList().get(0);
                    // Locked media hits continue before startTime advances, so later fragments
                    // start where the last unlocked scene ended.
                    if (media == null || media.replaceType == Locking) continue;
                    float duration = media.trimTimeEnd - media.trimTimeStart;
                    if (i == scene.groupId) {
                        ArrayList<String> overlayIdList = new ArrayList<>();
                        ArrayList<String> words = new ArrayList<>();

                        for (TemplateOverlay temp : overlayList) {
                            if (i == temp.groupId && temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                overlayIdList.add(temp.identifier);
                            }
                        }

                        for (TemplateSubtitle temp : textListList) {
                            if (temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                temp.groupId = i;
                                words.add(temp.identifier);
                            }
                        }

                        for (TemplateWordExt temp : wordList) {
                            if (temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                temp.groupId = i;
                                words.add(temp.identifier);
                            }
                        }

                        for (TemplateWordExt temp : wordSpeechList) {
                            if (temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                temp.groupId = i;
                                words.add(temp.identifier);
                            }
                        }

                        for (TemplateWordTemplate temp : wordTempList) {
                            if (temp.timelineFrom >= startTime && temp.timelineFrom < startTime + duration) {
                                temp.groupId = i;
                                words.add(temp.identifier);
                            }
                        }

                        GroupFragment fragment = new GroupFragment(
                                startTime, startTime + duration,
                                media.path, scene.identifier, overlayIdList,
                                words
                        );
                        // Fragments of group 0 are never marked default; in other groups only the
                        // first fragment is.
                        fragment.setDefaultFragment(i <= 0 ? false : isDefaultFragment);
                        groupInfo.addFragment(fragment);
                        sceneAdd = true;
                        isDefaultFragment = false;
                    }

                    startTime += duration;
                }

                if (!sceneAdd) {
                    for (TemplateOverlay temp : overlayList) {
                        if (i == temp.groupId && temp.media.replaceType != Locking) {
                            ArrayList<String> overlayIdList = new ArrayList<>();
                            ArrayList<String> words = new ArrayList<>();
                            overlayIdList.add(temp.identifier);
                            for (TemplateSubtitle t : textListList) {
                                if (t.timelineFrom >= temp.timelineFrom && t.timelineFrom < temp.timelineTo) {
                                    t.groupId = i;
                                    words.add(t.identifier);
                                }
                            }

                            for (TemplateWordExt t : wordList) {
                                if (t.timelineFrom >= temp.timelineFrom && t.timelineFrom < temp.timelineTo) {
                                    t.groupId = i;
                                    words.add(t.identifier);
                                }
                            }
                            for (TemplateWordExt t : wordSpeechList) {
                                if (t.timelineFrom >= temp.timelineFrom && t.timelineFrom < temp.timelineTo) {
                                    t.groupId = i;
                                    words.add(t.identifier);
                                }
                            }
                            for (TemplateWordTemplate t : wordTempList) {
                                if (t.timelineFrom >= temp.timelineFrom && t.timelineFrom < temp.timelineTo) {
                                    t.groupId = i;
                                    words.add(t.identifier);
                                }
                            }
                            GroupFragment fragment = new GroupFragment(
                                    temp.timelineFrom, temp.timelineTo,
                                    temp.media.path, null, overlayIdList,
                                    words
                            );
                            fragment.setDefaultFragment(isDefaultFragment);
                            groupInfo.addFragment(fragment);
                            isDefaultFragment = false;
                        }
                    }
                }
                if (groupInfo.fragmentList.size() > 0)
                    mGroupInfoList.add(groupInfo);
            }
        }


        mGroupAdapter.addAll(mGroupInfoList);
    }

    /**
     * Name, description and, when its field is shown, the new type name are required in that
     * order; the first empty one is named in a toast and gets focus.
     */
    private void saveTemplate() {
        String name = mEtName.getText().toString().trim();
        String description = mEtDescription.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            onToast(getString(R.string.edit_name));
            showInput(mEtName);
            return;
        }
        if (TextUtils.isEmpty(description)) {
            onToast(getString(R.string.edit_description));
            showInput(mEtDescription);
            return;
        }
        if (mEditType.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEditType.getText())) {
            onToast(getString(R.string.edit_type_prompt));
            showInput(mEditType);
            return;
        }

        InputUtls.hideKeyboard(mEtName);
        showLoading(getString(R.string.loading));
        // The screen is kept on for the long save chain; hideLoading clears the flag.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mTemplateInfo.setDraft(mSwDraft.isChecked());
        mTemplateInfo.enabledReverse(mSwReverse.isChecked());
        // Groups from the adapter are written only in group-writing mode.
        if (mUiConfig.templateWriteGroup) {
            mTemplateInfo.setGroupInfoList(mGroupAdapter.getGroupList());
        }
        TemplateBase base = mTemplateInfo.getBase();
        base.mName = name;
        base.mDescription = description;

        // The draft's preview size is used when both sides are positive; otherwise the size comes
        // from the aspect ratio and the export's minimum side.
        if (mShortVideoInfoImp.getPreviewWidth() > 0 && mShortVideoInfoImp.getPreviewHeight() > 0) {
            base.mWidth = mShortVideoInfoImp.getPreviewWidth();
            base.mHeight = mShortVideoInfoImp.getPreviewHeight();
        } else {
            float proportionAsp = mShortVideoInfoImp.getProportionAsp();
            // An aspect of 0 is replaced by the first scene's first media width over height.
            if (proportionAsp == 0) {
                // 第一个场景的尺寸
                Scene scene = (Scene) mShortVideoInfoImp.getSceneList().get(0);
                MediaObject ob = (MediaObject) scene.getAllMedia().get(0);
                proportionAsp = ob.getWidth() * 1.0f / ob.getHeight();
            }
            // The minimum side goes on the shorter edge. Example: minimum side 720 and aspect
            // 1.777 give 1280 by 720; aspect 0.5625 gives 720 by 1280.
            if (proportionAsp > 1) {
                base.mWidth = (int) (mExportInfo.getMinSide() * proportionAsp);
                base.mHeight = mExportInfo.getMinSide();
            } else {
                base.mWidth = mExportInfo.getMinSide();
                base.mHeight = (int) (mExportInfo.getMinSide() / proportionAsp);
            }
        }
        replaceableMedia();
    }

    /**
     * 为可替换的媒体生成缩略图
     */
    private void replaceableMedia() {
        // Thumbnails are made on a pool thread; the rest of the chain starts from onEnd.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                if(!"templateapi_books".equals(mUploadType)) {// 图集类型不生成缩略图
                    for (ReplaceMedia replaceMedia : mMediaInfoList) {
                        // Locked items and header rows are skipped, and theme uploads skip
                        // picture-in-picture items too.
                        if (replaceMedia.isLocking()) continue;
                        MediaObject mediaObject = replaceMedia.getMediaObject();
                        if (mediaObject == null) continue;
                        if ("templateapi_theme".equals(mUploadType) && replaceMedia.getMediaType() == TypePip)
                            continue;
                        MediaObject object;
                        try {
                            object = new MediaObject(mediaObject.getMediaPath());
                        } catch (InvalidArgumentException e) {
                            continue;
                        }
                        // An existing thumbnail at this path is reused without rendering again.
                        String path = PathUtils.getMediaNail(object.getMediaPath());
                        if (!FileUtils.isExist(path)) {
                            int width = object.getWidth();
                            int height = object.getHeight();
                            int max = Math.max(width, height);
                            int temp = 560;
                            // The longer side is scaled down to 560. Example: 1920 by 1080 has
                            // aspect 1.777 and gives 560 by 315; sides at or below 560 stay
                            // unchanged.
                            if (max > temp) {
                                float asp = width * 1.0f / height;
                                if (width > height) { // 横屏
                                    width = temp;
                                    height = (int) (temp / asp);
                                } else { // 竖屏
                                    height = temp;
                                    width = (int) (temp * asp);
                                }

                            }

                            VirtualVideo video = new VirtualVideo();
                            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            video.addScene(VirtualVideo.createScene().addMedia(object));
                            // The frame is taken at time 0.1; if the snapshot fails, the item
                            // keeps its media without a thumbnail path.
                            if (video.getSnapshot(TemplateMakeActivity.this, 0.1f, bitmap)) {
                                video.release();
                                BitmapUtils.saveBitmapToFile(bitmap, path);
                            } else {
                                video.release();
                                continue;
                            }
                        }
                        // Points the template's entry for this identifier at the thumbnail file.
                        mTemplateInfo.updateMedia(replaceMedia.getIdentifier(), path);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The music queue is built fresh; with no music the chain goes straight to
                // exportVideo.
                mSoundList.clear();
                convertMusic();
                if (mSoundList.size() > 0) {
                    showLoading(getString(R.string.export_music));
                    exportMusic(mSoundList.get(0));
                } else {
                    exportVideo();
                }
            }
        });
    }

    /**
     * Content URIs are first resolved to file paths; a file is queued when its MIME type is empty
     * or audio, its path is empty, or its path contains ".mp4".
     */
    private void convertMusic() {

        ArrayList<SoundInfo> list = mShortVideoInfoImp.getMusicInfos();
        if (null != list && list.size() > 0) {
            for (SoundInfo info : list) {
                String path = info.getPath();

                if (UriUtils.isUri(path)) {
                    path = UriUtils.getAbsolutePath(this, path);
                }
                String type = CoreHelper.getMimeType(path);
                if (TextUtils.isEmpty(type) || type.contains("audio") ||
                        TextUtils.isEmpty(path) || path.toLowerCase(Locale.ROOT).contains(".mp4")) {
                    mSoundList.add(info);
                }
            }
        }
    }

    /**
     * Works through mSoundList one item at a time: each branch removes the head and starts the
     * next head, and exportVideo runs once the queue is empty.
     */
    private void exportMusic(final SoundInfo info) {
        String path = PathUtils.getMusicPath(info.getPath());
        // An earlier conversion at the music path is reused, and the entry is pointed at it
        // straight away.
        if (FileUtils.isExist(path)) {
            info.setPath(path);
            mTemplateInfo.updateMusic(info);
            mSoundList.remove(info);
            if (mSoundList.size() > 0) {
                exportMusic(mSoundList.get(0));
            } else {
                exportVideo();
            }
        } else {
            VirtualVideo virtualVideo = new VirtualVideo();

            try {
                SoundInfo music = new SoundInfo();
                music.setPath(info.getPath());
                virtualVideo.addMusic(music.getMusic());
            } catch (InvalidArgumentException e) {
                // A file that cannot be added as music is dropped from the queue without changing
                // its path, and the chain goes on.
                mSoundList.remove(info);
                if (mSoundList.size() > 0) {
                    exportMusic(mSoundList.get(0));
                } else {
                    exportVideo();
                }
                return;
            }
            // The music alone is exported to the music path with fixed audio encoding settings.
            VideoConfig config = new VideoConfig();
            config.setAudioEncodingParameters(2, 44100, 128 * 1000);
            virtualVideo.export(this, path, config, new ExportListener() {
                @Override
                public void onExportStart() {

                }

                @Override
                public boolean onExporting(int current, int total) {
                    return true;
                }

                @Override
                public void onExportEnd(int result, int outDuration, String savePathString) {
                    virtualVideo.release();
                    // On failure the entry keeps its old path, but it is still removed so the
                    // queue keeps moving.
                    if (result >= VirtualVideo.RESULT_SUCCESS) {
                        info.setPath(path);
                        mTemplateInfo.updateMusic(info);
                    }
                    mSoundList.remove(info);
                    if (mSoundList.size() > 0) {
                        exportMusic(mSoundList.get(0));
                    } else {
                        exportVideo();
                    }
                }
            });
        }
    }

    /**
     * 导出视频
     */
    private void exportVideo() {
        String path = mTemplateInfo.getBase().getVideoPath(mTemplateInfo.getPath()); // 视频的地址
        //已存在了
        if (FileUtils.isExist(path)) {
            // A video already at the template's video path is not exported again; only a missing
            // cover is made from its first frame.
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    if (!FileUtils.isExist(mTemplateInfo.getBase().getCoverPath(mTemplateInfo.getPath()))) {
                        try {
                            MediaObject mediaObject = new MediaObject(path);
                            VirtualVideo video = new VirtualVideo();
                            video.addScene(VirtualVideo.createScene().addMedia(mediaObject));
                            Bitmap bitmap = Bitmap.createBitmap(mTemplateInfo.getWidth(), mTemplateInfo.getHeight(), Bitmap.Config.ARGB_8888);
                            if (video.getSnapshot(TemplateMakeActivity.this, 0, bitmap)) {
                                BitmapUtils.saveBitmapToFile(bitmap, mTemplateInfo.getBase().getCoverPath(mTemplateInfo.getPath()));
                            }
                            bitmap.recycle();
                            video.release();
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // Without an upload URL the chain ends here with a quit result; otherwise it
                    // goes on to the webp cover.
                    if (TextUtils.isEmpty(mUploadUrl)) {
                        backQuit();
                    } else {
                        exportCover();
                    }
                }
            });
            return;
        }
        ExportHandler handler = new ExportHandler();
        try {
            videoStop();
            // Turning the flag on before exporting lets onBackPressed clear it during the export.
            mExportIng = true;
            showLoading(getString(R.string.export_preview) + 0 + '%');
            handler.export(this, mShortVideoInfoImp, path, false, new ExportListener() {
                @Override
                public void onExportStart() {

                }

                @Override
                public boolean onExporting(int current, int total) {
                    // Shows progress with one decimal. Example: current 45 of total 200 shows 22.5
                    // %.
                    showLoading(getString(R.string.export_preview) + String.format(Locale.CHINA, "%.1f %%", (current * 100.0f / total)));
                    return mExportIng;
                }

                @Override
                public void onExportEnd(int result, int outDuration, String savePathString) {
                    if (result >= VirtualVideo.RESULT_SUCCESS) {
                        MediaCoverInfo coverInfo = mShortVideoInfoImp.getCoverInfo();
                        // If the draft already has a cover, no frame is grabbed; otherwise
                        // generateCover makes one from the exported video.
                        if (coverInfo != null && coverInfo.getCover() != null) {
                            if (TextUtils.isEmpty(mUploadUrl)) {
                                backQuit();
                            } else {
                                exportCover();
                            }
                        } else {
                            generateCover(path);
                        }
                    } else {
                        // On a failed export the loading dialog closes and the screen stays open,
                        // so the user can try again.
                        hideLoading();
                        onToast(getString(R.string.loading_error));
                    }
                }
            });
        } catch (InvalidArgumentException e) {
            onToast(e.toString());
            hideLoading();
        }
    }

    /**
     * Takes the frame at time 0 of the exported video at the template's size as the cover, then
     * continues the same way as a finished export.
     */
    private void generateCover(String path) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                try {
                    MediaObject mediaObject = new MediaObject(path);
                    VirtualVideo video = new VirtualVideo();
                    video.addScene(VirtualVideo.createScene().addMedia(mediaObject));
                    Bitmap bitmap = Bitmap.createBitmap(mTemplateInfo.getWidth(), mTemplateInfo.getHeight(), Bitmap.Config.ARGB_8888);
                    if (video.getSnapshot(TemplateMakeActivity.this, 0, bitmap)) {
                        BitmapUtils.saveBitmapToFile(bitmap, mTemplateInfo.getBase().getCoverPath(mTemplateInfo.getPath()));
                    }
                    bitmap.recycle();
                    video.release();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (TextUtils.isEmpty(mUploadUrl)) {
                    backQuit();
                } else {
                    exportCover();
                }
            }
        });
    }

    /**
     * 导出封面webp（上传）
     */
    private void exportCover() {
        float proportion = mShortVideoInfoImp.getProportionAsp();
        // An existing cover.webp in the template folder is reused; otherwise one is exported from
        // the template video.
        String coverPath = PathUtils.getFilePath(mTemplateInfo.getPath(), "cover.webp");
        if (FileUtils.isExist(coverPath)) {
            mTemplateInfo.setCoverPath(coverPath);
            writeFile();
        } else {
            showLoading(getString(R.string.export_cover));
            String path = mTemplateInfo.getBase().getVideoPath(mTemplateInfo.getPath());
            ExportHandler handler = new ExportHandler();
            videoStop();
            mExportIng = true;

            // Theme uploads get a cover 100 wide, all other types 200.
            int width = "templateapi_theme".equals(mUploadType) ? 100 : 200;
            handler.exportCover(this, coverPath, path, proportion, width, new ExportListener() {
                @Override
                public void onExportStart() {

                }

                @Override
                public boolean onExporting(int current, int total) {
                    return mExportIng;
                }

                @Override
                public void onExportEnd(int result, int outDuration, String savePathString) {
                    if (result >= VirtualVideo.RESULT_SUCCESS) {
                        mTemplateInfo.setCoverPath(coverPath);
                    }
                    // writeFile runs even when the cover export fails; the template then has no
                    // cover path set from here.
                    writeFile();
                }
            });
        }
    }

    /**
     * writeInfo runs off the UI thread; an empty return means success and leads to upload,
     * anything else is shown as an error.
     */
    private void writeFile() {
        showLoading(getString(R.string.pack));
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            String writeStatue;

            @Override
            public void onBackground() {
                writeStatue = mTemplateInfo.writeInfo();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (TextUtils.isEmpty(writeStatue)) {
                    showLoading(getString(R.string.save_template_complete));
                    upload();
                } else {
                    hideLoading();
                    onToast("Error:" + writeStatue);
                }
            }
        });
    }

    /**
     * Reached only after writeFile, which exportCover calls only when an upload URL is set.
     */
    private void upload() {
        showLoading(getString(R.string.uploading));
        // The upload model and its listener are created once and reused on later attempts.
        if (mUploadModel == null) {
            mUploadModel = new UploadModel(this, new UploadModel.OnTemplateUploadListener() {
                @Override
                public void onFailed(String msg) {
                    hideLoading();
                    onToast(msg);
                }

                @Override
                public void onSuccess() {
                    hideLoading();
                    backQuit();
                }

                @Override
                public void onProgress(String progress) {
                    // Progress goes through runOnUiThread, so the dialog is updated on the UI
                    // thread whatever thread reports it.
                    runOnUiThread(() -> showLoading(getString(R.string.upload) + progress));
                }

                // After a new type is created its id is used for the upload; an empty id stops
                // with an error.
                @Override
                public void createTypeId(String id) {
                    if (TextUtils.isEmpty(id)) {
                        hideLoading();
                        onToast(getString(R.string.error_type));
                    } else {
                        mUploadModel.uploadTemplateFile(mTemplateInfo, mUploadUrl, ModeDataUtils.getAppkey(), id, mUploadType);
                    }
                }
            });
        }

        // A shown type-name field means a new type is created first, and the upload goes on in
        // createTypeId; otherwise the checked server type's id is used directly.
        if (mEditType.getVisibility() == View.VISIBLE) {
            Editable text = mEditType.getText();
            if (TextUtils.isEmpty(text)) {
                hideLoading();
                onToast(getString(R.string.edit_type_prompt));
                showInput(mEditType);
            } else {
                // 需要进行类型创建
                if (TextUtils.isEmpty(mUploadTypeUrl)) {
                    onToast(getString(R.string.url_none));
                } else mUploadModel.createType(mUploadTypeUrl, ModeDataUtils.getAppkey(), text.toString().trim(), mUploadType);
            }
        } else {
            // With no checked type there is no id to upload under, so the flow stops with an
            // error.
            ISortApi sortApi = mUploadAdapter.getCheckItem();
            if (sortApi == null) {
                hideLoading();
                onToast(getString(R.string.error_type));
            } else {
                mUploadModel.uploadTemplateFile(mTemplateInfo, mUploadUrl, ModeDataUtils.getAppkey(), sortApi.getId(), mUploadType);
            }
        }
    }

    /**
     * Releases the player before finishing, with CODE_QUIT as the result.
     */
    private void backQuit() {
        release();
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA, CODE_QUIT);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Same as backQuit, but the caller sees CODE_EDIT through isEdit.
     */
    private void backEdit() {
        release();
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA, CODE_EDIT);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * One dialog that cannot be cancelled is built the first time and reused, so each step of the
     * chain only changes its text.
     */
    private void showLoading(String text) {
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setProgress(text);
    }

    private void hideLoading() {
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Clears the keep-screen-on flag that saveTemplate set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 显示编辑框
     *
     * @param et 编辑框
     */
    private void showInput(EditText et) {
        // A null field is ignored; otherwise the field is made focusable, focused and the keyboard
        // shown.
        if (et == null) return;
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputUtls.showInput(et);
    }

    @Override
    public void onSeekTo(int time, boolean play) {
        // The seek target is clamped to 0 to mDuration, but onProgress gets the raw time and
        // clamps its label itself.
        int currentPosition = Math.max(0, Math.min(time, mDuration));
        if (mVirtualVideoView != null) {
            mVirtualVideoView.seekTo(ms2s(currentPosition));
        }
        onProgress(time);
    }

    @Override
    public int getCurrentPosition() {
        return mVirtualVideoView == null ? 0 : s2ms(mVirtualVideoView.getCurrentPosition());
    }

    @Override
    public boolean isPlaying() {
        return mVirtualVideoView != null && mVirtualVideoView.isPlaying();
    }

    @Override
    public void onVideoPause() {
        videoPause();
    }

    @Override
    public EditDataHandler getParamHandler() {
        return mEditDataHandler;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    /**
     * 获取具体的时间点对应的场景
     */
    public Scene getIndexScene(int time) {

        // Returns the first scene whose running end time reaches the given time. Example: lengths
        // 2000 and 3000 put time 2500 in the second scene; a time past the last end falls back to
        // the first scene.
        int currentTime = 0;
        for (Scene mediaObject : mSceneList) {
            currentTime += s2ms(mediaObject.getDuration());
            if (time <= currentTime) {
                return mediaObject;
            }
        }
        return mSceneList.get(0);
    }

    private void play() {
        if (isPlaying()) {
            videoPause();
        } else {
            videoStart();
        }
    }

    /**
     * Play and pause also swap the play button icon so it shows the next action.
     */
    private void videoStart() {
        mVirtualVideoView.start();
        mBtnPlay.setImageResource(R.drawable.btn_edit_pause);
    }

    private void videoPause() {
        if (mVirtualVideoView != null) {
            mVirtualVideoView.pause();
        }
        mBtnPlay.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * Stops the player before an export and resets the icon.
     */
    private void videoStop() {
        if (mVirtualVideoView != null) {
            mVirtualVideoView.stop();
        }
        mBtnPlay.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * 进度改变
     */
    private void onProgress(int time) {
        // The label is clamped to the timeline, and the bar is set to time over mDuration times
        // the bar's max.
        String currentTime = getTime(Math.max(0, Math.min(time, mDuration)));
        mTvProgress.setText(currentTime);
        mSbTime.setProgress((int) (time * 1.0f / mDuration * mSbTime.getMax()));
    }

    /**
     * Fields are set to null after cleanup, so a second call from onDestroy after backQuit skips
     * them.
     */
    private void release() {
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
            mVirtualVideoView = null;
        }

        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
    }

    @Override
    public void onBackPressed() {
        // During an export, a back press only sets the export flag to false; with the info panel
        // open it closes the panel; otherwise it returns to editing.
        if (mExportIng) {
            mExportIng = false;
        } else if (mSvInfo.getVisibility() == View.VISIBLE) {
            mSvInfo.setVisibility(View.GONE);
            mBtnExport.setText(getString(R.string.next_step));
        } else {
            backEdit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the custom-guide receiver in case no broadcast arrived, then frees the
        // player.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        release();
    }

    public static boolean isEdit(Intent data) {
        if (null == data) return false;
        // A null intent or one without the extra counts as quit, so only an explicit CODE_EDIT
        // gives true.
        return data.getIntExtra(RESULT_EXTRA, CODE_QUIT) == CODE_EDIT;
    }
}
