package com.garrino.genericak.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.learning.GenericAKLearningContract;

/**
 * Loads the progress of a user.
 */
public class UserProgressCursorLoader extends CursorLoader {

    /**
     * Each index must equal the position of its column in COLS.
     */
    public interface PROJ {
        String[] COLS = {
                "user._id AS _id",
                "user.progress"};

        int ID = 0;
        int PROGRESS = 1;
    }

    public UserProgressCursorLoader(Context context, int userId) {
        super(context, GenericAKLearningContract.UserTable.buildUserUriWithId(userId), PROJ.COLS, null, null,
                "user.name ASC");
    }
}
