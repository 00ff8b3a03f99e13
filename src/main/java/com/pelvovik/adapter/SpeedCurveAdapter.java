/*
 * Shows speed-curve presets as a selectable list of icon-and-name cells and reports taps to the
 * listener inherited from BaseRVAdapter. The selected index lives in the inherited lastCheck. It
 * is set by addData's checked argument, by setCheck through a preset id, or by a tap, and
 * onBindViewHolder reads it to mark the icon and the name. Each cell's click listener is kept in
 * the view's tag so binding can update the position it reports.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

/**
 * 曲线变速预设列表：第0项为原始(无曲线)
 */
public class SpeedCurveAdapter extends BaseRVAdapter<SpeedCurveAdapter.CurveHolder> {
    private final ArrayList<CurveInfo> mList = new ArrayList<>();
    private final RequestManager mRequestManager;
    private final Context mContext;

    public SpeedCurveAdapter(RequestManager requestManager, Context context) {
        mRequestManager = requestManager;
        mContext = context;
    }

    /**
     * Replaces the whole list and stores checked as a position without a range check; -1 or an
     * index past the end marks no cell, since binding compares it with each position.
     */
    public void addData(ArrayList<CurveInfo> list, int checked) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        lastCheck = checked;
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for a negative or too large position.
     */
    public CurveInfo getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    /**
     * 按预设id选中；没有该id时按位置选中
     */
    public void setCheck(int id) {
        int index = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        // No preset has this id, so the id is read as a position. With preset ids 0, 5 and 7,
        // setCheck(7) selects index 2, setCheck(1) selects index 1, and setCheck(9) passes -1.
        if (index < 0 && id >= 0 && id < mList.size()) {
            index = id;
        }
        setChecked(index);
    }

    @NonNull
    @Override
    public CurveHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_speed_curve, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // A tap on the cell that is already selected is ignored unless the inherited
                // enableRepeatClick is set.
                if (lastCheck != position || enableRepeatClick) {
                    setChecked(position);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, mList.get(position));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        // The tag lets onBindViewHolder reach this listener and update the position it reports
        // when the holder is reused.
        view.setTag(listener);
        return new CurveHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CurveHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        CurveInfo info = mList.get(position);
        // The cover URL wins over the resource id. With neither, the image is cleared so a
        // recycled cell does not keep the previous preset's picture.
        if (!TextUtils.isEmpty(info.getCover())) {
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, info.getCover());
        } else if (info.getCoverId() > 0) {
            holder.mIvIcon.setImageResource(info.getCoverId());
        } else {
            holder.mIvIcon.setImageDrawable(null);
        }
        holder.mTvName.setText(info.getName());
        holder.mIvIcon.setChecked(lastCheck == position);
        holder.mTvName.setSelected(lastCheck == position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class CurveHolder extends RecyclerView.ViewHolder {
        ExtRoundRectSimpleDraweeView mIvIcon;
        TextView mTvName;

        CurveHolder(@NonNull View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
