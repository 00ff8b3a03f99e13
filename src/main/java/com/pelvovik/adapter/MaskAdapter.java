/*
 * Displays mask choices as icons with names and highlights one selected row. onCreateViewHolder
 * builds a click listener for each holder and keeps it in the icon's tag, and onBindViewHolder
 * reads it back to give it the row's current position. A click stores the position as lastCheck,
 * refreshes every row and reports the item. With no item listener set, clicks do nothing. Binding
 * then draws the orange stroke, the selected name and, for a selected row whose MaskManager name
 * is "text", the edit icon. addAll replaces the data and selects the first row.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class MaskAdapter extends BaseRVAdapter<MaskAdapter.MaskHolder> {
    private final ArrayList<MaskInfo> mMaskList = new ArrayList<>();
    private final RequestManager mRequestManager;
    private final Context mContext;
    /**
     * Left margin in pixels for each new row, derived from 64 dp in onCreateViewHolder; 0 leaves
     * the inflated layout's margins unchanged.
     */
    private int mPadding = 0;

    public MaskAdapter(RequestManager requestManager, Context context) {
        mRequestManager = requestManager;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // The tablet UI config uses a separate row layout, and both layouts must contain tv_name,
        // iv_image and ivEdit for MaskHolder to find.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_mask, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mask, parent, false);
        }
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (mOnItemClickListener != null) {
                    // lastCheck is written before the refresh so that the redraw moves the
                    // highlight; the reported item is then read through getItem, which returns
                    // null for an out-of-range position.
                    lastCheck = position;
                    notifyDataSetChanged();
                    mOnItemClickListener.onItemClick(position, getItem(lastCheck));

                }
            }
        };
        // Must run before new MaskHolder, because its constructor reads mPadding to set the row's
        // left margin; the value is recomputed for every holder.
        mPadding = Utils.increaseDistance(CoreUtils.dip2px(parent.getContext(), 64));
        MaskHolder maskHolder = new MaskHolder(v);
        maskHolder.mIvIcon.setOnClickListener(listener);
        // Kept as the tag so onBindViewHolder can reuse this holder's listener and update its
        // position when the holder is recycled.
        maskHolder.mIvIcon.setTag(listener);
        return maskHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MaskHolder holder, int position) {
        BaseItemClickListener listener = (BaseItemClickListener) holder.mIvIcon.getTag();
        listener.setPosition(position);
        MaskInfo item = mMaskList.get(position);
        holder.mTvName.setText(item.getName());

        GlideUtils.setCover(mRequestManager, holder.mIvIcon, item.getDrawbleId(), CoreUtils.dip2px(mContext, 4));
        holder.mTvName.setSelected(lastCheck == position);

        holder.mIvIcon.setStrokeColor(AppCompatResources.getColorStateList(mContext, lastCheck == position ? R.color.main_orange : R.color.transparent));

        // Whether the edit icon can show depends on the name MaskManager returns for this
        // position, not on the bound item.
        if ("text".equals(MaskManager.getInstance().getName(position))) {
            //选中该item时显示编辑按钮
            if (lastCheck == position) {
                holder.mIvEdit.setVisibility(View.VISIBLE);
            } else {
                holder.mIvEdit.setVisibility(View.GONE);
            }
        } else {
            holder.mIvEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mMaskList.size();
    }

    public MaskInfo getItem(int position) {
        if (position >= 0 && position < mMaskList.size()) {
            return mMaskList.get(position);
        } else {
            return null;
        }
    }

    public void addAll(ArrayList<MaskInfo> list) {
        mMaskList.clear();
        if (list != null && list.size() > 0) {
            mMaskList.addAll(list);
        }
        // Selection returns to row 0 even when the new list is empty.
        lastCheck = 0;
        notifyDataSetChanged();
    }

    class MaskHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ShapeableImageView mIvIcon;
        ImageView mIvEdit;

        public MaskHolder(View v) {
            super(v);
            mTvName = v.findViewById(R.id.tv_name);
            mIvIcon = v.findViewById(R.id.iv_image);
            mIvEdit = v.findViewById(R.id.ivEdit);

            if (mPadding != 0) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
                layoutParams.setMargins(mPadding, 0, 0, 0);
                v.setLayoutParams(layoutParams);
            }
        }
    }
}
