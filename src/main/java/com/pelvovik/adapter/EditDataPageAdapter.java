/*
 * Backs a ViewPager2 with a fixed list of DataSelectionFragment pages built in the constructors,
 * one per ISortApi entry, each given its page index and the shared selection listener.
 * createFragment returns these stored instances, and the other methods forward calls by index to
 * one page, or to all pages. The index-based forwarders check the range first and do nothing, or
 * return null, -1 or 0, when the index is out of range.
 */
package com.pelvovik.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import java.util.ArrayList;

public class EditDataPageAdapter extends FragmentStateAdapter {
    /**
     * Page instances in page order; index i here is page i of the pager.
     */
    private final ArrayList<DataSelectionFragment> fragments = new ArrayList<>();

    /**
     * Leaves the page list empty, so the pager shows no pages.
     */
    public EditDataPageAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    /**
     * A copy of the given config is taken for each page and given that page's index and sort
     * entry.
     */
    public EditDataPageAdapter(@NonNull Fragment fragment, ArrayList<ISortApi> data, CategoryConfig copy, DataSelectionFragment.OnSelectionListener listener) {
        super(fragment);
        for (int i = 0; i < data.size(); i++) {
            CategoryConfig config = copy.copy();
            config.currentIndex = i;
            config.sortApi = data.get(i);
            DataSelectionFragment dataSelectionFragment = DataSelectionFragment.newInstance(config);
            dataSelectionFragment.setListener(listener);
            fragments.add(dataSelectionFragment);
        }
    }

    /**
     * Pages built from the template size, module name, sort entry and index; the next constructor
     * passes showPip and pipType as well.
     */
    public EditDataPageAdapter(@NonNull Fragment fragment, ArrayList<ISortApi> hotlist, String moduleName, String templateWH, DataSelectionFragment.OnSelectionListener listener) {
        super(fragment);
        for (int i = 0; i < hotlist.size(); i++) {
            ISortApi sortApi = hotlist.get(i);
            DataSelectionFragment dataSelectionFragment = DataSelectionFragment.newInstance(
                    templateWH,
                    moduleName,
                    sortApi,
                    i);
            dataSelectionFragment.setListener(listener);
            fragments.add(dataSelectionFragment);
        }

    }

    public EditDataPageAdapter(@NonNull Fragment fragment, ArrayList<ISortApi> hotlist, String moduleName, String templateWH, boolean showPip, int pipType, DataSelectionFragment.OnSelectionListener listener) {
        super(fragment);
        for (int i = 0; i < hotlist.size(); i++) {
            ISortApi sortApi = hotlist.get(i);
            DataSelectionFragment dataSelectionFragment = DataSelectionFragment.newInstance(
                    templateWH,
                    moduleName,
                    sortApi,
                    i,
                    showPip,
                    pipType);
            dataSelectionFragment.setListener(listener);
            fragments.add(dataSelectionFragment);
        }

    }

    /**
     * Forwards the player to every page held in the list.
     */
    public void setVideo(VirtualVideoView playerView, VirtualVideo virtualVideo) {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setVideo(playerView, virtualVideo);
        }
    }

    /**
     * Clamps both indices into 0..size-1, then calls onPause on the old page and onResume on the
     * new one directly. Example: with 3 pages, setChecked(5, -1) becomes old 2 and new 0. With no
     * pages both indices clamp to -1, and the range checks skip the calls.
     */
    public void setChecked(int oldPos, int newPos) {
        if (oldPos < 0) {
            oldPos = 0;
        } else if (oldPos >= fragments.size()) {
            oldPos = fragments.size() - 1;
        }

        if (newPos < 0) {
            newPos = 0;
        } else if (newPos >= fragments.size()) {
            newPos = fragments.size() - 1;
        }
        // When oldPos equals newPos, that page gets onPause and then onResume.
        if (newPos >= 0 && newPos < fragments.size()) {
            Fragment fragment = fragments.get(oldPos);
            if (fragment != null) {
                fragment.onPause();
            }
        }
        if (newPos >= 0 && newPos < fragments.size()) {
            Fragment fragment = fragments.get(newPos);
            if (fragment != null) {
                fragment.onResume();
            }
        }
        // The new page's neighbours are reset: the page before it is scrolled to its end and the
        // page after it to its start. For newPos 0 the index before is -1 and is skipped.
        scrollToPositionLast(newPos - 1);
        scrollToPositionBegin(newPos + 1);
    }

    /**
     * Asks every page to check the item and returns the index of the last page that reports a
     * match, or 0 if none does.
     */
    public int setPosition(String fragName, int position) {
        int checkPos = 0;
        for (int i = 0; i < fragments.size(); i++) {
            DataSelectionFragment fragment = fragments.get(i);
            boolean check = fragment.setCheckItem(fragName, position);
            if (check) {
                checkPos = i;
            }
        }
        return checkPos;
    }

    /**
     * Checks the item by path on one page only; an out-of-range section is ignored.
     */
    public void setPosition(int section, String path) {
        if (section >= 0 && section < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(section);
            fragment.setCheckItem(path);
        }
    }

    public void updateAnim(int current, String fragName, int aninInFrame, boolean animInVisible, boolean animOutVisible, int animOutFrame) {
        if (current >= 0 && current < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(current);
            fragment.updateAnim(fragName, aninInFrame, animInVisible, animOutVisible, animOutFrame);
        }
    }

    /**
     * Returns null when position is out of range.
     */
    public Object getObject(int position, int type) {
        if (position >= 0 && position < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(position);
            return fragment.getCurrent(type);
        }
        return null;
    }

    /**
     * Returns -1 when position is out of range.
     */
    public int getPosition(int position, String fragName) {
        if (position >= 0 && position < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(position);
            return fragment.getPosition(fragName);
        }
        return -1;
    }

    public void scrollToPositionLast(int position) {
        if (position >= 0 && position < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(position);
            fragment.scrollToPositionLast();
        }
    }


    public void scrollToPositionBegin(int position) {
        scrollToPosition(position, 0);

    }

    public void scrollToPosition(int position, int scrollPos) {
        if (position >= 0 && position < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(position);
            fragment.scrollToPosition(scrollPos);
        }

    }

    public void onDown(int position, int itemPos) {
        if (position >= 0 && position < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(position);
            fragment.onDown(itemPos);
        }

    }

    /**
     * Returns 0 when position is out of range.
     */
    public int getNum(int position) {
        if (position >= 0 && position < fragments.size()) {
            DataSelectionFragment fragment = fragments.get(position);
            return fragment.getNum();
        }
        return 0;
    }

    /**
     * Drops the stored pages; getItemCount then returns 0, and the forwarding methods fall through
     * to their defaults.
     */
    public void recycler() {
        fragments.clear();
    }

    /**
     * Returns the stored instance rather than creating a new one, so the pages built in the
     * constructor are the ones handed to the pager.
     */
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
