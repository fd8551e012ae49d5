/*
 * Retrofit interface for one GET request on the path "/", whose five arguments become the query
 * parameters client, ringtime, maxtime, numtype and dst. The returned RxJava Observable emits the
 * reply parsed into an AssignedNumber.
 */
package com.garrino.api.whatsAround.ws.newTech;

import com.garrino.api.whatsAround.ws.newTech.model.responses.AssignedNumber;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface AssignedNumberApi {
    @GET("/")
    Observable<AssignedNumber> requestAssignedNumber(
            @Query("client") String contestName,
            @Query("ringtime") int ringTime,
            @Query("maxtime") int maxTime,
            @Query("numtype") String phoneNumber,
            @Query("dst") String phoneToBind
    );
}
