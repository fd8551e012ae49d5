package com.cyvivik.feedget.learning.downloader.v2.task;

import android.content.Context;
import android.database.Cursor;

import com.cyvivik.feedget.learning.downloader.v2.utils.LearningMediaCursorUtils;

public class CheckCategoriesAndLessonsMediasTask extends CheckMediasBaseTask {

    public CheckCategoriesAndLessonsMediasTask(Context context, OnCheckMediasAvailableListener onCheckMediasAvailableListener, boolean areNewData) {
        super(context, onCheckMediasAvailableListener, areNewData);
    }

    /**
     * Both queries always run. The result is true only when categories and lessons both have every
     * media locally.
     */
    @Override
    protected boolean areMediasFromZIPAlreadyDownloaded() {
        // check the DB for the medias of the categories and lessons

        // check first for the categories
        boolean areCategoriesMediasAvailable = areAllMediasForCategoriesAvailable();

        // check also for the lessons
        boolean areLessonMediasAvailable = areAllMediasForLessonAvailable();

        // if both are true, we are done
        return (areCategoriesMediasAvailable && areLessonMediasAvailable);

    }

    /**
     * Runs from doInBackground. It relies on context, which is only cleared after onPostExecute.
     */
    private boolean areAllMediasForCategoriesAvailable() {
        Cursor cursor = LearningMediaCursorUtils.buildCategoriesMediasCursor(context);
        return LearningMediaCursorUtils.areAllMediasAvailableLocallyForCursor(context, cursor);
    }

    private boolean areAllMediasForLessonAvailable() {
        Cursor cursor = LearningMediaCursorUtils.buildLessonsMediasCursor(context);
        return LearningMediaCursorUtils.areAllMediasAvailableLocallyForCursor(context, cursor);
    }
}
