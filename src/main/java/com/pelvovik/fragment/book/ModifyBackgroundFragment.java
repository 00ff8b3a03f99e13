/*
 * A background picker that shows a row of category tabs above a ViewPager2 of
 * ListBackgroundFragment pages, one page per category. initInfo requests the categories. When they
 * arrive, onSort fills the tabs and builds the pager from the same list, so tab i and page i refer
 * to the same category. Swiping is turned off, so pages change only through setCheck on a tab tap,
 * and onPageSelected keeps the tab highlight in step. When an image is picked on one page, the
 * selection on every other page is cleared and the path is passed on through onItemImage. Close
 * and complete go straight to the ClickListener.
 */
package com.pelvovik.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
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
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;

public class ModifyBackgroundFragment extends BaseFragment implements View.OnClickListener {
    private ClickListener clickListener;
    private SortAdapter mSortAdapter;
    private TemplatePageAdapter mMyPagerAdapter;
    /**
     * The index of the tab last chosen through setCheck. The next tap uses it to pause the
     * previous page.
     */
    private int mCurFragmentItem = 0;
    /**
     * Filled in category order by the TemplatePageAdapter constructor, so a list index equals both
     * the pager position and the page's item value.
     */
    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();

    public static ModifyBackgroundFragment newInstance() {
        ModifyBackgroundFragment fragment = new ModifyBackgroundFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        getArguments();
    }

    private RecyclerView rvSort;
    private ViewPager2 mViewpager;
    private ImageView img_close;
    private TextView tvComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_book_fragment_modify_background, container, false);
        // The order matters: onListener needs the views that init finds, and initInfo's callback
        // needs mSortAdapter.
        initView();
        init();
        onListener();
        initInfo();
        return mRoot;
    }

    private void init() {
        tvComplete = mRoot.findViewById(R.id.tv_complete);
        rvSort = mRoot.findViewById(R.id.rv_sort);
        mViewpager = mRoot.findViewById(R.id.viewpager);
        img_close = mRoot.findViewById(R.id.img_close);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        rvSort.setLayoutManager(layoutManager);
        mSortAdapter = new SortAdapter(Glide.with(this));
        rvSort.setAdapter(mSortAdapter);
        mSortAdapter.setIdZero(false);
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, sortString) -> {
            setCheck(position);
        });

    }

    private void initView() {
        getActivity();

    }

    public void onListener() {
        tvComplete.setOnClickListener(this);
        img_close.setOnClickListener(this);
        // With user input off, the pager moves only through setCurrentItem in setCheck.
        mViewpager.setUserInputEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_complete) {
            clickListener.onComplete();
        } else if (v.getId() == R.id.img_close) {
            clickListener.onClose();
        }
    }

    private void initInfo() {
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        String mResTypeUrl = uiConfiguration.mResTypeUrl;
        String mStickerUrl = uiConfiguration.stickerUrl;
        SortModel mSortModel = new SortModel(getActivity(), mResTypeUrl, mStickerUrl, "bg_books", new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> iSortApis) {
                mSortAdapter.addAll(iSortApis, 0);
                mSortAdapter.notifyDataSetChanged();

                // The pager is built only after the categories have loaded, so before that
                // mMyPagerAdapter is null and setCheck skips its page calls.
                initViewPager(iSortApis);
            }

            @Override
            public void onFailed(String error) {

            }
        });
        mSortModel.getApiSort();

    }

    private void setCheck(int item) {
        // Scrolls smoothly, and only when the target differs from the current page.
        if (mViewpager.getCurrentItem() != item)
            mViewpager.setCurrentItem(item, true);
        if (mMyPagerAdapter != null) {
            // Calls the lifecycle methods directly. For example, going from tab 0 to tab 2 calls
            // onPause on page 0 and onResume on page 2, and mCurFragmentItem then becomes 2.
            mMyPagerAdapter.setChecked(mCurFragmentItem, item);
        }
        mCurFragmentItem = item;
        mSortAdapter.setChecked(item);

    }

    private void initViewPager(ArrayList<ISortApi> iSortApis) {
        mMyPagerAdapter = new TemplatePageAdapter(getActivity(), iSortApis);
        mViewpager.setAdapter(mMyPagerAdapter);
        // Keeps every page alive so setListRecovery can reach each one. ViewPager2 rejects a limit
        // of 0, so the limit is at least 1.
        mViewpager.setOffscreenPageLimit(Math.max(1, iSortApis.size()));
        mCurFragmentItem = 0;
        mViewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mSortAdapter.setChecked(position);
                rvSort.scrollToPosition(position);
            }
        });
        rvSort.scrollToPosition(0);
    }

    /**
     * Builds every page up front. createFragment then returns those same instances instead of
     * making new ones.
     */
    private class TemplatePageAdapter extends FragmentStateAdapter {

        public TemplatePageAdapter(FragmentActivity fm, ArrayList<ISortApi> iSortApis) {
            super(fm);
            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            // Every page shares the effect URL as its data URL and differs only by category and
            // index.
            String mDataUrl = uiConfiguration.mEffectUrl;
            int item = 0;
            for (ISortApi iSortApi : iSortApis) {
                ListBackgroundFragment listBackgroundFragment = ListBackgroundFragment.
                        newInstance(mDataUrl, iSortApi, item);
                // itemX is the index of the page that made the pick. Each other page has its
                // selection cleared before the path is passed on.
                listBackgroundFragment.setClickListenr((itemX, path) -> {
                    for (int i = 0; i < mFragmentList.size(); i++) {
                        if (i != itemX) {
                            ((ListBackgroundFragment) mFragmentList.get(i)).setListRecovery();
                        }
                    }
                    clickListener.onItemImage(path);

                });
                mFragmentList.add(listBackgroundFragment);
                item++;
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mFragmentList.get(position);
        }

        public void setChecked(int oldItem, int newItem) {
            // If either index is out of range, nothing happens. This covers setCheck being called
            // before any pages exist.
            if (oldItem >= 0 && oldItem < mFragmentList.size() && newItem >= 0 && newItem < mFragmentList.size()) {
                Fragment oldFragment = mFragmentList.get(oldItem);
                if (oldFragment != null) {
                    oldFragment.onPause();
                }

                Fragment newFragment = mFragmentList.get(newItem);
                if (newFragment != null) {
                    newFragment.onResume();
                }
            }
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }

    }

    public void setClickListenr(ClickListener clickListener) {
        this.clickListener = clickListener;

    }

    /**
     * Clears the selection on all pages, unlike the per-pick clearing, which spares the page that
     * made the pick.
     */
    public void setListRecovery() {
        for (int i = 0; i < mFragmentList.size(); i++) {
            ((ListBackgroundFragment) mFragmentList.get(i)).setListRecovery();
        }
    }

    public interface ClickListener {
        void onClose();

        void onComplete();

        void onItemImage(String path);

        void onLocalImage();
    }
}
