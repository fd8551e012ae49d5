/*
 * Declares the Retrofit endpoints of the driving school service, and Retrofit generates their
 * implementation. Each method returns an RxJava Observable, and the HTTP call runs when that
 * Observable is subscribed. Reads use GET on licenses and schools. Searches and submissions use
 * POST with a Gson-serialized body of the kind RequestFactory builds. The {id} segment of each
 * path is filled from the int schoolId argument.
 */
package com.garrino.api.whatsAround.ws;

import com.garrino.api.whatsAround.ws.model.requests.CommentRequest;
import com.garrino.api.whatsAround.ws.model.requests.ContactRequest;
import com.garrino.api.whatsAround.ws.model.requests.GeoSearchRequest;
import com.garrino.api.whatsAround.ws.model.requests.RepresentRequest;
import com.garrino.api.whatsAround.ws.model.requests.TextualSearchRequest;
import com.garrino.api.whatsAround.ws.model.responses.Comment;
import com.garrino.api.whatsAround.ws.model.responses.ContactResponse;
import com.garrino.api.whatsAround.ws.model.responses.LicensesResponse;
import com.garrino.api.whatsAround.ws.model.responses.RepresentResponse;
import com.garrino.api.whatsAround.ws.model.responses.School;
import com.garrino.api.whatsAround.ws.model.responses.SchoolsResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Paths are relative to the api/v1/ base URL. A null sort query is left out of the request.
 */
public interface DrivingSchoolApi {

    @GET("licenses")
    Observable<LicensesResponse> fetchLicenses();

    @GET("schools/{id}")
    Observable<School> fetchSchool(@Path("id") int schoolId);

    /**
     * Same path as fetchSchool, but the fixed embed=comments query asks for the school together
     * with its comments.
     */
    @GET("schools/{id}?embed=comments")
    Observable<School> fetchSchoolWithComment(@Path("id") int schoolId);

    /**
     * A null limit is left out of the query string, just like a null sort. To send a SortBy, the
     * caller passes its name as the String.
     */
    @POST("schools/search/geo")
    Observable<SchoolsResponse> searchGeo(@Body GeoSearchRequest request, @Query("sort") String sortBy, @Query("limit") Integer limit);

    @POST("schools/search/text")
    Observable<SchoolsResponse> searchTextual(@Body TextualSearchRequest request, @Query("sort") String sortBy, @Query("limit") Integer limit);

    /**
     * The answer is parsed into a Comment, in the same shape as the comments embedded in a school.
     */
    @POST("schools/{id}/comments")
    Observable<Comment> postComment(@Path("id") int schoolId, @Body CommentRequest request);

    @POST("schools/{id}/representatives")
    Observable<RepresentResponse> postRepresentative(@Path("id") int schoolId, @Body RepresentRequest request);

    /**
     * Both path and body are required. The ContactResponse only signals that the call completed.
     */
    @POST("schools/{id}/contacts")
    Observable<ContactResponse> postContact(@Path("id") int schoolId, @Body ContactRequest request);
}
