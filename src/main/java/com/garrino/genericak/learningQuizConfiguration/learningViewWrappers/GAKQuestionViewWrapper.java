package com.garrino.genericak.learningQuizConfiguration.learningViewWrappers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.fab.GAK_ButtonState;
import com.garrino.genericak.utils.fab.StatefulButton;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;

/**
 * Uses the activity's shared quiz button in place of per-question explanation and validate
 * buttons.
 */
public class GAKQuestionViewWrapper extends QuestionViewWrapper {

	private GAK_ButtonState currentState;
	public View quizButton;
	
	public GAKQuestionViewWrapper(Question question, ViewGroup parent, QuizConfiguration quizConfiguration) {
		super(question, parent, quizConfiguration);

		// The button is only found when the context is an Activity. Otherwise it stays null, and
		// clicks on it are ignored.
		if (parent.getContext() instanceof Activity) {
			quizButton = ((Activity) parent.getContext()).findViewById(R.id.quizbutton);
		}
	}

    @Override
    public void displayExplanationAccess() {
        //  Do nothing. We use the fab button
    }

    public View.OnClickListener getFabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows the button's own state, not currentState.
                if (quizButton instanceof StatefulButton) {

                	GAK_ButtonState clickedButtonState = ((StatefulButton) quizButton).getCurrentState();
                	if (clickedButtonState != null) {
                		// A null state, or any state other than Next or Check, does nothing.
                		switch ((clickedButtonState)) {
                		case Next:
                			if (mListener != null) {
                				mListener.onNextQuestionAccessClicked(GAKQuestionViewWrapper.this, mQuestion);
                			}
                			break;
                		case Check:
                			validateQuestion();
                			break;
                		}
                	}
                }
            }
        };
    }


	@Override
    protected void generateNextQuestionButton() {
    	currentState = GAK_ButtonState.Next;
    }
    
    @Override
    protected void generateValidateButton() {
    	// Check is offered at once only when answering nothing is allowed. Otherwise the state is
    	// null, meaning no action, until an answer is given (showValidateBt).
    	if (mQuizConfiguration.isNoAnswerAllowed()) {
    		currentState = GAK_ButtonState.Check;
    	}
    	else {
    		currentState = null;
    	}
    }

    @Override
    protected void showValidateBt() {
    	// Only where the question has a validate button (generateValidateButton); the shared
    	// button takes the state on the question update the service sends back.
    	if (mQuizConfiguration.isValidateButtonEnabledOnQuestion(mQuestion)) {
    		currentState = GAK_ButtonState.Check;
    	}
    }

	public GAK_ButtonState getCurrentState() {
		return currentState;
	}


	public void resetState() {

		currentState = null;
	}
}
