/*
 * Reads, computes and saves the current user's progress through the learning content provider,
 * using the current user's id from the application's user engine. Level and points derive from
 * progress: progress sets the level, and the level picks a point value from an integer-array
 * resource.
 */
package com.garrino.genericak.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;

import com.garrino.genericak.loaders.UserProgressCursorLoader;
import com.garrino.genericak.provider.learning.GenericAKLearningContract;
import com.cyvivik.feedget.learning.KTLearningApplication;

public class UserProgressHelper {

    public static final int MAX_PROGRESS = 100;
    public static final int MAX_LEVEL = 0;
    private static final String TAG = UserProgressHelper.class.getSimpleName();


    public static float getUserProgress(ContentResolver cr) {
        // Stays -1 when the query returns null or an empty cursor.
        float userProgress = -1;
        Cursor userInformation = cr.query(
                GenericAKLearningContract.UserTable.buildUserUriWithId(KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId()),
                UserProgressCursorLoader.PROJ.COLS,
                null,
                null, "user.name ASC");
        if (userInformation != null) {
            if (userInformation.moveToFirst()) {
                // column 1 holds the user progress
                userProgress = userInformation.getFloat(1);
            }
            // The cursor is closed whether or not a row was found.
            userInformation.close();
        }

        return userProgress;
    }


    /**
     * Compute the main user level
     */
    public static int getUserLevel(int trueProgress, int stepProgress) {
        // Progress is capped at 100 before dividing, so progress 150 with step 25 gives 100 / 25 =
        // 4 and progress 55 gives 2; a step of 0 throws ArithmeticException.
        int progress = Math.min(trueProgress, MAX_PROGRESS);
        return progress / stepProgress;

    }

    /**
     * Compute the user points to win according to the type of action
     */
    public static float getPointsWon(int userLevel, int userActionId, Resources res) {
        float increaseProgressValue;
        // userActionId names an integer-array resource indexed by level, so an array {10, 8, 5} at
        // level 1 gives 8 points.
        int[] param = res.getIntArray(userActionId);
        increaseProgressValue = param[userLevel];
        return increaseProgressValue;

    }

    public static void saveUserProgress(float newUserProgress, ContentResolver cr) {

        ContentValues values = new ContentValues();
        // Only the "progress" column is written, on the current user's row.
        values.put("progress", newUserProgress);

        cr.update(GenericAKLearningContract.UserTable.buildUserUriWithId(KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId()), values, null, null);

    }


}
