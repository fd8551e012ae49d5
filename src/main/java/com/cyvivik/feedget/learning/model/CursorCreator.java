package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

/**
 * Builds one model object from the current row of a cursor.
 */
public interface CursorCreator<T> {

    T createFromCursor(Cursor c);
}
