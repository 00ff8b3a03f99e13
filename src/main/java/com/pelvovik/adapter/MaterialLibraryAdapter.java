/*
 * Shows a grid of downloadable materials with title rows between them, and fetches each file on
 * demand. A tap or the preview button checks whether the file for the item's URL already exists
 * under the material path. If it does, the tap reports the item and preview opens the trim screen;
 * if not, startDown queues a download keyed by position. mDownList and mDownFailList drive the
 * loading, download and retry icons drawn in onBindViewHolder. When a download finishes and its
 * position is still lastCheck, downFinished delivers the item click the tap could not.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

/**
 * 素材库适配器
 */
public class MaterialLibraryAdapter extends BaseRVAdapter<MaterialLibraryAdapter.MaterialHolder> {
    /**
     * Most positions startDown will track at once; further requests return without starting a
     * download.
     */
    private static final int MAX_DOWN = 10;
    private static final int ROUNDED_CORNER = 0;
    private final Context mContext;
    private final ArrayList<MaterialLibrary> mMaterialList = new ArrayList<>();
    /**
     * Keys in both lists are adapter positions as strings, so they refer to positions in the
     * current mMaterialList. addAll clears both lists.
     */
    private final ArrayList<String> mDownList = new ArrayList<>();
    /**
     * Positions whose download reported onFailed; a later Finished removes the key, and
     * onBindViewHolder shows the retry icon for these positions.
     */
    private final ArrayList<String> mDownFailList = new ArrayList<>();
    private final RequestManager mRequestManager;
    private static final int ITEM_TYPE_NORMAL = 1;
    private static final int ITEM_TYPE_TITLE = 2;

    public MaterialLibraryAdapter(Context context, RequestManager request) {
        mContext = context;
        mRequestManager = request;
    }

    @NonNull
    @Override
    public MaterialHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        MaterialHolder materialHolder;
        // Title rows get no click listener, so their itemView tag stays null, and onBindViewHolder
        // uses that to tell them apart.
        if (viewType == ITEM_TYPE_TITLE)//title
        {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_title, parent, false);
            materialHolder = new HolderTitle(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material, parent, false);
            materialHolder = new HolderNormal(v);

