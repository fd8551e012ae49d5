/*
 * Body of postRepresentative: five strings written under snake_case keys, all set by the one
 * constructor. A null argument is passed through unchecked.
 */
package com.garrino.api.whatsAround.ws.model.requests;

import com.google.gson.annotations.SerializedName;

public class RepresentRequest {
    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("job")
    private String job;

    @SerializedName("comment")
    private String comment;

    @SerializedName("phone_number")
    private String phoneNumber;

    public RepresentRequest(String firstName, String lastName, String job, String comment, String phoneNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.job = job;
        this.comment = comment;
        this.phoneNumber = phoneNumber;
    }
}
