/*
 * Loads a single lesson by id from the learning provider, using the PROJ_FULL columns ordered by
 * lesson_media position. It passes Lesson.FACTORY to the ObjectCursorLoader parent.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.model.Lesson;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class LessonCursorLoader extends ObjectCursorLoader<Lesson> {

    /**
     * Each int is the index of its column in COLS, from ID 0 to MEDIA_METADATA 17. Adding or
     * moving a column means renumbering every constant after it.
     */
    public interface PROJ_FULL {
        String[] COLS = { 
                "lesson.id AS _id",//
                "lesson.title", //
                "lesson.last_modified_timestamp", //
                "lesson.level", //
                "user_lesson.is_read", //
                "lesson.position", //
                "lesson.position_label", //
                "lesson.category_fk_id", //
                "category.name",//
                "lesson_media.position", //
                "lesson_media.position_label", //
                "media.id", //
                "media.name",//
                "media.url",//
                "media.type", 
                "lesson_quiz.count_lesson_quiz", 
                "lesson.metadata", 
                "media.metadata"};

        int ID = 0;
        int TITLE = 1;
        int LAST_MODIFIED_TIMESTAMP = 2;
        int LEVEL = 3;
        int IS_READ = 4;
        int POSITION = 5;
        int POSITION_LABEL = 6;
        int CATEGORY_ID = 7;
        int CATEGORY_NAME = 8;
        int MEDIA_POSITION = 9;
        int MEDIA_POSITION_LABEL = 10;
        int MEDIA_ID = 11;
        int MEDIA_NAME = 12;
        int MEDIA_URL = 13;
        int MEDIA_TYPE = 14;
        int COUNT_LINKED_QUIZ = 15;
        int METADATA = 16;
        int MEDIA_METADATA = 17;
    }

    /**
     * Loads the lesson with the given id, its medias ordered by position.
     * 
     * @param context
     * @param lessonId
     */
    public LessonCursorLoader(Context context, int lessonId) {
        // Rows come back by lesson_media.position ascending. The selection is null because the
        // lesson id is already built into the URI.
        super(context, LearningContract.LessonTable.buildLessonUriWithId(lessonId), PROJ_FULL.COLS, null, null,
                "lesson_media.position ASC", Lesson.FACTORY);
    }

}
