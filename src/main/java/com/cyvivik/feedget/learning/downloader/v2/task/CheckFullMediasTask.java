/*
 * Background check that reports whether every media row from the all-medias cursor is already
 * stored locally. It hands that cursor to the shared availability helper in
 * LearningMediaCursorUtils.
 */
package com.cyvivik.feedget.learning.downloader.v2.task;

import android.content.Context;
import android.database.Cursor;

import com.cyvivik.feedget.learning.downloader.v2.utils.LearningMediaCursorUtils;

public class CheckFullMediasTask extends CheckMediasBaseTask {

    public CheckFullMediasTask(Context context, OnCheckMediasAvailableListener onCheckMediasAvailableListener, boolean areNewData) {
        super(context, onCheckMediasAvailableListener, areNewData);
    }

    /**
     * Called from doInBackground in the base task, so the database query runs on the AsyncTask
     * worker thread.
     */
    @Override
    protected boolean areMediasFromZIPAlreadyDownloaded() {
        // check in the DB if all medias are available locally
        return areAllMediasAvailable();
    }


    private boolean areAllMediasAvailable() {
        Cursor cursor = LearningMediaCursorUtils.buildAllMediasCursor(context);
        return LearningMediaCursorUtils.areAllMediasAvailableLocallyForCursor(context, cursor);
    }
}
