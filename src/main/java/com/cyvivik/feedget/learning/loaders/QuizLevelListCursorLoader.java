package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Load a {@link android.database.Cursor} pointing on the quizzes of one level, whatever their
 * category, with the latest user quiz of each.
 */
public class QuizLevelListCursorLoader extends QuizListCursorLoader {

    /**
     * Same positions as QuizListCursorLoader.PROJ_LIST from 0 to 12 (read by QuizListAccessDelegate);
     * no link table here, so the media and the level follow.
     */
    public interface PROJ_LIST {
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
                "media.id",                              // 13
                "media.name",                            // 14
                "media.type",                            // 15
                "media.url",                             // 16
                "quiz.level",                            // 17
        };
    }

    /**
     * @param levelId -1 for every level
     */
    public QuizLevelListCursorLoader(Context context, int levelId) {
        super(context, LearningContract.QuizTable.buildQuizListUri(), PROJ_LIST.COLS,
                levelId != -1 ? "quiz.level=?" : null,
                levelId != -1 ? new String[]{String.valueOf(levelId)} : null,
                "quiz.id ASC");
    }
}
