/*
 * Builds the quiz pager's pages from the superclass's question list: one question fragment per
 * question, then a quiz end fragment right after the last question. The generated quiz type and
 * level kept here reach only the end fragment. The question fragments get the category, the quiz
 * ids and the configuration held by QuestionCursorAdapter.
 */
package com.garrino.genericak.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.ui.fragments.GenericAKQuestionFragment;
import com.garrino.genericak.ui.fragments.GenericAKQuizEndFragment;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.GenericFragment;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;

public class GenericAKQuestionCursorAdapter extends QuestionCursorAdapter {

    protected final QuizDataType.QuizGenType generatedQuizType;
    private final int levelQuiz;

    public GenericAKQuestionCursorAdapter(FragmentManager fm,
                                          QuizConfiguration quizConfiguration, int categoryId, int mode,
                                          boolean isGeneratedQuiz, QuizDataType.QuizGenType typeGeneratedQuiz, int levelQuiz) {
        super(fm, quizConfiguration, categoryId, mode, isGeneratedQuiz);

        generatedQuizType = typeGeneratedQuiz;
        this.levelQuiz = levelQuiz;
    }

    public GenericAKQuestionCursorAdapter(FragmentManager supportFragmentManager, QuizConfiguration quizConfiguration, int categoryId, int mode, boolean mIsGeneratedQuiz, QuizDataType.QuizGenType typeGeneratedQuiz) {
        // Without a level argument, the level passed on is -1.
        this(supportFragmentManager, quizConfiguration, categoryId, mode, mIsGeneratedQuiz, typeGeneratedQuiz, -1);
    }

    @Override
    public Fragment getItem(int position) {
        GenericFragment item;


        if (mQuestions != null && position >= 0 && position < mQuestions.size()) {
            Question question = mQuestions.get(position);
            int itemId = question.getId();

            item = GenericAKQuestionFragment.newInstance(mCategoryId, mQuizId, mIsGeneratedQuiz, mUserQuizId, itemId, mQuizConfiguration);
        } else if (position == mQuestions.size()) {
            GenericAKQuizEndFragment endFragment = buildQuizEndFragment();
            item = endFragment;
            // The lesson id is set here on whatever buildQuizEndFragment returns, so an override
            // of that method need not set it.
            endFragment.setLessonId(mLessonId);
        } else {
            // Any other position gets a question fragment with item id -1.
            item = GenericAKQuestionFragment.newInstance(mCategoryId, mQuizId, mIsGeneratedQuiz, mUserQuizId, -1, mQuizConfiguration);
        }

        return item;
    }


    protected GenericAKQuizEndFragment buildQuizEndFragment() {
        GenericAKQuizEndFragment result;

        result = GenericAKQuizEndFragment.newInstance(mCategoryId, mIsGeneratedQuiz, mQuizId, mUserQuizId, mQuizListMode, mQuizConfiguration, generatedQuizType, levelQuiz);

        return result;
    }
}
