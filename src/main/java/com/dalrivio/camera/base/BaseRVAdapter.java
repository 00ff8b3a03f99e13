package com.dalrivio.camera.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.camera.listener.OnItemClickListener;

/**
 * RecyclerView adapter base: keeps the checked row (lastCheck), the item click listener and the
 * per-row click listener that rows keep in their tag.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected String TAG = "BaseRVAdapter";
    /**
     * 选中项; -1 表示未选中
     */
    protected int lastCheck = -1;
    /**
     * 是否允许重复点击已选中项
     */
    protected boolean enableRepeatClick = false;

    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setEnableRepeatClick(boolean enableRepeatClick) {
        this.enableRepeatClick = enableRepeatClick;
    }

    public void setChecked(int position) {
        lastCheck = position;
        notifyDataSetChanged();
    }

    public int getChecked() {
        return lastCheck;
    }

    public void clearChecked() {
        setChecked(-1);
    }

    /**
     * Click listener of one row; the adapter sets the row's position on each bind.
     */
    public abstract class BaseItemClickListener implements View.OnClickListener {
        protected int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
