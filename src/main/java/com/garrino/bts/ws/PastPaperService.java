/*
 * Retrofit declaration of the GET documents call, with its three query parameters mapped to
 * arguments.
 */
package com.garrino.bts.ws;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface PastPaperService
{
    @GET("documents")
    Observable<PastPaperGetResponse> getDocuments(@Query("categories-full") String categories, @Query("embed") String embed, @Query("limit") int limit);
}
