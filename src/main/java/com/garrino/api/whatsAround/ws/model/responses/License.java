/*
 * Filled by Gson from "id" and "name". setName is the one way to replace the name afterwards.
 */
package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A driving licence category (B, A2, ...).
 */
public class License {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
