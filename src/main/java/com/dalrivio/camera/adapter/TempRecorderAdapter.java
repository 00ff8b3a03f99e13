/*
 * Shows a list of templates as thumbnails, in which the selected item also shows a download
 * progress value on its icon. A tap selects an item and notifies the listener, and the caller then
 * reports download start, progress, end or failure through the setdown methods. Each of those
 * methods moves the selection to the given index. One shared download_progress value is drawn only
 * on the selected item, and every other item shows 0.
 */
package com.dalrivio.camera.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.AETemplateInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class TempRecorderAdapter extends BaseRVAdapter<TempRecorderAdapter.ImageHolder> {
    private final RequestManager mRequestManager;
    private ArrayList<AETemplateInfo> mAEDatas = new ArrayList<>();
    private LayoutInflater mInflater;
    private long mLastClickTime = 0;
    private ExtRoundRectSimpleDraweeView mLastSelectView;
    /**
     * Progress drawn on the selected icon. The setdown methods set it to 1 at start, 0 at the end,
     * 100 on failure, and to the reported value in between.
     */
    private int download_progress = 100;

    public TempRecorderAdapter(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mInflater == null)
            mInflater = LayoutInflater.from(parent.getContext());

        final View view = mInflater.inflate(R.layout.vecamera_item_recorder_temp, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, final int position) {
        // getItem reads the list directly, so an out-of-range position throws; a null entry just
        // leaves the row as it was last bound.
        AETemplateInfo data = getItem(position);
        if (data == null) {
            return;
        }

        GlideUtils.setCover(mRequestManager, holder.mIvIcon, data.getIconPath());

        holder.mIvIcon.setOnClickListener(view -> onClickItem(position));

        holder.mText.setText(data.getName());
        // Templates without a data path show the download icon, unless this is the selected item
        // while a download value other than 100 is pending. For example, after setdownStart the
        // progress is 1, so the icon is hidden.
        if (TextUtils.isEmpty(data.getDataPath())) {
            if (lastCheck == position && download_progress != 100)
                holder.mIvDown.setVisibility(View.GONE);
            else
                holder.mIvDown.setVisibility(View.VISIBLE);
        } else {
            holder.mIvDown.setVisibility(View.GONE);
        }

        // Updates the checked state directly on the views, without a rebind, but only when
        // onClickItem actually moved the selection.
        holder.mIvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ExtRoundRectSimpleDraweeView imageView = (ExtRoundRectSimpleDraweeView) view;
                int previousCheck = lastCheck;
                onClickItem(position);
                if (lastCheck == previousCheck) {
                    return;
                }
                imageView.setChecked(true);
                // Unchecks the view that was selected before, which may belong to another row.
                if (mLastSelectView != null && mLastSelectView != view) {
                    mLastSelectView.setChecked(false);
                }
                mLastSelectView = imageView;
            }
        });

        // Restores the checked state on recycled views and remembers the selected view for the
        // click handler above.
        if (position == lastCheck) {
            holder.mIvIcon.setChecked(true);
            mLastSelectView = holder.mIvIcon;
        } else
            holder.mIvIcon.setChecked(false);

        updateCheckProgress(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload, such as the index string sent by setdownProgress, only redraws
        // the progress.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateCheckProgress(holder, position);
        }
    }


    private void onClickItem(final int position) {
        if (mOnItemClickListener != null) {
            AETemplateInfo data = getItem(position);
            // A click is accepted only for a different item, more than 1000 ms after the last
            // accepted click, and while that item is not downloading. With no listener set, clicks
            // do nothing.
            if (position != lastCheck
                    && System.currentTimeMillis() - mLastClickTime > 1000
                    && !data.isDownLoading()) {
                lastCheck = position;
                mOnItemClickListener.onItemClick(position, data);
                mLastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Replaces one entry in place; ArrayList.set throws if the position is outside the list.
     */
    public void upItem(AETemplateInfo info, int position) {
        mAEDatas.set(position, info);
        notifyDataSetChanged();
    }

    public void addAEData(List<AETemplateInfo> data) {
        mAEDatas.clear();
        if (data != null && data.size() > 0) {
            mAEDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the selected row shows download_progress; every other row is reset to 0.
     */
    private void updateCheckProgress(ImageHolder holder, int position) {
        if (position == lastCheck) {
            holder.mIvIcon.setProgress(download_progress);
        } else {
            holder.mIvIcon.setProgress(0);
        }
    }

    public void setdownStart(int index) {
        getItem(index).setDownLoading(true);
        lastCheck = index;
        download_progress = 1;
        notifyDataSetChanged();
    }

    public void setdownProgress(int index, int progress) {
        lastCheck = index;
        download_progress = progress;
        // A payload-carrying change, so only the progress of that one row is redrawn, through the
        // partial bind.
        notifyItemRangeChanged(index, 1, index + "");
    }

    public void setdownEnd(int index) {
        getItem(index).setDownLoading(false);
        lastCheck = index;
        download_progress = 0;
        notifyDataSetChanged();
    }

    public void setdownFailed(int index) {
        getItem(index).setDownLoading(false);
        lastCheck = index;
        download_progress = 100;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAEDatas.size();
    }

    public AETemplateInfo getItem(int pos) {
        return mAEDatas.get(pos);
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        TextView mText;
        ExtRoundRectSimpleDraweeView mIvIcon;
        private ImageView mIvDown;
        PreviewFrameLayout mFrameLayout;

        public ImageHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.tvItemCaption);
            mIvDown = itemView.findViewById(R.id.iv_down);
            mIvIcon = itemView.findViewById(R.id.ivItemImage2);
            mFrameLayout = itemView.findViewById(R.id.pfl);
            // Aspect ratio 1 keeps each thumbnail frame square.
            mFrameLayout.setAspectRatio((double) 1);
        }
    }
}
