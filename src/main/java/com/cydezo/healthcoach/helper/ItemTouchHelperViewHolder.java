package com.cydezo.healthcoach.helper;

/**
 * Implemented by a ViewHolder that wants to know when its row is picked up for a drag and when it
 * is let go again.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * The row was picked up (drag started).
     */
    void onItemSelected();

    /**
     * The row was let go and has settled.
     */
    void onItemClear();
}
