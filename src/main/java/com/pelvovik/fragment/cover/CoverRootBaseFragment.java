/*
 * Runs a cover editor that previews either the project's scenes or a chosen photo in a
 * VirtualVideoView, lets the user tap text and sticker overlays to edit them through
 * EditDragHandler, and opens panels for text, stickers, paint animation and cover templates.
 * mDataHandler holds the live overlay lists and mCoverInfo holds the working cover state; almost
 * every change ends in loadVideo, which rebuilds the whole preview from both. onPlayerPrepared
 * after a build is where a saved template is re-applied and template font sizes are fixed.
 * initData must be called before the view is created, because initView reads mCoverInfo and
 * mShortVideoInfoImp. Confirming renders a cover image on a background thread and passes the
 * result to CoverCallback.
 */
package com.pelvovik.fragment.cover;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.cover.bean.CoverTemplateResult;
import com.pelvovik.fragment.cover.helper.CoverTemplateHelper;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.RestoreShortVideoHelper;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.WeakDataHolder;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses only supply the layout; the class implements the video-handler, menu and template
 * callbacks so that every child panel drives the preview through this one object.
 */
public abstract class CoverRootBaseFragment extends BaseFragment implements VideoHandlerListener, MenuFragment.Callback, CoverTemplateFragment.Callback {
    /**
     * Listeners that receive the playback position in milliseconds on every progress tick, keyed
     * either by an explicit tag or by the listener's hashCode.
     */
    private final SparseArray<PreviewPositionListener> mPositionListenerList = new SparseArray<>();
    /**
     * Preview length in milliseconds: summed or fixed in addDataSource, then replaced by the built
     * video's duration in onPlayerPrepared; seekTo clamps to it.
     */
    private int mDuration;
    private EditDataHandler mDataHandler;
    /**
     * Working cover state built in initData; it reaches the caller only through sureResult.
     */
    private MediaCoverInfo mCoverInfo;
    private PreviewFrameLayout mPlayerContainer;
    private VirtualVideoView mVirtualVideoView;
    private ShortVideoInfoImp mShortVideoInfoImp;
    MenuFragment mMenuFragment;
    private EditDragHandler mDragHandler;
    private CoverTemplateFragment mCoverTemplateFragment;
    private SubtitleNewFragment mSubtitleNewFragment;
    private AnimPaintFragment mAnimPaintFragment;
    private StickerFragment mStickerFragment;
    /**
     * Panel currently shown in a menu container, or null when none is open.
     */
    private BaseFragment mCurrentFragment;
    private CoverModel mCoverModel;
    /**
     * Text overlay selected by clickJudgeText; cleared by exitEdit.
     */
    private WordInfoExt mCurrentExtInfo;
    private StickerInfo mStickerInfo;
    /**
     * Template watermark image path set by applyImp; addDataSource draws it over the full frame
     * for the whole duration.
     */
    private String mShadowPath;
    CoverCallback mCoverCallback;
    /**
     * Preview aspect ratio, 1 until initData sets it; used for the player, the container and the
     * rendered cover.
     */
    private float mAsp = 1;
    private final List<Scene> mScenes = new ArrayList<>();
    private VirtualVideo mVirtualVideo;
    /**
     * Decides whether sureResult hands mCoverInfo or null to the callback; set when a new photo
     * arrives or when onSure starts rendering.
     */
    private boolean mIsChange = false;
    /**
     * Millisecond position restored when returning to video mode; seeded from the saved cover time
     * in init.
     */
    private int mLastPosition = 0;
    /**
     * Lets the first build show the saved photo even outside import mode; cleared once that photo
     * scene has been built.
     */
    private boolean isFirstBuild = false;
    /**
     * Set when the saved cover carries a template, so the first onPlayerPrepared re-applies it
     * through onReBind.
     */
    private boolean bResetTemplate = false;
    /**
     * Marks template text whose font size must be fixed after the next prepare.
     */
    private boolean updateWordExt = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before the root is returned, so every $() lookup below finds its view in
        // this inflated layout.
        mRoot = inflater.inflate(getLayoutId(), container, false);
        initView();
        return mRoot;
    }

    /**
     * Scenes are appended rather than replaced, so a second call would duplicate them. The cover
     * info is loaded into a fresh MediaCoverInfo through setData.
     */
    public void initData(List<Scene> scenes, MediaCoverInfo info, float asp, ShortVideoInfoImp shortVideoInfoImp) {
        mScenes.addAll(scenes);
        mCoverInfo = new MediaCoverInfo();
        mCoverInfo.setData(info);
        mAsp = asp;
        this.mShortVideoInfoImp = shortVideoInfoImp;
    }

    private void initView() {
        // Lets the first addDataSource pick the saved photo.
        isFirstBuild = true;
        mDataHandler = new EditDataHandler(getContext(), null, null);
        mDataHandler.setShortVideoInfo(mShortVideoInfoImp);
        mCoverModel = new CoverModel(mDataHandler);
        // Words in both the handler's list and the saved cover list go through restoreWord.
        RestoreShortVideoHelper helper = new RestoreShortVideoHelper();
        helper.restoreWord(mDataHandler.getWordList());
        helper.restoreWord(mCoverInfo.getWordInfoList());

        // The drag handler is bound to the drag view and border-line view; its frame listener
        // turns edit, delete and tap actions into panel and selection changes.
        mDragHandler = new EditDragHandler(getActivity(), this, null, false);
        mDragHandler.setDragView((EditDragView) $(R.id.drag_word), (DragBorderLineView) $(R.id.dbl_view), null);
        mDragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            //修改、编辑
            @Override
            public void onEdit(boolean isTypeText) {
                // While a panel is open, an edit only reopens the text input, and only if that
                // panel is the text panel; with no panel open, the overlay type decides between
                // the text and sticker panels.
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE && mCurrentFragment != null) {
                    if (mCurrentFragment instanceof SubtitleNewFragment) {
                        mSubtitleNewFragment.showInput();
                    }
                } else {
                    if (isTypeText) {
                        addText();
                    } else {
                        addSticker();
                    }
                }
            }

            @Override
            public void onKeyframe(boolean isTypeText) {
            }

            @Override
            public void onFreshData() {
            }

            @Override
            public void onDelete() {
                // Drag state is saved before the selected item is removed from the handler.
                mDragHandler.onSave();
                if (mCurrentExtInfo != null) {
                    mDataHandler.deleteWordNewInfo(mCurrentExtInfo); //删除文本
                } else if (mStickerInfo != null) {
                    mDataHandler.deleteSticker(mStickerInfo);
                }
                // Rebuilds the preview without the deleted overlay. If a panel is open it is sent
                // back, and a result of 0 closes all panels through onSure(false).
                onRefresh(true);
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
                    int state = mCurrentFragment.onBackPressed();
                    if (state == 0) {
                        onSure(false);
                    }
                }
            }

            @Override
            public void onClickPosition(float x, float y) {
                // While the sticker panel is shown, taps do not change the selection.
                if ($(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE && mCurrentFragment != null) {
                    if (mCurrentFragment instanceof StickerFragment) return;
                }
                clickJudgeText(x, y);
            }
        });
        mPlayerContainer = (PreviewFrameLayout) $(R.id.pfl_video);
        mVirtualVideoView = (VirtualVideoView) $(R.id.vvp_video);
        // Touch and playback listeners are registered before init triggers the first build.
        initVideo();
        init();
    }


    private void replace(int id, Fragment fragment) {
        // commitAllowingStateLoss does not throw when the state is already saved, at the cost of
        // the transaction possibly being lost on restore.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(id, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 恢复数据
     */
    private void restoreData() {
        // Pushes the cover's text, extended text and sticker lists into the handler, which the
        // preview and the hit test read from.
        mDataHandler.setWordList(mCoverInfo.getWordInfoList());//文字
        mDataHandler.setWordNewList(mCoverInfo.getWordInfoExtList());//文字扩展
        mDataHandler.setStickerList(mCoverInfo.getStickerList()); //贴纸
    }

    private void init() {
        // The menu goes into the coverfragment container through the child manager; the other
        // panels go through the parent manager.
        mMenuFragment = MenuFragment.newInstance();
        mMenuFragment.init(this, this);
        replace(R.id.coverfragment, mMenuFragment);

        // Saved template text exists, so the first prepare must run afterPreparedForWordExt.
        updateWordExt = mCoverInfo.getCoverTemplateWordExtList() != null;
        mLastPosition = 0;
        if (mCoverInfo.getCover() != null) {
            // Only a cover taken from the video has a meaningful time; Utils.s2ms brings it to the
            // millisecond scale used by seekTo.
            if (mCoverInfo.isCoverVideo()) {
                mLastPosition = Utils.s2ms(mCoverInfo.getCoverTime());
            }
        }
        CoverTemplateInfo coverTemplateInfo = mCoverInfo.getCoverTemplateInfo();
        bResetTemplate = false;
        // Without a template the lists are restored directly. With one, restoring waits for
        // onReBind after the first prepare, which first strips the old template items.
        if (coverTemplateInfo == null) {
            restoreData();
        } else {
            bResetTemplate = true;
        }
        mPlayerContainer.setAspectRatio(mAsp);
        loadVideo();
        // Posting delays the seek until the container has handled the build and layout queued
        // above.
        mPlayerContainer.post(() -> {
            seekAndScroll(mLastPosition);
        });
    }

    /**
     * 刷新模板
     */
    private void onReBind() {
        // Cleared first, so the loadVideo at the end of the rebind does not start another rebind
        // when the player prepares again.
        bResetTemplate = false;
        CoverTemplateInfo templateInfo = mCoverInfo.getCoverTemplateInfo();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            CoverTemplateResult mResult;

            @Override
            public void onBackground() {
                //解析
                CoverTemplateHelper.parseCoverTemplate(templateInfo);
                // Template text is removed in place; i-- keeps the index on the element that
                // shifted into the freed slot. For example, with [a, T, b], removing T at 1 moves
                // b to 1, i drops to 0, and the next loop step checks b.
                if (mCoverInfo.getWordInfoExtList() != null) {
                    for (int i = 0; i < mCoverInfo.getWordInfoExtList().size(); i++) {
                        WordInfoExt info = mCoverInfo.getWordInfoExtList().get(i);
                        if (info.isCoverTemplate()) {
                            mCoverInfo.getWordInfoExtList().remove(info);
                            i--;
                        }
                    }
                }
                // The saved lists come back from a parcel as separate copies, so template stickers
                // are matched by id.
                List<StickerInfo> templateStickers = mCoverInfo.getCoverTemplateStickerList();
                if (templateStickers != null && mCoverInfo.getStickerList() != null) {
                    for (StickerInfo sticker : templateStickers) {
                        // Walking backwards keeps removals from shifting unvisited entries.
                        for (int i = mCoverInfo.getStickerList().size() - 1; i >= 0; i--) {
                            if (mCoverInfo.getStickerList().get(i).getId() == sticker.getId()) {
                                mCoverInfo.getStickerList().remove(i);
                            }
                        }
                    }
                }
                // The old template text list is cleared before applyImp produces the new one.
                mCoverInfo.clearCoverTemplateWordExtList();
                mResult = applyImp(templateInfo);
            }

            @Override
            public void onEnd() {
                super.onEnd();

                // The new template items join the cover lists and are also recorded as the
                // template lists, so a later clearTemplate or rebind can find them. restoreData
                // then pushes the merged lists into the handler, and loadVideo rebuilds.
                mCoverInfo.getWordInfoExtList().addAll(mResult.getList());
                mCoverInfo.getStickerList().addAll(mResult.getStickerInfos());
                mCoverInfo.setCoverTemplateInfo(templateInfo, mResult.getList(), mResult.getStickerInfos());
                restoreData();
                loadVideo();
            }
        });
    }

    private void initVideo() {
        $(R.id.pfl_video).setOnTouchListener((v, event) -> {
            // A single-finger touch with nothing selected runs the hit test. If the hit test
            // selected something, the second check skips toggling playback. Returning false leaves
            // the event to other handlers.
            if (mCurrentExtInfo == null && mStickerInfo == null) {
                if (event.getPointerCount() == 1) {
                    clickJudgeText(event.getX(), event.getY());
                }
            }

            if (mCurrentExtInfo == null && mStickerInfo == null) {
                play();
            }
            return false;
        });

        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // The built video's real duration replaces the value summed in addDataSource.
                mDuration = Utils.s2ms(mVirtualVideo.getDuration());
                // Resets the menu timeline to 0 after a 100 ms delay.
                mVirtualVideoView.postDelayed(() -> mMenuFragment.appScrollTo(0), 100);
                if (bResetTemplate) {
                    onReBind();
                }
                if (updateWordExt) {
                    afterPreparedForWordExt();
                }
            }

            @Override
            public void onPlayerCompletion() {
            }

            @Override
            public void onGetCurrentPosition(float current) {
                // Runs on every progress tick: the menu picture load is poked, the timeline
                // follows, and all position listeners get the millisecond value.
                mMenuFragment.startLoadPicture(1);
                int position = Utils.s2ms(current);
                mMenuFragment.appScrollTo(position);
                notifyPosition(position);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "onPlayerError: " + what + ">>>" + extra);
                return super.onPlayerError(what, extra);
            }
        });
    }


    /**
     * 隐藏相关的fragment
     */
    private void hideFragment() {
        // Hides the open panel and drops the text, sticker and template panel references, so the
        // next open creates fresh ones; mAnimPaintFragment is left as is.
        FragmentManager mManager = getParentFragmentManager();
        if (mCurrentFragment != null) {
            mManager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        mSubtitleNewFragment = null;
        mStickerFragment = null;
        mCoverTemplateFragment = null;
        mCurrentFragment = null;
        $(R.id.ll_menu_fragment).setVisibility(View.GONE);
    }


    private void changeFragment(BaseFragment fragment) {
        // Shows the panel in the menu container and slides that container in from the bottom.
        if (fragment == null) return;
        changeFragment(R.id.ll_menu_fragment, fragment);
        $(R.id.ll_menu_fragment).setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        $(R.id.ll_menu_fragment).startAnimation(animation);
        mCurrentFragment = fragment;
    }

    /**
     * Hides the previous panel. A panel not yet added is removed and then added into the target
     * container; an added panel is just shown. It is then recorded as current.
     */
    private void changeFragment(int id, BaseFragment fragment) {
        if (fragment == null) return;
        FragmentManager mManager = getParentFragmentManager();
        if (mCurrentFragment != null) {
            mManager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            mManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            mManager.beginTransaction().add(id, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            mManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        mCurrentFragment = fragment;
    }

    /**
     * 添加文字相关事件
     */
    private void addText() {
        // The text panel is created once per open cycle; hideFragment clears it.
        if (mSubtitleNewFragment == null) {
            UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
            mSubtitleNewFragment = SubtitleNewFragment.newInstance(configuration.mResTypeUrl, configuration.subUrl, configuration.fontUrl
                    , configuration.mMinVerSub, true);
            mSubtitleNewFragment.setListener(this);
            mSubtitleNewFragment.setLlText((LinearLayout) $(R.id.ll_menu_fragment), null);
            mSubtitleNewFragment.setDragHandler(mDragHandler);
            if (this instanceof PadCoverRootFragment) {
                mSubtitleNewFragment.setPadCover();
            }
        }
        // An already selected text opens on the style tab.
        if (mCurrentExtInfo != null) {
            mSubtitleNewFragment.setCurrentInfo(mCurrentExtInfo, SubtitleNewFragment.MenuType.STYLE, true);
        }
        // The paint callback is replaced on every open, so paint edits go to this text panel.
        mSubtitleNewFragment.setCallback(info -> changePaintImp(info, mSubtitleNewFragment));
        changeFragment(mSubtitleNewFragment);
    }

    private void changePaintImp(AnimInfo animInfo, ChangePaintListener last) {
        // A new paint panel is created on each request. Picks are forwarded to the panel that
        // opened it; on sure it is removed, and if that caller is a Fragment it is shown again and
        // made current.
        mAnimPaintFragment = AnimPaintFragment.newInstance();
        mAnimPaintFragment.setCallback(new AnimPaintFragment.Callback() {
            @Override
            public void onItem(AnimPaint item) {
                if (last != null) {
                    last.onPaint(item);
                }
            }

            @Override
            public AnimInfo getParent() {
                return animInfo;
            }

            @Override
            public void onSure() {
                if (mAnimPaintFragment != null) {
                    FragmentManager mManager = getParentFragmentManager();
                    if (last instanceof Fragment) {
                        mManager.beginTransaction().remove(mAnimPaintFragment).show((Fragment) last).commitAllowingStateLoss();
                        mCurrentFragment = (BaseFragment) last;
                    } else {
                        mManager.beginTransaction().remove(mAnimPaintFragment).commitAllowingStateLoss();
                    }
                    mAnimPaintFragment = null;
                }
            }
        });
        changeFragment(mAnimPaintFragment);
    }

    private void addSticker() {
        // Unlike text, the sticker panel goes into the templatefragment container, so the menu
        // container's visibility and animation are untouched.
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        if (mStickerFragment == null) {
            mStickerFragment = StickerFragment.newInstance(configuration.mResTypeUrl, configuration.stickerUrl
                    , configuration.mMinVerSub, true);
            mStickerFragment.setListener(this);
            mStickerFragment.setDragHandler(mDragHandler);
            if (this instanceof PadCoverRootFragment) {
                mStickerFragment.setPadCover();
            }
        }
        if (mStickerInfo != null) {
            mStickerFragment.onEditSticker(mStickerInfo);
        }
        changeFragment(R.id.templatefragment, mStickerFragment);
    }

    @Override
    public void onVideoPause() {
        pause();
    }

    @Override
    public void onVideoStart() {
        play();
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
     * Hit test, topmost item first, over items active at the current time. The tap point is
     * rotated by the item's negative angle around the rect centre, then an axis-aligned contains
     * check runs. For example, a tap at the centre of a rect rotated 45° stays at the centre and
     * hits. If nothing is hit, the selection is cleared.
     */
    private void clickJudgeText(float x, float y) {
        ArrayList<WordInfoExt> infoList = mDataHandler.getWordNewList();
        float current = getCurrentPosition();
        for (int i = infoList.size() - 1; i >= 0; i--) {
            WordInfoExt info = infoList.get(i);
            if (info.getStart() <= current && info.getEnd() >= current) {
                RectF rectF = info.getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getAngle(), rectF.centerX(), rectF.centerY());
                float[] dst = new float[2];
                // Text rects are normalised, so the tap is divided by the container size; a tap at
                // (540, 960) in a 1080×1920 container becomes (0.5, 0.5).
                matrix.mapPoints(dst, new float[]{x / mPlayerContainer.getWidth(), y / mPlayerContainer.getHeight()});
                if (rectF.contains(dst[0], dst[1])) {
                    onVideoPause();
                    mCurrentExtInfo = info;
                    mDragHandler.edit(i, 3002);
                    return;
                }
            }
        }
        ArrayList<StickerInfo> stickerList = mDataHandler.getStickerInfo();
        for (int i = stickerList.size() - 1; i >= 0; i--) {
            StickerInfo info = stickerList.get(i);
            if (info.getStart() <= current && info.getEnd() >= current) {
                RectF rectF = info.getRectOriginal();
                Matrix matrix = new Matrix();
                matrix.setRotate(-info.getRotateAngle(), rectF.centerX(), rectF.centerY());
                float[] dst = new float[2];
                // Sticker rects are tested with raw pixel coordinates.
                matrix.mapPoints(dst, new float[]{x, y});
                if (rectF.contains(dst[0], dst[1])) {
                    onVideoPause();
                    mStickerInfo = info;
                    mDragHandler.edit(i, 31);
                    return;
                }
            }
        }
        exitEdit();
    }


    /**
     * Every change rebuilds the whole preview: the VirtualVideo is reused through reset, the view
     * is reset, and content is re-added. A build failure is only printed.
     */
    private void loadVideo() {
        if (mVirtualVideoView == null) return;
        if (mVirtualVideo == null) {
            mVirtualVideo = new VirtualVideo();
        } else {
            mVirtualVideo.reset();
        }
        mVirtualVideoView.reset();
        mVirtualVideoView.setBackgroundColor(Color.BLACK);
        mVirtualVideoView.setPreviewAspectRatio(mAsp);
        mPlayerContainer.setAspectRatio(mAsp);
        addDataSource(mVirtualVideo);
        try {
            mVirtualVideo.build(mVirtualVideoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also used by CoverUtils.getCover in onSure to fill the rendering video with the same
     * content. The photo branch runs in import mode, or on the first build of a saved photo cover,
     * and fixes the length at 3000 ms. Otherwise scene lengths are summed: scenes of 4 s and 6 s
     * give 10000.
     */
    private void addDataSource(VirtualVideo mVirtualVideo) {
        mDuration = 0;
        if (mMenuFragment.isImport() || (isFirstBuild && !mCoverInfo.isCoverVideo() && !TextUtils.isEmpty(mCoverInfo.getPhotoPath()))) {
            isFirstBuild = false;
            Scene mScene = VirtualVideo.createScene();
            try {
                mScene.addMedia(mCoverInfo.getPhotoPath());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            mVirtualVideo.addScene(mScene);
            mDuration = 3 * 1000;
            DataManager.loadPreview(mVirtualVideo, mDataHandler, 0, false);
        } else {
            for (Scene mScene : mScenes) {
                mVirtualVideo.addScene(mScene);
                mDuration += Utils.s2ms(mScene.getDuration());
            }
            mCoverModel.addShortVideoData(mVirtualVideo);
            DataManager.loadPreview(mVirtualVideo, mDataHandler, 0, false);
            AnalyzerManager.getInstance().extraMedia(mScenes, false);
        }
        //水印
        if (mShadowPath != null) {
            try {
                MediaObject bgMediaObject = new MediaObject(mShadowPath);
                bgMediaObject.setShowRectF(new RectF(0, 0, 1, 1));
                bgMediaObject.setTimelineRange(0, Utils.ms2s(mDuration));
                mVirtualVideo.setWatermark(bgMediaObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes template items from the handler, resets the cover, rebinds the handler to the
     * emptied lists, and rebuilds in video mode.
     */
    public void reset() {
        exitEdit();
        clearTemplate();
        mShadowPath = null;
        mCoverInfo.reset();
        mDataHandler.setWordNewList(mCoverInfo.getWordInfoExtList());//文字扩展
        mDataHandler.setStickerList(mCoverInfo.getStickerList()); //贴纸
        mMenuFragment.reset();
        onVideo();
        if (mCoverTemplateFragment != null) {
            mCoverTemplateFragment.reset();
        }
    }

    @Override
    public void notifyPosition(int position) {
        if (mPositionListenerList == null) return;
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            mPositionListenerList.valueAt(i).onGetPosition(position);
        }
    }

    @Override
    public void append(int tag, PreviewPositionListener callback) {
        if (mPositionListenerList != null) {
            // Entries are keyed by tag, so remove finds them by the same key.
            mPositionListenerList.append(tag, callback);
        }
    }

    @Override
    public void remove(int tag) {
        if (mPositionListenerList != null) {
            mPositionListenerList.remove(tag);
        }
    }

    @Override
    public void onAddTextClick() {
        exitEdit();
        addText();
    }

    /**
     * Drag state is saved before the selection is dropped.
     */
    private void exitEdit() {
        mDragHandler.onSave();
        mCurrentExtInfo = null;
        mStickerInfo = null;
    }

    @Override
    public void onAddStickerClick() {
        exitEdit();
        addSticker();
    }

    @Override
    public void onAddTemplateClick() {
        // A new template panel is created on every click.
        exitEdit();
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        mCoverTemplateFragment = CoverTemplateFragment.newInstance(configuration.mResTypeUrl, configuration.getEffectUrl());
        mCoverTemplateFragment.init(this, this);
        changeFragment(R.id.templatefragment, mCoverTemplateFragment);
    }

    @Override
    public MediaCoverInfo getMediaCoverInfo() {
        return mCoverInfo;
    }

    @Override
    public void onVideo() {
        // Returns to the position saved by onPhoto.
        loadVideo();
        seekAndScroll(mLastPosition);
        exitEdit();
    }

    @Override
    public void onPhoto() {
        // Keeps the video position before the build switches to the photo.
        mLastPosition = getCurrentPosition();
        loadVideo();
        seekTo(0);
        exitEdit();
    }

    @Override
    public void onCoverPhotoResult(String path) {
        // An empty path is ignored and leaves mIsChange unchanged.
        if (!TextUtils.isEmpty(path)) {
            mCoverInfo.setPhotoPath(path);
            mIsChange = true;
            loadVideo();
        }
    }

    @Override
    public void changeTheme() {

    }

    /**
     * If a panel is open, it is closed instead of confirming. Otherwise playback pauses and the
     * cover is rendered in the background at the current time, or at 0 in import mode. A null path
     * just closes the dialog.
     */
    public void onSure() {
        //收回菜单
        if (mCoverTemplateFragment != null) {
            onBackPressed();
            return;
        }
        if (mSubtitleNewFragment != null) {
            mSubtitleNewFragment.onBackPressed();
            return;
        }

        if (mStickerFragment != null) {
            mStickerFragment.onBackPressed();
            return;
        }
        mIsChange = true;
        pause();
        SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            String path = null;
            float atTime;

            @Override
            public void onBackground() {
                // Current position in milliseconds is converted to seconds for
                // CoverUtils.getCover.
                atTime = mMenuFragment.isImport() ? 0 : Utils.ms2s(getCurrentPosition());
                path = CoverUtils.getCover(getContext(), mAsp, atTime, video -> addDataSource(video));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                SysAlertDialog.cancelLoadingDialog();
                if (path != null) {
                    onShotSuccess(path, atTime);
                }
            }
        });
    }

    /**
     * The paint panel goes back first, then the template panel; -1 means the press was consumed.
     */
    @Override
    public int onBackPressed() {
        if (mAnimPaintFragment != null) {
            mAnimPaintFragment.onBackPressed();
            return -1;
        }
        if (mCoverTemplateFragment != null) {
            mCoverTemplateFragment.onBackPressed();
            return -1;
        }
        return super.onBackPressed();
    }

    /**
     * 封面获取
     *
     * @param path   图片
     * @param atTime 时间
     */
    private void onShotSuccess(String path, float atTime) {
        if (TextUtils.isEmpty(path)) {
            mCoverInfo.setCover(null);
        } else {
            CaptionLiteObject cover = new CaptionLiteObject(null, path);
            cover.setShowRectF(new RectF(0, 0, 1, 1));
            cover.setTimelineRange(0, EditValueUtils.COVER_TIME);
            mCoverInfo.setCover(cover);
            mCoverInfo.setCoverVideo(!mMenuFragment.isImport(), atTime);
            mCoverInfo.setChange(true);
        }
        sureResult();
    }

    /**
     * An open template panel is closed and nothing is reported. Otherwise the handler's current
     * lists are copied into the cover and passed on, or null is passed when nothing changed.
     */
    private void sureResult() {
        if (mCoverTemplateFragment != null) {
            mCoverTemplateFragment.onBackPressed();
            return;
        }
        if (mIsChange) {
            mCoverInfo.setWordInfoList(mDataHandler.getWordList());
            mCoverInfo.setWordInfoExtList(mDataHandler.getWordNewList());
            mCoverInfo.setStickerInfos(mDataHandler.getStickerInfo());
            if (mCoverCallback != null) {
                mCoverCallback.onSure(mCoverInfo);
            }
        } else if (mCoverCallback != null) {
            mCoverCallback.onSure(null);
        }
    }

    public void setCoverCallback(CoverCallback mCoverCallback) {
        this.mCoverCallback = mCoverCallback;
    }

    public void setCropPhoto(String path) {
        if (mMenuFragment != null) {
            mMenuFragment.setCropPhoto(path);
        }
    }

    /**
     * Toggles playback.
     */
    private void play() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    private void start() {
        if (mVirtualVideoView == null) {
            return;
        }
        // Within 100 ms of the end, playback restarts from 0. For example, duration 10000 and
        // position 9950 give a gap of 50, so it seeks to 0.
        if (Math.abs(getCurrentPosition() - mDuration) < 100) {
            seekAndScroll(0);
        }
        mVirtualVideoView.start();
    }

    private void pause() {
        if (mVirtualVideoView == null) {
            return;
        }
        mVirtualVideoView.pause();
    }

    private void stop() {
        if (mVirtualVideoView == null || mVirtualVideo == null) {
            return;
        }
        mVirtualVideoView.stop();
    }

    @Override
    public boolean isPlaying() {
        return mVirtualVideoView != null && mVirtualVideoView.isPlaying();
    }

    private void seekAndScroll(int position) {
        // Only the lower bound is clamped here; seekTo also clamps to mDuration before the
        // timeline scrolls.
        position = Math.max(0, position);
        seekTo(position);
        mMenuFragment.appScrollTo(position);
    }


    @Override
    public void seekTo(int position) {
        // Clamped to [0, mDuration]: 12000 with duration 10000 seeks to 10000, and -5 seeks to 0.
        position = Math.max(0, Math.min(position, mDuration));
        if (mVirtualVideoView != null) {
            mVirtualVideoView.seekTo(Utils.ms2s(position));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public void onDestroy() {
        // Playback stops before cleanup. The references are nulled so later play, pause or
        // position calls take their null-guard paths.
        super.onDestroy();
        stop();
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
            mVirtualVideoView = null;
        }
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
        WeakDataHolder.getInstance().clear();
    }

    @Override
    public EditDataHandler getParamHandler() {
        return mDataHandler;
    }

    @Override
    public void onSure(boolean isPreview) {
        // Closes panels, clears the selection and rebuilds with the edits made.
        hideFragment();
        exitEdit();
        loadVideo();
    }

    @Override
    public void onRefresh(boolean isPreview) {
        loadVideo();
    }

    @Override
    public List<Scene> getSceneList() {
        return mScenes;
    }

    @Override
    public List<CollageInfo> getCollageList() {
        return null;
    }

    @Override
    public FrameLayout getContainer() {
        return (FrameLayout) $(R.id.linear_container);
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    /**
     * These index, scene and transition queries return fixed neutral values and change no state.
     */
    @Override
    public int[] getIndexTime() {
        return new int[0];
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public void setAsp(float value) {

    }

    @Override
    public void onSelectData(int index) {

    }

    @Override
    public void freshDataGroup() {

    }

    @Override
    public boolean isNoPreview() {
        return false;
    }

    @Override
    public boolean isCanAdd(int index) {
        return true;
    }

    @Override
    public void onEditSelectData(int index) {

    }

    @Override
    public void onOriginalMixFactor() {

    }

    @Override
    public void onChangeEffectFilter() {

    }

    @Override
    public void onKadian() {

    }

    @Override
    public void onPreview(int begin, int end, int duration) {

    }

    @Override
    public int getCurrentPosition() {
        // After onDestroy the view is null and the position reads as 0.
        if (mVirtualVideoView != null) {
            return Utils.s2ms(mVirtualVideoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public void onSeekTo(int position, boolean start) {
        seekTo(position);
    }

    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        if (mPositionListenerList != null) {
            // Keyed by hashCode, so unregister must pass a listener with the same hash.
            mPositionListenerList.append(listener.hashCode(), listener);
        }
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        if (mPositionListenerList != null) {
            mPositionListenerList.remove(listener.hashCode());
        }
    }

    @Override
    public int getSceneNum() {
        return 0;
    }

    @Override
    public boolean onFreeze(EffectInfo info, String text, boolean bFreeze) {
        return false;
    }

    @Override
    public void onEffect(EffectInfo info, String text, int effect) {

    }

    @Override
    public int getTransitionIndex() {
        return 0;
    }

    @Override
    public void updateName(int index, String name) {

    }

    @Override
    public CoverCallback getCoverListener() {
        return mCoverCallback;
    }

    @Override
    public void enabledHsvTime(boolean enabled) {

    }

    @Override
    public void addMedia(String path) {

    }

    @Override
    public boolean isBind() {
        return false;
    }

    @Override
    public void onSpeed(boolean isVideo, int[] param) {

    }

    @Override
    public void onTransition(ArrayList<Transition> list) {

    }

    /**
     * 清除模板信息
     */
    private void clearTemplate() {
        List<WordInfoExt> coverTemplateWordExtList = mCoverInfo.getCoverTemplateWordExtList();
        if (coverTemplateWordExtList != null) {
            for (int i = 0, len = coverTemplateWordExtList.size(); i < len; i++) {
                WordInfoExt wordInfoExt = coverTemplateWordExtList.get(i);
                mDataHandler.deleteWordNewInfo(wordInfoExt);
            }
        }
        List<StickerInfo> coverTemplateStickerList = mCoverInfo.getCoverTemplateStickerList();
        if (coverTemplateStickerList != null) {
            for (int i = 0, len = coverTemplateStickerList.size(); i < len; i++) {
                StickerInfo wordInfoExt = coverTemplateStickerList.get(i);
                mDataHandler.deleteSticker(wordInfoExt);
            }
        }
    }

    /**
     * A null template deletes the watermark file, records an empty template and rebuilds right
     * away. Otherwise the template is applied in the background, and onEnd adds its items to the
     * handler and records them as the template lists.
     */
    @Override
    public void apply(CoverTemplateInfo info) {
        exitEdit();
        if (info == null) {
            FileUtils.deleteAll(mShadowPath);
            mShadowPath = null;
        }
        clearTemplate();
        if (info == null) {
            mCoverInfo.setCoverTemplateInfo(null, new ArrayList<>(), new ArrayList<>());
            loadVideo();
            return;
        }

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            final List<WordInfoExt> list = new ArrayList<>();
            final List<StickerInfo> listSticker = new ArrayList<>();

            @Override
            public void onBackground() {
                CoverTemplateResult result = applyImp(info);

                list.addAll(result.getList());
                listSticker.addAll(result.getStickerInfos());
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (list.size() > 0) {
                    mDataHandler.addWordNewInfoList(list);
                }
                if (listSticker.size() > 0) {
                    mDataHandler.addStickerList(listSticker);
                }
                mCoverInfo.setCoverTemplateInfo(info, list, listSticker);
                loadVideo();
            }
        });
    }

    /**
     * Lays out the template using the preview's pixel size and duration. It also stores the
     * watermark path and arms updateWordExt, so the next prepare fixes font sizes. Both callers
     * run it on a background thread.
     */
    private CoverTemplateResult applyImp(final CoverTemplateInfo mTemplate) {
        CoverTemplateResult result = CoverHelper.apply(mAsp, getDuration(), mVirtualVideo, mVirtualVideoView, mTemplate, getContainer().getWidth(), getContainer().getHeight());
        mShadowPath = result.getShadowPath();
        updateWordExt = true;
        return result;
    }

    private void afterPreparedForWordExt() {
        // Cleared before the fix, so it runs once per template application.
        updateWordExt = false;
        CoverHelper.fixFontSize(mCoverInfo);
    }

    @Override
    public CoverTemplateInfo getCover() {
        return mCoverInfo.getCoverTemplateInfo();
    }

    /**
     * The layout must contain every id looked up here, including drag_word, dbl_view, pfl_video,
     * vvp_video, ll_menu_fragment, coverfragment, templatefragment and linear_container.
     */
    abstract int getLayoutId();
}
