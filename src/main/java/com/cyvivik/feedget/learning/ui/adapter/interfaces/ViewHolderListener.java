/*
 * Callback through which a view holder reports a click at a position.
 */
package com.cyvivik.feedget.learning.ui.adapter.interfaces;

public interface ViewHolderListener {
    void onClickViewHolder(int position);
}
