package com.pelvovik.demo.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseRVAdapter<MusicAdapter.MusicHolder> implements OnMusicPlayListener {

    private final Context mContext;
    private final ArrayList<ICategoryApi> mMusicList = new ArrayList<>();
    /**
     * Ids with a download or asset copy in progress; held to at most MAX_DOWN and used to show the
     * progress bar.
     */
    private final ArrayList<String> mDownList = new ArrayList<>();
    /**
     * Ids whose last download failed; an id is removed once a later download of it finishes.
     */
    private final ArrayList<String> mDownFailList = new ArrayList<>();
    /**
     * Key this adapter uses with MusicManager, so selection and progress callbacks are matched to
     * this list only.
     */
    private final String mKey;
    private final boolean mIsSquare;
    private final RequestManager mRequestManager;
    /**
     * Cover corner radius, 2dp for square tiles and 7dp for rows, applied only to covers loaded
     * from a URL.
     */
    private final int mRound;

    public MusicAdapter(Context context, RequestManager requestManager, boolean isSquare) {
        this.mRequestManager = requestManager;
        this.mContext = context;
        mKey = String.valueOf(hashCode());
        this.mIsSquare = isSquare;
        if (isSquare) {
            mRound = CoreUtils.dip2px(mContext, 2);
        } else {
            mRound = CoreUtils.dip2px(mContext, 7);
        }
        MusicManager.getInstance().registerListener(mKey, this);
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (mIsSquare)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_square, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);

        return new MusicHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        final ICategoryApi item = mMusicList.get(position);
        // Cover choice in order: a resource id above 0, then a cover string with rounded centre
        // crop, else the default music cover.
        if (item.getCoverId() > 0)
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, item.getCoverId());
        else if (!TextUtils.isEmpty(item.getCover())) {
            GlideUtils.setCoverCenterCrop(mRequestManager, holder.mIvIcon, item.getCover(), mRound);
        } else {
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, R.drawable.ic_music_cover);
        }
        holder.mTvName.setText(item.getName());
        holder.mTvAuthor.setText(item.getId());
        holder.mTvDuration.setText(DateTimeUtils.stringForTime(item.getDuration(), false));
        // An existing local file outranks any pending or failed state in the lists.
        if (FileUtils.isExist(item.getLocalPath())) {
            holder.mBtnDownload.setVisibility(View.GONE);
            holder.mBtnUse.setVisibility(View.VISIBLE);
            holder.mProgressBar.setVisibility(View.GONE);
            // Highlighted only when this adapter's key selected this path in MusicManager and the
            // player is playing.
            if (FileUtils.isExist(item.getLocalPath()) && MusicManager.getInstance().isSelected(mKey, item.getLocalPath()) &&
                MusicManager.getInstance().isPlaying()) {
                holder.mTvName.setSelected(true);
                holder.mTvAuthor.setSelected(true);
                holder.mTvDuration.setSelected(true);
                holder.mBtnPlay.setImageResource(R.drawable.ic_music_cd_playing);
            } else {
                holder.mTvName.setSelected(false);
                holder.mTvAuthor.setSelected(false);
                holder.mTvDuration.setSelected(false);
                holder.mBtnPlay.setImageResource(R.drawable.ic_music_cd_play);
            }
        } else {
            holder.mTvName.setSelected(false);
            holder.mTvAuthor.setSelected(false);
            holder.mTvDuration.setSelected(false);
            holder.mBtnPlay.setImageResource(R.drawable.ic_music_cd_play);
            // Pending is checked before failed, so a retry in progress shows the progress bar even
            // while the id is still in mDownFailList.
            if (mDownList.contains(item.getId())) {
                holder.mBtnDownload.setVisibility(View.GONE);
                holder.mBtnUse.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
            } else if (mDownFailList.contains(item.getId())) {
                holder.mBtnDownload.setVisibility(View.VISIBLE);
                holder.mBtnUse.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mBtnDownload.setImageResource(R.drawable.ic_music_download_fail);
            } else {
                holder.mBtnDownload.setVisibility(View.VISIBLE);
                holder.mBtnUse.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mBtnDownload.setImageResource(R.drawable.ic_music_download);
            }
        }


        // The listeners capture the position and item at bind time; every change here calls
        // notifyDataSetChanged, which rebinds them.
        holder.mBtnPlay.setOnClickListener(v -> {
            playMusic(position, item);
        });
        holder.mBtnDownload.setOnClickListener(v -> {
            startDown(position);
        });
        holder.mBtnUse.setOnClickListener(v -> {
            // In square mode, tapping the checked item clears mLastChecked to -1 and tapping
            // another item checks it; the item listener is called either way.
            if (mIsSquare) {
                if (position == mLastChecked)
                    mLastChecked = -1;
                else
                    mLastChecked = position;
                notifyDataSetChanged();
            }

            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, getItem(position));
            }
        });
        if (mIsSquare) {
            holder.mIvIcon.setOnClickListener(v -> {
                if (mIsSquare) {
                    if (position == mLastChecked)
                        mLastChecked = -1;
                    else
                        mLastChecked = position;
                    notifyDataSetChanged();
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, getItem(position));
                }
            });
            // Only the checked tile's Use button shows as selected.
            holder.mBtnUse.setSelected(position == mLastChecked);
        }
    }


    /**
     * Payloads come from onProgress's notifyItemChanged(index, progress), so the first one is read
     * as a float.
     */
    @Override
    public void onBindViewHolder(MusicHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.size() > 0) {
            float progress = (float) payloads.get(0);
        }
    }

    @Override
    public int getItemCount() {
        return mMusicList.size();
    }

    /**
     * Returns null for a position outside 0 to size - 1.
     */
    public ICategoryApi getItem(int position) {
        if (position < 0 || position > getItemCount() - 1) return null;
        return mMusicList.get(position);
    }

    /**
     * Replaces the whole list; a null or empty argument leaves the list empty.
     */
    public void addDataAll(ArrayList<ICategoryApi> list) {
        mMusicList.clear();
        if (list != null && list.size() > 0) {
            mMusicList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears all lists and unregisters from MusicManager; the adapter gets no player callbacks
     * afterwards.
     */
    public void release() {
        mMusicList.clear();
        mDownList.clear();
        mDownFailList.clear();
        MusicManager.getInstance().unRegisterListener(mKey);
    }

    /**
     * Position of the checked square tile, or -1 when none is checked.
     */
    private int mLastChecked = -1;

    public int getLastChecked() {
        return mLastChecked;
    }

    /**
     * Plays an existing local file under this adapter's key, otherwise starts its download; the
     * list always rebinds to show the new state.
     */
    private void playMusic(int position, ICategoryApi item) {
        if (FileUtils.isExist(item.getLocalPath())) {
            MusicManager.getInstance().playMusic(mContext, mKey, item.getLocalPath());
        } else {
            startDown(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Requests beyond 10 pending downloads return without any message.
     */
    private static final int MAX_DOWN = 10;

    public void startDown(int position) {
        // Having no network only shows a toast; the download is still attempted.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Utils.autoToastNormal(mContext, R.string.please_check_network);
        }
        if (position >= 0 && position < mMusicList.size()) {
            ICategoryApi item = getItem(position);
            if (item == null || item.getFile() == null) {
                return;
            }
            if (mDownList.contains(item.getId())) {
                //正在下載
                return;
            }
            if (mDownList.size() >= MAX_DOWN) {
                //达到最大下载量
                return;
            }
            // The local path is derived from the file string once and stored on the item, so later
            // binds and checks test the same path.
            String localPath = item.getLocalPath();
            if (TextUtils.isEmpty(localPath)) {
                localPath = PathUtils.getMusicPath(item.getFile());
                item.setLocalPath(localPath);
            }
            final String file = item.getFile();
            // A file already present returns without marking the item pending.
            if (file == null || FileUtils.isExist(localPath)) {
                //已经存在
                return;
            }
            // Marked pending before the work starts, so the row shows progress at once.
            mDownList.add(item.getId());
            notifyDataSetChanged();

            // The temporary file is named after the file string's hash, so a hash of 12345 gives
            // "12345.mp3" in the download folder; items with the same file string share it.
            final String path = getDownPath(item);
            if (file.startsWith("asset://")) {
                //本地复制
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

                    @Override
                    public void onBackground() {
                        CoreUtils.assetRes2File(mContext.getAssets(),
                            file.substring(8), path);
                    }

                    @Override
                    public void onEnd() {
                        // The asset copy finishes through the same downFinished as a network
                        // download.
                        super.onEnd();
                        downFinished(position, path);
                    }
                });

            } else {
                //下载
                downFile(position, file, path);
            }
        }
    }

    /**
     * Clears the pending mark of the item now at position; an out-of-range position only triggers
     * a rebind.
     */
    private void endDown(int position) {
        if (position >= 0 && position < mMusicList.size()) {
            mDownList.remove(mMusicList.get(position).getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the pending list without a rebind, then calls DownLoadUtils.forceCancelAll.
     */
    public void closeDown() {
        mDownList.clear();
        DownLoadUtils.forceCancelAll();
    }

    private void downFile(final int index, String url, String path) {
        // The list position is the download's index, handed back to each callback as a long and
        // cast back to int.
        DownLoadUtils downLoadUtils = new DownLoadUtils(mContext, index, url, path);
        downLoadUtils.setConfig(0, 50, 100);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long index, int progress) {

            }

            @Override
            public void onFailed(long index, int code) {
                // Records the failure once per id, then clears its pending mark.
                int pos = (int) index;
                if (pos >= 0 && pos < mMusicList.size()) {
                    String id = mMusicList.get(pos).getId();
                    if (!mDownFailList.contains(id)) {
                        mDownFailList.add(id);
                    }
                }
                endDown(pos);
            }

            @Override
            public void Finished(long index, String path) {
                int pos = (int) index;
                downFinished(pos, path);
            }

            @Override
            public void Canceled(long index) {
                int pos = (int) index;
                endDown(pos);
            }
        });

    }

    /**
     * Copies the temporary file to the item's local path, deriving that path if it is unset, then
     * clears the pending and failed marks.
     */
    private void downFinished(int position, String path) {
        if (position >= 0 && position < mMusicList.size()) {
            ICategoryApi item = mMusicList.get(position);
            String localPath = item.getLocalPath();
            if (TextUtils.isEmpty(localPath)) {
                localPath = PathUtils.getMusicPath(item.getFile());
                item.setLocalPath(localPath);
            }
            FileUtils.syncCopyFile(new File(path), new File(localPath), null);
            endDown(position);
            mDownFailList.remove(item.getId());
        } else {
            endDown(position);
        }
    }


    /**
     * Builds the temporary path from the file string's hash code plus ".mp3".
     */
    private String getDownPath(ICategoryApi item) {
        return PathUtils.getDownloadPath(item.getFile().hashCode() + ".mp3");
    }

    static class MusicHolder extends RecyclerView.ViewHolder {
        ImageView mIvIcon, mBtnPlay, mBtnDownload;
        TextView mBtnUse, mTvName, mTvAuthor, mTvDuration;
        ProgressBar mProgressBar;

        public MusicHolder(View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.icon);
            mBtnPlay = itemView.findViewById(R.id.btnPlay);
            mBtnDownload = itemView.findViewById(R.id.btnDownload);
            mBtnUse = itemView.findViewById(R.id.btnUse);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvAuthor = itemView.findViewById(R.id.tvAuthor);
            mTvDuration = itemView.findViewById(R.id.tvTime);
            mProgressBar = itemView.findViewById(R.id.progress);
        }
    }


    /**
     * Returns the first item whose local path equals path, or -1 when none does; path must not be
     * null.
     */
    private int getIndex(String path) {
        for (int i = 0; i < mMusicList.size(); i++) {
            if (path.equals(mMusicList.get(i).getLocalPath())) return i;
        }
        return -1;
    }


    /**
     * Ignores progress reported for other keys and rebinds only the matching row, with the
     * progress as payload.
     */
    @Override
    public void onProgress(String key, String path, float progress) {
        if (mKey.equals(key)) {
            int index = getIndex(path);
            if (index >= 0)
                notifyItemChanged(index, progress);
        }
    }

    /**
     * Rebinds the whole list so play icons and highlighting follow the player's state.
     */
    @Override
    public void onPlayState(boolean playing) {
        notifyDataSetChanged();
    }
}
