/*
 * Single-choice list of flower text styles, each shown by its cover, with a spinner over items
 * being fetched. A click checks the item and hands it to the listener at once if it counts as
 * local. Otherwise startDown downloads the zip, unzips it on a background thread, and reports the
 * click only if the same item is still checked when that finishes. mDownList holds the positions
 * in flight and drives the spinner in onBindViewHolder. Download ids are list positions, so each
 * callback maps straight back to its row.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;

/**
 * 花字列表：第0项为“无”。未下载的花字点击时先下载(zip解压到本地目录)，下载完成且仍选中时回调
 */
public class FlowerAdapter extends BaseRVAdapter<FlowerAdapter.FlowerHolder> {
    private final ArrayList<Flower> mList = new ArrayList<>();
    /**
     * Positions being downloaded, kept as decimal strings so contains and remove(Object) match by
     * value rather than treating the number as an index.
     */
    private final ArrayList<String> mDownList = new ArrayList<>();
    private final Context mContext;
    private final RequestManager mRequestManager;

    public FlowerAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mRequestManager = requestManager;
    }

    /**
     * Replaces the data and sets the checked position without calling the listener; a null list
     * leaves the adapter empty.
     */
    public void addAll(ArrayList<Flower> list, int checked) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        lastCheck = checked;
        notifyDataSetChanged();
    }

    public void setIndex(int index) {
        setChecked(index);
    }

    /**
     * 按花字id选中，没有时选中“无”
     */
    public void setCheckItem(String id) {
        int index = 0;
        // The scan starts at 1 and index starts at 0, so an unknown or null id falls back to item
        // 0; for example, with ids [x, a, b], id b selects 2 and id c selects 0.
        for (int i = 1; i < mList.size(); i++) {
            if (TextUtils.equals(id, mList.get(i).getId())) {
                index = i;
                break;
            }
        }
        setChecked(index);
    }

    private boolean isDownloaded(Flower flower) {
        // An item with an empty file name counts as local, as does one whose local path exists on
        // disk.
        return TextUtils.isEmpty(flower.getFile()) || FileUtils.isExist(flower.getLocalPath());
    }

    @NonNull
    @Override
    public FlowerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_flower, parent, false);
        // One listener is made per holder; it reads the position that onBindViewHolder stores in
        // it through the view tag.
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The item is checked before any download starts, so the completion step can tell
                // whether the user has since picked another item.
                setChecked(position);
                Flower flower = mList.get(position);
                if (isDownloaded(flower)) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, flower);
                    }
                } else {
                    // A click on an item already downloading reaches startDown again and returns
                    // there, but it still moves the check to that item.
                    startDown(position);
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new FlowerHolder(view);
    }

    private void startDown(int position) {
        String key = String.valueOf(position);
        if (mDownList.contains(key)) {
            return;
        }
        Flower flower = mList.get(position);
        mDownList.add(key);
        // Redraws only this row so its spinner appears while the download runs.
        notifyItemChanged(position);
        String zipPath = PathUtils.getDownloadZip(flower.getFile());
        // The position is passed as the download id, and the callbacks below cast it back to an
        // int.
        DownLoadUtils downLoadUtils = new DownLoadUtils(mContext, position, flower.getFile(), zipPath);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onFailed(long id, int ret) {
                endDown((int) id);
            }

            @Override
            public void Finished(long id, String downPath) {
                int index = (int) id;
                // Unzipping runs in onBackground; onEnd then reads path and updates the item and
                // the adapter.
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    String path;

                    @Override
                    public void onBackground() {
                        try {
                            path = FileUtils.unzip(downPath, PathUtils.getDownTemplate(flower.getFile()));
                        } catch (Exception e) {
                            // Any unzip failure leaves path null, which skips applying the style
                            // but still clears the spinner.
                            path = null;
                        }
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        if (!TextUtils.isEmpty(path)) {
                            // The local path is stored even if the user has moved on, so a later
                            // click finds the item local and reports it without downloading again.
                            flower.setLocalPath(path);
                            // 下载完成时仍是选中项才应用
                            if (lastCheck == index && index < mList.size() && mList.get(index) == flower && mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(index, flower);
                            }
                        }
                        // Runs after both success and failure, so the position always leaves
                        // mDownList.
                        endDown(index);
                    }
                });
            }

            @Override
            public void Canceled(long id) {
                endDown((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
            }
        });
    }

    private void endDown(int position) {
        // Removes by string value; the full redraw refreshes both the spinner and the checked
        // mark.
        mDownList.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * 取消全部下载
     */
    public void closeDown() {
        // Clearing the set first means every spinner is hidden on the next bind.
        mDownList.clear();
        DownLoadUtils.forceCancelAll();
    }

    @Override
    public void onBindViewHolder(@NonNull FlowerHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        Flower flower = mList.get(position);
        // A remote cover URL takes priority; without one, the bundled drawable id is used.
        if (!TextUtils.isEmpty(flower.getCover())) {
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, flower.getCover());
        } else {
            holder.mIvIcon.setImageResource(flower.getCoverId());
        }
        holder.mIvIcon.setChecked(lastCheck == position);
        holder.mLoadingView.setVisibility(mDownList.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class FlowerHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView mIvIcon;
        LoadingView mLoadingView;

        FlowerHolder(@NonNull View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mLoadingView = itemView.findViewById(R.id.loading);
        }
    }
}
