/*
 * Base for holders filled straight from a cursor; each subclass fills its views in setData from
 * the cursor passed in.
 */
package com.cyvivik.feedget.learning.ui.viewHolder;

import android.database.Cursor;
import android.view.View;

import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public abstract class AbstractCursorViewHolder extends AbstractBaseViewHolder {

    public AbstractCursorViewHolder(View itemView, ViewHolderListener viewHolderListener) {
        super(itemView, viewHolderListener);
    }
    
    public abstract void setData(Cursor cursor);
}
