package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Model of a question of a quiz: a title, medias and sub questions, with the user's state for one
 * user quiz.
 *
 * {@link #FACTORY} reads two cursor layouts: createFromCursor the full question of
 * QuestionCursorLoader, createListFromCursor the question summaries of
 * QuestionSummaryListCursorLoader (no title media nor sub question).
 */
public class Question implements CursorCreator<Question>, CursorCreatorList<Question> {

    /**
     * Empty instance with id -1, used only to build the real questions.
     */
    public static final Question FACTORY = new Question();

    protected final int mId;
    protected final String mTitle;
    protected final int mPosition;
    protected final String mPositionLabel;
    protected final List<Media> mMedias;
    protected final List<SubQuestion> mSubQuestions;
    protected final float mCurrentMark;
    protected final float mBestMark;
    protected final long mElapsedTime;
    protected long mStartTime;
    protected long mEndTime;
    protected boolean mIsValidated;

    protected Question() {
        this(-1, null, -1, null, null, null, 0, 0, 0, 0, 0, false);
    }

    /**
     * A question known by its id, position and marks only, as listed in a quiz or a summary.
     */
    protected Question(int id, String title, int position, String positionLabel, float currentMark, float bestMark,
                       boolean isValidated) {
        this(id, title, position, positionLabel, new ArrayList<Media>(), new ArrayList<SubQuestion>(), currentMark,
                bestMark, 0, 0, 0, isValidated);
    }

    protected Question(int id, String title, int position, String positionLabel, List<Media> medias,
                       List<SubQuestion> subQuestions, float currentMark, float bestMark, long elapsedTime,
                       long startTime, long endTime, boolean isValidated) {
        mId = id;
        mTitle = title;
        mPosition = position;
        mPositionLabel = positionLabel;
        mMedias = medias;
        mSubQuestions = subQuestions;
        mCurrentMark = currentMark;
        mBestMark = bestMark;
        mElapsedTime = elapsedTime;
        mStartTime = startTime;
        mEndTime = endTime;
        mIsValidated = isValidated;
    }

    /**
     * Reads a QuestionCursorLoader row and every later row of the same question: question columns
     * 0 to 13, sub question columns 14 to 25, answer columns 26 to 39. Returns null for a null cursor
     * or an id of 0. The cursor position is restored.
     */
    @Override
    public Question createFromCursor(Cursor c) {
        if (c == null) {
            return null;
        }
        int id = c.getInt(0);
        if (id == 0) {
            return null;
        }
        String title = c.getString(1);
        long startTime = c.getLong(2);
        long endTime = c.getLong(3);
        long elapsedTime = c.getLong(4);
        float currentMark = c.getFloat(5);
        float bestMark = c.getFloat(6);
        boolean isValidated = c.getInt(7) == 1;

        int oldPosition = c.getPosition();
        List<Media> medias = new ArrayList<Media>();
        List<SubQuestion> subQuestions = new ArrayList<SubQuestion>();
        List<Integer> subQuestionIds = new ArrayList<Integer>();
        do {
            if (c.getInt(0) == id) {
                int mediaId = c.getInt(10);
                if (!medias.contains(new Media(mediaId))) {
                    Media media = Media.createFromCursor(c, 10, 11, 12, 13, 8, 9, -1);
                    if (media != null) {
                        // the question html is shown in a web view
                        media.generateRawHtml();
                        medias.add(media);
                    }
                }
                int subQuestionId = c.getInt(14);
                if (subQuestionId != 0 && !subQuestionIds.contains(subQuestionId)) {
                    subQuestionIds.add(subQuestionId);
                    // rows come sorted by sub question position
                    SubQuestion subQuestion = SubQuestion.createFromQuestionCursor(c);
                    if (subQuestion != null) {
                        subQuestions.add(subQuestion);
                    }
                }
            }
        } while (c.moveToNext());
        Collections.sort(medias);
        c.moveToPosition(oldPosition);

        return new Question(id, title, -1, null, medias, subQuestions, currentMark, bestMark, elapsedTime,
                startTime, endTime, isValidated);
    }

    /**
     * Reads QuestionSummaryListCursorLoader rows from the current one to the end: 0 id, 1 title,
     * 2 position, 3 position label, 4 current mark, 5 best mark, 6 validated. A null position reads
     * as -1.
     */
    @Override
    public List<Question> createListFromCursor(Cursor c) {
        if (c == null) {
            return null;
        }
        List<Question> questions = new ArrayList<Question>();
        List<Integer> questionIds = new ArrayList<Integer>();
        do {
            int id = c.getInt(0);
            if (id != 0 && !questionIds.contains(id)) {
                questionIds.add(id);
                int position = c.isNull(2) ? -1 : c.getInt(2);
                questions.add(new Question(id, c.getString(1), position, c.getString(3), c.getFloat(4),
                        c.getFloat(5), c.getInt(6) == 1));
            }
        } while (c.moveToNext());
        return questions;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the position in the quiz, -1 when unknown
     */
    public int getPosition() {
        return mPosition;
    }

    public String getPositionLabel() {
        return mPositionLabel;
    }

    public List<Media> getMedias() {
        return mMedias;
    }

    public List<SubQuestion> getSubQuestions() {
        return mSubQuestions;
    }

    public float getCurrentMark() {
        return mCurrentMark;
    }

    public float getBestMark() {
        return mBestMark;
    }

    /**
     * @return the elapsed time saved for the question, in milliseconds
     */
    public long getElapsedTime() {
        return mElapsedTime;
    }

    /**
     * @return true when validated as a whole, or when every one of its sub questions is
     */
    public boolean isValidated() {
        if (mIsValidated) {
            return true;
        }
        if (mSubQuestions == null || mSubQuestions.isEmpty()) {
            return false;
        }
        for (SubQuestion subQuestion : mSubQuestions) {
            if (!subQuestion.isValidated()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasAnError() {
        if (mSubQuestions != null) {
            for (SubQuestion subQuestion : mSubQuestions) {
                if (subQuestion.hasAnError()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Validates every sub question, then the question.
     */
    public void validateAnswers() {
        if (mSubQuestions != null) {
            for (SubQuestion subQuestion : mSubQuestions) {
                subQuestion.validateAnswers();
            }
        }
        mIsValidated = true;
    }

    /**
     * Notes the start time, unless the question was already started.
     */
    public void startOrResume() {
        if (mStartTime <= 0) {
            mStartTime = new Date().getTime();
        }
    }

    public void end() {
        mEndTime = new Date().getTime();
    }

    @Override
    public String toString() {
        return "Question [mId=" + mId + ", mTitle=" + mTitle + ", mPosition=" + mPosition + ", mIsValidated="
                + mIsValidated + ", mSubQuestions=" + mSubQuestions + "]";
    }
}
