package com.pelvovik.listener;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items can be dragged and swiped, driven by RecycItemTouchHelperCallback.
 */
public interface RecyclerMoveListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemMoveUp(int dragPosition, int scrollPosistion);

    boolean onItemRemove(int position);

    void clearView(@Nullable RecyclerView.ViewHolder viewHolder);

    void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState);

    boolean isItemViewSwipeEnabled();

    boolean isLongPressDragEnabled();
}
