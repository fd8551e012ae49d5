/*
 * Reads quiz fields from the current row of a Cursor at fixed zero-based column positions,
 * choosing one of three column layouts: lesson, bundled and default. Every getter uses the same
 * precedence. A quizMode equal to the LESSON ordinal selects the lesson layout whatever
 * isBundleQuiz says; otherwise the flag picks bundled or default. The cursor must already be
 * positioned on a row, and none of the methods move it.
 */
package com.garrino.gak.utils;

import android.database.Cursor;

import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.cyvivik.feedget.learning.model.Media;

public class QuizCursorHelper {

    /**
     * Column positions of the bundled layout. The lesson and default sets below hold the same
     * numbers, so all three layouts agree on these six fields.
     */
    private static final int BUNDLED_QUIZ_NAME = 1;
    private static final int BUNDLED_QUIZ_TYPE = 3;
    private static final int BUNDLED_QUIZ_END_DATE = 6;
    private static final int BUNDLED_QUIZ_BEST_MARK = 10;
    private static final int BUNDLED_QUIZ_TOTAL_MARK = 11;
    private static final int BUNDLED_QUIZ_USER_ID = 12;

    private static final int LESSON_QUIZ_NAME = 1;
    private static final int LESSON_QUIZ_TYPE = 3;
    private static final int LESSON_QUIZ_END_DATE = 6;
    private static final int LESSON_QUIZ_BEST_MARK = 10;
    private static final int LESSON_QUIZ_TOTAL_MARK = 11;
    private static final int LESSON_QUIZ_USER_ID = 12;

    private static final int DEFAULT_QUIZ_NAME = 1;
    private static final int DEFAULT_QUIZ_TYPE = 3;
    private static final int DEFAULT_QUIZ_END_DATE = 6;
    private static final int DEFAULT_QUIZ_BEST_MARK = 10;
    private static final int DEFAULT_QUIZ_TOTAL_MARK = 11;
    private static final int DEFAULT_QUIZ_USER_ID = 12;

    /**
     * Example: a quizMode equal to LESSON's ordinal with isBundleQuiz true still reads
     * LESSON_QUIZ_TYPE, which is column 3.
     */
    public static int getType(Cursor cursor, int quizMode, boolean isBundleQuiz) {
        int typeColumn;
        if (quizMode == QuizDataType.QuizMode.LESSON.ordinal()) {
            typeColumn = LESSON_QUIZ_TYPE;
        } else if (isBundleQuiz) {
            typeColumn = BUNDLED_QUIZ_TYPE;
        } else {
            typeColumn = DEFAULT_QUIZ_TYPE;
        }

        return cursor.getInt(typeColumn);
    }

    /**
     * Column 12 in each layout, read as an int.
     */
    public static int getQuizUserId(Cursor cursor, int quizMode, boolean isBundleQuiz) {
        int userIdColumn;
        if (quizMode == QuizDataType.QuizMode.LESSON.ordinal()) {
            userIdColumn = LESSON_QUIZ_USER_ID;
        } else if (isBundleQuiz) {
            userIdColumn = BUNDLED_QUIZ_USER_ID;
        } else {
            userIdColumn = DEFAULT_QUIZ_USER_ID;
        }

        return cursor.getInt(userIdColumn);
    }

    public static String getName(Cursor cursor, int quizMode, boolean isBundleQuiz) {
        int nameColumn;
        if (quizMode == QuizDataType.QuizMode.LESSON.ordinal()) {
            nameColumn = LESSON_QUIZ_NAME;
        } else if (isBundleQuiz) {
            nameColumn = BUNDLED_QUIZ_NAME;
        } else {
            nameColumn = DEFAULT_QUIZ_NAME;
        }

        return cursor.getString(nameColumn);
    }

    /**
     * Returns the raw long stored in column 6 without any conversion.
     */
    public static long getQuizEnd(Cursor cursor, int quizMode, boolean isBundleQuiz) {
        int quizEndColumn;
        if (quizMode == QuizDataType.QuizMode.LESSON.ordinal()) {
            quizEndColumn = LESSON_QUIZ_END_DATE;
        } else if (isBundleQuiz) {
            quizEndColumn = BUNDLED_QUIZ_END_DATE;
        } else {
            quizEndColumn = DEFAULT_QUIZ_END_DATE;
        }

        return cursor.getLong(quizEndColumn);
    }

    /**
     * Reads the float in column 10; getTotalMark reads column 11 of the same row.
     */
    public static float getBestMark(Cursor cursor, int quizMode, boolean isBundleQuiz) {
        int bestMarkColumn;
        if (quizMode == QuizDataType.QuizMode.LESSON.ordinal()) {
            bestMarkColumn = LESSON_QUIZ_BEST_MARK;
        } else if (isBundleQuiz) {
            bestMarkColumn = BUNDLED_QUIZ_BEST_MARK;
        } else {
            bestMarkColumn = DEFAULT_QUIZ_BEST_MARK;
        }

        return cursor.getFloat(bestMarkColumn);
    }

    public static float getTotalMark(Cursor cursor, int quizMode, boolean isBundleQuiz) {
        int totalMarkColumn;
        if (quizMode == QuizDataType.QuizMode.LESSON.ordinal()) {
            totalMarkColumn = LESSON_QUIZ_TOTAL_MARK;
        } else if (isBundleQuiz) {
            totalMarkColumn = BUNDLED_QUIZ_TOTAL_MARK;
        } else {
            totalMarkColumn = DEFAULT_QUIZ_TOTAL_MARK;
        }

        return cursor.getFloat(totalMarkColumn);
    }

    /**
     * Lesson rows place the media fields three columns later than the others: 16, 17, 19, 18
     * against 13, 14, 16, 15, with the third and fourth indices passed in swapped order in both
     * cases. The bundled and default branches pass identical arguments, and the last three indices
     * are -1 in every branch.
     */
    public static Media createMediaFromCursor(Cursor cursor, int quizMode, boolean isBundleQuiz) {
        Media result;
        if (quizMode == QuizDataType.QuizMode.LESSON.ordinal()) {
            result = Media.createFromCursor(
                    cursor,
                    16,
                    17,
                    19,
                    18,
                    -1,
                    -1,
                    -1
            );
        } else if (isBundleQuiz) {
            result = Media.createFromCursor(
                    cursor,
                    13,
                    14,
                    16,
                    15,
                    -1,
                    -1,
                    -1
            );
        } else {
            result = Media.createFromCursor(
                    cursor,
                    13,
                    14,
                    16,
                    15,
                    -1,
                    -1,
                    -1
            );
        }

        return result;
    }

}
