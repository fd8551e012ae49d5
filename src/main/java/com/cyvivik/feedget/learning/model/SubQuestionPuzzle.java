package com.cyvivik.feedget.learning.model;

import java.util.List;

/**
 * Sub question whose answers are pieces to put in their places.
 */
public class SubQuestionPuzzle extends SubQuestionInput {

    protected SubQuestionPuzzle(int id, String title, Type type, DisplayType displayType, Media media,
                                List<Answer> answers, boolean isValidated) {
        super(id, title, type, displayType, media, answers, isValidated);
    }
}
