/*
 * Creates the eight user tables when the database file is first opened. On a version change that
 * SQLiteOpenHelper treats as an upgrade, it drops them all and creates them again, so an upgrade
 * discards every stored row. Every table other than user and user_quiz uses a two-column primary
 * key, giving at most one row per pair, such as a user and a category.
 */
package com.cyvivik.feedget.learning.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the learner's data: users, progress on categories and lessons, quizzes played with
 * their questions, sub-questions and answers.
 */
public class UserLearningDatabase extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 5;

    protected static final String DATABASE_NAME = "user_learning";

    /**
     * Must list every table that onCreate makes. onCreate uses plain CREATE TABLE, so a table left
     * out here would survive onUpgrade and make the following CREATE fail because it already
     * exists.
     */
    protected static final String[] USER_TABLES = {
            "user",
            "user_category",
            "user_lesson",
            "user_quiz",
            "generated_quiz_question",
            "user_question",
            "user_sub_question",
            "user_answer"
    };

    /**
     * The version given here, not DATABASE_VERSION, is what SQLiteOpenHelper compares with the
     * stored one to choose between onCreate and onUpgrade.
     */
    public UserLearningDatabase(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Goes through the overridable createUserTable, so a subclass can change the user table
        // while keeping the other tables.
        db.execSQL(createUserTable(new StringBuilder()).toString());
        db.execSQL("CREATE TABLE user_category ( user_fk_id INTEGER NOT NULL, category_fk_id INTEGER NOT NULL, "
                + "user_state INTEGER, quiz_progress REAL, PRIMARY KEY (user_fk_id, category_fk_id) );");
        db.execSQL("CREATE TABLE user_lesson ( user_fk_id INTEGER NOT NULL, lesson_fk_id INTEGER NOT NULL, "
                + "is_read INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (user_fk_id, lesson_fk_id) );");
        db.execSQL("CREATE TABLE user_quiz ( user_quiz_id INTEGER PRIMARY KEY AUTOINCREMENT, user_fk_id INTEGER NOT NULL, "
                + "quiz_fk_id INTEGER, generated_quiz_fk_id INTEGER, start_time INTEGER, end_time INTEGER, length INTEGER, "
                + "current_question_index INTEGER NOT NULL DEFAULT 0, current_mark REAL, best_mark REAL );");
        // The key leaves out generated_quiz_fk_id, so a question can appear only once per user
        // quiz.
        db.execSQL("CREATE TABLE generated_quiz_question ( generated_quiz_fk_id INTEGER NOT NULL, user_quiz_fk_id INTEGER NOT NULL, "
                + "question_fk_id INTEGER NOT NULL, position INTEGER, position_label TEXT, "
                + "PRIMARY KEY (user_quiz_fk_id, question_fk_id) );");
        db.execSQL("CREATE TABLE user_question ( user_quiz_fk_id INTEGER NOT NULL, question_fk_id INTEGER NOT NULL, "
                + "start_time INTEGER, end_time INTEGER, elapsed_time INTEGER NOT NULL DEFAULT 0, current_mark REAL, best_mark REAL, "
                + "is_validated INTEGER NOT NULL DEFAULT 0, has_error INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (user_quiz_fk_id, question_fk_id) );");
        // The answer counters start at 0 through their defaults, so inserts need not set them.
        db.execSQL("CREATE TABLE user_sub_question ( user_quiz_fk_id INTEGER NOT NULL, sub_question_fk_id INTEGER NOT NULL, "
                + "is_validated INTEGER NOT NULL DEFAULT 0, nb_right_answer INTEGER NOT NULL DEFAULT 0, "
                + "nb_wrong_answer INTEGER NOT NULL DEFAULT 0, nb_neutral_answer INTEGER NOT NULL DEFAULT 0, user_input TEXT, "
                + "PRIMARY KEY (user_quiz_fk_id, sub_question_fk_id) );");
        db.execSQL("CREATE TABLE user_answer ( user_quiz_fk_id INTEGER NOT NULL, answer_fk_id INTEGER NOT NULL, "
                + "is_choosen INTEGER NOT NULL DEFAULT 0, user_input TEXT, PRIMARY KEY (user_quiz_fk_id, answer_fk_id) );");
    }

    /**
     * Appends the statement creating the user table.
     */
    protected StringBuilder createUserTable(StringBuilder queryCreate) {
        queryCreate.append("CREATE TABLE user ( _id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL );");
        return queryCreate;
    }

    /**
     * The user tables are dropped and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : USER_TABLES) {
            // IF EXISTS lets the drop succeed even when a listed table is absent from the old
            // file.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
