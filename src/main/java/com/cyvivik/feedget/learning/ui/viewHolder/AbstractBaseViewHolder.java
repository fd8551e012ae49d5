/*
 * Base RecyclerView holder that listens for clicks on its whole item view and forwards them to an
 * optional ViewHolderListener, with the position last given to bindPosition. A click that arrives
 * before any bindPosition call throws, so binding must set the position first.
 */
package com.cyvivik.feedget.learning.ui.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public abstract class AbstractBaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final ViewHolderListener viewHolderListener;
    /**
     * -1 equals ListView.INVALID_POSITION, the not-yet-bound marker that ensurePosition checks.
     */
    protected int position = -1;

    public AbstractBaseViewHolder(View itemView, ViewHolderListener viewHolderListener) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.viewHolderListener = viewHolderListener;
    }

    public void bindPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (ensurePosition()) {
            if (viewHolderListener != null) {
                viewHolderListener.onClickViewHolder(position);
            }
        }
    }

    private boolean ensurePosition() {
        if (position == ListView.INVALID_POSITION) {
            throw new RuntimeException(getClass().getSimpleName() + " need call bindPosition");
        }
        return true;
    }
}
