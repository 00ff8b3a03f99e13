/*
 * Shows a paged list of online sounds for one category and reports the user's pick to an
 * OnSelectionListener. setSound should run before the view is created, because onCreateView
 * immediately asks SortModel for page 1 using the category, URL and type it stores. Each page
 * arriving in onData is appended to mWebInfoList and handed to the adapter. When more pages exist,
 * the first response requests page 2 before anything is shown. While resumed, stopping a scroll at
 * the last item requests the next page.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.Music;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.SoundAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.MusicData;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线音乐
 */
public class CloudSoundFragment extends BaseFragment {

    private String categoryId;

    private OnSelectionListener mSelectListener;
    /**
     * Page last requested (1-based), and the last page the server reports; more pages remain while
     * mLastPage > mCurrentPage.
     */
    private int mCurrentPage;
    private int mLastPage;

    public void setListener(OnSelectionListener listener) {
        this.mSelectListener = listener;
    }

    private String mMusicType = "audio";
    /**
     * 音效地址
     */
    private String mSoundUrl;
    private RecyclerView rvSound;

    private SoundAdapter mSoundAdapter;
    private SortModel mSortModel;
    /**
     * Holds every page received so far; it is emptied only in init.
     */
    private final ArrayList<MusicData> mWebInfoList = new ArrayList<>();

    /**
     * True until the first onData. For example, if page 1 reports lastPage 5, page 2 is requested
     * at once, and only page 2's response calls update.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_edit_cloud_sound, container,
                false);

        initView();
        init();
        return mRoot;
    }

    private void init() {

        // Without a context no request is made and the mask stays visible.
        if (getContext() == null) {
            $(R.id.mask).setVisibility(View.VISIBLE);
        } else {

            mSortModel = new SortModel(new SortModel.PageCallBack<MusicData>() {
                @Override
                public void onSuccess(List list) {
                }

                @Override
                public void onData(List<MusicData> data, String id, int page, int lastPage) {
                    mCurrentPage = page;
                    mLastPage = lastPage;
                    // A null page still updates the paging state and the footer.
                    if (data != null) {
                        mWebInfoList.addAll(data);
                    }

                    if (isFirst) {
                        if (mLastPage > mCurrentPage) {
                            mCurrentPage++;
                            mSortModel.getMusic(mMusicType, categoryId, mCurrentPage);
                        } else {
                            update();
                        }
                        isFirst = false;
                    } else {
                        update();
                    }
                    // Any successful response hides the mask.
                    $(R.id.mask).setVisibility(View.GONE);

                }

                @Override
                public void onFailed() {
                    $(R.id.mask).setVisibility(View.VISIBLE);
                }

                // The footer shows LOADING while pages remain and LOADING_NO on the last one.
                // onComplete fires only once, guarded by mIsLoad. The whole accumulated list is
                // passed each time, not just the new page.
                private void update() {
                    if (mLastPage > mCurrentPage) {
                        mSoundAdapter.setLoadingStatue(SoundAdapter.FootLoading.LOADING);
                    } else {
                        mSoundAdapter.setLoadingStatue(SoundAdapter.FootLoading.LOADING_NO);
                    }
                    if (mIsLoad) {
                        if (mSelectListener != null) {
                            mSelectListener.onComplete();
                        }
                        mIsLoad = false;
                    }
                    if (mSoundAdapter != null) {
                        mSoundAdapter.addStyles(mWebInfoList);
                    }
                }

            }, null, mSoundUrl, mMusicType);
            // Paging restarts at page 1 with an empty list before the first request.
            mCurrentPage = 1;
            mLastPage = 1;
            mWebInfoList.clear();
            mSortModel.getMusic(mMusicType, categoryId, mCurrentPage);
        }

    }

    private void initView() {
        rvSound = (RecyclerView) $(R.id.rv_music);

        mSoundAdapter = new SoundAdapter(getContext(), Glide.with(this));

        rvSound.setAdapter(mSoundAdapter);
        mSoundAdapter.setOnItemClickListener(new SoundAdapter.ItemClickListener<MusicData>() {

            @Override
            public void onPreview(int position) {
                // Scrolls only when the previewed item is the last visible one and another item
                // follows it; the scroll to that item runs 100 ms later.
                int lastPosition = ((LinearLayoutManager) rvSound
                        .getLayoutManager()).findLastVisibleItemPosition();
                if (position == lastPosition) {
                    lastPosition++;
                    if (lastPosition < mSoundAdapter.getItemCount()) {
                        rvSound.postDelayed(() -> rvSound.smoothScrollToPosition(position), 100);
                    }
                }
            }

            @Override
            public void onItemClick(int position, MusicData info) {
                // Only items whose isExists is true can be selected.
                if (mSelectListener != null && info != null && info.isExists()) {
                    mSoundAdapter.recycle();
                    int max = mSoundAdapter.getMax();
                    int min = mSoundAdapter.getMin();
                    Music music = info.getMusic();
                    // A max of -1 means no end was chosen, so the range runs from min to the
                    // track's own duration. Otherwise it runs from min to max, both passed through
                    // Utils.ms2s.
                    if (max == -1) {
                        music.setTimeRange(Utils.ms2s(min), music.getDuration());
                    } else {
                        music.setTimeRange(Utils.ms2s(min), Utils.ms2s(max));
                    }
                    mSelectListener.onSelection(info);
                }
            }
        });
    }

    /**
     * True until the first update, so onComplete is sent once.
     */
    private boolean mIsLoad = true;

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Set in onScrolled and read when the scroll state changes.
        int lastVisibleItem;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The next page is requested only when scrolling stops with the last adapter item
            // visible and more pages remain. The counter is advanced before the request, and the
            // footer switches to LOADING_ING.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem + 1 == mSoundAdapter.getItemCount()) {
                if (mLastPage > mCurrentPage) {
                    mCurrentPage++;
                    mSoundAdapter
                            .setLoadingStatue(SoundAdapter.FootLoading.LOADING_ING);
                    mSortModel.getMusic(mMusicType, categoryId, mCurrentPage);
                }

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findLastVisibleItemPosition();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached only while resumed, so no paging happens off screen.
        if (null != rvSound) {
            rvSound.addOnScrollListener(mOnScrollListener);
        }
    }

    @Override
    public void onPause() {
        // Stops the adapter and clears its checked item with -1.
        if (null != mSoundAdapter) {
            mSoundAdapter.onStop();
            mSoundAdapter.setChecked(-1);
        }
        super.onPause();
        if (null != rvSound) {
            rvSound.removeOnScrollListener(mOnScrollListener);
        }

    }

    @Override
    public void onDestroy() {
        // Both objects are released only if init and initView created them.
        if (null != mSortModel) {
            mSortModel.recycle();
        }
        if (null != mSoundAdapter) {
            mSoundAdapter.recycle();
        }
        super.onDestroy();
    }

    /**
     * Stores the query and resets paging to page 1. It neither fetches nor clears the list; the
     * values take effect at the next init.
     */
    public void setSound(String category, String soundUrl, String musicType) {
        this.categoryId = category;
        this.mSoundUrl = soundUrl;
        this.mCurrentPage = 1;
        this.mMusicType = musicType;
        this.mLastPage = 1;
    }

    /**
     * onSelection receives the chosen item after its time range is set; onComplete follows the
     * first shown data.
     */
    public interface OnSelectionListener {
        void onSelection(MusicData info);

        void onComplete();
    }

}
