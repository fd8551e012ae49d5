package com.cyvivik.feedget.learning.model;

import java.util.List;

/**
 * Sub question answered by text. With a single text field, the text is the user input of every
 * answer; holes (Holes, QCMHoles, Puzzle) are filled answer by answer through
 * {@link Answer#setUserInput(String)}.
 */
public class SubQuestionInput extends SubQuestion {

    protected String mUserInput;

    protected SubQuestionInput(int id, String title, Type type, DisplayType displayType, Media media,
                               List<Answer> answers, boolean isValidated) {
        super(id, title, type, displayType, media, answers, isValidated);
        for (Answer answer : answers) {
            if (answer.getUserInput() != null) {
                mUserInput = answer.getUserInput();
                break;
            }
        }
    }

    public String getUserInput() {
        return mUserInput;
    }

    public void setUserInput(String userInput) {
        mUserInput = userInput;
        if (mDisplayType != DisplayType.Holes && mDisplayType != DisplayType.QCMHoles
                && mDisplayType != DisplayType.Puzzle) {
            for (Answer answer : mAnswers) {
                answer.setUserInput(userInput);
            }
        }
    }
}
