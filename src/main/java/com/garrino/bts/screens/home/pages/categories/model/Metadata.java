/*
 * Parcelable wrapper of one type string, parceled inside Document. The Parcel constructor reads
 * back the single string that writeToParcel writes, and a null written comes back as null. Both
 * methods must stay in the same order if a field is added.
 */
package com.garrino.bts.screens.home.pages.categories.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Metadata of a document. type tells a subject from its correction ("Corrigé").
 */
public class Metadata implements Parcelable {

    public String type;

    public Metadata() {
    }

    protected Metadata(Parcel in) {
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
}
