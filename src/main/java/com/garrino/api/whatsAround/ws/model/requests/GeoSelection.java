package com.garrino.api.whatsAround.ws.model.requests;

import com.google.gson.annotations.SerializedName;

/**
 * A map rectangle given by its north-west and south-east corners.
 */
public class GeoSelection {
    @SerializedName("north_west")
    private GeoLocation northWest;

    @SerializedName("south_east")
    private GeoLocation southEast;

    public GeoSelection(GeoLocation northWest, GeoLocation southEast) {
        this.northWest = northWest;
        this.southEast = southEast;
    }
}
