/*
 * Paged list of online sound effects with downloads, preview playback and a trimming range.
 * Clicking a row checks it and loads its file into one shared MusicPlayer; clicking the checked
 * row again unchecks it and stops playback. Only a checked row that is downloaded shows the
 * preview panel with the play button and range bar. mMin and mMax bound playback in milliseconds:
 * the progress listener sends playback back to mMin when it falls outside the range and pauses at
 * mMax. Partial redraws use payload flags, and downloads use the row position as id, with at most
 * MAX_DOWN running and failed rows shown with a retry icon.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.ui.ExpRangeSeekBar;
import com.pelvovik.ui.RangeSeekBar;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.MusicPlayer;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线音效(分页)：点击一行选中并试听，可拖动试听范围；已下载的可添加，未下载的点击下载图标下载
 */
public class SoundAdapter extends BasePageAdapter<WebMusicInfo> {
    /**
     * Payload flags for notifyItemChanged; the payload form of onBindViewHolder redraws only the
     * part named by the first payload.
     */
    private static final int REFRESH_POSITION = 1;
    private static final int REFRESH_STATUE = 2;
    private static final int REFRESH_FOOT = 3;
    private static final int REFRESH_UI = 4;
    /**
     * 同时下载的最大数
     */
    private static final int MAX_DOWN = 10;
    private final Context mContext;
    private final RequestManager mRequestManager;
    private MusicPlayer mMusicPlayer;
    /**
     * Positions downloading, kept as strings so remove(Object) matches by value and not by index.
     */
    private final ArrayList<String> mDownPosition = new ArrayList<>();
    /**
     * Positions whose last download failed, so their rows show the retry icon; a later success
     * removes the mark.
     */
    private final ArrayList<String> mDownFailed = new ArrayList<>();
    /**
     * Set once loadMusic gives the player a data source; until then onStart, onPause, seek and
     * onStop do nothing, and isPlaying returns false.
     */
    private boolean mIsLoad = false;
    /**
     * 试听范围(毫秒)
     */
    private int mMin = 0, mMax = -1;
    /**
     * Whether playback was running when a range drag began, so the drag's release resumes playback
     * only in that case.
     */
    private boolean mPlaying;
    /**
     * Last reported play position in milliseconds, drawn by the REFRESH_POSITION bind.
     */
    private int mPosition;
    /**
     * 播放器当前载入的行
     */
    private int palyPosition = -1;

