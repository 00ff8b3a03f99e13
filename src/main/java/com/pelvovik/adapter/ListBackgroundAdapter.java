/*
 * Shows background templates as rounded cover thumbnails with a check mark on the selected one. A
 * tap updates the selection through the base class. It then hands the position and template to
 * this adapter's own OnItemClickListener, which is separate from the base class listener.
 * addStyles replaces the data and redraws.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.ui.edit.RoundImageView;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class ListBackgroundAdapter extends BaseRVAdapter<ListBackgroundAdapter.TemplateHolder> {
    private final ArrayList<TemplateShowInfo> mAEInfoList = new ArrayList<>();
    private RequestManager mRequestManager;
    /**
     * Corner radius of 3dp, converted to pixels once in the constructor.
     */
    private final int ROUNDED_CORNER;

    public ListBackgroundAdapter(Context context, RequestManager manager) {
        this.mRequestManager = manager;
        ROUNDED_CORNER = CoreUtils.dip2px(context, 3f);
    }

    @NonNull
    @Override
    public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_book_item_list_background, parent, false);
        // Stored as the row's tag so each bind can give it the current position.
        BaseItemClickListener clickListener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // setChecked runs before the listener is called; getItem gives null if the
                // position is out of range.
                setChecked(position);
                if (mListener != null) {
                    mListener.onItemClick(position, getItem(position));
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new TemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        TemplateShowInfo temp = mAEInfoList.get(position);
        GlideUtils.setCover(mRequestManager, holder.mIcon, temp.getCover(),ROUNDED_CORNER);
        // Only the row equal to lastCheck shows the check mark.
        if (lastCheck == position) {
            holder.imgLastCheck.setVisibility(View.VISIBLE);
        } else {
            holder.imgLastCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mAEInfoList.size();
    }

    public void addStyles(ArrayList<TemplateShowInfo> aeInfoList) {
        mAEInfoList.clear();
        // Null or empty input leaves the adapter empty.
        if (null != aeInfoList && aeInfoList.size() > 0) {
            mAEInfoList.addAll(aeInfoList);
        }
        notifyDataSetChanged();
    }

    public TemplateShowInfo getItem(int pos) {
        // Positions out of range return null instead of throwing.
        if (pos >= 0 && pos < mAEInfoList.size()) {
            return mAEInfoList.get(pos);
        }
        return null;
    }

    static class TemplateHolder extends RecyclerView.ViewHolder {
        RoundImageView mIcon;
        PreviewFrameLayout mPreview;
        ImageView imgLastCheck;

        TemplateHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mPreview = itemView.findViewById(R.id.preview_frame);
            imgLastCheck = itemView.findViewById(R.id.img_last_check);
        }

    }

    /**
     * Listener for taps; while it is null, taps only change the selection.
     */
    private OnItemClickListener mListener;

    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives the tapped position and its template, which can be null.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, TemplateShowInfo aeInfo);
    }
}
