package com.cyvivik.feedget.databaseutils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Builds an UPDATE or a DELETE on one table.
 */
public class EditRequestBuilder extends RequestBuilder {

    private String mTable;

    public EditRequestBuilder table(String table) {
        mTable = table;
        return this;
    }

    public String getTable() {
        return mTable;
    }

    @Override
    public EditRequestBuilder where(String selection) {
        super.where(selection);
        return this;
    }

    @Override
    public EditRequestBuilder where(String selection, String... selectionArgs) {
        super.where(selection, selectionArgs);
        return this;
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, emptyToNull(getSelection()), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, emptyToNull(getSelection()), getSelectionArgs());
    }

    private static String emptyToNull(String selection) {
        return selection.length() == 0 ? null : selection;
    }
}
