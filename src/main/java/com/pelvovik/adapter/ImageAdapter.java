/*
 * Single-choice list of image styles with downloads started per item. A click checks the item and
 * reports it, but a repeat click on the checked item is ignored unless enableRepeatClick is set.
 * Downloading is not started by the click; the public startDown fetches the file for one position,
 * stores the downloaded path on the bean, and reports the bean only if that same bean is still
 * checked. mDownList tracks the positions in flight and drives the loading overlay.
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
import com.pelvovik.model.ImageBean;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;

import java.util.ArrayList;

/**
 * 画布样式图片列表：未下载的图片由 startDown 下载，下载完成且仍选中时回调
 */
public class ImageAdapter extends BaseRVAdapter<ImageAdapter.ImageHolder> {
    private final ArrayList<ImageBean> mList = new ArrayList<>();
    /**
     * Positions downloading, kept as strings so remove(Object) matches by value and not by index.
     */
    private final ArrayList<String> mDownList = new ArrayList<>();
    private final Context mContext;
    private final RequestManager mRequestManager;

    public ImageAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mRequestManager = requestManager;
    }

    /**
     * Replaces the data and sets the checked position directly; a null list leaves the adapter
     * empty.
     */
    public void addAll(ArrayList<ImageBean> list, int checked) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        lastCheck = checked;
        notifyDataSetChanged();
    }

    /**
     * 按本地路径选中
     *
     * @return 选中的位置，没有该路径时为0
     */
    public int setCheck(String localPath) {
        int index = 0;
        // The scan includes index 0, and index stays 0 when the path is null, empty, or held by no
        // item; for example, with paths [null, /a, /b], "/b" checks and returns 2.
        for (int i = 0; i < mList.size(); i++) {
            if (!TextUtils.isEmpty(localPath) && localPath.equals(mList.get(i).getLocalPath())) {
                index = i;
                break;
            }
        }
        setChecked(index);
        return index;
    }

    public void startDown(int position) {
        String key = String.valueOf(position);
        // Out-of-range positions and positions already downloading are ignored, so one position
        // never has two downloads running at once.
        if (position < 0 || position >= mList.size() || mDownList.contains(key)) {
            return;
        }
        ImageBean bean = mList.get(position);
        String url = bean.getFileUrl();
        // An item with no remote URL has nothing to fetch, so the method returns before the item
        // is marked as downloading.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mDownList.add(key);
        // Redraws this row so its loading overlay shows.
        notifyItemChanged(position);
        String path = PathUtils.getDownloadZip(url);
        // The position becomes the download id, which the callbacks cast back to an int.
        DownLoadUtils downLoadUtils = new DownLoadUtils(mContext, position, url, path);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onFailed(long id, int ret) {
                endDown((int) id);
            }

            @Override
            public void Finished(long id, String downPath) {
                int index = (int) id;
                // The path is stored on the bean whatever the current selection, so the item is
                // local from now on.
                bean.setLocalPath(downPath);
                // 下载完成时仍是选中项才应用
                if (lastCheck == index && index < mList.size() && mList.get(index) == bean && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(index, bean);
                }
                // Runs on success, failure and cancel alike, so the overlay is cleared in each
                // case.
                endDown(index);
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
        mDownList.remove(String.valueOf(position));
        notifyDataSetChanged();
    }

    public void closeDown() {
        mDownList.clear();
        DownLoadUtils.forceCancelAll();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // A click on the row that is already checked does nothing unless repeat clicks are
                // enabled; when they are, it checks the row again and reports it again.
                if (lastCheck != position || enableRepeatClick) {
                    setChecked(position);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, mList.get(position));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        ImageBean bean = mList.get(position);
        // A nonzero bundled drawable id takes priority over the remote cover.
        if (bean.getCoverId() != 0) {
            holder.mIvIcon.setImageResource(bean.getCoverId());
        } else {
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, bean.getCover());
        }
        holder.mIvIcon.setChecked(lastCheck == position);
        holder.mLoadingView.setVisibility(mDownList.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView mIvIcon;
        LoadingView mLoadingView;

        ImageHolder(@NonNull View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mLoadingView = itemView.findViewById(R.id.loading);
        }
    }
}
