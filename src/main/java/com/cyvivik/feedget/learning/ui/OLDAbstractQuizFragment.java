/*
 * Base for quiz lists that runs two loaders: one for the quiz rows and one that checks whether the
 * category has an explanation. onCreate reads the arguments and then builds the access delegate,
 * which also takes part in saving instance state. refreshUI runs on each start and restarts both
 * loaders. onLoadFinished sends quiz rows to displayQuizList through dispatchQuizListData and
 * stores the explanation flag, and onStop destroys both loaders through dispatchDestroyLoader.
 * Subclasses supply the delegate, the display and the item click handling.
 */
package com.cyvivik.feedget.learning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.cyvivik.feedget.learning.loaders.CategoryIdExplanationCursorLoader;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizLevelListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListFromLessonCursorLoader;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.utils.Utils;

public abstract class OLDAbstractQuizFragment<QLAD extends QuizListAccessDelegate> extends OLDAbstractListingFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = OLDAbstractQuizFragment.class.getSimpleName();

    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_LEVEL_ID = "com.cyvivik.feedget.learning.EXTRA_LEVEL_ID";
    public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";

    public static final int LOADER_QUIZ_LIST_ID = 1306141317;
    protected static final int LOADER_CATEGORY_ID_EXPLANATION = 1504231455;

    /**
     * These defaults hold only without arguments; with a bundle, a missing category or lesson
     * falls back to -1 and a missing mode to 1.
     */
    protected int mCategoryId = 0;
    protected int mLevelId=-1;
    protected int mLessonId = 0;
    protected boolean mIsGeneratedQuiz = false;
    protected int mQuizListMode = -1;


    protected QLAD mQuizAccessDelegate;
    /**
     * True only after the explanation loader returned at least one row, and set back to false when
     * that loader resets.
     */
    protected boolean mIsCategoryWithExplanation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            mQuizListMode = b.getInt(EXTRA_QUIZ_LIST_MODE, 1);
            mCategoryId = b.getInt(EXTRA_CATEGORY_ID, -1);
            mLevelId=b.getInt(EXTRA_LEVEL_ID,-1);
            mLessonId = b.getInt(EXTRA_LESSON_ID, -1);
            mIsGeneratedQuiz = b.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        }

        // The delegate is built after the arguments are read, so the subclass factory can use
        // them. It must not return null, because onCreate and onSaveInstanceState call it
        // directly.
        mQuizAccessDelegate = buildQuizAccessDelegate();
        mQuizAccessDelegate.onCreate(savedInstanceState);
    }

    protected abstract QLAD buildQuizAccessDelegate();

    @Override
    protected void refreshUI() {
        Utils.restartLoader(this, LOADER_QUIZ_LIST_ID, null, this);
        // The explanation loader gets the category through its bundle, which onCreateLoader reads
        // back.
        Bundle extraCategoryIdExplanation = new Bundle();
        extraCategoryIdExplanation.putInt(EXTRA_CATEGORY_ID, mCategoryId);
        Utils.restartLoader(this, LOADER_CATEGORY_ID_EXPLANATION, extraCategoryIdExplanation, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader cl = null;

        // Quiz source by priority: mode 3 lists by level and mode 2 by lesson. Otherwise the list
        // is by category and level, or the generated list when the generated flag is set, so mode
        // 1 with the flag set gives GeneratedQuizListCursorLoader.
        switch (id) {
            case LOADER_QUIZ_LIST_ID:
                setActivityRefreshingState(true);
                // Mode 3 lists quizzes by level, mode 2 by lesson
                cl = mQuizListMode== 3?
                        new QuizLevelListCursorLoader(getActivity(), mLevelId):
                        mQuizListMode== 2?
                        new QuizListFromLessonCursorLoader(getActivity(), mLessonId, mLevelId):
                        !mIsGeneratedQuiz?
                                new QuizListCursorLoader(getActivity(), mCategoryId, mLevelId):
                                new GeneratedQuizListCursorLoader(getActivity());
                break;
            case LOADER_CATEGORY_ID_EXPLANATION:
                // Relies on the bundle that refreshUI passes; a null bundle here would throw
                // NullPointerException.
                int categoryId = bundle.getInt(EXTRA_CATEGORY_ID);
                cl = new CategoryIdExplanationCursorLoader(getActivity(), categoryId);
                break;
        }

        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADER_QUIZ_LIST_ID:
                setActivityRefreshingState(false);
                // A null or empty cursor clears the refreshing state but leaves the shown list
                // untouched.
                if (cursor != null && cursor.moveToFirst()) {
                    dispatchQuizListData(cursor);
                }
                break;
            case LOADER_CATEGORY_ID_EXPLANATION:
                // moveToFirst is true only when the cursor has at least one row.
                mIsCategoryWithExplanation = (cursor != null && cursor.moveToFirst());
                break;
        }
    }

    /**
     * Hook between loading and display that subclasses can override to act on the cursor first.
     */
    protected void dispatchQuizListData(Cursor cursor) {
        displayQuizList(cursor);
    }

    protected abstract void displayQuizList(Cursor cursor);

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
            case LOADER_QUIZ_LIST_ID:
                setActivityRefreshingState(false);
                // Passes null so the subclass stops using the cursor being released.
                displayQuizList(null);
                break;
            case LOADER_CATEGORY_ID_EXPLANATION:
                mIsCategoryWithExplanation = false;
                break;
        }
    }

    protected abstract void onQuizItemClicked(Cursor cursor, int position);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The delegate's state is written into the same bundle before the superclass saves its
        // own.
        mQuizAccessDelegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        dispatchDestroyLoader();
        super.onStop();
    }

    /**
     * Overridable so that subclasses can destroy extra loaders on stop.
     */
    protected void dispatchDestroyLoader() {
        Utils.destroyLoader(this, LOADER_QUIZ_LIST_ID);
        Utils.destroyLoader(this, LOADER_CATEGORY_ID_EXPLANATION);
    }
}
