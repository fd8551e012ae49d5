/*
 * Carries the user's answer to one answer: its id, whether it is selected, and the typed text.
 * SubQuestion.getUserAnswers builds one per answer, and the object is passed on as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same order: int id, int flag, then
 * string.
 */
package com.cyvivik.feedget.learning.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of one answer given by the user, sent to the quiz service to be saved.
 */
public class UserAnswer implements Parcelable {

    protected final int mAnswerId;
    protected final boolean mIsChoosen;
    protected final String mUserInput;

    public UserAnswer(int answerId, boolean isChoosen, String userInput) {
        mAnswerId = answerId;
        mIsChoosen = isChoosen;
        mUserInput = userInput;
    }

    protected UserAnswer(Parcel in) {
        mAnswerId = in.readInt();
        // The flag travels as an int: 1 means chosen, and any other value reads back as false.
        mIsChoosen = in.readInt() == 1;
        mUserInput = in.readString();
    }

    public int getAnswerId() {
        return mAnswerId;
    }

    public boolean isChoosen() {
        return mIsChoosen;
    }

    public String getUserInput() {
        return mUserInput;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAnswerId);
        dest.writeInt(mIsChoosen ? 1 : 0);
        // writeString accepts null, so an answer without typed text comes back with a null user
        // input.
        dest.writeString(mUserInput);
    }

    public static final Parcelable.Creator<UserAnswer> CREATOR = new Parcelable.Creator<UserAnswer>() {
        @Override
        public UserAnswer createFromParcel(Parcel in) {
            return new UserAnswer(in);
        }

        @Override
        public UserAnswer[] newArray(int size) {
            return new UserAnswer[size];
        }
    };
}
