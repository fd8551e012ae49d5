package com.cyvivik.feedget.learning.ui.adapter;

import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.GenericFragment;
import com.cyvivik.feedget.learning.ui.QuestionFragment;
import com.cyvivik.feedget.learning.ui.QuizEndFragment;

import java.util.List;

/**
 * {@link GenericFragment} adapter for the questions of a quiz.
 */
public class QuestionCursorAdapter extends FixedFragmentStatePagerAdapter {
    
    /*** FIELDS ***/
    
    /** Parent's quiz configuration */
    protected final QuizConfiguration mQuizConfiguration;
    
    /** Parent category ID */
    protected final int mCategoryId;
    
    /** is associated quiz a generated quiz */
    protected final boolean mIsGeneratedQuiz;

    /** associated quiz list mode */
    protected final int mQuizListMode;
    
    /** associated quiz ID */
    protected int mQuizId;
    
    /** associated user quiz ID */
    protected int mUserQuizId;
    
    /** parent lesson ID */
    protected int mLessonId;
    
    /** current question list */
    protected List<Question> mQuestions;

    /** Instantiated fragments by position */
    protected Fragment[] mFragments;
    
    /***  OVERRIDDEN  ***/

    /**
     * Methode appellée par les adapters slidingtab (viewpager) pour récupérer un objet Question à partir de sa position.
     * A partir de cet objet, on va pouvoir afficher dans le fragment une question à l'utilisateur.
     * @param position
     * @return
     */
    @Override
    public Fragment getItem(int position) {
        
        // Position rule with 5 questions: pages 0–4 are questions, page 5 is the end page, and
        // anything else gets an empty question page.
        final GenericFragment fragment;

        if (mQuestions != null && position >= 0 && position < mQuestions.size()){
            final Question question = mQuestions.get(position);
            final int itemId = question.getId();

            fragment = QuestionFragment.newInstance(mCategoryId, mQuizId, mIsGeneratedQuiz, mUserQuizId, itemId, mQuizConfiguration);
        } else if (position == mQuestions.size()) {
            fragment = QuizEndFragment.newInstance(mCategoryId, mIsGeneratedQuiz, mQuizId, mUserQuizId, mQuizListMode, mQuizConfiguration);
            // The last question is the quiz end fragment - mLessonId is needed
            ((QuizEndFragment) fragment).setLessonId(mLessonId);

        } else {
            // Empty item
            fragment = QuestionFragment.newInstance(mCategoryId, mQuizId, mIsGeneratedQuiz, mUserQuizId, -1, mQuizConfiguration);
        }
        return fragment;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);

        // Fragments are cached by position so getFragment can reach a live page. The array has one
        // slot beyond the questions for the end page.
        mFragments[position] = f;

        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // The slot is cleared when the pager releases the page, so getFragment returns null for
        // it.
        if (mFragments != null && position < mFragments.length) {
            mFragments[position] = null;
        }
    }

    /***  PUBLIC UTILS  ***/
    
    /**
     * Return the question ID at the given position, or -1.
     * @param position
     * @return
     */
    public int getItemId(int position){
        // The end page and out-of-range positions yield -1.
        int itemId = -1;
        if (mQuestions != null && position >= 0 && position < mQuestions.size()){
            final Question question = mQuestions.get(position);
            itemId = question.getId();
        }
        return itemId;
    }

    /**
     * Set question list.
     * @param questions
     */
    public void setQuestions(final List<Question> questions) {
        this.mQuestions = questions;

        // The override below resizes the fragment cache before the pager refreshes.
        notifyDataSetChanged();
    }
    
    /***  SETTER  ***/
    
    public void setQuizId(final int quizId) {
        this.mQuizId = quizId;
    }
    
    public void setUserQuizId(final int userQuizId) {
        this.mUserQuizId = userQuizId;
    }
    
    public void setLessonId(final int lessonId) {
        this.mLessonId = lessonId;
    }
    
    /***  GETTER  ***/
    
    /**
     * Return the number of pages: the questions, plus an end page when the quiz is not read-only.
     * @return The number of pages.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mQuestions != null) {
            // The end page exists only with a configuration that is not read-only. 5 questions
            // give 6 pages, or 5 when read-only.
            final boolean hasEndQuiz = (mQuizConfiguration != null) && (!mQuizConfiguration.isReadOnly());
            count = mQuestions.size() + (hasEndQuiz ? 1 : 0);
        }
        return  count;
    }

    /***  OVERRIDES  ***/

    @Override
    public void notifyDataSetChanged() {
        // create or recreate table regarding data
        if (mQuestions != null){
            // The cache always has questions + 1 slots, whatever the read-only setting. It is
            // reallocated only when the size changes, so a same-size update keeps the cached
            // fragments.
            if (mFragments == null || mQuestions.size() + 1 != mFragments.length){
                mFragments = new Fragment[mQuestions.size() + 1];
            }
        } else {
            mFragments = null;
        }

        // The cache must be sized before super triggers new instantiateItem calls.
        super.notifyDataSetChanged();
    }

    public Fragment getFragment(int ordinal) {
        // Returns null when there is no cache, when the slot is beyond it, or when that page is
        // not instantiated.
        return (mFragments != null && mFragments.length > ordinal) ? mFragments[ordinal] : null;
    }

    /***  CONSTRUCTORS  ***/
    
    /**
     * Constructor
     * @param fm
     * @param quizConfiguration
     */
    public QuestionCursorAdapter(final FragmentManager fm, 
                                 final QuizConfiguration quizConfiguration, 
                                 final int categoryId,
                                 final int quizListMode,
                                 final boolean isGeneratedQuiz) {
        super(fm);
        mQuizConfiguration = quizConfiguration;
        mCategoryId        = categoryId;
        mIsGeneratedQuiz   = isGeneratedQuiz;
        mQuizListMode      = quizListMode;
    }
}
