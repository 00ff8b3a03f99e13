/*
 * Shows a material library as a horizontal category strip above a ViewPager2 of category pages,
 * plus a search panel that can replace that content. The data and type URLs arrive as fragment
 * arguments and are read in onAttach. initView then builds the search helper, loading view and
 * category strip before init asks SortModelEx for the categories. When categories arrive, the
 * strip is filled and initPager builds the page adapter. Strip clicks and page swipes stay in sync
 * through mCurFragmentItem, and a click on a page item hands that material's path to
 * OnMaterialLibraryListener.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.fragment.material.SearchHelper;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ClearEditText;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

/**
 * @purpose tab素材库
 */
public class MaterialLibraryFragment extends BaseFragment {

    private RecyclerView mRvSort;
    private SearchHelper mSearchHelper;
    private CustomLoadingView mLoadingView;
    public final static String PARAM_TYPE = "type_url";
    public final static String PARAM_DATA = "data_url";

    /**
     * Index of the shown page, shared by strip clicks, the page-change callback, item clicks and
     * the onData check; it also indexes mISortList and the pager.
     */
    private int mCurFragmentItem = 0;
    /**
     * Categories in pager order; the list object is kept and only cleared and refilled on each
     * onSort, so the page adapter built from it sees the new contents.
     */
    private final ArrayList<ISortApi> mISortList = new ArrayList<>();
    private SortAdapter mSortAdapter;
    private SortModelEx mModel;
    private String mTypeUrl;
    private String mDataUrl;

    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private EditDataPageAdapter mPageAdapter;

    private OnMaterialLibraryListener mLibraryListener;

