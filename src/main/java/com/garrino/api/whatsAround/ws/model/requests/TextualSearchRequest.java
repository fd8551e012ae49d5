package com.garrino.api.whatsAround.ws.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Schools matching a typed text (a name, a city or a zip code). A minimum note of 0 means no
 * minimum.
 */
public class TextualSearchRequest {
    @SerializedName("search")
    private String search;

    @SerializedName("min_note")
    private int minMark;

    @SerializedName("premium_only")
    private boolean premiumOnly;

    public TextualSearchRequest(String search, int minMark, boolean premiumOnly) {
        this.search = search;
        this.minMark = minMark;
        this.premiumOnly = premiumOnly;
    }
}
