/*
 * Shows the summary of a finished user quiz by hosting a single summary fragment, and builds the
 * intent used to navigate up from it. onCreate sets the layout, copies the launch extras into the
 * fields, then adds or reuses the fragment. The same fields later feed the parent intent, so both
 * the fragment and the up navigation describe the same quiz.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Lists the questions of a finished user quiz with their state, in a QuizSummaryOverviewFragment.
 * The quiz is given by extras, as the quiz end page sends them.
 */
public class QuizSummaryOverviewActivity extends GenericActivity {

    /**
     * These keys are read from the launch intent below. Category, list mode and lesson are also
     * written back into the parent intent, while the quiz ids and the generated flag travel in its
     * data Uri instead.
     */
    protected static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    protected static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    protected static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    protected static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    protected static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    protected static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";

    /**
     * -1 marks an id that was not supplied; a field keeps its default when the extra is missing or
     * there is no launch intent.
     */
    protected int mCategoryId = -1;
    protected int mQuizId = -1;
    protected int mUserQuizId = -1;
    protected int mLessonId = -1;
    protected int mQuizListMode = QuizListActivity.MODE_CATEGORY;
    protected boolean mIsGeneratedQuiz;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_quiz_summary_overview);
        // Must run before getAndAddFragment, because the new fragment is built from these fields;
        // reversed, it would get every id as -1.
        initArgsWithStartIntent();
        getAndAddFragment();
    }

    protected void initArgsWithStartIntent() {
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            mCategoryId = launchIntent.getIntExtra(EXTRA_CATEGORY_ID, -1);
            mQuizId = launchIntent.getIntExtra(EXTRA_QUIZ_ID, -1);
            mUserQuizId = launchIntent.getIntExtra(EXTRA_USER_QUIZ_ID, -1);
            mIsGeneratedQuiz = launchIntent.getBooleanExtra(EXTRA_IS_GENERATED_QUIZ, false);
            mQuizListMode = launchIntent.getIntExtra(EXTRA_QUIZ_LIST_MODE, QuizListActivity.MODE_CATEGORY);
            mLessonId = launchIntent.getIntExtra(EXTRA_LESSON_ID, -1);
        }
    }

    /**
     * A fragment already restored by the fragment manager is reused.
     */
    protected QuizSummaryOverviewFragment getAndAddFragment() {
        // After a configuration change the fragment manager restores the fragment under this tag.
        // Reusing it avoids stacking a second copy into the container.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(QuizSummaryOverviewFragment.TAG);
        if (fragment == null) {
            QuizSummaryOverviewFragment overviewFragment = QuizSummaryOverviewFragment.newInstance(mCategoryId, mQuizId,
                    mUserQuizId, mQuizListMode, mIsGeneratedQuiz);
            // The lesson id is not an argument of newInstance, so it is handed over through this
            // setter before the transaction commits.
            overviewFragment.setLessonId(mLessonId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.additionnalContent, overviewFragment, QuizSummaryOverviewFragment.TAG)
                    .commit();
            fragment = overviewFragment;
        }
        return (QuizSummaryOverviewFragment) fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The home item is reported as handled even when up navigation is disabled, so the
        // superclass never receives it.
        if (item.getItemId() == android.R.id.home) {
            if (mIsHomeAsUpEnabled) {
                navigateUp();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The parent is the detail of the same user quiz, as QuizDetailActivity reads it.
     */
    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        // The quiz id and the user quiz id are combined into one Uri. For a generated quiz that
        // Uri is then marked through makeGeneratedQuiz, so the parent can tell the two kinds of
        // quiz apart.
        Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(mQuizId, mUserQuizId);
        if (mIsGeneratedQuiz) {
            quizUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
        }
        parentIntent.setData(quizUri);
        parentIntent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
        parentIntent.putExtra(EXTRA_QUIZ_LIST_MODE, mQuizListMode);
        parentIntent.putExtra(EXTRA_LESSON_ID, mLessonId);
        return parentIntent;
    }
}
