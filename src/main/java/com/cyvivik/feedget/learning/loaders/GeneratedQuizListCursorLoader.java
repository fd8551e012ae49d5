/*
 * Loads generated quizzes by querying the generated-quiz form of the quiz list URI with the
 * PROJ_LIST columns. Results are sorted by name unless another sort is given, and can be narrowed
 * to a single quiz id. A static helper turns the cursor's current row into a Bundle of content
 * access parameters keyed by ContentRestrictionBundle extras.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Load a {@link Cursor} pointing on displayable generated quizzes.
 * 
 * 
 */
public class GeneratedQuizListCursorLoader extends QuizListCursorLoader {

    /**
     * Each index constant mirrors a position in COLS. getContentAccesBundleFromCursor reads ID (0)
     * and TYPE (3) by these positions, so reordering COLS would change what it reads.
     */
    public interface PROJ_LIST {
        String[] COLS = {
                "generated_quiz.id AS _id",//
                "generated_quiz.name",//
                "generated_quiz.pass_mark",//
                "generated_quiz.type",//
                "generated_quiz.nb_question",//
                "user_quiz.start_time",//
                "user_quiz.end_time",//
                "user_quiz.length",//
                "user_quiz.current_question_index",//
                "user_quiz.current_mark",//
                "user_quiz.best_mark",//
                "generated_quiz.total_mark",//
                "user_quiz.user_quiz_id",//
                "media.id",//
                "media.name",//
                "media.type",//
                "media.url" };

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
        int MEDIA_ID = 13;
        int MEDIA_NAME = 14;
        int MEDIA_TYPE = 15;
        int MEDIA_URL = 16;

    }

    public GeneratedQuizListCursorLoader(Context context) {
        this(context, null, null);
    }

    public GeneratedQuizListCursorLoader(Context context, String selection, String[] selectionArgsEasy) {
       this(context, selection, selectionArgsEasy, "generated_quiz.name ASC");
    }
    

    public GeneratedQuizListCursorLoader(Context context, String selection, String[] selectionArgsEasy, String sort) {
        // makeGeneratedQuiz wraps the plain quiz list URI; the selection, arguments and sort are
        // passed through unchanged.
        super(context, LearningContract.QuizTable.makeGeneratedQuiz(LearningContract.QuizTable.buildQuizListUri()), PROJ_LIST.COLS, selection,
                selectionArgsEasy, sort);
    }
    
    public GeneratedQuizListCursorLoader(Context context, int quizId) {
        // The id is bound as a string selection argument. For example, quizId 42 gives
        // "generated_quiz.id =?" with the arguments {"42"}, sorted by name.
        this(context, "generated_quiz.id =?",new String[]{String.valueOf(quizId) });
    }

    /**
     * Build the content access params for the quiz at the cursor's current position.
     * 
     * @param c
     * @return the params, or null if the cursor is null or closed. Throws an {@link IllegalArgumentException} if
     *         contentType is null or not supported.
     */
    public static Bundle getContentAccesBundleFromCursor(String contentType, Cursor c) {
        // contentType is checked before the cursor, so a null type throws even when the cursor is
        // also null.
        if (contentType == null) {
            throw new IllegalArgumentException("classId can't be null ! ");
        }
        // The cursor is not moved here, so the caller must already have it positioned on a row.
        if (c == null || (c != null && c.isClosed())) {
            return null;
        }
        Bundle quizParamBundle = new Bundle();
        // The comparison ignores case. Any other type throws below instead of returning an empty
        // bundle.
        if (contentType.equalsIgnoreCase(Quiz.CLASS_ID_GENERATED)) {
            // Columns are read by fixed index, so the cursor must follow the PROJ_LIST column
            // order.
            quizParamBundle.putInt(ContentRestrictionBundle.EXTRA_PARAM_ID, c.getInt(PROJ_LIST.ID));
            quizParamBundle.putInt(ContentRestrictionBundle.EXTRA_PARAM_TYPE, c.getInt(PROJ_LIST.TYPE));

        } else {
            // Not implemented Exception
            throw new IllegalArgumentException("classId :" + contentType + " is not implemented !");
        }

        return quizParamBundle;
    }

}
