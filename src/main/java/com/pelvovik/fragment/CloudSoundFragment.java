/*
 * Loads a paged list of sounds through SortModel and shows them in a RecyclerView, appending each
 * page as it arrives. setSound must be called before the view is created, since init reads the id,
 * URL and type when it builds the model and requests page 1. Every response is added to
 * mWebInfoList and the whole accumulated list is handed to the adapter. A scroll listener, active
 * only between onResume and onPause, requests the next page when the last row is reached. Taps on
 * downloaded items are turned into AudioMusicInfo and passed to the OnSelectionListener, and the
 * LoadingListener is told once when the first content is displayed.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SoundAdapter;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.listener.OnSelectionListener;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

public class CloudSoundFragment extends BaseV4Fragment {

    private RecyclerView rvSound;

    private SoundAdapter mSoundAdapter;
    private String mSoundId;
    private String mSoundUrl;
    private SortModel mSortModel;
    /**
     * Pages are 1-based; more pages remain while mLastPage is greater than mCurrentPage.
     */
    private int mCurrentPage;
    private int mLastPage;
    private String mMusicType = "audio";
    /**
     * Holds every page received so far, not only the latest one.
     */
    private ArrayList<WebMusicInfo> mWebInfoList = new ArrayList<>();
    /**
     * True until the first response has been handled.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_cloud_sound, container, false);
        initView();
        init();
        return mRoot;
    }

    /**
     * Ensures LoadingListener.onComplete fires only for the first displayed result.
     */
    private boolean mIsLoad = true;

    private void init() {
        Context context = getContext();
        // Without a context the model cannot be built, so the mask stays shown and nothing is
        // requested.
        if (context == null) {
            $(R.id.mask).setVisibility(View.VISIBLE);
            return;
        }
        mSortModel = new SortModel(context, null, mSoundUrl, mMusicType, new SortModel.PageCallBack<WebMusicInfo>() {
            @Override
            public void onData(List<WebMusicInfo> list, String info, int currentPage, int totalPage) {
                mCurrentPage = currentPage;
                mLastPage = totalPage;
                if (list != null) {
                    mWebInfoList.addAll(list);
                }
                // On the first response for "cloud_music" with more pages left, the next page is
                // fetched straight away, so the first display holds two pages; for example, page 1
                // of 3 triggers a request for page 2, whose response then calls update.
                if (isFirst) {
                    if (!mMusicType.equals("cloud_music")
                            || mLastPage <= mCurrentPage) {
                        update();
                    } else {
                        mCurrentPage++;
                        mSortModel.getMusic(mMusicType, mSoundId, mCurrentPage);
                    }
                    isFirst = false;
                } else {
                    update();
                }
                // Hides the mask on every successful response, including the first one that only
                // triggered another fetch.
                $(R.id.mask).setVisibility(View.GONE);
            }

            @Override
            public void onFailed(String error) {
                $(R.id.mask).setVisibility(View.VISIBLE);
            }

            private void update() {
                // The footer shows LOADING while pages remain and LOADING_NO on the last one; for
                // example, page 2 of 2 gives LOADING_NO.
                if (mLastPage > mCurrentPage) {
                    mSoundAdapter.setLoadingStatue(SoundAdapter.FootLoading.LOADING);
                } else {
                    mSoundAdapter.setLoadingStatue(SoundAdapter.FootLoading.LOADING_NO);
                }

                if (mIsLoad) {
                    if (mListener != null) {
                        mListener.onComplete(mSoundId);
                    }
                    mIsLoad = false;
                }
                if (mSoundAdapter != null) {
                    mSoundAdapter.addStyles(mWebInfoList);
                }
            }
        });
        // Resets the paging state and clears earlier results, so a rebuilt view starts again from
        // page 1.
        mCurrentPage = 1;
        mLastPage = 1;
        mWebInfoList.clear();
        mSortModel.getMusic(mMusicType, mSoundId, mCurrentPage);
    }

    private void initView() {
        rvSound = (RecyclerView) $(R.id.rv_music);
        rvSound.setAdapter(mSoundAdapter = new SoundAdapter(getContext(), Glide.with(this)));
        mSoundAdapter.setOnItemClickListener(mItemClickListener);
    }

    private OnSelectionListener mSelectListener;

    private SoundAdapter.ItemClickListener mItemClickListener = new SoundAdapter.ItemClickListener<WebMusicInfo>() {
        @Override
        public void onItemClick(int position, WebMusicInfo info) {
            if (mSelectListener != null && info != null) {
                // Only items that exist locally can be selected; other taps do nothing here.
                if (info.isExists()) {
                    //添加聲音
                    if (mSoundAdapter.getMax() == -1) {
                        mSelectListener.onSelection(new AudioMusicInfo(
                                info.getLocalPath(),
                                info.getMusicName(),
                                mSoundAdapter.getMin(),
                                (int) info.getDuration(),
                                (int) info.getDuration()
                        ));
                    } else {
                        mSelectListener.onSelection(new AudioMusicInfo(
                                info.getLocalPath(),
                                info.getMusicName(),
                                mSoundAdapter.getMin(),
                                mSoundAdapter.getMax(),
                                (int) info.getDuration()
                        ));
                    }
                }
            }
        }

        @Override
        public void onPreview(int position) {
            int lastVisibleItemPosition = ((LinearLayoutManager) rvSound.getLayoutManager()).findLastVisibleItemPosition();
            // Scrolls only when the previewed row is the last visible one and another row follows
            // it; for example, with rows 0 to 9 visible among 20, previewing row 9 scrolls, but
            // previewing row 19 of 20 does not. The 100 ms delay defers the scroll instead of
            // running it during the preview call.
            if (position == lastVisibleItemPosition && lastVisibleItemPosition + 1 < mSoundAdapter.getItemCount()) {
                Log.i(TAG, "onPreview: " + position + " " + lastVisibleItemPosition);
                rvSound.postDelayed(() -> rvSound.smoothScrollToPosition(position), 100);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (rvSound != null)
            rvSound.addOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onPause() {
        // Stops any playback in the adapter and clears its checked row before the fragment is
        // paused.
        if (mSoundAdapter != null) {
            mSoundAdapter.onStop();
            mSoundAdapter.setChecked(-1);
        }
        super.onPause();
        if (rvSound != null)
            rvSound.removeOnScrollListener(mOnScrollListener);
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        // Updated in onScrolled, so it holds the last visible position at the time scrolling
        // stops.
        int lastVisibleItem;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Asks for the next page only when scrolling has stopped, the last row is visible and
            // more pages remain; the footer shows LOADING_ING until the response arrives.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem + 1 == mSoundAdapter.getItemCount()
                    && mLastPage > mCurrentPage) {
                mCurrentPage++;
                mSoundAdapter.setLoadingStatue(SoundAdapter.FootLoading.LOADING_ING);
                mSortModel.getMusic(mMusicType, mSoundId, mCurrentPage);

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
    };

    @Override
    public void onDestroy() {
        if (mSortModel != null) {
            mSortModel.recycle();
        }
        if (mSoundAdapter != null)
            mSoundAdapter.recycle();
        super.onDestroy();
    }

    /**
     * Stores the source for the next init; it does not trigger a load by itself.
     */
    public void setSound(String soundId, String soundUrl, String type) {
        mSoundId = soundId;
        mSoundUrl = soundUrl;
        mCurrentPage = 1;
        mMusicType = type;
        mLastPage = 1;
    }

    public interface LoadingListener {
        void onComplete(String id);
    }

    private LoadingListener mListener;

    public void setListener(LoadingListener listener) {
        mListener = listener;
    }

    /**
     * Overload for item selection, kept separately from the LoadingListener set by the other
     * setListener.
     */
    public void setListener(OnSelectionListener listener) {
        mSelectListener = listener;
    }
}
