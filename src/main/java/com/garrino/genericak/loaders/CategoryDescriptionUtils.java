/*
 * Serves as the LoaderCallbacks for one category lookup. The caller passes this object to a
 * LoaderManager, which calls onCreateLoader to build a CategoryDescriptionCursorLoader for
 * mCategoryId and then calls onLoadFinished with the result cursor. Only the first row is read,
 * and its id, name and parent id go to the listener.
 */
package com.garrino.genericak.loaders;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Loader callbacks reading the name and parent of one category through
 * {@link CategoryDescriptionCursorLoader}, and handing them to a listener.
 */
public class CategoryDescriptionUtils implements LoaderManager.LoaderCallbacks<Cursor> {

    protected final FragmentActivity mActivity;
    protected final int mCategoryId;
    protected CategoryDescriptionListener mListener;

    public CategoryDescriptionUtils(FragmentActivity activity, int categoryId, CategoryDescriptionListener listener) {
        mActivity = activity;
        mCategoryId = categoryId;
        mListener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CategoryDescriptionCursorLoader(mActivity, mCategoryId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Nothing is reported for an unknown category.
        if (cursor != null && cursor.moveToFirst() && mListener != null) {
            // The column indexes come from the loader's projection, so they must match the order
            // of its columns.
            mListener.onCategoryDescriptionLoaded(cursor.getInt(CategoryDescriptionCursorLoader.PROJ_ITEM.ID),
                    cursor.getString(CategoryDescriptionCursorLoader.PROJ_ITEM.NAME),
                    cursor.getInt(CategoryDescriptionCursorLoader.PROJ_ITEM.PARENT_CATEGORY_ID));
        }
    }

    /**
     * No cursor is kept here, so nothing needs releasing on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public interface CategoryDescriptionListener {
        void onCategoryDescriptionLoaded(int categoryId, String categoryName, int categoryParentId);
    }
}
