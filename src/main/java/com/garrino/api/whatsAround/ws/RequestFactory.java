/*
 * Groups static factories, one for each request body of DrivingSchoolApi. Each factory passes its
 * arguments unchanged, in the same order, to the matching constructor. No value is checked or
 * converted here, so null strings and out-of-range marks reach the JSON as given.
 */
package com.garrino.api.whatsAround.ws;

import com.garrino.api.whatsAround.ws.model.requests.CommentRequest;
import com.garrino.api.whatsAround.ws.model.requests.ContactRequest;
import com.garrino.api.whatsAround.ws.model.requests.GeoSearchRequest;
import com.garrino.api.whatsAround.ws.model.requests.GeoSelection;
import com.garrino.api.whatsAround.ws.model.requests.RepresentRequest;
import com.garrino.api.whatsAround.ws.model.requests.TextualSearchRequest;

/**
 * Builds the request bodies of {@link DrivingSchoolApi}.
 */
public class RequestFactory {

    public static GeoSearchRequest createGeoSearchRequest(GeoSelection selection, int minMark, boolean premiumOnly) {
        return new GeoSearchRequest(selection, minMark, premiumOnly);
    }

    /**
     * The search text goes out as typed. A minMark of 0 sets no minimum.
     */
    public static TextualSearchRequest createTextualSearchRequest(String search, int minMark, boolean premiumOnly) {
        return new TextualSearchRequest(search, minMark, premiumOnly);
    }

    /**
     * The marks go out under separate keys: receptionMark as "reception", instructorsMark as
     * "instructors" and qualityPriceRatioMark as "quality_price_ratio".
     */
    public static CommentRequest createCommentRequest(String text, int receptionMark, int instructorsMark, int qualityPriceRatioMark) {
        return new CommentRequest(text, receptionMark, instructorsMark, qualityPriceRatioMark);
    }

    /**
     * The argument order (job before comment before phoneNumber) must match the constructor,
     * because all five parameters are Strings and a swap would still compile.
     */
    public static RepresentRequest createRepresentRequest(String firstName, String lastName, String job, String comment, String phoneNumber) {
        return new RepresentRequest(firstName, lastName, job, comment, phoneNumber);
    }

    /**
     * licenseId is sent as "license_id" without any check, so 0 or a negative id goes out as it
     * is.
     */
    public static ContactRequest createContactRequest(String firstName, String lastName, String phoneNumber, String comment, int licenseId, boolean hasFailedLicense) {
        return new ContactRequest(firstName, lastName, phoneNumber, comment, licenseId, hasFailedLicense);
    }
}
