/*
 * Parcelable holder of one category id, which lets a Document carry its categories through a
 * Parcel. The Parcel constructor and writeToParcel read and write the same single int, in the same
 * order.
 */
package com.garrino.bts.screens.home.pages.categories.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category a document is filed under. The id is the learning database's category id.
 */
public class Category implements Parcelable {

    public int id;

    public Category() {
    }

    protected Category(Parcel in) {
        // Reads back the one int that writeToParcel wrote, so the two methods must change
        // together.
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    /**
     * Required by Parcelable. Document passes this creator to createTypedArrayList to rebuild its
     * category list.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
