package com.pelvovik.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.listener.OnItemClickListener;

/**
 * Parent of the single-choice RecyclerView adapters: keeps the checked position and the item
 * click listener. lastCheck is -1 while nothing is checked.
 */
public abstract class BaseRVAdapter<E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {

    protected String TAG = getClass().getSimpleName();

    protected int lastCheck = -1;

    protected OnItemClickListener mOnItemClickListener;

    /**
     * 是否响应重复点击已选中的项
     */
    protected boolean enableRepeatClick = false;

    public void setEnableRepeatClick(boolean enableRepeatClick) {
        this.enableRepeatClick = enableRepeatClick;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Checks the item at position and redraws the list.
     */
    public void setChecked(int position) {
        lastCheck = position;
        notifyDataSetChanged();
    }

    public int getChecked() {
        return lastCheck;
    }

    public void setLastCheck(int lastCheck) {
        this.lastCheck = lastCheck;
        notifyDataSetChanged();
    }
}
