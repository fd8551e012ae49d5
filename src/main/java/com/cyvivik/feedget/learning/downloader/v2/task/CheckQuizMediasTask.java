/*
 * Background check that reports whether all quiz medias are stored locally. It builds the
 * quiz-media cursor and hands it to the shared availability helper in LearningMediaCursorUtils.
 */
package com.cyvivik.feedget.learning.downloader.v2.task;

import android.content.Context;
import android.database.Cursor;

import com.cyvivik.feedget.learning.downloader.v2.utils.LearningMediaCursorUtils;

public class CheckQuizMediasTask extends CheckMediasBaseTask {

    public CheckQuizMediasTask(Context context, OnCheckMediasAvailableListener onCheckMediasAvailableListener, boolean areNewData) {
        super(context, onCheckMediasAvailableListener, areNewData);
    }

    /**
     * Runs on the AsyncTask worker thread, called from doInBackground in the base task, so the
     * cursor query stays off the UI thread.
     */
    @Override
    protected boolean areMediasFromZIPAlreadyDownloaded() {
        boolean areQuizMediasAvailable = areAllMediasForQuizAvailable();
        return (areQuizMediasAvailable);
    }

    private boolean areAllMediasForQuizAvailable() {
        Cursor cursor = LearningMediaCursorUtils.buildQuizMediasCursor(context);
        return LearningMediaCursorUtils.areAllMediasAvailableLocallyForCursor(context, cursor);
    }
}
