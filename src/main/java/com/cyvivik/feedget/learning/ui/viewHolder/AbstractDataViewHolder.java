/*
 * Base for holders filled from one model object of type T; each subclass copies its fields into
 * views in setData.
 */
package com.cyvivik.feedget.learning.ui.viewHolder;

import android.view.View;

import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public abstract class AbstractDataViewHolder<T> extends AbstractBaseViewHolder {

    public AbstractDataViewHolder(View itemView, ViewHolderListener viewHolderListener) {
        super(itemView, viewHolderListener);
    }
    
    public abstract void setData(T item);
}
