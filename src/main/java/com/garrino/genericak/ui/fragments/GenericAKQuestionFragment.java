package com.garrino.genericak.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrino.gak.configuration.learning.reporter.ContentReporterUtils;
import com.garrino.gak.entities.textToSpeech.internal.TTSUtils;
import com.garrino.genericak.R;
import com.garrino.genericak.learningQuizConfiguration.learningViewWrappers.GAKQuestionViewWrapper;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.utils.fab.GAK_ButtonState;
import com.garrino.genericak.utils.fab.StatefulButton;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.ui.QuestionFragment;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class GenericAKQuestionFragment extends QuestionFragment {

	/*
	 * STATIC ATTRIBUTES
	 */
	private static final String QUESTION_ALREADY_READ_AUTOMATICALLY = "QUESTION_ALREADY_READ_AUTOMATICALLY";


	/*
	 * ATTRIBUTES FOR DYNAMIC CHANGE UI
	 */
	private boolean explanationAvailable;

	/*
	 * ATTRIBUTES FOR DYNAMIC CHANGE UI
	 */
	private View quizButton;

	private MenuItem textToSpeechMenuItem;

	private boolean questionAlreadyReadAutomatically;

	private boolean isBuilt;

    public static GenericAKQuestionFragment newInstance(int categoryId, int quizId, boolean isGeneratedQuiz, int userQuizId, int questionId, QuizConfiguration mLearningQuizConfiguration) {
        GenericAKQuestionFragment fragment = new GenericAKQuestionFragment();
        Bundle args = new Bundle();
        // These argument keys are plain strings and must stay identical to the keys the arguments
        // are read back with.
        args.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        args.putInt("com.cyvivik.feedget.learning.QUIZ_ID", quizId);
        args.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
        args.putInt("com.cyvivik.feedget.learning.EXTRA_QUESTION_ID", questionId);
        args.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
        args.putParcelable("com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION", mLearningQuizConfiguration);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Restore state
        if (savedInstanceState != null) {
    	    questionAlreadyReadAutomatically = savedInstanceState.getBoolean(QUESTION_ALREADY_READ_AUTOMATICALLY);
        }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		quizButton = getActivity().findViewById(R.id.quizbutton);
	}

	@Override
	protected void buildView() {
		super.buildView();
		isBuilt = true;
		ensureFabInteraction();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // The hint can arrive before the fragment is added and shown; the wrapper and button are
	    // only touched once it is visible.
	    if(isVisible()) {
	        ensureFabInteraction();
	        if (mQuestionWrapper != null) {
	            if (isVisibleToUser) {
	            	// (Re-)Start Text To Speech (if autospeak preference is "On")
	            	toggleTTSAuto();
	                // (Re-)Start video (if there is)
	                mQuestionWrapper.startVideo();
	            } else {
	                // Reset video stream (allow video list refresh)
	                mQuestionWrapper.resetVideo();
	            }
	        }
	    }
    }

	@Override
	public void onPreparedVideo() {
		// When video thumbnail is tapped and is prepared to be played: play it, and start Text To Speech
		if (getUserVisibleHint() && mQuestionWrapper != null && !((GenericAKQuizDetailActivity) getActivity()).adsVisible()) {
			mQuestionWrapper.startVideo();
			toggleTTSAuto();
		}
	}

	@Override
	public void onTaskQuestionUpdate(int userQuizId, int questionId) {
		super.onTaskQuestionUpdate(userQuizId, questionId);
		ensureFabInteraction();
	}

	@Override
	public void onTaskQuestionEnd(int userQuizId, int questionId) {
		super.onTaskQuestionEnd(userQuizId, questionId);
		ensureFabInteraction();
	}

	@SuppressWarnings("deprecation")
	private void ensureFabInteraction() {
		// quizButton comes from the activity layout and is shared by every question page, so only
		// the page the user sees, once built, may bind its listener and state to it.
		if(getUserVisibleHint() && isBuilt) {
			GAKQuestionViewWrapper questionWrapper = (GAKQuestionViewWrapper)mQuestionWrapper;
			if(questionWrapper != null) {
				quizButton.setOnClickListener(questionWrapper.getFabClickListener());
				GAK_ButtonState state = questionWrapper.getCurrentState();
				if(quizButton instanceof StatefulButton) {
					((StatefulButton)quizButton).setState(state);
					// The button is hidden while another fragment sits on the back stack or once
					// the quiz has ended, even after its state was set.
					if (getFragmentManager().getBackStackEntryCount() > 0 || isQuizEnded()) {
						((StatefulButton) quizButton).hide();
					}
				}
			}
			updateExplanationsButtonsVisibility();
		}
	}

	private boolean isQuizEnded() {
		return getActivity() instanceof GenericAKQuizDetailActivity ? ((GenericAKQuizDetailActivity)getActivity()).isQuizEnded() : false;
	}

	@Override
	protected void showNextQuestion() {
		((GAKQuestionViewWrapper)mQuestionWrapper).resetState();
		super.showNextQuestion();
	}

	/**
	 * Invoked on Question Validation
	 */
	@Override
	public void onQuestionValidated(QuestionViewWrapper sender, Question question) {
		super.onQuestionValidated(sender, question);
		closeKeyboard();
	}

	private void closeKeyboard() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocusedView = activity.getCurrentFocus();
			if (currentFocusedView != null) {
				inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getUserVisibleHint()) {
			// A finishing activity stops speech at once; otherwise the watchdog stops it later
			// unless onResume interrupts it, so a brief pause keeps speaking.
			if (getActivity().isFinishing()) {
				TTSUtils.stopSpeaking();
			} else {
				// Otherwise launch a watchdog that stops speaking unless it is interrupted on resume
				TTSUtils.launchStopWatchdog();
			}
		}
	}

	@Override
	public void onResume() {
		// The menu is refreshed only when a pending watchdog was interrupted, which means speech
		// went on through the pause.
		super.onResume();
		// If we are back, interrupt Watchdog (to keep speaking)
		if (TTSUtils.interruptStopWatchdog()) {
			// Refresh UI
			refreshTextToSpeechMenuItem();
		}
	}

	/**
	 * Create and display options menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Add the explanation item to the menu if there are any Explanations
    	if (explanationAvailable) {
    	    // explanationAvailable is only read when the menu is built;
    	    // updateExplanationsButtonsVisibility invalidates the menu so this runs again.
    	    inflater.inflate(R.menu.explanations, menu);
    	}
		// Add the text to speech button to the menu if the text to speech preference is enabled
		if (TTSUtils.isEnabled()) {
			inflater.inflate(R.menu.text_to_speech, menu);
			// The item is kept so its icon and title can change without rebuilding the menu.
			textToSpeechMenuItem = menu.findItem(R.id.menu_text_to_speech);
			refreshTextToSpeechMenuItem();
		}
		// Add the Content Reporter menuItem if it is enabled
		if (ContentReporterUtils.isEnabledForQuiz()) {
			inflater.inflate(R.menu.content_reporter, menu);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_explanations) {
    		ArrayList<Explanation> explanations = getExplanationsForQuestion(mQuestion);
    		displayExplanationFragment(mQuestion, explanations);
    	} else if (itemId == R.id.menu_text_to_speech) {
    		toggleTTSFromUserAction();
			// The speech toggle consumes the event; the other items still fall through to the base
			// class.
			return true;
    	} else if (itemId == R.id.menu_content_reporter) {
    		reportContentQuestion();
    	}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Automatically start text to speech
	 * Invoked by {@link #onPreparedVideo()}, {@link #setUserVisibleHint(boolean)} and {@link #onLoadFinished(Loader, ObjectCursor)}
	 */
	private void toggleTTSAuto() {
		// Auto play is activated if fragment is visible, text to speech is enabled,
		// the question has not already been read automatically and the autospeak preference is on
		if (getUserVisibleHint() && TTSUtils.isEnabled()) {
			// The flag is set before reading so each question is read automatically at most once;
			// it is saved in onSaveInstanceState so recreation does not read it again.
			if (!questionAlreadyReadAutomatically && TTSUtils.getAutoSpeakPref(getContext())) {
				questionAlreadyReadAutomatically = true;
				readText();
			}
			// Refresh UI
			refreshTextToSpeechMenuItem();
		}
	}

	/**
	 * Toggle text to speech from user action, if TTS is enabled
	 * Invoked by {@link #onOptionsItemSelected(MenuItem)}
	 */
	private void toggleTTSFromUserAction() {
		if (TTSUtils.isEnabled()) {
			if (TTSUtils.isSpeaking()) {
				// A manual toggle also stores the autospeak preference, so stopping here turns off
				// automatic reading for the following questions.
				TTSUtils.saveAutoSpeakPref(getContext(), false);
				TTSUtils.stopSpeaking();
			} else {
				TTSUtils.saveAutoSpeakPref(getContext(), true);
				readText();
			}
			// Refresh UI
			refreshTextToSpeechMenuItem();
		}
	}

	/**
	 * Refresh text to speech menu item (text and icon only, no need to call {@code Activity#invalidateOptionsMenu()})
	 * Is invoked when: user starts/stops speaking, comes back or resumes activity
	 */
	@SuppressWarnings("deprecation")
	protected void refreshTextToSpeechMenuItem() {
		if (textToSpeechMenuItem != null) {
			// If question is speaking, show the text to speech menu item with "Stop" icon/option
			if (TTSUtils.isSpeaking()) {
				textToSpeechMenuItem.setVisible(true);
				textToSpeechMenuItem.setIcon(R.drawable.ic_text_to_speech_stop);
				textToSpeechMenuItem.setTitle(R.string.menu_item_text_to_speech_lesson_off);
			} else if (TTSUtils.isEnabled()) { // Else, if audio is enabled, show the text to speech menu item with "Speak" preference
				textToSpeechMenuItem.setVisible(true);
				textToSpeechMenuItem.setIcon(R.drawable.ic_text_to_speech_speak);
				textToSpeechMenuItem.setTitle(R.string.menu_item_text_to_speech_lesson_on);
			} else { // Else if audio is not enabled, don't show the text to speech menu item
				textToSpeechMenuItem.setVisible(false);
			}
		}
	}

	/**
	 * Read subquestions only
	 */
	private void readText() {
		// Only the first subquestion title is passed true; every later title and answer is passed
		// false.
		boolean first = true;
		if (mQuestion != null && mQuestion.getSubQuestions() != null) {
			for (int i = 0; i < mQuestion.getSubQuestions().size(); i++) {
				SubQuestion subQuestion = mQuestion.getSubQuestions().get(i);
				TTSUtils.startSpeaking(subQuestion.getTitle(), first);
				first = false;
				if (subQuestion.getAnswers() != null) {
					for (int j = 0; j < subQuestion.getAnswers().size(); j++) {
						String answerContent = subQuestion.getAnswers().get(j).getContent();
						// Empty answers are skipped, and all-uppercase answers are spoken in
						// lowercase.
						if (!TextUtils.isEmpty(answerContent)) {
							// Uppercase content is spoken in lowercase
							if(TTSUtils.isUpperCase(answerContent)) {
								TTSUtils.startSpeaking(answerContent.toLowerCase(), false);
							} else {
								TTSUtils.startSpeaking(answerContent, false);
							}
						}
					}
				}
			}
		}
	}
	
	private void reportContentQuestion() {
		if (mQuestion == null) {
			return;
		}
		int questionId = mQuestion.getId();
		Log.i(TAG, "Report Quiz id " + mQuizId + " and Question id " + questionId + " because error");
		ReporterFragment reporterFragment = ReporterFragment.newInstance(mQuizId, questionId, mIsGeneratedQuiz);
		reporterFragment.show(getFragmentManager(), ReporterFragment.TAG);
	}

	/**
	 * Overridden to start text to speech once the question is loaded.
	 */
	@Override
	public void onLoadFinished(Loader<ObjectCursor<Question>> loader, ObjectCursor<Question> data) {
		super.onLoadFinished(loader, data);
		// Start Text To Speech unless ads are displayed
		if(!((GenericAKQuizDetailActivity)getActivity()).adsVisible()) {
			toggleTTSAuto();
		}
		
		updateExplanationsButtonsVisibility();
	}

	/**
	 * Overridden to refresh UI.
	 */
	@Override
	protected void displayQuestionExplanationAccess(Question q, QuestionViewWrapper qvw) {
		// Replaces the base behaviour without calling super and only refreshes the explanation
		// state.
		updateExplanationsButtonsVisibility();
	}

	/**
	 * Overridden to refresh UI
	 */
	@Override
	protected void updateExplanationsButtonsVisibility(List<Explanation> explanations) {
		super.updateExplanationsButtonsVisibility(explanations);
		// Runs the base update first, then recomputes explanationAvailable and the menu.
		updateExplanationsButtonsVisibility();
	}

	/**
	 * Call to update the explanationAvailable attribute and the render of the explanation button.
	 */
	public void updateExplanationsButtonsVisibility() {
		if (getUserVisibleHint()) {
			// If explanations are not visible, don't display any option to view them
			if (!mQuizConfiguration.isExplanationAccessEnabled()) {
				// Returns without touching explanationAvailable or invalidating the menu, so the
				// previous menu stays as it was.
				return;
			}
			// Because && binds tighter than ||, a null mQuestion does not hide explanations by
			// itself; the explanation list alone decides then. Only the first explanation's
			// content is checked, and only when empty explanations are not shown.
			if (mQuestion != null && !mQuestion.isValidated() || mExplanations == null || mExplanations.size() == 0) {
				explanationAvailable = false;
			} else if(!mQuizConfiguration.isEmptyExplanationShown() && TextUtils.isEmpty(mExplanations.get(0).getContent())) {
				explanationAvailable = false;
			} else {
				explanationAvailable = true;
			}

			//Called to refresh ActionBar
			getActivity().supportInvalidateOptionsMenu();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(QUESTION_ALREADY_READ_AUTOMATICALLY, questionAlreadyReadAutomatically);
	}
}
