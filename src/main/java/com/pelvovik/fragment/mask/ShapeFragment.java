/*
 * Shows shape categories as a horizontal tab strip above a ViewPager2 that holds one
 * ShapeItemFragment page per category. It reads resource URLs from the SDK UI configuration and
 * asks SortModelEx for the categories. The pager is built only after a non-empty result; an empty
 * result, a failure or a missing URL shows the loading view's error instead. Tab taps and page
 * swipes both write mCurFragmentItem, which keeps the strip, the pager and the paused or resumed
 * page in step. setListener must be called before the pager is built, because every page copies
 * the listener when it is constructed.
 */
package com.pelvovik.fragment.mask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

public class ShapeFragment extends BaseFragment {
    public static ShapeFragment newInstance() {
        return new ShapeFragment();
    }

    private CustomLoadingView mLoadingView;

    private RecyclerView mRvSort;
    private SortAdapter mSortAdapter;
    /**
     * Shared category list, filled by onSort. It backs both the tab strip and the pager's page
     * count, so index i means the same category in both.
     */
    private final ArrayList<ISortApi> mSortList = new ArrayList<>();

    private ViewPager2 mViewPager2;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private ShapeStateAdapter mShapeStateAdapter;

    private SortModelEx mModel;
    /**
     * Index of the page shown. Tab taps and onPageSelected update it, and a rebuilt pager reopens
     * at this page.
     */
    private int mCurFragmentItem = 0;
    private OnShapeListener mListener;

    public void setListener(OnShapeListener listener) {
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_mask_shape, container, false);
        init();
        return mRoot;
    }

    private void init() {
        initView();
        initSort();
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        // Both URLs are required. Without them no model is created, so reloadLoading later returns
        // false.
        if (!TextUtils.isEmpty(uiConfiguration.mResTypeUrl) && !TextUtils.isEmpty(uiConfiguration.mEffectUrl)) {
            mModel = new SortModelEx(getContext(), uiConfiguration.mResTypeUrl, uiConfiguration.mEffectUrl, "mask_shape", new SortModel.SortCallBack() {
                @Override
                public void onSort(ArrayList<ISortApi> list) {
                    // Clearing first makes a reload replace the categories rather than append
                    // duplicates.
                    mSortList.clear();
                    mSortList.addAll(list);
                    mSortAdapter.addAll(mSortList, 0);
                    // An empty list goes through onFailed, so it shows the same error view as a
                    // failed request.
                    if (mSortList.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                        // Runs on every successful load, so a retry creates a new adapter and new
                        // pages.
                        initViewPager();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.loadError(msg);
                }
            });
            mModel.getApiSort();
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
        }
    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        mRvSort = (RecyclerView) $(R.id.rv_sort);
        mViewPager2 = (ViewPager2) $(R.id.viewPager);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retry is possible only when the model exists, that is, when both URLs were
                // present.
                if (null != mModel) {
                    mModel.getApiSort();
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

    private void initSort() {
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRvSort.setAdapter(mSortAdapter);
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (pos, text) -> {
            int lastItem = mCurFragmentItem;
            if (mViewPager2.getCurrentItem() != pos) {
                mViewPager2.setCurrentItem(pos, true);
            }

            // The adapter stays null until the first successful load, so taps before then only
            // update the index.
            if (null != mShapeStateAdapter) {
                // This uses the page shown before the tap as the page to pause.
                mShapeStateAdapter.setChecked(lastItem, pos);
            }

            mCurFragmentItem = pos;
        });
        // Binds the strip to the shared list, which stays empty until onSort fills it.
        mSortAdapter.addAll(mSortList, 0);
    }

    private void initViewPager() {
        mShapeStateAdapter = new ShapeStateAdapter(this, mListener);
        mViewPager2.setAdapter(mShapeStateAdapter);
        // Reopens the last selected page without animation.
        mViewPager2.setCurrentItem(mCurFragmentItem, false);
        // The limit equals the page count, so every page stays alive while swiping; with 5
        // categories the limit is 5.
        mViewPager2.setOffscreenPageLimit(mShapeStateAdapter.getItemCount());
        // Removes the callback from an earlier load, so a reload does not stack callbacks that all
        // react to each page change.
        if (mPageChangeCallback != null) {
            mViewPager2.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager2.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mCurFragmentItem = position;
                // Highlights the tab by category id rather than by index.
                mSortAdapter.setCurrent(mSortList.get(position).getId());
                // For positions 0 and 1 the strip scrolls to that tab; for position 3 it scrolls
                // to tab 4, so the tab after the selected one is also brought into view.
                if (position <= 1) {
                    mRvSort.scrollToPosition(position);
                } else {
                    mRvSort.scrollToPosition(position + 1);
                }
            }
        });
    }

    @Override
    public int onBackPressed() {
        if (null != mListener) {
            mListener.cancel();
        }
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, each page asks the listener again which shape to
        // highlight, since the selection may have changed while it was hidden.
        if (!hidden) {
            if (null != mShapeStateAdapter) {
                mShapeStateAdapter.refresh();
            }
        }
    }

    /**
     * Creates every page up front, one per entry in mSortList at construction time, each with the
     * listener and the local entry enabled. createFragment hands back these prebuilt instances.
     */
    private class ShapeStateAdapter extends FragmentStateAdapter {
        private final ArrayList<ShapeItemFragment> fragmentList = new ArrayList<>();

        public ShapeStateAdapter(Fragment fragment, OnShapeListener listener) {
            super(fragment);
            for (ISortApi sort : mSortList) {
                ShapeItemFragment itemFragment = ShapeItemFragment.newInstance();
                itemFragment.setListener(listener);
                itemFragment.init(sort, true);
                fragmentList.add(itemFragment);
            }
        }

        @Override
        public Fragment createFragment(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }

        public void refresh() {
            for (ShapeItemFragment fragment : fragmentList) {
                fragment.refresh();
            }
        }

        /**
         * Clamps both indexes into range; with 3 pages, pre -1 becomes 0 and cur 5 becomes 2. It
         * then calls onPause on the previous page and onResume on the current page directly.
         */
        public void setChecked(int pre, int cur) {
            if (pre < 0) {
                pre = 0;
            } else if (pre >= fragmentList.size()) {
                pre = fragmentList.size() - 1;
            }
            if (cur < 0) {
                cur = 0;
            } else if (cur >= fragmentList.size()) {
                cur = fragmentList.size() - 1;
            }

            if (cur >= 0 && cur < fragmentList.size()) {
                Fragment preFragment = fragmentList.get(pre);
                if (null != preFragment) {
                    preFragment.onPause();
                }
            }
            if (cur >= 0 && cur < fragmentList.size()) {
                Fragment curFragment = fragmentList.get(cur);
                if (null != curFragment) {
                    curFragment.onResume();
                }
            }
        }
    }
}
