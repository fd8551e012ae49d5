package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads the quizzes of a category placed after the given quiz, the next one first. Columns are
 * those of {@link QuizListCursorLoader.PROJ_LIST}.
 */
public class NextQuizCursorLoader extends QuizListCursorLoader {

    public NextQuizCursorLoader(Context context, int categoryId, int quizId) {
        super(context, LearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryId), PROJ_LIST.COLS,
                "category_quiz.position > (SELECT position FROM category_quiz WHERE category_fk_id=? AND quiz_fk_id=?)",
                new String[]{String.valueOf(categoryId), String.valueOf(quizId)}, "category_quiz.position ASC");
    }
}
