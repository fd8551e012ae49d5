/*
 * Builds the content URI for one question within one user quiz and hands it to ObjectCursorLoader,
 * with the wide projection below and an order by sub question then answer position.
 * ObjectCursorLoader queries it off the main thread and calls Question.FACTORY once, with the
 * cursor on its first row, to build the model. All filtering lives in the URI, so the selection
 * and its arguments are null.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads a question with its medias, sub questions, answers and the user's answers for one user
 * quiz, as a {@link Question}.
 */
public class QuestionCursorLoader extends ObjectCursorLoader<Question> {

    /**
     * One row per question media, sub question, answer and answer media. Each of question_media,
     * sub_question_media and answer_media holds its link columns and the columns of its media.
     * Each index must equal the position of its column in COLS; Question, SubQuestion and Answer
     * read them by index.
     */
    public interface PROJ_DETAIL {
        /**
         * Column names such as position, id, name, url and type recur across tables, so reading by
         * name would be ambiguous; the model classes read by index instead. The sub_question_media
         * group has no position_label, so it spans five columns (21 to 25), while question_media
         * and answer_media span six.
         */
        String[] COLS = {
                "question.id AS _id",                    // 0
                "question.title",                        // 1
                "user_question.start_time",              // 2
                "user_question.end_time",                // 3
                "user_question.elapsed_time",            // 4
                "user_question.current_mark",            // 5
                "user_question.best_mark",               // 6
                "user_question.is_validated",            // 7
                "question_media.position",               // 8
                "question_media.position_label",         // 9
                "question_media.id",                     // 10
                "question_media.name",                   // 11
                "question_media.url",                    // 12
                "question_media.type",                   // 13
                "sub_question.id",                       // 14
                "sub_question.title",                    // 15
                "sub_question.type",                     // 16
                "sub_question.display_type",             // 17
                "sub_question.position",                 // 18
                "sub_question.position_label",           // 19
                "user_sub_question.is_validated",        // 20
                "sub_question_media.position",           // 21
                "sub_question_media.id",                 // 22
                "sub_question_media.name",               // 23
                "sub_question_media.url",                // 24
                "sub_question_media.type",               // 25
                "answer.id",                             // 26
                "answer.content",                        // 27
                "answer.is_valid",                       // 28
                "answer.position",                       // 29
                "answer.position_label",                 // 30
                "answer.hole_index",                     // 31
                "user_answer.user_input",                // 32
                "user_answer.is_choosen",                // 33
                "answer_media.position",                 // 34
                "answer_media.position_label",           // 35
                "answer_media.id",                       // 36
                "answer_media.name",                     // 37
                "answer_media.url",                      // 38
                "answer_media.type",                     // 39
        };

        /**
         * Adding or removing a column in COLS shifts every later index. For example, inserting a
         * column at position 10 would leave MEDIA_ID reading the new column and every later
         * constant one short, so all of them, and the trailing number comments, must be raised by
         * one.
         */
        int ID = 0;
        int TITLE = 1;
        int START_TIME = 2;
        int END_TIME = 3;
        int ELAPSED_TIME = 4;
        int CURRENT_MARK = 5;
        int BEST_MARK = 6;
        int IS_VALIDATED = 7;
        /**
         * These are question-level media columns. When the question has several medias, the
         * question columns above repeat on each of those rows.
         */
        int MEDIA_POSITION = 8;
        int MEDIA_POSITION_LABEL = 9;
        int MEDIA_ID = 10;
        int MEDIA_NAME = 11;
        int MEDIA_URL = 12;
        int MEDIA_TYPE = 13;
        int SUB_QUESTION_ID = 14;
        int SUB_QUESTION_TITLE = 15;
        int SUB_QUESTION_TYPE = 16;
        int SUB_QUESTION_DISPLAY_TYPE = 17;
        int SUB_QUESTION_POSITION = 18;
        int SUB_QUESTION_POSITION_LABEL = 19;
        /**
         * Read from user_sub_question, so it reflects the user quiz given to the constructor,
         * while the columns around it describe the sub question itself.
         */
        int SUB_QUESTION_IS_VALIDATED = 20;
        int SUB_QUESTION_MEDIA_POSITION = 21;
        int SUB_QUESTION_MEDIA_ID = 22;
        int SUB_QUESTION_MEDIA_NAME = 23;
        int SUB_QUESTION_MEDIA_URL = 24;
        int SUB_QUESTION_MEDIA_TYPE = 25;
        int ANSWER_ID = 26;
        int ANSWER_CONTENT = 27;
        int ANSWER_IS_VALID = 28;
        int ANSWER_POSITION = 29;
        int ANSWER_POSITION_LABEL = 30;
        int ANSWER_HOLE_INDEX = 31;
        /**
         * User answer state also belongs to the user quiz in the URI. is_choosen is an INTEGER
         * defaulting to 0 in the user database.
         */
        int ANSWER_USER_INPUT = 32;
        int ANSWER_IS_CHOOSEN = 33;
        int ANSWER_MEDIA_POSITION = 34;
        int ANSWER_MEDIA_POSITION_LABEL = 35;
        int ANSWER_MEDIA_ID = 36;
        int ANSWER_MEDIA_NAME = 37;
        int ANSWER_MEDIA_URL = 38;
        int ANSWER_MEDIA_TYPE = 39;
    }

    public QuestionCursorLoader(Context context, int questionId, int userQuizId) {
        // The sort keeps all rows of one sub question together, with its answers in position
        // order. Rows tied on both keys, such as several medias of one answer, come back in no
        // defined order.
        super(context, LearningContract.QuestionTable.buildQuestionUriWithId(questionId, userQuizId), PROJ_DETAIL.COLS,
                null, null, "sub_question.position ASC, answer.position ASC", Question.FACTORY);
    }
}
