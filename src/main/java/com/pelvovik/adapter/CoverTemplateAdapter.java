/*
 * Lists cover templates as rounded thumbnails, downloads and unzips a template's package when it
 * is selected, and reports the item to the click listener once it is ready. The selection lives in
 * lastCheck. Running and failed downloads live in mDownList and mDownFailList, keyed by position,
 * and decide whether a row shows the loading view or the retry icon. Selecting an item calls
 * startDown, which calls downFile, whose Finished callback leads to downFinished; that method
 * unzips on a pool thread and fires the listener if the item is still selected. addStyles replaces
 * the list and bumps mListVersion so that results of older downloads are dropped.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*封面模板adapter*/
public class CoverTemplateAdapter extends BaseRVAdapter<CoverTemplateAdapter.ItemHolder> {
    /**
     * Payload for notifyItemChanged that tells the three-argument onBindViewHolder to redraw only
     * the selection border.
     */
    private static final int BACKGROUND = 101;
    private final ArrayList<CoverTemplateInfo> mList = new ArrayList<>();
    /**
     * Download and failure state are kept as position strings, not items. addStyles clears them,
     * and callbacks of downloads from an earlier list are ignored.
     */
    private final ArrayList<String> mDownList = new ArrayList<>();
    /**
     * Positions whose last download or unzip failed; while not downloading, their rows show
     * mIvFailAgain.
     */
    private final ArrayList<String> mDownFailList = new ArrayList<>();
    /**
     * Copied into a final local when a download or unzip starts and compared again in each
     * callback; any addStyles call in between makes the two differ.
     */
    private int mListVersion;
    /**
     * Time of the last accepted click on a downloaded item. It starts at construction time, so
     * such a click within 1000 ms of creating the adapter is ignored, and downFinished resets it
     * after applying a template automatically.
     */
    private long nClickTime = System.currentTimeMillis();
    private final Context mContext;
    private RequestManager mRequestManager;
    /**
     * Always 0 here; passed to every LoadingView as its color.
     */
    private final int nBg;
    private static final int ROUNDED_CORNER = 3;
    /**
     * 下载最大数量
     */
    private static final int MAX_DOWN = 10;

