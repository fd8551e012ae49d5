package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The school's price for one licence, in whole euros; 0 when unknown.
 */
public class Price {
    @SerializedName("value")
    private int value;

    @SerializedName("license")
    private License license;

    public int getValue() {
        return value;
    }

    public License getLicense() {
        return license;
    }
}
