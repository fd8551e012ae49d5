/*
 * Forms the middle level of the mail send body: Gson writes the content under the key "content",
 * and MailRequest places this object under "message".
 */
package com.garrino.api.akmail.ws.model.request;

import com.google.gson.annotations.SerializedName;

public class Message {
    //---------------------------------------------------------------------------------------------
    //                                                Declaration
    //---------------------------------------------------------------------------------------------
    @SerializedName("content")
    private Content content;

    //---------------------------------------------------------------------------------------------
    //                                                Accessor
    //---------------------------------------------------------------------------------------------
    public void setContent(Content content) {
        // Keeps the given reference, null included; nothing is checked here.
        this.content = content;
    }
}
