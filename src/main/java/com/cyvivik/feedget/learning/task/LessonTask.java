/*
 * Records whether the current user has read a lesson by updating the matching user_lesson row
 * through the ContentResolver, and inserts a row with the user and lesson keys when the update
 * touches none. The current user id is read on the calling thread before the AsyncTask starts. The
 * provider work runs in doInBackground, which turns a failed insert or a RuntimeException into an
 * error string. onPostExecute then calls the success or failure callback depending on whether that
 * string is null.
 */
package com.cyvivik.feedget.learning.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Writes the current user's progress on a lesson through the learning provider, off the UI thread.
 */
public class LessonTask {

    /**
     * Both callbacks pass back the three arguments given to changeIsRead, so one listener can
     * serve several lessons; the failure callback adds the error text built in doInBackground.
     */
    public interface ReadLessonListener {
        void onReadLessonSuccessfull(int lessonId, String lessonTitle, boolean isRead);

        void onReadLessonFailed(int lessonId, String lessonTitle, boolean isRead, String error);
    }

    protected final ContentResolver mContentResolver;

    public LessonTask(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * Sets is_read of the user_lesson row of the current user, creating the row when the user has
     * none for this lesson yet. The listener is called on the UI thread.
     */
    public void changeIsRead(final int lessonId, final String lessonTitle, final boolean isRead, final ReadLessonListener listener) {
        // Read here, before the task starts, so the id is fixed at the moment of the call rather
        // than when the background work runs.
        final int userId = KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId();

        // executeParallel runs the task on the parallel thread pool, so calls are not queued
        // behind one another and their writes may finish in any order.
        AsyncTaskCompat.executeParallel(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String error = null;
                try {
                    ContentValues values = new ContentValues();
                    values.put("is_read", isRead ? 1 : 0);
                    int updated = mContentResolver.update(LearningContract.UserLessonTable.CONTENT_URI, values,
                            "user_fk_id = ? AND lesson_fk_id = ?", new String[]{String.valueOf(userId), String.valueOf(lessonId)});
                    // Zero updated rows means this user has no user_lesson row for the lesson yet,
                    // so the same values plus both keys are inserted. Example: a first call with
                    // isRead true updates 0 rows and inserts is_read=1 with user_fk_id and
                    // lesson_fk_id.
                    if (updated == 0) {
                        values.put("user_fk_id", userId);
                        values.put("lesson_fk_id", lessonId);
                        Uri inserted = mContentResolver.insert(LearningContract.UserLessonTable.CONTENT_URI, values);
                        if (inserted == null) {
                            error = "user_lesson row not inserted for lesson " + lessonId;
                        }
                    }
                } catch (RuntimeException e) {
                    // A provider exception becomes an error string instead of ending the worker
                    // thread, so the listener still gets the failure callback.
                    error = e.toString();
                }
                return error;
            }

            @Override
            protected void onPostExecute(String error) {
                // A null error covers both a successful update and a successful insert.
                if (error == null) {
                    listener.onReadLessonSuccessfull(lessonId, lessonTitle, isRead);
                } else {
                    listener.onReadLessonFailed(lessonId, lessonTitle, isRead, error);
                }
            }
        });
    }
}
