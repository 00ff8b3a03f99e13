/*
 * Lists subtitle entries as rows showing their time span and text, in a normal mode where a tap
 * starts editing and an icon asks for deletion, and in a select mode where each row has a check
 * box. Checked rows are tracked by subtitle id rather than by position, so addAll can replace the
 * entries and drop only the checks whose ids are gone. A row is highlighted from two values set
 * from outside, the edit position and the playback time. Taps, checks and deletions are passed to
 * the listener; the adapter never removes a row itself.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.DateTimeUtils;

import java.util.ArrayList;

/**
 * 字幕批量编辑：每行一条字幕(时间和文字)，点击编辑、可删除；选择模式下每行有勾选框。
 * 播放位置所在的字幕和正在编辑的字幕高亮
 */
public class BacthEditAdapter extends RecyclerView.Adapter<BacthEditAdapter.BacthHolder> {

    public interface OnBacthEditListener {
        /**
         * 勾选改变
         *
         * @param isSelect 是否有勾选的行
         */
        void onCb(boolean isSelect);

        void onEdit(int position);

        void onDelete(int position);
    }

    private final Context mContext;
    /**
     * The adapter keeps its own list, filled with the caller's entries, rather than holding the
     * caller's list object.
     */
    private final ArrayList<WordInfoExt> mList = new ArrayList<>();
    /**
     * 勾选的字幕id
     */
    private final ArrayList<Integer> mCbList = new ArrayList<>();
    private boolean mIsSelectMode = false;
    /**
     * -1 means no row is being edited; mCurrentTime stays -1 until a playback time is set.
     */
    private int mEditPosition = -1;
    private int mCurrentTime = -1;
    private OnBacthEditListener mListener;

    public BacthEditAdapter(Context context) {
        mContext = context;
    }

    public void setOnBacthEditListener(OnBacthEditListener listener) {
        mListener = listener;
    }

    public void addAll(ArrayList<WordInfoExt> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        // 去掉已不存在的勾选
        ArrayList<Integer> ids = new ArrayList<>();
        for (WordInfoExt info : mList) {
            ids.add(info.getId());
        }
        // For example checked ids 3 and 7 with new entries holding only id 3 leave just 3 checked.
        mCbList.retainAll(ids);
        notifyDataSetChanged();
        // The listener hears about the checks only in select mode, where the check boxes are
        // visible.
        if (mIsSelectMode && mListener != null) {
            mListener.onCb(!mCbList.isEmpty());
        }
    }

    /**
     * 刷新该字幕所在的行
     */
    public void updaInfo(WordInfoExt info) {
        // Rows are matched by id, not by object; the first match is replaced, and an id with no
        // match changes nothing.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId() == info.getId()) {
                mList.set(i, info);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void setEditPosition(int position) {
        mEditPosition = position;
        notifyDataSetChanged();
    }

    /**
     * @param time 播放位置(毫秒)
     */
    public void setCurrentPosition(int time) {
        mCurrentTime = time;
        notifyDataSetChanged();
    }

    /**
     * 进入选择模式
     *
     * @param selectAll true 全部勾选，false 全部不勾选
     */
    public void setSelectAll(boolean selectAll) {
        // Calling this always enters select mode, whichever way selectAll is set.
        mIsSelectMode = true;
        mCbList.clear();
        if (selectAll) {
            for (WordInfoExt info : mList) {
                mCbList.add(info.getId());
            }
        }
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onCb(!mCbList.isEmpty());
        }
    }

    /**
     * 退出选择模式
     */
    public void onBackground() {
        // Despite its name, this leaves select mode and clears every check.
        mIsSelectMode = false;
        mCbList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Integer> getCbNum() {
        // A copy is returned, so the caller cannot change which rows are checked.
        return new ArrayList<>(mCbList);
    }

    @NonNull
    @Override
    public BacthHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bacth_edit, parent, false);
        return new BacthHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BacthHolder holder, int position) {
        WordInfoExt info = mList.get(position);
        holder.mTvTime.setText(DateTimeUtils.stringForTime(info.getStart()) + " - " + DateTimeUtils.stringForTime(info.getEnd()));
        holder.mTvText.setText(info.getText());
        // Both ends are inclusive, so at a time where one entry ends and the next begins, both
        // rows are highlighted.
        boolean current = mCurrentTime >= info.getStart() && mCurrentTime <= info.getEnd();
        holder.itemView.setSelected(position == mEditPosition || current);

        holder.mCbSelect.setVisibility(mIsSelectMode ? View.VISIBLE : View.GONE);
        holder.mIvDelete.setVisibility(mIsSelectMode ? View.GONE : View.VISIBLE);
        // The old listener is removed first; otherwise setChecked on a recycled holder would fire
        // the listener of the entry shown before and change that entry's check.
        holder.mCbSelect.setOnCheckedChangeListener(null);
        holder.mCbSelect.setChecked(mCbList.contains(info.getId()));
        holder.mCbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The id is boxed so that remove below removes by value; with an int it would remove
            // by index.
            Integer id = info.getId();
            if (isChecked) {
                if (!mCbList.contains(id)) {
                    mCbList.add(id);
                }
            } else {
                mCbList.remove(id);
            }
            if (mListener != null) {
                mListener.onCb(!mCbList.isEmpty());
            }
        });
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, because the one passed to onBindViewHolder can
            // be stale after rows move.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (mIsSelectMode) {
                // Toggling goes through the check listener above, which updates mCbList and tells
                // the listener.
                holder.mCbSelect.toggle();
            } else {
                mEditPosition = pos;
                // The whole list is refreshed so the previously edited row loses its highlight.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onEdit(pos);
                }
            }
        });
        holder.mIvDelete.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && mListener != null) {
                mListener.onDelete(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class BacthHolder extends RecyclerView.ViewHolder {
        TextView mTvTime;
        TextView mTvText;
        CheckBox mCbSelect;
        ImageView mIvDelete;

        BacthHolder(@NonNull View itemView) {
            super(itemView);
            mTvTime = itemView.findViewById(R.id.tvTime);
            mTvText = itemView.findViewById(R.id.tvText);
            mCbSelect = itemView.findViewById(R.id.cbSelect);
            mIvDelete = itemView.findViewById(R.id.ivDelete);
        }
    }
}
