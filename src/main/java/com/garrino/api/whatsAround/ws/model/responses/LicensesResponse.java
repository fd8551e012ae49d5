package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The list comes from the "data" key, like SchoolsResponse, and stays empty when that key is
 * absent.
 */
public class LicensesResponse {
    @SerializedName("data")
    private List<License> licenses = new ArrayList<>();

    public List<License> getLicenses() {
        return licenses;
    }
}
