/*
 * Builds and drives the screen for one quiz sub-question. initView inflates the layout, then
 * fillView adds title, media, holes, text input, puzzle and answer child wrappers made by the
 * application's QuizViewEngine, and inflates the validate, explanation and next buttons from
 * ViewStubs when needed. Callbacks from the child wrappers come back here and most are passed on
 * to the OnSubQuestionViewListener; a read-only configuration blocks answer changes. Validation
 * copies the user's input into the model, validates it, switches the view to read-only and
 * notifies the listener. Sound auto-play plays the sub-question's own sound first, then each
 * answer wrapper's sounds in index order, and reports how many media were played.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionInput;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.model.SubQuestionPuzzle;
import com.cyvivik.feedget.learning.model.SubQuestionQcmHole;
import com.cyvivik.feedget.learning.ui.views.QuestionButton;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;
import com.cyvivik.feedget.learning.ui.views.SubQuestionEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubQuestionViewWrapper implements View.OnClickListener, AnswerViewWrapper.OnAnswerViewListener, MediaViewWrapper.OnMediaViewListener, SubQuestionHoleViewWrapper.OnSubQuestionHoleViewListener, SubQuestionPuzzleViewWrapper.OnSubQuestionPuzzleViewListener, TextWatcher {

    private final String TAG = SubQuestionViewWrapper.class.getSimpleName();

    protected final SubQuestion mSubQuestion;

    protected final ViewGroup mParent;
    protected final QuizConfiguration mQuizConfiguration;

    protected OnSubQuestionViewListener mListener;

    protected ViewGroup mSubQuestionView;

    protected TextView mTitleView;

    protected ViewGroup mMediasView;
    protected MediaViewWrapper mSoundMediaViewWrapper;

    protected ViewGroup mTitleHolesView;
    protected SubQuestionHoleViewWrapper mSubQuestionHoleViewWrapper;

    protected View mInputView;
    protected ViewStub mInputViewStub;
    protected ViewGroup mPuzzleView;

    protected SubQuestionPuzzleViewWrapper mSubQuestionPuzzleViewWrapper;

    protected ViewGroup mAnswersView;
    protected ArrayList<AnswerViewWrapper> mAnswerWrappers;

    protected View mValidateView;
    protected ViewStub mValidateViewStub;

    protected View mExplanationView;
    protected ViewStub mExplanationViewStub;

    protected View mNextSubQuestionView;
    protected ViewStub mNextSubQuestionViewStub;

    /**
     * Three states, set only by checkValidity: null when no answer is selected, false when an
     * answer is selected but the model is not validated, true when the model reports it is
     * validated.
     */
    protected Boolean mIsValid = null;

    protected List<Explanation> mExplanations;

    /**
     * Both sentinels are negative, so they can never be mistaken for an index into
     * mAnswerWrappers; mMediaPlayed and mAnswerPlayingId share them.
     */
    private static final int AUDIO_ENDED = -1;
    private static final int AUDIO_NOT_STARTED = -2;

    /**
     * Stays AUDIO_NOT_STARTED until the sub-question's own sound completes in
     * onTimeMediaCompleted, then becomes AUDIO_ENDED; only resetAutoPlaySound sets it back.
     */
    private int mMediaPlayed = AUDIO_NOT_STARTED;
    /**
     * Goes from AUDIO_NOT_STARTED to 0 when the answer chain starts, moves up by one per answer
     * wrapper, and becomes AUDIO_ENDED once it passes the last wrapper.
     */
    private int mAnswerPlayingId = AUDIO_NOT_STARTED;// indice et pas l'id de la réponse
    /**
     * Running count of sounds played during one chain, including counts reported by answer
     * wrappers; reset to zero after each report to the listener.
     */
    private int mMediaPlayedNumber = 0;

    /**
     * Elapsed time carried along the sound chain; each completed media replaces it with the value
     * that media reports.
     */
    private long mElapsedTime = -1;

    /**
     * Only stores its arguments; no view exists until initView runs.
     */
    public SubQuestionViewWrapper(SubQuestion subQuestion, ViewGroup parent, QuizConfiguration configuration) {
        this.mSubQuestion = subQuestion;
        this.mParent = parent;
        this.mQuizConfiguration = configuration;
    }

    public void setSubQuestionListener(OnSubQuestionViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Inflates with attachToRoot false, so the caller must add getView() to the parent itself. Any
     * child missing from the layout stays null, and fillView skips those parts.
     */
    public void initView() {
        Context ctx = mParent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        mSubQuestionView = (ViewGroup) inflater.inflate(R.layout.view_sub_question, mParent, false);
        mTitleView = (TextView) mSubQuestionView.findViewById(R.id.sub_question_title);
        mMediasView = (ViewGroup) mSubQuestionView.findViewById(R.id.sub_question_medias);
        mTitleHolesView = (ViewGroup) mSubQuestionView.findViewById(R.id.sub_question_holes);
        mAnswersView = (ViewGroup) mSubQuestionView.findViewById(R.id.sub_question_answers);
        mValidateViewStub = (ViewStub) mSubQuestionView.findViewById(R.id.sub_question_validate);
        mExplanationViewStub = (ViewStub) mSubQuestionView.findViewById(R.id.sub_question_explanation);
        mNextSubQuestionViewStub = (ViewStub) mSubQuestionView.findViewById(R.id.sub_question_next_sub_question_access);
        mInputViewStub = (ViewStub) mSubQuestionView.findViewById(R.id.sub_question_input);
        mPuzzleView = (ViewGroup) mSubQuestionView.findViewById(R.id.sub_question_puzzle);
    }

    /**
     * Must run after initView. Before that, the stubs and containers are null, so the guarded
     * steps silently do nothing.
     */
    public void fillView() {
        if (mSubQuestion == null) {
            throw new IllegalStateException("mSubQuestion should be initialized with the correct SubQuestion in the constructor");
        }

        SubQuestion.DisplayType displayType = mSubQuestion.getDisplayType();

        // Only QCM and HiddenAnswers list the answers up front. For other display types, such as
        // Puzzle or QCMHoles, the answer container is hidden here and can be shown later by
        // displayError.
        boolean needAnswerDisplay = (displayType == SubQuestion.DisplayType.QCM || displayType == SubQuestion.DisplayType.HiddenAnswers);

        // The title text is shown for the answer-list and UserInput display types;
        // generateTitleHolesViews also receives any non-empty title, whatever the display type.
        boolean needTitleDisplay = (needAnswerDisplay || displayType == SubQuestion.DisplayType.UserInput);

        if (mTitleView != null && !TextUtils.isEmpty(mSubQuestion.getTitle()) && needTitleDisplay) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mSubQuestion.getTitle());
        }
        if (mMediasView != null) {
            generateMediaViews();
        }

        if (mTitleHolesView != null) {
            generateTitleHolesViews();
        }

        // The input field is created when either the display type or the question type is
        // UserInput.
        if ( mSubQuestion.getDisplayType() == SubQuestion.DisplayType.UserInput || mSubQuestion.getType() == SubQuestion.Type.UserInput) {
            generateInputEditText();
        }

        if ( mSubQuestion.getDisplayType() == SubQuestion.DisplayType.Puzzle) {
            generatePuzzleView();
        }


        // When answers are not listed, the container is set to GONE so it takes no space until
        // displayError shows it.
        if (mAnswersView != null && needAnswerDisplay) {
            generateAnswerViews();
        }
        else if (mAnswersView != null) {
            mAnswersView.setVisibility(View.GONE);
        }

        // Afficher le bouton Valider
        if(mQuizConfiguration.isValidateButtonEnabledOnSubQuestion(mSubQuestion)) {
            generateValidateButton();
        }
    }

    /**
     * Creates at most one media wrapper, from the sub-question's single media. This class is
     * registered as its listener before initView, so its completion events can feed the sound
     * chain. The wrapper is kept even for non-sound media; startAutoPlaySound checks the media
     * type.
     */
    protected void generateMediaViews() {

        Media media = mSubQuestion.getMedia();
        if (media == null) {
            return;
        }

        QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
        mSoundMediaViewWrapper = quizViewEngine.createMediaViewWrapper(media, mMediasView, mQuizConfiguration);

           mSoundMediaViewWrapper.setMediaViewListener(this);
           mSoundMediaViewWrapper.initView();
           mSoundMediaViewWrapper.fillView();

           View mediaView = mSoundMediaViewWrapper.getView();
           addMedia(mediaView, mMediasView, media);

    }

    /**
     * Hook that subclasses can override to place the media view differently; by default it is
     * simply appended to the container.
     */
    protected void addMedia(View view, ViewGroup wrapper, Media media) {
        wrapper.addView(view);
    }

    /**
     * Builds the holes view only for a non-empty title. Unlike the media, answer and puzzle
     * wrappers, only fillView is called on it, not initView.
     */
    protected void generateTitleHolesViews() {
        if (!TextUtils.isEmpty(mSubQuestion.getTitle())) {
            QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
            mSubQuestionHoleViewWrapper = quizViewEngine.createSubQuestionHoleViewWrapper(mSubQuestion, mTitleHolesView, mQuizConfiguration);
            mSubQuestionHoleViewWrapper.setSubQuestionHoleListener(this);

            mSubQuestionHoleViewWrapper.fillView();
        }
    }


    protected void generateAnswerViews() {
        generateAnswerViews(false);
    }

    /**
     * When displayError is true, the error answer list is used instead of the normal one. On a
     * second call the previous wrappers and child views are cleared first, so the list is rebuilt,
     * not appended to. HiddenAnswers answers are first laid out in a centred, wrap-content
     * horizontal row; displayError later switches them to a full-width vertical column.
     */
    protected void generateAnswerViews(boolean displayError) {
        if (mSubQuestion != null && mSubQuestion.getDisplayType() == SubQuestion.DisplayType.HiddenAnswers && mAnswersView != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            mAnswersView.setLayoutParams(lp);
            if (mAnswersView instanceof LinearLayout) {
                ((LinearLayout)mAnswersView).setOrientation(LinearLayout.HORIZONTAL);
            }
        }
        QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();

        List<Answer> answers;
        if (displayError) {
            answers = mSubQuestion.getAnswersError();
        }
        else {
            answers = mSubQuestion.getAnswers();
        }
        if(mAnswerWrappers == null) {
            mAnswerWrappers = new ArrayList<>(answers.size());
        }
        else {
            mAnswerWrappers.clear();
            mAnswersView.removeAllViews();
        }

        for (Answer answer : answers) {
            // For QCMHoles only valid answers get a view, so if this list is shown it lists the
            // correct answers only.
            if (mSubQuestion.getDisplayType() == SubQuestion.DisplayType.QCMHoles && !answer.isValidAnswer()) {
                continue;
            }
            AnswerViewWrapper answerWrapper = quizViewEngine.createAnswerViewWrapper(answer, mAnswersView, mQuizConfiguration, mSubQuestion.getType(), mSubQuestion.getDisplayType());
            answerWrapper.initView();
            answerWrapper.fillView();
            answerWrapper.setOnAnswerViewListener(this);

            View answerView = answerWrapper.getView();
            // addAnswer is a hook like addMedia; the wrapper is stored after its view is added, so
            // the list order matches the view order.
            addAnswer(answerView, mAnswersView, answer);
            mAnswerWrappers.add(answerWrapper);
        }
    }

    protected void addAnswer(View view, ViewGroup wrapper, Answer answer) {
        wrapper.addView(view);
    }

    /**
     * The stub can inflate only once, so it is set to null afterwards and any later call does
     * nothing. The first state flag is true when the sub-question is validated without an error,
     * the second when it is validated with one; neither is set before validation.
     */
    protected void generateValidateButton() {
        if (mValidateViewStub != null) {
            mValidateViewStub.setLayoutResource(R.layout.view_validate);
            mValidateView = mValidateViewStub.inflate();
            mValidateViewStub = null;
            if (mValidateView instanceof QuestionButton) {
                ((QuestionButton)mValidateView).setAnswerState(        (!mSubQuestion.hasAnError() && mSubQuestion.isValidated()), (mSubQuestion.hasAnError() && mSubQuestion.isValidated()));
            }
            showValidateBt();
        }
    }

    /**
     * Inflated once, like the validate button. It is hidden when empty explanations should not be
     * shown and the filtered list is empty. If setExplanations has not been called, mExplanations
     * is null and the button stays visible.
     */
    protected void generateExplanationButton() {
        if (mExplanationViewStub != null && mQuizConfiguration.isExplanationAccessEnabled()) {
            mExplanationViewStub.setLayoutResource(R.layout.view_explanation_access);
            mExplanationView = mExplanationViewStub.inflate();
            mExplanationView.setOnClickListener(this);
            if(!mQuizConfiguration.isEmptyExplanationShown() && mExplanations != null) {
                mExplanationView.setVisibility(mExplanations.size() == 0 ? View.GONE : View.VISIBLE);
            }
            mExplanationViewStub = null;
        }
    }

    /**
     * Only created when auto-advance is off, because auto-advance moves on without the user
     * pressing this button.
     */
    protected void generateNextSubQuestionButton() {
        if (mNextSubQuestionViewStub != null && !mQuizConfiguration.isSubQuestionAutoAdvanceEnabled()) {
            mNextSubQuestionViewStub.setLayoutResource(R.layout.view_next_sub_question_access);
            mNextSubQuestionView = mNextSubQuestionViewStub.inflate();
            mNextSubQuestionView.setOnClickListener(this);
            if (mNextSubQuestionView instanceof QuestionButton) {
                ((QuestionButton)mNextSubQuestionView).setAnswerState(        (!mSubQuestion.hasAnError() && mSubQuestion.isValidated()), (mSubQuestion.hasAnError() && mSubQuestion.isValidated()));
            }
            mNextSubQuestionViewStub = null;
        }
    }

    /**
     * The field is disabled once validated or in read-only mode. The saved input is restored with
     * setText before the watcher is attached, so restoring it does not fire
     * onSubQuestionAnswerChanged. A disabled field gets no watcher at all.
     */
    protected void generateInputEditText() {
        if(mInputViewStub != null) {
            mInputViewStub.setLayoutResource(R.layout.view_input_text);
            mInputView = mInputViewStub.inflate();
            if(mSubQuestion.isValidated() || mQuizConfiguration.isReadOnly()) {
                mInputView.setEnabled(false);
            }
            if (mInputView instanceof SubQuestionEditText) {
                SubQuestionEditText editText = ((SubQuestionEditText) mInputView);
                editText.setSubQuestionState(        (!mSubQuestion.hasAnError() && mSubQuestion.isValidated()), (mSubQuestion.hasAnError() && mSubQuestion.isValidated()) );

                if (mSubQuestion instanceof SubQuestionInput) {
                    String input = ((SubQuestionInput) mSubQuestion).getUserInput();
                    editText.setText(input);
                }
                if (editText.isEnabled()) {
                    editText.addTextChangedListener(this);
                }
            }
            mInputViewStub = null;
        }
    }


    /**
     * The puzzle container is made visible only here, when a puzzle wrapper has actually been
     * built into it.
     */
    protected void generatePuzzleView() {
        if (mSubQuestion.getDisplayType() == SubQuestion.DisplayType.Puzzle) {

            QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
            mSubQuestionPuzzleViewWrapper = quizViewEngine.createSubQuestionPuzzleViewWrapper(mSubQuestion, mPuzzleView, mQuizConfiguration);
            mSubQuestionPuzzleViewWrapper.setSubQuestionPuzzleViewListener(this);
            mSubQuestionPuzzleViewWrapper.initView();
            mSubQuestionPuzzleViewWrapper.fillView();

            View puzzleView = mSubQuestionPuzzleViewWrapper.getView();
            mPuzzleView.setVisibility(View.VISIBLE);
            mPuzzleView.addView(puzzleView);
        }
    }

    /**
     * True only when checkValidity has stored TRUE; both null and false give false.
     */
    public boolean isValidated() {
        return mIsValid != null && mIsValid.compareTo(true) == 0;
    }

    /**
     * Relies on mIsValid, so it shows nothing until checkValidity has found the sub-question
     * validated.
     */
    public void showNextSubQuestionAccessIfValidated() {
        if(isValidated()) {
            displayNextSubQuestionAccess();
        }
    }

    public ViewGroup getView() {
        if(mSubQuestionView == null) {
            throw new IllegalStateException("mSubQuestionView should be initialized by calling initView() method");
        }
        return mSubQuestionView;
    }

    /**
     * Ignored in read-only mode. For an exclusive choice the other answers are deselected first,
     * so only the tapped one stays selected when the listener hears about it. Auto-validation
     * needs all three conditions: exclusive choice, the answer cannot be changed, and
     * BySubQuestion validation mode.
     */
    @Override
    public void onAnswerSelected(AnswerViewWrapper sender, Answer answer) {
        if (!mQuizConfiguration.isReadOnly()) {
            if (mSubQuestion.getType() == SubQuestion.Type.ExclusifChoice) {
                unselectOtherAnswer(answer);
            }

            showValidateBt();

            if (mListener != null) {
                mListener.onAnswerSelected(sender, mSubQuestion, answer);
            }
            // Permet de valider la question automatiquement lors de la selection d'une réponse
            if (mSubQuestion.getType() == SubQuestion.Type.ExclusifChoice && !mQuizConfiguration.canUserChangeExclusiveAnswer() && mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.BySubQuestion) {
                validateSubQuestion();
            }
        }

    }

    /**
     * Compares answer ids, so the tapped answer's own wrapper is left as it is. Needs
     * mAnswerWrappers to have been built by generateAnswerViews.
     */
    private void unselectOtherAnswer(Answer answer) {
        if (mSubQuestion.getType() != SubQuestion.Type.ExclusifChoice || answer == null) {
            return;
        }
        Iterator<AnswerViewWrapper> answerWrappersIterator = mAnswerWrappers.iterator();
        while (answerWrappersIterator.hasNext()) {
            AnswerViewWrapper answerWrapper = answerWrappersIterator.next();
            if (answerWrapper.getAnswerId() != answer.getId()) {
               answerWrapper.deselectAnswer();
            }
        }
    }

    /**
     * The validate button only reaches here after showValidateBt has attached this listener. The
     * next button hides itself before the listener is called, so it cannot be pressed twice.
     */
    @Override
    public void onClick(View v) {
        if (v == mValidateView) {

            validateSubQuestion();

        }
        else if (v == mExplanationView) {
            if (mListener != null) {
                mListener.onSubQuestionExplanationAccessClicked(this, mSubQuestion);
            }
        }
        else if (v == mNextSubQuestionView) {
            if (mNextSubQuestionView != null) {
                mNextSubQuestionView.setVisibility(View.GONE);
            }
            if (mListener != null) {
            mListener.onNextSubQuestionAccessClicked(this, mSubQuestion);
        }
        }
    }

    /**
     * The order matters. Hole values and typed text are written into the model first, so
     * validateAnswers sees the latest answer. Read-only mode comes next, then the listener is
     * told. The input view exists only for UserInput sub-questions, where the model is cast to
     * SubQuestionInput. Nothing happens at all in read-only mode.
     */
    protected void validateSubQuestion() {
        if (!mQuizConfiguration.isReadOnly()) {
            if (mSubQuestionHoleViewWrapper != null) {
                mSubQuestionHoleViewWrapper.validateSubQuestion();
            }
            if (mInputView != null) {
                SubQuestionInput input = (SubQuestionInput) mSubQuestion;
                if (mInputView instanceof EditText) {
                    EditText edit = (EditText) mInputView;
                    input.setUserInput(edit.getText().toString());
                }
            }
            mSubQuestion.validateAnswers();
                enableReadOnlyMode(true);
            if (mListener != null) {
                mListener.onSubQuestionValidated(this, mSubQuestion);
            }
        }
    }

    /**
     * Shows the error state without animation and without a scroll container.
     */
    public void displayError() {
        displayError(false, null);
    }

    /**
     * Shows the result for every kind of part: holes, input state, puzzle and answers. Example: a
     * Puzzle sub-question with an error shows the puzzle error and also shows the answer
     * container, rebuilt from the error answer list. QCM and HiddenAnswers keep their existing
     * answer views. The transition starts before the wrappers change, so AutoTransition can
     * animate their new state.
     */
    public void displayError(boolean isAnimated, QuestionScrollView container) {

        if (mSubQuestionHoleViewWrapper != null) {
            mSubQuestionHoleViewWrapper.displayError();
        }
        if (mInputView != null) {
            mInputView.setEnabled(false);
            if (mInputView instanceof SubQuestionEditText) {
                ((SubQuestionEditText)mInputView).setSubQuestionState(        (!mSubQuestion.hasAnError() && mSubQuestion.isValidated()), (mSubQuestion.hasAnError() && mSubQuestion.isValidated()) );
            }
        }

        if (mSubQuestionPuzzleViewWrapper != null) {
            mSubQuestionPuzzleViewWrapper.displayError(isAnimated, container);
        }

        boolean needErrorAnswerDisplay = mSubQuestion.getDisplayType() != SubQuestion.DisplayType.QCM && mSubQuestion.getDisplayType() != SubQuestion.DisplayType.HiddenAnswers;
        if (mAnswersView != null && needErrorAnswerDisplay && mSubQuestion.hasAnError()) {
            mAnswersView.setVisibility(View.VISIBLE);
            generateAnswerViews(true);
        }
        if(mAnswerWrappers != null) {
            animatesAnswers();
            for (AnswerViewWrapper answerWrapper : mAnswerWrappers) {
                answerWrapper.displayError(isAnimated, container);
            }
            // After the error is shown, HiddenAnswers answers switch from a compact horizontal row
            // to a full-width vertical list.
            if (mSubQuestion != null && mSubQuestion.getDisplayType() == SubQuestion.DisplayType.HiddenAnswers && mAnswersView != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                mAnswersView.setLayoutParams(lp);
                if (mAnswersView instanceof LinearLayout) {
                    ((LinearLayout)mAnswersView).setOrientation(LinearLayout.VERTICAL);
                }
            }
        }
    }

    /**
     * Delayed transitions need API 19; on older versions the answers change at once without
     * animation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void animatesAnswers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(mAnswersView, new AutoTransition());
        }
    }


    /**
     * Needs explanation access to be enabled, and then either explanations allowed without an
     * error or an actual error. Example: with explanations shown only on error and a correct
     * answer, no button appears.
     */
    public void displayExplanationAccess() {
        if(mQuizConfiguration.isExplanationAccessEnabled() && (mQuizConfiguration.isExplanationShownWithoutError() || mSubQuestion.hasAnError())) {
            generateExplanationButton();
        }
    }

    public void displayNextSubQuestionAccess() {
        if(!mQuizConfiguration.isSubQuestionAutoAdvanceEnabled()) {
            generateNextSubQuestionButton();
        }
    }

    /**
     * The validate button is always hidden. Explanation access is offered only in BySubQuestion
     * mode. With withChildProcess false, the answer wrappers stay interactive.
     */
    public void enableReadOnlyMode(boolean withChildProcess) {

        if(mValidateView != null) {
            mValidateView.setVisibility(View.GONE);
        }
        if(mQuizConfiguration.getValidationMode() == Quiz.ValidationMode.BySubQuestion) {
            displayExplanationAccess();
        }

        if(withChildProcess) {
            if(mAnswerWrappers != null) {
                Iterator<AnswerViewWrapper> answerWrappersIterator = mAnswerWrappers.iterator();
                while (answerWrappersIterator.hasNext()) {
                    AnswerViewWrapper answerWrapper = answerWrappersIterator.next();
                    answerWrapper.enableReadOnlyMode();
                }
            }
        }
    }

    /**
     * Returns TRUE when the model is validated, and then also shows the error state and locks the
     * view. Returns FALSE when it is not validated but some answer is selected, and enables the
     * validate button. Returns null otherwise. A null sub-question returns false and leaves
     * mIsValid unchanged.
     */
    protected Boolean checkValidity() {
        Boolean isValidated = null;
        if(mSubQuestion == null) {
            isValidated = false;
        }
        else {
            isValidated = mSubQuestion.isValidated();
            if (isValidated != null && isValidated.compareTo(true) == 0 ) {
                displayError();
                enableReadOnlyMode(true);
            }
            else {
                isValidated = null;

                // répondre à la question
                List<Answer> answers = mSubQuestion.getAnswers();
                if(answers != null) {
                    for (Answer answer : answers) {
                        if(answer.isSelected()) {
                            isValidated = false;
                            showValidateBt();
                            break;
                        }
                    }
                }
            }
            mIsValid = isValidated;
        }
        return isValidated;
    }

    /**
     * Until this runs, the validate button has no click listener, so onClick never receives it.
     */
    protected void showValidateBt() {
        if(mValidateView != null) {
            mValidateView.setEnabled(true);
            mValidateView.setOnClickListener(this);
        }
    }

    /**
     * Returns -1 when there is no sub-question.
     */
    public int getSubQuestionId() {
        return mSubQuestion == null ? -1 : mSubQuestion.getId();
    }

    public View getSubQuestionView() {
        return mSubQuestionView;
    }

    /**
     * Looks up the answer by id, not by index; returns null when no answers were built or none
     * matches.
     */
    public View getAnswerView(int answerId) {
        View answerView = null;
        if(mAnswerWrappers != null) {
            Iterator<AnswerViewWrapper> answerWrappersIterator = mAnswerWrappers.iterator();
            while (answerWrappersIterator.hasNext()) {
                AnswerViewWrapper answerViewWrapper = answerWrappersIterator.next();
                if(answerViewWrapper.getAnswerId() == answerId) {
                    answerView = answerViewWrapper.getView();
                    break;
                }
            }
        }
        return answerView;
    }

    /**
     * Does nothing when auto-play is off. If the own sound has already played, or there is no
     * sound media, it goes straight on to the answer sounds. Otherwise it plays the own sound, and
     * onTimeMediaCompleted continues the chain.
     */
    public void startAutoPlaySound(long elapsedTime) {
        if (!mQuizConfiguration.isSoundAutoPlayEnabled()) {
            return;
        }
        mElapsedTime = elapsedTime;
        if (mMediaPlayed != AUDIO_NOT_STARTED || mSoundMediaViewWrapper == null || mSoundMediaViewWrapper.getMedia() == null || mSoundMediaViewWrapper.getMedia().getType() != Media.MediaType.Sound) {
            endSubQuestionSoundMedia();
            return;
        }

        mSoundMediaViewWrapper.startAutoPlay(mElapsedTime);
    }

    /**
     * Sets both chain positions and the played count back to their starting values, so the next
     * startAutoPlaySound begins with the sub-question's own sound.
     */
    public void resetAutoPlaySound() {
        if (mMediaPlayed != AUDIO_NOT_STARTED) {
            mSoundMediaViewWrapper.resetAutoPlay();
            mMediaPlayed = AUDIO_NOT_STARTED;
        }
        if (mAnswerPlayingId != AUDIO_NOT_STARTED) { // reset answer Playing
            Iterator<AnswerViewWrapper> iterator =  mAnswerWrappers.iterator();
            while(iterator.hasNext()) {
                AnswerViewWrapper answerWrapper = iterator.next();
                answerWrapper.resetAutoPlaySound();
            }
            mAnswerPlayingId = AUDIO_NOT_STARTED;
        }
        mMediaPlayedNumber = 0;
    }

    /**
     * Picks what to do from mAnswerPlayingId. AUDIO_ENDED means report the finish,
     * AUDIO_NOT_STARTED means start with the first answer, and an index in range means replay that
     * answer. Example: with index 1 stored, answer 1 restarts using mElapsedTime.
     */
    private void endSubQuestionSoundMedia() {

            // mAnswerPlayingId at -1 (AUDIO_ENDED) if no other sound to play
            if (mAnswerPlayingId == AUDIO_ENDED) {
                endAllSubQuestionSoundMedia();
                return;
            }

            if (mAnswerPlayingId == AUDIO_NOT_STARTED) {
                playNextAnswerSound();
                return;
            }

            if (mAnswerWrappers.size() < 0 || mAnswerPlayingId >= mAnswerWrappers.size()) {
                return;
            }
            // play next audio
            AnswerViewWrapper answerWrapper = mAnswerWrappers.get(mAnswerPlayingId);
            answerWrapper.startAutoPlaySound(mElapsedTime);
    }

    /**
     * Moves the index forward (any negative value becomes 0), then plays that answer. Example with
     * two wrappers: -2 becomes 0 and plays the first, 0 becomes 1 and plays the second, 1 becomes
     * 2, which is at least 2, so it becomes AUDIO_ENDED and the finish is reported. An empty list
     * ends at once because 0 is at least 0.
     */
    private void playNextAnswerSound() {
        if (!mQuizConfiguration.isSoundAutoPlayEnabled()) {
            return;
        }
        if (mAnswerWrappers == null) {
            endAllSubQuestionSoundMedia();
            return;
        }

        if (mAnswerPlayingId < 0) {
            mAnswerPlayingId = 0;
        }
        else {
            mAnswerPlayingId++;
        }

        if (mAnswerWrappers.size() < 0 || mAnswerPlayingId >= mAnswerWrappers.size()) {
            // should end tracks
            if (mAnswerPlayingId >= mAnswerWrappers.size()) {
                mAnswerPlayingId = AUDIO_ENDED;
                endAllSubQuestionSoundMedia();
            }
            return;
        }

        // play next audio
        AnswerViewWrapper answerWrapper = mAnswerWrappers.get(mAnswerPlayingId);
        answerWrapper.startAutoPlaySound(mElapsedTime);
    }

    /**
     * Reports the total count and the last elapsed time, then resets the count so a later chain
     * starts from zero.
     */
    private void endAllSubQuestionSoundMedia() {

        if (mListener != null) {
            mListener.onAllSubQuestionSoundMediaCompleted(mMediaPlayedNumber, mElapsedTime);
        }

        mMediaPlayedNumber = 0;
    }

    @Override
    public void onImageMediaTouched(Media media, View view) {
        if (mListener != null) {
            mListener.onImageMediaTouched(media, view);
        }
    }

    /**
     * An answer wrapper has finished its sounds; its count and time are added here before the next
     * answer is started.
     */
    @Override
    public void onAllAnswerSoundMediaCompleted(int mediaPlayedNumber, long elapsedTime) {

        mMediaPlayedNumber += mediaPlayedNumber;
        mElapsedTime = elapsedTime;

        playNextAnswerSound();
    }

    @Override
    public void onVideoMediaFullScreenTouched(Media media, long elapsedTimeLeft) {
        if (mListener != null) {
            mListener.onVideoMediaFullScreenTouched(media, elapsedTimeLeft);
        }
    }

    @Override
    public void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onTimeMediaPlayed(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onTimeMediaPaused(mediaViewWrapper, media);
        }
    }

    @Override
    public void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper, Media media) {
        if (mListener != null) {
            mListener.onTimeMediaStopped(mediaViewWrapper, media);
        }
    }

    /**
     * Every completion is passed to the listener, but only the sub-question's own sound media
     * marks itself played, adds to the count and starts the answer sounds.
     */
    @Override
    public void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media, long elpasedTimeLeft) {
        if (mListener != null) {
            mListener.onTimeMediaCompleted(mediaViewWrapper, media, elpasedTimeLeft);
        }

        if (mSoundMediaViewWrapper != null && media == mSoundMediaViewWrapper.getMedia()) {
            mElapsedTime = elpasedTimeLeft;
            mMediaPlayed = AUDIO_ENDED;
            mMediaPlayedNumber++;

            playNextAnswerSound();
        }
    }

    /**
     * Keeps only the explanations whose sub-question id matches this one, replacing any earlier
     * list; a null argument keeps the previous list.
     */
    public void setExplanations(List<Explanation> explanations) {
        if( explanations != null) {

            mExplanations = new ArrayList<>();

            for (Explanation explanation : explanations) {
                if(explanation.getSubQuestionId() == mSubQuestion.getId()) {
                    mExplanations.add(explanation);
                }
            }
        }
    }

    /**
     * Filters again and updates visibility only if the explanation button has already been
     * inflated; otherwise generateExplanationButton applies the rule when it creates the button.
     */
    public void updateExplanationsButtonsVisibility(List<Explanation> explanations) {
        setExplanations(explanations);

        if(mQuizConfiguration.isExplanationAccessEnabled() && !mQuizConfiguration.isEmptyExplanationShown() && mExplanationView != null && mExplanations != null) {
            mExplanationView.setVisibility(mExplanations.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A changed hole text is passed on unless the quiz is read-only.
     */
    @Override
    public void onAfterSubQuestionHoleTextChanged(SubQuestionHoleViewWrapper sender, SubQuestion subQuestion) {
        if (!mQuizConfiguration.isReadOnly()) {
            onSubQuestionAnswerChanged();
        }
    }

    /**
     * Same rule as for text changes, applied to hole item selection.
     */
    @Override
    public void onSubQuestionHoleItemSelected(SubQuestionHoleViewWrapper sender, SubQuestion subQuestion, int selectedIndex) {
        if (!mQuizConfiguration.isReadOnly()) {
            onSubQuestionAnswerChanged();
        }
    }


    /**
     * QCM hole taps go straight to the listener instead of through onSubQuestionAnswerChanged.
     */
    @Override
    public void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper sender, SubQuestionQcmHole subQuestion, SubQuestionPartHoleInfo infoHole) {
        if(!mQuizConfiguration.isReadOnly() && mListener != null) {
            mListener.onSubQuestionQCMHoleClick(sender, subQuestion, infoHole);
        }
    }

    /**
     * Shared by the hole, puzzle and text-input callbacks, so all of them reach the listener the
     * same way.
     */
    protected void onSubQuestionAnswerChanged() {
        if(mListener != null) {
            mListener.onSubQuestionAnswerChanged(this, mSubQuestion);
        }
    }

    /**
     * Puzzle changes follow the same read-only rule as the holes.
     */
    @Override
    public void onSubQuestionPuzzleAnswerChanged(SubQuestionPuzzleViewWrapper sender, SubQuestionPuzzle puzzle, View image) {
        if (!mQuizConfiguration.isReadOnly()) {
            onSubQuestionAnswerChanged();
        }
    }


    // Receives the sub question's answer, validation, navigation and media events
    interface OnSubQuestionViewListener {
        void onAnswerSelected(AnswerViewWrapper subQuestionView, SubQuestion subQuestion, Answer answer);
        void onSubQuestionAnswerChanged(SubQuestionViewWrapper sender, SubQuestion subQuestion);
        void onSubQuestionValidated(SubQuestionViewWrapper sender, SubQuestion subQuestion);
        void onSubQuestionExplanationAccessClicked(SubQuestionViewWrapper sender, SubQuestion subQuestion);
        void onNextSubQuestionAccessClicked(SubQuestionViewWrapper sender, SubQuestion subQuestion);
        void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper sender, SubQuestionQcmHole subQuestion, SubQuestionPartHoleInfo infoHole);

        void onImageMediaTouched(Media media, View view);
        void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media);
        void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper, Media media);
        void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper, Media media);
        void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper, Media media, long elpasedTimeLeft);
        void onAllSubQuestionSoundMediaCompleted(int mediaPlayed, long elapsedTime);

        void onVideoMediaFullScreenTouched(Media media, long elapsedTimeLeft);

        /**
         * Returns a boolean to its caller; this class answers true itself when no listener is set.
         */
        boolean onPreparingVideo();
        void onPreparedVideo();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Reacts only when the edited text belongs to the input field. It writes the text into the
     * model as the user types, so the model is up to date before validation. It assumes the input
     * view is an EditText and the model is a SubQuestionInput.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!mQuizConfiguration.isReadOnly() && s == ((EditText) mInputView).getText()) {
            ((SubQuestionInput) mSubQuestion).setUserInput(s.toString());
            onSubQuestionAnswerChanged();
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
}
