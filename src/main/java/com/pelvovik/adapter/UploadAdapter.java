/*
 * Lists upload types by name, with the first one selected after each addData call, and tracks the
 * current choice in the inherited lastCheck. Taps update the choice and notify the listener
 * inherited from BaseRVAdapter. getCheckItem lets callers read the choice even when no tap has
 * happened.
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
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

/**
 * 模板上传的类型列表，默认选中第一项
 */
public class UploadAdapter extends BaseRVAdapter<UploadAdapter.UploadHolder> {
    private final ArrayList<ISortApi> mList = new ArrayList<>();

    public void addData(ArrayList<ISortApi> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        // Selects the first type by default, or -1 when the new list is empty.
        lastCheck = mList.isEmpty() ? -1 : 0;
        notifyDataSetChanged();
    }

    /**
     * 当前选中的类型，没有时为null
     */
    public ISortApi getCheckItem() {
        // The range check covers both -1 and a stale index and returns null for either.
        return lastCheck >= 0 && lastCheck < mList.size() ? mList.get(lastCheck) : null;
    }

    @NonNull
    @Override
    public UploadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_type, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Every tap, even one on the selected type, reaches the listener.
                setChecked(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mList.get(position));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new UploadHolder(view);
    }

    /**
     * Updates the tagged listener's position before drawing, since a reused holder may have served
     * another row.
     */
    @Override
    public void onBindViewHolder(@NonNull UploadHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.mTvName.setText(mList.get(position).getName());
        holder.mTvName.setSelected(lastCheck == position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class UploadHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        UploadHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
