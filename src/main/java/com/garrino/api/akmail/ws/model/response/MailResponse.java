/*
 * Pairs an array of successes with an errors object for a mail reply. mailSuccesses has no
 * SerializedName, so Gson would read it from a key named exactly mailSuccesses. error is read from
 * the key errors.
 */
package com.garrino.api.akmail.ws.model.response;

import com.google.gson.annotations.SerializedName;

public class MailResponse {
    //---------------------------------------------------------------------------------------------
    //                                                Declaration
    //---------------------------------------------------------------------------------------------
    private MailSuccess[] mailSuccesses;
    @SerializedName("errors")
    private MailError error;

    //---------------------------------------------------------------------------------------------
    //                                                Accessor
    //---------------------------------------------------------------------------------------------
    public MailSuccess[] getMailSuccesses() {
        // Returns null until the array is set or deserialized.
        return mailSuccesses;
    }

    public void setMailSuccesses(MailSuccess[] mailSuccesses) {
        this.mailSuccesses = mailSuccesses;
    }

    public MailError getError() {
        return error;
    }

    /**
     * The parameter is named errors, but it fills the single error field.
     */
    public void setError(MailError errors) {
        this.error = errors;
    }

}
