package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import java.util.List;

/**
 * Builds a list of model objects from a cursor, starting at its current row.
 */
public interface CursorCreatorList<T> {

    List<T> createListFromCursor(Cursor c);
}
