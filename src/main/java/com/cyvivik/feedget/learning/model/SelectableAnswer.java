package com.cyvivik.feedget.learning.model;

import java.util.List;

/**
 * Answer of an exclusive or multiple choice sub question: the user selects it or not.
 */
public class SelectableAnswer extends Answer {

    protected SelectableAnswer(int id, String content, boolean isValidAnswer, int position, String positionLabel,
                               int holeIndex, List<Media> medias, String userInput, boolean isChoosen) {
        super(id, content, isValidAnswer, position, positionLabel, holeIndex, medias, userInput, isChoosen);
    }

    /**
     * @return true when the answer is chosen exactly when it is a valid one
     */
    @Override
    public boolean isUserAnswerValid() {
        return mIsChoosen == mIsValidAnswer;
    }

    @Override
    public boolean isSelected() {
        return mIsChoosen;
    }
}
