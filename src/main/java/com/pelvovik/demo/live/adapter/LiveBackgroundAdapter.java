/*
 * Shows the room's background media as covers; the user reorders them by long-press drag and
 * removes them with a delete button. The list passed to setMediaList is edited in place, so the
 * host sees reorders and removals directly. Changes are reported through OnItemClickListener:
 * onDelete for each removal, onMove once per finished drag, and onItemClick for a tap on a cover.
 */
package com.pelvovik.demo.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.RecyclerMoveListener;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已添加的背景媒体：长按拖动排序，点删除移除（不少于 mediaMinNum 个）
 */
public class LiveBackgroundAdapter extends RecyclerView.Adapter<LiveBackgroundAdapter.ViewHolder> implements RecyclerMoveListener {

    private final RequestManager mRequestManager;
    /**
     * 直播间的背景列表本身：排序、删除直接作用于它
     */
    private List<MediaObject> mMediaList = new ArrayList<>();
    /**
     * 至少保留的个数；0 及以下不限
     */
    private int mMediaMinNum = 0;
    private OnItemClickListener mListener;
    /**
     * Set when a drag selection starts and cleared in clearView, so the move notification fires
     * once per gesture rather than once per swap.
     */
    private boolean mDrag = false;

    public LiveBackgroundAdapter(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    /**
     * The list is kept by reference, so swaps and removals here change the caller's list.
     */
    public void setMediaList(List<MediaObject> list) {
        mMediaList = list;
        notifyDataSetChanged();
    }

    public void setMediaMinNum(int num) {
        mMediaMinNum = num;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_room_background, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GlideUtils.setCover(mRequestManager, holder.mIvCover, mMediaList.get(position).getMediaPath());
        // Both listeners read getAdapterPosition at click time, because the bound position goes
        // stale after swaps and removals; a -1 from a detached holder fails onItemRemove's range
        // check.
        holder.mIvCover.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.mBtnDelete.setOnClickListener(v -> onItemRemove(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The list is swapped in place and the view is told of a single move, so the full refresh
        // waits until the drag ends in clearView.
        Collections.swap(mMediaList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemMoveUp(int dragPosition, int scrollPosistion) {

    }

    @Override
    public boolean onItemRemove(int position) {
        // Removal is refused when the position is out of range or the list is already at the
        // minimum; with a minimum of 3 and 3 items, nothing is removed, but the view is still
        // redrawn.
        if (position < 0 || position >= mMediaList.size()
                || (mMediaMinNum > 0 && mMediaList.size() <= mMediaMinNum)) {
            notifyDataSetChanged();
            return false;
        }
        mMediaList.remove(position);
        notifyDataSetChanged();
        if (mListener != null) {
            // onDelete receives the removed index, which now points at the item that followed it.
            mListener.onDelete(position);
        }
        return true;
    }

    @Override
    public void clearView(@Nullable RecyclerView.ViewHolder viewHolder) {
        // 拖动结束才通知一次
        if (mDrag) {
            mDrag = false;
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onMove();
            }
        }
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        mDrag = true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvCover;
        View mBtnDelete;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mIvCover = itemView.findViewById(R.id.ivCover);
            mBtnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }

    public interface OnItemClickListener {
        void onDelete(int position);

        void onMove();

        void onItemClick(int position);
    }
}
