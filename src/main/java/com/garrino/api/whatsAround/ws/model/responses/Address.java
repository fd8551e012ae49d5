/*
 * An address answered by the service. Gson fills the fields by reflection from the snake_case
 * keys, and they are exposed only through getters. A missing coordinate reads as 0.0, and a
 * missing string reads as null.
 */
package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

public class Address {
    @SerializedName("street")
    private String street;

    @SerializedName("zip_code")
    private String zipCode;

    @SerializedName("city")
    private String city;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    public String getStreet() {
        return street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
