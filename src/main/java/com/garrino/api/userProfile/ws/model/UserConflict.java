package com.garrino.api.userProfile.ws.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * define error conflict model.
 */

@SuppressWarnings("unused")
public class UserConflict {

    /**
     * The JSON name contains a space, so it is given explicitly; redirect below uses its field
     * name.
     */
    @Key("validation errors")
    private List<String> validationErrors;

    @Key
    private String redirect;

    public List<String> getValidationErrors() {
        return validationErrors;
    }

    public String getRedirect() {
        return redirect;
    }
}
