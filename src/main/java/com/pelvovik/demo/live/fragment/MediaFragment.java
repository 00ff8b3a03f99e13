/*
 * Lets the user pick a live-room background, either from a categorised online list or from a local
 * album. onAttach reads the type and data URLs. initView gets the shared LiveRoomViewModel, wires
 * the views and loads categories through SortModelEx, then shows the already added scene list. The
 * loaded categories fill a tab strip (SortAdapter) and a ViewPager2 (DataPageAdapter), kept in
 * step through mCurFragmentItem. Choosing an item whose local file exists, or an album result,
 * sends a one-item media list to the view model and closes through the listener's onSure.
 */
package com.pelvovik.demo.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.demo.live.MediaInfo;
import com.pelvovik.demo.live.adapter.DataPageAdapter;
import com.pelvovik.demo.live.adapter.LiveBackgroundAdapter;
import com.pelvovik.fragment.recorder.OnRecorderFragmentListener;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends BaseFragment {
    /**
     * 添加媒体请求码
     */
    public final static int CODE_FOR_ADD_MEDIA = 600;
    /**
     * 参数key
     */
    private static final String TYPE_URL = "type_url";
    private static final String DATA_URL = "data_url";
    /**
     * Category list shared by the tab strip and the page adapter; after any load it starts with
     * the "0" entry.
     */
    private final ArrayList<ISortApi> mISortApiList = new ArrayList<>();

    private SortModelEx mMediaModel;
    private String mTypeUrl, mDataUrl;

    private LiveBackgroundAdapter mMediaListAdapter;
    private SortAdapter mSortAdapter;
    private DataPageAdapter mPageAdapter;

    private TextView mIvLocalAdd;
    private RecyclerView mRvAddedMedia, mRvSortMedia;
    private ViewPager2 mViewPager;
    private LinearLayout mLlAdded;
    private OnRecorderFragmentListener mListener;
    private RelativeLayout mRlMedia;
    private LiveRoomViewModel mViewModel;
    private CustomLoadingView mLoadingView;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;

    /**
     * The URLs travel in the arguments bundle and are read back in onAttach.
     */
    public static MediaFragment newInstance(String typeUrl, String dataUrl) {
        Bundle args = new Bundle();
        args.putString(TYPE_URL, typeUrl);
        args.putString(DATA_URL, dataUrl);
        MediaFragment fragment = new MediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement OnRecorderFragmentListener, otherwise this cast throws
        // ClassCastException.
        mListener = (OnRecorderFragmentListener) context;
        if (getArguments() != null) {
            mTypeUrl = getArguments().getString(TYPE_URL);
            mDataUrl = getArguments().getString(DATA_URL);
        }
    }

    @Override
    public void initView(View view) {
        $(R.id.iv_sure).setOnClickListener(view1 -> onBackPressed());
        FragmentActivity activity = getActivity();
        // Scoping to the activity shares the view model with the host; when detached it falls back
        // to this fragment's own scope.
        mViewModel = new ViewModelProvider(activity == null ? this : activity,
                new ViewModelProvider.NewInstanceFactory()).get(LiveRoomViewModel.class);
        // initView must run first, because init uses the views it looks up (the two RecyclerViews
        // and the loading view).
        initView();
        init();
    }

    private void init() {
        initSort();
        initAdded();
    }

    private void initView() {
        mIvLocalAdd = $(R.id.ivLocalAdd);
        mRvAddedMedia = $(R.id.rvAddedMedia);
        mRlMedia = $(R.id.rlMedia);

        // The chosen paths come back in onActivityResult under CODE_FOR_ADD_MEDIA.
        mIvLocalAdd.setOnClickListener(v -> SelectMediaActivity.addCollage(getContext(), CODE_FOR_ADD_MEDIA));

        mLlAdded = $(R.id.llAdded);
        // Switches from the added-media row to the picking panel.
        $(R.id.addMedia).setOnClickListener(v -> {
            mRlMedia.setVisibility(View.VISIBLE);
            mIvLocalAdd.setVisibility(View.VISIBLE);
            mLlAdded.setVisibility(View.GONE);
        });
        mRvSortMedia = $(R.id.mediaSort);
        mViewPager = $(R.id.viewpager);
        mLoadingView = $(R.id.loading);
        mLoadingView.setHideCancel(true);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retry works only when the model exists; with missing URLs it is null and false
                // is returned.
                if (mMediaModel != null) {
                    mMediaModel.getApiSort();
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

    private void initAdded() {
        LinearLayoutManager layout = new WrapContentLinearLayoutManager(getContext());
        layout.setOrientation(RecyclerView.HORIZONTAL);
        mRvAddedMedia.setLayoutManager(layout);
        mRvAddedMedia.setAdapter(mMediaListAdapter = new LiveBackgroundAdapter(Glide.with(this)));
        mMediaListAdapter.setMediaMinNum(1);
        new ItemTouchHelper(new RecycItemTouchHelperCallback(mMediaListAdapter,
                false, false)).attachToRecyclerView(mRvAddedMedia);

        mMediaListAdapter.setOnItemClickListener(new LiveBackgroundAdapter.OnItemClickListener() {
            @Override
            public void onDelete(int position) {
                // Deleting and reordering both notify the view model with STATUE_BG.
                mViewModel.onRefresh(LiveRoomViewModel.STATUE_BG);
            }

            @Override
            public void onMove() {
                mViewModel.onRefresh(LiveRoomViewModel.STATUE_BG);
            }

            @Override
            public void onItemClick(int position) {

            }
        });

        // The adapter receives the list returned by getSceneList of the shared LiveRoomData.
        mMediaListAdapter.setMediaList(mViewModel.getLiveRoomData().getSceneList());
    }

    private void initSort() {
        LinearLayoutManager layout = new WrapContentLinearLayoutManager(getContext());
        layout.setOrientation(RecyclerView.HORIZONTAL);
        mRvSortMedia.setLayoutManager(layout);
        mRvSortMedia.setAdapter(mSortAdapter = new SortAdapter(Glide.with(this)));
        mSortAdapter.setIdZero(false);
        // The category list is still empty here; initPager fills the tabs again after loading.
        mSortAdapter.addAll(mISortApiList, 1);
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, data) -> {
            int lastItem = mCurFragmentItem;
            // The page callback can overwrite mCurFragmentItem during setCurrentItem, which is why
            // the old index was captured first.
            if (mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position, true);
            }
            if (mPageAdapter != null) {
                // lastItem holds the previous tab, so setChecked gets old and new positions.
                mPageAdapter.setChecked(lastItem, position);
                mPageAdapter.scrollToPosition(position, 0);
            }
            mCurFragmentItem = position;
        });

        // Both URLs are required; otherwise an error is shown and no retry is possible, because
        // mMediaModel stays null.
        if (!TextUtils.isEmpty(mTypeUrl) && !TextUtils.isEmpty(mDataUrl)) {
            mMediaModel = new SortModelEx(getContext(), mTypeUrl, mDataUrl, "scale",
                    new SortModel.SortCallBack() {
                        @Override
                        public void onFailed(String message) {
                            // Even on failure the pager is built, with only the "全部" tab.
                            mISortApiList.clear();
                            mISortApiList.add(new ISortApi("0", "全部"));
                            initPager();
                        }

                        @Override
                        public void onSort(ArrayList<ISortApi> sortList) {
                            // The list is rebuilt from scratch so that a retry does not duplicate
                            // tabs.
                            mISortApiList.clear();
                            mISortApiList.add(new ISortApi("0", "全部"));
                            if (sortList != null && sortList.size() > 0) {
                                mISortApiList.addAll(sortList);
                            }
                            if (mISortApiList.size() <= 0) {
                                onFailed(getString(R.string.data_null));
                            } else {
                                initPager();
                            }
                        }
                    });
            mMediaModel.getApiSort();
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
        }
    }

    private void initPager() {
        if (mPageAdapter != null) {
            // The old page adapter is recycled before a new one replaces it.
            mPageAdapter.recycler();
        }
        // Tabs are refilled while keeping the current selection.
        mSortAdapter.addAll(mISortApiList, mCurFragmentItem);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Without an activity the pager is not built, though the tabs above are still updated.
            mPageAdapter = new DataPageAdapter(activity, mISortApiList, mDataUrl, new MediaItemFragment.OnSelectionListener() {

                @Override
                public void onSuccess(String message) {
                    // An empty message means success and hides the loading view; otherwise the
                    // message is shown as an error.
                    if (TextUtils.isEmpty(message)) {
                        mLoadingView.setVisibility(View.GONE);
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.loadError(message, false);
                    }
                }

                @Override
                public void onItemClick(int position, Object data, ISortApi sortApi) {
                    if (data instanceof MediaInfo) {
                        MediaInfo info = (MediaInfo) data;
                        // Items whose local file is missing are ignored.
                        if (FileUtils.isExist(info.getLocalPath())) {
                            onSelected(info.getLocalPath());
                        }
                    }
                }
            });
            mViewPager.setAdapter(mPageAdapter);
            mViewPager.setCurrentItem(mCurFragmentItem, false);
            // The size is at least 1, since "全部" is always present, and with this limit every
            // category page is kept alive.
            mViewPager.setOffscreenPageLimit(mISortApiList.size());

            // Unregistering first keeps a rebuilt pager from stacking callbacks.
            if (mPageChangeCallback != null) {
                mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
            }
            mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps mCurFragmentItem in step with swipes as well as tab clicks.
                    mCurFragmentItem = position;
                    mSortAdapter.setCurrent(mISortApiList.get(position).getId());
                    // Pages 0 and 1 scroll the tab strip to their own index; from page 2 on it
                    // scrolls one further, for example page 3 scrolls to tab 4 so the following
                    // tab is brought into view.
                    if (position <= 1)
                        mRvSortMedia.scrollToPosition(position);
                    else
                        mRvSortMedia.scrollToPosition(position + 1);
                    // Calls scrollToPositionLast on the page before and scrollToPositionBegin on
                    // the page after.
                    mPageAdapter.scrollToPositionLast(position - 1);
                    mPageAdapter.scrollToPositionBegin(position + 1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }
            });
        }
    }

    private void onSelected(String local) {
        try {
            // The MediaObject constructor can throw InvalidArgumentException; the error is then
            // logged and the fragment stays open.
            MediaObject mediaObject = new MediaObject(local);
            List<MediaObject> list = new ArrayList<>();
            list.add(mediaObject);
            mViewModel.setMediaList(list);

            onBackPressed();
        } catch (InvalidArgumentException e) {
            Log.e(TAG, "onActivityResult: " + e);
        }
    }

    /**
     * Index of the selected category page, starting at 0 (the "全部" tab); written by tab clicks and
     * page swipes, and read by initPager.
     */
    private int mCurFragmentItem = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_FOR_ADD_MEDIA && resultCode == Activity.RESULT_OK
                && null != data) {
            // Only the first returned path is used.
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("album_result");
            if (stringArrayListExtra != null && stringArrayListExtra.size() > 0) {
                onSelected(stringArrayListExtra.get(0));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_media;
    }

    @Override
    public int onBackPressed() {
        if (mListener != null)
            mListener.onSure();
        return 0;
    }
}
