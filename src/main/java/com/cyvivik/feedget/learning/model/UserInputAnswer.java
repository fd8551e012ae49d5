package com.cyvivik.feedget.learning.model;

import com.cyvivik.feedget.learning.KTLearningApplication;

import java.util.List;

/**
 * Answer of a user input sub question (typed text, holes, puzzle): it counts as selected when the
 * text given by the user for its hole matches its content.
 */
public class UserInputAnswer extends Answer {

    protected UserInputAnswer(int id, String content, boolean isValidAnswer, int position, String positionLabel,
                              int holeIndex, List<Media> medias, String userInput, boolean isChoosen) {
        super(id, content, isValidAnswer, position, positionLabel, holeIndex, medias, userInput, isChoosen);
    }

    /**
     * @return true when the user input matches a valid answer, or does not match an invalid one
     */
    @Override
    public boolean isUserAnswerValid() {
        return isSelected() == mIsValidAnswer;
    }

    @Override
    public boolean isSelected() {
        return KTLearningApplication.getInstance().getQuizMarkEngine().matchAnswer(mUserInput, mContent);
    }
}
