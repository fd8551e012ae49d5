package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model of a sub question: a title, at most one media and its answers, with the user's answering
 * state. Built from a question cursor (see {@link Question#createFromCursor(Cursor)}), as a
 * {@link SubQuestionInput}, {@link SubQuestionQcmHole} or {@link SubQuestionPuzzle} when its type
 * or display type asks for it.
 */
public class SubQuestion {

    /**
     * How the user answers. The values are the sub_question.type column.
     */
    public static enum Type {
        UserInput(0), ExclusifChoice(1), MultipleChoice(2);

        private static final SparseArray<Type> intToTypeMap = new SparseArray<Type>();

        private final int mValue;

        private Type(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        /**
         * Unknown values map to ExclusifChoice.
         */
        public static Type fromInt(int i) {
            Type type = intToTypeMap.get(i);
            if (type == null) {
                type = ExclusifChoice;
            }
            return type;
        }

        static {
            for (Type type : Type.values()) {
                intToTypeMap.put(type.mValue, type);
            }
        }
    }

    /**
     * How the sub question is shown. The values are the sub_question.display_type column.
     */
    public static enum DisplayType {
        /** answers listed to be selected */
        QCM(0),
        /** answers listed in a row, their text shown only with the correction */
        HiddenAnswers(1),
        /** a text field */
        UserInput(2),
        /** pieces to put in order */
        Puzzle(3),
        /** holes in the title, each filled by picking one of its answers */
        QCMHoles(4),
        /** holes in the title, each filled by typing */
        Holes(5);

        private static final SparseArray<DisplayType> intToTypeMap = new SparseArray<DisplayType>();

        private final int mValue;

        private DisplayType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        /**
         * Unknown values map to QCM.
         */
        public static DisplayType fromInt(int i) {
            DisplayType type = intToTypeMap.get(i);
            if (type == null) {
                type = QCM;
            }
            return type;
        }

        static {
            for (DisplayType type : DisplayType.values()) {
                intToTypeMap.put(type.mValue, type);
            }
        }
    }

    protected final int mId;
    protected final String mTitle;
    protected final Type mType;
    protected final DisplayType mDisplayType;
    protected final Media mMedia;
    protected final List<Answer> mAnswers;
    protected boolean mIsValidated;

    protected SubQuestion(int id, String title, Type type, DisplayType displayType, Media media,
                          List<Answer> answers, boolean isValidated) {
        mId = id;
        mTitle = title;
        mType = type;
        mDisplayType = displayType;
        mMedia = media;
        mAnswers = answers;
        mIsValidated = isValidated;
    }

    /**
     * Reads sub question columns 14 to 25 of a question cursor row, and the answers of every later
     * row of this sub question (answer columns 26 to 39). The cursor position is restored. Returns
     * null when the row has no sub question.
     */
    static SubQuestion createFromQuestionCursor(Cursor c) {
        int id = c.getInt(14);
        if (id == 0) {
            return null;
        }
        String title = c.getString(15);
        Type type = Type.fromInt(c.getInt(16));
        DisplayType displayType = DisplayType.fromInt(c.getInt(17));
        boolean isValidated = c.getInt(20) == 1;

        int oldPosition = c.getPosition();
        Media media = null;
        List<Answer> answers = new ArrayList<Answer>();
        List<Integer> answerIds = new ArrayList<Integer>();
        do {
            if (c.getInt(14) == id) {
                if (media == null) {
                    media = Media.createFromCursor(c, 22, 23, 24, 25, 21, -1, -1);
                    if (media != null) {
                        media.generateHtml();
                    }
                }
                int answerId = c.getInt(26);
                if (answerId != 0 && !answerIds.contains(answerId)) {
                    answerIds.add(answerId);
                    Answer answer = Answer.createFromQuestionCursor(c, type);
                    if (answer != null) {
                        answers.add(answer);
                    }
                }
            }
        } while (c.moveToNext());
        Collections.sort(answers);
        c.moveToPosition(oldPosition);

        if (displayType == DisplayType.QCMHoles) {
            return new SubQuestionQcmHole(id, title, type, displayType, media, answers, isValidated);
        } else if (displayType == DisplayType.Puzzle) {
            return new SubQuestionPuzzle(id, title, type, displayType, media, answers, isValidated);
        } else if (displayType == DisplayType.UserInput || type == Type.UserInput) {
            return new SubQuestionInput(id, title, type, displayType, media, answers, isValidated);
        }
        return new SubQuestion(id, title, type, displayType, media, answers, isValidated);
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Type getType() {
        return mType;
    }

    public DisplayType getDisplayType() {
        return mDisplayType;
    }

    /**
     * @return the media of the sub question, or null
     */
    public Media getMedia() {
        return mMedia;
    }

    public List<Answer> getAnswers() {
        return mAnswers;
    }

    /**
     * @return the answers in a wrong state: wrongly selected ones and missed valid ones
     */
    public List<Answer> getAnswersError() {
        List<Answer> answersError = new ArrayList<Answer>();
        for (Answer answer : mAnswers) {
            if (answer.isUserAnswerWrong()) {
                answersError.add(answer);
            }
        }
        return answersError;
    }

    public boolean hasAnError() {
        return getNbWrongAnswer() > 0;
    }

    public boolean isValidated() {
        return mIsValidated;
    }

    /**
     * Locks the answers given so far as the user's answer.
     */
    public void validateAnswers() {
        mIsValidated = true;
    }

    public int getNbNeutralAnswer() {
        int nb = 0;
        for (Answer answer : mAnswers) {
            if (answer.isUserAnswerNeutral()) {
                ++nb;
            }
        }
        return nb;
    }

    public int getNbRightAnswer() {
        int nb = 0;
        for (Answer answer : mAnswers) {
            if (answer.isUserAnswerRight()) {
                ++nb;
            }
        }
        return nb;
    }

    public int getNbWrongAnswer() {
        int nb = 0;
        for (Answer answer : mAnswers) {
            if (answer.isUserAnswerWrong()) {
                ++nb;
            }
        }
        return nb;
    }

    /**
     * @return the state of every answer, to be saved by the quiz service
     */
    public UserAnswer[] getUserAnswers() {
        UserAnswer[] userAnswers = new UserAnswer[mAnswers.size()];
        int i = 0;
        for (Answer answer : mAnswers) {
            userAnswers[i] = new UserAnswer(answer.getId(), answer.isSelected(), answer.getUserInput());
            ++i;
        }
        return userAnswers;
    }

    /**
     * @return a JSON object giving, for each hole index, the text the user gave for it, e.g.
     *         {"0":"Paris","1":"Rome"}. Holes without input are left out.
     */
    public String getUserInputAnswerToJsonString() {
        JSONObject json = new JSONObject();
        for (Answer answer : mAnswers) {
            String key = String.valueOf(answer.getHoleIndex());
            if (answer.getUserInput() != null && !json.has(key)) {
                try {
                    json.put(key, answer.getUserInput());
                } catch (JSONException e) {
                }
            }
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "SubQuestion [mId=" + mId + ", mTitle=" + mTitle + ", mType=" + mType + ", mDisplayType="
                + mDisplayType + ", mIsValidated=" + mIsValidated + ", mAnswers=" + mAnswers + "]";
    }
}
