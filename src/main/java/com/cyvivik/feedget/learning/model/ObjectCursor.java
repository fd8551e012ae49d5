package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor carrying the model built from it. The model is built by the loader, in the background,
 * and stays the same while the cursor moves.
 */
public class ObjectCursor<T> extends CursorWrapper {

    protected final T mModel;

    public ObjectCursor(Cursor cursor, T model) {
        super(cursor);
        mModel = model;
    }

    /**
     * @return the model, or null when the cursor had no row
     */
    public T getModel() {
        return mModel;
    }
}
