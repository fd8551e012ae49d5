/*
 * Builds and drives the Android view for one quiz question. initView inflates the layout and finds
 * the title, media and sub question containers and the button stubs. fillView then fills them,
 * creating one media wrapper per media and one sub question wrapper per sub question through the
 * application's QuizViewEngine. Child wrappers report events to the listener methods here, which
 * update the validate button or validation state and pass each event, with the question added, to
 * the single OnQuestionViewListener. When sound auto play is enabled, a small state machine plays
 * the question's sounds in order, then each sub question's sounds, and reports the total played
 * and the time left.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.model.SubQuestionQcmHole;
import com.cyvivik.feedget.learning.ui.views.QuestionButton;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * This wrapper manage the view corresponding to a {@link Question} model
 */
public class QuestionViewWrapper implements
        SubQuestionViewWrapper.OnSubQuestionViewListener,
        View.OnClickListener, MediaViewWrapper.OnMediaViewListener {

    /**
     * The question to represent
     */
    protected final Question mQuestion;

    /**
     * The parent view of the question view
     */
    protected final ViewGroup mParent;

    /**
     * The view of the question
     */
    protected ViewGroup mQuestionView;

    /**
     * The view of the title (in the question view)
     */
    protected TextView mTitleView;

    /**
     * The view of the medias (in the question view)
     */
    protected ViewGroup mMediasView;

    /**
     * The view of the sub questions (in the question view)
     */
    protected ViewGroup mSubQuestionsView;

    /**
     * The view stub of the validation button (in the question view)
     */
    protected ViewStub mValidateViewStub;

    /**
     * The view stub of the explanations button (in the question view)
     */
    protected ViewStub mExplanationViewStub;

    /**
     * The view stub of the next question button (in the question view)
     */
    protected ViewStub mNextQuestionViewStub;

    /**
     * The validation button of the application
     */
    protected View mValidateView;

    /**
     * The button to display explanation of application
     */
    protected View mExplanationView;

    /**
     * The button to display next question of application
     */
    protected View mNextQuestionView;

    /**
     * The {@link com.cyvivik.feedget.learning.ui.views.QuestionScrollView} containing the this
     * wrapper view.
     */
    protected QuestionScrollView mScrollView;

    /**
     * The listener to notify of the event in the views
     */
    protected OnQuestionViewListener mListener;

    /**
     * Whether the selected answers are valid
     */
    protected Boolean mIsValid = null;

    /**
     * The sub question view wrappers associated to this question view wrapper.
     * Note : please call generateSubQuestionViews() to initialize it.
     */
    protected ArrayList<SubQuestionViewWrapper> mSubQuestionWrappers;

    /**
     * The configuration to apply in the quiz
     */
    protected final QuizConfiguration mQuizConfiguration;

    /**
     * The media wrapper view with sound configuration associated to this question view wrapper.
     * Used for when sound auto play is enabled.
     * Note : please call generateMediaViews() to initialize it.
     */
    protected ArrayList<MediaViewWrapper> mSoundMediaViewWrappers;

    /**
     * The media wrapper view with video configuration associated to this question view wrapper.
     * Used for when video is enabled
     * Note : please call generateMediaViews() to initialize it.
     */
    protected ArrayList<MediaViewWrapper> mVideoMediaViewWrappers;

    private final String TAG = QuestionViewWrapper.class.getSimpleName();

    /**
     * Constructor
     *
     * @param question           The question to represent
     * @param parent             The parent view of the question view
     * @param quizConfiguration The configuration to apply in the quiz
     */
    public QuestionViewWrapper(Question question, ViewGroup parent, QuizConfiguration quizConfiguration) {
        // The question, parent and configuration are fixed for the wrapper's lifetime; every later
        // build step and config check reads them.
        mQuestion = question;
        mParent = parent;
        mQuizConfiguration = quizConfiguration;

        // Both media lists are created here, not in generateMediaViews, so startVideo, pauseVideo,
        // resetVideo and the auto play code loop over empty lists rather than null before any
        // media is built.
        mSoundMediaViewWrappers = new ArrayList<MediaViewWrapper>();
        mVideoMediaViewWrappers = new ArrayList<MediaViewWrapper>();
    }

    /**
     * Set the listener of the wrapper
     *
     * @param listener
     */
    public void setQuestionListener(OnQuestionViewListener listener) {
        mListener = listener;
    }

    /**
     * Initialize the view of the wrapper by inflating its layout and retrieving its child views
     * (title, medias, sub questions and the button stubs).
     *
     * @see com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper#fillView()
     */
    public void initView() {
        // The inflater comes from the parent's context, so the question view picks up the parent's
        // theme.
        Context ctx = mParent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // attachToRoot is false, so the parent only supplies layout params; the caller attaches
        // the result obtained from getView().
        mQuestionView = (ViewGroup) inflater.inflate(R.layout.view_question, mParent, false);

        mTitleView = (TextView) mQuestionView.findViewById(R.id.question_title);
        mMediasView = (ViewGroup) mQuestionView.findViewById(R.id.question_medias);
        mSubQuestionsView = (ViewGroup) mQuestionView.findViewById(R.id.question_sub_questions);
        // The three buttons are kept as stubs and inflated only when needed by
        // generateValidateButton, generateExplanationButton and generateNextQuestionButton.
        mValidateViewStub = (ViewStub) mQuestionView.findViewById(R.id.question_validate);
        mExplanationViewStub = (ViewStub) mQuestionView.findViewById(R.id.question_explanation_access);
        mNextQuestionViewStub = (ViewStub) mQuestionView.findViewById(R.id.question_next_question_access);

    }

    /**
     * Fill the view of the wrapper with the content of the {@link Question} model.
     * This method can only be called after calling initView()
     *
     * @see com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper#initView()
     */
    public void fillView() {

        // A null question is an error in how the wrapper was built, not a state to render, so it
        // fails fast before any child view is touched.
        if (mQuestion == null) {
            throw new IllegalStateException("mQuestion should be initialized with the correct Question in the constructor");
        }

        // The title stays at its layout default visibility when the question's title is null or
        // empty; it is only made visible when there is text to show.
        if (mTitleView != null && !TextUtils.isEmpty(mQuestion.getTitle())) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mQuestion.getTitle());
        }

        // Each build step is skipped when initView did not run or the layout lacks that child;
        // findViewById returned null in that case.
        if (mMediasView != null) {
            generateMediaViews();
        }

        if (mSubQuestionsView != null) {
            generateSubQuestionViews();
        }

        // The configuration decides per question whether a validate button exists at all; without
        // it, validation can only come from sub questions or from code calling validateQuestion.
        if (mQuizConfiguration.isValidateButtonEnabledOnQuestion(mQuestion)) {
            generateValidateButton();
        }

        // Validity is computed only after the sub question wrappers exist, because checkValidity
        // reads them. It may itself switch the view to read-only when every sub question already
        // checks valid.
        if (mQuizConfiguration.isShowValidAnswerEnabled() || !mQuizConfiguration.isReadOnly()) {
            mIsValid = checkValidity();
        }

    }

    // BUILD VIEW

    protected void generateMediaViews() {

        // Only the first media is tested for HTML. For example, [HTML, Image] adds no media view,
        // while [Image, HTML] builds wrappers for both.
        List<Media> medias = mQuestion.getMedias();

        //If there is a html media, don't show the other media
        if (medias != null && medias.size() > 0) {
            Media media = medias.get(0);
            if (media != null && media.getType() == Media.MediaType.HTML) {
                return;
            }
        }

        // Clearing the tracked wrappers before rebuilding keeps a second call from leaving stale
        // entries in the sound and video lists.
        if (mSoundMediaViewWrappers.size() > 0) {
            mSoundMediaViewWrappers.clear();
        }
        if (mVideoMediaViewWrappers.size() > 0) {
            mVideoMediaViewWrappers.clear();
        }
        QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();

        for (Media media : medias) {
            // Each wrapper is created by the application's QuizViewEngine, then wired to this
            // listener, initialised and filled before its view is taken, matching the
            // initView-then-fillView order used here.
            MediaViewWrapper wrapper = quizViewEngine.createMediaViewWrapper(media, mMediasView, mQuizConfiguration);
            wrapper.setMediaViewListener(this);
            wrapper.initView();
            wrapper.fillView();

            View mediaView = wrapper.getView();

            addMedia(mediaView, mMediasView, media);
            // Sound wrappers are tracked only when auto play is on, so mSoundMediaViewWrappers
            // stays empty otherwise and the auto play loop has nothing to start.
            if (mQuizConfiguration.isSoundAutoPlayEnabled() && media.getType() == Media.MediaType.Sound) {
                mSoundMediaViewWrappers.add(wrapper);
            }

            // Every video wrapper is tracked whatever the configuration, so startVideo, pauseVideo
            // and resetVideo reach all videos of the question.
            if (media.getType() == Media.MediaType.Video) {
                mVideoMediaViewWrappers.add(wrapper);
            }
        }
    }

    /**
     * Add the media to the given parent
     *
     * @param mediaView
     * @param parent
     * @param media
     */
    protected void addMedia(View mediaView, ViewGroup parent, Media media) {
        // Kept as an overridable hook so subclasses can change how or where a media view is
        // placed.
        parent.addView(mediaView);
    }

    protected void generateSubQuestionViews() {
        // The wrapper list is reused if it already exists and sized to the sub question count on
        // first build; list order follows the model's sub question order, which the auto play and
        // next-access logic depend on.
        List<SubQuestion> subQuestions = mQuestion.getSubQuestions();
        if (mSubQuestionWrappers == null) {
            mSubQuestionWrappers = new ArrayList<SubQuestionViewWrapper>(
                    subQuestions.size());
        } else {
            mSubQuestionWrappers.clear();
        }

        QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();

        for (SubQuestion subQuestion : subQuestions) {
            SubQuestionViewWrapper wrapper = quizViewEngine.createSubQuestionViewWrapper(subQuestion, mSubQuestionsView, mQuizConfiguration);
            wrapper.initView();
            if (!mQuizConfiguration.isEmptyExplanationShown()) {
                // Explanations are handed over before fillView so the sub question can hide an
                // explanation button when the list is empty. They are null unless setExplanations
                // was called before fillView.
                wrapper.setExplanations(mExplanations);
            }
            wrapper.fillView();
            // The listener is set after fillView, so events raised while the sub question fills
            // itself are not forwarded here.
            wrapper.setSubQuestionListener(this);

            View subQuestionView = wrapper.getView();
            addSubQuestion(subQuestionView, mSubQuestionsView, subQuestion);

            mSubQuestionWrappers.add(wrapper);
        }
    }

    /**
     * Add a sub question to the given parent
     *
     * @param subQuestionView
     * @param parent
     * @param subQuestion
     */
    protected void addSubQuestion(View subQuestionView, ViewGroup parent, SubQuestion subQuestion) {
        // Overridable hook for placing a sub question view; the default appends in iteration
        // order.
        parent.addView(subQuestionView);
    }

    protected void generateValidateButton() {
        if (mValidateViewStub != null) {

            // The stub's layout is chosen just before inflating. inflate() replaces the stub in
            // the hierarchy and returns the new view.
            mValidateViewStub.setLayoutResource(R.layout.view_validate);
            mValidateView = mValidateViewStub.inflate();
            boolean isNoAnswerAllowed = mQuizConfiguration.isNoAnswerAllowed();
            // When an answer is required, the button starts disabled and without a click listener;
            // showValidateBt() enables it once an answer is selected, typed, filled or moved, or a
            // sub question checks valid.
            mValidateView.setEnabled(isNoAnswerAllowed);
            // Without a listener, clicks on a disabled button do nothing until showValidateBt
            // attaches one.
            if (isNoAnswerAllowed)
                mValidateView.setOnClickListener(this);

            ((QuestionButton) mValidateView).setAnswerState(!mQuestion.hasAnError() && mQuestion.isValidated(), mQuestion.hasAnError() && mQuestion.isValidated());

            // A ViewStub can be inflated only once, so nulling it turns later calls into no-ops
            // instead of errors.
            mValidateViewStub = null;
        }
    }

    protected void generateExplanationButton() {
        // The explanation button is only ever built when explanation access is enabled in the
        // configuration.
        if (mExplanationViewStub != null && mQuizConfiguration.isExplanationAccessEnabled()) {

            mExplanationViewStub.setLayoutResource(R.layout.view_explanation_access);
            mExplanationView = mExplanationViewStub.inflate();
            mExplanationView.setOnClickListener(this);
            // Visibility is adjusted only when empty explanations are hidden and a list is known:
            // an empty list gives GONE, and any entry gives VISIBLE.
            if (!mQuizConfiguration.isEmptyExplanationShown() && mExplanations != null) {
                mExplanationView.setVisibility(mExplanations.size() == 0 ? View.GONE : View.VISIBLE);
            }
            mExplanationViewStub = null;
        }
    }

    protected void generateNextQuestionButton() {
        // With question auto advance on, no next-question button is built, since moving on happens
        // without it.
        if (mNextQuestionViewStub != null && !mQuizConfiguration.isQuestionAutoAdvanceEnabled()) {

            mNextQuestionViewStub.setLayoutResource(R.layout.view_next_question_access);
            mNextQuestionView = mNextQuestionViewStub.inflate();
            mNextQuestionView.setOnClickListener(this);

            ((QuestionButton) mNextQuestionView).setAnswerState(!mQuestion.hasAnError() && mQuestion.isValidated(), mQuestion.hasAnError() && mQuestion.isValidated());

            mNextQuestionViewStub = null;
        }
    }

    public void showNextQuestionAccessIfValidated() {
        // In ByQuestion mode, the next-question access appears only when mIsValid is exactly true;
        // null (not computed) and false both leave it hidden.
        if (!mQuizConfiguration.isQuestionAutoAdvanceEnabled() && mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.ByQuestion) {
            if ((mIsValid != null) && (mIsValid.compareTo(true) == 0)) {
                displayNextQuestionAccess();
            }
        } else if (!mQuizConfiguration.isSubQuestionAutoAdvanceEnabled() && mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.BySubQuestion) {

            // BySubQuestion mode needs generateSubQuestionViews to have run, since it walks
            // mSubQuestionWrappers.
            SubQuestionViewWrapper previousWrapper = null;

            // Finds the last sub question in the leading run of validated ones. For validated
            // flags [true, true, false, true], previousWrapper is the second wrapper. If the first
            // is not validated, nothing is shown.
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                if (!wrapper.isValidated()) {
                    break;
                }
                previousWrapper = wrapper;
            }

            if (previousWrapper != null) {
                previousWrapper.showNextSubQuestionAccessIfValidated();
            }
        }
    }

    /**
     * Return the view of this object
     *
     * @return
     */
    public ViewGroup getView() {
        // Guards against reading the view before initView created it.
        if (mQuestionView == null) {
            throw new IllegalStateException("mQuestionView should be initialized by calling initView() method");
        }
        return mQuestionView;
    }

    public QuestionScrollView getScrollView() {
        return mScrollView;
    }

    // LISTENER

    @Override
    public void onAnswerSelected(AnswerViewWrapper sender, SubQuestion subQuestion, Answer answer) {
        // In a read-only quiz, answer selections are ignored here: the validate button stays as it
        // is and the listener is not told.
        if (!mQuizConfiguration.isReadOnly()) {
            showValidateBt();
            if (mListener != null) {
                mListener.onAnswerSelected(sender, mQuestion, subQuestion, answer);
            }
        }
    }

    @Override
    public void onSubQuestionAnswerChanged(SubQuestionViewWrapper sender, SubQuestion subQuestion) {
        if (!mQuizConfiguration.isReadOnly()) {
            // Any answer change enables the validate button before the event is forwarded with the
            // question added.
            showValidateBt();
            if (mListener != null) {
                mListener.onSubQuestionAnswerChanged(sender, mQuestion, subQuestion);
            }
        }

    }

    @Override
    public void onSubQuestionValidated(SubQuestionViewWrapper sender, SubQuestion subQuestion) {

        // The listener hears about the sub question first; the whole question is validated only
        // after that, so it sees the sub question event before onQuestionValidated.
        if (!mQuizConfiguration.isReadOnly()) {
            if (mListener != null) {
                mListener.onSubQuestionValidated(sender, mQuestion, subQuestion);
            }

            List<SubQuestion> subQuestions = mQuestion.getSubQuestions();

            if (subQuestions != null) {
                // The check reads the model's validated flags, not the wrappers. An empty sub
                // question list leaves the flag true and validates the question, while a null list
                // validates nothing.
                boolean allSubQuestionAnswered = true;
                for (SubQuestion subQ : subQuestions) {
                    if (!subQ.isValidated()) {
                        allSubQuestionAnswered = false;
                        break;
                    }
                }
                if (allSubQuestionAnswered) {
                    validateQuestion();
                }
            }
        }

    }

    @Override
    public void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper sender, SubQuestionQcmHole subQuestion, SubQuestionPartHoleInfo infoHole) {
        // Hole clicks, sub question explanation clicks and next-sub-question clicks are passed on
        // even in read-only mode, with the question added.
        if (mListener != null) {
            mListener.onSubQuestionQCMHoleClick(sender, mQuestion, subQuestion, infoHole);
        }
    }

    @Override
    public void onSubQuestionExplanationAccessClicked(SubQuestionViewWrapper sender, SubQuestion subQuestion) {
        if (mListener != null) {
            mListener.onSubQuestionExplanationAccessClicked(sender, mQuestion, subQuestion);
        }
    }

    @Override
    public void onNextSubQuestionAccessClicked(SubQuestionViewWrapper sender, SubQuestion subQuestion) {
        if (mListener != null) {
            mListener.onNextSubQuestionAccessClicked(sender, mQuestion, subQuestion);
        }
    }

    // ACTION

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference, against the views inflated from the stubs; a button
        // never inflated is null and matches no click.
        if (v == mValidateView) {
            validateQuestion();
        } else if (v == mExplanationView) {
            if (mListener != null) {
                mListener.onQuestionExplanationAccessClicked(this, mQuestion);
            }
        } else if (v == mNextQuestionView) {
            // The next-question button hides itself before the listener is told, so it cannot be
            // clicked twice while the container moves on.
            if (mNextQuestionView != null) {
                mNextQuestionView.setVisibility(View.GONE);
            }
            if (mListener != null) {
                mListener.onNextQuestionAccessClicked(this, mQuestion);
            }
        }
    }

    public void validateQuestion() {

        // Does nothing in a read-only quiz. Otherwise the order matters: the model is validated
        // first, so hasAnError() is current when enableReadOnlyMode decides whether to show the
        // explanation button, and the listener is told last.
        if (!mQuizConfiguration.isReadOnly()) {

            mQuestion.validateAnswers();

            enableReadOnlyMode(true);

            if (mListener != null) {
                mListener.onQuestionValidated(this, mQuestion);
            }
        }
    }

    public void displayError(boolean isAnimated, QuestionScrollView container) {

        // Does nothing before the sub question views exist; each sub question shows its own errors
        // inside the given scroll container.
        if (mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                wrapper.displayError(isAnimated, container);
            }
        }
    }

    public void displayExplanationAccess() {
        if (mQuizConfiguration.isExplanationAccessEnabled()) {
            // The explanation button appears after validation when the configuration shows
            // explanations even for correct answers, or when the question has an error.
            boolean mustRepresentExplanation = mQuizConfiguration.isExplanationShownWithoutError();

            if (mustRepresentExplanation || mQuestion.hasAnError()) {
                generateExplanationButton();
            }
        }
    }

    public void displayNextQuestionAccess() {
        // Only builds the button; generateNextQuestionButton also checks the stub, so repeated
        // calls add nothing.
        if (!mQuizConfiguration.isQuestionAutoAdvanceEnabled()) {
            generateNextQuestionButton();
        }
    }

    public void enableReadOnlyMode(boolean withChildProcess) {

        // Hiding, rather than disabling, the validate button removes it from the layout once
        // answers are locked.
        if (mValidateView != null) {
            mValidateView.setVisibility(View.GONE);
        }

        // Explanation access at question level belongs to ByQuestion mode; in other modes the sub
        // questions handle their own.
        if (mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.ByQuestion) {
            displayExplanationAccess();
        }

        // withChildProcess passes read-only mode to every sub question, which always receives
        // true.
        if (withChildProcess && mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                wrapper.enableReadOnlyMode(true);
            }
        }
    }

    /**
     * Check all answers are validated
     *
     * @return true if all answers are valid. false or null otherwise.
     */
    protected Boolean checkValidity() {
        // Returns false when no sub question wrappers exist yet. Otherwise it starts at true and
        // keeps the last non-true result. For sub results true, null, true it enables the validate
        // button twice and returns null, since a later true does not overwrite an earlier false or
        // null.
        Boolean isValid = false;

        if (this.mSubQuestionWrappers != null) {
            isValid = true;
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                Boolean isSubQuestionValid = wrapper.checkValidity();
                if (isSubQuestionValid != null && isSubQuestionValid.compareTo(false) != 0) {
                    showValidateBt();
                } else {
                    isValid = isSubQuestionValid;
                }
            }
            // Only a definite true locks the question into read-only mode; false or null leave it
            // editable.
            if ((isValid != null) && (isValid.compareTo(true) == 0)) {
                enableReadOnlyMode(true);
            }
        }

        return isValid;
    }

    /**
     * Show the validate button and add listener to it
     */
    protected void showValidateBt() {
        // The only place that attaches the click listener when an answer was required; it does
        // nothing if no validate button was inflated.
        if (mValidateView != null) {
            mValidateView.setEnabled(true);
            mValidateView.setOnClickListener(this);
        }
    }

    /**
     * Returns the view of the first sub question with that id, or null when none matches or the
     * sub question views were never built.
     */
    public View getSubQuestionView(int subQuestionId) {
        View subQuestionView = null;
        if (this.mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                if (wrapper.getSubQuestionId() == subQuestionId) {
                    subQuestionView = wrapper.getSubQuestionView();

                    break;
                }
            }
        }
        return subQuestionView;
    }

    /**
     * Looks up the sub question by id and lets its wrapper find the answer; returns null if there
     * is no match, and otherwise whatever that wrapper returns.
     */
    public View getAnswerView(int subQuestionId, int answerId) {
        View answerView = null;
        if (this.mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                if (wrapper.getSubQuestionId() == subQuestionId) {
                    answerView = wrapper.getAnswerView(answerId);

                    break;
                }
            }
        }
        return answerView;
    }

    @Override
    public void onImageMediaTouched(Media media, View view) {
        // Image touches are passed straight to the listener; this class does not handle them.
        if (mListener != null) {
            mListener.onImageMediaTouched(media, view);
        }

    }

    // region ###################################### PLAY TIME MEDIAS ######################################

    private static final int AUDIO_ENDED = -1;
    /**
     * Both sentinels are negative so they never clash with list indexes. AUDIO_NOT_STARTED means
     * playback has not begun, AUDIO_ENDED that the list is done.
     */
    private static final int AUDIO_NOT_STARTED = -2;

    /**
     * mSoundPlayingId indexes mSoundMediaViewWrappers and mSubQuestionPlayingId indexes
     * mSubQuestionWrappers; each goes from NOT_STARTED through 0..size-1 to ENDED.
     */
    private int mSoundPlayingId = AUDIO_NOT_STARTED;
    private int mSubQuestionPlayingId = AUDIO_NOT_STARTED;

    /**
     * Counts completed sounds across the question and its sub questions; it is reported and reset
     * to zero in allQuestionSoundMediaCompleted.
     */
    private int mMediaPlayedNumber = 0;
    protected long mElapsedTime = -1;

    /**
     * Play the time media linked to question
     *
     * @param elapsedTime the time start
     */
    public void startAutoPlaySound(long elapsedTime) {
        // The whole auto play sequence is off unless the configuration enables sound auto play;
        // every later step checks the same flag.
        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {

            mElapsedTime = elapsedTime;

            // Each start rewinds both cursors and the counter, so playback always begins from the
            // question's first sound.
            resetAutoPlaySound();

            // A question whose answers already check valid skips its sounds and reports completion
            // at once with the given time; checkValidity can also make the view read-only here.
            if (checkValidity() != null && checkValidity()) {
                allQuestionSoundMediaCompleted(mElapsedTime);

            } else if (mSoundPlayingId != AUDIO_ENDED && mSoundMediaViewWrappers.size() != 0) {

                if (mSoundPlayingId == AUDIO_NOT_STARTED) {
                    // Playback begins at the first tracked sound wrapper; completions move it
                    // forward through onTimeMediaCompleted.
                    mSoundPlayingId = 0;
                    MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);
                    mediaViewWrapper.startAutoPlay(mElapsedTime);

                } else {
                    MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);
                    mediaViewWrapper.startAutoPlay(mElapsedTime);
                }

            } else {

                // With no question sounds, playback moves straight on to the sub questions.
                endQuestionSoundMedia();
            }
        }
    }

    /**
     * Reset list of media to play.
     */
    private void resetAutoPlaySound() {

        // Only cursors that moved are reset, so sub question wrappers are touched only after sub
        // question playback began.
        if (mSoundPlayingId != AUDIO_NOT_STARTED) {

            for (MediaViewWrapper mediaViewWrapper : mSoundMediaViewWrappers) {
                mediaViewWrapper.resetAutoPlay();
            }

            mSoundPlayingId = AUDIO_NOT_STARTED;
        }

        if (mSubQuestionPlayingId != AUDIO_NOT_STARTED) {

            for (SubQuestionViewWrapper subWrapper : mSubQuestionWrappers) {
                subWrapper.resetAutoPlaySound();
            }

            mSubQuestionPlayingId = AUDIO_NOT_STARTED;
        }

        mMediaPlayedNumber = 0;
    }

    /**
     * Play the next time media
     */
    private void playNextAutoSound() {

        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {

            // Moves to the next sound. Past the last index the cursor becomes AUDIO_ENDED and the
            // sub questions take over; for two sounds it goes 0, 1, then 2 ends.
            mSoundPlayingId++;

            if (mSoundPlayingId >= 0 && mSoundPlayingId < mSoundMediaViewWrappers.size()) {
                MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);
                mediaViewWrapper.startAutoPlay(mElapsedTime);

            } else {
                mSoundPlayingId = AUDIO_ENDED;
                endQuestionSoundMedia();
            }
        }
    }

    /**
     * Set on sub question the auto play method
     */
    private void endQuestionSoundMedia() {

        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {

            // Chooses by sub question cursor: ENDED reports completion, NOT_STARTED starts the
            // first sub question, and an index in range restarts that sub question's sounds.
            if (mSubQuestionPlayingId == AUDIO_ENDED) {
                allQuestionSoundMediaCompleted(mElapsedTime);

            } else if (mSubQuestionPlayingId == AUDIO_NOT_STARTED) {

                playNextSubQuestionAutoSound();

            } else if (mSubQuestionWrappers.size() >= 0 && mSubQuestionPlayingId < mSubQuestionWrappers.size()) {

                SubQuestionViewWrapper subQuestionWrapper = mSubQuestionWrappers.get(mSubQuestionPlayingId);
                subQuestionWrapper.startAutoPlaySound(mElapsedTime);
            }
        }
    }

    /**
     * Play auto play sound in the sub question
     */
    private void playNextSubQuestionAutoSound() {

        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {

            // A negative cursor (either sentinel) starts at the first sub question; otherwise it
            // moves one forward.
            if (mSubQuestionPlayingId < 0) {
                mSubQuestionPlayingId = 0;
            } else {
                mSubQuestionPlayingId++;
            }

            if (mSubQuestionWrappers.size() >= 0 && mSubQuestionPlayingId < mSubQuestionWrappers.size()) {

                SubQuestionViewWrapper subQuestionWrapper = mSubQuestionWrappers.get(mSubQuestionPlayingId);
                subQuestionWrapper.startAutoPlaySound(mElapsedTime);

            } else if (mSubQuestionPlayingId >= mSubQuestionWrappers.size()) {
                mSubQuestionPlayingId = AUDIO_ENDED;
                allQuestionSoundMediaCompleted(mElapsedTime);
            }
        }
    }

    /**
     * Invoke when all media is play.
     *
     * @param elapsedTimeLeft the time to elapsed before start media
     */
    private void allQuestionSoundMediaCompleted(long elapsedTimeLeft) {
        // The remaining time is stored before the listener is told, and the counter is cleared
        // after, so the listener sees this run's total. Example: two question sounds plus sub
        // questions reporting 1 and 2 give 5.
        mElapsedTime = elapsedTimeLeft;

        if (mListener != null) {
            mListener.onAllQuestionSoundMediaCompleted(mMediaPlayedNumber, elapsedTimeLeft);
        }

        mMediaPlayedNumber = 0;
    }

    // MediaViewWrapper Listener

    @Override
    public void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media) {
        // Play, pause and stop events only pass through to the listener; they do not move the auto
        // play cursors.
        if (mListener != null) {
            mListener.onSoundMediaPlayed(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onSoundMediaPaused(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onSoundMediaStopped(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media, long elapsedTimeLeft) {

        if (mListener != null) {
            mListener.onSoundMediaCompleted(mediaViewWrapper, media, elapsedTimeLeft);
        }

        if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
            // The cursor moves only when the finished media is, by reference, the one currently
            // due, so other sounds finishing do not advance the sequence.
            if (mSoundPlayingId >= 0 && mSoundPlayingId < mSoundMediaViewWrappers.size()) {

                MediaViewWrapper wrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);

                if (wrapper.getMedia() == media) {
                    mElapsedTime = elapsedTimeLeft;
                    // The counter and remaining time are updated before moving on, so the next
                    // sound starts with the time left after this one.
                    mMediaPlayedNumber++;
                    playNextAutoSound();
                }
            }
        }
    }

    @Override
    public boolean onPreparingVideo() {
        // With no listener, video preparation is allowed to go ahead by returning true.
        return mListener != null ? mListener.onPreparingVideo() : true;
    }

    @Override
    public void onPreparedVideo() {
        if (mListener != null) {
            mListener.onPreparedVideo();
        }
    }

    //Listener Sub question

    @Override
    public void onAllSubQuestionSoundMediaCompleted(int mediaPlayedNumber, long elapsedTimeLeft) {
        // A sub question reports how many of its sounds played; that is added to this question's
        // total, and the next sub question starts with the time left.
        mMediaPlayedNumber += mediaPlayedNumber;
        mElapsedTime = elapsedTimeLeft;
        playNextSubQuestionAutoSound();
    }
    //endregion ###################################### PLAY TIME MEDIAS ######################################

    //***************** EXPLANATIONS *****************//

    protected List<Explanation> mExplanations;

    /**
     * Only stores the list; button visibility changes when the buttons are built or through
     * updateExplanationsButtonsVisibility.
     */
    public void setExplanations(List<Explanation> explanations) {
        mExplanations = explanations;
    }

    public void updateExplanationsButtonsVisibility(List<Explanation> explanations) {
        setExplanations(explanations);
        // The explanation button is shown or hidden only if it was inflated and empty explanations
        // are to be hidden; an empty list hides it.
        if (mQuizConfiguration.isExplanationAccessEnabled() && !mQuizConfiguration.isEmptyExplanationShown()) {
            if (mExplanationView != null && mExplanations != null) {
                mExplanationView.setVisibility(mExplanations.size() == 0 ? View.GONE : View.VISIBLE);
            }
        }

        // The same list goes to every sub question so their explanation buttons follow the same
        // rule.
        if (mSubQuestionWrappers != null) {
            for (SubQuestionViewWrapper wrapper : mSubQuestionWrappers) {
                wrapper.updateExplanationsButtonsVisibility(explanations);
            }
        }

    }

    // region ###################################### LISTENER ######################################

    /**
     * Interface definition representing a question displayed by the application.
     * The container have to implement it to know user interaction on question.
     */
    public interface OnQuestionViewListener {
        /**
         * Each callback mirrors a child wrapper event with the question added, or reports
         * question-level events such as validation and the end of sound auto play.
         */
        void onAnswerSelected(AnswerViewWrapper sender, Question question, SubQuestion subQuestion, Answer answer);

        void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper sender, Question question, SubQuestionQcmHole subQuestion, SubQuestionPartHoleInfo anInfoHole);

        void onSubQuestionAnswerChanged(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion);

        void onSubQuestionValidated(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion);

        void onQuestionValidated(QuestionViewWrapper sender, Question question);

        void onQuestionExplanationAccessClicked(QuestionViewWrapper sender, Question question);

        void onNextQuestionAccessClicked(QuestionViewWrapper sender, Question question);

        void onSubQuestionExplanationAccessClicked(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion);

        void onNextSubQuestionAccessClicked(SubQuestionViewWrapper sender, Question question, SubQuestion subQuestion);

        void onImageMediaTouched(Media media, View view);

        void onVideoMediaFullScreenTouched(Media media, long elapsedTime);

        void onSoundMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media);

        void onSoundMediaPaused(MediaViewWrapper mediaViewWrapper, Media media);

        void onSoundMediaStopped(MediaViewWrapper mediaViewWrapper, Media media);

        void onSoundMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media, long elapsedTime);

        /**
         * Returned unchanged to the media wrapper that asked, through onPreparingVideo here.
         */
        boolean onPreparingVideo();

        void onPreparedVideo();

        /**
         * mediaPlayedNumber covers the question's sounds plus those reported by its sub questions.
         */
        void onAllQuestionSoundMediaCompleted(int mediaPlayedNumber, long elapsedTimeLeft);
    }
    // endregion ###################################### LISTENER ######################################

    @Override
    public void onVideoMediaFullScreenTouched(Media media, long elapsedTimeLeft) {
        // Full-screen requests are forwarded with the remaining playback time, so the container
        // can resume the video there.
        if (mListener != null) {
            mListener.onVideoMediaFullScreenTouched(media, elapsedTimeLeft);
        }
    }

    public void startVideo() {
        // Acts only on video wrappers built by generateMediaViews, in media order; before that the
        // list is empty and nothing happens.
        for (MediaViewWrapper mediaViewWrapper : mVideoMediaViewWrappers) {
            mediaViewWrapper.startVideoMedia();
        }
    }

    public void pauseVideo() {
        // Pauses every tracked video wrapper; does nothing when the question has no video.
        for (MediaViewWrapper mediaViewWrapper : mVideoMediaViewWrappers) {
            mediaViewWrapper.pauseVideoMedia();
        }
    }

    public void resetVideo() {
        // Resets every tracked video wrapper; like startVideo and pauseVideo, it does nothing
        // before the media views are built.
        for (MediaViewWrapper mediaViewWrapper : mVideoMediaViewWrappers) {
            mediaViewWrapper.resetVideoMedia();
        }
    }
}
