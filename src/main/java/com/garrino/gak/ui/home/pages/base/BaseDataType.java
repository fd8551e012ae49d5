/*
 * Strategy through which BaseListingFragment hands off where its cursor comes from.
 */
package com.garrino.gak.ui.home.pages.base;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cyvivik.feedget.learning.ui.listing.CursorSwapper;

public abstract class BaseDataType {
    /**
     * The fragment calls this in onCreate with its arguments, before startLoader is called from
     * onStart and stopLoader from onStop.
     */
    public abstract void initData(Bundle args);
    public abstract Loader<Cursor> onCreateLoader(int id, Bundle args, Fragment fragment);
    public abstract void startLoader(Fragment fragment, LoaderManager.LoaderCallbacks<Cursor> callback);
    public abstract void stopLoader(Fragment fragment);
    /**
     * Results go into the screen adapter's CursorSwapper, so the data type never touches the list
     * adapter directly.
     */
    public abstract void onLoadFinished(Loader<Cursor> loader, Cursor cursor, CursorSwapper cursorSwapper);
    public abstract void onLoaderReset(Loader<Cursor> loader, CursorSwapper cursorSwapper);
}
