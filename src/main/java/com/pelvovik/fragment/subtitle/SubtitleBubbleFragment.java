/*
 * Shows subtitle bubble styles grouped by category, with a horizontal category strip above a
 * ViewPager2 that holds one data page per category. onCreateView inflates the phone or pad layout
 * and binds the views, then init asks SortModelEx for the categories; its onSort callback fills
 * the strip and calls initPager to build the pages. The strip and the pager stay in step through
 * the shared fields mCurFragmentItem and mCurrentID, which tab clicks and page changes both
 * update. When the current page reports its data, restoreSelection applies any category and
 * resource set earlier through resetSelect, and BubbleListener is told of success, failure and
 * each chosen StyleInfo.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

public class SubtitleBubbleFragment extends BaseFragment {
    private static final String PARAM_TYPE_URL = "param_typeUrl";
    private static final String PARAM_SUB_URL = "param_subUrl";
    private static final String MIN_VER = "param_min_ver";
    private RecyclerView mRvSort;
    private ViewPager2 mVpData;
    private CustomLoadingView mLoadingView;
    private EditDataPageAdapter mPageAdapter;
    private SortAdapter mSortAdapter;
    private SortModelEx mSortModel;
    private BubbleListener mBubbleListener;

    /**
     * Index of the page on show. It is shared by the tab click handler, the page change callback
     * and restoreSelection, and it is the page that onItemClick reads the chosen StyleInfo from.
     */
    private int mCurFragmentItem;
    /**
     * Category asked for through resetSelect. It stays null until then, and restoreSelection fills
     * it with the first loaded category if it is still null.
     */
    private String mCategoryId;
    private String mCurrentID;

    /**
     * Item to mark inside the restored category; while null, position 0 of that category is marked
     * instead.
     */
    private String mResourceId;

    private String mTypeUrl = null;
    private String mDataUrl = null;

    /**
     * Categories from the last non-null onSort result, in strip order, so page i belongs to
     * element i.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();

    /**
     * 默认项自动下载中
     */
    private boolean mDefaultDown = false;
    /**
     * Decides both the layout and count: 5 items per row on pad, 4 otherwise, passed on to
     * EditDataPageAdapter.
     */
    private boolean isPad = false;
    private int count = 4;

    /**
     * Minimum version read from the arguments and passed to getApiSort.
     */
    private int mMinVer;

    /**
     * The values are stored in the arguments bundle, and onAttach reads them back under the same
     * keys.
     */
    public static SubtitleBubbleFragment newInstance(String typeUrl, String dataUrl, int minVer) {
        SubtitleBubbleFragment fragment = new SubtitleBubbleFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TYPE_URL, typeUrl);
        args.putString(PARAM_SUB_URL, dataUrl);
        args.putInt(MIN_VER, minVer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        // Without arguments both URLs stay null and mMinVer stays 0.
        if (arguments != null) {
            mTypeUrl = arguments.getString(PARAM_TYPE_URL);
            mDataUrl = arguments.getString(PARAM_SUB_URL);
            mMinVer = arguments.getInt(MIN_VER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout has to be chosen before initView, because the views are looked up inside
        // mRoot.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            count = 5;
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_subtitle_bubble, container, false);
        } else {
            count = 4;
            mRoot = inflater.inflate(R.layout.fragment_edit_subtitle_bubble, container, false);
        }
        // initView must run before init, since init configures mRvSort and the loading view
        // straight away.
        initView();
        init();
        return mRoot;
    }

    private void init() {
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvSort.setAdapter(mSortAdapter);
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, data) -> {
            mCurrentID = data;
            int lastItem = mCurFragmentItem;
            if (mVpData.getCurrentItem() != position)
                mVpData.setCurrentItem(position, true);
            if (mPageAdapter != null) {
                // Takes the previous page index, read before the page change.
                mPageAdapter.setChecked(lastItem, position);
                mPageAdapter.scrollToPosition(position, 0);

            }
            mCurFragmentItem = position;

        });

        // On failure, the loading view shows the error text and the listener's onFailed is called.
        mSortModel = new SortModelEx(getContext(), mTypeUrl, mDataUrl, "sub_title", new SortModel.SortCallBack() {
            @Override
            public void onFailed(String error) {
                mLoadingView.loadError(error);
                if (mBubbleListener != null)
                    mBubbleListener.onFailed();
            }

            @Override
            public void onSort(ArrayList<ISortApi> value) {
                // A null list counts as a failure. An empty list still clears the old categories
                // and builds an empty pager.
                if (value != null) {
                    mISortApis.clear();
                    if (value.size() > 0) {
                        mISortApis.addAll(value);
                    }
                    mSortAdapter.addAll(mISortApis, 0);
                    initPager(mISortApis);
                } else {
                    mLoadingView.loadError();
                    if (mBubbleListener != null)
                        mBubbleListener.onFailed();
                }

            }
        });
        // Sent only after both callbacks are wired, so the result always finds the adapters in
        // place.
        mSortModel.getApiSort(mMinVer);
    }

    private void initView() {
        mRvSort = (RecyclerView) $(R.id.rv_sort);
        mVpData = (ViewPager2) $(R.id.vp_data);

        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setBackground(ContextCompat.getColor(getContext(), R.color.fragment_bg));
        mLoadingView.setHideCancel(true);
    }


    /**
     * mCurFragmentItem is reset to 0 even when the rest is skipped because the fragment is not
     * added or data is null.
     */
    private void initPager(ArrayList<ISortApi> data) {
        mCurFragmentItem = 0;
        if (isAdded() && data != null) {
            // The strip is hidden for 0 or 1 categories: with a single category it is GONE and
            // only the pager shows.
            mRvSort.setVisibility(data.size() <= 1 ? View.GONE : View.VISIBLE);
            // The previous page adapter is recycled before a new one replaces it on a reload.
            if (mPageAdapter != null)
                mPageAdapter.recycler();
            // The start page is the strip's checked position for mCategoryId, and a negative
            // checked index falls back to page 0.
            mSortAdapter.setCurrent(mCategoryId);
            mCurFragmentItem = mSortAdapter.getChecked();
            if (mCurFragmentItem < 0) {
                mCurFragmentItem = 0;
            }
            mPageAdapter = new EditDataPageAdapter(this, data, mDataUrl, "sub_title", false, count, new DataSelectionFragment.OnSelectionListener() {
                @Override
                public void onItemClick(int position, Object data, ISortApi sortApi) {
                    // While the default item's automatic download is pending, a position-0 click
                    // whose category id equals the first strip entry clears the flag and returns,
                    // so the listener does not hear of it.
                    if (mDefaultDown && position == 0) {
                        if (mSortAdapter.get(0).getId().equals(sortApi.getId())) {
                            mDefaultDown = false;
                            return;
                        }
                    }

                    mPageAdapter.setPosition(sortApi.getId(), position);
                    mCurrentID = sortApi.getId();
                    // The chosen item is read from the current page at the clicked position and
                    // cast to StyleInfo.
                    StyleInfo styleInfo = (StyleInfo) mPageAdapter.getObject(mCurFragmentItem, position);
                    if (null != mBubbleListener) {
                        mBubbleListener.onSelect(styleInfo);
                    }
                }

                @Override
                public void onData(int index, ArrayList data) {
                    // Only the current page's data counts. Pages filled off screen do not trigger
                    // the default download or the restore.
                    if (index == mCurFragmentItem) {
                        // If the first item of page 0 is not downloaded yet, mDefaultDown is set
                        // and its download is started.
                        StyleInfo styleInfo = (StyleInfo) mPageAdapter.getObject(0, 0);
                        if (styleInfo != null && !styleInfo.isdownloaded) {
                            mDefaultDown = true;
                            mPageAdapter.onDown(0, 0);
                        }
                        mCurrentID = mISortApis.get(index).getId();
                        if (null != mBubbleListener) {
                            mBubbleListener.onSuccess();
                        }
                        // The selection is restored before the loading view is hidden, so the
                        // restored page is what appears.
                        restoreSelection();
                        mLoadingView.setVisibility(View.GONE);
                    }
                }
            });
            mVpData.setAdapter(mPageAdapter);
            // Switches without animation, so the user never sees the pager moving to the start
            // page.
            mVpData.setCurrentItem(mCurFragmentItem, false);
            // The limit equals the category count, so every page is created and kept, not only the
            // neighbours of the current one. ViewPager2 rejects a limit of 0, so it is at least 1.
            mVpData.setOffscreenPageLimit(Math.max(1, data.size()));
            mVpData.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    // A swipe updates the index and the current id, then marks and scrolls the
                    // strip so it follows the pager.
                    mCurFragmentItem = position;
                    mCurrentID = mISortApis.get(mCurFragmentItem).getId();
                    mSortAdapter.setCurrent(mCurrentID);
                    mRvSort.scrollToPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }
            });
        }


    }

    /**
     * Has no effect until initPager has created the page adapter, which is why a resetSelect made
     * before loading is applied later from onData. Example: with the category at strip index 2 and
     * mCurFragmentItem at 0, setChecked(0, 2) moves the mark, the index becomes 2, and the posted
     * task shows page 2 and marks the resource there.
     */
    private void restoreSelection() {
        if (null == mPageAdapter) return;
        // With no requested category, the first loaded category is used. Nothing is restored
        // while no category is loaded.
        if (null == mCategoryId) {
            if (mISortApis.isEmpty()) return;
            mCategoryId = mSortAdapter.get(0).getId();
        }
        mSortAdapter.setCurrent(mCategoryId);
        mPageAdapter.setChecked(mCurFragmentItem, mSortAdapter.getChecked());
        mCurFragmentItem = mSortAdapter.getChecked();
        mRvSort.scrollToPosition(mCurFragmentItem);
        // Posted to the pager's queue, so the page switch and item marking run after this call
        // returns.
        mVpData.post(() -> {
            mVpData.setCurrentItem(mCurFragmentItem, false);
            // With no resource id, position 0 of the category is chosen by category id; otherwise
            // the resource is looked up by id on the current page.
            if (null == mResourceId) mPageAdapter.setPosition(mCategoryId, 0);
            else mPageAdapter.setPosition(mCurFragmentItem, mResourceId);
        });
    }

    /**
     * 恢复选择
     */
    public void resetSelect(String categoryId, String resourceId) {
        // Both values are kept even if the pages are not ready, so the next restoreSelection from
        // onData applies them.
        mCategoryId = categoryId;
        mResourceId = resourceId;
        restoreSelection();
    }

    public void setListener(BubbleListener bubbleListener) {
        this.mBubbleListener = bubbleListener;
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    /**
     * onSuccess is called once the current page's data arrives, onFailed on a failed or null
     * category load, and onSelect with the StyleInfo of each click that is not swallowed.
     */
    public interface BubbleListener {
        void onSuccess();

        void onFailed();

        void onSelect(StyleInfo dataInfo);
    }
}
