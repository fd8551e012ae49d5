/*
 * Loads rows from the path category URI built from a media position. Each row pairs a category
 * with its media and counts its quizzes and completed quizzes, and rows are sorted by quiz level
 * ascending. The caller supplies any selection and reads columns through the PROJ_FULL indices.
 */
package com.garrino.genericak.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.garrino.genericak.provider.learning.GenericAKLearningContract;

public class GAKPathListCursorLoader extends CursorLoader {

    public GAKPathListCursorLoader(Context context, String selection, String[] selectionArgs, int mediaPosition) {
        super(context, GenericAKLearningContract.CategoryTable.buildPathCategoryUri(mediaPosition), PROJ_FULL.COLS, selection, selectionArgs, "quiz.level ASC");
    }

    public interface PROJ_FULL {
        String[] COLS = new String[]{
                "category.id AS _id",
                "level",
                "category.name",
                "media.id",
                "media.name",
                "media.url",
                "media.type",
                "COUNT(category_quiz.quiz_fk_id) AS nb_quiz",
                "COUNT(user_quiz.quiz_fk_id) AS nb_quiz_done",
                "category.position",
                "category.metadata",
                "media.metadata"
        };

        /**
         * Each constant is the position of its column in COLS. The COUNT aliases nb_quiz and
         * nb_quiz_done are read at 7 and 8.
         */
        int CATEGORY_ID = 0;
        int QUIZ_LEVEL = 1;
        int CATEGORY_NAME = 2;
        int MEDIA_ID = 3;
        int MEDIA_NAME = 4;
        int MEDIA_URL = 5;
        int MEDIA_TYPE = 6;
        int NB_QUIZ = 7;
        int NB_QUIZ_DONE = 8;
        int CATEGORY_POSITION = 9;
        int METADATA = 10;
        int MEDIA_METADATA = 11;
    }

}
