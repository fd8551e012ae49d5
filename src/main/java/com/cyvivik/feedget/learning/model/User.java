package com.cyvivik.feedget.learning.model;

import android.content.ContentValues;
import android.content.Context;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * The learner whose progress is saved in the user tables.
 */
public class User {

    protected final int mId;
    protected final String mName;

    public User(int id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Inserts the user row through the learning provider. An already existing user is left as it
     * is.
     */
    public static void createUser(Context context, int id, String name) {
        ContentValues values = new ContentValues();
        values.put(LearningContract.UserTable._ID, id);
        values.put(LearningContract.UserTable.NAME, name);
        context.getContentResolver().insert(LearningContract.UserTable.CONTENT_URI, values);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "User [mId=" + mId + ", mName=" + mName + "]";
    }
}
