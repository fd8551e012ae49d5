/*
 * Models an explanation and its ordered media. Each explanation may span several cursor rows, one
 * per joined media. createListFromCursor walks from the current row to the end and builds each
 * distinct id once. createExplanationFromCursor reads the current row, scans ahead to collect that
 * id's media, sorts them and restores the cursor position. Explanations sort by position and are
 * written to a Parcel in a fixed field order that the Parcel constructor reads back in the same
 * order.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Content model for an Explanation
 * 
 */
public class Explanation implements CursorCreatorList<Explanation>,
        Comparable<Explanation>, Parcelable
{

    /**
     * Blank instance whose createListFromCursor builds the real explanations.
     */
    public static final Explanation FACTORY_LIST = new Explanation();

    public static enum Type
    {
        /** the explanation contains a media */
        Media(0),
        /** the explanation is a text content */
        Text(1),
        /** the explanation is a html content */
        Html(2),
        /** UNKNOWN */
        NoType(-1);

        private static final SparseArray<Type> intToTypeMap = new SparseArray<Type>();

        private final int mValue;

        private Type(int value)
        {
            mValue = value;
        }

        public int value()
        {
            return mValue;
        }

        /**
         * Unknown codes fall back to NoType, the same type that -1 maps to.
         */
        public static Type fromInt(int i)
        {
            Type type = intToTypeMap.get(Integer.valueOf(i).intValue());
            if (type == null)
            {
                type = NoType;
            }
            return type;
        }

        static
        {
            for (Type type : Type.values())
            {
                intToTypeMap.put(type.mValue, type);
            }
        }
    };

    protected final int mId;
    protected final int mSubQuestionFkId;
    protected final int mPosition;
    protected final String mPositionLabel;
    protected final List<Media> mMedias; // Content media

    protected final String mContent; // Explanation attributes
    /**
     * Kept as a raw code; -1 when the row's column is NULL.
     */
    protected final int mContentType;

    protected Explanation()
    {
        mId = -1;
        mSubQuestionFkId = -1;
        mPosition = 0;
        mPositionLabel = null;
        mMedias = null;
        mContent = null;
        mContentType = -1;
    }

    protected Explanation(int id)
    {
        mId = id;
        mSubQuestionFkId = -1;
        mPosition = 0;
        mPositionLabel = null;
        mMedias = null;
        mContent = null;
        mContentType = -1;
    }

    protected Explanation(int id, int subQuestionId, int position,
            String positionLabel, String content, int contentType,
            List<Media> medias)
    {
        mId = id;
        mSubQuestionFkId = subQuestionId;
        mPosition = position;
        mPositionLabel = positionLabel;
        mMedias = medias;
        mContent = content;
        mContentType = contentType;
    }

    @Override
    public List<Explanation> createListFromCursor(Cursor c)
    {
        // The do-while reads the current row before moving, so the cursor must already sit on a
        // row, for example after moveToFirst.
        if (c == null)
        {
            return null;
        }

        List<Explanation> explanationList = new ArrayList<Explanation>();
        // -1 is a sentinel; rows with id 0 never become explanations.
        int lastId = -1; // should never match
        do
        {
            int currentId = c.getInt(0);
            // lastId skips consecutive rows of the same explanation cheaply. containsId catches
            // repeats that are not adjacent, at the cost of a linear scan per row.
            if (currentId != lastId
                    && !containsId(explanationList, currentId))
            {
                // This call moves the cursor forward but puts it back, so the outer loop continues
                // from the next row.
                Explanation currentExplanation = createExplanationFromCursor(c);
                if (currentExplanation != null)
                {
                    explanationList.add(currentExplanation);
                    // Updated only on success, so a row with id 0 leaves lastId unchanged.
                    lastId = currentId;
                }
            }
        } while (c.moveToNext());

        // When the loop ends the cursor is past the last row, because moveToNext has returned
        // false.
        return explanationList;
    }

    private static boolean containsId(List<Explanation> list, int id)
    {
        for (Explanation explanation : list)
        {
            if (explanation.mId == id)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one explanation with its medias from the current cursor row.
     * The cursor position is restored afterwards.
     */
    protected static Explanation createExplanationFromCursor(Cursor c)
    {
        if (c == null)
        {
            return null;
        }
        // SQLite's getInt returns 0 for NULL, so a row without an explanation id gives null.
        int id = c.getInt(0);
        if (id == 0)
        {
            return null;
        }

        int subQuestionFkId = c
                .getInt(1);
        int position = c.getInt(2);
        String positionLabel = c
                .getString(3);
        String description = c
                .getString(6);
        int contentType = -1;
        // Without this check a NULL would read as 0, which maps to Media; keeping -1 makes
        // Type.fromInt give NoType.
        if (!c.isNull(7))
        {
            contentType = c.getInt(7);
        }

        // save the position given to the cursor
        int oldPosition = c.getPosition();
        // Scans from the current row to the end. Rows of other explanations in between are skipped
        // rather than ending the scan.
        List<Media> mediasList = new ArrayList<Media>();
        do
        {
            int cursorId = c.getInt(0);
            int mediaId = c.getInt(8);
            // Duplicates are found with Media equality against an instance built from the media id
            // alone.
            if ((cursorId == id) && !mediasList.contains(new Media(mediaId)))
            {
                // -1 because we don't have this element
                Media media = Media.createFromCursor(c,
                        8,
                        9,
                        10,
                        11,
                        4,
                        5,
                        -1);
                // Rows that yield no media are skipped.
                if (media != null)
                {
                    media.generateHtml();
                    mediasList.add(media);
                }
            }
        } while (c.moveToNext());
        // Media are ordered by Media's own natural ordering.
        Collections.sort(mediasList);
        // Restores the caller's row so their iteration continues where it was.
        c.moveToPosition(oldPosition);

        return new Explanation(id, subQuestionFkId, position, positionLabel,
                description, contentType, mediasList);
    }

    public int getId()
    {
        return mId;
    }

    public int getSubQuestionId()
    {
        return mSubQuestionFkId;
    }

    public int getPosition()
    {
        return mPosition;
    }

    public String getPositionLabel()
    {
        return mPositionLabel;
    }

    /**
     * 
     * @return only read list
     */
    public List<Media> getMedias()
    {
        return Collections.unmodifiableList(mMedias);
    }

    public String getContent()
    {
        return mContent;
    }

    public int getContentType()
    {
        return mContentType;
    }

    @Override
    public String toString()
    {
        return "Explanation [mId=" + mId + ", mSubQuestionFkId="
                + mSubQuestionFkId + ", mPosition=" + mPosition
                + ", mPositionLabel=" + mPositionLabel + ", mContent="
                + mContent + ", mContentType=" + mContentType + ", mMedias="
                + mMedias + "]";
    }

    @Override
    public int compareTo(Explanation another)
    {
        // Ascending by position: positions 1 and 3 give -2, so 1 sorts first.
        return this.mPosition - another.mPosition;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the reads in Explanation(Parcel) field for field.
        dest.writeInt(mId);
        dest.writeInt(mSubQuestionFkId);
        dest.writeInt(mPosition);
        dest.writeString(mPositionLabel);
        dest.writeString(mContent);
        dest.writeInt(mContentType);
        // Media must be Parcelable; the list is read back with Media.CREATOR.
        dest.writeTypedList(mMedias);
    }

    public static final Parcelable.Creator<Explanation> CREATOR = new Parcelable.Creator<Explanation>()
    {
        @Override
        public Explanation createFromParcel(Parcel in)
        {
            return new Explanation(in);
        }

        @Override
        public Explanation[] newArray(int size)
        {
            return new Explanation[size];
        }
    };

    public Explanation(Parcel in)
    {
        mId = in.readInt();
        mSubQuestionFkId = in.readInt();
        mPosition = in.readInt();
        mPositionLabel = in.readString();
        mContent = in.readString();
        mContentType = in.readInt();
        // A fresh list is created here for readTypedList to fill.
        mMedias = new ArrayList<Media>();
        in.readTypedList(mMedias, Media.CREATOR);

    }
}
