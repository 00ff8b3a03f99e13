/*
 * Lists track group names as text cells and selects the first one when data arrives. On a tap it
 * marks that cell and hands the position and name to the listener inherited from BaseRVAdapter.
 * The selection is kept in the inherited lastCheck and drawn as the selected state of the name.
 */
package com.pelvovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;

import java.util.ArrayList;

/**
 * 模板制作的轨道目录：每项为一个轨道分组的名称，点击定位到该分组
 */
public class TrackAdapter extends BaseRVAdapter<TrackAdapter.TrackHolder> {
    private final ArrayList<String> mList = new ArrayList<>();

    public void addStyles(ArrayList<String> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        // An empty list leaves nothing selected (-1); otherwise the first group starts selected.
        lastCheck = mList.isEmpty() ? -1 : 0;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // There is no guard against tapping the selected cell, so every tap reaches the
                // listener, repeats included.
                setChecked(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mList.get(position));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new TrackHolder(view);
    }

    /**
     * The listener in the tag gets the current position first, because holders are reused for
     * other rows.
     */
    @Override
    public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.mTvName.setText(mList.get(position));
        holder.mTvName.setSelected(lastCheck == position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class TrackHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        TrackHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
