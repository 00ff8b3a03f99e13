/*
 * Drives paged loading for a RecyclerView: a scroll listener tracks the last visible position, and
 * when scrolling stops near the end it moves to the next page and asks the Callback for it.
 * Callers report page bounds through setPage and must call onRequstCompleted after each request,
 * because the loading flag blocks further requests until then. getLoading tells the adapter's
 * footer whether more pages remain.
 */
package com.pelvovik.utils.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelvovik.adapter.BasePageAdapter;

public class PageDataHandler {

    public static final int PAGE_ONE = 1; //首页为1
    /**
     * Pages count from 1; requests stop once the current page reaches the last page.
     */
    private int mCurrentPage = 1;
    private int mLastPage = 1;
    private boolean isDataLoading = false; //是否正在请求数据，避免同一页重复请求
    private final BasePageAdapter mBasePageAdapter;
    private Callback mCallback;

    public PageDataHandler(BasePageAdapter adapter, Callback callback) {
        this.mBasePageAdapter = adapter;
        this.mCallback = callback;
    }

    /**
     * While lastPage is not above currentPage, no further page is requested.
     */
    public void setPage(int currentPage, int lastPage) {
        mCurrentPage = currentPage;
        mLastPage = lastPage;
    }

    /**
     * Call this after a request succeeds or fails, or no further page is ever requested.
     */
    public void onRequstCompleted() {
        isDataLoading = false;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getLastPage() {
        return mLastPage;
    }

    public void addOnScrollListener(RecyclerView mRecyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    public void removeOnScrollListener(RecyclerView mRecyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
    }

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        // Updated on every scroll event and read when scrolling goes idle.
        int lastVisibleItem;
        private int[] lastPositions;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Loads when idle and the last visible item is within two of the end: with 20 items,
            // position 18 gives 18 + 2 >= 20, so page 2 is requested if mLastPage is 2 or more.
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    lastVisibleItem + 2 >= mBasePageAdapter.getItemCount() &&
                    mLastPage > mCurrentPage && !isDataLoading) {
                // The page is advanced before the request, so the callback receives the page to
                // fetch.
                mCurrentPage++;
                isDataLoading = true;
                mCallback.queryData(mCurrentPage);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Any other layout manager leaves lastVisibleItem unchanged.
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager mLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // The array is sized to the span count once and reused; each span reports its own
                // last visible position, and the largest is used.
                if (lastPositions == null) {
                    lastPositions = new int[mLayoutManager.getSpanCount()];
                }
                mLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisibleItem = findMax(lastPositions);
            }
        }
    };

    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    public BasePageAdapter.FootLoading getLoading() {
        // The footer shows LOADING while pages remain and LOADING_NO otherwise.
        return mLastPage > mCurrentPage ? BasePageAdapter.FootLoading.LOADING : BasePageAdapter.FootLoading.LOADING_NO;
    }

    public interface Callback {
        void queryData(int page);
    }
}
