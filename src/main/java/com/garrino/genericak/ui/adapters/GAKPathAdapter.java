package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garrino.genericak.ui.widgets.CategoryPathItem;

/**
 * RecyclerView adapter backed by a Cursor. It forwards row clicks to an optional listener.
 */
public class GAKPathAdapter extends RecyclerView.Adapter<GAKPathAdapter.PathItemViewHolder>implements CategoryPathItem.OnClickCategoryPathItemListener {

    private Context context;
    private Cursor cursor;
    OnItemClickPathAdapterListener clickPathListener = null;

    public GAKPathAdapter(Context context) {
        this.context = context;
        this.cursor = null;
    }

    @Override
    public PathItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryPathItem categoryPathItem = new CategoryPathItem(context);
        categoryPathItem.setOnClickCategoryPathItemListener(this);
        PathItemViewHolder pathItemViewHolder = new PathItemViewHolder(categoryPathItem);

        return pathItemViewHolder;
    }

    @Override
    public void onBindViewHolder(PathItemViewHolder holder, final int p) {
        // A cursor is present whenever this runs, since getItemCount is 0 without one. A position
        // the cursor cannot reach leaves the item unbound.
        if (cursor.moveToPosition(p)) {
            int depth = -1;
            depth = cursor.getInt(9) - 1; // Le noeud racine est ignoré (depth est à 1 pour les catégories de plus haut niveau)

            ((CategoryPathItem) holder.itemView).setData(p, cursor, p == getItemCount() -1 );
        }
    }

    /**
     * Retrieves the cursor item at the given position.
     */
    public Object getItem(int position) {
        // Returns the shared cursor moved to that row rather than a row snapshot. Moving it
        // elsewhere changes what the caller sees.
        if (cursor != null && cursor.moveToPosition(position))
            return cursor;
        return null;
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Change cursor
     */
    public void changeCursor(Cursor cursor) {
        // Closes the previous cursor. Use swapCursor to keep it open.
        final Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor. Unlike
     * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously
     * set Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same instance stops changeCursor from closing the cursor that is
        // still in use.
        if (cursor == newCursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        // A null cursor is notified too, so the view drops the rows it still shows.
        this.notifyDataSetChanged();

        return oldCursor;
    }

    @Override
    public void onCategoryPathItemClicked(int position) {
        // Clicks are dropped while no listener is set.
        if(clickPathListener != null) {
            clickPathListener.onPathAdapterItemClick(position);
        }
    }

    public void setOnItemClickPathAdapterListener(OnItemClickPathAdapterListener listener) {
        clickPathListener = listener;
    }

    public interface OnItemClickPathAdapterListener {
        void onPathAdapterItemClick(int position);
    }

    public static class PathItemViewHolder extends RecyclerView.ViewHolder {

        public PathItemViewHolder(CategoryPathItem itemView) {
            super(itemView);
        }
    }
}
