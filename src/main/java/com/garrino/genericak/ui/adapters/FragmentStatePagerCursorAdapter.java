package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Fragment pager with one page per cursor row; subclasses build the page in getItem from mCursor.
 * No cursor means no pages.
 */
public abstract class FragmentStatePagerCursorAdapter extends FragmentStatePagerAdapter {

    protected final Context mContext;
    protected Cursor mCursor;

    public FragmentStatePagerCursorAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        mContext = context;
        mCursor = cursor;
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Returns the old cursor without closing it (the loader owns it), or null when the same cursor
     * is given again.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        notifyDataSetChanged();
        return oldCursor;
    }
}
