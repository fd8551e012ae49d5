/*
 * Adapts a database cursor to a ViewPager: the page count and item ids come from the current
 * cursor, and each page's view holder is created through the adapter listener and then bound to
 * the row at its position. swapCursor replaces the cursor, moves the shared data-set observer from
 * the old cursor to the new one and sets the validity flag. The observer sets that flag again when
 * the cursor changes or is invalidated. Each of these paths calls notifyDataSetChanged, so the
 * pager rebuilds its pages.
 */
package com.garrino.gak.ui.home.pages.base.pager;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.listing.CursorSwapper;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractCursorViewHolder;

public class BasePagerAdapter extends PagerAdapter implements CursorSwapper {

    /**
     * Kept for subclasses, which route card clicks to it.
     */
    protected ViewHolderListener viewHolderListener = null;
    protected AdapterListener adapterListener = null;

    /**
     * False until a cursor is swapped in, and false again after a null swap or an invalidation;
     * while it is false, getCount returns 0 and nothing is bound.
     */
    protected boolean isDataValid;
    protected Cursor cursor;
    /**
     * Index of the "_id" column in the current cursor, or -1 when there is no cursor.
     */
    protected int rowIdColumn;

    protected LayoutInflater inflater;
    protected DataSetObserver dataSetObserver;

    public BasePagerAdapter(Context context, ViewHolderListener viewHolderListener, AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
        this.viewHolderListener = viewHolderListener;
        inflater = LayoutInflater.from(context);
        dataSetObserver = new NotifyingDataSetObserver();
    }

    /**
     * Creation is handed to the adapter listener with an inflater taken from the parent's context;
     * viewType is not used here.
     */
    protected AbstractBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapterListener.onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    protected void onBindViewHolder(AbstractBaseViewHolder viewHolder, int position) {
        // The cursor is moved to the row first so the holder reads that row; the cast means every
        // created holder must be a cursor view holder.
        if (isDataValid && cursor.moveToPosition(position))
            bindCursorViewHolder((AbstractCursorViewHolder) viewHolder, cursor, position);
    }

    public void bindCursorViewHolder(AbstractCursorViewHolder viewHolder, Cursor cursor, int position) {
        viewHolder.bindPosition(position);
        viewHolder.setData(cursor);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no valid cursor or when the position is outside the cursor's
        // rows.
        return isDataValid && cursor != null && cursor.moveToPosition(position) ? cursor.getLong(rowIdColumn) : 0;
    }

    @Override
    public int getCount() {
        if (isDataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after every data change so they always show the current cursor rows.
        return POSITION_NONE;
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Swapping in the same cursor does nothing and returns null, not the current cursor.
        if (newCursor == cursor) {
            return null;
        }
        // The previous cursor is handed back to the caller and is never closed here.
        Cursor oldCursor = cursor;
        if (oldCursor != null && dataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(dataSetObserver);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (dataSetObserver != null) {
                cursor.registerDataSetObserver(dataSetObserver);
            }
            // Throws if the new cursor has no "_id" column, after the cursor and observer have
            // already been switched.
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            isDataValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            isDataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Tracks the cursor registered in swapCursor and keeps isDataValid in step with it.
     */
    private class NotifyingDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            isDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            isDataValid = false;
            notifyDataSetChanged();
        }
    }
}
