/*
 * Builds one MediaItemFragment per category up front, each sharing the data URL and selection
 * listener, and serves them to ViewPager2 by index. The host uses the index-based helpers to clear
 * the checked item on the page it leaves and to scroll a page; indexes out of range are ignored.
 * recycler empties the list, after which getItemCount is zero.
 */
package com.pelvovik.demo.live.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.demo.live.fragment.MediaItemFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景素材分页：每个分类一页
 */
public class DataPageAdapter extends FragmentStateAdapter {
    private final ArrayList<MediaItemFragment> fragments = new ArrayList<>();

    public DataPageAdapter(@NonNull FragmentActivity activity, List<ISortApi> sortList, String dataUrl,
                           MediaItemFragment.OnSelectionListener listener) {
        super(activity);
        for (int i = 0; i < sortList.size(); i++) {
            MediaItemFragment fragment = MediaItemFragment.newInstance(dataUrl, sortList.get(i));
            fragment.setListener(listener);
            fragments.add(fragment);
        }
    }

    /**
     * 切换分类：旧页清除选中
     */
    public void setChecked(int oldPos, int newPos) {
        // Only the page being left is reset, by passing -1 so that no item matches; the same index
        // passed twice does nothing.
        if (oldPos != newPos && oldPos >= 0 && oldPos < fragments.size()) {
            fragments.get(oldPos).setChecked(-1);
        }
    }

    public void scrollToPosition(int position, int scrollPos) {
        if (position >= 0 && position < fragments.size()) {
            fragments.get(position).scrollToPosition(scrollPos);
        }
    }

    public void scrollToPositionLast(int position) {
        if (position >= 0 && position < fragments.size()) {
            fragments.get(position).scrollToPositionLast();
        }
    }

    public void scrollToPositionBegin(int position) {
        scrollToPosition(position, 0);
    }

    public void recycler() {
        fragments.clear();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The pre-built instance is returned rather than a new one, so setListener and the scroll
        // calls reach the fragment the pager displays.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
