/*
 * Sets up an ItemTouchHelper so only CardTipsViewHolder rows respond to horizontal swipes and no
 * row can ever be dragged or reordered. Each completed swipe is passed to the adapter as a
 * dismissal of that row's position.
 */
package com.cyvivik.feedget.learning.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.cyvivik.feedget.learning.ui.adapter.interfaces.ItemTouchHelperAdapter;
import com.cyvivik.feedget.learning.ui.viewHolder.CardTipsViewHolder;

/**
 * Lets the tip cards be swiped away to either side; the adapter is told the dismissed position.
 * Other rows can neither be swiped nor dragged.
 */
public class ItemSwipeCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public ItemSwipeCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags = 0;
        // Drag flags are 0 for every row; swipe flags of 0 make non-tip rows unswipeable even
        // though swiping is enabled overall.
        if (viewHolder instanceof CardTipsViewHolder) {
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes and can be RecyclerView.NO_POSITION (-1)
        // if the data changed meanwhile; it is passed on unchecked.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
