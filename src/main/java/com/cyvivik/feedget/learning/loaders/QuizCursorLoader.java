package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads a quiz with one of its user quizzes and the list of its questions, as a {@link Quiz}.
 */
public class QuizCursorLoader extends ObjectCursorLoader<Quiz> {

    /**
     * One row per question of the quiz. A generated quiz is read through the same names (its tables
     * come as quiz and quiz_question). Each index must equal the position of its column in COLS;
     * {@link Quiz#createFromCursor} reads them by index.
     */
    public interface PROJ_DETAIL {
        String[] COLS = {
                "quiz.id AS _id",                        // 0
                "quiz.name",                             // 1
                "quiz.pass_mark",                        // 2
                "quiz.type",                             // 3
                "quiz.nb_question",                      // 4
                "quiz.total_mark",                       // 5
                "user_quiz.user_quiz_id",                // 6
                "user_quiz.start_time",                  // 7
                "user_quiz.end_time",                    // 8
                "user_quiz.length",                      // 9
                "user_quiz.current_question_index",      // 10
                "user_quiz.current_mark",                // 11
                "user_quiz.best_mark",                   // 12
                "quiz_question.question_fk_id",          // 13
                "quiz_question.position",                // 14
                "quiz_question.position_label",          // 15
                "user_question.current_mark",            // 16
                "user_question.best_mark",               // 17
                "user_question.is_validated",            // 18
        };

        int ID = 0;
        int NAME = 1;
        int PASS_MARK = 2;
        int TYPE = 3;
        int NB_QUESTION = 4;
        int TOTAL_MARK = 5;
        int USER_QUIZ_ID = 6;
        int START_TIME = 7;
        int END_TIME = 8;
        int LENGTH = 9;
        int CURRENT_QUESTION_INDEX = 10;
        int CURRENT_MARK = 11;
        int BEST_MARK = 12;
        int QUESTION_ID = 13;
        int QUESTION_POSITION = 14;
        int QUESTION_POSITION_LABEL = 15;
        int QUESTION_CURRENT_MARK = 16;
        int QUESTION_BEST_MARK = 17;
        int QUESTION_IS_VALIDATED = 18;
    }

    /**
     * @param userQuizId the user quiz to read, -1 for the latest one of the user
     */
    public QuizCursorLoader(Context context, int quizId, int userQuizId, boolean isGeneratedQuiz) {
        super(context, buildUri(quizId, userQuizId, isGeneratedQuiz), PROJ_DETAIL.COLS, null, null,
                "quiz_question.position ASC", Quiz.FACTORY);
    }

    private static Uri buildUri(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        Uri uri = userQuizId == -1 ? LearningContract.QuizTable.buildQuizUriWithId(quizId)
                : LearningContract.QuizTable.buildQuizUriWithId(quizId, userQuizId);
        return isGeneratedQuiz ? LearningContract.QuizTable.makeGeneratedQuiz(uri) : uri;
    }
}
