/*
 * Shows the question summaries of one quiz attempt in a RecyclerView and opens a detail screen for
 * a tapped question. newInstance packs the ids into the arguments, and onCreate copies them into
 * fields. Each onStart restarts a loader that queries by quiz id, user quiz id and the generated
 * flag, and its result replaces the adapter's rows. onStop destroys that loader. A row click comes
 * back through onClickViewHolder, which looks up the question and starts the detail activity. The
 * intent carries a quiz URI plus the category, list mode, lesson id and question id extras.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.QuestionSummaryListCursorLoader;
import com.cyvivik.feedget.learning.model.ObjectListCursor;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.ui.adapter.QuestionSummaryRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.List;

public class QuizSummaryOverviewFragment extends GenericFragment  implements ViewHolderListener{

	public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
	public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
	public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
	public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
	public static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
	
	public static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
	
	public static final String TAG = OLDLessonListFragment.class.getSimpleName();

	protected static final int LOADER_QUESTION_LIST_ID = 1310151028;

	
	protected RecyclerView mRecyclerView;
	protected QuestionSummaryRecyclerAdapter mAdapter;
	// Info for loading list
	protected int mCategoryId;
	protected int mQuizId;
	protected int mUserQuizId;
	protected int mLessonId;
	protected boolean mIsGeneratedQuiz;
	protected int mQuizListMode;
	
	
	/**
	 * The lesson id is not part of these arguments. setLessonId adds it to them, and it stays 0
	 * otherwise.
	 */
	public static QuizSummaryOverviewFragment newInstance(int categoryId,
														  int quizId,
														  int userQuizId,
														  int quizListMode,
														  boolean isGeneratedQuiz
														  ) {

		QuizSummaryOverviewFragment frag = new QuizSummaryOverviewFragment();

		Bundle b = new Bundle();
		
		b.putInt(EXTRA_CATEGORY_ID, categoryId);
		b.putInt(EXTRA_QUIZ_ID, quizId);
		b.putInt(EXTRA_USER_QUIZ_ID, userQuizId);
		b.putBoolean(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
		b.putInt(EXTRA_QUIZ_LIST_MODE, quizListMode);
		
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Keys missing from the arguments fall back to -1 (false for the generated flag).
			mCategoryId = args.getInt(EXTRA_CATEGORY_ID, -1);
			mQuizId = args.getInt(EXTRA_QUIZ_ID, -1);
			mUserQuizId = args.getInt(EXTRA_USER_QUIZ_ID, -1);
			mIsGeneratedQuiz = args.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
			mQuizListMode = args.getInt(EXTRA_QUIZ_LIST_MODE, -1);
			// The current field value is the fallback, so without the lesson key mLessonId keeps
			// its initial 0.
			mLessonId = args.getInt(EXTRA_LESSON_ID, mLessonId);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentLayoutId(), container, false);
		bindView(view);
		return view;
	}
	

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_quiz_summary;
	}
	
	
	@Override
	protected void bindView(View view){
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		
		//Recyclerview
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Passing this as the ViewHolderListener routes row taps to onClickViewHolder.
		mAdapter = new QuestionSummaryRecyclerAdapter(getActivity(), this);
		mRecyclerView.setAdapter(mAdapter);
		
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// The loader is restarted on every start because onStop destroys it, so returning to the
		// screen always reloads the questions.
		refreshUI();
	}
	
	
	
	/**
	 * Always returns false after scheduling the reload; the rows arrive later through
	 * onLoadFinished.
	 */
	protected boolean refreshUI() {
		//Restart Loader
		Utils.restartLoader(this, LOADER_QUESTION_LIST_ID, null, mQuestionLoaderCallbacks);
		return false;
	}

	@Override
	public void onStop() {
		// Destroying the loader while stopped means no load result reaches the adapter until the
		// next onStart creates a fresh one.
		Utils.destroyLoader(this, LOADER_QUESTION_LIST_ID);
		super.onStop();
	}
	
	
	/**
	 * Writing into the arguments as well as the field lets onCreate read the lesson id back when
	 * the fragment is recreated from its saved arguments.
	 */
	public void setLessonId(int lessonId) {
		mLessonId = lessonId;
		Bundle args = getArguments();
		if (args != null) {
			args.putInt(EXTRA_LESSON_ID, lessonId);
		}
	}
	/**
	 * Loader callbacks to load the list of questions
	 */
	protected LoaderManager.LoaderCallbacks<ObjectListCursor<com.cyvivik.feedget.learning.model.Question>> mQuestionLoaderCallbacks = new LoaderManager.LoaderCallbacks<ObjectListCursor<com.cyvivik.feedget.learning.model.Question>>() {

		@Override
		public Loader<ObjectListCursor<com.cyvivik.feedget.learning.model.Question>> onCreateLoader(int id, Bundle bundle) {

			Loader<ObjectListCursor<com.cyvivik.feedget.learning.model.Question>> result = null;

			switch (id) {

			case LOADER_QUESTION_LIST_ID:
				// The refreshing indicator is switched on here and off again in onLoadFinished or
				// onLoaderReset.
				setActivityRefreshingState(true);
				// Only the quiz id, user quiz id and generated flag select the questions;
				// category, list mode and lesson id are used only for the detail intent.
				result = new QuestionSummaryListCursorLoader(getActivity(), mQuizId,mUserQuizId, mIsGeneratedQuiz);
				break;
			default:
				// Any other loader id yields a null loader.
				break;
			}

			return result;

		}

		@Override
		public void onLoadFinished(Loader<ObjectListCursor<com.cyvivik.feedget.learning.model.Question>> loader,
				ObjectListCursor<com.cyvivik.feedget.learning.model.Question> cursor) {

			switch (loader.getId()) {

			case LOADER_QUESTION_LIST_ID:
				setActivityRefreshingState(false);
				List<com.cyvivik.feedget.learning.model.Question> questions = cursor.getModel();
				// The model list from the cursor replaces whatever the adapter showed before.
				mAdapter.setQuestion(questions);

				break;
			default:
				break;
			}

		}

		@Override
		public void onLoaderReset(Loader<ObjectListCursor<com.cyvivik.feedget.learning.model.Question>> loader) {

			switch (loader.getId()) {
			case LOADER_QUESTION_LIST_ID:
				setActivityRefreshingState(false);
				// Clearing the adapter with null drops its references to the old cursor's data.
				mAdapter.setQuestion(null);
				break;
			default:
				break;
			}

		}

	};

	
	
	
	//ON ClickListener for Questions
	
	protected void displayQuizSummaryDetailForQuestion(Question question) {
		if (question != null) {
			launchQuizSummaryDetailWithQuestionId(question.getId());
		}

	}
	/**
	 * Start QuizSummaryDetailActivity with the chosen question id
	 * 
	 * @param questionId
	 *            id of the the chosen question
	 */
	protected void launchQuizSummaryDetailWithQuestionId(int questionId) {
		// Taps are ignored when the fragment has no activity or is detached, since an intent needs
		// a context to start from.
		if (getActivity() != null && !(isDetached())) {
			Intent quizSummaryDetailIntent = new Intent(getActivity(), KTLearningApplication.getInstance()
					.getQuizSummaryDetailActivityClass());
			Uri quizUri = LearningContract.QuizTable.buildQuizUriWithId(mQuizId, mUserQuizId);
			if (mIsGeneratedQuiz) {
				// The generated-quiz marker is added to the URI so the detail screen can tell the
				// two quiz kinds apart.
				quizUri = LearningContract.QuizTable.makeGeneratedQuiz(quizUri);
			}
			quizSummaryDetailIntent.setData(quizUri);
			quizSummaryDetailIntent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
			// The question id is the only extra that varies per click; the others come from this
			// fragment's arguments.
			quizSummaryDetailIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", questionId);
			quizSummaryDetailIntent.putExtra(EXTRA_QUIZ_LIST_MODE, mQuizListMode);
			quizSummaryDetailIntent.putExtra(EXTRA_LESSON_ID, mLessonId);
			
			
			startActivity(quizSummaryDetailIntent);
		}

	}
	
	
	
	
	@Override
	public void onClickViewHolder(int position) {
		if (mAdapter != null) {
			// Maps the clicked position to its question; a null item leaves the screen unchanged.
			com.cyvivik.feedget.learning.model.Question question = mAdapter.getItem(position);
			if (question != null) {
				displayQuizSummaryDetailForQuestion(question);
			}
			
		}
	}
	
	

}
