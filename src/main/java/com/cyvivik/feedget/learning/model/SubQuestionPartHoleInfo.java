/*
 * Holds one hole index and moves it across process or component boundaries as a Parcelable.
 * writeToParcel writes the single int and the Parcel constructor, reached through CREATOR, reads
 * it back. Any field added later must be written and read in the same order on both sides.
 */
package com.cyvivik.feedget.learning.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hole of a sub question title: its index, which is the hole index of the answers filling it.
 */
public class SubQuestionPartHoleInfo implements Parcelable {

    protected final int mIndexHole;

    public SubQuestionPartHoleInfo(int indexHole) {
        mIndexHole = indexHole;
    }

    protected SubQuestionPartHoleInfo(Parcel in) {
        mIndexHole = in.readInt();
    }

    public int getIndexHole() {
        return mIndexHole;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the read in the Parcel constructor: one int, nothing before it.
        dest.writeInt(mIndexHole);
    }

    public static final Parcelable.Creator<SubQuestionPartHoleInfo> CREATOR = new Parcelable.Creator<SubQuestionPartHoleInfo>() {
        @Override
        public SubQuestionPartHoleInfo createFromParcel(Parcel in) {
            return new SubQuestionPartHoleInfo(in);
        }

        @Override
        public SubQuestionPartHoleInfo[] newArray(int size) {
            return new SubQuestionPartHoleInfo[size];
        }
    };
}
