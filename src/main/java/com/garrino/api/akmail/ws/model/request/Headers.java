/*
 * Models a Reply-to header. Gson maps the JSON key "Reply-to" onto replyTo, which has no accessors
 * here.
 */
package com.garrino.api.akmail.ws.model.request;

import com.google.gson.annotations.SerializedName;

public class Headers {
    //---------------------------------------------------------------------------------------------
    //                                                Declaration
    //---------------------------------------------------------------------------------------------
    @SerializedName("Reply-to")
    private String replyTo;
}
