/*
 * Holds the outer body of a mail send. Gson writes the one field under "message", so the JSON
 * nests as {"message": {"content": ...}}. The body is filled through setMessage before it is
 * serialized.
 */
package com.garrino.api.akmail.ws.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of message/send: {"message": {"content": {...}}}.
 */
public class MailRequest {
    //---------------------------------------------------------------------------------------------
    //                                                Declaration
    //---------------------------------------------------------------------------------------------
    @SerializedName("message")
    private Message message;

    //---------------------------------------------------------------------------------------------
    //                                                Accessor
    //---------------------------------------------------------------------------------------------
    public void setMessage(Message message) {
        // Stores the reference as given. A null message is dropped from the JSON or written as
        // null, depending on how the Gson instance treats nulls.
        this.message = message;
    }
}
