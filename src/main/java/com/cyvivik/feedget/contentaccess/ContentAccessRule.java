/*
 * Base type for access rules that decide whether a content object is closed, open or consumable,
 * and that can be sent through a Parcel. A rule holds its consumable or not-consumable kind and a
 * Bundle of user interactions keyed by access-state literal names. writeToParcel writes the
 * concrete class name before the shared fields. CREATOR reads that name back, builds the class by
 * reflection, then lets fillWithParcel read the remaining fields in the same order. Subclasses
 * supply consumeAccess and may replace the always-closed getAccessState.
 */
package com.cyvivik.feedget.contentaccess;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

/**
 * Abstract class which will be implemented by every access rule
 * 
 */
public abstract class ContentAccessRule
    implements Parcelable
{
    protected static final String TAG = ContentAccessRule.class.getSimpleName();
    /**
     * Read once when the class loads, so a later change to the engine's debug setting does not
     * reach this flag.
     */
    protected static final boolean DEBUG_MODE = ContentAccessEngine.getDebugMode();

    protected AccessRuleType mType;
    /**
     * Keys are ContentAccessState literal names such as "AccessStateOpen" and values are
     * ContentAccessUserInteraction parcelables; the Bundle itself may be null.
     */
    protected Bundle mUserInteractions;
    

    public enum AccessRuleType
    {
        AccessRuleConsumable(1), AccessRuleNotConsumable(2);

        private final int mValue;

        private static final SparseArray<AccessRuleType> intToTypeMap = new SparseArray<AccessRuleType>();
        static
        {
            for (AccessRuleType type : AccessRuleType.values())
            {
                intToTypeMap.put(type.mValue, type);
            }
        }

        AccessRuleType(int mValue)
        {
            this.mValue = mValue;
        }

        public int value()
        {
            return mValue;
        }

        /**
         * Any code without a constant, for example 0 or 7, yields AccessRuleNotConsumable rather
         * than null.
         */
        public static AccessRuleType fromInt(int i)
        {
            AccessRuleType accessState = intToTypeMap.get(Integer.valueOf(i));
            if (accessState == null)
            {
                accessState = AccessRuleType.AccessRuleNotConsumable;
            }
            return accessState;
        }
    }
    
    public abstract boolean consumeAccess( ContentAccessObject targetObject, Context context, int slot);

    /**
     * This method is used to know if the user can access to the given content or not.
     * 
     * @return should be AccessStateClosed, AccessStateOpen or AccessStateConsumable
     */
    public ContentAccessState getAccessState(ContentAccessObject targetObject, int slot)
    {
        // default implementation
        return ContentAccessState.AccessStateClosed;
    }
    
    /**
     * This method is used to get informations about userInterraction for the given access state.
     * 
     * @return a UserInteraction value or null
     */
    public ContentAccessUserInteraction requiredUserInteractionForAccessToContent(ContentAccessState forState)
    {
        // Gives null both when no Bundle was set and when the state has no entry; asking for
        // AccessStateConsumable looks up the key "AccessStateConsumable".
        if (mUserInteractions != null && mUserInteractions.containsKey(forState.literalValue()))
            return (ContentAccessUserInteraction) mUserInteractions.getParcelable(forState.literalValue());
        return null;
    }

    public AccessRuleType getType()
    {
        return mType;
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
        // The class name must come first because CREATOR reads it before anything else to pick the
        // class to build; mType must be non-null here since its value() is called.
        dest.writeString(getClass().getName());
        dest.writeInt(mType.value());
        dest.writeBundle(mUserInteractions);
        
    }

    protected void fillWithParcel(Parcel source)
    {
        // Reads the type and Bundle in the order writeToParcel wrote them, after CREATOR has
        // already consumed the class name; the class loader lets the Bundle rebuild
        // ContentAccessUserInteraction values.
        mType = AccessRuleType.fromInt(source.readInt());
        mUserInteractions = source.readBundle(ContentAccessUserInteraction.class.getClassLoader());
        
    }
    
    /**
     * Parcelable CREATOR
     */
    public static final Parcelable.Creator<ContentAccessRule> CREATOR
            = new Parcelable.Creator<ContentAccessRule>() {
                
        public ContentAccessRule createFromParcel(Parcel source) 
        {
            String className = source.readString();
            try
            {
                Class<?> clz = Class.forName(className);
                // newInstance needs an accessible no-argument constructor on the saved class;
                // without one, the catch blocks below log only in debug mode and the result is
                // null.
                ContentAccessRule rule =  (ContentAccessRule) clz.newInstance();
                rule.fillWithParcel(source);
                return rule;
            }
            catch (ClassNotFoundException e)
            {
                if(DEBUG_MODE) Log.e(TAG,"ContentAccessrule : The class saved on writeToParcel is not found", e);
            }
            catch (InstantiationException e)
            {
                if(DEBUG_MODE) Log.e(TAG,"ContentAccessrule : The class saved on write parcel is not king of ContentAccessRule", e);
            }
            catch (IllegalAccessException e)
            {
                if(DEBUG_MODE) Log.e(TAG,"ContentAccessrule : The class saved on write parcel is not accessible", e);
            }
            return null;
        }
        
        public ContentAccessRule[] newArray(int size) 
        {
            return new ContentAccessRule[size];
        }
    };

    @Override
    public String toString()
    {
        return "type=" + mType + " mUserInteraction=" +  mUserInteractions;
    }

}
