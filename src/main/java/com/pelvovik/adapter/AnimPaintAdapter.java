/*
 * Lists paint styles for an animation, where the first row shows only a title and every other row
 * shows an icon. A click selects the row; the first row or a row whose local file exists is
 * reported at once, and otherwise its zip is downloaded. When the download finishes, the zip is
 * unzipped, the resulting path is stored on the entry, and the click is reported if the row is
 * still selected. Download state is kept as position strings, as in the animation list adapter,
 * but without a list version. Callbacks therefore apply by index to whatever list is held when
 * they arrive.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 动画模式选择
 */

public class AnimPaintAdapter extends BaseRVAdapter<AnimPaintAdapter.ItemHolder>  {

    /**
     * Cap on positions in mDownList; startDown refuses new downloads beyond ten.
     */
    private final static int MAX_DOWN = 10;

    private final Context mContext;
    private RequestManager mRequestManager;

    private final ArrayList<AnimPaint> mList = new ArrayList<>();//-动画
    private final ArrayList<String> mDownList = new ArrayList<>();
    private final ArrayList<String> mDownFailList = new ArrayList<>();
    /**
     * Resolved colour ints, used by ExtListItemStyle.setBackColor for the unselected and selected
     * border.
     */
    private final int colorN;
    private final int colorP;

    public AnimPaintAdapter(Context context, RequestManager requestManager) {
        this.mContext = context;
        this.mRequestManager = requestManager;

        colorN = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        colorP = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anim_paint_layout, parent, false);
        ItemHolder holder =  new ItemHolder(inflate);

        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // A click on the row already selected is ignored unless enableRepeatClick is set.
                if (lastCheck != position || enableRepeatClick) {
                    lastCheck = position;
                    AnimPaint item = getItem(position);
                    if (position == 0){
                        if (mOnItemClickListener != null)
                            mOnItemClickListener.onItemClick(position, item);
                    }else {
                        // lastCheck is already set before the download starts, so downFinished can
                        // report the click once the file arrives.
                        if (FileUtils.isExist(item.getLocalPath())) {
                            if (mOnItemClickListener != null)
                                mOnItemClickListener.onItemClick(position, item);
                        } else {
                            startDown(lastCheck);
                        }
                    }
                    // Redraws every row so the border moves to the new selection.
                    notifyDataSetChanged();
                }
            }
        };

        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        ((BaseItemClickListener)holder.itemView.getTag()).setPosition(position);
        holder.mBorderView.setBackColor(lastCheck == position ? colorP: colorN);

        // The first row shows only its title; rows 1 and up load their icon.
        if (position == 0) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.mIvIcon.setVisibility(View.GONE);
        }else {
            holder.mIvIcon.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.GONE);
            AnimPaint item = getItem(position);
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, item.getIcon());
        }
        holder.mBorderView.setSelected(lastCheck == position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Redraws only when the index changes.
     */
    public void setIndex(int index) {
        if (index != lastCheck) {
            lastCheck = index;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list and sets the selection to the given index without a range check; an index
     * such as -1 selects no row.
     */
    public void addAll(List<AnimPaint> animPaintList, int lastCheck) {
        mList.clear();
        if (animPaintList != null && animPaintList.size() > 0) {
            mList.addAll(animPaintList);
        }
        this.lastCheck = lastCheck;
        notifyDataSetChanged();
    }

    /**
     * 获取当前动画
     */
    public AnimPaint getItem(int position) {
        // Same bound as position >= size: with 3 items, positions 0 to 2 are valid.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return mList.get(position);
    }

    /**
     * 开始下载
     */
    public void startDown(int position) {
        // With no network a toast is shown and nothing starts; the guards then check in-progress,
        // range, cap and a missing entry or URL.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Utils.autoToastNormal(mContext, R.string.please_check_network);
            return;
        }
        if (mDownList.contains(String.valueOf(position))) {
            return;
        }

        if (position < 0 || position >= mList.size()) {
            return;
        }

        if (mDownList.size() >= MAX_DOWN) {
            return;
        }

        AnimPaint animInfo = getItem(position);
        if (animInfo == null) {
            return;
        }

        String url = animInfo.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Marks the position before starting, so repeated calls for it return early until endDown
        // removes it.
        mDownList.add(String.valueOf(position));
        AnimPaintAdapter.this.notifyDataSetChanged();

        // The zip name is an MD5 of the URL, so entries with the same URL share one zip path.
        String zipPath = PathUtils.getDownloadZip(MD5.getMD5(animInfo.getUrl()));
        downFile(position, url, zipPath);
    }

    private void endDown(int position) {
        mDownList.remove(String.valueOf(position));
        this.notifyDataSetChanged();
    }

    /**
     * Clears in-progress keys and cancels through the static DownLoadUtils call; the failure list
     * is kept.
     */
    public void closeDown() {
        mDownList.clear();
        DownLoadUtils.forceCancelAll();
    }


    /**
     * 下载
     */
    private void downFile(int index, String internetFile, String localFile) {
        // The position is the download flag; no config call is made here, so the defaults of
        // DownLoadUtils apply.
        DownLoadUtils download = new DownLoadUtils(mContext, index, internetFile, localFile);
        download.DownFile(new IDownListener() {
            @Override
            public void onProgress(long flag, int progress) {
            }

            @Override
            public void onFailed(long flag, int error) {
                String flagKey = String.valueOf(flag);
                if (!mDownFailList.contains(flagKey)) {
                    mDownFailList.add(flagKey);
                }

                // A failed selected row leaves no row selected (-1), so its border returns to the
                // unselected colour on redraw.
                if (lastCheck == flag) {
                    lastCheck = -1;
                }

                endDown((int) flag);
            }

            @Override
            public void Finished(long flag, String fileCachePath) {
                downFinished((int) flag, fileCachePath);
            }

            @Override
            public void Canceled(long flag) {
                endDown((int) flag);
            }
        });
    }

    private void downFinished(int flag, String zipPath) {
        mDownFailList.remove(String.valueOf(flag));
        if (flag < 0 || flag >= mList.size()) {
            endDown(flag);
            return;
        }

        AnimPaint animInfo = mList.get(flag);
        String localPath = null;
        try {
            // unzip returns the extracted path; if it throws, localPath stays null.
            localPath = FileUtils.unzip(mContext, zipPath, animInfo.getLocalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is stored and the zip deleted only when the extracted path exists, and the
        // click fires only if this row is still selected and a listener is set.
        if (FileUtils.isExist(localPath)) {
            animInfo.setLocalPath(localPath);
            FileUtils.deleteAll(zipPath);
            if (lastCheck == flag && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(lastCheck, getItem(lastCheck));
            }
        }
        endDown(flag);
    }


    /**
     * Not static only by declaration; it holds the title, icon and border views found by id.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        ImageView mIvIcon;
        ExtListItemStyle mBorderView;

        ItemHolder(View itemView) {
            super(itemView);
            tvTitle = Utils.$(itemView, R.id.tvTitle);
            mIvIcon = Utils.$(itemView, R.id.iv_icon);
            mBorderView = Utils.$(itemView, R.id.item_border);
        }
    }
}
