/*
 * Lists music tracks in a RecyclerView followed by one footer row that shows the paging state, and
 * lets the user download, preview and trim a track before adding it. A tap on a row selects it,
 * lazily creates a shared MusicPlayer and loads the selected file, and a second tap on the same
 * row stops playback. The selection index (lastCheck), the trim bounds mMin/mMax and the player's
 * latest position are shared by the click handlers, the player's progress callback and the
 * seek-bar listener. Downloads are tracked by position in two string lists, and their callbacks
 * refresh rows when a file finishes, fails or is canceled.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.listener.OnItemClickListener;
import com.dalrivio.camera.model.MusicData;
import com.pelvovik.ui.ExpRangeSeekBar;
import com.pelvovik.ui.RangeSeekBar;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.glide.GlideUtils;
import com.dalrivio.camera.utils.PathUtils;
import com.dalrivio.camera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SoundAdapter extends BaseRVAdapter<SoundAdapter.SoundHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int REFRESH_POSITION = 1;
    private static final int REFRESH_STATUE = 2;
    private static final int REFRESH_FOOT = 3;
    private static final int REFRESH_UI = 4;
    /**
     * Upper limit on downloads listed in mDownPosition at once; startDown ignores further requests
     * once ten are pending.
     */
    private static final int MAX_DOWN = 10;
    private final Context mContext;
    /**
     * Track rows; the adapter always shows one more row than this list holds, and that extra row
     * is the footer.
     */
    private final ArrayList<MusicData> mMusicList = new ArrayList<>();
    private final RequestManager mRequestManager;
    private MusicPlayer mMusicPlayer;
    /**
     * Positions whose download is in progress, stored as strings; while a position is here, its
     * row ignores taps and shows the loading animation.
     */
    private final ArrayList<String> mDownPosition = new ArrayList<>();
    /**
     * Positions whose last download failed, stored as strings; these rows show the retry icon
     * until a later download of the same position finishes.
     */
    private final ArrayList<String> mDownFailed = new ArrayList<>();
    /**
     * Set once loadMusic has given a file to the player; onStart, onPause, seek, isPlaying and
     * onStop do nothing until then.
     */
    private boolean mIsLoad = false;
    /**
     * Trim window in milliseconds; mMax of -1 means no track has been loaded yet. getMin and
     * getMax expose these values to callers.
     */
    private int mMin = 0, mMax = -1;
    /**
     * Whether playback was running when the user pressed the seek bar, so playback resumes after
     * the drag only if it was playing before.
     */
    private boolean mPlaying;
    /**
     * Last playback position in milliseconds reported by the player; the REFRESH_POSITION payload
     * copies it onto the seek bar.
     */
    private int mPosition;
    private int mDuration = 0;
    private FootLoading mLoadingStatue = FootLoading.LOADING;

    /**
     * Row whose playback was last started from its play button; comparing it with lastCheck tells
     * a play/pause toggle apart from the first play of a newly selected row.
     */
    private int palyPosition = -1;

    public SoundAdapter(Context context, RequestManager requestManager) {
        TAG = super.toString();
        mContext = context;
        mRequestManager = requestManager;
    }

    @NonNull
    @Override
    public SoundHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vecamera_item_sound, parent, false);
            // One listener per item view, kept as the view's tag so onBindViewHolder can give it
            // the current position on each bind.
            BaseItemClickListener onClickListener = new BaseItemClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while this row's track is downloading.
                    if (mDownPosition.contains(String.valueOf(position)))
                        return;

                    //暂停
                    if (position == lastCheck) {
                        lastCheck = -1;
                        onStop();
                        notifyDataSetChanged();
                    } else {//切换
                        lastCheck = position;
                        MusicData m = mMusicList.get(lastCheck);
                        mMin = 0;
                        // Starts with the full track length as the trim window; for a file already
                        // on disk, loadMusic replaces mMax with the duration the player reports.
                        mMax = (int) m.getDuration();

                        loadMusic();
                        notifyDataSetChanged();

                        // Only a listener that implements the nested ItemClickListener is told
                        // about the preview.
                        if (mOnItemClickListener instanceof ItemClickListener) {
                            ItemClickListener listener = (ItemClickListener) mOnItemClickListener;
                            listener.onPreview(position);
                        }
                    }
                }
            };
            view.setOnClickListener(onClickListener);
            view.setTag(onClickListener);
            return new SoundItemHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vecamera_item_foot, parent, false);
            return new SoundFootHolder(view);
        }
        // Fallback for a view type other than the two above; it uses the footer layout inside a
        // plain holder, which neither bind branch fills in.
        return new SoundHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vecamera_item_foot, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SoundHolder holder, int pos) {
        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;
            MusicData m = mMusicList.get(pos);

            // A null entry in the list leaves a blank row with its text, buttons and preview
            // hidden.
            if (m == null) {
                itemHolder.mRlPreview.setVisibility(View.GONE);
                itemHolder.mBtnAdd.setVisibility(View.INVISIBLE);
                itemHolder.mIvDownState.setVisibility(View.GONE);
                itemHolder.mTvName.setVisibility(View.INVISIBLE);
                itemHolder.mTvDuration.setVisibility(View.INVISIBLE);
            } else {
                // Gives the listener created in onCreateViewHolder this row's position, because
                // recycled views are rebound to other positions.
                BaseItemClickListener listener = (BaseItemClickListener) itemHolder.itemView
                        .getTag();
                listener.setPosition(pos);

                updateUI(itemHolder, m, pos);
            }
        } else if (holder instanceof SoundFootHolder) {
            SoundFootHolder footHolder = (SoundFootHolder) holder;
            if (mLoadingStatue == FootLoading.LOADING) {
                footHolder.mLoading.setVisibility(View.VISIBLE);
                footHolder.mTvPrompt.setText(mContext.getString(R.string.vecamera_up_load_more));

            } else if (mLoadingStatue == FootLoading.LOADING_ING) {
                footHolder.mLoading.setVisibility(View.VISIBLE);
                footHolder.mTvPrompt.setText(mContext.getString(R.string.vecamera_loading));

            } else if (mLoadingStatue == FootLoading.LOADING_NO) {
                footHolder.mLoading.setVisibility(View.GONE);
                footHolder.mTvPrompt.setText(mContext.getString(R.string.vecamera_already_bottom));
            }
        }
    }

    /**
     * Fills a track row. A downloaded track shows the add button, plus the preview panel if the
     * row is selected. Any other track shows a download icon that reflects its download state.
     * Listeners are set again on each call, so they capture the current position.
     */
    private void updateUI(SoundItemHolder holder, MusicData m, final int position) {
        holder.mTvName.setText(m.getName());
        holder.mTvDuration.setText(DateTimeUtils.stringForTime(m.getDuration()));
        holder.mTvName.setVisibility(View.VISIBLE);
        holder.mTvDuration.setVisibility(View.VISIBLE);

        if (m.isExists()) {//存在
            holder.mBtnAdd.setVisibility(View.VISIBLE);
            holder.mIvDownState.setVisibility(View.GONE);
            holder.mBtnAdd.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, getItem(position));
                }
            });

            // Only the selected row shows the play button and the trim seek bar.
            if (position == lastCheck) {
                holder.mRlPreview.setVisibility(View.VISIBLE);
                holder.mIvPlayState.setImageResource(isPlaying() ? R.drawable.vecamera_edit_music_pause : R.drawable.vecamera_edit_music_play);
                holder.mIvPlayState.setOnClickListener(view -> {
                    // If the player already holds this row's track, the button toggles play and
                    // pause; otherwise it loads the track, starts it and records the row in
                    // palyPosition.
                    if (palyPosition == lastCheck) {
                        if (isPlaying()) {
                            onPause();
                        } else
                            onStart();
                    } else {
                        loadMusic();
                        onStart();
                        palyPosition = lastCheck;
                    }

                });
                holder.mSbTime.setDuration((int) m.getDuration());
                // Starts the seek-bar handles at the current trim window, so the window survives a
                // rebind of the row.
                holder.mSbTime.setHandleValue(mMin, mMax);
                holder.mSbTime.resetProgress();
                holder.mSbTime.setAutoScroll();
                holder.mSbTime.canTouchRight();
                holder.mSbTime.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int min, int max) {
                        // Dragging a handle moves the trim window, and the progress callback in
                        // loadMusic keeps playback inside it.
                        mMin = min;
                        mMax = max;
                    }

                    @Override
                    public void onPlay(int position) {
                        // When the drag ends, playback jumps to the new start and resumes only if
                        // it was playing when the drag began.
                        seek(mMin);
                        if (mPlaying)
                            onStart();
                    }

                    @Override
                    public void onActionDown(int position) {
                        // Pauses while the user drags, after noting whether playback was running.
                        mPlaying = isPlaying();
                        onPause();
                    }
                });
            } else {
                holder.mRlPreview.setVisibility(View.GONE);
            }

        } else {
            holder.mBtnAdd.setVisibility(View.GONE);
            holder.mIvDownState.setVisibility(View.VISIBLE);
            holder.mRlPreview.setVisibility(View.GONE);

            // Download icon priority: the loading animation while downloading, then the retry icon
            // after a failure, then the plain download icon.
            if (mDownPosition.contains(String.valueOf(position))) {
                GlideUtils.setCoverGif(mRequestManager, holder.mIvDownState, R.drawable.vecamera_gif_loading, 0);
            } else if (mDownFailed.contains(String.valueOf(position))) {
                holder.mIvDownState.setImageResource(R.drawable.vecamera_ic_retry_gray);
            } else {
                holder.mIvDownState.setImageResource(R.drawable.vecamera_down_btn);
            }

            holder.mIvDownState.setOnClickListener(view -> startDown(position));
        }
    }

    /**
     * Partial rebind: only the first payload is read, and it must be one of the Integer REFRESH_
     * flags. An empty payload list falls through to a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull SoundHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof SoundItemHolder) {
                SoundItemHolder itemHolder = (SoundItemHolder) holder;
                int size = payloads.size();
                int flag = (int) payloads.get(0);

                if (flag == REFRESH_POSITION) {
                    // Progress-only update sent by the player's callback, which avoids rebuilding
                    // the whole row many times a second.
                    itemHolder.mSbTime.setProgress(mPosition);
                } else if (flag == REFRESH_STATUE) {
                    itemHolder.mIvPlayState.setImageResource(isPlaying() ? R.drawable.vecamera_edit_music_pause : R.drawable.vecamera_edit_music_play);
                } else if (flag == REFRESH_UI) {
                    updateUI(itemHolder, getItem(position), position);
                }

            } else if (holder instanceof SoundFootHolder) {
                SoundFootHolder footHolder = (SoundFootHolder) holder;
                int size = payloads.size();
                int flag = (int) payloads.get(0);

                // The footer only reacts to REFRESH_FOOT and shows the same three states as a full
                // bind.
                if (flag == REFRESH_FOOT) {
                    if (mLoadingStatue == FootLoading.LOADING) {
                        footHolder.mLoading.setVisibility(View.VISIBLE);
                        footHolder.mTvPrompt.setText(mContext.getString(R.string.vecamera_up_load_more));

                    } else if (mLoadingStatue == FootLoading.LOADING_ING) {
                        footHolder.mLoading.setVisibility(View.VISIBLE);
                        footHolder.mTvPrompt.setText(mContext.getString(R.string.vecamera_loading));

                    } else if (mLoadingStatue == FootLoading.LOADING_NO) {
                        footHolder.mLoading.setVisibility(View.GONE);
                        footHolder.mTvPrompt.setText(mContext.getString(R.string.vecamera_already_bottom));
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. For example, with 5 tracks getItemCount is 6, so
        // position 5 (5 + 1 >= 6) is TYPE_FOOTER and positions 0 to 4 are items.
        if (position + 1 >= getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mMusicList.size() + 1;
    }

    /**
     * Replaces the whole list and clears the selection; a null or empty argument leaves only the
     * footer.
     */
    public void addStyles(ArrayList<MusicData> data) {
        lastCheck = -1;
        mMusicList.clear();
        if (data != null && data.size() > 0) {
            mMusicList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public MusicData getItem(int position) {
        if (position >= 0 && position < mMusicList.size())
            return mMusicList.get(position);
        return null;
    }

    /**
     * Creates the player once and sets its progress callback, then stops it and loads the selected
     * track if that track exists on disk. Loading resets the trim end to the full duration the
     * player reports.
     */
    private void loadMusic() {
        if (mMusicPlayer == null && mContext != null) {
            mMusicPlayer = new MusicPlayer(mContext);
            mMusicPlayer.setProgressListener((musicPlayer, position) -> {
                // The reported position is converted with Utils.s2ms so it can be compared with
                // mMin and mMax, which are in milliseconds.
                int ms = Utils.s2ms(position);
                mPosition = ms;
                // Keeps playback inside the trim window: a position before the start jumps to the
                // start, and reaching the end jumps back to the start and pauses, so playback
                // never runs past mMax.
                if (mPosition < mMin)
                    seek(mMin);
                else if (mPosition >= mMax) {
                    seek(mMin);
                    onPause();
                }
                notifyItemChanged(lastCheck, REFRESH_POSITION);
            });
        }

        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
            // Bounds check, because lastCheck may be -1 or point past the list after the data
            // changes.
            if (lastCheck >= 0 && lastCheck < mMusicList.size()) {
                MusicData data = mMusicList.get(lastCheck);
                if (data.isExists()) {
                    mMusicPlayer.reset();
                    mMusicPlayer.setDataSource(data.getLocalPath());
                    mMusicPlayer.build();
                    mDuration = Utils.s2ms(mMusicPlayer.getDuration());
                    mMax = mDuration;
                    mIsLoad = true;
                }
            }
        }
    }

    private void onStart() {
        if (mMusicPlayer != null && mIsLoad) {
            mMusicPlayer.start();
            notifyItemChanged(lastCheck, REFRESH_STATUE);
        }
    }

    private void onPause() {
        if (mMusicPlayer != null && mIsLoad) {
            mMusicPlayer.pause();
            notifyItemChanged(lastCheck, REFRESH_STATUE);
        }
    }

    private boolean isPlaying() {
        if (mMusicPlayer != null && mIsLoad) {
            return mMusicPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Takes milliseconds and converts them with Utils.ms2s before seeking the player.
     */
    private void seek(int position) {
        if (mMusicPlayer != null && mIsLoad) {
            mMusicPlayer.seekTo(Utils.ms2s(position));
        }
    }

    public void onStop() {
        if (mMusicPlayer != null && mIsLoad) {
            mMusicPlayer.stop();
            notifyItemChanged(lastCheck, REFRESH_STATUE);
        }
    }

    public int getMin() {
        return mMin;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Cancels every download and releases the player; a later loadMusic creates a new player.
     */
    public void recycle() {
        closeDown();
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }

    /**
     * Selecting the already selected row only pauses it; any other row becomes selected and its
     * track is loaded.
     */
    @Override
    public void setChecked(int position) {
        if (lastCheck == position) {
            onPause();
        } else {
            lastCheck = position;
            loadMusic();
            notifyDataSetChanged();
        }
    }

    public void setLoadingStatue(FootLoading statue) {
        mLoadingStatue = statue;
        // Index mMusicList.size() is the footer row, so only the footer is refreshed.
        notifyItemChanged(mMusicList.size(), REFRESH_FOOT);
    }


    /**
     * Starts a download for a row. It returns without doing anything when there is no network
     * (after showing a toast), when the row is already downloading, when the position is out of
     * range, or when ten downloads are already pending.
     */
    public void startDown(int position) {
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.vecamera_please_check_network), Toast.LENGTH_LONG).show();
            return;
        }

        if (mDownPosition.contains(String.valueOf(position)))
            return;

        if (position < 0 || position >= mMusicList.size())
            return;

        if (mDownPosition.size() >= MAX_DOWN)
            return;

        MusicData model = getItem(position);
        if (model == null) {
            return;
        }
        mDownPosition.add(String.valueOf(position));
        //更新
        notifyItemChanged(position, REFRESH_UI);
        String localPath = model.getLocalPath();
        // Without a stored local path, the target path is derived from the track's URL.
        if (TextUtils.isEmpty(localPath))
            localPath = PathUtils.getMusicPath(model.getMusicUrl());
        downFile(position, model.getMusicUrl(), localPath);
    }

    /**
     * Removes the row from the in-progress list and refreshes every row, because a finished
     * download may also have changed the selection.
     */
    private void endDown(int position) {
        mDownPosition.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public void closeDown() {
        mDownPosition.clear();
        DownLoadUtils.forceCancelAll();
    }


    private void downFile(int position, String downUrl, String path) {
        // The row position is passed to the downloader and returned as rowPosition in each
        // callback, which is how a result finds its row.
        new DownLoadUtils(mContext, position, downUrl, path).DownFile(new IDownListener() {
            @Override
            public void onProgress(long rowPosition, int percent) {
            }

            @Override
            public void onFailed(long rowPosition, int error_id) {
                // Each position is recorded as failed only once.
                if (!mDownFailed.contains(String.valueOf(rowPosition)))
                    mDownFailed.add(String.valueOf(rowPosition));
                endDown((int) rowPosition);
            }

            @Override
            public void Finished(long rowPosition, String path) {
                downFinished((int) rowPosition, path);
            }

            @Override
            public void Canceled(long rowPosition) {
                endDown((int) rowPosition);
            }
        });
    }

    /**
     * Records the downloaded file on the track. If nothing is selected, it selects this row and
     * loads it, then sets the trim window to 0 to the track's own duration, which overrides the
     * value loadMusic read from the player.
     */
    private void downFinished(int position, String path) {
        if (position >= 0 && position < mMusicList.size()) {
            MusicData model = mMusicList.get(position);
            model.setLocalPath(path);
            if (lastCheck == -1) {
                lastCheck = position;
                loadMusic();
                mMin = 0;
                mMax = (int) model.getDuration();
            }
            mDownFailed.remove(String.valueOf(position));
            endDown(position);
        } else {
            endDown(position);
        }
    }

    /**
     * Footer states: more can be pulled up, a load is running, or everything has been loaded.
     */
    public enum FootLoading {
        LOADING,//上拉加载更多
        LOADING_ING,//正在加载中
        LOADING_NO,//已加载全部
    }

    static class SoundHolder extends RecyclerView.ViewHolder {

        public SoundHolder(View view) {
            super(view);
        }
    }

    /**
     * Caches the track-row views once so later binds skip the lookups.
     */
    static class SoundItemHolder extends SoundHolder {
        Button mBtnAdd;
        ImageView mIvDownState;
        TextView mTvName, mTvDuration;
        ImageView mIvPlayState;
        ExpRangeSeekBar mSbTime;
        RelativeLayout mRlPreview;

        SoundItemHolder(View view) {
            super(view);
            mBtnAdd = (Button) Utils.$(view, R.id.item_add);
            mIvDownState = (ImageView) Utils.$(view, R.id.down_state);
            mTvName = (TextView) Utils.$(view, R.id.name);
            mTvDuration = (TextView) Utils.$(view, R.id.duration);
            mIvPlayState = (ImageView) Utils.$(view, R.id.play_state);
            mSbTime = (ExpRangeSeekBar) Utils.$(view, R.id.seek);
            mRlPreview = (RelativeLayout) Utils.$(view, R.id.rl_preview);
        }
    }


    static class SoundFootHolder extends SoundHolder {
        TextView mTvPrompt;
        ProgressBar mLoading;

        SoundFootHolder(View view) {
            super(view);
            mTvPrompt = (TextView) Utils.$(view, R.id.tv_prompt);
            mLoading = (ProgressBar) Utils.$(view, R.id.progress);
        }
    }

    /**
     * Listener variant that is also told when a row is tapped for preview.
     */
    public interface ItemClickListener<E> extends OnItemClickListener<E> {
        void onPreview(int position);
    }
}
