package com.cyvivik.feedget.gamification.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.RequestBuilder;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.gamification.GamificationEngine;

/**
 * Content provider of the gamification data. Each request is matched by sUriMatcher, then the
 * build* hooks turn the URI into a request on the database returned for that match. Subclasses
 * register their URIs in buildUriMatcher and handle them in the hooks; URIs nobody handles are
 * refused.
 */
public abstract class GamificationProvider extends ContentProvider {

    protected GamificationDatabase mDatabase;
    protected static UriMatcher sUriMatcher;

    protected UriMatcher buildUriMatcher(String authority) {
        return new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    protected SQLiteDatabase getReadableDatabase(int uriMatch) {
        return mDatabase.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase(int uriMatch) {
        return mDatabase.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = sUriMatcher.match(uri);
        SelectBuilder builder = buildSelectSelection(uri, match);
        Cursor c = builder.where(selection, selectionArgs).query(getReadableDatabase(match), projection, sortOrder);
        return manageNotificationUri(c, uri, match);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = sUriMatcher.match(uri);
        Uri result = buildInsertSelection(uri, match, values);
        if (result != null) {
            notifyUriWhenEdit(uri, match);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        EditRequestBuilder builder = buildSimpleEditSelection(uri, match, new EditRequestBuilder());
        int count = builder.where(selection, selectionArgs).update(getWritableDatabase(match), values);
        if (count > 0) {
            notifyUriWhenEdit(uri, match);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        EditRequestBuilder builder = buildSimpleEditSelection(uri, match, new EditRequestBuilder());
        int count = builder.where(selection, selectionArgs).delete(getWritableDatabase(match));
        if (count > 0) {
            notifyUriWhenEdit(uri, match);
        }
        return count;
    }

    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    protected Cursor manageNotificationUri(Cursor c, Uri uri, int match) {
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Inserts the values for the matched URI and returns the URI of the new row.
     */
    protected Uri buildInsertSelection(Uri uri, int match, ContentValues values) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Sets the table and where clauses an update or a delete on the matched URI applies to.
     */
    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int match, EditRequestBuilder builder) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Restricts the request to the rows of the gamification engine's user.
     */
    protected RequestBuilder addUserClause(RequestBuilder selectionBuilder, String column) {
        return addUserClause(selectionBuilder, column, GamificationEngine.getInstance().getUserId());
    }

    protected RequestBuilder addUserClause(RequestBuilder selectionBuilder, String column, int userId) {
        return selectionBuilder.where(column + "=?", String.valueOf(userId));
    }

    protected void notifyUriWhenEdit(Uri uri, int match) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
