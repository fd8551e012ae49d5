/*
 * Describes one mail recipient as three strings that Gson writes under the keys "email", "name"
 * and "type". Each string is set by its own setter, and none is checked here.
 */
package com.garrino.api.akmail.ws.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * One recipient; type is "to", "cc" or "bcc".
 */
public class Receiver {
    //---------------------------------------------------------------------------------------------
    //                                                Declaration
    //---------------------------------------------------------------------------------------------
    @SerializedName("email")
    private String email;
    @SerializedName("name")
    private String name;
    /**
     * Any string, null included, passes to the JSON unchanged; no check limits it to the three
     * allowed values.
     */
    @SerializedName("type")
    private String type;

    //---------------------------------------------------------------------------------------------
    //                                                Accessor
    //---------------------------------------------------------------------------------------------
    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        // Can be called again before sending; the last value set is the one serialized.
        this.type = type;
    }
}
