package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garrino.genericak.ui.widgets.TrophyView;

/**
 * Shows the trophies of a TrophyCursorAdapter in a ListView, mItemPerRow per row, as a grid.
 * Positions given to the click listener and to getItemIsAchieved are trophy positions, not rows.
 */
public class MultiItemRowTrophyAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final TrophyCursorAdapter mTrophyAdapter;
    protected final int mItemPerRow;
    /**
     * Space in px between two trophies and around the grid.
     */
    protected final int mSpacing;

    public MultiItemRowTrophyAdapter(Context context, int itemPerRow, int spacing) {
        mContext = context;
        mItemPerRow = itemPerRow;
        mSpacing = spacing;
        mTrophyAdapter = new TrophyCursorAdapter(context);
        mTrophyAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mTrophyAdapter.setOnItemClickListenenr(listener);
    }

    /**
     * Returns the old cursor without closing it.
     */
    public Cursor swapCursor(Cursor cursor) {
        return mTrophyAdapter.swapCursor(cursor);
    }

    public int getItemIsAchieved(int position) {
        return mTrophyAdapter.getItemIsAchieved(position);
    }

    /**
     * Number of rows: 7 trophies at 3 per row give 3 rows.
     */
    @Override
    public int getCount() {
        return (mTrophyAdapter.getCount() + mItemPerRow - 1) / mItemPerRow;
    }

    @Override
    public Object getItem(int row) {
        return row;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(mContext);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.setPadding(mSpacing / 2, mSpacing / 2, mSpacing / 2, mSpacing / 2);
        }

        final int trophyCount = mTrophyAdapter.getCount();
        for (int i = 0; i < mItemPerRow; i++) {
            final int position = row * mItemPerRow + i;
            final View oldCell = rowView.getChildAt(i);
            // Only trophy views are handed back to the trophy adapter for reuse.
            final View convertCell = (oldCell instanceof TrophyView) ? oldCell : null;
            View cell;
            if (position < trophyCount) {
                cell = mTrophyAdapter.getView(position, convertCell, rowView);
                cell.setVisibility(View.VISIBLE);
            } else {
                // The last row keeps its empty cells so its trophies stay in their columns.
                cell = (oldCell != null) ? oldCell : new View(mContext);
                cell.setVisibility(View.INVISIBLE);
            }
            if (cell != oldCell) {
                if (oldCell != null) {
                    rowView.removeViewAt(i);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                layoutParams.leftMargin = mSpacing / 2;
                layoutParams.rightMargin = mSpacing / 2;
                rowView.addView(cell, i, layoutParams);
            }
        }
        return rowView;
    }
}
