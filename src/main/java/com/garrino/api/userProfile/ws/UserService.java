/*
 * Retrofit interface. fetchUser sends a GET to "me" with platform as a query parameter and emits
 * the whole Response, so status and body are both available.
 */
package com.garrino.api.userProfile.ws;

import com.garrino.api.userProfile.ws.model.User;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * WebService API who handle user.
 */

public interface UserService {
    @GET("me")
    Observable<Response<User>> fetchUser(@Query("platform") String platform);
}
