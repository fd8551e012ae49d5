package com.garrino.genericak.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.learning.GenericAKLearningContract;

/**
 * Loads, for each category with finished quizzes of a user, the marks obtained and the maximum
 * marks of those quizzes.
 */
public class StatsQuizByCategoryListCursorLoader extends CursorLoader {

    /**
     * Each index must equal the position of its column in COLS.
     */
    public interface PROJ_LIST {
        String[] COLS = {
                "category.id AS _id",
                "category.name",
                "SUM(user_quiz.current_mark)",
                "SUM(quiz.total_mark)"};

        int ID = 0;
        int NAME = 1;
        int MARK = 2;
        int TOTAL_MARK = 3;
    }

    public StatsQuizByCategoryListCursorLoader(Context context, int userId) {
        super(context, GenericAKLearningContract.QuizTable.buildUserQuizByCategoryStatsUri(), PROJ_LIST.COLS,
                "user_quiz.user_fk_id=?", new String[]{String.valueOf(userId)}, "category.position ASC");
    }
}
