package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads the lessons of one level, whatever their category, with the columns of
 * {@link LessonListCursorLoader.PROJ_LIST}, by category then lesson position.
 */
public class LessonLevelListCursorLoader extends CursorLoader {

    /**
     * @param levelId -1 for every level
     */
    public LessonLevelListCursorLoader(Context context, int levelId) {
        super(context, LearningContract.LessonTable.buildLessonListUri(), LessonListCursorLoader.PROJ_LIST.COLS,
                levelId != -1 ? "lesson.level=?" : null,
                levelId != -1 ? new String[]{String.valueOf(levelId)} : null,
                "category.position ASC, lesson.position ASC");
    }
}
