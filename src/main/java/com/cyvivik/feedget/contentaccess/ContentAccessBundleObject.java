package com.cyvivik.feedget.contentaccess;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A content described by its class id (e.g. "Quiz") and a bundle of parameters keyed by the
 * ContentRestrictionBundle constants.
 */
public class ContentAccessBundleObject implements ContentAccessObject
{
    protected String mClassId;
    protected Bundle mParams;

    public ContentAccessBundleObject(String classId, Bundle params)
    {
        mClassId = classId;
        mParams = params;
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
        // The order class id, params must match the Parcel constructor.
        dest.writeString(mClassId);
        dest.writeBundle(mParams);
    }

    protected ContentAccessBundleObject(Parcel source)
    {
        mClassId = source.readString();
        mParams = source.readBundle(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<ContentAccessBundleObject> CREATOR
            = new Parcelable.Creator<ContentAccessBundleObject>() {

        public ContentAccessBundleObject createFromParcel(Parcel source) {
            return new ContentAccessBundleObject(source);
        }

        public ContentAccessBundleObject[] newArray(int size) {
            return new ContentAccessBundleObject[size];
        }
    };
}
