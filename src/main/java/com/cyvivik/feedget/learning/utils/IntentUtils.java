package com.cyvivik.feedget.learning.utils;

import android.content.Intent;
import android.net.Uri;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.CategoryListActivity;
import com.cyvivik.feedget.learning.ui.LessonListActivity;
import com.cyvivik.feedget.learning.ui.QuizListActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKGeneratedQuizDetailActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKLessonDetailActivity;

/**
 * Intents opening the learning screens. The ids go in the data uri, as the screens parse them
 * with LearningContract, and in the extras the screens read beside it.
 */
public class IntentUtils {

    private static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    private static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    private static final String EXTRA_LESSON_MODE = "com.cyvivik.feedget.learning.EXTRA_LESSON_MODE";

    /**
     * Lesson detail: data lesson/&lt;lessonId&gt;, the category in EXTRA_CATEGORY_ID.
     */
    public static Intent getLessonIntent(int categoryId, int lessonId) {
        Intent intent = buildViewIntent(LearningContract.LessonTable.buildLessonUriWithId(lessonId), GenericAKLessonDetailActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        return intent;
    }

    /**
     * Quizzes linked to a lesson: data lesson/&lt;lessonId&gt;/quiz, lesson mode, the category in
     * EXTRA_CATEGORY_ID.
     */
    public static Intent getQuizListIntentWithLessonId(int lessonId, int categoryId) {
        Intent intent = buildViewIntent(LearningContract.QuizTable.buildQuizListUriWithLessonId(lessonId, -1), QuizListActivity.class);
        intent.putExtra(EXTRA_QUIZ_LIST_MODE, QuizListActivity.MODE_LESSON);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        return intent;
    }

    /**
     * Quizzes of a category: data category/&lt;categoryId&gt;/quiz, category mode.
     */
    public static Intent getQuizListIntentWithCategoryId(int categoryId) {
        Intent intent = buildViewIntent(LearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryId), QuizListActivity.class);
        intent.putExtra(EXTRA_QUIZ_LIST_MODE, QuizListActivity.MODE_CATEGORY);
        return intent;
    }

    /**
     * Lessons of a category: data category/&lt;categoryId&gt;/lesson, category mode.
     */
    public static Intent getLessonListIntentWithCategoryId(int categoryId) {
        Intent intent = buildViewIntent(LearningContract.LessonTable.buildLessonListUriWithCategoryId(categoryId), LessonListActivity.class);
        intent.putExtra(EXTRA_LESSON_MODE, LessonListActivity.MODE_CATEGORY);
        return intent;
    }

    /**
     * Sub-categories of a category: data category?parentId=&lt;categoryId&gt;, the category also in
     * EXTRA_CATEGORY_ID. Callers add the mode and level extras.
     */
    public static Intent getCategoryListIntent(int categoryId) {
        Intent intent = buildViewIntent(LearningContract.CategoryTable.buildCategoryUriWithParentId(categoryId), CategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        return intent;
    }

    /**
     * Generated quiz detail: data quiz/&lt;quizId&gt;?userQuizId=&lt;userQuizId&gt;&amp;generatedQuiz=true,
     * the category in EXTRA_CATEGORY_ID.
     */
    public static Intent getGeneratedQuizDetailIntent(int categoryId, int quizId, int userQuizId, boolean isQuizPending) {
        Uri quizUri = LearningContract.QuizTable.makeGeneratedQuiz(LearningContract.QuizTable.buildQuizUriWithId(quizId, userQuizId));
        Intent intent = buildViewIntent(quizUri, GenericAKGeneratedQuizDetailActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        return intent;
    }

    private static Intent buildViewIntent(Uri data, Class<?> activityClass) {
        return new Intent(Intent.ACTION_VIEW, data, KTLearningApplication.getInstance(), activityClass);
    }
}
