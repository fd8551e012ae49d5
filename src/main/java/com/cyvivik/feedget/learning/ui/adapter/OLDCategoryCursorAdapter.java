/*
 * A CursorAdapter that shows each category row as a generic item whose title comes from column 2
 * of the cursor. newView inflates the layout once and stores a holder in the view's tag, and
 * bindView reuses that holder when views are recycled. setState colours a row from the category
 * state held in columns 4 and 5.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Category;

/**
 * Display a list of {@link com.cyvivik.feedget.learning.model.Category}s from a {@link Cursor}.
 */
public class OLDCategoryCursorAdapter extends CursorAdapter {

    protected static final String TAG = OLDCategoryCursorAdapter.class.getSimpleName();

    protected final LayoutInflater mInflater;

    public OLDCategoryCursorAdapter(Context context) {
        // Starting with a null cursor leaves the list empty until a cursor is supplied.
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
    }

    public OLDCategoryCursorAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.item_generic, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mName = (TextView) v.findViewById(R.id.row_title_tv);
        // Storing the holder as the tag avoids a findViewById on every bind.
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every view this adapter creates is tagged in newView, so the cast holds for views it
        // gets back for reuse.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Populate views
        viewHolder.mName.setText(cursor.getString(2));
    }

    protected void setState(View view, Context context, Cursor cursor) {
        final int databaseState   = cursor.getInt(4);
        final int virtualState    = cursor.getInt(5);
        // The effective state is the larger of the two columns; for example, database state 1 and
        // virtual state 3 gives 3.
        final int currentState    = (virtualState > databaseState) ? virtualState: databaseState;
        final Category.State state   = Category.State.fromInt(currentState);

        // A state other than these four leaves the background as it was.
        if (state == Category.State.Locked) {
            // Locked
            view.setBackgroundResource(R.color.red);
        } else if (state == Category.State.Finished) {
            // Finished
            view.setBackgroundResource(R.color.green);
        } else if (state == Category.State.Unlocked) {
            // Unlocked
            view.setBackgroundResource(R.color.yellow);
        } else if (state == Category.State.Buyable) {
            // Buyable
            view.setBackgroundResource(R.color.pink);
        }
    }

    protected class ViewHolder {
        TextView mName;
    }
}
