/*
 * Holds the fields of one outgoing mail for Gson to write as JSON. Each field is filled only
 * through its setter and goes out under the name in its SerializedName annotation, such as
 * fromEmail as from_email.
 */
package com.garrino.api.akmail.ws.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * The mail itself: the receivers go out under "to".
 */
public class Content {
    //---------------------------------------------------------------------------------------------
    //                                                Declaration
    //---------------------------------------------------------------------------------------------
    @SerializedName("text")
    private String text;
    @SerializedName("subject")
    private String subject;
    @SerializedName("from_email")
    private String fromEmail;
    @SerializedName("from_name")
    private String fromName;
    /**
     * Serialized as a JSON array of Receiver objects under the key "to".
     */
    @SerializedName("to")
    private Receiver[] receivers;

    //---------------------------------------------------------------------------------------------
    //                                                Accessor
    //---------------------------------------------------------------------------------------------
    public void setText(String text) {
        this.text = text;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * Keeps the given array itself, not a copy, so changes made to it before serialization show in
     * the mail.
     */
    public void setReceivers(Receiver[] receivers) {
        this.receivers = receivers;
    }
}
