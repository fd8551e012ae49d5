/*
 * Wraps an Rx call so that it runs only after RxAuth.getToken emits a token. Each token is stored
 * in one static TokenHeaderInterceptor, which clients get through getAuthHeaderProvider to add the
 * Authorization header. A failure to get a token clears the stored token and passes the error
 * downstream. The wrapped call is subscribed and observed on the io scheduler, and all callers
 * share the interceptor, so the latest token wins.
 */
package com.garrino.api.cyvivikAuth.rxAuth;

import com.garrino.api.cyvivikAuth.RxAuth;
import com.garrino.api.cyvivikAuth.rxAuth.interceptor.TokenHeaderInterceptor;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;

import okhttp3.Interceptor;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RxAuthTokenizer {

    private static final TokenHeaderInterceptor headerInterceptor = new TokenHeaderInterceptor();

    public static <T> Observable<T> needToken(final Observable<T> call) {

        // The three-function flatMap maps each emitted token, the error and completion to
        // observables. The wrapped call is resubscribed once per emitted token.
        return RxAuth
                .getToken()
                .flatMap( onTokenRetrieved(call), onTokenNotRetrieved(call), onCompleted(call));
    }

    public static <T> Func0<? extends Observable<? extends T>> onCompleted(final Observable<T> call) {
        return new Func0<Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call() {
                return completedObservable();
            }

            public Observable<? extends T> completedObservable() {
                return null;
            }
        };
    }

    public static <T> Func1<Throwable, Observable<T>> onTokenNotRetrieved(final Observable<T> call) {
        return new Func1<Throwable, Observable<T>>() {
            @Override
            public Observable<T> call(Throwable throwable) {
                return errorObservable(throwable);
            }

            public Observable<T> errorObservable(Throwable throwable) {
                // Clearing the shared token makes later requests through the interceptor go out
                // without an Authorization header.
                headerInterceptor.setAccessToken(null);
                return Observable.error(throwable);
            }
        };
    }

    public static <T> Func1<KeyCloakAccessToken, Observable<T>> onTokenRetrieved(final Observable<T> call) {
        return new Func1<KeyCloakAccessToken, Observable<T>>() {

            @Override
            public Observable<T> call(KeyCloakAccessToken token) {
                return retrievedObservable(token);
            }

            public Observable<T> retrievedObservable(KeyCloakAccessToken token) {
                // The token is stored before the call is returned, so the interceptor already
                // holds it when the call is subscribed and runs.
                headerInterceptor.setAccessToken(token);
                return call
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io());
            }
        };
    }

    /**
     * Returns the same static instance every time, so every client that installs it sees the token
     * most recently set.
     */
    public static Interceptor getAuthHeaderProvider(){

        return headerInterceptor;
    }
}
