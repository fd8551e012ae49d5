package com.cyvivik.feedget.gamification.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An action of the user on one entity of a site ("site" "verb" "entity" #id), with the extras
 * describing it. Sent to the gamification service inside an Intent.
 */
public class UserEvent implements Parcelable {

    protected String mSite;
    protected String mVerb;
    protected String mEntity;
    protected int mEntityId;
    protected Bundle mExtras;

    public UserEvent(String site, String verb, String entity, int entityId, Bundle extras) {
        mSite = site;
        mVerb = verb;
        mEntity = entity;
        mEntityId = entityId;
        mExtras = extras;
    }

    protected UserEvent(Parcel in) {
        mSite = in.readString();
        mVerb = in.readString();
        mEntity = in.readString();
        mEntityId = in.readInt();
        mExtras = in.readBundle(getClass().getClassLoader());
    }

    public int getEntityId() {
        return mEntityId;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSite);
        dest.writeString(mVerb);
        dest.writeString(mEntity);
        dest.writeInt(mEntityId);
        dest.writeBundle(mExtras);
    }

    public static final Creator<UserEvent> CREATOR = new Creator<UserEvent>() {
        @Override
        public UserEvent createFromParcel(Parcel in) {
            return new UserEvent(in);
        }

        @Override
        public UserEvent[] newArray(int size) {
            return new UserEvent[size];
        }
    };
}
