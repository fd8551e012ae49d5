package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.ObjectListCursor;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.List;

/**
 * Loads the questions of a quiz with the user's marks for one user quiz, and builds them in the
 * background. The result is an {@link ObjectListCursor} carrying the questions in quiz order (null
 * for an empty cursor), left on its first row. Like {@link ObjectCursorLoader}, it does not reload on
 * content changes.
 */
public class QuestionSummaryListCursorLoader extends ModelCursorLoader<ObjectListCursor<Question>> {

    /**
     * One row per question and sub question. A generated quiz is read through the same names (its
     * questions come as quiz_question). Each index must equal the position of its column in COLS;
     * Question reads them by index.
     */
    public interface PROJ_LIST {
        String[] COLS = {
                "question.id AS _id",
                "question.title",
                "quiz_question.position",
                "quiz_question.position_label",
                "user_question.current_mark",
                "user_question.best_mark",
                "user_question.is_validated"};

        int ID = 0;
        int TITLE = 1;
        int POSITION = 2;
        int POSITION_LABEL = 3;
        int CURRENT_MARK = 4;
        int BEST_MARK = 5;
        int IS_VALIDATED = 6;
    }

    public QuestionSummaryListCursorLoader(Context context, int quizId, int userQuizId, boolean isGeneratedQuiz) {
        this(context, buildUri(quizId, userQuizId, isGeneratedQuiz), PROJ_LIST.COLS, null, null,
                "quiz_question.position ASC");
    }

    private static Uri buildUri(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        Uri uri = LearningContract.QuestionTable.buildQuestionListUriWithQuizId(quizId, userQuizId);
        return isGeneratedQuiz ? LearningContract.QuizTable.makeGeneratedQuiz(uri) : uri;
    }

    protected QuestionSummaryListCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                              String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected ObjectListCursor<Question> wrap(Cursor cursor) {
        List<Question> models = null;
        if (cursor.moveToFirst()) {
            models = Question.FACTORY.createListFromCursor(cursor);
            cursor.moveToFirst();
        }
        return new ObjectListCursor<Question>(cursor, models);
    }
}
