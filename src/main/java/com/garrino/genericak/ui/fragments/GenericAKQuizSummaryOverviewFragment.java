/*
 * Lists the questions of a finished quiz in a RecyclerView and opens a detail screen for a chosen
 * question. Both factories write the same base-class arguments; the longer one adds a generated
 * type ordinal and a level. onCreate reads these back only after super.onCreate, and only when
 * mIsGeneratedQuiz is true. launchQuizSummaryDetailWithQuestionId forwards them and marks the quiz
 * Uri as generated.
 */
package com.garrino.genericak.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.adapters.GenericAKQuestionSummaryRecyclerAdapter;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.QuizSummaryOverviewFragment;

public class GenericAKQuizSummaryOverviewFragment extends QuizSummaryOverviewFragment {

    /**
     * Both fields stay unset for non-generated quizzes; levelQuiz is -1 when a generated quiz has
     * no level argument.
     */
    protected int levelQuiz;
    protected QuizDataType.QuizGenType typeGeneratedQuiz;

    public static GenericAKQuizSummaryOverviewFragment newInstance(int categoryId, int quizId, int userQuizId, int quizListMode, boolean isGeneratedQuiz) {

        GenericAKQuizSummaryOverviewFragment frag = new GenericAKQuizSummaryOverviewFragment();
        Bundle b = new Bundle();
        addDefaultExtra(categoryId, quizId, userQuizId, quizListMode, isGeneratedQuiz, b);

        frag.setArguments(b);
        return frag;
    }

    /**
     * typeGeneratedQuiz is a QuizGenType ordinal, as sent by
     * GenericAKQuizEndFragment.addExtraIntentHistory.
     */
    public static GenericAKQuizSummaryOverviewFragment newInstance(int categoryId, int quizId, int userQuizId, int quizListMode, boolean isGeneratedQuiz, int levelQuiz, int typeGeneratedQuiz) {

        GenericAKQuizSummaryOverviewFragment frag = new GenericAKQuizSummaryOverviewFragment();

        Bundle b = new Bundle();
        addDefaultExtra(categoryId, quizId, userQuizId, quizListMode, isGeneratedQuiz, b);

        b.putInt("EXTRA_QUIZ_GENERATED_TYPE",typeGeneratedQuiz);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID",levelQuiz);
        frag.setArguments(b);
        return frag;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args!= null && mIsGeneratedQuiz){
            // A missing type falls back to MEGA's ordinal. An ordinal outside values() throws
            // ArrayIndexOutOfBoundsException.
            typeGeneratedQuiz = QuizDataType.QuizGenType.values()[(args.getInt("EXTRA_QUIZ_GENERATED_TYPE",
                    QuizDataType.QuizGenType.MEGA.ordinal()))];
            levelQuiz = args.getInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID", -1);
        }
    }

    /**
     * The keys match those used by GenericAKQuizEndFragment, so both fragments share one argument
     * layout.
     */
    private static void addDefaultExtra(int categoryId, int quizId, int userQuizId, int quizListMode, boolean isGeneratedQuiz, Bundle b) {
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
        b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", quizListMode);
    }




    @Override
    protected void bindView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives the activity and this fragment.
        mAdapter = new GenericAKQuestionSummaryRecyclerAdapter(getActivity(), this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void launchQuizSummaryDetailWithQuestionId(int questionId) {

        // The detail screen opens only while attached.
        if (getActivity() != null && !isDetached()) {
            Intent quizSummaryDetailIntent = new Intent(getActivity(), KTLearningApplication.getInstance().getQuizSummaryDetailActivityClass());
            // The Uri is built from the quiz and user-quiz ids. For generated quizzes it is
            // replaced by makeGeneratedQuiz's result before setData, and the type ordinal and
            // level are added.
            Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(mQuizId, mUserQuizId);
            quizSummaryDetailIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", mCategoryId);
            quizSummaryDetailIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", questionId);
            quizSummaryDetailIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mQuizListMode);
            quizSummaryDetailIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", mLessonId);
            if(mIsGeneratedQuiz){
                quizUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
                quizSummaryDetailIntent.putExtra("EXTRA_QUIZ_GENERATED_TYPE",typeGeneratedQuiz.ordinal());
                quizSummaryDetailIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID",levelQuiz);
            }
            quizSummaryDetailIntent.setData(quizUri);
            startActivity(quizSummaryDetailIntent);
        }
    }
}
