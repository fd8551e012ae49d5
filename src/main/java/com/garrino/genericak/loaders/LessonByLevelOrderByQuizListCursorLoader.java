/*
 * Loads the lessons of a category, optionally limited to one level, ordered by
 * category_quiz.position. The public constructors fill in defaults and funnel into one that builds
 * the URI from the category id and level. That constructor then calls the protected URI-based one,
 * which subclasses can use to supply any URI and sort order. When no projection is given, the
 * PROJ_LIST columns are used.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.learning.GenericAKLearningContract;

public class LessonByLevelOrderByQuizListCursorLoader extends CursorLoader {

    public LessonByLevelOrderByQuizListCursorLoader(Context context, int categoryId) {
        // When no level is given, -1 is passed in its place, and the URI builder receives it
        // unchanged.
        this(context, categoryId, -1, PROJ_LIST.COLS, null, null);
    }

    public LessonByLevelOrderByQuizListCursorLoader(Context context, int categoryId, String[] projection) {
        this(context, categoryId, -1, projection, null, null);
    }

    public LessonByLevelOrderByQuizListCursorLoader(Context context, int categoryId, int level) {
        this(context, categoryId, level, PROJ_LIST.COLS, null, null);
    }

    public LessonByLevelOrderByQuizListCursorLoader(Context context, int categoryId, int level, String[] projection) {
        this(context, categoryId, level, projection, null, null);
    }

    public LessonByLevelOrderByQuizListCursorLoader(Context context, int categoryId, int level, String[] projection, String selection, String[] selectionArgs) {
        this(context, GenericAKLearningContract.LessonTable.buildLessonOrderByQuizListUriWithCategoryId(categoryId, level), projection, selection, selectionArgs, "category_quiz.position ASC");
    }

    protected LessonByLevelOrderByQuizListCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public interface PROJ_LIST {
        String[] COLS = new String[]{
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
                "media.url"
        };

        /**
         * These are positions in PROJ_LIST.COLS. They only hold when the cursor was loaded with
         * that projection, not with one supplied by the caller.
         */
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
}
