/*
 * Body of postContact: six fields that Gson writes under snake_case keys. The one constructor sets
 * all of them, and the class offers no setters.
 */
package com.garrino.api.whatsAround.ws.model.requests;

import com.google.gson.annotations.SerializedName;

public class ContactRequest {
    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("comment")
    private String comment;

    /**
     * Being a primitive, this field is always written, with 0 when 0 is passed.
     */
    @SerializedName("license_id")
    private int licenseId;

    /**
     * Also primitive, so false is written rather than left out.
     */
    @SerializedName("has_failed_license")
    private boolean hasFailedLicense;

    public ContactRequest(String firstName, String lastName, String phoneNumber, String comment, int licenseId, boolean hasFailedLicense) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.comment = comment;
        this.licenseId = licenseId;
        this.hasFailedLicense = hasFailedLicense;
    }
}
