/*
 * Lists quizzes in a vertical RecyclerView backed by a cursor and routes a tapped quiz through a
 * QuizListAccessDelegate. newInstance stores the generated flag, list mode, category, lesson and
 * level ids in the arguments, and buildQuizAccessDelegate hands the inherited copies of these
 * values to the delegate. bindView builds the adapter, sets up the RecyclerView and attaches the
 * adapter, after which displayQuizList can swap cursors into it. A click positions the adapter's
 * cursor on the tapped row, lets the delegate prepare its intent, and then either opens the quiz
 * directly or first requests content access.
 */
package com.cyvivik.feedget.learning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.ui.adapter.GenericRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.OLDQuizCursorViewHolder;

public class OLDQuizRecyclerFragment extends OLDAbstractQuizFragment<QuizListAccessDelegate> implements ViewHolderListener, AdapterListener {

    public static final String TAG = OLDQuizRecyclerFragment.class.getSimpleName();
    protected RecyclerView mRecyclerView;
    protected GenericRecyclerAdapter mAdapter;


    /**
     * Uses list mode 1 and leaves the lesson and level ids at -1.
     */
    public static OLDQuizRecyclerFragment newInstance(final boolean isGeneratedQuiz, final int categoryId) {
        return newInstance(isGeneratedQuiz,categoryId, 1);
    }

    public static OLDQuizRecyclerFragment newInstance(final boolean isGeneratedQuiz, final int categoryId, final int mode) {
        return newInstance(isGeneratedQuiz, categoryId, -1,-1, mode);
    }

    public static OLDQuizRecyclerFragment newInstance(final boolean isGeneratedQuiz, final int categoryId, final int lessonId, final int levelId, final int mode) {
        OLDQuizRecyclerFragment frag = new OLDQuizRecyclerFragment();
        Bundle b = new Bundle();
        b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mode);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", lessonId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID",levelId);
        frag.setArguments(b);
        return frag;
    }

    @Override
    protected QuizListAccessDelegate buildQuizAccessDelegate(){
        return new QuizListAccessDelegate(this,mIsGeneratedQuiz,mCategoryId,mQuizListMode,mIsCategoryWithExplanation,mLessonId);
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_quiz_recycler;
    }


    @Override
    protected void bindView(final View view) {
        // The adapter is created before initRecycleView so it exists once the RecyclerView is
        // configured; subclasses may override either step.
        mAdapter = buildAdapter();
        initRecycleView(view);
        mRecyclerView.setAdapter(mAdapter);

    }

    protected void initRecycleView(final View view){
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setHasFixedSize(true);
    }

    protected RecyclerView.LayoutManager getLayoutManager(){
        return new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
    }

    @Override
    protected void displayQuizList(Cursor cursor){
        // A cursor delivered before bindView has built the adapter is ignored.
        if(mAdapter != null){
            mAdapter.swapCursor(cursor);
        }

    }

    protected GenericRecyclerAdapter buildAdapter(){
        return  new GenericRecyclerAdapter(getActivity(), this,this);
    }

    public GenericRecyclerAdapter getAdapter(){
        return mAdapter;
    }

    @Override
    public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Each holder receives the generated-quiz flag and list mode as they stand when the holder
        // is created.
        Bundle data = new Bundle();
        data.putBoolean(OLDQuizCursorViewHolder.BUNDLE_GENERATED_QUIZ, mIsGeneratedQuiz);
        data.putInt(OLDQuizCursorViewHolder.BUNDLE_MODE_QUIZ, mQuizListMode);
        return new OLDQuizCursorViewHolder(inflater.inflate(R.layout.item_generic, parent, false), data, this);
    }

    @Override
    public void onClickViewHolder(final int position) {

        if (mAdapter != null) {

            Cursor cursor = mAdapter.getCursor();
            if(cursor != null && cursor.moveToPosition(position)) {

                // The quiz id comes from the adapter's item id for the position, narrowed from
                // long to int, not from a cursor column; the cursor has already been moved to the
                // tapped row for onQuizItemClicked.
                int quizId = (int)mAdapter.getItemId(position);
                onQuizItemClicked(cursor,quizId);
            }

        }
    }




    @Override
    protected void  onQuizItemClicked(Cursor cursor,int quizId){
        // The delegate prepares its intent from the tapped row before either branch runs; without
        // content access managing the quiz opens at once, otherwise a ContentAccessBundleObject
        // built from the same row goes to requestContentAccess.
        mQuizAccessDelegate.prepareIntentRestartOrContinue(cursor,quizId);
        if (!needContentAccessManaging()) {
            accessItemClick();
        }else{
            ContentAccessBundleObject contentObject = mQuizAccessDelegate.createContentAccessBundleObjectForQuiz(cursor);
            requestContentAccess(contentObject);
        }
    }



    @Override
    protected void accessItemClick(){
        // Calls the delegate's no-argument accessItemClick, whereas QuizEndFragment passes true.
        mQuizAccessDelegate.accessItemClick();
    }
}
