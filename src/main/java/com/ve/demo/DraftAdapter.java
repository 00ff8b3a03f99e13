/*
 * Keeps its own copy of the draft list for a RecyclerView, binds each row to a display name and a
 * formatted duration, and passes taps to the listener that BaseRVAdapter holds. The list is only
 * ever replaced as a whole, and each replacement rebinds every row.
 */
package com.ve.demo;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页草稿列表：草稿名与时长，点击交给 OnItemClickListener
 */
public class DraftAdapter extends BaseRVAdapter<DraftAdapter.DraftHolder> {

    private final ArrayList<ShortVideoInfoImp> mList = new ArrayList<>();

    /**
     * 替换整个列表
     */
    public void addAll(List<ShortVideoInfoImp> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes made through it are not signalled to the view.
     */
    public List<ShortVideoInfoImp> getList() {
        return mList;
    }

    /**
     * 草稿名；没有改过名时为创建时间
     */
    public static String getName(ShortVideoInfoImp info) {
        // A null or empty name falls back to the creation time, formatted to the minute in local
        // time.
        return TextUtils.isEmpty(info.getName())
                ? DateFormat.format("yyyy-MM-dd HH:mm", info.getCreateTime()).toString() : info.getName();
    }

    @Override
    public DraftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_draft, parent, false);
        return new DraftHolder(root);
    }

    @Override
    public void onBindViewHolder(DraftHolder holder, int position) {
        ShortVideoInfoImp info = mList.get(position);
        holder.mName.setText(getName(info));
        holder.mDuration.setText(DateTimeUtils.stringForMillisecondTime(Utils.s2ms(info.getDuration())));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the row is tapped rather than when it is bound, so a row
            // moved after binding reports its current index. NO_POSITION (-1) or an index past the
            // list end is ignored.
            int index = holder.getAdapterPosition();
            if (mOnItemClickListener != null && index >= 0 && index < mList.size()) {
                mOnItemClickListener.onItemClick(index, mList.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class DraftHolder extends RecyclerView.ViewHolder {

        TextView mName;
        TextView mDuration;

        public DraftHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_draft_name);
            mDuration = itemView.findViewById(R.id.tv_draft_duration);
        }
    }
}
