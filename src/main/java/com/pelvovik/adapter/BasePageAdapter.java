/*
 * Base for paged lists whose data rows come from mList and are followed by one extra footer row
 * that shows the load-more state. The item count is the data size plus one, and the view type is 1
 * for the footer row and 0 for data rows. Subclasses pick the holder by view type and draw the
 * footer with createFootHolder and updateFooter, using mLoadingStatue. Both holder kinds extend
 * ItemHolder, so one adapter type parameter covers them.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表：数据项之后多一个加载更多的 foot view (viewType 1)
 */
public abstract class BasePageAdapter<T> extends BaseRVAdapter<BasePageAdapter.ItemHolder> {

    public enum FootLoading {
        /**
         * 还有数据，上拉加载更多
         */
        LOADING,
        /**
         * 正在加载
         */
        LOADING_ING,
        /**
         * 没有更多
         */
        LOADING_NO
    }

    /**
     * Data rows filled by subclasses; the footer always sits at index mList.size().
     */
    protected List<T> mList = new ArrayList<>();
    /**
     * Footer state; the default LOADING_NO shows the bottom text until a subclass sets another
     * state.
     */
    protected FootLoading mLoadingStatue = FootLoading.LOADING_NO;

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the data size is the footer, so with an empty list position 0 is
        // the footer.
        return position >= mList.size() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row, so the count is never below 1.
        return mList.size() + 1;
    }

    protected FootHolder createFootHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foot, parent, false);
        return new FootHolder(view);
    }

    /**
     * LOADING and LOADING_ING both show the spinner but with different prompts; any other value,
     * null included, falls to the last branch, which hides the spinner.
     */
    protected void updateFooter(FootHolder holder, FootLoading statue) {
        if (statue == FootLoading.LOADING) {
            holder.mLoading.setVisibility(View.VISIBLE);
            holder.mTvPrompt.setText(R.string.up_load_more);
        } else if (statue == FootLoading.LOADING_ING) {
            holder.mLoading.setVisibility(View.VISIBLE);
            holder.mTvPrompt.setText(R.string.loading);
        } else {
            holder.mLoading.setVisibility(View.GONE);
            holder.mTvPrompt.setText(R.string.already_bottom);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class FootHolder extends ItemHolder {
        TextView mTvPrompt;
        ProgressBar mLoading;

        public FootHolder(@NonNull View itemView) {
            super(itemView);
            mTvPrompt = itemView.findViewById(R.id.tv_prompt);
            mLoading = itemView.findViewById(R.id.loading);
        }
    }
}
