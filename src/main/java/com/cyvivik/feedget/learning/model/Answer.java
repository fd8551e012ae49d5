package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model for answer. An answer has a content, can be validated if be a valid answer, may have a position or a position
 * label.
 * 
 * Depending on the sub question type, an answer is created as a {@link SelectableAnswer} or a
 * {@link UserInputAnswer}.
 */


public abstract class Answer implements Comparable<Answer>
{
    protected final int mId;
    protected final String mContent;
    protected final boolean mIsValidAnswer;
    protected final int mPosition;
    protected final String mPositionLabel;
    protected final int mHoleIndex;
    protected final List<Media> mMedias;

    /** User answer for a user input question */
    protected  String mUserInput;
    protected boolean mIsChoosen;


    /**
     * Sets only the id, which is all that equals and hashCode use.
     */
    protected Answer(int id)
    {
        mId = id;
        mContent = null;
        mIsValidAnswer = false;
        mPosition = 0;
        mPositionLabel = null;
        mHoleIndex = 0;
        mMedias = null;
        mUserInput = null;
        mIsChoosen = false;
    }

    protected Answer(int id, String content, boolean isValidAnswer,
                     int position, String positionLabel, int holeIndex, List<Media> medias, String userInput, boolean isChoosen )
    {
        mId = id;
        mContent = content;
        mIsValidAnswer = isValidAnswer;
        mPosition = position;
        mPositionLabel = positionLabel;
        mHoleIndex = holeIndex;
        mMedias = medias;
        mUserInput = userInput;
        mIsChoosen = isChoosen;
    }

    /**
     * Reads answer columns 26 to 33 and media columns 34 to 39 from a question cursor row. Returns
     * null for a null cursor, for an answer id of 0, and for sub question types other than
     * UserInput, ExclusifChoice and MultipleChoice. The cursor must be on a valid row, because it
     * is read before it is moved.
     */
    static Answer createFromQuestionCursor(Cursor c, SubQuestion.Type type)
    {
        if (c == null)
        {
            return null;
        }
        int id = c.getInt(26);
        // An id of 0 means this row carries no answer.
        if (id == 0)
        {
            return null;
        }

        String content = c
                .getString(27);
        boolean isValidAnswer = c
                .getInt(28) == 1 ? true
                : false;
        int position = c
                .getInt(29);
        String positionLabel = c
                .getString(30);

        int holeIndex = c
                .getInt(31);
        String userInput =  c
                .getString(32);

        boolean isChoosen = c
                .getInt(33) == 1 ? true
                : false;

        int oldPosition = c.getPosition();
        List<Media> mediasList = new ArrayList<Media>();
        // Scans from this row to the end of the cursor, keeping media from every row with this
        // answer id, even rows that are not next to each other. A media id already in the list is
        // skipped, so repeated join rows add it once.
        do
        {
            int cursorId = c
                    .getInt(26);
            int mediaId = c.getInt(36);
            if ((cursorId == id) && !mediasList.contains(new Media(mediaId)))
            {
                // -1 because we don't have this element
                Media media = Media.createFromCursor(c,
                        36,
                        37,
                        38,
                        39,
                        34,
                        35,
                        -1);
                if (media != null)
                {
                    media.generateHtml();
                    mediasList.add(media);
                }
            }
        } while (c.moveToNext());
        // The cursor is now past its last row.
        Collections.sort(mediasList);
        // Restore the cursor position so the caller's iteration is not affected
        c.moveToPosition(oldPosition);

        if (type == SubQuestion.Type.UserInput)
        {
            return new UserInputAnswer(id, content,  isValidAnswer, position, positionLabel, holeIndex,
                    mediasList, userInput,isChoosen);
        } else if (type == SubQuestion.Type.ExclusifChoice
                || type == SubQuestion.Type.MultipleChoice)
        {
            return new SelectableAnswer(id, content,  isValidAnswer, position, positionLabel, holeIndex,
                    mediasList, userInput, isChoosen);
        } else
        {
            return null;
        }
    }

    public int getId()
    {
        return mId;
    }

    public String getContent()
    {
        return mContent;
    }


    public int getPosition()
    {
        return mPosition;
    }

    public String getPositionLabel()
    {
        return mPositionLabel;
    }

    public int getHoleIndex()
    {
        return mHoleIndex;
    }

    public List<Media> getMedias()
    {
        // Read-only view; changes must go through the constructor.
        return Collections.unmodifiableList(mMedias);
    }

    public String getUserInput()
    {
        return mUserInput;
    }

    public void setUserInput(String mUserInput)
    {
        this.mUserInput = mUserInput;
    }

    public boolean isChoosen()
    {
        return mIsChoosen;
    }

    public void toggleIsChoosen()
    {
        this.mIsChoosen = !mIsChoosen;
    }


    @Override
    public String toString()
    {
        return "Answer [mId=" + mId + ", mContent=" + mContent + ", mIsValidAnswer="
                + mIsValidAnswer + ", mPosition=" + mPosition
                + ", mPositionLabel=" + mPositionLabel + ", mHoleIndex="
                + mHoleIndex + ", mMedias=" + mMedias + ", mUserInput=" + mUserInput
                + ", mIsChoosen=" + mIsChoosen + "]";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Uses the id only, matching equals.
        int result = prime + mId;
        return result;
    }

    /**
     * Only id is taken into account.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a UserInputAnswer and a SelectableAnswer with the same id are not
        // equal.
        if (getClass() != obj.getClass())
            return false;
        Answer other = (Answer) obj;
        if (mId != other.mId)
            return false;
        return true;
    }

    @Override
    public int compareTo(Answer another)
    {
        // Orders by position only, so two answers at the same position compare as 0 while not
        // being equal. For example, positions 2 and 5 give -3.
        return this.mPosition - another.mPosition;
    }

    /**
     * @return true if user answers is on neutral state ie : the answer isn't on correction state
     */
    public boolean isUserAnswerNeutral()
    {
        // Neutral means valid but not selected.
        return !isSelected() && isUserAnswerValid();
    }
    /**
     * @return true if user answers is on wrong state ie : the answer was on correction state
     */
    public boolean isUserAnswerWrong()
    {
        // Wrong whenever the answer is not valid, selected or not.
        return !isUserAnswerValid();
    }
    /**
     * @return true if user answers is on right state ie : the answer was on correction state
     */
    public boolean isUserAnswerRight()
    {
        return isSelected() && isUserAnswerValid();
    }

    public abstract boolean isUserAnswerValid();
    public abstract boolean isSelected();

    public boolean isValidAnswer()
    {
        return mIsValidAnswer;
    }
}
