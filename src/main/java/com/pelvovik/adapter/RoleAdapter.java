/*
 * Shows a list of CoverInfo entries as icon-and-name rows and passes taps to the click listener
 * inherited from BaseRVAdapter. Each holder gets one BaseItemClickListener when it is created,
 * stored as the item view's tag, and onBindViewHolder fetches it to update the position it will
 * report. In single-choice mode the inherited lastCheck index decides which row is drawn checked.
 * In multiple-choice mode each CoverInfo's own isChoose flag decides, and this adapter never
 * changes that flag itself.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class RoleAdapter extends BaseRVAdapter<RoleAdapter.RoleHolder> {
    private final ArrayList<CoverInfo> mCoverList = new ArrayList<>();
    private final RequestManager mRequestManager;
    /**
     * Fixed at construction; the one-argument constructor sets it to false.
     */
    private final boolean mMultipleChoice;

    public RoleAdapter(RequestManager requestManager) {
        this.mRequestManager = requestManager;
        this.mMultipleChoice = false;
    }

    public RoleAdapter(RequestManager requestManager, boolean multipleChoice) {
        this.mRequestManager = requestManager;
        this.mMultipleChoice = multipleChoice;
    }

    @NonNull
    @Override
    public RoleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_role, parent, false);
        RoleHolder holder = new RoleHolder(view);
        // Created once per holder rather than on every bind; the tag lets onBindViewHolder reach
        // it and refresh its position each time the holder is reused.
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // In single-choice mode a tap on the row that is already checked does nothing. In
                // multiple-choice mode every tap is forwarded so the receiver can toggle choices;
                // lastCheck is still overwritten then, but bind ignores it in that mode.
                if (lastCheck != position || mMultipleChoice) {
                    lastCheck = position;
                    mOnItemClickListener.onItemClick(position, mCoverList.get(position));
                    // A full refresh redraws both the previously checked row, now unchecked, and
                    // the newly checked one.
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RoleHolder holder, int position) {
        // The tag was set in onCreateViewHolder, so this cast always finds the listener made for
        // this holder.
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        listener.setPosition(position);
        CoverInfo info = mCoverList.get(position);
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, info.getPath());
        holder.mTvName.setText(info.getName());
        // The checked look comes from the data in multiple-choice mode and from lastCheck
        // otherwise; for example, with lastCheck 2 only row 2 is drawn checked and selected.
        if (mMultipleChoice) {
            holder.mIvIcon.setChecked(info.isChoose());
            holder.mTvName.setSelected(info.isChoose());
        } else {
            holder.mIvIcon.setChecked(position == lastCheck);
            holder.mTvName.setSelected(position == lastCheck);
        }
    }

    @Override
    public int getItemCount() {
        return mCoverList.size();
    }

    /**
     * Replaces the whole list and resets lastCheck to -1, which matches no row, so nothing shows
     * as checked until a tap. A null or empty argument leaves the list empty.
     */
    public void addAdd(ArrayList<CoverInfo> coverList) {
        mCoverList.clear();
        lastCheck = -1;
        if (coverList != null && coverList.size() > 0) {
            mCoverList.addAll(coverList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own backing list rather than a copy, so changes made through it are
     * not shown until something calls notify.
     */
    public ArrayList<CoverInfo> getCoverList() {
        return mCoverList;
    }

    static class RoleHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ExtRoundRectSimpleDraweeView mIvIcon;

        RoleHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = (TextView) Utils.$(itemView, R.id.tv_name);
            mIvIcon = (ExtRoundRectSimpleDraweeView) Utils.$(itemView, R.id.iv_icon);
            mIvIcon.setBackground(true);
        }
    }
}
