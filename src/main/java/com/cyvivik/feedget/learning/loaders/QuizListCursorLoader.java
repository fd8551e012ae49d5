/*
 * Loads, through the support CursorLoader, the rows listing the quizzes of one category with their
 * user quiz columns, sorted by the quiz position in that category. The public constructor builds
 * the content URI from the category and level ids and always uses the fixed PROJ_LIST columns. The
 * protected constructor passes any URI, projection, selection and sort order straight to
 * CursorLoader; QuizLevelListCursorLoader uses it to query every quiz, filtered by level, with its
 * own column list whose positions 0 to 12 match these.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Load a {@link android.database.Cursor} pointing on the quizzes of a category, with the latest user
 * quiz of each.
 */
public class QuizListCursorLoader extends CursorLoader {

    /**
     * Same order as QuizListFromLessonCursorLoader.PROJ_LIST, with the category link in place of
     * the lesson link. Each index must equal the position of its column in COLS.
     */
    public interface PROJ_LIST {
        /**
         * Inserting or moving a column before index 13 shifts every later position, so the index
         * constants below and the level list's matching positions must change in the same step.
         */
        String[] COLS = {
                "quiz.id AS _id",                        // 0
                "quiz.name",                             // 1
                "quiz.pass_mark",                        // 2
                "quiz.type",                             // 3
                "quiz.nb_question",                      // 4
                "user_quiz.start_time",                  // 5
                "user_quiz.end_time",                    // 6
                "user_quiz.length",                      // 7
                "user_quiz.current_question_index",      // 8
                "user_quiz.current_mark",                // 9
                "user_quiz.best_mark",                   // 10
                "quiz.total_mark",                       // 11
                "user_quiz.user_quiz_id",                // 12
                "category_quiz.category_fk_id",          // 13
                "category_quiz.position",                // 14
                "category_quiz.position_label",          // 15
                "media.id",                              // 16
                "media.name",                            // 17
                "media.type",                            // 18
                "media.url",                             // 19
                "quiz.level",                            // 20
        };

        /**
         * Indexes into COLS for reading the cursor, e.g. cursor.getInt(ID) reads quiz.id through
         * its _id alias; LEVEL, at 20, is the last column.
         */
        int ID = 0;
        int NAME = 1;
        int PASS_MARK = 2;
        int TYPE = 3;
        int NB_QUESTION = 4;
        int START_TIME = 5;
        int END_TIME = 6;
        int LENGTH = 7;
        int CURRENT_QUESTION_INDEX = 8;
        int CURRENT_MARK = 9;
        int BEST_MARK = 10;
        int TOTAL_MARK = 11;
        int USER_QUIZ_ID = 12;
        /**
         * Indexes 13 to 15 exist only in this list; in QuizLevelListCursorLoader's columns index
         * 13 holds media.id, so these constants from 13 on must not be used on its cursors.
         */
        int CATEGORY_ID = 13;
        int POSITION = 14;
        int POSITION_LABEL = 15;
        int MEDIA_ID = 16;
        int MEDIA_NAME = 17;
        int MEDIA_TYPE = 18;
        int MEDIA_URL = 19;
        int LEVEL = 20;
    }

    /**
     * @param levelId -1 for every level
     */
    public QuizListCursorLoader(Context context, int categoryId, int levelId) {
        // The category and level travel only in the URI, with selection and its arguments null; a
        // levelId of -1 is handed to the URI builder unchanged. The sort uses
        // category_quiz.position, the column at index 14.
        this(context, LearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryId, levelId), PROJ_LIST.COLS,
                null, null, "category_quiz.position ASC");
    }

    /**
     * For subclasses that query another URI with their own projection and selection; every
     * argument goes to CursorLoader unchanged.
     */
    protected QuizListCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                   String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }
}
