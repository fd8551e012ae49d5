package com.garrino.api.whatsAround.ws.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Schools inside a map rectangle. A minimum note of 0 means no minimum.
 */
public class GeoSearchRequest {
    @SerializedName("geo_selection")
    private GeoSelection selection;

    @SerializedName("min_note")
    private int minMark;

    @SerializedName("premium_only")
    private boolean premiumOnly;

    public GeoSearchRequest(GeoSelection selection, int minMark, boolean premiumOnly) {
        this.selection = selection;
        this.minMark = minMark;
        this.premiumOnly = premiumOnly;
    }
}
