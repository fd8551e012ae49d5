package com.cyvivik.feedget.learning.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub question whose title has holes, each filled by picking one of the answers of its hole index.
 */
public class SubQuestionQcmHole extends SubQuestionInput {

    protected SubQuestionQcmHole(int id, String title, Type type, DisplayType displayType, Media media,
                                 List<Answer> answers, boolean isValidated) {
        super(id, title, type, displayType, media, answers, isValidated);
    }

    /**
     * @return every answer, valid or not, offered in the holes
     */
    public ArrayList<Answer> getQcmAnswer() {
        return new ArrayList<Answer>(mAnswers);
    }
}