    /**
     * Both URLs travel as arguments so they are read back in onAttach, which runs before initView
     * and therefore before init checks them.
     */
    public static MaterialLibraryFragment newInstance(String dataUrl, String typeUrl) {
        MaterialLibraryFragment fragment = new MaterialLibraryFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_DATA, dataUrl);
        args.putString(PARAM_TYPE, typeUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDataUrl = bundle.getString(PARAM_DATA);
            mTypeUrl = bundle.getString(PARAM_TYPE);
        }
    }

    @Override
    public void initView(View root) {

        //设置搜索
        ClearEditText etSearch = root.findViewById(R.id.etSearch);
        // onSearch hides the category content and shows the search container, which onBackPressed
        // later reverses.
        mSearchHelper = new SearchHelper(this, etSearch, mDataUrl, new com.pelvovik.handler.SearchHelper.Callback() {
            @Override
            public void onSearch() {
                $(R.id.searchDataLayout).setVisibility(View.VISIBLE);
                $(R.id.contentLayout).setVisibility(View.GONE);
            }

            @Override
            public int getContainerViewId() {
                return R.id.searchDataLayout;
            }
        });
        // The search helper gets the listener's current value here, so a listener set through
        // setLibraryListener after initView reaches item clicks on pages but not the search
        // helper.
        mSearchHelper.setLibraryListener(mLibraryListener);

        //设置loading
        mLoadingView = $(R.id.loading);
        mLoadingView.setHideCancel(true);
        // A reload only retries the category request when a model exists; when init stopped on
        // missing URLs, mModel is null and false is returned.
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (mModel != null) {
                    mModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
            }
        });

        mViewPager = $(R.id.viewpager);

        // initSort must come before init, because onSort writes into mSortAdapter.
        initSort();

        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_material_library;
    }

    @Override
    public int onBackPressed() {
        // While the search panel is visible, back is consumed (returns 0) and the category content
        // is restored instead of leaving the fragment.
        if (mRoot != null && mRoot.findViewById(R.id.searchDataLayout).getVisibility() == View.VISIBLE) {
            mSearchHelper.onBackPressed();
            $(R.id.searchDataLayout).setVisibility(View.GONE);
            $(R.id.contentLayout).setVisibility(View.VISIBLE);
            return 0;
        }
        return super.onBackPressed();
    }

    private void init() {
        // Without either URL nothing is requested; the error is shown, and the reload callback
        // above can do nothing because no model is created.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        mModel = new SortModelEx(getContext(), mTypeUrl, mDataUrl
                , "cloud_video"
                , new SortModel.SortCallBack() {
            @Override
            public void onFailed(String msg) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadError(msg);
            }

            @Override
            public void onSort(ArrayList<ISortApi> sorts) {
                mISortList.clear();
                // A null or empty result leaves the list empty, so the else branch reports
                // data_null through onFailed.
                if (sorts != null && sorts.size() > 0) {
                    mISortList.addAll(sorts);
                }

                if (mISortList.size() > 0) {
                    mSortAdapter.addAll(mISortList, 0);
                    //分页数据设置
                    initPager();
                } else {
                    onFailed(getString(R.string.data_null));
                }
            }
        });
        mModel.getApiSort();
    }

    private void initSort() {
        mRvSort = $(R.id.rv_data);
        CenterLayoutManager linearLayoutManager = new CenterLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        mRvSort.setLayoutManager(linearLayoutManager);
        mSortAdapter = new SortAdapter(getContext(), Glide.with(this));
        mSortAdapter.setOnItemClickListener((position, item) -> {
            int lastItem = mCurFragmentItem;
            if (mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position, true);
            }

            if (null != mPageAdapter) {
                // lastItem is read before the page change, so setChecked receives the
                // previously shown page and the newly clicked one.
                mPageAdapter.setChecked(lastItem, position);
                mPageAdapter.scrollToPosition(position, 0);
            }

            // Set after setChecked so the adapter saw the old index; a click on the already shown
            // page only re-scrolls it.
            mCurFragmentItem = position;
        });
        mRvSort.setAdapter(mSortAdapter);
    }

    private void initPager() {
        //只有一个分类时隐藏分类列表
        mRvSort.setVisibility(mISortList.size() <= 1 ? View.GONE : View.VISIBLE);
        // A later category load replaces the adapter, so the previous one is recycled first.
        if (null != mPageAdapter) {
            mPageAdapter.recycler();
        }
        if (mCurFragmentItem < 0) {
            mCurFragmentItem = 0;
        }
        // Without an activity the pager is not rebuilt; the clamped index and strip visibility are
        // still kept.
        if (getActivity() == null) {
            return;
        }
        mPageAdapter = new EditDataPageAdapter(this, mISortList, mDataUrl
                , "cloud_video"
                , false, 3, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int pos, Object d, ISortApi sort) {
                // The item is looked up on the current page by position, so the object passed in
                // as d is not used; a non-MaterialLibrary object would throw here.
                MaterialLibrary model = (MaterialLibrary) mPageAdapter.getObject(
                        mCurFragmentItem, pos);

                if (null != mLibraryListener) {
                    mLibraryListener.onAddMedia(PathUtils.getMaterialPath(model.getUrl()));
                }
            }

            @Override
            public void onData(int stype, ArrayList list) {
                // Only data for the visible page hides the loading view; for example, with page 2
                // shown, data arriving for page 0 leaves it visible.
                if (stype == mCurFragmentItem) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        });

        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        // initPager can run again after a reload, so the old callback is removed to avoid
        // duplicate page-change handling.
        if (mPageChangeCallback != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurFragmentItem = position;

                // A swipe moves the strip's highlight and scrolls the strip to the matching
                // category, using the same index into mISortList.
                mSortAdapter.setCurrent(mISortList.get(position).getId());
                mRvSort.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mModel is null when init stopped on missing URLs.
        if (mModel != null) {
            mModel.recycle();
        }
    }


    public void setLibraryListener(OnMaterialLibraryListener libraryListener) {
        mLibraryListener = libraryListener;
    }


    /**
     * Receives the material path built by PathUtils from the clicked item's URL.
     */
    public interface OnMaterialLibraryListener {
        void onAddMedia(String path);
    }
}
