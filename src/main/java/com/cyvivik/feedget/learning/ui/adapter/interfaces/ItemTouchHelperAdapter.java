package com.cyvivik.feedget.learning.ui.adapter.interfaces;

/**
 * Interface to notify an item ViewHolder of relevant callbacks
 * from {@link android.support.v7.widget.helper.ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dismissed by a swipe.
     */
    void onItemDismiss(int position);
}
