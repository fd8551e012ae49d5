package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the learning content database (prebuilt, copied from the assets) and the user database.
 * Both are reached through one connection: the user database with the content database attached,
 * so one query can join content and user tables.
 */
public class LearningDatabase {

    protected static final String LEARNING_DATABASE_NAME = "learning";

    /**
     * Schema name of the content database in the shared connection.
     */
    protected static final String LEARNING_SCHEMA = "learning";

    protected static LearningDatabase mInstance;

    protected static String[] LEARNING_TABLES = {
            "category",
            "category_media",
            "category_quiz",
            "category_explanation",
            "lesson",
            "lesson_media",
            "lesson_quiz",
            "quiz",
            "quiz_media",
            "quiz_question",
            "question",
            "question_media",
            "sub_question",
            "sub_question_media",
            "answer",
            "answer_media",
            "explanation",
            "explanation_media",
            "media",
            "generated_quiz",
            "generated_quiz_media",
            "category_generated_quiz"
    };

    protected int mCurrentLearningDatabaseVersion;
    protected int mCurrentUserLearningDatabaseVersion;

    /**
     * Created on first use, through createLearningDatabaseHelper.
     */
    protected SQLiteAssetHelper mLearningHelper;
    protected UserLearningDatabase mUserLearningHelper;

    protected SQLiteDatabase mReadableDatabase;
    protected SQLiteDatabase mWritableDatabase;

    protected LearningDatabase(Context context, int dbVersion, int userDbVersion) {
        mCurrentLearningDatabaseVersion = dbVersion;
        mCurrentUserLearningDatabaseVersion = userDbVersion;
        mUserLearningHelper = createUserLearningDatabaseHelper(context);
    }

    public static synchronized LearningDatabase getInstance(Context context, int dbVersion, int userDbVersion) {
        if (mInstance == null) {
            mInstance = new LearningDatabase(context, dbVersion, userDbVersion);
        }
        return mInstance;
    }

    protected SQLiteAssetHelper createLearningDatabaseHelper(Context context) {
        return new SQLiteAssetHelper(context, LEARNING_DATABASE_NAME, null, null, mCurrentLearningDatabaseVersion,
                LEARNING_TABLES, null);
    }

    protected UserLearningDatabase createUserLearningDatabaseHelper(Context context) {
        return new UserLearningDatabase(context, mCurrentUserLearningDatabaseVersion);
    }

    public synchronized SQLiteDatabase getAllReadableDb(Context context) {
        if (mReadableDatabase == null || !mReadableDatabase.isOpen()) {
            mReadableDatabase = getAllWritableDb(context);
        }
        return mReadableDatabase;
    }

    public synchronized SQLiteDatabase getAllWritableDb(Context context) {
        if (mWritableDatabase == null || !mWritableDatabase.isOpen()) {
            if (mLearningHelper == null) {
                mLearningHelper = createLearningDatabaseHelper(context);
            }
            SQLiteDatabase db = mUserLearningHelper.getWritableDatabase();
            db.execSQL("ATTACH DATABASE ? AS " + LEARNING_SCHEMA, new Object[]{mLearningHelper.getDatabasePath()});
            mWritableDatabase = db;
        }
        return mWritableDatabase;
    }
}
