/*
 * Builds immutable categories from cursor rows read by fixed column positions, and maps stored
 * integer states onto the State enum. FACTORY is a blank instance whose createFromCursor builds
 * the real ones. A row's state is the higher of two state columns, and unknown codes fall back to
 * Unlocked. Metadata is parsed from JSON only when the cursor has a category.metadata column.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.util.SparseArray;

import com.cyvivik.feedget.learning.utils.MetadataUtils;

import java.util.Map;

/**
 * 
 * Category model for every part of the app, a category may have children
 * 
 */
public class Category implements CursorCreator<Category>
{
    public static final Category FACTORY = new Category();

    /**
     * The integer codes are what rows store; fromInt maps them back through a SparseArray.
     */
    public static enum State
    {
        Locked(1), Unlocked(2), Finished(3), Buyable(4);

        /**
         * Filled by the static block below. Enum constants are created before this field, so the
         * constructor cannot register itself here.
         */
        private static final SparseArray<State> intToTypeMap = new SparseArray<State>();

        private final int mValue;

        private State(int value)
        {
            mValue = value;
        }

        public int value()
        {
            return mValue;
        }

        public static State fromInt(int i)
        {
            // Integer.valueOf(i).intValue() is just i.
            State type = intToTypeMap.get(Integer.valueOf(i).intValue());
            if (type == null)
            {
                // Any unknown code, for example 0 or 5, becomes Unlocked.
                type = State.Unlocked;
            }
            return type;
        }

        static
        {
            for (State type : State.values())
            {
                intToTypeMap.put(type.mValue, type);
            }
        }
    };

    protected final int mId;
    protected final int mParentId;
    protected final String mName;
    protected final State mState;
    protected final int mNbChild;
    protected final int mPosition;
    protected final String mPositionLabel;
    protected Map<String, String> mMetadatas;

    /**
     * Blank instance for FACTORY; mMetadatas stays null.
     */
    protected Category()
    {
        mId = -1;
        mParentId = 0;
        mName = null;
        mState = null;
        mNbChild = 0;
        mPosition = 0;
        mPositionLabel = null;
    }

    protected Category(int id, int parentId, String name, State state,
            int nbChild, int position, String positionLabel,
            Map<String, String> metadatas)
    {
        mId = id;
        mParentId = parentId;
        mName = name;
        mState = state;
        mNbChild = nbChild;
        mPosition = position;
        mPositionLabel = positionLabel;
        mMetadatas = metadatas;

    }

    @Override
    public Category createFromCursor(Cursor c)
    {
        if (c == null)
        {
            return null;
        }

        int id = c.getInt(0);
        // SQLite's getInt returns 0 for NULL, so a row with no category id also yields null.
        if (id == 0)
        {
            return null;
        }
        int parentId = c
                .getInt(1);
        String name = c.getString(2);
        int csState = c.getInt(4);
        // The higher code wins: column 4 holding 2 (Unlocked) and column 5 holding 3 give
        // Finished.
        int nonNetWorkStateCategory = c
                .getInt(5);
        // the user state wins over the content state when it is higher
        if (nonNetWorkStateCategory > csState)
        {
            csState = nonNetWorkStateCategory;
        }
        State state = State.fromInt(csState);
        int nbChild = c
                .getInt(7);
        int position = c.getInt(8);
        String positionLabel = c
                .getString(9);
        String jsonString = null;
        // The name lookup only decides whether metadata exists; the value is always read from
        // position 14, so the projection must put the column there.
        if(c.getColumnIndex("category.metadata") != -1){
        	jsonString = c.getString(14);
        }
        Map<String, String> metadatas = MetadataUtils.getMetaDataFromJson(jsonString);

        return new Category(id, parentId, name, state, nbChild, position,
                positionLabel,metadatas);
    }

    public int getId()
    {
        return mId;
    }
    public int getParentId()
    {
        return mParentId;
    }

    public String getName()
    {
        return mName;
    }

    public State getState()
    {
        return mState;
    }

    public int getNbChild()
    {
        return mNbChild;
    }

    public int getPosition()
    {
        return mPosition;
    }

    public String getPositionLabel()
    {
        return mPositionLabel;
    }

    @Override
    public String toString()
    {
        return "Category [mId=" + mId + ", mParentId=" + mParentId
                + ", mName=" + mName + ", mState=" + mState + ", mNbChild="
                + mNbChild + ", mPosition=" + mPosition + ", mPositionLabel="
                + mPositionLabel;
    }

}
