/*
 * A sticker panel for a video editor. It loads sticker categories from two URLs into a horizontal
 * category strip and a ViewPager2 of sticker pages, and turns a chosen sticker, or an image picked
 * from the album, into a StickerInfo on the editor timeline. A page click or a download broadcast
 * goes through onStyleItem into startEdit. startEdit creates or updates the StickerInfo through
 * the listener's param handler, then addSticker and bindLiteList export it onto the editor video.
 * The strip and the pager are kept in step through the shared fields mCurFragmentItem, mCurrentID,
 * mCheckID and mCheckPosition. onBackPressed ends a session, deletes a new sticker that never got
 * a downloaded style, and clears the edit flags for the next session.
 */
package com.pelvovik.fragment.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.Log;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.io.File;
import java.util.ArrayList;

public class StickerFragment extends BaseFragment {
    /**
     * Bundle keys that newInstance writes and onAttach reads back.
     */
    private static final String TYPE_URL = "param_type_url";
    private static final String DATA_URL = "param_data_url";
    private static final String MIN_VER = "param_min_ver";
    private static final String MODE_COVER = "mode_cover";
    public static final String STICKER_IMAGE = "sticker_image";
    private String mTypeUrl;
    private String mDataUrl;
    private int mMinVer;
    /**
     * Set only by setPadCover; together with isPad it hides the bottom menu in onCreateView.
     */
    private boolean isPadCover = false;

