package com.garrino.bts.screens.home.pages.categories.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The file of a document. okulusId is the last segment of its CDN link and the local file name.
 */
public class Media implements Parcelable {

    public String okulusId;

    public Media() {
    }

    protected Media(Parcel in) {
        okulusId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(okulusId);
    }

    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
