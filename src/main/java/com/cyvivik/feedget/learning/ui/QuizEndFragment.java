/*
 * Shows the end-of-quiz screen: a result image and mark, a button to the quiz summary screen and,
 * when the QuizConfiguration allows it, a button that starts the next quiz. The quiz, user quiz,
 * category, mode and configuration arrive as arguments and are checked in onCreate before a
 * QuizEndAccessDelegate is built from them. onStart starts two cursor loaders, one for the next
 * quiz and one telling whether the category has explanations; their results set mNextQuizCursor
 * and the delegate's explanation flag, and onStop destroys the next-quiz loader again.
 * displayCalculatingMark and displayResult switch a ViewAnimator between its calculating and
 * result children, and a tap on the next button hands the loaded next-quiz row to the delegate.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizMarkEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.CategoryIdExplanationCursorLoader;
import com.cyvivik.feedget.learning.loaders.NextGeneratedQuizCursorLoader;
import com.cyvivik.feedget.learning.loaders.NextQuizCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.access.QuizAccessAbstractDelegate;
import com.cyvivik.feedget.learning.ui.access.QuizEndAccessDelegate;
import com.cyvivik.feedget.learning.utils.Utils;

public class QuizEndFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<Cursor> ,View.OnClickListener {

    public static final String TAG = QuizEndFragment.class.getSimpleName();
    protected static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    protected static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    protected static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    protected static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    protected static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    protected static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    protected static final String EXTRA_QUIZ_CONFIGURATION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION";

    /**
     * Distinct ids let onCreateLoader, onLoadFinished and onLoaderReset tell the two loaders
     * apart.
     */
    protected static final int LOADER_NEXT_QUIZ_ID = 1401231038;
    protected static final int LOADER_CATEGORY_ID_EXPLANATION = 1504231528;

    protected ViewAnimator mViewAnimator;
    protected ImageView mImageView;
    protected TextView mRate;
    protected Button mHistoryBt;
    protected Button mNextBt;

    /**
     * -1 marks an id that was not given; onCreate rejects a missing quiz id or user quiz id.
     */
    protected int mCategoryId = -1;
    protected int mLessonId = -1;
    protected int mQuizId = -1;
    protected int mUserQuizId = -1;
    protected boolean mIsGeneratedQuiz;
    protected boolean mIsCategoryWithExplanation;
    protected int mQuizListMode;
    /**
     * Holds the next-quiz row while its loader is alive; it is set in onNextQuizLoaded and cleared
     * in onNextQuizReset.
     */
    protected Cursor mNextQuizCursor;
    protected QuizConfiguration mQuizConfiguration;

    protected QuizAccessAbstractDelegate mQuizAccessDelegate;

    /**
     * No lesson id is stored here; setLessonId adds it to the arguments afterwards.
     */
    public static QuizEndFragment newInstance(int categoryId, boolean isGeneratedQuiz, int quizId, int userQuizId, int mode,QuizConfiguration quizConfiguration){
        QuizEndFragment f = new QuizEndFragment();

        Bundle b = new Bundle();
        b.putInt(EXTRA_CATEGORY_ID,categoryId);
        b.putInt(EXTRA_QUIZ_ID,quizId);
        b.putInt(EXTRA_USER_QUIZ_ID,userQuizId);
        b.putBoolean(EXTRA_IS_GENERATED_QUIZ,isGeneratedQuiz);
        b.putInt(EXTRA_QUIZ_LIST_MODE,mode);
        b.putParcelable(EXTRA_QUIZ_CONFIGURATION,quizConfiguration);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null) {
            mCategoryId = args.getInt(EXTRA_CATEGORY_ID,-1);
            mQuizListMode = args.getInt(EXTRA_QUIZ_LIST_MODE, -1);
            mQuizId = args.getInt(EXTRA_QUIZ_ID, -1);
            mUserQuizId = args.getInt(EXTRA_USER_QUIZ_ID, -1);
            mIsGeneratedQuiz = args.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
            mQuizConfiguration = args.getParcelable(EXTRA_QUIZ_CONFIGURATION);
            // A lesson id of -1 in the arguments leaves mLessonId as it is, so an id already set
            // through setLessonId is not overwritten.
            int lessonId = args.getInt(EXTRA_LESSON_ID,-1);
            if(lessonId != -1){
                mLessonId = lessonId;
            }
        }
        // With no arguments at all, mQuizListMode stays 0 and passes this check, but mQuizId is
        // still -1, so the next check throws.
        if(mQuizListMode == -1){
            throw new IllegalArgumentException("This fragment must be given a user quiz list mode as an argument ("+EXTRA_QUIZ_LIST_MODE+")");
        }
        if( mQuizId == -1){
            throw new IllegalArgumentException("This fragment must be given a quiz id as an argument ("+EXTRA_QUIZ_ID+")");
        }
        if( mUserQuizId == -1){
            throw new IllegalArgumentException("This fragment must be given a user quiz id as an argument ("+EXTRA_USER_QUIZ_ID+")");
        }
        if( mQuizConfiguration == null){
            throw new IllegalArgumentException("This fragment must be given a QuizConfiguration as an argument ("+EXTRA_QUIZ_CONFIGURATION+")");
        }
        // The delegate is built after validation, while mIsCategoryWithExplanation is still false;
        // onLoadFinished passes it the loader's result.
        initQuizAccessDelegate();
        mQuizAccessDelegate.onCreate(savedInstanceState);
    }

    protected void initQuizAccessDelegate(){
         mQuizAccessDelegate = new QuizEndAccessDelegate(this,mIsGeneratedQuiz,mCategoryId,mQuizListMode,mIsCategoryWithExplanation);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View v = inflater.inflate(getContentLayoutId(), container, false);
        bindView(v);

        return v;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_quiz_end;
    }

    @Override
    protected void bindView(final View view) {
        mViewAnimator = (ViewAnimator) view.findViewById(R.id.quiz_end_animator);
        mImageView = (ImageView) view.findViewById(R.id.result_image);
        mRate = (TextView) view.findViewById(R.id.rate);
        mHistoryBt = (Button) view.findViewById(R.id.history_bt);
        // The history button is optional in the layout and is only wired when present.
        if(mHistoryBt != null){
            mHistoryBt.setOnClickListener(this);
        }

        mNextBt = (Button) view.findViewById(R.id.next_bt);
        // A configuration that enables the next-quiz button requires the layout to contain one;
        // the button is clickable only in list mode 1 and hidden in every other case, and
        // onNextQuizLoaded shows it once a next quiz is found.
        if(mNextBt == null && mQuizConfiguration.isNextQuizButtonEnabled() ){
            throw new IllegalStateException("You have asked for next quiz access from end quiz but your fragment does not have a next boutton !");
        }
        if(mNextBt != null){
            if(mQuizConfiguration.isNextQuizButtonEnabled() && mQuizListMode == 1) {
                mNextBt.setOnClickListener(this);
            }else{
                mNextBt.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Both loaders are restarted on each start; the next-quiz one is skipped when the
        // configuration disables the button.
        if(mQuizConfiguration.isNextQuizButtonEnabled()) {
            loadNextQuiz();
        }
        loadCategoryIdExplanation();
    }



    public void setLessonId(final int lessonId){
        this.mLessonId = lessonId;
        // Writing the id into the arguments keeps it for a later onCreate, which reads
        // EXTRA_LESSON_ID back.
        Bundle args = getArguments();
        if(args != null){
            args.putInt(EXTRA_LESSON_ID, lessonId);
        }
    }


    protected void loadNextQuiz(){
        // For example, mode 2 or a quiz id of -1 starts no loader, so the next button stays
        // hidden.
        if(mQuizConfiguration.isNextQuizButtonEnabled() && this.mQuizId > -1 && mQuizListMode == 1) {
            Utils.restartLoader(this, LOADER_NEXT_QUIZ_ID, null, this);
        }
    }

    private void loadCategoryIdExplanation() {
        // The category id travels in this bundle and onCreateLoader reads it back, while the
        // next-quiz loader gets a null bundle and uses fields instead.
        Bundle categoryIdExplanationBundle = new Bundle();
        categoryIdExplanationBundle.putInt(EXTRA_CATEGORY_ID, mCategoryId);
        Utils.restartLoader(this,LOADER_CATEGORY_ID_EXPLANATION,categoryIdExplanationBundle,this);
    }

    public void displayResult(Quiz quiz) {

        // All updates are skipped when the fragment has no activity or is detached, since
        // getString needs an attached fragment.
        if(getActivity() != null && !isDetached()) {

            // Child 1 is the calculating view shown by displayCalculatingMark; going back to child
            // 0 reveals the result.
            if (mViewAnimator != null && mViewAnimator.getDisplayedChild() == 1) {
                mViewAnimator.showPrevious();
            }

            QuizMarkEngine markEngine = KTLearningApplication.getInstance().getQuizMarkEngine();
            // The maximum mark is truncated to int for display, and the good image is used when
            // the current mark reaches the pass mark, so a mark of 7 with a pass mark of 7 counts
            // as passed.
            int rateMax = (int) markEngine.calculateMaximumQuestionMark(quiz);

            if (mImageView != null) {
                mImageView.setImageResource(quiz.getCurrentMark() >= quiz.getPassMark() ? R.drawable.ic_result_good : R.drawable.ic_result_bad);
            }

            if (mRate != null) {
                mRate.setText(getString(R.string.rate,(int) quiz.getCurrentMark(),rateMax));
            }
        }
    }



    public void displayCalculatingMark(Quiz quiz) {
        if (mViewAnimator != null &&  mViewAnimator.getDisplayedChild() == 0) {
            mViewAnimator.showNext();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The delegate writes its state into outState before the base class saves, so that
        // mQuizAccessDelegate.onCreate can receive it in onCreate.
        mQuizAccessDelegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // The next-quiz loader is destroyed on each stop and started again in onStart when the
        // configuration allows it.
        Utils.destroyLoader(this, LOADER_NEXT_QUIZ_ID);
        super.onStop();
    }


    @Override
    public void onClick(final View v) {
        // Clicks are told apart by comparing the view with the stored button references.
        if(v == mHistoryBt){
            displayHistory();
        }else if(v == mNextBt){
            displayNextQuiz();
        }
    }

    protected void displayHistory(){

        Activity activity = getActivity();
        if(activity != null && !isDetached()) {

            // The summary activity class is taken from the application instance.
            Intent intent = new Intent(activity, KTLearningApplication.getInstance().getQuizSummaryOverviewActivityClass());
            //Pass the ids of the finished quiz to the summary screen
            intent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
            intent.putExtra(EXTRA_QUIZ_ID, mQuizId);
            intent.putExtra(EXTRA_USER_QUIZ_ID, mUserQuizId);
            intent.putExtra(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
            intent.putExtra(EXTRA_QUIZ_LIST_MODE, mQuizListMode);
            intent.putExtra(EXTRA_LESSON_ID,mLessonId);
            startActivity(intent);
        }
    }

    protected void displayNextQuiz(){

        // Nothing happens until a next quiz has loaded and its cursor is still open.
        if(this.mNextQuizCursor != null && !this.mNextQuizCursor.isClosed()) {


            Cursor cursor = this.mNextQuizCursor;
            int quizId;

            if(mIsGeneratedQuiz){

            }
            // Column 0 of the first row, where onLoadFinished left the cursor, is read as the next
            // quiz id.
            quizId = cursor.getInt(0);
            mQuizAccessDelegate.prepareIntentRestartOrContinue(this.mNextQuizCursor,quizId);

            // Same flow as a list click: the delegate's intent is prepared, then the quiz opens
            // directly or content access is requested with a bundle object built from the
            // next-quiz row.
            if (!needContentAccessManaging()) {
                accessItemClick();
            }else{
                ContentAccessBundleObject contentObject = ((QuizEndAccessDelegate)mQuizAccessDelegate).getContentAccessBundleObjectForQuiz(this.mNextQuizCursor);
                requestContentAccess(contentObject);
            }
        }
    }

    @Override
    protected void accessItemClick(){
        // Passes true to the delegate, unlike the list fragment's no-argument call.
        mQuizAccessDelegate.accessItemClick(true);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader;

        switch(id){
            case LOADER_NEXT_QUIZ_ID:

                // The next quiz comes either from the generated-quiz loader, keyed by quiz id
                // only, or from the category-scoped loader, keyed by category id and quiz id.
                if(mIsGeneratedQuiz){
                    loader = new NextGeneratedQuizCursorLoader(getActivity(), this.mQuizId);
                }else{
                    loader = new NextQuizCursorLoader(getActivity(), this.mCategoryId,this.mQuizId);
                }

                break;

            case LOADER_CATEGORY_ID_EXPLANATION:
                int categoryId = bundle.getInt(EXTRA_CATEGORY_ID);
                loader = new CategoryIdExplanationCursorLoader(getActivity(), categoryId);
                break;

            default:
                // Unknown ids yield no loader.
                loader= null;
                break;
        }

        return loader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch(loader.getId()){
            case LOADER_NEXT_QUIZ_ID:
                // A null or empty cursor leaves the previous next-quiz state and the button as
                // they were.
                if(cursor != null && cursor.moveToFirst()) {
                    onNextQuizLoaded(cursor);
                }
                break;
            case LOADER_CATEGORY_ID_EXPLANATION:
                // The category counts as having explanations when the loader returns at least one
                // row, and the flag is pushed into the delegate.
                mIsCategoryWithExplanation = cursor != null && cursor.moveToFirst();
                ((QuizEndAccessDelegate) mQuizAccessDelegate).setCategoryWithExplanation(mIsCategoryWithExplanation);

                break;
        }

    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch(loader.getId()){
            case LOADER_NEXT_QUIZ_ID:
                onNextQuizReset();
                break;
            case LOADER_CATEGORY_ID_EXPLANATION:
                // Only the local flag is cleared here.
                mIsCategoryWithExplanation = false;
                break;
        }
    }


    protected void onNextQuizLoaded(Cursor cursor) {
        // The cursor is kept as delivered, already on its first row, for displayNextQuiz.
        this.mNextQuizCursor = cursor;
        if(mNextBt != null){
            mNextBt.setVisibility(View.VISIBLE);
            if(getActivity() == null)
                return;
        }

    }

    protected void onNextQuizReset() {
        // Dropping the reference and hiding the button keep displayNextQuiz from reading a cursor
        // the loader has released.
        mNextQuizCursor = null;
        if(mNextBt != null){
            mNextBt.setVisibility(View.GONE);
        }
    }


}
