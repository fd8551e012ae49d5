package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

/**
 * Loads the generated quizzes coming after the given one, by id, the next one first. Columns are
 * those of {@link GeneratedQuizListCursorLoader.PROJ_LIST}.
 */
public class NextGeneratedQuizCursorLoader extends GeneratedQuizListCursorLoader {

    public NextGeneratedQuizCursorLoader(Context context, int quizId) {
        super(context, "generated_quiz.id > ?", new String[]{String.valueOf(quizId)}, "generated_quiz.id ASC");
    }
}
