/*
 * Top-level Gson envelope for a page of schools. The JSON "data" array fills schools and "paging"
 * fills Paging. Because schools starts as an empty list, a response without "data" still yields a
 * non-null list.
 */
package com.garrino.api.whatsAround.ws.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SchoolsResponse {
    @SerializedName("paging")
    private Paging paging;

    @SerializedName("data")
    private List<School>  schools = new ArrayList<>();

    public List<School> getSchools() {
        return schools;
    }

    public void setSchools(List<School> schools) {
        this.schools = schools;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }
}