            BaseItemClickListener listener = new BaseItemClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    // lastCheck is set even when a download is needed, so downFinished can report
                    // this item once its file arrives.
                    lastCheck = position;
                    MaterialLibrary item = mMaterialList.get(position);
                    String pathFile = PathUtils.getMaterialPath(item.getUrl());
                    if (PathUtils.fileExists(pathFile)) {
                        mOnItemClickListener.onItemClick(position, item);
                        notifyDataSetChanged();
                    } else {
                        startDown(position);
                    }
                }
            };
            materialHolder.itemView.setOnClickListener(listener);
            materialHolder.itemView.setTag(listener);
        }

        return materialHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull MaterialHolder holder, int position) {
        MaterialLibrary item = mMaterialList.get(position);
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        // A null tag marks a title holder, whose only view is mTvTitle.
        if (listener == null)//title
        {
            holder.mTvTitle.setText(item.getTitle());
        } else {
            holder.mTvName.setText(item.getTitle());
            listener.setPosition(position);
            GlideUtils.setCover(mRequestManager, holder.mIvCover, item.getCoverUrl(), ROUNDED_CORNER);
            holder.mTvTime.setText(DateTimeUtils.stringForTime(item.getDuration()));
            holder.mIvPreview.setOnClickListener(v -> {
                // Recording lastCheck here means a download started from preview ends with an item
                // click from downFinished, not with the trim screen.
                lastCheck = position;
                MaterialLibrary item1 = mMaterialList.get(position);
                String pathFile = PathUtils.getMaterialPath(item1.getUrl());
                if (PathUtils.fileExists(pathFile)) {
                    try {
                        TrimMediaActivity.onImportTrim(mContext, new MediaObject(pathFile), 991);
                        notifyDataSetChanged();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    startDown(position);
                }
            });

            // The three states are checked in order: a running download shows only the loading
            // view; otherwise a present file hides both icons, a recorded failure shows retry, and
            // anything else shows the download icon.
            boolean isDown = mDownList.contains(String.valueOf(position));
            holder.mLoadingView.setVisibility(isDown ? View.VISIBLE : View.GONE);

            if (isDown) {
                holder.mLoadingView.setVisibility(View.VISIBLE);
                holder.mIvDown.setVisibility(View.GONE);
                holder.mIvFailAgain.setVisibility(View.GONE);
            } else {
                holder.mLoadingView.setVisibility(View.GONE);
                if (PathUtils.fileExists(PathUtils.getMaterialPath(item.getUrl()))) {
                    holder.mIvDown.setVisibility(View.GONE);
                    holder.mIvFailAgain.setVisibility(View.GONE);
                } else if (mDownFailList.contains(String.valueOf(position))) {
                    holder.mIvDown.setVisibility(View.GONE);
                    holder.mIvFailAgain.setVisibility(View.VISIBLE);
                } else {
                    holder.mIvDown.setVisibility(View.VISIBLE);
                    holder.mIvFailAgain.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The RecyclerView must use a GridLayoutManager, as the cast requires. A title row takes 3
        // spans and other rows take 1, so in a three-column grid each title fills its own row.
        GridLayoutManager Layout = (GridLayoutManager) recyclerView.getLayoutManager();
        if (Layout != null) {
            Layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mMaterialList.get(position).isTitle() ? 3 : 1;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mMaterialList.get(position).isTitle() ? ITEM_TYPE_TITLE : ITEM_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mMaterialList.size();
    }

    public MaterialLibrary getItem(int position) {
        if (position >= 0 && position < mMaterialList.size()) {
            return mMaterialList.get(position);
        } else {
            return null;
        }
    }

    public void addAll(ArrayList<MaterialLibrary> list) {
        // Every download is cancelled first because its key is a position in the list about to be
        // replaced. Setting lastCheck to -1 leaves no row selected, so no finished download is
        // reported as a click.
        closeDown();
        mDownFailList.clear();
        lastCheck = -1;
        mMaterialList.clear();
        if (list != null && list.size() > 0) {
            mMaterialList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Not static, because it loads the retry icon through the adapter's mRequestManager, once,
     * when the holder is made.
     */
    class HolderNormal extends MaterialHolder {
        HolderNormal(View itemView) {
            super(itemView);
            mIvCover = itemView.findViewById(R.id.iv_cover);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mIvDown = itemView.findViewById(R.id.iv_down);
            mIvPreview = itemView.findViewById(R.id.btn_preview);
            mLoadingView = itemView.findViewById(R.id.loading);
            mLoadingView.setRound(0F);
            mTvName = itemView.findViewById(R.id.tvName);

            mIvFailAgain = Utils.$(itemView, R.id.iv_fail_again);
            GlideUtils.setCover(mRequestManager, mIvFailAgain, R.drawable.ic_fail_again_big, ROUNDED_CORNER);
        }

    }

    static class HolderTitle extends MaterialHolder {
        HolderTitle(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    static class MaterialHolder extends RecyclerView.ViewHolder {
        ImageView mIvCover;
        TextView mTvTime;
        ImageView mIvDown;
        TextView mTvTitle;
        TextView mTvName;
        ImageView mIvPreview;
        ImageView mIvFailAgain;
        LoadingView mLoadingView;

        MaterialHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * With no network a toast is shown and nothing is started. Duplicate, out-of-range
     * and over-limit requests return before the position is added to mDownList.
     */
    public void startDown(int position) {
        if (0 == CoreUtils.checkNetworkInfo(mContext)) {
            Utils.autoToastNormal(mContext, R.string.please_check_network);
            return;
        }
        if (mDownList.contains(String.valueOf(position))) {
            return;
        }
        if (position < 0 || position >= mMaterialList.size()) {
            return;
        }
        if (mDownList.size() >= MAX_DOWN) {
            return;
        }
        // The key is added and the list refreshed before the download begins, so the row shows its
        // loading view at once; for position 4 the key is "4".
        mDownList.add(String.valueOf(position));
        notifyDataSetChanged();

        MaterialLibrary item = getItem(position);
        if (item == null) {
            return;
        }
        String pathFile = PathUtils.getMaterialPath(item.getUrl());
        downFile(position, item.getUrl(), pathFile);
    }

    /**
     * Called after cancel, failure and finish; removing the key and refreshing returns the row to
     * its icon state.
     */
    private void endDown(int downId) {
        mDownList.remove(String.valueOf(downId));
        notifyDataSetChanged();
    }

    /**
     * Clears the running keys and calls DownLoadUtils.forceCancelAll; mDownFailList is left as it
     * is.
     */
    public void closeDown() {
        mDownList.clear();
        DownLoadUtils.forceCancelAll();
    }

    /**
     * The download id is the adapter position, and the callbacks receive it back as downId and cast
     * it to int.
     */
    private void downFile(int id, String url, String SavePath) {
        DownLoadUtils download = new DownLoadUtils(mContext, id, url, SavePath);
        download.DownFile(new IDownListener() {
            @Override
            public void Canceled(long downId) {
                endDown((int) downId);
            }

            @Override
            public void Finished(long downId, String localPath) {
                downFinished((int) downId);
            }

            @Override
            public void onProgress(long downId, int progress) {

            }

            @Override
            public void onFailed(long downId, int error) {
                // A failure is recorded once per position, however often it fails.
                String key = String.valueOf(downId);
                if (!mDownFailList.contains(key)) {
                    mDownFailList.add(key);
                }

                // Dropping the selection for a failed item keeps a later successful retry from
                // firing an automatic click unless the item is tapped again.
                if (lastCheck == downId) {
                    lastCheck = -1;
                }
                endDown((int) downId);
            }
        });
    }

    private void downFinished(int id) {
        String key = String.valueOf(id);
        // A successful download clears any earlier failure mark for this position.
        mDownFailList.remove(key);
        // An id outside the current list only has its key removed, and no click is reported.
        if (id < 0 || id >= mMaterialList.size()) {
            endDown(id);
            return;
        }
        MaterialLibrary item = getItem(id);
        // Example: tapping position 5 with no local file sets lastCheck to 5 and starts a
        // download; Finished(5) arrives here, lastCheck still equals 5, so onItemClick(5, item)
        // runs just as the tap would have if the file had been present.
        if (lastCheck == id) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(id, item);
            }
        }
        endDown(id);
    }
}
