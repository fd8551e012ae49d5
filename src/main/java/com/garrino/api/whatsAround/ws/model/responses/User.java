package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Only "id" is mapped; Gson ignores any other key in the user object.
 */
public class User {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
