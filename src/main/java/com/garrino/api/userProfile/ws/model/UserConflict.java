package com.garrino.api.userProfile.ws.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * define error conflict model.
 */

@SuppressWarnings("unused")
public class UserConflict {

    /**
     * The JSON name contains a space, so it is given explicitly (the body is read by Gson);
     * redirect below uses its field name.
     */
    @SerializedName("validation errors")
    private List<String> validationErrors;

    private String redirect;

    public List<String> getValidationErrors() {
        return validationErrors;
    }

    public String getRedirect() {
        return redirect;
    }
}
