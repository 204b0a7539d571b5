package com.cydezo.healthcoach.helper;

/**
 * Implemented by a RecyclerView adapter whose rows can be dragged into a new order
 * (SimpleItemTouchHelperCallback hands the moves on to it).
 */
public interface ItemTouchHelperAdapter {

    /**
     * A dragged row passed over another one: the adapter moves the row from fromPosition to
     * toPosition.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * The row at position was swiped away.
     */
    void onItemDismiss(int position);
}
