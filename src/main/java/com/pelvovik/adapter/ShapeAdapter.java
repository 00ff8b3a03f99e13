/*
 * Shows ShapeInfo icons as a single-choice list. The chosen icon is outlined with the main_orange
 * stroke colour, and the others get a transparent stroke. Each holder gets one click listener kept
 * in the item view's tag, and each bind updates its position. lastCheck from the base class tracks
 * the choice.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.doodle.ShapeInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class ShapeAdapter extends BaseRVAdapter<ShapeAdapter.ShapeHolder> {
    private final ArrayList<ShapeInfo> mShapeList = new ArrayList<>();
    /**
     * Used here only to resolve the stroke colour lists while binding.
     */
    private final Context mContext;
    private final RequestManager mRequestManager;

    public ShapeAdapter(Context context, RequestManager requestManager) {
        this.mContext = context;
        this.mRequestManager = requestManager;
    }

    @NonNull
    @Override
    public ShapeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape, parent, false);
        ShapeHolder holder = new ShapeHolder(view);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // A tap on the shape that is already chosen is ignored. Otherwise the choice
                // moves, the listener is told, and every row is redrawn so the old outline goes
                // away.
                if (lastCheck != position) {
                    lastCheck = position;
                    mOnItemClickListener.onItemClick(position, mShapeList.get(position));
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeHolder holder, int position) {
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        ShapeInfo info = mShapeList.get(position);
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, info.getIcon());
        // Non-chosen rows get an explicit transparent stroke because a recycled holder may still
        // carry the orange one.
        holder.mIvIcon.setStrokeColor(lastCheck == position ? AppCompatResources.getColorStateList(mContext, R.color.main_orange) : AppCompatResources.getColorStateList(mContext, R.color.transparent));
    }

    @Override
    public int getItemCount() {
        return mShapeList.size();
    }

    /**
     * Replaces the list and preselects the first entry by setting lastCheck to 0. With empty or
     * null input, lastCheck is still 0 but there are no rows.
     */
    public void addAdd(ArrayList<ShapeInfo> shapeList) {
        mShapeList.clear();
        lastCheck = 0;
        if (shapeList != null && shapeList.size() > 0) {
            mShapeList.addAll(shapeList);
        }
        notifyDataSetChanged();
    }

    static class ShapeHolder extends RecyclerView.ViewHolder {
        ShapeableImageView mIvIcon;

        ShapeHolder(@NonNull View itemView) {
            super(itemView);
            mIvIcon = (ShapeableImageView) Utils.$(itemView, R.id.iv_icon);
        }
    }
}
