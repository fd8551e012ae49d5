package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.listing.CursorSwapper;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractCursorViewHolder;

/**
 * RecyclerView adapter backed by a Cursor. Rows exist only while a cursor is set; the holders are
 * built by the AdapterListener and bound with the cursor moved to their row.
 */
public abstract class AbstractRecyclerCursorAdapter extends RecyclerView.Adapter<AbstractBaseViewHolder> implements CursorSwapper {

    protected final LayoutInflater inflater;
    protected final ViewHolderListener viewHolderListener;
    protected final AdapterListener adapterListener;

    protected Cursor cursor;
    protected int rowIdColumn = -1;

    public AbstractRecyclerCursorAdapter(Context context, ViewHolderListener viewHolderListener, AdapterListener adapterListener) {
        this.inflater = LayoutInflater.from(context);
        this.viewHolderListener = viewHolderListener;
        this.adapterListener = adapterListener;
    }

    @Override
    public void onBindViewHolder(AbstractBaseViewHolder viewHolder, int position) {
        // The cursor stays on this row afterwards, so subclasses can read it after super.
        if (cursor != null && cursor.moveToPosition(position)) {
            viewHolder.bindPosition(position);
            ((AbstractCursorViewHolder) viewHolder).setData(cursor);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // 0 when there is no cursor or the row cannot be reached.
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(rowIdColumn) : 0;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Returns the old cursor without closing it (the loader owns it), or null when the same cursor
     * is given again. A new cursor must have an "_id" column.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        rowIdColumn = newCursor != null ? newCursor.getColumnIndexOrThrow("_id") : -1;
        notifyDataSetChanged();
        return oldCursor;
    }
}