    /**
     * isCover is stored under MODE_COVER; onAttach then skips casting the host context to the
     * listener, so cover mode needs setListener.
     */
    public static StickerFragment newInstance(String mTypeUrl, String mDataUrl, int mMinVer, boolean isCover) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_URL, mTypeUrl);
        args.putString(DATA_URL, mDataUrl);
        args.putInt(MIN_VER, mMinVer);
        args.putBoolean(MODE_COVER, isCover);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Category list; its indexes match both the strip positions and the pager pages.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    /**
     * Index of the shown category page; initPager clamps a negative value to 0.
     */
    private int mCurFragmentItem = 0;
    private String mCheckID;
    /**
     * Position of the chosen sticker within the current page; -1 means no item is selected.
     */
    private int mCheckPosition;
    private SortModelEx mStickerModel;
    private SortAdapter mSortAdapter;
    private EditDataPageAdapter mPageAdapter;

    private RecyclerView mRvStickerSort;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private CustomLoadingView mLoadingView;
    private VideoHandlerListener mListener;
    /**
     * Passed to EditDataPageAdapter; onCreateView sets it to 5 on pad layouts and 4 otherwise.
     */
    private int count = 4;
    private String mCurrentID;
    /**
     * Set by onEditSticker and cleared when startEdit builds a new StickerInfo; while false, the
     * new sticker gets a default disf and onBackPressed may delete it.
     */
    private boolean mEdit = false;//是否编辑
    /**
     * Becomes true once a downloaded style is applied, so onBackPressed keeps the sticker.
     */
    private boolean mIsAddSuccess = false;
    /**
     * Set by onEditSticker and reset by onBackPressed; while true, startEdit never creates a new
     * StickerInfo, not even on pad.
     */
    private boolean mIsEdit = false;
    private EditDragHandler mDragHandler;
    private boolean isPad = false;
    private StickerInfo mCurrentInfo; //当前添加的贴纸
    private boolean isCoverSticker = false;
    /**
     * Index passed to mDragHandler.edit; from -1 the first add in a session makes it 0, and hosts
     * can overwrite it through setStickerSize.
     */
    private int stickerSize = -1;
    /**
     * Lets stickerSize advance only once per add session; setIsAdd re-arms it.
     */
    private boolean isAdd = true;
    /**
     * Makes updateSticker run at most once per edit session; onBackPressed resets it.
     */
    private boolean isRevise = false;
    /**
     * Keeps restoreSelect from running twice in one session; onBackPressed clears it.
     */
    private boolean isRestoreSelect = false;

    /**
     * Needed in cover mode, because onAttach then leaves mListener unset.
     */
    public void setListener(VideoHandlerListener listener) {
        this.mListener = listener;
    }


    //封页中添加镜头
    public void setPadCover() {
        this.isPadCover = true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTypeUrl = bundle.getString(TYPE_URL);
            mDataUrl = bundle.getString(DATA_URL);
            mMinVer = bundle.getInt(MIN_VER);
            isCoverSticker = bundle.getBoolean(MODE_COVER);
            // Outside cover mode the host must implement VideoHandlerListener, or the cast throws
            // ClassCastException; it replaces any listener set earlier.
            if (!isCoverSticker)
                mListener = (VideoHandlerListener) context;
        }
    }

    /**
     * When set, album picks go to this listener instead of becoming stickers.
     */
    private ClickListener clickListener;
    private ActivityResultLauncher<SelectMediaContract.IParam> mAlbumLancher;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The assignment inside the condition stores the pad flag for later layout and selection
        // logic.
        if (isPad = SdkEntry.getSdkService().getUIConfig().isPad()) {
            count = 5;
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_sticker, container, false);
        } else {
            count = 4;
            mRoot = inflater.inflate(R.layout.fragment_edit_sticker, container, false);
        }

        // Null or empty picker results are ignored, and only the first path is used.
        mAlbumLancher = registerForActivityResult(new SelectMediaContract(), list -> {
            if (list != null && list.size() > 0) {
                if (clickListener != null) {
                    clickListener.onClipImafe(list.get(0));
                } else {
                    // Without a cover listener, the picked path becomes a sticker 100 ms later
                    // through albumSticker.
                    mRoot.postDelayed(() -> albumSticker(list.get(0)), 100L);
                }
            }
        });

        // The none entry opens the album picker so a local image can be used as a sticker.
        $(R.id.sort_none).setOnClickListener(v -> onLocalSticker());

        // Confirming runs the same teardown as going back.
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_sticker);


        // initView must come first, because init uses the views it looks up.
        initView();
        init();
        if (isPad && isPadCover) {
            //封页中需要隐藏底部工具条
            $(R.id.menu_bottom).setVisibility(View.GONE);
        }
        return mRoot;
    }


    /**
     * 使用本地贴纸
     */
    private void onLocalSticker() {
        mAlbumLancher.launch(new SelectMediaContract.IParam(2, false));
    }

    /**
     * 相册贴纸
     *
     * @param src
     */
    public void albumSticker(String src) {
        // The image becomes a StyleInfo under the special path and is added to the shared style
        // list, so that addSticker's getStyleInfo lookup can find it; if InvalidArgumentException
        // is thrown, the rest of these steps are skipped.
        try {
            MediaObject object = new MediaObject(getContext(), src);
            File file = new File(PathUtils.getRdSpecialPath());
            StyleInfo info = StickerUtils.getInstance().media2Sticker(getContext(), object, file);
            StickerUtils.getInstance().getDBStyleInfoList().add(info);
            mListener.onVideoPause();
            startEdit(info);
            // The inline assignment sets mCheckPosition to -1, so no item on the page shows as
            // selected.
            mPageAdapter.setPosition(mCurrentID, mCheckPosition = -1);

            if (mDragHandler != null)
                mDragHandler.onGetPosition(mListener.getCurrentPosition());


            if (mDragHandler != null)
                if (StickerUtils.getInstance().getDBStyleInfoList().size() - 1 >= 0) {
                    // Repeated picks in one session reuse the same index: from -1 the first pick
                    // makes it 0, and later picks stay at 0 until setIsAdd is called.
                    if (isAdd) {
                        stickerSize++;
                        isAdd = false;
                    }
                    mDragHandler.edit(stickerSize, 31);
                }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void init() {

        // Download-success broadcasts reach mReceiver; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Sticker_download_success");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);
        }

        mRvStickerSort.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, isPad));
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvStickerSort.setAdapter(mSortAdapter);

        mSortAdapter.setPoint();
        // A category tap scrolls the strip, switches the page, and moves the adapter's checked
        // mark from the previous index to the new one.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, itemData) -> {
            mRvStickerSort.smoothScrollToPosition(position);
            mCurrentID = itemData;
            // The old index is captured before mCurFragmentItem changes, because setChecked needs
            // both values.
            int lastItem = mCurFragmentItem;
            // The page is switched only when it differs, since onPageSelected also updates the
            // shared fields.
            if (mViewPager.getCurrentItem() != position)
                mViewPager.setCurrentItem(position, true);
            if (mPageAdapter != null) {
                mPageAdapter.setChecked(lastItem, position);
                mPageAdapter.scrollToPosition(position, 0);
            }
            mCurFragmentItem = position;
        });
        // Both URLs are required; without them mStickerModel stays null, so reloadLoading returns
        // false.
        if (!TextUtils.isEmpty(mTypeUrl) && !TextUtils.isEmpty(mDataUrl)) {
            mStickerModel = new SortModelEx(getContext(), mTypeUrl, mDataUrl, "stickers", new SortModel.SortCallBack() {
                @Override
                public void onFailed(String errMsg) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.loadError(errMsg);
                }

                @Override
                public void onSort(ArrayList<ISortApi> datas) {
                    // The strip receives its own copy of the data, and mISortApis is refilled; an
                    // empty result is reported through onFailed with the data_null message.
                    mISortApis.clear();
                    ArrayList<ISortApi> sortApis = new ArrayList<>();
                    sortApis.addAll(datas);
                    mSortAdapter.addAll(sortApis, 0);
                    // Re-highlights the previously chosen category; mCheckID is null until
                    // something is picked.
                    mSortAdapter.setCurrent(mCheckID);

                    mISortApis.addAll(datas);
                    if (mISortApis.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        initPager();
                    }
                }
            });
            // Results and errors come back through the SortCallBack above.
            mStickerModel.getApiSort(mMinVer);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
        }
    }


    private void initView() {
        mRvStickerSort = (RecyclerView) $(R.id.sticker_sort);
        mViewPager = (ViewPager2) $(R.id.viewpager);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        // A reload refetches only when the model exists.
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (mStickerModel != null) {
                    mStickerModel.getApiSort(mMinVer);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                // Cancelling the loading view leaves the panel the same way as confirming.
                onBackPressed();
            }

        });
    }


    /**
     * Runs each time categories arrive, including after a reload, so the old adapter is recycled
     * and the old page callback is unregistered to keep only one registered.
     */
    private void initPager() {
        mRvStickerSort.setVisibility(mISortApis.size() <= 0 ? View.GONE : View.VISIBLE);
        if (mPageAdapter != null) {
            mPageAdapter.recycler();
        }
        // When a sticker is being edited, the pager opens on that sticker's category.
        if (mCurrentInfo != null) {
            mSortAdapter.setCurrent(mCurrentInfo.getCategory());
            mCurFragmentItem = mSortAdapter.getChecked();
        }
        if (mCurFragmentItem < 0)
            mCurFragmentItem = 0;
        mPageAdapter = new EditDataPageAdapter(this, mISortApis, mDataUrl, "stickers", false, count,
                new DataSelectionFragment.OnSelectionListener() {
                    @Override
                    public void onItemClick(int position, Object object, ISortApi sortApi) {
                        // A new sticker is checked against the playhead, and an existing one
                        // against its own start.
                        int timeLine = mCurrentInfo == null ?
                                mListener.getCurrentPosition() : mCurrentInfo.getStart();
                        // If the listener refuses the time, the click does nothing.
                        if (mListener.isCanAdd(timeLine)) {
                            mCurrentID = sortApi.getId();
                            mCheckID = mCurrentID;
                            mCheckPosition = position;
                            mPageAdapter.setPosition(mCurrentID, mCheckPosition);
                            onStyleItem();
                            if (mDragHandler != null)
                                if (StickerUtils.getInstance().getDBStyleInfoList().size() - 1 >= 0) {
                                    if (isAdd) {
                                        stickerSize++;
                                        isAdd = false;
                                    }
                                    mDragHandler.edit(stickerSize, 31);
                                }

                        }

                    }

                    @Override
                    public void onData(int index, ArrayList items) {
                        // onData fires for each page, but only the current page hides the loader
                        // and restores the edited sticker's selection.
                        if (index == mCurFragmentItem) {
                            mLoadingView.setVisibility(View.GONE);
                            mCurrentID = mISortApis.get(index).getId();
                            if (mCurrentInfo != null && mCurrentInfo.getCategory().equals(mCurrentID)) {
                                mCheckID = mCurrentInfo.getCategory();
                                mSortAdapter.setCurrent(mCurrentInfo.getCategory());
                                int position = mSortAdapter.getChecked();
                                if (position >= 0) {
                                    mPageAdapter.setChecked(mCurFragmentItem, position);
                                    mCurFragmentItem = position;
                                    mRvStickerSort.smoothScrollToPosition(position);
                                }
                                mViewPager.setCurrentItem(mCurFragmentItem, false);
                                mPageAdapter.setPosition(mCurFragmentItem, mCurrentInfo.getResourceId());
                                // Looks up the sticker's item position on the page from its
                                // resource id.
                                mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, mCurrentInfo.getResourceId());
                            }
                        }
                    }
                });
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        if (mPageChangeCallback != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        // Swipes update the shared fields and the strip, the same way taps do.
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurFragmentItem = position;
                mCurrentID = mISortApis.get(position).getId();
                mSortAdapter.setCurrent(mCurrentID);
                mRvStickerSort.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Lets the next add advance stickerSize.
     */
    public void setIsAdd() {
        isAdd = true;
    }

    public void setStickerSize(int size) {
        this.stickerSize = size;
    }

    /**
     * With a current sticker, selects its category and item. Without one, returns to the first
     * category with no item selected.
     */
    private void restoreSelect() {
        if (mCurrentInfo != null) {
            mCheckID = mCurrentInfo.getCategory();
            mSortAdapter.setCurrent(mCurrentInfo.getCategory());
            int position = mSortAdapter.getChecked();
            if (position >= 0) {
                // The previous index is kept so setChecked can clear its mark.
                int oldItem = mCurFragmentItem;
                mCurFragmentItem = position;
                mPageAdapter.setChecked(oldItem, position);
                mRvStickerSort.smoothScrollToPosition(position);
            }
            mViewPager.setCurrentItem(mCurFragmentItem, false);
            mPageAdapter.setPosition(mCurFragmentItem, mCurrentInfo.getResourceId());
            mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, mCurrentInfo.getResourceId());
        } else {
            mSortAdapter.setLastCheck(0);
            mRvStickerSort.smoothScrollToPosition(0);
            mViewPager.setCurrentItem(0, true);
            mPageAdapter.setChecked(mCurFragmentItem, 0);
            mCurrentID = mSortAdapter.getCurrent();
            // Passing -1 leaves no item selected on the category page.
            mPageAdapter.setPosition(mCurrentID, -1);
            mPageAdapter.scrollToPosition(0, 0);
            mCurFragmentItem = 0;
        }
    }

    /**
     * On pad the selection is restored right away; otherwise onHiddenChanged or onData restores
     * it.
     */
    public void onEditSticker(StickerInfo contentData) {
        mCurrentInfo = contentData;
        mEdit = true;
        mIsEdit = true;
        if (isPad && mCurrentInfo != null && !isRestoreSelect) {
            mIsAddSuccess = false;
            isRestoreSelect = true;
            restoreSelect();
            // isRunning lets mReceiver act on download broadcasts until onBackPressed clears it.
            isRunning = true;
        }

    }

    //贴纸点击事件
    private void onStyleItem() {
        mSortAdapter.setCurrent(mCurrentID);
        // Reads the clicked item from the page adapter using the current page and item position.
        StyleInfo styleInfo = (StyleInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        mListener.onVideoPause();
        startEdit(styleInfo);
        if (mDragHandler != null)
            mDragHandler.onGetPosition(mListener.getCurrentPosition());
    }

    private void startEdit(StyleInfo styleInfo) {
        if (styleInfo == null)
            return;
        int timelineStart = 0;
        // A new StickerInfo is made when there is no current sticker, or always on pad, but never
        // during an onEditSticker session.
        if ((mCurrentInfo == null || isPad) && !mIsEdit) {
            mEdit = false;
            //生成新对象
            mCurrentInfo = new StickerInfo();
            // With playhead 1000, duration 10000 and theme tail 500: start is 950 and end is
            // min(3950, 9500) = 3950.
            timelineStart = mListener.getCurrentPosition() - 50;
            if (timelineStart < 0)
                timelineStart = 0;
            int timelineEnd = Math.min(timelineStart + 3000, mListener.getDuration() - mListener.getParamHandler().getThemeLast());
            // With playhead 9460 under the same numbers, start is 9410 and end is 9500; the span
            // of 90 is below 100, so adding fails.
            if (timelineEnd - timelineStart < 100) {
                onToast(getString(R.string.add_failed));
                mCurrentInfo = null;
                return;
            }
            // A bound listener supplies the range through getIndexTime, which replaces the
            // computed range.
            if (mListener.isBind()) {
                int range[] = mListener.getIndexTime();
                mCurrentInfo.setTimelineRange(range[0], range[1]);
            } else {
                mCurrentInfo.setTimelineRange(timelineStart, timelineEnd);
            }
            mCurrentInfo.setId(Utils.getRandomId());
            // The returned value is kept in timelineStart, which cover mode later passes to
            // mDragHandler.edit.
            timelineStart = mListener.getParamHandler().addSticker(mCurrentInfo, !mEdit);
            if (isPad) {
                mListener.onEditSelectData(mCurrentInfo.getId());
            }
            mListener.updateName(mCurrentInfo.getId(), styleInfo.icon);
        } else {
            // isRevise lets updateSticker run only once per edit session, however many times
            // the style changes.
            if (mEdit && !isRevise) {
                isRevise = true;
                mListener.getParamHandler().updateSticker(mCurrentInfo);
            }
            mListener.updateName(mCurrentInfo.getId(), styleInfo.icon);
        }

        // A style that is not downloaded goes to mPageAdapter.onDown; the Sticker_download_success
        // broadcast later re-enters onStyleItem through mReceiver.
        if (styleInfo.isdownloaded) {
            mIsAddSuccess = true;
            mCurrentInfo.setStyleId(styleInfo.pid);
            mCurrentInfo.setCategory(styleInfo.category, styleInfo.icon);
            mCurrentInfo.setResourceId(styleInfo.resourceId);

            if (styleInfo.srcWidth > 0 && styleInfo.srcHeight > 0) {
                //已存在的进行缩放
                RectF rectF = mCurrentInfo.getRectOriginal();
                if (rectF != null && !rectF.isEmpty()) {
                    // The rectangle keeps its center and its longer side while taking the source
                    // aspect. For example, a 100x60 rect with aspect 2 becomes 100x50, and with
                    // aspect 0.5 it becomes 50x100.
                    double min = styleInfo.srcWidth / styleInfo.srcHeight;
                    float width = Math.max(rectF.width(), rectF.height());
                    float height;
                    PointF center = new PointF(rectF.centerX(), rectF.centerY());
                    if (min > 1) {
                        //宽度大于高度的
                        height = (float) (width / min);
                    } else {
                        height = width;
                        width = (float) (width * min);
                    }
                    rectF.set(center.x - width / 2, center.y - height / 2,
                            center.x + width / 2, center.y + height / 2);
                }
            }


            // Only new stickers get a default disf; edited stickers keep theirs.
            if (!mEdit) {
                if (styleInfo.isSetSizeW()) {
                    mCurrentInfo.setDisf(styleInfo.disf);
                } else
                    mCurrentInfo.setDisf(getCustomSize(20));
            }

            addSticker();
            // In the reuse branch timelineStart stays 0.
            if (isCoverSticker) {
                mDragHandler.edit(timelineStart, 31);
            }

        } else {
            mPageAdapter.onDown(mCurFragmentItem, mCheckPosition);
        }

    }

    /**
     * 自定义的进行修正
     *
     * @param value 取值范围[16~35]
     * @return
     */
    private float getCustomSize(int value) {
        //16 -- 35 默认取20
        value = Math.min(35, Math.max(16, value));

        return (2.6f * (value - 16) / (19)) + 0.2f;
    }


    /**
     * Looks the style up again by id and resource id, and exports only when it is found and
     * downloaded.
     */
    private void addSticker() {
        if (mCurrentInfo != null) {
            int styleID = mCurrentInfo.getStyleId();
            StyleInfo styleInfo = StickerUtils.getInstance().getStyleInfo(styleID, mCurrentInfo.getResourceId());
            if (styleInfo != null && styleInfo.isdownloaded)
                bindLiteList(mCurrentInfo);
            else
                Log.e(TAG, "onSaveListener : error");
        }
    }

    /**
     * Uses the container's size for the preview aspect and the parent size, clears the sticker's
     * earlier objects from the editor video, then exports it again.
     */
    private void bindLiteList(StickerInfo object) {
        if (object == null)
            return;
        FrameLayout containerView = mListener.getContainer();
        int viewWidth = containerView.getWidth();
        int viewHeight = containerView.getHeight();
        object.setPreviewAsp((float) viewWidth / viewHeight);
        object.setParent(viewWidth, viewHeight);
        VirtualVideo virtualVideo = mListener.getEditorVideo();
        object.removeListLiteObject(virtualVideo);
        StickerExportHandler stickerExportHandler = new StickerExportHandler(mContext, object, viewWidth, viewHeight);
        stickerExportHandler.export(virtualVideo);
    }

    public void setDragHandler(EditDragHandler dragHandler) {
        this.mDragHandler = dragHandler;
    }

    /**
     * When shown again, the selection is restored after a post; isRestoreSelect stops repeated
     * restores.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mPageAdapter != null && !isRestoreSelect) {
            mViewPager.post(() -> {
                isRestoreSelect = true;
                mIsAddSuccess = false;
                restoreSelect();
                isRunning = true;
            });
        }
    }

    @Override
    public int onBackPressed() {
        isRestoreSelect = false;
        // A sticker added in this session without a downloaded style is deleted, and the undo step
        // is recorded only if the delete succeeds.
        if (!mEdit && !mIsAddSuccess && mCurrentInfo != null) {
            if (mListener.getParamHandler().deleteSticker(mCurrentInfo))
                mListener.getParamHandler().onDeleteStep();
        }

        mListener.onSure(false);
        // On pad the selection was already sent through onEditSelectData in startEdit.
        if (mCurrentInfo != null && !isPad) {
            mListener.onSelectData(mCurrentInfo.getId());
        }
        isRunning = false;
        this.mCurrentInfo = null;
        this.mIsEdit = false;
        this.isRevise = false;
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }
        if (mStickerModel != null)
            mStickerModel.recycle();
    }

    /**
     * Acts only while isRunning. The downloaded item's position comes from the extra, with -1 as
     * the default, and the category comes from the strip's current item.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (isRunning && TextUtils.equals("Sticker_download_success", action)) {
                mCheckPosition = intent.getIntExtra("downloaded_item_position", -1);
                mCurrentID = mSortAdapter.getItem().getId();
                mCheckID = mCurrentID;
                mPageAdapter.setPosition(mCurrentID, mCheckPosition);
                onStyleItem();
                if (mDragHandler != null)
                    if (StickerUtils.getInstance().getDBStyleInfoList().size() - 1 >= 0) {
                        if (isAdd) {
                            stickerSize++;
                            isAdd = false;
                        }
                        mDragHandler.edit(stickerSize, 31);
                    }
            }
        }
    };

    /**
     * 点击封面建的监听
     *
     * @param clickListener
     */
    public void setClickListenr(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Receives the first path picked from the album.
     */
    public interface ClickListener {
        /**
         * 图片
         *
         * @param path
         */
        public void onClipImafe(String path);

    }
}
