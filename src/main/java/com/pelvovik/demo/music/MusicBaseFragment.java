/*
 * Shared base for the music list pages. Subclasses call initRecycler and, where needed,
 * initLoading from their view setup. They then fill the adapter and report the outcome through
 * musicEmpty, loadingVisible and loadingMsg. A tapped item whose local file exists goes to the
 * listener given to setListener as a SoundInfo; any other tapped item is passed to the adapter to
 * fetch. Destroying any page releases the shared MusicManager.
 */
package com.pelvovik.demo.music;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.FileUtils;

public abstract class MusicBaseFragment extends BaseFragment {
    private View mNoMedia;
    private CustomLoadingView mLoadingView;
    protected RecyclerView mRvMusic;
    protected MusicAdapter mMusicAdapter;
    protected OnMusicListener mOnMusicListener;

    public void setListener(OnMusicListener onMusicListener) {
        mOnMusicListener = onMusicListener;
    }

    /**
     * Square mode uses a four-column vertical grid and tells the adapter so; the default is a
     * vertical list. Subclasses must call this before adding data, since it creates mMusicAdapter.
     */
    protected void initRecycler() {
        mRvMusic = $(R.id.rvMusic);
        if (isSquare()) {
            mRvMusic.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        } else {
            mRvMusic.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        }
        mMusicAdapter = new MusicAdapter(getContext(), Glide.with(this), isSquare());
        mRvMusic.setAdapter(mMusicAdapter);
        // Items are cast to ICategoryApi. Whether the local path exists on disk decides between
        // playing and fetching: an item with a missing file goes to startDown with its position.
        mMusicAdapter.setOnItemClickListener((position, item) -> {
            final ICategoryApi musicInfo = (ICategoryApi) item;
            if (item != null) {
                if (FileUtils.isExist(musicInfo.getLocalPath())) {
                    SoundInfo soundInfo = new SoundInfo();
                    soundInfo.setPath(musicInfo.getLocalPath());
                    soundInfo.setName(musicInfo.getName());
                    if (mOnMusicListener != null) {
                        mOnMusicListener.onMusic(soundInfo);
                    }
                } else {
                    mMusicAdapter.startDown(position);
                }
            }
        });
    }

    protected void initLoading() {
        mLoadingView = $(R.id.loading);
        mLoadingView.setHideCancel(true);
    }

    /**
     * A ViewStub can be inflated only once, so the first true inflates it and keeps the result,
     * and later calls only toggle visibility. A false before any true does nothing.
     */
    protected void musicEmpty(boolean flag) {
        if (flag) {
            if (mNoMedia == null) {
                ViewStub viewStub = $(R.id.vsMediaNone);
                mNoMedia = viewStub.inflate();
            } else {
                mNoMedia.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNoMedia != null) {
                mNoMedia.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The null guard lets pages that never call initLoading still call this.
     */
    protected void loadingVisible(boolean flag) {
        if (mLoadingView != null) {
            if (flag) {
                mLoadingView.setVisibility(View.VISIBLE);
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the loading view visible and passes the message to its loadError.
     */
    protected void loadingMsg(String msg) {
        if (mLoadingView != null) {
            loadingVisible(true);
            mLoadingView.loadError(msg);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_list;
    }

    /**
     * Subclasses return true for the grid layout. It is read only in initRecycler, for both the
     * layout manager and the adapter.
     */
    public boolean isSquare() {
        return false;
    }

    @Override
    public void onDestroy() {
        // The manager is a process-wide singleton, so this stops playback and clears every
        // registered listener, not only this page's.
        super.onDestroy();
        MusicManager.getInstance().release();
    }
}
