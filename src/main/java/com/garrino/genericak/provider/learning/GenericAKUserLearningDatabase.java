/*
 * Defines the user learning database with its own version and a user table that also stores a
 * progress value per user.
 */
package com.garrino.genericak.provider.learning;

import android.content.Context;

import com.cyvivik.feedget.learning.databases.UserLearningDatabase;

public class GenericAKUserLearningDatabase extends UserLearningDatabase {

    public GenericAKUserLearningDatabase(Context ctx) {
        super(ctx, USER_LEARNING_DATABASE_VERSION);
    }

    private static final int MIN_VALUE_SINCE_CDR_MIGRATION_TO_GAK = 3;

    /**
     * The inherited DATABASE_VERSION plus 3, so a base of 2 would give version 5.
     */
    public static final int USER_LEARNING_DATABASE_VERSION = DATABASE_VERSION + MIN_VALUE_SINCE_CDR_MIGRATION_TO_GAK;

    @Override
    protected StringBuilder createUserTable(StringBuilder queryCreate) {
        // Appends to the given builder and returns the same builder: a user table with _id as
        // integer primary key, a required name and a real progress column that defaults to 0.
        queryCreate.append("CREATE TABLE ").append("user").append(" ( '").append("_id").append("' INTEGER PRIMARY KEY NOT NULL, '")
                .append("name").append("' TEXT NOT NULL, '")
                .append("progress").append("' REAL NOT NULL DEFAULT 0").append(" );");

        return queryCreate;
    }
}
