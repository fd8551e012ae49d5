package com.cyvivik.feedget.learning;

import com.cyvivik.feedget.learning.model.User;

/**
 * Holds the current learner. Subclasses decide how mCurrentUser is set.
 */
public class UserEngine {

    protected User mCurrentUser;

    public User getCurrentUser() {
        return mCurrentUser;
    }
}