    /**
     * lastCheck starts at 0, so the first template counts as selected before any list is set.
     */
    public CoverTemplateAdapter(Context mContext, RequestManager request) {
        super();
        lastCheck = 0;
        this.mContext = mContext;
        this.mRequestManager = request;
        nBg = 0;
    }


    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_cover_template, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The listener captures the bound position. For a template not yet downloaded, the whole
        // action is to select it and download it; setChecked already calls startDown, and with a
        // network the second call finds the position in mDownList and does nothing.
        holder.mIcon.setOnClickListener(v -> {
            if (!getItem(position).isdownloaded) {
                setChecked(position);
                startDown(position);
            } else {
                // Downloaded items are debounced: a click less than 1000 ms after the last
                // accepted one is dropped, and a click on the item already selected reports again
                // only when enableRepeatClick is set.
                if (System.currentTimeMillis() - nClickTime > 1000) {
                    nClickTime = System.currentTimeMillis();
                    if (enableRepeatClick || lastCheck != position) {
                        setChecked(position);
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, getItem(position));
                        }
                    }
                }
            }
        });
        holder.mBorderView.setSelected(lastCheck == position);

        CoverTemplateInfo mEntry = mList.get(position);
        if (mEntry != null) {
            // The cover uses ROUNDED_CORNER, the same radius that ItemHolder gives the border and
            // the loading view.
            GlideUtils.setCover(mRequestManager, holder.mIcon, mEntry.getCover(), ROUNDED_CORNER);
        }
        // Download state is looked up by the position string, the same key used by startDown and
        // the download callbacks.
        String tag = String.valueOf(position);
        boolean down = mDownList.contains(tag);
        holder.mLoadingView.setColor(nBg);
        // A running download takes precedence: the loading view shows and the retry icon hides;
        // otherwise the retry icon shows only for positions in mDownFailList.
        if (down) {
            holder.mLoadingView.setVisibility(View.VISIBLE);
            holder.mIvFailAgain.setVisibility(View.GONE);
        } else {
            holder.mLoadingView.setVisibility(View.GONE);
            if (mDownFailList.contains(tag)) {
                holder.mIvFailAgain.setVisibility(View.VISIBLE);
            } else {
                holder.mIvFailAgain.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload this is a full bind. Otherwise only the first payload is read, it must
        // be an Integer, and only BACKGROUND has an effect: it redraws the border without
        // reloading the cover or replacing the click listener.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Integer index = (Integer) payloads.get(0);
            if (index == BACKGROUND) {
                holder.mBorderView.setSelected(lastCheck == position);
            }
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Moves the selection with two BACKGROUND partial updates, one for the old row and one for the
     * new, then always tries to download the selected item, even if it was already selected;
     * startDown skips items that are downloaded or already downloading.
     */
    @Override
    public void setChecked(int position) {
        if (position != lastCheck) {
            int old = lastCheck;
            this.lastCheck = position;
            notifyItemChanged(old, BACKGROUND);
            notifyItemChanged(lastCheck, BACKGROUND);
        }
        // Skips the -1 left by a failed download and any position past the end of the list.
        if (lastCheck >= 0 && lastCheck < mList.size()) {
            startDown(lastCheck);
        }
    }


    /**
     * Replaces the whole list and selects position. Bumping mListVersion and clearing both state
     * lists cuts off any download still running for the old list. A null or empty list leaves the
     * adapter empty.
     */
    public void addStyles(ArrayList<CoverTemplateInfo> list, int position) {
        lastCheck = position;
        mListVersion++;
        mDownList.clear();
        mDownFailList.clear();
        this.mList.clear();
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
        notifyDataSetChanged();

    }


    /**
     * Linear search by template id; returns -1 for null or empty text, or when no item has that
     * id.
     */
    public int getPosition(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            CoverTemplateInfo list = getItem(i);
            if (text.equals(list.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for out-of-range positions instead of throwing, so callers must handle null.
     */
    public CoverTemplateInfo getItem(int position) {
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    public void startDown(int position) {
        int netWorkInfo = CoreUtils.checkNetworkInfo(mContext);
        // With no network only a toast is shown, and no download is started.
        if (netWorkInfo == 0) {
            Utils.autoToastNormal(mContext, R.string.please_check_network);
            return;
        }
        // Starts only for an in-range position that is not already downloading.
        if (!mDownList.contains(String.valueOf(position)) && position >= 0 && position < mList.size()) {
            // With MAX_DOWN downloads running, further requests are dropped silently, with no
            // toast and no failure mark.
            if (mDownList.size() >= MAX_DOWN) {
                return;
            }
            CoverTemplateInfo mEntry = getItem(position);
            if (mEntry != null && !mEntry.isdownloaded) {
                // Marked as downloading before the request starts, so the full refresh shows this
                // row's loading view.
                mDownList.add(String.valueOf(position));
                notifyDataSetChanged();
                // The zip path comes from the MD5 of the URL, so the same URL always maps to the
                // same local file.
                String md5 = MD5.getMD5(mEntry.getUrl());
                String localPath = PathUtils.getDownloadZip(md5);
                downFile(position, mEntry.getUrl(), localPath);
            }
        }

    }

    /**
     * Clears the downloading mark and redraws all rows so the loading view and retry icon are
     * updated.
     */
    private void endDown(int position) {
        mDownList.remove(String.valueOf(position));
        notifyDataSetChanged();
    }


    /**
     * Only forgets which positions are downloading; the transfers themselves are not stopped here,
     * and their callbacks still run while mListVersion is unchanged.
     */
    public void closeDown() {
        mDownList.clear();
    }

    private void downFile(final int position, String downloadURL, String savePath) {
        // The position is passed to DownLoadUtils as the key, comes back in every callback, and is
        // cast back to int there.
        final int listVersion = mListVersion;
        DownLoadUtils mDownLoadUtils = new DownLoadUtils(mContext, position, downloadURL, savePath);
        mDownLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onFailed(long key, int errorCause) {
                Log.e(TAG, "onFailed: " + key + " " + errorCause);
                if (listVersion != mListVersion) {
                    return;
                }
                String tag = String.valueOf(key);
                if (!mDownFailList.contains(tag)) {
                    mDownFailList.add(tag);
                }
                // A failed download drops the selection if it was the selected item; lastCheck
                // becomes -1, so after the refresh no row shows the selected border.
                if (lastCheck == key) {
                    lastCheck = -1;
                }
                endDown((int) key);
            }

            @Override
            public void onProgress(long key, int progress) {
                LogUtil.i(TAG, "onProgress:" + key + " /" + progress);
            }

            @Override
            public void Finished(long key, String path) {
                if (listVersion != mListVersion) {
                    return;
                }
                downFinished((int) key, path);
            }

            @Override
            public void Canceled(long key) {
                // A cancel only clears the downloading mark; unlike a failure, it neither adds to
                // mDownFailList nor changes the selection.
                Log.e(TAG, "Canceled: " + key);
                if (listVersion != mListVersion) {
                    return;
                }
                endDown((int) key);
            }
        });
    }


    private void downFinished(final int position, final String localPath) {
        final int listVersion = mListVersion;
        // Any earlier failure for this position is cleared first, so a retry that succeeds hides
        // the retry icon.
        mDownFailList.remove(String.valueOf(position));
        if (position >= 0 && position < mList.size()) {
            // The unzip runs in onBackground and the state update in onEnd; success and failed
            // carry the outcome between the two.
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                private boolean success;
                private boolean failed;

                @Override
                public void onBackground() {
                    CoverTemplateInfo item = getItem(position);
                    if (item == null) {
                        return;
                    }
                    File mFile = new File(localPath);
                    // If the file is missing, or unzip returns an empty path, neither flag is set:
                    // the item is not marked failed and simply stops loading.
                    if (FileUtils.isExist(mFile)) {
                        try {
                            // The unzip target is a folder named from the URL's hashCode under the
                            // cover template directory; the zip is deleted only after a non-empty
                            // result path has been stored on the item.
                            String unZipPath = PathUtils.getFilePath(PathUtils.getRdCoverTemplatePath(), String.valueOf(item.getUrl().hashCode()));
                            String lastPath = FileUtils.unzip(PathUtils.getFilePath(mFile), unZipPath);
                            if (!TextUtils.isEmpty(lastPath)) {
                                item.setPath(lastPath);
                                FileUtils.deleteAll(mFile);
                                success = true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // A newer list was set while unzipping, so this result is dropped.
                    if (listVersion != mListVersion) {
                        return;
                    }
                    if (failed && !mDownFailList.contains(String.valueOf(position))) {
                        mDownFailList.add(String.valueOf(position));
                    }
                    endDown(position);
                    // If the item is still selected, the click listener fires as if the item had
                    // been clicked, and nClickTime is reset so that a click right afterwards is
                    // debounced.
                    if (position == lastCheck && success) {
                        nClickTime = System.currentTimeMillis();
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, getItem(position));
                        }
                    }

                }
            });
        } else {
            // Out-of-range position: only its downloading mark is cleared.
            endDown(position);
        }

    }


    /**
     * An inner class, not static, because it reads mContext and mRequestManager; the border,
     * loading view and retry icon all use ROUNDED_CORNER.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle mBorderView;
        ImageView mIcon;
        LoadingView mLoadingView;
        ImageView mIvFailAgain;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            mBorderView = itemView.findViewById(R.id.item_border);
            mIcon = itemView.findViewById(R.id.icon);
            mLoadingView = itemView.findViewById(R.id.loading);
            mIvFailAgain = Utils.$(itemView, R.id.iv_fail_again);
            mBorderView.setRoundRadius(ROUNDED_CORNER);
            mBorderView.setBackColor(ContextCompat.getColor(mContext, R.color.bg_gray));
            GlideUtils.setCover(mRequestManager, mIvFailAgain, R.drawable.ic_fail_again, ROUNDED_CORNER);
            mLoadingView.setRound(ROUNDED_CORNER);
        }
    }

}
