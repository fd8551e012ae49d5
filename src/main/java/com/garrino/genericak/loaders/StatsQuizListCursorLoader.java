package com.garrino.genericak.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.learning.GenericAKLearningContract;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads the finished user quizzes of a user, oldest first, for the score charts.
 */
public class StatsQuizListCursorLoader extends CursorLoader {

    /**
     * Each index must equal the position of its column in COLS.
     */
    public interface PROJ_LIST {
        String[] COLS = {
                "user_quiz_id AS _id",
                "end_time",
                "length",
                "current_mark"};

        int ID = 0;
        int DATE = 1;
        int LENGTH = 2;
        int MARK = 3;
    }

    /**
     * @param uri from {@link #buildUriForLoader(boolean)}
     */
    public StatsQuizListCursorLoader(Context context, int userId, Uri uri) {
        super(context, uri, PROJ_LIST.COLS, "user_fk_id=?", new String[]{String.valueOf(userId)}, "end_time ASC");
    }

    /**
     * @param simulations true for the generated quizzes, false for the defined ones
     */
    public static Uri buildUriForLoader(boolean simulations) {
        Uri uri = GenericAKLearningContract.QuizTable.buildUserQuizStatsUri();
        return simulations ? LearningContract.QuizTable.makeGeneratedQuiz(uri) : uri;
    }
}
