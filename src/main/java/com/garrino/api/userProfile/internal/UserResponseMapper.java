/*
 * Converts a Retrofit user response into an Observable that emits the user on success or fails
 * with an error built from the response. A 409 body is parsed into a UserConflict and wrapped in
 * UserNotCompletedException, which is what UserProfile.me recognises to start profile completion.
 */
package com.garrino.api.userProfile.internal;

import com.garrino.api.userProfile.UserProfile;
import com.garrino.api.userProfile.ws.model.User;
import com.garrino.api.userProfile.ws.model.UserConflict;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class UserResponseMapper implements Func1<Response<User>, Observable<User>> {

    private static Exception toConflictException(ResponseBody errorBody) {
        // Uses the profile Retrofit's Gson converter, so the conflict body is read the same way as
        // service responses.
        final Converter<ResponseBody, UserConflict> converter =
                UserProfile.getRetrofit().responseBodyConverter(UserConflict.class, new Annotation[0]);

        Exception error = null;
        try {
            // If the body cannot be parsed, the IOException itself becomes the error; the body is
            // closed in either case.
            error = new UserNotCompletedException(converter.convert(errorBody));
        } catch (IOException exception) {
            error = exception;
        } finally {
            errorBody.close();
        }

        return error;
    }

    public Observable<User> mapResponse(final Response<User> response) {
        final Observable<User> userObservable;
        if (!response.isSuccessful()) {
            Throwable error;
            if (response.code() == 409) {
                error = toConflictException(response.errorBody());
            } else {
                final ResponseBody errorBody = response.errorBody();
                try {
                    // Any other failing status becomes a plain Throwable whose message is the raw
                    // error body text.
                    error = new Throwable(errorBody.string());
                } catch (IOException exception) {
                    error = exception;
                }
            }
            userObservable = Observable.error(error);
        } else {
            userObservable = Observable.just(response.body());
        }
        return userObservable;
    }

    @Override
    public Observable<User> call(Response<User> response) {
        return mapResponse(response);
    }
}
