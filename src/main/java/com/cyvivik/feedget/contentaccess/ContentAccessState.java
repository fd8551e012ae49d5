/*
 * Lists the three access states, each with an int code for storage and a literal name that
 * ContentAccessRule uses as the Bundle key for user interactions.
 */
package com.cyvivik.feedget.contentaccess;

import android.util.SparseArray;

public enum ContentAccessState
{
    AccessStateClosed(1, "AccessStateClosed"), AccessStateConsumable(2, "AccessStateConsumable"), AccessStateOpen(3, "AccessStateOpen");

    private final int mValue;
    private final String mLiteralValue;

    private static final SparseArray<ContentAccessState> intToTypeMap = new SparseArray<ContentAccessState>();
    static
    {
        for (ContentAccessState type : ContentAccessState.values())
        {
            intToTypeMap.put(type.mValue, type);
        }
    }

    ContentAccessState(int mValue, String mLiteralValue)
    {
        this.mValue = mValue;
        this.mLiteralValue = mLiteralValue;
    }
    
    public int value()
    {
        return mValue;
    }
    
    public String literalValue()
    {
        return mLiteralValue;
    }

    /**
     * Codes outside 1 to 3, such as 0, fall back to AccessStateClosed, so an unknown value reads
     * as closed.
     */
    public static ContentAccessState fromInt(int i)
    {
        ContentAccessState type = intToTypeMap.get(Integer.valueOf(i));
        if (type == null)
        {
            type = ContentAccessState.AccessStateClosed;
        }
        return type;
    }
}
