package com.cyvivik.feedget.learning.ui.access;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListFromLessonCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.garrino.genericak.ui.activities.learning.GenericAKGeneratedQuizDetailActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;

/**
 * Quiz access from a quiz list cursor (QuizListCursorLoader.PROJ_LIST columns; the generated and
 * lesson lists have the same positions from 0 to 12). A started quiz that is not finished is
 * continued with its user quiz, any other one opens on a new user quiz.
 */
public class QuizListAccessDelegate extends QuizAccessAbstractDelegate {

    protected static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    protected static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    protected static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    protected static final String EXTRA_IS_CATEGORY_WITH_EXPLANATION = "com.cyvivik.feedget.learning.EXTRA_IS_CATEGORY_WITH_EXPLANATION";

    protected boolean mIsGeneratedQuiz;
    protected int mCategoryId;
    protected int mQuizListMode;
    protected boolean mIsCategoryWithExplanation;
    protected int mLessonId;

    public QuizListAccessDelegate(Fragment fragment, boolean isGeneratedQuiz, int categoryId, int quizListMode,
                                  boolean isCategoryWithExplanation, int lessonId) {
        super(fragment);
        mIsGeneratedQuiz = isGeneratedQuiz;
        mCategoryId = categoryId;
        mQuizListMode = quizListMode;
        mIsCategoryWithExplanation = isCategoryWithExplanation;
        mLessonId = lessonId;
    }

    /**
     * The category's explanation flag as its loader found it, put in the intents built next.
     */
    public void setCategoryWithExplanation(boolean isCategoryWithExplanation) {
        mIsCategoryWithExplanation = isCategoryWithExplanation;
    }

    /**
     * A user quiz exists for the row and has no end time.
     */
    public boolean isQuizPending(Cursor cursor) {
        return getUserQuizId(cursor) != -1 && cursor.getLong(QuizListCursorLoader.PROJ_LIST.END_TIME) == 0;
    }

    /**
     * Pending and already started: restarting it would lose answers.
     */
    @Override
    protected boolean isQuizStartedAndNotFinished(Cursor cursor) {
        return isQuizPending(cursor) && cursor.getLong(QuizListCursorLoader.PROJ_LIST.START_TIME) > 0;
    }

    /**
     * -1 when the row has no user quiz.
     */
    protected int getUserQuizId(Cursor cursor) {
        int column = QuizListCursorLoader.PROJ_LIST.USER_QUIZ_ID;
        return cursor.isNull(column) ? -1 : cursor.getInt(column);
    }

    @Override
    protected Intent getNewQuizDetailIntent(Cursor cursor) {
        return getQuizDetailIntent(cursor.getInt(QuizListCursorLoader.PROJ_LIST.ID), -1, false);
    }

    @Override
    protected Intent getQuizDetailIntent(Cursor cursor, int quizId) {
        return getQuizDetailIntent(quizId, getUserQuizId(cursor), isQuizPending(cursor));
    }

    /**
     * The user quiz id goes in the uri only for a pending quiz; without it the detail screen asks
     * the quiz service for a new user quiz.
     */
    @Override
    public Intent getQuizDetailIntent(int quizId, int userQuizId, boolean isQuizPending) {
        Uri quizUri = isQuizPending && userQuizId != -1
                ? LearningContract.QuizTable.buildQuizUriWithId(quizId, userQuizId)
                : LearningContract.QuizTable.buildQuizUriWithId(quizId);
        Class<?> detailActivityClass = GenericAKQuizDetailActivity.class;
        if (mIsGeneratedQuiz) {
            quizUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
            detailActivityClass = GenericAKGeneratedQuizDetailActivity.class;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, quizUri, KTLearningApplication.getInstance(), detailActivityClass);
        intent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
        intent.putExtra(EXTRA_QUIZ_LIST_MODE, mQuizListMode);
        intent.putExtra(EXTRA_LESSON_ID, mLessonId);
        intent.putExtra(EXTRA_IS_CATEGORY_WITH_EXPLANATION, mIsCategoryWithExplanation);
        return intent;
    }

    @Override
    public ContentAccessBundleObject createContentAccessBundleObjectForQuiz(Cursor cursor) {
        String classId;
        Bundle params;
        if (mIsGeneratedQuiz) {
            classId = Quiz.CLASS_ID_GENERATED;
            params = GeneratedQuizListCursorLoader.getContentAccesBundleFromCursor(classId, cursor);
        } else {
            classId = Quiz.class.getSimpleName();
            params = QuizListFromLessonCursorLoader.getContentAccesBundleFromCursor(classId, cursor);
        }
        return new ContentAccessBundleObject(classId, params);
    }
}
