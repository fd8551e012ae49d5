/*
 * Marks a profile the server refused as incomplete and carries the server's conflict details; the
 * no-argument form leaves them null.
 */
package com.garrino.api.userProfile.internal;

import com.garrino.api.userProfile.ws.model.UserConflict;

public class UserNotCompletedException extends Exception {

    private UserConflict userConflict;

    public UserNotCompletedException(UserConflict userConflict) {
        this.userConflict = userConflict;
    }

    public UserNotCompletedException() {
    }

    public UserConflict getUserConflict() {
        return userConflict;
    }
}
