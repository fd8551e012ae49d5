package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Only "id" and "username" are mapped; Gson ignores any other key in the user object.
 */
public class User {
    @SerializedName("id")
    private int id;

    @SerializedName("username")
    private String userName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }
}
