/*
 * Converts web-service school records and map bounds into the app's point-of-interest model and
 * search region, and formats values for display: distances, ratings, relative comment times and
 * license prices. A school's address coordinates feed both the poi position and, when a user
 * location is known, the distance to the user in metres. Ratings are stored on a 0 to 20 scale and
 * shown on a 0 to 5 scale, and a pair of methods converts between them.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.utils;

import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;

import com.garrino.api.whatsAround.ws.model.requests.GeoLocation;
import com.garrino.api.whatsAround.ws.model.requests.GeoSelection;
import com.garrino.api.whatsAround.ws.model.responses.Address;
import com.garrino.api.whatsAround.ws.model.responses.Price;
import com.garrino.api.whatsAround.ws.model.responses.School;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;
import com.garrino.genericak.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PoiHelper {


    private static final int MAX_RATING_DISPLAY = 5;

    /**
     * The request region is described by its north-west and south-east corners, so they are
     * rebuilt by crossing coordinates: north-west takes the north-east latitude and the south-west
     * longitude, and south-east takes the reverse.
     */
    public static GeoSelection getGeoSelectionFromLatLngBounds(LatLngBounds boundsNeSw) {
        LatLng northEast = boundsNeSw.northeast;
        LatLng southWest = boundsNeSw.southwest;
        GeoLocation northWest = new GeoLocation(northEast.latitude, southWest.longitude);
        GeoLocation southEast = new GeoLocation(southWest.latitude, northEast.longitude);
        return new GeoSelection(northWest, southEast);
    }

    public static PointOfInterest getPoiFromSchool(School school) {
        LatLng position = getPositionFromSchoolAddress(school.getAddress());
        // The success percentage is truncated to an int, so 87.9 becomes 87. The school's note
        // becomes the poi rank on the 0 to 20 scale.
        return new PointOfInterest.Builder()
                .id(school.getId())
                .name(school.getName())
                .phoneNumber(school.getPhoneNumber())
                .isPremium(school.isPremium())
                .nbReviews(school.getNbVote())
                .successRate((int) school.getLicenseSuccessPercentage())
                .address(school.getAddress())
                .position(position)
                .rank(school.getNote())
                .images(school.getImages())
                .comments(school.getComments())
                .prices(school.getPrices())
                .build();
    }

    public static PointOfInterest getPoiFromSchoolWithDistance(School school, Location userLocation) {
        PointOfInterest poi = getPoiFromSchool(school);
        // When no user location is given, no distance is set on the poi here.
        if (userLocation != null) {
            LatLng position = getPositionFromSchoolAddress(school.getAddress());
            float distanceFromUser = getDistanceFromUser(position, userLocation);
            poi.setDistanceFromUser((int) distanceFromUser);
        }
        return poi;
    }

    private static float getDistanceFromUser(LatLng schoolLatLng, Location userLocation) {
        Location schoolLocation = getLocationFromLatLng(schoolLatLng);
        // Location.distanceTo returns metres as a float; the caller's cast drops the fraction.
        return userLocation.distanceTo(schoolLocation);
    }

    private static Location getLocationFromLatLng(LatLng schoolLatLng) {
        // Only latitude and longitude are set, which is all distanceTo needs from this object.
        Location schoolLocation = new Location("");
        schoolLocation.setLatitude(schoolLatLng.latitude);
        schoolLocation.setLongitude(schoolLatLng.longitude);
        return schoolLocation;
    }

    private static LatLng getPositionFromSchoolAddress(Address schoolAddress) {
        return new LatLng(schoolAddress.getLatitude(), schoolAddress.getLongitude());
    }

    // Method to grade a school from 0 to 5
    public static float calculateRatingBarRank(int poiRank) {
        // A rank of 15 on the 0 to 20 scale gives 15 / 20 * 5 = 3.75 stars.
        return poiRank / 20.0f * MAX_RATING_DISPLAY;
    }

    public static int calculateReverseRating(float rank) {
        // This is the inverse of calculateRatingBarRank, rounded to the nearest int: 3.75 stars
        // gives 3.75 / 5 * 20 = 15, and 3.6 gives 14.4, which rounds to 14.
        return Math.round(rank / MAX_RATING_DISPLAY * 20  );
    }

    public static String getDistanceHumanReadable(Context context, int distance) {
        String displayedDistance;
        // Below 1000 the value is shown in whole metres, and the same count selects the plural
        // form.
        if (distance < 1000) {
            displayedDistance = context.getResources()
                    .getQuantityString(R.plurals.distance_from_poi_meter, distance, distance);
        } else {
            // Rounds to one decimal place in kilometres: 1549 metres gives round(15.49) = 15, so
            // 1.5 km. The plural form is chosen from the truncated value 1.
            float distanceKm = Math.round(distance / 100f) / 10f;
            displayedDistance = context.getResources()
                    .getQuantityString(R.plurals.distance_from_poi_kilometer, (int) (distanceKm), distanceKm);
        }
        return displayedDistance;
    }

    public static String getRelativeTimeFromIso8601Date(String iso8601Date) {
        // The pattern expects a zone offset such as +0100 after the seconds. A new formatter is
        // built on each call.
        DateFormat ISO8601Local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        ISO8601Local.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeSinceComment = "";
        try {
            Date timeOfComment = ISO8601Local.parse(iso8601Date);
            // The parsed instant is compared with the current time to produce text that counts
            // minutes, hours or days ago.
            timeSinceComment = DateUtils.getRelativeTimeSpanString(timeOfComment.getTime()).toString();
        } catch (Exception ignored) {
            // Unparsable date: an empty string is returned.
        }
        return timeSinceComment;
    }

    public static String getLicenseText(Context context, Price price) {
        String licensePrice = getLicensePrice(context, price);
        return context.getString(R.string.license_price, price.getLicense().getName(), licensePrice);
    }

    private static String getLicensePrice(Context context, Price price) {
        String licensePrice;
        // Zero or negative values count as unknown and show the placeholder string instead of a
        // number.
        if (price.getValue() > 0) {
            licensePrice = price.getValue() + "";
        } else {
            licensePrice = context.getString(R.string.license_price_unknown);
        }
        return licensePrice;
    }
}
