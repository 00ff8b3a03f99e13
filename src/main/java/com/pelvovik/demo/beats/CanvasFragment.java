/*
 * Lets the user replace the current scene's background with a solid color, a picture, or a blurred
 * copy of the scene's first media, and can copy that choice to every scene. The state lives in two
 * places: the Scene's own background, and the ExtSceneParam stored as the scene's tag, which
 * records the color, picture path and blur level. resetData reads both back into the color strip,
 * picture list and blur bar whenever a submenu opens. Each change pauses playback through the host
 * listener, changes the scene, then pushes it with updateScene. The host activity must implement
 * BackgroundListener, because onAttach casts to it.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.demo.beats.listener.BackgroundListener;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class CanvasFragment extends BaseFragment {

    /**
     * Message code the handler uses to hide the loading view once the background list has arrived.
     */
    private static final int LOADING_SUCCESS = 23;

    public static CanvasFragment newInstance() {
        return new CanvasFragment();
    }

    /**
     * Host activity, cast in onAttach; it supplies the current scene, the scene list, the player
     * and the container size.
     */
    private BackgroundListener mListener;
    /**
     * Open submenu: -1 is the top menu, 0 color, 1 picture style, 2 blur; set by showMenu and read
     * by the apply-all button.
     */
    private int mMode = -1;
    private LinearLayout mLlMenu;
    private ImageView mBtnSure;
    private TextView mBtnApplyAll;

    private SortModelEx mSortModel;
    private CustomLoadingView mLoadingView;

    /*颜色*/
    private LinearLayout mLlColor;
    private HorizontalScrollView mHsvColor;
    private ColorDragView mCdsColor;

    /*画布*/
    private RelativeLayout mRlStyle;
    private RecyclerView mRvStyle;
    private ImageAdapter mImgAdapter;
    /**
     * Entries shown by mImgAdapter: slot 0 is the none entry, slot 1 opens the album, and slot 2
     * may hold one local file whose URL starts with "/", ahead of the downloaded items.
     */
    private ArrayList<ImageBean> mImageList = new ArrayList<>();

    private ActivityResultLauncher<SelectMediaContract.IParam> mAlbumLauncher;

    /*滤镜*/
    private LinearLayout mLlBlur;
    private ExtSeekBar2 mSbBlur;
    /**
     * Blurred copy of the scene's first media used as background; while null, the next blur change
     * has to build it first.
     */
    private MediaObject mBlurMedia;

    private Scene mScene;
    /**
     * Tag of mScene holding the saved color, picture path and blur value; mutated in place, so
     * writes here change the scene's record.
     */
    private ExtSceneParam mParam;
    /**
     * First media of the current scene, the source every blur background is made from.
     */
    private MediaObject mMediaObject;

    /**
     * Hides the loading view on LOADING_SUCCESS; set to null in onDestroy, and loadData checks for
     * that.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == LOADING_SUCCESS) {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    /**
     * Reloads the current scene from the host and syncs the controls with its saved param. Does
     * nothing until initView has created mBtnApplyAll and a listener is attached. A scene without
     * a param tag gets a fresh one attached, so later code can write to mParam without null
     * checks.
     */
    public void resetData() {
        if (mBtnApplyAll == null || mListener == null) return;

        mScene = mListener.getScene();
        // Dropping the blur copy forces the next blur change to rebuild it from the possibly
        // different scene.
        mBlurMedia = null;
        if (mScene == null) return;

        // Relies on the scene having at least one media; get(0) throws on an empty list.
        mMediaObject = mScene.getAllMedia().get(0);

        Object tag = mScene.getTag();
        if (tag instanceof ExtSceneParam) {
            mParam = (ExtSceneParam) tag;
        } else {
            mParam = new ExtSceneParam();
            mScene.setTag(mParam);
        }

        if (mScene == null || mParam == null) return;

        mCdsColor.setShowSelect(true);
        // Maps the stored 0..1 blur onto the bar, e.g. 0.3 with a max of 100 gives progress 30;
        // posted to the bar's message queue rather than set at once.
        mSbBlur.post(() -> mSbBlur.setProgress((int) (mParam.getBgBlur() * mSbBlur.getMax())));
        // The returned value is used as the horizontal scroll offset that brings the chosen color
        // into view.
        int menuColor = mCdsColor.setSelectColor(mParam.getColor());
        mHsvColor.smoothScrollTo(menuColor, 0);

        // The list is filled asynchronously by loadData; until then the picture selection is
        // skipped, and onData calls resetData again.
        if (mImageList.size() <= 0) return;

        String currentPath = mParam.getBgPath();
        // No picture saved: any local entry in slot 2 is dropped and the none entry is checked.
        if (TextUtils.isEmpty(currentPath)) {
            if (mImageList.size() > 2) {
                if (mImageList.get(2).getFileUrl().startsWith("/")) {
                    mImageList.remove(2);
                    mImgAdapter.addAll(mImageList, 0);
                }
            }
            mImgAdapter.setChecked(0);
            mRvStyle.scrollToPosition(0);
        } else {
            int currentPos = 0;
            currentPos = mImgAdapter.setCheck(currentPath);

            if (mImageList.size() > 2) {
                // Position 0 is treated as not found: the saved path becomes the local entry in
                // slot 2, replacing an existing local entry or being inserted ahead of the
                // downloads.
                if (currentPos == 0) {
                    // not in the list yet: the local image takes slot 2
                    ImageBean ib = new ImageBean(currentPath, currentPath);
                    ib.setLocalPath(currentPath);
                    if (mImageList.get(2).getFileUrl().startsWith("/"))
                        mImageList.set(2, ib);
                    else
                        mImageList.add(2, ib);
                    currentPos = 2;
                } else if (currentPos > 2) {
                    if (mImageList.get(2).getFileUrl().startsWith("/")) {
                        mImageList.remove(2);
                        currentPos -= 1;
                    }
                }
            } else {
                // Only the two fixed entries exist, so appending puts the path in slot 2.
                ImageBean ib = new ImageBean(currentPath, currentPath);
                ib.setLocalPath(currentPath);
                mImageList.add(ib);
                currentPos = mImageList.size() - 1;
            }
            // Rebinds the adapter with the edited list and checks currentPos.
            mImgAdapter.addAll(mImageList, currentPos);
            mRvStyle.scrollToPosition(currentPos);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (BackgroundListener) context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_canvas;
    }

    @Override
    public void onDestroy() {
        // Stops adapter downloads, drops pending loading messages and releases the sort model;
        // with mHandler null, a late onData hides the loading view directly.
        super.onDestroy();
        if (mImgAdapter != null) {
            mImgAdapter.closeDown();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mSortModel != null) {
            mSortModel.recycle();
        }
    }

    @Override
    public void initView(View v) {
        // Album result: the first picked path becomes the local entry in slot 2 and the scene
        // background, filling the frame with audio muted; the param records that path with blur
        // off and the color reset to white.
        mAlbumLauncher = registerForActivityResult(new SelectMediaContract(), result -> {
            if (result != null && result.size() > 0) {
                String path = result.get(0);

                ImageBean ib = new ImageBean(path, path);
                ib.setLocalPath(path);
                if (mImageList.size() > 2 && mImageList.get(2).getFileUrl().startsWith("/"))
                    mImageList.set(2, ib);
                else
                    mImageList.add(2, ib);
                mImgAdapter.addAll(mImageList, 2);
                try {
                    MediaObject object = new MediaObject(getContext(), path);
                    object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    object.setAudioMute(true);
                    mScene.setBackground(object);

                    mParam.setBgBlur(-1);
                    mParam.setBgPath(path);
                    mParam.setColor(Color.WHITE);
                    mListener.getVirtualVideo().updateScene(mScene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                onPrompt();
            }
        });
        // Order matters: initView creates mBtnApplyAll, which resetData checks, and the loading
        // view used by loadData inside initMenu; showMenu(-1) then shows the top menu.
        initView();
        initMenu();
        showMenu(-1);
    }

    private void initMenu() {
        mLlMenu = $(R.id.llMenu);

        mLlColor = $(R.id.ll_color);
        mRlStyle = $(R.id.rl_style);
        mLlBlur = $(R.id.ll_blur);//滤镜

        $(R.id.btnCanvasColor).setOnClickListener(v -> {
            showMenu(0);
        });

        $(R.id.btnCanvasStyle).setOnClickListener(v -> {
            showMenu(1);
        });

        $(R.id.btnCanvasBlurry).setOnClickListener(v -> {
            showMenu(2);
        });

        mHsvColor = $(R.id.hsv_color);
        mCdsColor = $(R.id.color);
        // Picking a color drops any blur copy and clears the picture path, so the color is the
        // only background recorded.
        mCdsColor.setColorChangedListener((color, position) -> {
            mListener.onVideoPause();
            mBlurMedia = null;
            mScene.setBackground(color);
            mParam.setBgBlur(-1);
            mParam.setBgPath(null);
            mParam.setColor(color);
            mListener.getVirtualVideo().updateScene(mScene);
            onPrompt();
        });

        mRvStyle = $(R.id.rv_style);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        mRvStyle.setLayoutManager(manager);

        mImgAdapter = new ImageAdapter(getContext(), Glide.with(this));
        mImgAdapter.setEnableRepeatClick(true);
        // Slot 0 clears the background, slot 1 launches the album picker, and any other slot
        // applies that item's downloaded file.
        mImgAdapter.setOnItemClickListener((OnItemClickListener<ImageBean>) (position, item) -> {
            mListener.onVideoPause();
            switch (position) {
                case 0:
                    mScene.setBackground(null);//清空画布
                    mParam.setBgBlur(-1);
                    mParam.setBgPath(null);
                    mParam.setColor(Color.WHITE);
                    mListener.getVirtualVideo().updateScene(mScene);
                    break;
                case 1:
                    mAlbumLauncher.launch(new SelectMediaContract.IParam(2, 1));
                    break;
                default:
                    //添加到下载列表
                    if (!FileUtils.isExist(item.getLocalPath())) {
                        mImgAdapter.startDown(position);
                        return;
                    }

                    try {
                        MediaObject object = new MediaObject(getContext(), item.getLocalPath());
                        object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        mScene.setBackground(object);

                        mParam.setBgBlur(-1);
                        mParam.setColor(Color.WHITE);
                        mParam.setBgPath(object.getMediaPath());

                        mListener.getVirtualVideo().updateScene(mScene);
                        onPrompt();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
        mRvStyle.setAdapter(mImgAdapter);
        loadData();

        mSbBlur = $(R.id.sb_blur);
        // Blur off: the background is removed, and the bar is reset in code, so onProgressChanged
        // sees fromUser false and builds nothing.
        $(R.id.btn_blur_none).setOnClickListener(v -> {
            mBlurMedia = null;

            mParam.setBgBlur(-1);
            mScene.setBackground(mBlurMedia);
            mListener.getVirtualVideo().updateScene(mScene);
            mSbBlur.setProgress(0);
        });

        mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // canUpdate is false while the blur copy is being built, and time is when it was
            // built; drag changes within 500 ms after that are skipped.
            boolean canUpdate = true;
            long time = 0L;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Assumes a max of 100, e.g. progress 40 gives 0.4.
                float value = progress / 100f;
                try {
                    // The first change builds the blurred copy of the main media at the container
                    // size and pushes the scene; later changes only retune the filter value and
                    // record it.
                    if (mBlurMedia == null) {
                        canUpdate = false;

                        mBlurMedia = new MediaObject(getContext(), mMediaObject.getMediaPath());
                        mScene.setBackground(mBlurMedia);
                        Utils.backgroundBlur(mMediaObject, mBlurMedia, value,
                                mListener.getContainer().getWidth(), mListener.getContainer().getHeight(), false);

                        mListener.getVirtualVideo().updateScene(mScene);

                        time = System.currentTimeMillis();
                        canUpdate = true;
                    } else if (canUpdate && (System.currentTimeMillis() - time) > 500) {
                        mBlurMedia.changeFilter(65548, value);
                        mParam.setBgBlur(value);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mListener.onVideoPause();
                onPrompt();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Uses the bar's real max, e.g. 75 of 100 gives 0.75; the param also gets a null
                // path and white color, so the blur is the saved background.
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                try {
                    if (mBlurMedia == null) {
                        canUpdate = false;

                        mBlurMedia = new MediaObject(getContext(), mMediaObject.getMediaPath());
                        mScene.setBackground(mBlurMedia);
                        mParam.setBgBlur(value);
                        mParam.setBgPath(null);
                        mParam.setColor(Color.WHITE);

                        Utils.backgroundBlur(mMediaObject, mBlurMedia, value,
                                mListener.getContainer().getWidth(), mListener.getContainer().getHeight(), false);

                        mListener.getVirtualVideo().updateScene(mScene);
                        time = System.currentTimeMillis();
                        canUpdate = true;
                    } else {
                        mBlurMedia.changeFilter(65548, value);
                        mParam.setBgBlur(value);
                        mParam.setBgPath(null);
                        mParam.setColor(Color.WHITE);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        mBtnSure = $(R.id.btnSure);
        mBtnSure.setOnClickListener(v -> onBackPressed());

        mBtnApplyAll = $(R.id.btnApplyAll);
        // Copies the open submenu's choice to every scene in the host list, creating a param tag
        // where one is missing. Color mode takes the current scene's color. Picture mode shares
        // the current background object across all scenes, or clears every background when there
        // is none. Blur mode builds a separate blurred copy from each scene's own first media. At
        // the top menu nothing is applied, but the toast still shows.
        mBtnApplyAll.setOnClickListener(v -> {
            //应用到全部
            mListener.onVideoPause();
            List<Scene> sceneList = mListener.getSceneList();
            if (mMode == 0) {
                //颜色
                int color = mScene.getBackgroundColor();
                for (Scene item : sceneList) {
                    ExtSceneParam param;
                    Object tag = item.getTag();
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                    } else {
                        param = new ExtSceneParam();
                        item.setTag(param);
                    }

                    param.setBgBlur(-1);
                    param.setBgPath(null);
                    param.setColor(color);
                    item.setBackground(color);
                    mListener.getVirtualVideo().updateScene(item);
                }
            } else if (mMode == 1) {
                //画布应用
                MediaObject mediaObject = mScene.getBackground();
                if (mediaObject != null) {
                    mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    for (Scene item : sceneList) {
                        ExtSceneParam param;
                        Object tag = item.getTag();
                        if (tag instanceof ExtSceneParam) {
                            param = (ExtSceneParam) tag;
                        } else {
                            param = new ExtSceneParam();
                            item.setTag(param);
                        }
                        param.setBgPath(mediaObject.getMediaPath());
                        item.setBackground(mediaObject);
                        mListener.getVirtualVideo().updateScene(item);
                    }
                } else {
                    for (Scene item : sceneList) {
                        ExtSceneParam param;
                        Object tag = item.getTag();
                        if (tag instanceof ExtSceneParam) {
                            param = (ExtSceneParam) tag;
                        } else {
                            param = new ExtSceneParam();
                            item.setTag(param);
                        }
                        item.setBackground(null);
                        param.setBgBlur(-1);
                        param.setBgPath(null);
                        param.setColor(Color.WHITE);
                        mListener.getVirtualVideo().updateScene(item);
                    }
                }
            } else if (mMode == 2) {
                //应用滤镜
                float value = mSbBlur.getProgress() * 1.0f / mSbBlur.getMax();
                for (Scene item : sceneList) {
                    ExtSceneParam param;
                    Object tag = item.getTag();
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                    } else {
                        param = new ExtSceneParam();
                        item.setTag(param);
                    }

                    param.setBgBlur(value);

                    try {
                        // Each scene is blurred from its own first media, with the bar's value and
                        // the container size.
                        MediaObject mediaObject = item.getAllMedia().get(0);
                        MediaObject blurObject = new MediaObject(getContext(), mediaObject.getMediaPath());

                        Utils.backgroundBlur(mediaObject, blurObject, param.getBgBlur(),
                                mListener.getContainer().getWidth(), mListener.getContainer().getHeight());

                        item.setBackground(blurObject);
                        mListener.getVirtualVideo().updateScene(item);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            //提示已应用到全部
            onToast(getString(R.string.set_to_all));
        });

        mLoadingView = $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retry requests the background list again; returns false when no model exists
                // yet.
                if (mSortModel != null) {
                    mSortModel.getBackgroundData("0");
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    /**
     * Opens submenu 0, 1 or 2, or the top menu for any other value, after syncing the controls
     * with resetData. Without a scene, param or main media, the mode falls back to -1 and
     * visibility is left as it was. Sure and apply-all are shown only inside a submenu.
     */
    private void showMenu(int type) {
        mMode = type;
        resetData();
        if (mScene == null || mParam == null || mMediaObject == null) {
            mMode = -1;
            return;
        }

        mLlColor.setVisibility(View.GONE);
        mRlStyle.setVisibility(View.GONE);
        mLlBlur.setVisibility(View.GONE);
        mLlMenu.setVisibility(View.GONE);

        mBtnSure.setVisibility(View.VISIBLE);
        mBtnApplyAll.setVisibility(View.VISIBLE);
        if (mMode == 0) {
            mLlColor.setVisibility(View.VISIBLE);
        } else if (mMode == 1) {
            mRlStyle.setVisibility(View.VISIBLE);
        } else if (mMode == 2) {
            mLlBlur.setVisibility(View.VISIBLE);
        } else {
            mLlMenu.setVisibility(View.VISIBLE);
            mBtnSure.setVisibility(View.GONE);
            mBtnApplyAll.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the model that fetches the background style list, then requests it. On data the list
     * is rebuilt as the none and album entries plus the fetched items. Only two entries means
     * nothing came back, which is shown as an error. Otherwise the selection is synced and the
     * loading view is hidden 500 ms later.
     */
    private void loadData() {
        UIConfiguration mConfig = SdkEntry.getSdkService().getUIConfig();
        mSortModel = new SortModelEx(getContext(), mConfig.mResTypeUrl, mConfig.backgroundUrl,
                "bg_style",
                new SortModel.DataCallBack() {
                    @Override
                    public void onFailed(String msg) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.loadError(msg);
                    }

                    @Override
                    public void onData(List data, String version) {
                        if (mImageList == null) {
                            mImageList = new ArrayList<>();
                        } else {
                            mImageList.clear();
                        }
                        mImageList.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.none_gray, R.drawable.none_gray));
                        mImageList.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.bg_style_local, R.drawable.bg_style_local));
                        mImageList.addAll(data);
                        mImgAdapter.addAll(mImageList, 0);

                        if (mImageList.size() <= 2) {
                            onFailed(getString(R.string.data_null));
                        } else {
                            resetData();
                            if (mHandler == null) {
                                mLoadingView.setVisibility(View.GONE);
                            } else {
                                mHandler.removeMessages(LOADING_SUCCESS);
                                mHandler.sendEmptyMessageDelayed(LOADING_SUCCESS, 500);
                            }
                        }
                    }
                });

        mSortModel.getBackgroundData("0");
        // The loading view is left visible only while the style submenu is open.
        if (mMode != 1) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void onPrompt() {
        // Clears the first-time flag before showing the canvas hint.
        if (AppConfiguration.isCanvasCover()) {
            AppConfiguration.setIsFirstCanvasCover(false);
            onToast(getString(R.string.prompt_canvas));
        }
    }

    private void onToast(String msg) {
        SysAlertDialog.showAutoHideDialog(getContext(), "", msg, Toast.LENGTH_SHORT);
    }

    @Override
    public int onBackPressed() {
        // Leaves a submenu for the top menu; both paths return -1.
        if (mMode != -1) {
            showMenu(-1);
            return -1;
        }
        return -1;
    }
}
