/*
 * Shows one quiz question and reports the learner's progress on it to the quiz service. onCreate
 * reads the ids and the QuizConfiguration from the arguments. onStart loads the question and, when
 * enabled, its explanations through loaders whose ids are offset by the question id. When the
 * question arrives, a handler message builds the view through the QuizViewEngine wrapper and
 * starts the question. startQuestion must also have been called for the start to happen. Answer,
 * validation and media callbacks from the wrappers send service intents unless the quiz is
 * read-only, then show errors, explanation access or the next (sub-)question depending on the
 * validation mode. Sound play time is accumulated across plays and kept in saved state.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.ExplanationListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuestionCursorLoader;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.model.ObjectListCursor;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.model.SubQuestionQcmHole;
import com.cyvivik.feedget.learning.model.UserAnswer;
import com.cyvivik.feedget.learning.receivers.QuestionReceiver;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;
import com.cyvivik.feedget.learning.ui.wrappers.AnswerViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionHoleViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionViewWrapper;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QuestionFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<ObjectCursor<Question>>,
		QuestionReceiver.QuestionReceiverListener, QuestionViewWrapper.OnQuestionViewListener {

	public static final String TAG = QuestionFragment.class.getSimpleName();

	/**
	 * Argument keys; the same keys also name the entries of the loader bundles built in refreshUI
	 * and loadExplanations.
	 */
	protected static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.QUIZ_ID";

	protected static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";

	protected static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";

	protected static final String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";

	protected static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";

	protected static final String EXTRA_QUIZ_CONFIGURATION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION";

	/**
	 * Also reused as the saved-state key for mIsMediaFullscreenDisplay in onSaveInstanceState and
	 * onCreate.
	 */
	protected static final String EXTRA_IS_MEDIA_FULLSCREEN_DISPLAY = "com.cyvivik.feedget.learning.EXTRA_IS_MEDIA_FULLSCREEN_DISPLAY";

	/**
	 * Saved-state key for mElapsedSoundTime; onCreate restores the fullscreen flag only when the
	 * value stored under this key is not -1.
	 */
	protected static final String STATE_ELAPSED_SOUND_TIME = "com.cyvivik.feedget.learning.STATE_ELAPSED_TIME";

	/**
	 * Milliseconds between showing an error and running the matching end runnable, which may
	 * auto-advance.
	 */
	protected static final long DELAY_ERROR_MESSAGE = 1000;

	/**
	 * Base loader id; the id actually used is this plus mQuestionId, so each question fragment
	 * gets its own loader, and getRealId subtracts the offset back. Example: question 42 uses
	 * 1306242042.
	 */
	protected static final int LOADER_QUESTION_DETAIL_ID = 1306242000;

	/**
	 * Same offset scheme as the question loader, for the explanation list loader.
	 */
	protected static final int LOADER_EXPLANATION = 1309181000;

	/**
	 * -1 means the argument was not supplied; onCreate rejects -1 for the user quiz id and the
	 * question id.
	 */
	protected int mCategoryId = -1;

	protected int mQuizId = -1;

	protected int mUserQuizId = -1;

	protected int mQuestionId = -1;

	/**
	 * Passed on unchanged in the loader bundle and in every service intent.
	 */
	protected boolean mIsGeneratedQuiz;

	/**
	 * Null until the explanation loader delivers a non-empty cursor, and set back to null on an
	 * empty cursor or a reset.
	 */
	protected List<Explanation> mExplanations;

	private boolean mIsFullscreen;

	/**
	 * True while the first HTML media is shown fullscreen; it hides the action bar item and is
	 * kept in saved state.
	 */
	private boolean mIsMediaFullscreenDisplay;

	/**
	 * View produced by mQuestionWrapper and added to mScrollView; cleanView removes it.
	 */
	protected View mQuestionView;

	protected QuestionViewWrapper mQuestionWrapper;

	protected QuestionScrollView mScrollView;

	protected QuizConfiguration mQuizConfiguration;

	protected Question mQuestion;

	protected QuestionReceiver mQuestionReceiver;

	protected LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Runs the delayed end runnables after an error is shown; the display methods cancel any
	 * pending run before posting again.
	 */
	protected Handler mDisplayErrorAnimHandler = new Handler();

	/**
	 * Gate for internalStartQuestion, so that loading alone does not start the question. If
	 * startQuestion runs before the load, the start happens when LOADER_FINISHED is handled.
	 */
	protected boolean mStartQuestionCalled = false;
	
	/**
	 * Prevents repeated auto-play; cleared in onStop, on pause or stop of a sound, and when all
	 * sounds complete.
	 */
	public boolean mSoundAutoPlayAsked = false;

	/**
	 * Records a countdown request that arrived before mQuestion was loaded; internalStartQuestion
	 * replays it.
	 */
	protected boolean mCountdownStartAsked = false;

	/**
	 * Accumulated sound play time; stopQuestionElpasedSoundTime adds each play span to it.
	 */
	protected long mElapsedSoundTime = -1; // in milliseconds

	/**
	 * Wall-clock start of the current sound play, or -1 when no play is being timed.
	 */
	protected long mQuestionStartTimestamp = -1; // in milliseconds

	/**
	 * Only set when the menu resource was inflated in addShowMediaFullscreenActionBarItem.
	 */
	private MenuItem mShowMediaFullscreenMenuItem;

	private static final int LOADER_FINISHED = 1;

	private static final int LOADER_RESET = 2;

	/**
	 * The loader callbacks post messages here instead of touching views directly; onStop removes
	 * both message types so no build or clean runs after the fragment stops.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADER_FINISHED) {
				// Build first: internalStartQuestion reaches startAutoPlaySound, which needs
				// mQuestionWrapper to be set.
				buildView();
				internalStartQuestion();
			} else if (msg.what == LOADER_RESET) {
				// The view is removed before mQuestion is cleared; with mQuestion null, refreshUI
				// loads the question again on the next start.
				cleanView();
				mQuestion = null;
			}
		}
	};

	/**
	 * Packs every value onCreate requires; a quizConfiguration of null makes onCreate throw.
	 */
	public static QuestionFragment newInstance(int categoryId, int quizId, boolean isGeneratedQuiz, int userQuizId,
			int questionId, QuizConfiguration quizConfiguration) {
		QuestionFragment frag = new QuestionFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_CATEGORY_ID, categoryId);
		args.putInt(EXTRA_QUIZ_ID, quizId);
		args.putInt(EXTRA_USER_QUIZ_ID, userQuizId);
		args.putInt(EXTRA_QUESTION_ID, questionId);
		args.putBoolean(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
		args.putParcelable(EXTRA_QUIZ_CONFIGURATION, quizConfiguration);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The later casts of getActivity() to QuestionFragmentContract rely on this check.
		if (!(activity instanceof QuestionFragmentContract)) {
			throw new ClassCastException("The container activity " + activity.getClass().getCanonicalName()
					+ " does not implement this fragment's contract " + QuestionFragmentContract.class.getCanonicalName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments every id stays -1, so the checks below throw.
		if (args != null) {
			mCategoryId = args.getInt(EXTRA_CATEGORY_ID, -1);
			mQuizId = args.getInt(EXTRA_QUIZ_ID, -1);
			mUserQuizId = args.getInt(EXTRA_USER_QUIZ_ID, -1);
			mQuestionId = args.getInt(EXTRA_QUESTION_ID, -1);
			mIsGeneratedQuiz = args.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
			mQuizConfiguration = args.getParcelable(EXTRA_QUIZ_CONFIGURATION);
		}
		if (mUserQuizId == -1) {
			throw new IllegalArgumentException(
					"This fragment must be given a user quiz id as an argument (" + EXTRA_USER_QUIZ_ID + ")");
		}
		if (mQuestionId == -1) {
			throw new IllegalArgumentException(
					"This fragment must be given a question id as an argument (" + EXTRA_QUESTION_ID + ")");
		}
		if (mQuizConfiguration == null) {
			throw new IllegalArgumentException(
					"This fragment must be given a valid QuizConfiguration as an argument (" + EXTRA_QUIZ_CONFIGURATION
							+ ")");
		}

		// When the stored sound time is -1, the fullscreen flag is not restored and stays false.
		if (savedInstanceState != null) {
			long currentElapsedTime = savedInstanceState.getLong(STATE_ELAPSED_SOUND_TIME, -1);
			if (currentElapsedTime != -1) {
				mElapsedSoundTime = currentElapsedTime;
				mIsMediaFullscreenDisplay = savedInstanceState.getBoolean(EXTRA_IS_MEDIA_FULLSCREEN_DISPLAY, false);
			}
		}

		// The receiver instance is created here, but it is only registered between onStart and
		// onStop.
		setHasOptionsMenu(true);
		mQuestionReceiver = new QuestionReceiver();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The fullscreen item is offered only once the question is loaded and its first media is
		// HTML with non-empty raw HTML; buildView invalidates the menu so this check runs again
		// after loading.
		if (mQuestion != null) {
			List<Media> mediaList = mQuestion.getMedias();
			if (mediaList != null && mediaList.size() > 0) {
				Media media = mediaList.get(0);
				if (media != null && media.getType() == Media.MediaType.HTML && !TextUtils.isEmpty(media.getRawHtml())) {
					addShowMediaFullscreenActionBarItem(menu, inflater);
				}
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	private void addShowMediaFullscreenActionBarItem(Menu menu, MenuInflater inflater) {
		// While fullscreen is shown, the item is not inflated at all, and onPrepareOptionsMenu
		// hides any item kept from an earlier inflate.
		if (!mIsMediaFullscreenDisplay) {
			inflater.inflate(R.menu.media_open, menu);
			mShowMediaFullscreenMenuItem = menu.findItem(R.id.menu_media_open);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (mShowMediaFullscreenMenuItem != null) {
			mShowMediaFullscreenMenuItem.setVisible(!mIsMediaFullscreenDisplay);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(STATE_ELAPSED_SOUND_TIME, mElapsedSoundTime);
		outState.putBoolean(EXTRA_IS_MEDIA_FULLSCREEN_DISPLAY, mIsMediaFullscreenDisplay);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout root must be a QuestionScrollView or this cast throws; the same view is later
		// the container for the question view.
		mScrollView = (QuestionScrollView) inflater.inflate(getContentLayoutId(), container, false);
		bindView(mScrollView);
		return mScrollView;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_question;
	}

	@Override
	protected void bindView(View view) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// Register first, then attach this fragment as the listener; onStop undoes both in the
		// same order.
		mLocalBroadcastManager.registerReceiver(mQuestionReceiver, QuestionReceiver.getIntentFilter());
		mQuestionReceiver.setListener(this);
		refreshUI();
	}

	public void refreshUI() {
		// Loads only when no question model is held yet, so a restart with mQuestion still set
		// builds nothing new.
		if (mQuestionId != -1 && mQuestion == null) {
			Bundle argsQuestionDetail = new Bundle();
			argsQuestionDetail.putInt(EXTRA_QUESTION_ID, mQuestionId);
			argsQuestionDetail.putInt(EXTRA_USER_QUIZ_ID, mUserQuizId);
			argsQuestionDetail.putBoolean(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);

			// The bundle carries the ids that onCreateLoader checks; the loader id is offset by
			// mQuestionId.
			Utils.restartLoader(this, LOADER_QUESTION_DETAIL_ID + mQuestionId, argsQuestionDetail, this);
			// Explanations are loaded only when the configuration allows access to them; otherwise
			// mExplanations stays null.
			if (mQuizConfiguration.isExplanationAccessEnabled()) {
				loadExplanations();
			}
		}
	}

	protected void loadExplanations() {
		Bundle argsExplanationList = new Bundle();
		argsExplanationList.putInt(EXTRA_QUESTION_ID, mQuestionId);
		Utils.restartLoader(this, LOADER_EXPLANATION + mQuestionId, argsExplanationList, mExplanationLoaderCallbacks);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == R.id.menu_media_open) {
			showQuestionMedia();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void showQuestionMedia() {
		// The host may be gone when the menu event arrives.
		if (getActivity() == null || isDetached()) {
			return;
		}
		if (mQuestion != null) {
			List<Media> medias = mQuestion.getMedias();
			if (medias != null) {
				// Only the first media is opened; the flag makes the next onPrepareOptionsMenu
				// hide the item.
				if (medias.size() != 0) {
					((QuestionFragmentContract) getActivity()).showMediaInFullscreen(medias.get(0), null);
					mIsMediaFullscreenDisplay = true;
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag lets auto-play run again after the fragment restarts.
		mSoundAutoPlayAsked = false;
		mLocalBroadcastManager.unregisterReceiver(mQuestionReceiver);
		mQuestionReceiver.setListener(null);
		// Destroying the loaders and dropping pending messages keeps a late load from building a
		// view after stop.
		Utils.destroyLoader(this, LOADER_QUESTION_DETAIL_ID + mQuestionId);
		handler.removeMessages(LOADER_FINISHED);
		handler.removeMessages(LOADER_RESET);
		if (mQuizConfiguration.isExplanationAccessEnabled()) {
			Utils.destroyLoader(this, LOADER_EXPLANATION + mQuestionId);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cleanView();
	}

	@Override
	public void onTaskQuestionStart(int userQuizId, int questionId) {
		// TODO nothing for now
	}

	@Override
	public void onTaskQuestionUpdate(int userQuizId, int questionId) {
		// TODO nothing for now
	}

	@Override
	public void onTaskQuestionEnd(int userQuizId, int questionId) {
		// TODO nothing for now
	}

	@Override
	public void onTaskSubQuestionUpdated(int userQuizId, int questionId) {
		// TODO nothing for now
	}

	@Override
	public void onSubQuestionValidated(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion) {
		// In read-only mode a validation changes nothing; otherwise the service is told first,
		// then the feedback is chosen.
		if (!mQuizConfiguration.isReadOnly()) {
			updateSubQuestion(subQuestion, true);
			checkAndDisplaySubQuestionError(subQuestion, sender);
		}
	}

	protected void checkAndDisplaySubQuestionError(SubQuestion subQuestion, SubQuestionViewWrapper wrapper) {
		// In BySubQuestion mode, feedback is given per sub-question: the error, explanation access
		// if enabled, and a next button when auto-advance is off. In every other mode the view
		// just moves to the next unvalidated sub-question.
		if (mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.BySubQuestion) {
			displaySubQuestionError(subQuestion, wrapper);
			if (mQuizConfiguration.isExplanationAccessEnabled()) {
				displaySubQuestionExplanationAccess(subQuestion, wrapper);
			}
			if (!mQuizConfiguration.isSubQuestionAutoAdvanceEnabled()) {
				displayNextSubQuestionAccess(subQuestion, wrapper);
			}
		} else {
			showNextSubQuestion();
		}
	}

	protected void displaySubQuestionError(SubQuestion subQuestion, SubQuestionViewWrapper wrapper) {
		// Without a scroll view no error is drawn, but the end runnable is still scheduled.
		if (mScrollView != null) {
			wrapper.displayError(true, mScrollView);
		}

		// Reset the timeout for UX
		mDisplayErrorAnimHandler.removeCallbacks(mSubQuestionEndAnimationAction);
		// After 1000 ms mSubQuestionEndAnimationAction runs onSubQuestionErrorDisplayed, which
		// advances only if sub-question auto-advance is on.
		mDisplayErrorAnimHandler.postDelayed(mSubQuestionEndAnimationAction, DELAY_ERROR_MESSAGE);
	}

	protected void displaySubQuestionExplanationAccess(SubQuestion subQuestion, SubQuestionViewWrapper wrapper) {
		ArrayList<Explanation> subQuestionExplanations = getExplanationsForSubQuestion(subQuestion);
		// The access button appears only when at least one explanation matches this sub-question.
		if (subQuestionExplanations != null && subQuestionExplanations.size() > 0) {
			wrapper.displayExplanationAccess();
		}
	}

	@Override
	public void onSubQuestionExplanationAccessClicked(SubQuestionViewWrapper sender, Question question,
			SubQuestion subQuestion) {
		ArrayList<Explanation> subQuestionExplanations = getExplanationsForSubQuestion(subQuestion);
		displayExplanationFragment(question, subQuestion, subQuestionExplanations);
	}

	/**
	 * Filters the loaded explanations by sub-question id and sorts them by the natural order of
	 * Explanation. It returns null, not an empty list, when there is nothing to filter.
	 */
	protected ArrayList<Explanation> getExplanationsForSubQuestion(SubQuestion subQuestion) {
		ArrayList<Explanation> subQuestionExplanations;
		if (subQuestion == null || mExplanations == null || mExplanations.size() == 0) {
			subQuestionExplanations = null;
		} else {
			int subQuestionId = subQuestion.getId();
			subQuestionExplanations = new ArrayList<Explanation>();
			for (Explanation explanation : mExplanations) {
				if (explanation.getSubQuestionId() == subQuestionId) {
					subQuestionExplanations.add(explanation);
				}
			}
			Collections.sort(subQuestionExplanations);
		}
		return subQuestionExplanations;
	}

	protected void displayNextSubQuestionAccess(SubQuestion subQuestion, SubQuestionViewWrapper wrapper) {
		if (!mQuizConfiguration.isReadOnly()) {
			wrapper.displayNextSubQuestionAccess();
		}
	}

	@Override
	public void onQuestionValidated(QuestionViewWrapper sender, Question question) {
		if (!mQuizConfiguration.isReadOnly()) {
			endQuestion();
			checkAndDisplayQuestionError(question, sender);
		}
	}

	protected void checkAndDisplayQuestionError(Question question, QuestionViewWrapper wrapper) {
		Quiz.ValidationMode validationMode = mQuizConfiguration.getValidationMode();
		// BySubQuestion mode gives no per-question feedback. ByQuestion shows the error and the
		// access buttons, while ByQuiz moves straight on to the next question.
		if (validationMode != Quiz.ValidationMode.BySubQuestion) {
			if (validationMode == Quiz.ValidationMode.ByQuestion) {
				displayQuestionError(question, wrapper);
				if (mQuizConfiguration.isExplanationAccessEnabled()) {
					displayQuestionExplanationAccess(question, wrapper);
				}
				if (!mQuizConfiguration.isQuestionAutoAdvanceEnabled()) {
					displayNextQuestionAccess(question, wrapper);
				}
			} else if (validationMode == Quiz.ValidationMode.ByQuiz) {
				showNextQuestion();
			}
		}
	}

	protected void displayQuestionError(Question question, QuestionViewWrapper wrapper) {
		if (mScrollView != null) {
			wrapper.displayError(true, mScrollView);
		}

		// Reset the timeout for UX
		mDisplayErrorAnimHandler.removeCallbacks(mQuestionEndAnimationAction);
		mDisplayErrorAnimHandler.postDelayed(mQuestionEndAnimationAction, DELAY_ERROR_MESSAGE);
	}

	protected void displayQuestionExplanationAccess(Question question, QuestionViewWrapper wrapper) {
		ArrayList<Explanation> questionExplanations = getExplanationsForQuestion(question);
		if (questionExplanations != null && questionExplanations.size() > 0) {
			wrapper.displayExplanationAccess();
		}
	}

	@Override
	public void onQuestionExplanationAccessClicked(QuestionViewWrapper sender, Question question) {
		ArrayList<Explanation> questionExplanations = getExplanationsForQuestion(question);
		displayExplanationFragment(question, questionExplanations);
	}

	protected ArrayList<Explanation> getExplanationsForQuestion(Question question) {
		ArrayList<Explanation> questionExplanations;
		// Collects the explanations whose sub-question id belongs to any of this question's
		// sub-questions. Example: sub-question ids [3, 5] with explanations for 3, 4 and 5 keeps
		// those for 3 and 5, sorted.
		if (question == null || question.getSubQuestions() == null || mExplanations == null || mExplanations.size() == 0) {
			questionExplanations = null;
		} else {
			List<SubQuestion> subQuestions = question.getSubQuestions();
			int[] subQuestionIds = new int[subQuestions.size()];
			int i = 0;
			for (SubQuestion subQuestion : subQuestions) {
				subQuestionIds[i] = subQuestion.getId();
				++i;
			}
			questionExplanations = new ArrayList<Explanation>();
			for (Explanation explanation : mExplanations) {
				for (int j = 0; j < subQuestionIds.length; j++) {
					int subQuestionId = subQuestionIds[j];
					if (explanation.getSubQuestionId() == subQuestionId) {
						questionExplanations.add(explanation);
						// Stops at the first match so each explanation is added at most once.
						break;
					}
				}
			}
			Collections.sort(questionExplanations);
		}
		return questionExplanations;
	}

	protected void displayNextQuestionAccess(Question question, QuestionViewWrapper wrapper) {
		if (!mQuizConfiguration.isReadOnly()) {
			wrapper.displayNextQuestionAccess();
		}
	}

	protected void displayExplanationFragment(Question question, ArrayList<Explanation> explanations) {
		// A null sub-question becomes id -1 in the dialog, meaning explanations for the whole
		// question.
		displayExplanationFragment(question, null, explanations);
	}

	protected void displayExplanationFragment(Question question, SubQuestion subQuestion,
			ArrayList<Explanation> explanations) {
		if (question != null) {
			int questionId = question.getId();
			int subQuestionId = -1;
			if (subQuestion != null) {
				subQuestionId = subQuestion.getId();
			}
			ExplanationDialogFragment.showDialog(this, questionId, subQuestionId, explanations, mQuizConfiguration);
		}
	}

	public boolean hasQuestionAnError() {
		// Reports false until the question model is loaded.
		return mQuestion == null ? false : mQuestion.hasAnError();
	}

	/**
	 * Invoked by mSubQuestionEndAnimationAction once the error delay has passed.
	 */
	protected void onSubQuestionErrorDisplayed() {
		if (mQuizConfiguration.isSubQuestionAutoAdvanceEnabled()) {
			showNextSubQuestion();
		}
	}

	/**
	 * Invoked by mQuestionEndAnimationAction once the error delay has passed.
	 */
	protected void onQuestionErrorDisplayed() {
		if (mQuizConfiguration.isQuestionAutoAdvanceEnabled()) {
			showNextQuestion();
		}
	}

	@Override
	public void onNextSubQuestionAccessClicked(SubQuestionViewWrapper sender, Question question,
			SubQuestion subQuestion) {
		showNextSubQuestion();
	}

	@Override
	public void onNextQuestionAccessClicked(QuestionViewWrapper sender, Question question) {
		showNextQuestion();
	}

	/**
	 * Scrolls to the first sub-question not yet validated, in list order. If every one is
	 * validated and the mode is BySubQuestion, the host is asked for the next question. Example:
	 * states [validated, open, open] scroll to the second one.
	 */
	protected void showNextSubQuestion() {
		if (mQuestion != null) {
			List<SubQuestion> subQuestions = mQuestion.getSubQuestions();
			if (subQuestions != null) {
				for (SubQuestion subQuestionIt : subQuestions) {
					if (!subQuestionIt.isValidated()) {
						scrollToSubQuestion(subQuestionIt.getId());
						return;
					}
				}
				if (mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.BySubQuestion) {
					showNextQuestion();
				}
			}
		}
	}

	protected void showNextQuestion() {
		// The cast is backed by the contract check in onAttach.
		if (getActivity() != null && !isDetached()) {
			((QuestionFragmentContract) getActivity()).showNextQuestion(mQuestion);
		}
	}

	protected void scrollToSubQuestion(int subQuestionId) {
		// Needs mQuestionWrapper to be built; the scroll itself is skipped when there is no scroll
		// view.
		View subQuestionView = mQuestionWrapper.getSubQuestionView(subQuestionId);
		if (mScrollView != null) {
			mScrollView.scrollTo(subQuestionView);
		}
	}

	protected void startAutoPlaySound(long elapsedTime) {
		// Requires the host to be a QuizDetailActivity; a null host means the fragment is detached
		// and nothing plays.
		QuizDetailActivity quizActivity = (QuizDetailActivity) getActivity();
		if (quizActivity == null) {
			return;
		}
		// Plays only for the question the host marks as current, with auto-play enabled, not yet
		// requested, and the view built.
		if ((quizActivity.getCurrentQuestionId() == mQuestionId) && mQuizConfiguration.isSoundAutoPlayEnabled()
				&& !mSoundAutoPlayAsked && mQuestionWrapper != null) {
			mSoundAutoPlayAsked = true;
			// A positive argument replaces the stored elapsed time; otherwise playback resumes
			// from mElapsedSoundTime as it stands.
			if (elapsedTime > 0) {
				mElapsedSoundTime = elapsedTime;
			}
			mQuestionWrapper.startAutoPlaySound(mElapsedSoundTime);
		}
	}
	
	public void startCountdownTimerOnReady() {
		QuizDetailActivity quizActivity = (QuizDetailActivity) getActivity();
		// Before the question is loaded, the request is only recorded; internalStartQuestion calls
		// back here after loading.
		if (mQuestion == null) {
			mCountdownStartAsked = true;
		} else if (mQuizConfiguration.isCountdownEnabled() && quizActivity != null
				&& quizActivity.getCurrentQuestionId() == mQuestionId && !mQuestion.isValidated()) {
			quizActivity.startCountdownTimer();
			mCountdownStartAsked = false;
		}
	}

	protected void startQuestionElpasedSoundTime() {
		mQuestionStartTimestamp = new Date().getTime();
	}

	protected void stopQuestionElpasedSoundTime() {
		long diff;
		// With no play being timed, nothing is added. Example: a start at 10000 ms, a stop at
		// 13500 ms and a stored 2000 leave mElapsedSoundTime at 5500.
		if (mQuestionStartTimestamp > 0) {
			long now = new Date().getTime();
			diff = now - mQuestionStartTimestamp;
		} else {
			diff = 0;
		}
		mQuestionStartTimestamp = -1;
		mElapsedSoundTime += diff;
	}

	protected void resetQuestionElpasedSoundTime() {
		// Called once every sound of the question has completed, so the next play starts from
		// zero.
		mQuestionStartTimestamp = -1;
		mElapsedSoundTime = 0;
	}

	public void validateQuestion() {
		// Ignored in read-only mode or before the view is built.
		if (!mQuizConfiguration.isReadOnly() && mQuestionWrapper != null) {
			mQuestionWrapper.validateQuestion();
		}
	}

	/**
	 * Callbacks the host activity must provide; onAttach enforces this.
	 */
	public interface QuestionFragmentContract {
		public int getCurrentAnsweringQuestionId();

		public int getCurrentQuestionId();

		public void onAllQuestionMediaSoundCompleted(Question question, int mediaPlayedNumber);

		public void showMediaInFullscreen(Media media, View view);

		public void showNextQuestion(Question question);

		public void endQuestion(Question question);
	}

	/**
	 * Uses the parameter, not the field of the same name; callers must make sure mQuestionWrapper
	 * is set.
	 */
	protected void updateExplanationsButtonsVisibility(List<Explanation> mExplanations) {
		mQuestionWrapper.updateExplanationsButtonsVisibility(mExplanations);
	}

	@Override
	public void onImageMediaTouched(Media media, View view) {
		// Only image media open fullscreen here; video goes through onVideoMediaFullScreenTouched.
		if (media != null && media.getType() == Media.MediaType.Image && getActivity() != null && !isDetached()) {
			((QuestionFragmentContract) getActivity()).showMediaInFullscreen(media, view);
		}
	}

	@Override
	public void onSoundMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media) {
		// Marks the play start for elapsed-time accounting.
		if (media != null && media.getType() == Media.MediaType.Sound) {
			startQuestionElpasedSoundTime();
		}
	}

	@Override
	public void onSoundMediaPaused(MediaViewWrapper mediaViewWrapper, Media media) {
		if (media != null && media.getType() == Media.MediaType.Sound) {
			// A paused or stopped sound may be auto-played again, and its play span is added to
			// the total.
			mSoundAutoPlayAsked = false;
			stopQuestionElpasedSoundTime();
		}
	}

	@Override
	public void onSoundMediaStopped(MediaViewWrapper mediaViewWrapper, Media media) {
		if (media != null && media.getType() == Media.MediaType.Sound) {
			mSoundAutoPlayAsked = false;
			stopQuestionElpasedSoundTime();
		}
	}

	@Override
	public void onSoundMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media, long elapsedTimeLeft) {
		// The span is added, but the auto-play flag is left set until
		// onAllQuestionSoundMediaCompleted clears it.
		if (media != null && media.getType() == Media.MediaType.Sound) {
			stopQuestionElpasedSoundTime();
		}
	}

	@Override
	public void onAllQuestionSoundMediaCompleted(int mediaPlayedNumber, long elapsedTimeLeft) {
		// The host is told how many media played, and the elapsed time goes back to 0 for a later
		// replay.
		mSoundAutoPlayAsked = false;
		if (getActivity() != null && !isDetached()) {
			((QuestionFragmentContract) getActivity()).onAllQuestionMediaSoundCompleted(mQuestion, mediaPlayedNumber);
		}
		resetQuestionElpasedSoundTime();
	}

	@Override
	public void onVideoMediaFullScreenTouched(Media media, long elapsedTimeLeft) {
		if (media != null && media.getType() == Media.MediaType.Video && getActivity() != null && !isDetached()) {
			((QuestionFragmentContract) getActivity()).showMediaInFullscreen(media, null);
		}
	}

	@Override
	public void onPreparedVideo() {
		// Starts the prepared video only while this fragment is visible to the user.
		if (getUserVisibleHint()) {
			if (mQuestionWrapper != null) {
				mQuestionWrapper.startVideo();
			}
		}
	}

	@Override
	public boolean onPreparingVideo() {
		return getUserVisibleHint();
	}

	/**
	 * Only applies when the first media is HTML. It needs an attached activity, because
	 * getActivity() is used without a null check.
	 */
	public void hideMediaFullscreenActionBarItem() {
		if (mQuestion != null) {
			List<Media> mediaList = mQuestion.getMedias();
			if (mediaList != null && mediaList.size() > 0) {
				Media media = mediaList.get(0);
				if (media != null && media.getType() == Media.MediaType.HTML) {
					mIsMediaFullscreenDisplay = false;
					getActivity().invalidateOptionsMenu();
				}
			}
		}
	}

	/**
	 * Setting the flag makes onPrepareOptionsMenu hide the fullscreen item while the media is
	 * shown.
	 */
	public void showMediaFullscreenActionBarItem() {
		if (mQuestion != null) {
			List<Media> mediaList = mQuestion.getMedias();
			if (mediaList != null && mediaList.size() > 0) {
				Media media = mediaList.get(0);
				if (media != null && media.getType() == Media.MediaType.HTML) {
					mIsMediaFullscreenDisplay = true;
					getActivity().invalidateOptionsMenu();
				}
			}
		}
	}

	//
	// Loaders.
	//

	@Override
	public Loader<ObjectCursor<Question>> onCreateLoader(int id, Bundle bundle) {
		Loader<ObjectCursor<Question>> loader = null;
		// Maps the offset id back to the base constant; any other id gets a null loader.
		int realId = getRealId(id);
		switch (realId) {
			case LOADER_QUESTION_DETAIL_ID:
				// Both ids must be present in the bundle, otherwise no loader is created.
				int questionId = bundle.getInt(EXTRA_QUESTION_ID, -1);
				if (questionId != -1) {
					int userQuizId = bundle.getInt(EXTRA_USER_QUIZ_ID, -1);
					if (userQuizId != -1) {
						loader = new QuestionCursorLoader(getActivity(), questionId, userQuizId);
					}
				}
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ObjectCursor<Question>> loader, ObjectCursor<Question> cursor) {
		int realId = getRealId(loader.getId());
		switch (realId) {
			case LOADER_QUESTION_DETAIL_ID:
				// Only the first row is used; an empty cursor leaves mQuestion unchanged and
				// builds nothing.
				if (cursor != null && cursor.moveToFirst()) {
					mQuestion = cursor.getModel();
					// The view is built later, by the handler, rather than inside this callback.
					handler.sendEmptyMessage(LOADER_FINISHED);
				}
				break;
		}

	}

	@Override
	public void onLoaderReset(Loader<ObjectCursor<Question>> loader) {
		int realId = getRealId(loader.getId());
		switch (realId) {
			case LOADER_QUESTION_DETAIL_ID:
				// The view is cleaned and mQuestion cleared through the handler as well.
				handler.sendEmptyMessage(LOADER_RESET);
				break;
		}

	}

	/**
	 * Example: loader id 1306242042 with mQuestionId 42 gives 1306242000,
	 * LOADER_QUESTION_DETAIL_ID.
	 */
	protected int getRealId(int id) {
		return id - mQuestionId;
	}

	protected void cleanView() {
		// Detaches the question view and the wrapper listener so a later buildView starts from an
		// empty container.
		if (mQuestionView != null) {
			mScrollView.removeView(mQuestionView);
			mQuestionView = null;
		}
		// Cancels a pending sub-question end runnable so it cannot advance after the view is gone.
		mDisplayErrorAnimHandler.removeCallbacks(mSubQuestionEndAnimationAction);
		if (mQuestionWrapper != null) {
			mQuestionWrapper.setQuestionListener(null);
			mQuestionWrapper = null;
		}
		if (!(mScrollView instanceof QuestionScrollView)) {
			mScrollView = null;
		}
	}

	protected void buildView() {
		if (mQuestion != null) {
			// The order matters: initView, then explanations, then fillView, then the listener,
			// then adding the view.
			QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
			mQuestionWrapper = quizViewEngine.createQuestionViewWrapper(mQuestion, mScrollView, mQuizConfiguration);
			mQuestionWrapper.initView();
			// When empty explanations are not shown and the explanations already loaded, they are
			// passed before fillView. Explanations loaded later reach the wrapper through
			// updateExplanationsButtonsVisibility.
			if (!mQuizConfiguration.isEmptyExplanationShown() && mExplanations != null) {
				mQuestionWrapper.setExplanations(mExplanations);
			}
			mQuestionWrapper.fillView();
			if (!mQuizConfiguration.isReadOnly()) {
				if (getActivity() != null && !isDetached()) {
					int currentQuestionId = ((QuestionFragmentContract) getActivity()).getCurrentAnsweringQuestionId();
					// The next button is restored only for the question the host reports as being
					// answered.
					if (currentQuestionId == mQuestionId) {
						mQuestionWrapper.showNextQuestionAccessIfValidated();
					}
				}
			}
			mQuestionWrapper.setQuestionListener(this);
			mQuestionView = mQuestionWrapper.getView();
			// Falls back to the wrapper's scroll view when none was inflated.
			if (mScrollView == null) {
				mScrollView = mQuestionWrapper.getScrollView();
			}
			mScrollView.addView(mQuestionView);
			if (getActivity() != null && !isDetached()) {
				// Rebuilds the menu so onCreateOptionsMenu can add the HTML fullscreen item now
				// that mQuestion is set.
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	protected void startQuestion() {
		// Sets the gate first; if the question has not loaded yet, the call does nothing until
		// LOADER_FINISHED arrives.
		mStartQuestionCalled = true;
		internalStartQuestion();
	}
	
	protected void internalStartQuestion() {
		if (!mQuizConfiguration.isReadOnly() && mStartQuestionCalled && mQuestion != null) {
			// The local model is started or resumed before the service is told about it.
			mQuestion.startOrResume();
			if (getActivity() != null) {
				Intent i = new Intent(getActivity(), KTLearningApplication.getInstance().getQuizServiceClass());
				i.setAction("com.cyvivik.feedget.learning.ACTION_START_QUESTION");
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", mQuestion.getId());
				Utils.startService(this, i);
				
				// Replays a countdown request made before the question had loaded.
				if (mQuizConfiguration.isCountdownEnabled() && mCountdownStartAsked) {
					startCountdownTimerOnReady();
				}
				
				if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
					// Timing starts now, and the stored time is the larger of the question's saved
					// elapsed time and the local value. Example: saved 4000 with local -1 gives
					// 4000.
					mQuestionStartTimestamp = new Date().getTime();
					mElapsedSoundTime = Math.max((int) mQuestion.getElapsedTime(), mElapsedSoundTime);
					startAutoPlaySound(mElapsedSoundTime);
				}
			}
		}
	}
	
	protected void updateSubQuestion(SubQuestion subQuestion, boolean validated) {
		// Nothing is sent in read-only mode, before loading, or without an activity.
		if (!mQuizConfiguration.isReadOnly() && mQuestion != null && getActivity() != null) {
			Intent i = new Intent(getActivity(), KTLearningApplication.getInstance().getQuizServiceClass());
			i.setAction("com.cyvivik.feedget.learning.ACTION_UPDATE_SUB_QUESTION");
			i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
			i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
			i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", mQuestion.getId());
			i.putExtra("com.cyvivik.feedget.learning.EXTRA_SUB_QUESTION_ID", subQuestion.getId());
			// The answer counts travel only with a validation, not with a plain answer change.
			if (validated) {
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_VALIDATED", validated);
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_NB_NEUTRAL_ANSWER", subQuestion.getNbNeutralAnswer());
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_NB_RIGHT_ANSWER", subQuestion.getNbRightAnswer());
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_NB_WRONG_ANSWER", subQuestion.getNbWrongAnswer());
			}
			SubQuestion.Type type = subQuestion.getType();
			SubQuestion.DisplayType displayType = subQuestion.getDisplayType();
			// Only these sub-question types reach the service; an intent built for any other type
			// is never sent.
			if (type == SubQuestion.Type.UserInput || type == SubQuestion.Type.MultipleChoice
					|| type == SubQuestion.Type.ExclusifChoice) {
				UserAnswer[] answers = subQuestion.getUserAnswers();
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_ANSWERS", answers);
				// These display types also send their free-form input, serialized to a JSON
				// string.
				if (displayType == SubQuestion.DisplayType.QCMHoles || displayType == SubQuestion.DisplayType.UserInput
						|| displayType == SubQuestion.DisplayType.Holes || displayType == SubQuestion.DisplayType.Puzzle) {
					i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_INPUT_ANSWER",
							subQuestion.getUserInputAnswerToJsonString());
				}
				Utils.startService(this, i);
			}
		}
	}
	
	protected void endQuestion() {
		if (!mQuizConfiguration.isReadOnly() && mQuestion != null) {
			List<SubQuestion> subQuestions = mQuestion.getSubQuestions();
			// A question without sub-questions is neither ended nor reported to the service.
			if (subQuestions != null && subQuestions.size() != 0) {
				for (SubQuestion subQuestion : subQuestions) {
					// Every sub-question is sent as validated before the question end, so the
					// service gets the final answers first.
					updateSubQuestion(subQuestion, true);
				}
				mQuestion.end();
				// Send end cmd to service
				if (getActivity() != null) {
					Intent i = new Intent(getActivity(), KTLearningApplication.getInstance().getQuizServiceClass());
					i.setAction("com.cyvivik.feedget.learning.ACTION_END_QUESTION");
					i.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
					i.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
					i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", mQuestion.getId());
					Utils.startService(this, i);
					// The host is told last, after the local model and the service have both
					// recorded the end.
					if (getActivity() != null && !isDetached()) {
						((QuestionFragmentContract) getActivity()).endQuestion(mQuestion);
					}
				}
			}
		}
	}
	
	@Override
	public void onAnswerSelected(AnswerViewWrapper sender, Question question, SubQuestion subQuestion, Answer answer) {
		// Selecting an answer sends the current answers without validating.
		if (!mQuizConfiguration.isReadOnly()) {
			updateSubQuestion(subQuestion, false);
		}
	}

	@Override
	public void onSubQuestionAnswerChanged(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion) {
		if (!mQuizConfiguration.isReadOnly()) {
			updateSubQuestion(subQuestion, false);
		}
	}

	@Override
	public void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper sender, Question question,
			SubQuestionQcmHole subQuestion, SubQuestionPartHoleInfo infoHole) {
		// The sender wrapper becomes the dialog's listener, so it receives the chosen hole answer.
		if (question != null && subQuestion != null) {
			SubQuestionQcmHoleDialogFragment frag = SubQuestionQcmHoleDialogFragment.showDialog(this, infoHole, subQuestion.getQcmAnswer());
			frag.setSubQuestionQcmHoleDialogFragmentListener(sender);
		}
	}
	
	/**
	 * Posted with a delay by displaySubQuestionError and removed again in cleanView.
	 */
	protected final Runnable mSubQuestionEndAnimationAction = new Runnable() {

		@Override
		public void run() {
			onSubQuestionErrorDisplayed();
		}

	};

	protected final Runnable mQuestionEndAnimationAction = new Runnable() {

		@Override
		public void run() {
			onQuestionErrorDisplayed();
		}

	};
	
	/**
	 * A separate callbacks object, because the explanation loader yields a list cursor rather than
	 * the question cursor this fragment implements.
	 */
	protected LoaderManager.LoaderCallbacks<ObjectListCursor<Explanation>> mExplanationLoaderCallbacks = new LoaderManager.LoaderCallbacks<ObjectListCursor<Explanation>>() {

		@Override
		public Loader<ObjectListCursor<Explanation>> onCreateLoader(int id, Bundle bundle) {
			Loader<ObjectListCursor<Explanation>> loader = null;
			final int realId = getRealId(id);
			switch (realId) {
				case LOADER_EXPLANATION:
					// With no question id in the bundle, no loader is created.
					int questionId = bundle.getInt(EXTRA_QUESTION_ID, -1);
					if (questionId != -1) {
						loader = ExplanationListCursorLoader.makeFromQuestionId(getActivity(), questionId);
					}
					break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<ObjectListCursor<Explanation>> loader, ObjectListCursor<Explanation> cursor) {
			final int realId = getRealId(loader.getId());
			switch (realId) {
				case LOADER_EXPLANATION:
					// An empty cursor is stored as null, so the explanation getters return null
					// and no access buttons appear.
					if (cursor != null && cursor.moveToFirst()) {
						mExplanations = cursor.getModel();
					} else {
						mExplanations = null;
					}
					// If the view is already built, the buttons are refreshed here; otherwise
					// buildView uses mExplanations when it runs.
					if (mQuestionWrapper != null) {
						updateExplanationsButtonsVisibility(mExplanations);
					}
					break;
			}
		}

		@Override
		public void onLoaderReset(Loader<ObjectListCursor<Explanation>> loader) {
			final int realId = getRealId(loader.getId());
			switch (realId) {
				case LOADER_EXPLANATION:
					// Dropping the list means no explanation access is offered until the next
					// load.
					mExplanations = null;
					break;
			}
		}

	};

}
