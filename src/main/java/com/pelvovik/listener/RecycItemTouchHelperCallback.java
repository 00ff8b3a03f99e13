/*
 * Adapts ItemTouchHelper to a RecyclerMoveListener adapter. The fixed orientation picks the drag
 * and swipe directions. Each gesture event is forwarded to the adapter: drag targets, the drop
 * position with its scroll offset, swipe removals, and the start and end of a selection.
 * Long-press drag comes from the adapter, and swiping needs both the constructor flag and the
 * adapter's consent.
 */
package com.pelvovik.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag to reorder (and swipe to remove) for a list whose adapter is a RecyclerMoveListener.
 * A vertical list drags up and down and swipes sideways; a horizontal one the other way round.
 */
public class RecycItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final RecyclerMoveListener mListener;
    private final boolean mVertical;
    private final boolean mSwipe;

    public RecycItemTouchHelperCallback(RecyclerMoveListener listener, boolean vertical) {
        this(listener, vertical, true);
    }

    /**
     * @param swipe false turns swiping off whatever the adapter says
     */
    public RecycItemTouchHelperCallback(RecyclerMoveListener listener, boolean vertical, boolean swipe) {
        mListener = listener;
        mVertical = vertical;
        mSwipe = swipe;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = mVertical ? (ItemTouchHelper.UP | ItemTouchHelper.DOWN)
                : (ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        // A horizontal list swipes only upward, not both ways.
        int swipeFlags = mVertical ? (ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) : ItemTouchHelper.UP;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // The adapter's answer tells ItemTouchHelper whether the swap happened; returning false
        // leaves the dragged view where it was.
        return mListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos,
                        @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        // The super call keeps ItemTouchHelper's default handling of the moved view before the
        // adapter hears about it.
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Along with the drop position, the adapter gets the offset on the list's own axis: y for
        // a vertical list, x for a horizontal one.
        mListener.onItemMoveUp(toPos, mVertical ? y : x);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored, and so is the adapter's boolean answer.
        mListener.onItemRemove(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mListener.isLongPressDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mSwipe && mListener.isItemViewSwipeEnabled();
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // On return to idle ItemTouchHelper passes no view holder, so only drag and swipe starts
        // are forwarded; the end reaches the adapter through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            mListener.onSelectedChanged(viewHolder, actionState);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        mListener.clearView(viewHolder);
    }
}
