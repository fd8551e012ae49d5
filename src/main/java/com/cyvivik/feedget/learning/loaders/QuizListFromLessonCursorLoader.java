/*
 * Cursor loader for the quizzes of one lesson: each row joins quiz data, the user's progress, the
 * quiz's place in the lesson, and media. Every constructor chains to the last one, which builds
 * the content URI from the lesson id and level and always uses the PROJ_LIST projection. Missing
 * arguments default to level -1, a null selection and null arguments, and lesson_quiz.position
 * ascending as the sort. PROJ_LIST pairs each column with an index constant, so rows are read by
 * position. getContentAccesBundleFromCursor reads the current row through those indices to build
 * content-restriction arguments.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class QuizListFromLessonCursorLoader extends QuizListCursorLoader
{

    /**
     * The index constants must match the order of COLS exactly. Adding or reordering a column
     * means updating the constants and every reader that indexes rows by position.
     */
    public static interface PROJ_LIST
    {
        /**
         * Aliasing quiz.id to _id supplies the _id column that Android's CursorAdapter requires.
         */
        String[] COLS =  {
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

                "lesson_quiz.lesson_fk_id",              // 13
                "lesson_quiz.position",                  // 14
                "lesson_quiz.position_label",            // 15

                "media.id",                              // 16
                "media.name",                            // 17
                "media.type",                            // 18
                "media.url",                             // 19

                "quiz.level",                            // 20
                

        };

        /**
         * Each value below is the position of its column in COLS; for example, TYPE = 3 selects
         * "quiz.type".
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
        int LESSON_ID = 13;
        int POSITION = 14;
        int POSITION_LABEL = 15;
        int MEDIA_ID = 16;
        int MEDIA_NAME = 17;
        int MEDIA_TYPE = 18;
        int MEDIA_URL = 19;
        int LEVEL = 20;
    }

    public QuizListFromLessonCursorLoader(Context context, int lessonId)
    {
        // Level -1 is passed unchanged to the URI builder, together with no selection.
        this(context, lessonId, -1, null, null);
    }


    public QuizListFromLessonCursorLoader(Context context, int lessonId,
                                          int level)
    {
        this(context, lessonId, level, null, null);
    }

    public QuizListFromLessonCursorLoader(Context context, int lessonId,
                                          int level, String selection, String[] selectionArgs)
    {
        // The default sort returns quizzes in their lesson order.
        this(context, lessonId, level, selection, selectionArgs,
                "lesson_quiz.position ASC");
    }

    public QuizListFromLessonCursorLoader(Context context,
                                          int lessonId, int level, String selection,
                                          String[] selectionArgs, String sortOrder)
    {
        // The projection is fixed to PROJ_LIST.COLS, so callers can filter and sort but cannot
        // change the columns.
        super(context,
              LearningContract.QuizTable.buildQuizListUriWithLessonId(lessonId, level),
              PROJ_LIST.COLS, selection, selectionArgs, sortOrder);
    }
    /**
     * 
     * @param classId
     * @param c
     *            the cursor managed by this loader
     * @return a bundle with the content restriction parameters, or null if
     *         the cursor is null or closed
     */
    public static Bundle getContentAccesBundleFromCursor(String classId,
            Cursor c)
    {
        // classId is checked before the cursor, so a null classId throws even when the cursor is
        // null.
        if (classId == null)
        {
            throw new IllegalArgumentException(
                    "classId can't be null ! ");
        }

        Bundle args = null;
        // A null or closed cursor yields null rather than an empty bundle. Otherwise the cursor
        // must already sit on a row, because the current row is read.
        if (c != null && !c.isClosed())
        {
            args = new Bundle();

            // The match is case-insensitive against Quiz's simple name, so "quiz" passes. Any
            // other value throws, but only when the cursor is open.
            if (classId.equalsIgnoreCase(Quiz.class
                    .getSimpleName()))
            {
                // The id comes from column 0 (_id) and the type from column 3, both by position.
                args.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID,
                        c.getInt(PROJ_LIST.ID));
                args.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE,
                        c.getInt(PROJ_LIST.TYPE));

            } else
            {
                throw new IllegalArgumentException("classId :"
                        + classId + " is not implemented !");
            }

        }

        return args;
    }
}
