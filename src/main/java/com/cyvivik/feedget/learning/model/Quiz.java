package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model of a quiz, defined or generated, with the state of one user quiz and the list of its
 * questions (ids, positions and marks only; each question is loaded in full by its page).
 */
public class Quiz implements CursorCreator<Quiz> {

    /**
     * Empty instance with id -1, used only to build the real quizzes.
     */
    public static final Quiz FACTORY = new Quiz();

    /**
     * Content class id of a generated quiz; a defined quiz uses Quiz.class.getSimpleName().
     */
    public static final String CLASS_ID_GENERATED = "GeneratedQuiz";

    /**
     * When the answers are corrected. The values are those of the quiz configuration.
     */
    public static enum ValidationMode {
        /** each question is validated and corrected on its own */
        ByQuestion(0),
        /** each sub question is validated and corrected on its own */
        BySubQuestion(1),
        /** questions are validated without correction, the mark comes at the end */
        ByQuiz(2);

        private static final SparseArray<ValidationMode> intToTypeMap = new SparseArray<ValidationMode>();

        private final int mValue;

        private ValidationMode(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        /**
         * Unknown values map to ByQuestion.
         */
        public static ValidationMode fromInt(int i) {
            ValidationMode mode = intToTypeMap.get(i);
            if (mode == null) {
                mode = ByQuestion;
            }
            return mode;
        }

        static {
            for (ValidationMode mode : ValidationMode.values()) {
                intToTypeMap.put(mode.mValue, mode);
            }
        }
    }

    protected final int mId;
    protected final String mName;
    protected final float mPassMark;
    protected final int mNbQuestion;
    protected final float mTotalMark;
    protected final int mUserQuizId;
    protected final long mEndTime;
    protected final int mCurrentQuestionIndex;
    protected final float mCurrentMark;
    protected final List<Question> mQuestions;

    protected Quiz() {
        mId = -1;
        mName = null;
        mPassMark = 0;
        mNbQuestion = 0;
        mTotalMark = 0;
        mUserQuizId = -1;
        mEndTime = 0;
        mCurrentQuestionIndex = 0;
        mCurrentMark = 0;
        mQuestions = null;
    }

    protected Quiz(int id, String name, float passMark, int nbQuestion, float totalMark, int userQuizId, long endTime,
                   int currentQuestionIndex, float currentMark, List<Question> questions) {
        mId = id;
        mName = name;
        mPassMark = passMark;
        mNbQuestion = nbQuestion;
        mTotalMark = totalMark;
        mUserQuizId = userQuizId;
        mEndTime = endTime;
        mCurrentQuestionIndex = currentQuestionIndex;
        mCurrentMark = currentMark;
        mQuestions = questions;
    }

    /**
     * Reads QuizCursorLoader.PROJ_DETAIL rows: quiz and user quiz columns 0 to 12 from the current
     * row, then one question per row (columns 13 to 18) from the current row to the end, in row
     * order. A user quiz not started gives a user quiz id of -1. Returns null for a null cursor or
     * an id of 0. The cursor position is restored.
     */
    @Override
    public Quiz createFromCursor(Cursor c) {
        if (c == null) {
            return null;
        }
        int id = c.getInt(0);
        if (id == 0) {
            return null;
        }
        String name = c.getString(1);
        float passMark = c.getFloat(2);
        int nbQuestion = c.getInt(4);
        float totalMark = c.getFloat(5);
        int userQuizId = c.isNull(6) ? -1 : c.getInt(6);
        long endTime = c.getLong(8);
        int currentQuestionIndex = c.getInt(10);
        float currentMark = c.getFloat(11);

        int oldPosition = c.getPosition();
        List<Question> questions = new ArrayList<Question>();
        List<Integer> questionIds = new ArrayList<Integer>();
        do {
            int questionId = c.getInt(13);
            if (questionId != 0 && !questionIds.contains(questionId)) {
                questionIds.add(questionId);
                questions.add(new Question(questionId, null, c.getInt(14), c.getString(15), c.getFloat(16),
                        c.getFloat(17), c.getInt(18) == 1));
            }
        } while (c.moveToNext());
        c.moveToPosition(oldPosition);

        return new Quiz(id, name, passMark, nbQuestion, totalMark, userQuizId, endTime, currentQuestionIndex,
                currentMark, questions);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public float getPassMark() {
        return mPassMark;
    }

    public int getNbQuestion() {
        return mNbQuestion;
    }

    public float getTotalMark() {
        return mTotalMark;
    }

    /**
     * @return the user quiz read with the quiz, -1 when the quiz was never started
     */
    public int getUserQuizId() {
        return mUserQuizId;
    }

    /**
     * @return the end time of the user quiz, 0 while it is not finished
     */
    public long getEndTime() {
        return mEndTime;
    }

    public int getCurrentQuestionIndex() {
        return mCurrentQuestionIndex;
    }

    public float getCurrentMark() {
        return mCurrentMark;
    }

    /**
     * @return the questions, in quiz order, read only
     */
    public List<Question> getQuestions() {
        return mQuestions == null ? null : Collections.unmodifiableList(mQuestions);
    }

    @Override
    public String toString() {
        return "Quiz [mId=" + mId + ", mName=" + mName + ", mUserQuizId=" + mUserQuizId + ", mCurrentMark="
                + mCurrentMark + ", mEndTime=" + mEndTime + ", mQuestions=" + mQuestions + "]";
    }
}
