package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.CursorCreator;
import com.cyvivik.feedget.learning.model.ObjectCursor;

/**
 * Works like a CursorLoader, and also builds the model of the first row with the given factory,
 * in the background. The result is an {@link ObjectCursor} carrying that model (null for an empty
 * cursor), left on its first row. The model is a snapshot: content changes do not reload it, so a
 * question page is not rebuilt while it is answered; restart the loader to read it again.
 */
public class ObjectCursorLoader<T> extends ModelCursorLoader<ObjectCursor<T>> {

    protected final CursorCreator<T> mFactory;

    public ObjectCursorLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, CursorCreator<T> factory) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mFactory = factory;
    }

    @Override
    protected ObjectCursor<T> wrap(Cursor cursor) {
        T model = null;
        if (cursor.moveToFirst()) {
            model = mFactory.createFromCursor(cursor);
        }
        return new ObjectCursor<T>(cursor, model);
    }
}
