/*
 * Holds one error message, which RegistrationTask builds and passes to its listener.
 */
package com.garrino.api.cyvivikAuth.auth.model;

public class WSError {

    private String message;

    public WSError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
