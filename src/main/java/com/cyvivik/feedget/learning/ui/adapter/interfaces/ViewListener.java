/*
 * Position click callback that the card view holders call for their clicks.
 */
package com.cyvivik.feedget.learning.ui.adapter.interfaces;

public interface ViewListener {
    void onClick(int position);
}
