/*
 * Fetches the signed-in user's profile and, when the server reports the profile as incomplete,
 * sends the user through a completion screen and retries. The Retrofit client and service are
 * cached statically and built lazily from Config's profile URL; building also registers this class
 * with RetrofitProvider so a settings change clears the cache. me waits for the completion outcome
 * only on an incomplete-profile error.
 */
package com.garrino.api.userProfile;

import com.garrino.api.cyvivikAuth.rxAuth.RxAuthTokenizer;
import com.garrino.api.serviceShared.Config;
import com.garrino.api.serviceShared.RetrofitProvider;
import com.garrino.api.userProfile.internal.ProfileCompletionReporter;
import com.garrino.api.userProfile.internal.UserNotCompletedException;
import com.garrino.api.userProfile.internal.UserResponseMapper;
import com.garrino.api.userProfile.ws.UserService;
import com.garrino.api.userProfile.ws.model.User;

import retrofit2.Response;
import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserProfile implements RetrofitProvider.RetrofitConsumer {

    private static Retrofit retrofit;
    private static UserService userProfileService;

    public static Observable<User> me() {
        final Observable<Response<User>> tokenObservable =
                RxAuthTokenizer.needToken(UserProfile.getService().fetchUser("Android"));
        // Mapping and the error recovery run on the computation scheduler, not on the thread that
        // delivered the response.
        return tokenObservable.observeOn(Schedulers.computation())
                .flatMap(new UserResponseMapper())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends User>>() {

                    @Override
                    public Observable<? extends User> call(final Throwable throwable) {
                        final Observable<Boolean> completionObservable;
                        // Exact class check: only a UserNotCompletedException itself, as built for
                        // a 409 response, starts the completion flow; any other error is passed on
                        // unchanged.
                        if (throwable.getClass() == UserNotCompletedException.class) {
                            completionObservable = Observable.create(
                                            new ProfileCompletionReporter(((UserNotCompletedException) throwable).getUserConflict()));
                        } else {
                            return Observable.error(throwable);
                        }

                        return completionObservable
                                .flatMap(new Func1<Boolean, Observable<? extends User>>() {
                                    @Override
                                    public Observable<User> call(final Boolean completed) {
                                        if (completed) {
                                            // Resubscribing tokenObservable sends the request
                                            // again; if the profile is still incomplete, the
                                            // second 409 becomes an error, because this resume
                                            // handler does not wrap it.
                                            return tokenObservable.flatMap(new UserResponseMapper());
                                        } else {
                                            return Observable.error(throwable);
                                        }
                                    }
                                });
                    }
                })
                ;
    }

    public static Retrofit getRetrofit() {
        ensureInitialized();
        return retrofit;
    }

    private static UserService getService() {
        ensureInitialized();
        return userProfileService;
    }

    private static void ensureInitialized() {
        if (retrofit == null) {
            retrofit = new RetrofitProvider(Config.getApiServiceUrl("profile", Config.ApiVersion.V1), UserProfile.class)
                    .build();
            userProfileService = retrofit.create(UserService.class);
        }
    }

    @Override
    public void resetRetrofit() {
        // Clearing the static fields makes the next getRetrofit or getService rebuild with the
        // current Config; this works from the fresh instance RetrofitProvider creates because the
        // fields are static.
        retrofit = null;
        userProfileService = null;
    }
}
