/*
 * One map point, written by Gson as {"lat": latitude, "lng": longitude}. GeoSelection uses two of
 * them as its corners.
 */
package com.garrino.api.whatsAround.ws.model.requests;

import com.google.gson.annotations.SerializedName;

public class GeoLocation {
    @SerializedName("lat")
    private double latitude;

    @SerializedName("lng")
    private double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
