/*
 * Runs a content resolver query on the loader's background thread, cancellable through a
 * CancellationSignal, and passes the cursor to the subclass's wrap to get the result type C. The
 * loader owns every cursor it produces. It keeps the last delivered one in mCursor, closes a
 * replaced one after the new one is delivered, and closes cursors from canceled loads or after a
 * reset.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContentResolverCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v4.os.OperationCanceledException;


/**
 * Works like a CursorLoader, and also builds the models of the rows in the background, through
 * {@link #wrap(Cursor)}. The models are a snapshot: content changes do not reload them, so a
 * question page is not rebuilt while it is answered; restart the loader to read them again.
 */
public abstract class ModelCursorLoader<C extends Cursor> extends AsyncTaskLoader<C> {

    protected final Uri mUri;
    protected final String[] mProjection;
    protected final String mSelection;
    protected final String[] mSelectionArgs;
    protected final String mSortOrder;

    protected C mCursor;
    protected CancellationSignal mCancellationSignal;

    protected ModelCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    @Override
    public C loadInBackground() {
        // The check and the signal creation share this lock with cancelLoadInBackground, so a
        // cancel arriving in between is either seen here or reaches the new signal.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            mCancellationSignal = new CancellationSignal();
        }
        try {
            Cursor cursor = ContentResolverCompat.query(getContext().getContentResolver(), mUri, mProjection,
                    mSelection, mSelectionArgs, mSortOrder, mCancellationSignal);
            if (cursor == null) {
                return null;
            }
            try {
                // If wrap throws, including on cancellation, the cursor is closed before
                // rethrowing so it does not leak. A null query result is delivered as null.
                return wrap(cursor);
            } catch (RuntimeException ex) {
                cursor.close();
                throw ex;
            }
        } finally {
            synchronized (this) {
                mCancellationSignal = null;
            }
        }
    }

    /**
     * Builds the result from the queried cursor, left on its first row.
     */
    protected abstract C wrap(Cursor cursor);

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }
    }

    @Override
    public void deliverResult(C cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        C oldCursor = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new result has gone out, and is skipped when
        // onStartLoading redelivers the same cursor.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // Loads only when nothing is cached or a change was flagged through onContentChanged;
        // otherwise the client gets only the cached result.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(C cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Reset also closes the cached cursor. A result arriving later is closed by deliverResult,
        // since isReset is then true.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
