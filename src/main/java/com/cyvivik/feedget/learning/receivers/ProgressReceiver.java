/*
 * Defines the extra keys for learning-progress broadcasts and builds the open-lesson intent. Its
 * action string is not a constant here: it is fetched at call time from the progress engine
 * reached through KTLearningApplication.getInstance(), so the builder depends on that instance and
 * its engine being available when it runs.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.cyvivik.feedget.learning.KTLearningApplication;

/**
 * Receives the learning-progress broadcasts whose actions come from the LearningProgressEngine.
 * The static builders make the broadcasts the learning screens send.
 */
public abstract class ProgressReceiver extends BroadcastReceiver {

    public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    public static final String EXTRA_QUIZ_MARK = "com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_TIMESTAMP = "com.cyvivik.feedget.learning.EXTRA_TIMESTAMP";

    /**
     * Stores the lesson id under EXTRA_LESSON_ID and the timestamp under EXTRA_TIMESTAMP. Any
     * receiver must read them back with these same keys and the matching int and long getters.
     */
    public static Intent getOpenLessonEvent(int lessonId, long timestamp) {
        Intent intent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getOpenLessonAction());
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_TIMESTAMP, timestamp);
        return intent;
    }
}
