/*
 * Lists layers as numbered rows, one per stored id, and marks the checked row as the current
 * layer. A click on any other row passes that row's id to the listener. The click does not change
 * lastCheck, so the mark moves only when the caller uses setChecked, setLastCheck or addAll.
 */
package com.pelvovik.adapter;

import android.content.Context;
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
 * 画中画层级：第 n 项显示层级 n，项为画中画的id，选中项为当前画中画所在层级
 */
public class LevelAdapter extends BaseRVAdapter<LevelAdapter.LevelHolder> {
    private final ArrayList<Integer> mIdList = new ArrayList<>();
    private final Context mContext;

    public LevelAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the ids and sets the checked row in one redraw; a null list clears the rows.
     */
    public void addAll(ArrayList<Integer> idList, int checked) {
        mIdList.clear();
        if (idList != null) {
            mIdList.addAll(idList);
        }
        lastCheck = checked;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LevelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_level, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // 点击当前层级不处理
                if (lastCheck != position && mOnItemClickListener != null) {
                    // Passes the Integer id stored at this row, not the row number.
                    mOnItemClickListener.onItemClick(position, mIdList.get(position));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new LevelHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LevelHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        // Rows show 1-based numbers: position 0 reads 1 and position 2 reads 3.
        holder.mTvLevel.setText(String.valueOf(position + 1));
        // The selected state marks only the row equal to lastCheck; with lastCheck at -1, no row
        // is marked.
        holder.mTvLevel.setSelected(lastCheck == position);
    }

    @Override
    public int getItemCount() {
        return mIdList.size();
    }

    static class LevelHolder extends RecyclerView.ViewHolder {
        TextView mTvLevel;

        LevelHolder(@NonNull View itemView) {
            super(itemView);
            mTvLevel = itemView.findViewById(R.id.tv_level);
        }
    }
}