    public SoundAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mRequestManager = requestManager;
        // Starts in LOADING, so the footer invites loading more, unlike the base default.
        mLoadingStatue = FootLoading.LOADING;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any non-zero view type is the footer.
        if (viewType != 0) {
            return createFootHolder(parent);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false);
        BaseItemClickListener onClickListener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // 下载中的行不响应
                if (mDownPosition.contains(String.valueOf(position))) {
                    return;
                }
                // A second click on the checked row unchecks it and stops playback; a click on
                // another row resets the range to the full duration and loads that row.
                if (position == lastCheck) {
                    lastCheck = -1;
                    onStop();
                    notifyDataSetChanged();
                } else {
                    lastCheck = position;
                    WebMusicInfo info = mList.get(lastCheck);
                    mMin = 0;
                    // mMax starts at the item's reported duration; loadMusic replaces it with the
                    // player's own length when the file is local.
                    mMax = (int) info.getDuration();
                    loadMusic();
                    notifyDataSetChanged();
                    // onPreview is reported only when the listener implements ItemClickListener.
                    if (mOnItemClickListener instanceof ItemClickListener) {
                        ((ItemClickListener) mOnItemClickListener).onPreview(position);
                    }
                }
            }
        };
        view.setOnClickListener(onClickListener);
        view.setTag(onClickListener);
        return new SoundItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        if (holder instanceof SoundItemHolder) {
            ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
            updateUI((SoundItemHolder) holder, mList.get(position), position);
        } else if (holder instanceof FootHolder) {
            updateFooter((FootHolder) holder, mLoadingStatue);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind, which the superclass routes to the two-argument
        // onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Only the first payload is read, and it is cast to an int, so callers must pass one of
        // the Integer flags.
        int flag = (int) payloads.get(0);
        if (holder instanceof SoundItemHolder) {
            SoundItemHolder itemHolder = (SoundItemHolder) holder;
            if (flag == REFRESH_POSITION) {
                itemHolder.mSbTime.setProgress(mPosition);
            } else if (flag == REFRESH_STATUE) {
                itemHolder.mIvPlayState.setImageResource(isPlaying() ? R.drawable.edit_music_pause : R.drawable.edit_music_play);
            } else {
                updateUI(itemHolder, mList.get(position), position);
            }
        } else if (holder instanceof FootHolder && flag == REFRESH_FOOT) {
            updateFooter((FootHolder) holder, mLoadingStatue);
        }
    }

    private void updateUI(SoundItemHolder holder, WebMusicInfo info, final int position) {
        holder.mTvName.setText(info.getMusicName());
        holder.mTvDuration.setText(DateTimeUtils.stringForTime(info.getDuration()));
        // Downloaded rows get the add button and, when checked, the preview panel; other rows get
        // the download-state icon instead.
        if (info.isExists()) {
            holder.mBtnAdd.setVisibility(View.VISIBLE);
            holder.mIvDownState.setVisibility(View.GONE);
            // The lambda keeps this bind's position; the next bind replaces the listener.
            holder.mBtnAdd.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, getItem(position));
                }
            });
            if (position == lastCheck) {
                holder.mRlPreview.setVisibility(View.VISIBLE);
                holder.mIvPlayState.setImageResource(isPlaying() ? R.drawable.edit_music_pause : R.drawable.edit_music_play);
                holder.mIvPlayState.setOnClickListener(view -> {
                    if (palyPosition == lastCheck) {
                        if (isPlaying()) {
                            onPause();
                        } else {
                            onStart();
                        }
                    } else {
                        loadMusic();
                        onStart();
                        palyPosition = lastCheck;
                    }
                });
                // The bar is set to the stored mMin and mMax on each bind, so a redraw keeps the
                // user's trim.
                holder.mSbTime.setDuration((int) info.getDuration());
                holder.mSbTime.setHandleValue(mMin, mMax);
                holder.mSbTime.resetProgress();
                holder.mSbTime.setAutoScroll();
                holder.mSbTime.canTouchRight();
                // 拖动范围时暂停，松手后从新的起点继续(拖动前在播放时)
                holder.mSbTime.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int min, int max) {
                        mMin = min;
                        mMax = max;
                    }

                    @Override
                    public void onPlay(int position) {
                        // On release, playback jumps to the new start and resumes only if it was
                        // playing when the drag began.
                        seek(mMin);
                        if (mPlaying) {
                            onStart();
                        }
                    }

                    @Override
                    public void onActionDown(int position) {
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
            // 下载中、下载失败(重试)、未下载
            if (mDownPosition.contains(String.valueOf(position))) {
                holder.mIvDownState.setImageResource(R.drawable.ic_sound_downloading);
            } else if (mDownFailed.contains(String.valueOf(position))) {
                holder.mIvDownState.setImageResource(R.drawable.ic_retry_gray);
            } else {
                holder.mIvDownState.setImageResource(R.drawable.ic_sound_down);
            }
            // Each of the three states calls startDown, which ignores rows already downloading.
            holder.mIvDownState.setOnClickListener(view -> startDown(position));
        }
    }

    /**
     * Replaces the rows and clears the check; a null or empty list leaves only the footer.
     */
    public void addStyles(ArrayList<WebMusicInfo> data) {
        lastCheck = -1;
        mList.clear();
        if (data != null && data.size() > 0) {
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for positions outside the data, including the footer's position.
     */
    public WebMusicInfo getItem(int position) {
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    private void loadMusic() {
        // The player is created once and reused; its listener reads lastCheck each time, so
        // progress redraws go to whichever row is checked at that moment.
        if (mMusicPlayer == null && mContext != null) {
            mMusicPlayer = new MusicPlayer(mContext);
            mMusicPlayer.setProgressListener((musicPlayer, position) -> {
                // 播放器给出秒，范围为毫秒；播到范围末尾回到起点并暂停
                mPosition = Utils.s2ms(position);
                // For example, with a range of 2000 to 5000 ms, a reported position below 2000
                // seeks to 2000, and one at or past 5000 seeks to 2000 and pauses.
                if (mPosition < mMin) {
                    seek(mMin);
                } else if (mPosition >= mMax) {
                    seek(mMin);
                    onPause();
                }
                notifyItemChanged(lastCheck, REFRESH_POSITION);
            });
        }
        if (mMusicPlayer != null) {
            // Stops current playback before switching; if the checked row is missing or not
            // downloaded, the player stays stopped and mIsLoad keeps its earlier value.
            mMusicPlayer.stop();
            if (lastCheck >= 0 && lastCheck < mList.size()) {
                WebMusicInfo info = mList.get(lastCheck);
                if (info.isExists()) {
                    mMusicPlayer.reset();
                    mMusicPlayer.setDataSource(info.getLocalPath());
                    mMusicPlayer.build();
                    // Resets the range end to the player's full length, so each load previews the
                    // whole sound; callers reset mMin.
                    mMax = Utils.s2ms(mMusicPlayer.getDuration());
                    mIsLoad = true;
                }
            }
        }
    }

    /**
     * Each play-state change refreshes only the checked row, with REFRESH_STATUE.
     */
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
        return mMusicPlayer != null && mIsLoad && mMusicPlayer.isPlaying();
    }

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
     * 取消下载并释放播放器
     */
    public void recycle() {
        // Cancels the downloads before releasing the player, and nulls the player so the next
        // loadMusic creates a new one.
        closeDown();
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }

    @Override
    public void setChecked(int position) {
        // 选中已选中的行时暂停
        if (lastCheck == position) {
            // Unlike the base method, checking the current row again pauses it instead of
            // redrawing, and mMin and mMax are left unchanged.
            onPause();
        } else {
            lastCheck = position;
            loadMusic();
            notifyDataSetChanged();
        }
    }

    public void setLoadingStatue(FootLoading statue) {
        mLoadingStatue = statue;
        // The footer sits at index mList.size(), so only that row is refreshed with REFRESH_FOOT.
        notifyItemChanged(mList.size(), REFRESH_FOOT);
    }

    public void startDown(int position) {
        // A result of 0 shows the check-network toast and starts nothing.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Utils.autoToastNormal(mContext, R.string.please_check_network);
            return;
        }
        // Returns when the row is already downloading, is out of range, or MAX_DOWN downloads are
        // running; for example, with 10 in flight an eleventh tap does nothing.
        if (mDownPosition.contains(String.valueOf(position)) || position < 0 || position >= mList.size()
                || mDownPosition.size() >= MAX_DOWN) {
            return;
        }
        WebMusicInfo info = getItem(position);
        mDownPosition.add(String.valueOf(position));
        notifyItemChanged(position, REFRESH_UI);
        // An existing local path is reused as the target; otherwise a path is derived from the
        // music URL.
        String localPath = info.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            localPath = PathUtils.getMusicPath(info.getMusicUrl());
        }
        new DownLoadUtils(mContext, position, info.getMusicUrl(), localPath).DownFile(new IDownListener() {
            @Override
            public void onProgress(long downId, int percent) {
            }

            @Override
            public void onFailed(long downId, int error_id) {
                // Each position is recorded once in the failed set, however often it fails.
                if (!mDownFailed.contains(String.valueOf(downId))) {
                    mDownFailed.add(String.valueOf(downId));
                }
                endDown((int) downId);
            }

            @Override
            public void Finished(long downId, String path) {
                downFinished((int) downId, path);
            }

            @Override
            public void Canceled(long downId) {
                endDown((int) downId);
            }
        });
    }

    private void endDown(int position) {
        mDownPosition.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public void closeDown() {
        mDownPosition.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * Stores the path only for an id still inside the list; an id outside it is only cleared from
     * the downloading set.
     */
    private void downFinished(int position, String path) {
        if (position >= 0 && position < mList.size()) {
            WebMusicInfo info = mList.get(position);
            info.setLocalPath(path);
            // 没有选中行时，下载完成的自动选中并载入
            if (lastCheck == -1) {
                lastCheck = position;
                loadMusic();
                mMin = 0;
                mMax = (int) info.getDuration();
            }
            // A success clears any earlier failure mark for this row, replacing the retry icon.
            mDownFailed.remove(String.valueOf(position));
        }
        // Runs even for an out-of-range id, so the position always leaves the downloading set.
        endDown(position);
    }

    static class SoundItemHolder extends ItemHolder {
        Button mBtnAdd;
        ImageView mIvDownState;
        TextView mTvName, mTvDuration;
        ImageView mIvPlayState;
        ExpRangeSeekBar mSbTime;
        RelativeLayout mRlPreview;

        SoundItemHolder(View view) {
            super(view);
            mBtnAdd = view.findViewById(R.id.item_add);
            mIvDownState = view.findViewById(R.id.down_state);
            mTvName = view.findViewById(R.id.name);
            mTvDuration = view.findViewById(R.id.duration);
            mIvPlayState = view.findViewById(R.id.play_state);
            mSbTime = view.findViewById(R.id.seek);
            mRlPreview = view.findViewById(R.id.rl_preview);
        }
    }

    /**
     * 新选中一行(试听)时回调 onPreview
     */
    public interface ItemClickListener<E> extends OnItemClickListener<E> {
        void onPreview(int position);
    }
}
