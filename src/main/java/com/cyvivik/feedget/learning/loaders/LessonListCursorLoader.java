package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads the lessons of a category, by lesson position, each with its read state and one image.
 */
public class LessonListCursorLoader extends CursorLoader {

    /**
     * Same columns as LessonByLevelOrderByQuizListCursorLoader.PROJ_LIST. Each index must equal the
     * position of its column in COLS.
     */
    public interface PROJ_LIST {
        String[] COLS = {
                "lesson.id AS _id",
                "lesson.title",
                "lesson.last_modified_timestamp",
                "lesson.level",
                "user_lesson.is_read",
                "lesson.position",
                "lesson.position_label",
                "lesson.category_fk_id",
                "media.id",
                "media.name",
                "media.type",
                "media.url"};

        int ID = 0;
        int TITLE = 1;
        int LAST_MODIFIED_TIMESTAMP = 2;
        int LEVEL = 3;
        int IS_READ = 4;
        int POSITION = 5;
        int POSITION_LABEL = 6;
        int CATEGORY_ID = 7;
        int MEDIA_ID = 8;
        int MEDIA_NAME = 9;
        int MEDIA_TYPE = 10;
        int MEDIA_URL = 11;
    }

    public LessonListCursorLoader(Context context, int categoryId) {
        this(context, categoryId, -1);
    }

    /**
     * @param levelId -1 for every level
     */
    public LessonListCursorLoader(Context context, int categoryId, int levelId) {
        super(context, LearningContract.LessonTable.buildLessonListUriWithCategoryId(categoryId, levelId),
                PROJ_LIST.COLS, null, null, "lesson.position ASC");
    }
}
