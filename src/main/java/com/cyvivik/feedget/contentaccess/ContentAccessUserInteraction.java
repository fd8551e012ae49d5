/*
 * Holds the title, message and up to three action Bundles shown when access to content needs the
 * user's input, and carries them through a Parcel. ContentAccessUtils reads each action Bundle
 * with the EXTRA_ACTION_* keys to build an Intent. The nested enum names the action kinds with int
 * codes. writeToParcel and the Parcel constructor must keep the same field order: title, message,
 * then the typed list of actions.
 */
package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * This pojo represents the user interaction (title, message and actions) required to access a content
 */
public class ContentAccessUserInteraction implements Parcelable
{
    public static String EXTRA_INTERACTION_TITLE = "com.cyvivik.feedget.learning.EXTRA_INTERACTION_TITLE";
    public static String EXTRA_INTERACTION_ACTION = "com.cyvivik.feedget.learning.EXTRA_INTERACTION_ACTION";
    /**
     * These three keys are the ones ContentAccessUtils reads from an action Bundle: a class name,
     * a content URI without its scheme, and a nested Bundle of extras.
     */
    public static String EXTRA_ACTION_CLASS_NAME = "com.cyvivik.feedget.learning.EXTRA_ACTION_CLASS_NAME";
    public static String EXTRA_ACTION_URI = "com.cyvivik.feedget.learning.EXTRA_ACTION_URI";
    public static String EXTRA_ACTION_EXTRAS = "com.cyvivik.feedget.learning.EXTRA_ACTION_EXTRAS";
    
    protected String mTitle;
    protected String mMessage;
    protected ArrayList<Bundle> mActions;
    
    /**
     * Only 3 buttons can be displayed on a user interraction dialog, so only 3 actions can be set here
     */
    public ContentAccessUserInteraction(String title, String message, ArrayList<Bundle> actions)
    {
        mTitle = title;
        mMessage = message;
        mActions = actions;
        
        // A null list is accepted; four or more actions throw IllegalArgumentException.
        if (mActions != null && mActions.size() > 3)
        {
            throw new IllegalArgumentException("Only 3 buttons can be displayed on a UserInterractionDialog !");
        }
    }
    
    public String getTitle()
    {
        return mTitle;
    }
    
    public String getMessage()
    {
        return mMessage;
    }
    
    public ArrayList<Bundle> getActions()
    {
        return mActions;
    }
    
    
    /*
     * Available actions for user interraction action
     */
    public enum ContentAccessUserInterractionAction
    {
        UserActionCancel(1, "UserActionCancel"), 
        UserActionConsume(2, "UserActionConsume"),
        UserActionStartActivity(3, "UserActionStartActivity");
        
        private final int mValue;
        private final String mLiteralValue;
        
        private static final SparseArray<ContentAccessUserInterractionAction> intToTypeMap = new SparseArray<ContentAccessUserInterractionAction>();
        static
        {
            for (ContentAccessUserInterractionAction type : ContentAccessUserInterractionAction.values())
            {
                intToTypeMap.put(type.mValue, type);
            }
        }
        
        ContentAccessUserInterractionAction(int mValue, String mLiteralValue)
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
         * Unknown codes, for example 0 or 4, fall back to UserActionCancel.
         */
        public static ContentAccessUserInterractionAction fromInt(int i)
        {
            ContentAccessUserInterractionAction type = intToTypeMap.get(Integer.valueOf(i));
            if (type == null)
            {
                type = ContentAccessUserInterractionAction.UserActionCancel;
            }
            return type;
        }
    }
    
    
    /*
     * PARCELABLE IMPLEMENTATION
     */

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mTitle);
        dest.writeString(mMessage);
        // The order here must match the reads in the Parcel constructor below.
        dest.writeTypedList(mActions);
    }
    
    public ContentAccessUserInteraction(Parcel source)
    {
        mTitle = source.readString();
        mMessage = source.readString();
        // A fresh list is filled here, so an interaction rebuilt from a Parcel always has a list,
        // possibly empty.
        mActions = new ArrayList<Bundle>();
        source.readTypedList(mActions, Bundle.CREATOR);
    }
    
    public static final Parcelable.Creator<ContentAccessUserInteraction> CREATOR
            = new Parcelable.Creator<ContentAccessUserInteraction>() {
                
        public ContentAccessUserInteraction createFromParcel(Parcel source) {
            return new ContentAccessUserInteraction(source);
        }
        
        public ContentAccessUserInteraction[] newArray(int size) {
            return new ContentAccessUserInteraction[size];
        }
    };

}
