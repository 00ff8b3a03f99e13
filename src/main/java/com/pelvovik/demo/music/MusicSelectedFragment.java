/*
 * Container with a close button and four tabs: popular music, local music, local video and import,
 * shown in a ViewPager2. The host activity serves as the OnMusicListener and is passed to every
 * child page before the pager is built. A RadioGroup and the pager are kept in step both ways. A
 * checked button moves the pager and a selected page checks its button; either way every label is
 * unbolded before the chosen one is bolded.
 */
package com.pelvovik.demo.music;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;

import java.util.ArrayList;

public class MusicSelectedFragment extends BaseFragment {
    private OnMusicListener mOnMusicListener;
    private RadioButton mRbCloud, mRbLocal, mRbVideo, mRbImport;
    private ViewPager2 mViewPager;
    private RadioGroup mRgMusicGroup;

    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();

    public static MusicSelectedFragment newInstance() {
        return new MusicSelectedFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnMusicListener, otherwise this cast throws ClassCastException.
        mOnMusicListener = (OnMusicListener) context;
    }


    @Override
    public void initView(View inflate) {
        $(R.id.btnClose).setOnClickListener((v) -> {
            // Uses the listener stored in onAttach, which runs before view setup.
            mOnMusicListener.onClose();
        });
        mViewPager = mRoot.findViewById(R.id.vpMusic);
        mRgMusicGroup = mRoot.findViewById(R.id.rgMusicGroup);

        mRbCloud = mRoot.findViewById(R.id.rbPopularMusic);
        mRbLocal = mRoot.findViewById(R.id.rbLocalMusic);
        mRbVideo = mRoot.findViewById(R.id.rbLocalVideo);
        mRbImport = mRoot.findViewById(R.id.rbImportMusic);

        // Checked ids map to pager positions 0 to 3, matching the order in which initFragment adds
        // the pages.
        mRgMusicGroup.setOnCheckedChangeListener((group, checkedId) -> {
            defaultUI();
            if (checkedId == R.id.rbPopularMusic) {
                mRbCloud.getPaint().setFakeBoldText(true);
                setChecked(0);
            } else if (checkedId == R.id.rbLocalMusic) {
                mRbLocal.getPaint().setFakeBoldText(true);
                setChecked(1);
            } else if (checkedId == R.id.rbLocalVideo) {
                mRbVideo.getPaint().setFakeBoldText(true);
                setChecked(2);
            } else if (checkedId == R.id.rbImportMusic) {
                mRbImport.getPaint().setFakeBoldText(true);
                setChecked(3);
            }
        });
        // Pages are created before the adapter is set, since the adapter reads this list.
        initFragment();
        initPage();
    }

    private void initPage() {
        MusicPageAdapter adapter = new MusicPageAdapter(this, mFragmentList);
        mViewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                defaultUI();
                if (position == 0) {
                    mRbCloud.getPaint().setFakeBoldText(true);
                    mRgMusicGroup.check(R.id.rbPopularMusic);
                } else if (position == 1) {
                    mRbLocal.getPaint().setFakeBoldText(true);
                    mRgMusicGroup.check(R.id.rbLocalMusic);
                } else if (position == 2) {
                    mRbVideo.getPaint().setFakeBoldText(true);
                    mRgMusicGroup.check(R.id.rbLocalVideo);
                } else if (position == 3) {
                    mRbImport.getPaint().setFakeBoldText(true);
                    mRgMusicGroup.check(R.id.rbImportMusic);
                }
            }
        });
    }

    /**
     * The order here fixes the tab positions. Each page gets the listener before it is shown,
     * since the base click handler reads it.
     */
    private void initFragment() {
        MusicPopularFragment popularFragment = MusicPopularFragment.newInstance();
        popularFragment.setListener(mOnMusicListener);
        mFragmentList.add(popularFragment);

        MusicLocalFragment localFragment = MusicLocalFragment.newInstance();
        localFragment.setListener(mOnMusicListener);
        mFragmentList.add(localFragment);

        MusicVideoFragment musicVideoFragment = MusicVideoFragment.newInstance();
        musicVideoFragment.setListener(mOnMusicListener);
        mFragmentList.add(musicVideoFragment);

        MusicImportFragment importFragment = MusicImportFragment.newInstance();
        importFragment.setListener(mOnMusicListener);
        mFragmentList.add(importFragment);
    }

    private void setChecked(int index) {
        // The guard stops a page change from issuing a smooth scroll to the page already shown.
        if (mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Resets all four labels so that only the one bolded afterwards stands out.
     */
    private void defaultUI() {
        mRbCloud.getPaint().setFakeBoldText(false);
        mRbLocal.getPaint().setFakeBoldText(false);
        mRbVideo.getPaint().setFakeBoldText(false);
        mRbImport.getPaint().setFakeBoldText(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_selected;
    }

    /**
     * Serves the prebuilt fragment instances from the shared list rather than creating new ones;
     * its count is the list size, four.
     */
    private static class MusicPageAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments;

        public MusicPageAdapter(@NonNull Fragment fragment, ArrayList<Fragment> fragments) {
            super(fragment);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
