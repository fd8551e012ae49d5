package com.cyvivik.feedget.learning.ui.adapter.interfaces;

/**
 * @param <T> type retourné par l'adapter
 */
public interface IPositionRecyclerAdapter<T> {
    /**
     * Returns the item at the given adapter position.
     */
    T getItem(int position);
}
