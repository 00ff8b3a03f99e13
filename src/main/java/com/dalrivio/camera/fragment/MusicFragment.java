/*
 * Shows music categories as a horizontal tab strip above a ViewPager2 holding one page per
 * category, and keeps the two in step in both directions. When both URLs are non-empty a SortModel
 * fetches the categories, and onSort puts a local entry with id "-1" first and then builds the
 * pager. Otherwise only the local entry is used and the strip is hidden. Pages report a chosen
 * MusicData through addMusic, which passes it to the OnMusicListener and then closes through
 * onBackPressed. mCurFragmentItem tracks the selected page so the adapter can pause the old page
 * and resume the new one.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.MusicData;
import com.dalrivio.camera.model.SortModel;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment {
    /**
     * Index i in this list is both tab i and page i; MPageAdapter reads it once, when it is
     * constructed.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private static final String TYPE_URL = "type";
    private static final String DATA_URL = "data";
    private String mTypeUrl;
    private String mDataUrl;
    private SortAdapter mSortAdapter;
    private RecyclerView mRvSortSound;
    private ViewPager2 mViewpager;
    private int mCurFragmentItem;
    private MPageAdapter mPagerAdapter;
    private SortModel mSortModel;
    private OnMusicListener mMusicListener;

    public static MusicFragment newInstance(String typeUrl, String dataUrl) {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_URL, typeUrl);
        args.putString(DATA_URL, dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The URLs are read here, before onCreateView calls init, which decides between cloud
        // loading and local-only mode from them.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTypeUrl = arguments.getString(TYPE_URL);
            mDataUrl = arguments.getString(DATA_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_recorder_music, container, false);
        initView();
        init();
        return mRoot;
    }

    private void init() {
        // With no activity the strip gets no layout manager or adapter and the pager is never set
        // up.
        if (getActivity() == null) {
            return;
        }
        mRvSortSound.setLayoutManager(new CenterLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        mSortAdapter = new SortAdapter(getContext(), Glide.with(this));
        // A tab click goes through setChecked, which moves the pager; the pager callback then
        // updates the tab highlight.
        mSortAdapter.setOnItemClickListener((position, o) -> setChecked(position));
        mRvSortSound.setAdapter(mSortAdapter);

        if (!TextUtils.isEmpty(mTypeUrl) && !TextUtils.isEmpty(mDataUrl)) {
            mSortModel = new SortModel(new SortModel.SortAndDataCallBack() {

                @Override
                public void onSuccess(List list) {
                }

                @Override
                public void onData(List list, String cat) {
                }

                @Override
                public void onSort(ArrayList<ISortApi> iSortApis) {
                    mISortApis.clear();
                    // The local entry is always added first, so the category list holds at least
                    // one entry after this point.
                    mISortApis.add(new ISortApi("-1", getString(R.string.vecamera_local)));
                    if (iSortApis != null && iSortApis.size() > 0) {
                        mISortApis.addAll(iSortApis);
                    }

                    mSortAdapter.addAll(mISortApis, 1);
                    if (mISortApis.size() <= 0) {
                        onFailed();
                        return;
                    }
                    initViewPager();
                }

                @Override
                public void onFailed() {
                    mRvSortSound.setVisibility(View.GONE);
                    $(R.id.edit_line).setVisibility(View.GONE);
                }
            }, mTypeUrl, mDataUrl, "cloud_music");
            // Starts the category fetch; the results arrive later through onSort or onFailed.
            mSortModel.getApiSort();
        } else {
            // Without both URLs the strip and its divider are hidden, and the pager holds only the
            // local page.
            mRvSortSound.setVisibility(View.GONE);
            $(R.id.edit_line).setVisibility(View.GONE);

            mISortApis.clear();
            mISortApis.add(new ISortApi("-1", getString(R.string.vecamera_local)));
            mSortAdapter.addAll(mISortApis, 0);
            initViewPager();
        }
    }

    public void initView() {
        $(R.id.iv_sure).setOnClickListener(v -> {
            // The confirm icon runs the same path as the back key: it pauses the current page and
            // calls onSure.
            onBackPressed();
        });
        mRvSortSound = (RecyclerView) $(R.id.rv_sort_sound);
        mViewpager = (ViewPager2) $(R.id.viewpager);
    }

    private void initViewPager() {
        // An adapter that already has pages is reused as is; only a missing or empty adapter is
        // rebuilt from the current category list.
        if (mPagerAdapter == null || mPagerAdapter.getItemCount() == 0) {
            mPagerAdapter = new MPageAdapter(getActivity());
        }
        mViewpager.setAdapter(mPagerAdapter);
        // The offscreen limit equals the page count, so every page stays alive instead of being
        // destroyed when it scrolls out of view.
        mViewpager.setOffscreenPageLimit(mISortApis.size());
        // Resetting to 0 makes the following setChecked treat page 0 as the page to pause.
        mCurFragmentItem = 0;
        // A swipe updates the tab highlight and scrolls the strip so the selected tab comes into
        // view.
        mViewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mSortAdapter.setChecked(position);
                mRvSortSound.smoothScrollToPosition(position);
            }
        });
        // With cloud categories the first cloud page opens instead of the local one; for example
        // the local entry plus 3 categories gives a size of 4, and page 1 is selected.
        if (mISortApis.size() > 1) {
            setChecked(1);
            mRvSortSound.scrollToPosition(1);
        } else {
            setChecked(0);
            mRvSortSound.scrollToPosition(0);
        }
    }

    /**
     * 设置选中项
     *
     * @param currentItem
     */
    private void setChecked(int currentItem) {

        // setCurrentItem is called only when the page differs, and it fires onPageSelected, which
        // also updates the tab.
        if (mViewpager.getCurrentItem() != currentItem) {
            mViewpager.setCurrentItem(currentItem, true);
        }
        if (mPagerAdapter != null) {
            // Lifecycle methods are called directly on the page fragments: the previously tracked
            // page is paused and the new one resumed. When both indexes are equal, the same page
            // is paused and then resumed.
            mPagerAdapter.setChecked(mCurFragmentItem, currentItem);
        }

        mCurFragmentItem = currentItem;
        mRvSortSound.smoothScrollToPosition(mCurFragmentItem);
    }

    /**
     * If the data or the listener is null, nothing happens and the fragment stays open.
     */
    private void addMusic(MusicData musicData) {
        if (musicData != null && mMusicListener != null) {
            mMusicListener.onMusic(musicData);
            onBackPressed();
        }
    }

    /**
     * Every page fragment is built up front in the constructor, and createFragment returns these
     * prebuilt instances by position.
     */
    private class MPageAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public MPageAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            for (int i = 0; i < mISortApis.size(); i++) {
                // The id "-1" maps to a MusicLocalFragment; any other id maps to a
                // CloudSoundFragment set up with that id, mDataUrl and the "cloud_music" type.
                if ("-1".equals(mISortApis.get(i).getId())) {
                    MusicLocalFragment fragment = new MusicLocalFragment();
                    fragment.setListener(new CloudSoundFragment.OnSelectionListener() {
                        @Override
                        public void onSelection(MusicData data) {
                            addMusic(data);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    fragments.add(fragment);
                    continue;
                }

                CloudSoundFragment fragment = new CloudSoundFragment();
                fragment.setSound(mISortApis.get(i).getId(), mDataUrl, "cloud_music");
                fragment.setListener(new CloudSoundFragment.OnSelectionListener() {
                    @Override
                    public void onSelection(MusicData data) {
                        addMusic(data);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                fragments.add(fragment);
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        public void setChecked(int curFragmentItem, int currentItem) {
            // Both indexes must be in range; otherwise neither page is paused or resumed.
            if (curFragmentItem >= 0 && curFragmentItem < fragments.size() && currentItem >= 0 && currentItem < fragments.size()) {
                Fragment fragment = fragments.get(curFragmentItem);
                if (fragment != null) {
                    fragment.onPause();
                }
                Fragment f = fragments.get(currentItem);
                if (f != null) {
                    f.onResume();
                }
            }
        }

        public void onPause(int curFragmentItem) {
            if (curFragmentItem >= 0 && curFragmentItem < fragments.size()) {
                Fragment fragment = fragments.get(curFragmentItem);
                fragment.onPause();
            }
        }

        public void onStart(int curFragmentItem) {
            if (curFragmentItem >= 0 && curFragmentItem < fragments.size()) {
                Fragment fragment = fragments.get(curFragmentItem);
                fragment.onStart();
            }
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the current page is paused when the fragment is hidden; this method does not resume
        // it when the fragment is shown again.
        if (hidden) {
            if (mPagerAdapter != null) {
                mPagerAdapter.onPause(mCurFragmentItem);
            }
        }
    }

    public void setMusicListener(OnMusicListener musicListener) {
        mMusicListener = musicListener;
    }

    @Override
    public int onBackPressed() {
        if (null != mMusicListener) {
            if (null != mPagerAdapter) {
                mPagerAdapter.onPause(mCurFragmentItem);
            }
            mMusicListener.onSure();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSortModel != null) {
            // The model exists only in cloud mode, hence the null check.
            mSortModel.recycle();
        }
    }

    public interface OnMusicListener {
        void onMusic(MusicData musicData);

        void onSure();
    }
}
