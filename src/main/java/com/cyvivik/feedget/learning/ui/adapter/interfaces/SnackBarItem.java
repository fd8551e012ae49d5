/*
 * Callback taking the position of an item whose removal is undone.
 */
package com.cyvivik.feedget.learning.ui.adapter.interfaces;

public interface SnackBarItem {
    void onUndoRemoveItem(int position);
}
