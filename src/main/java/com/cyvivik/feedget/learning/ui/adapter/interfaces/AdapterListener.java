/*
 * Declares a factory callback that builds an AbstractBaseViewHolder from a layout inflater and the
 * parent view group.
 */
package com.cyvivik.feedget.learning.ui.adapter.interfaces;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

public interface AdapterListener {
    public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);
}
