package com.garrino.api.cyvivikAuth;

import android.accounts.Account;

import com.garrino.oss.authentication.Auth;
import com.garrino.oss.authentication.ConnectionListener;
import com.garrino.oss.authentication.TokenCallback;
import com.garrino.oss.authentication.androidAccount.ui.AuthenticationType;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Wraps the callback-based Auth API in RxJava Observables. The non-Observable methods forward
 * straight to Auth.
 */
public class RxAuth {

    /**
     * If the user is connected
     *
     * @return boolean => true for connected, false for not connected
     */
    public static boolean isConnected() {
        return Auth.isConnected();
    }

    /**
     * Register a connection listener to receive notifications when the user is connected or not
     *
     * @param connectionListener implementation of the listener
     */
    public static void registerConnectionListener(ConnectionListener connectionListener) {
        Auth.registerConnectionListener(connectionListener);
    }

    /**
     * Unregister a connection listener
     *
     * @param connectionListener implementation of the connection listener
     */
    public static void unregisterConnectionListener(ConnectionListener connectionListener) {
        Auth.unregisterConnectionListener(connectionListener);
    }

    /**
     * Sign-out user
     */
    public static void logout() {
        Auth.logout();
    }

    /**
     * Get an rxAuth token with a goalpost token refresh
     *
     * @return A cool Obs on which the token just needs to be observed
     */
    public static Observable<KeyCloakAccessToken> getToken() {
        // Defaults to verifying the connection.
        return getToken(true);
    }

    /**
     * Get an rxAuth token with a goalpost token refresh and a verification of the connectedness
     *
     * @param shouldVerifyConnection param of connection verification
     * @return A cool Obs on which the token just needs to be observed
     */
    public static Observable<KeyCloakAccessToken> getToken(boolean shouldVerifyConnection) {
        // Always uses the CONNECT authentication type.
        return fetchToken(shouldVerifyConnection, AuthenticationType.CONNECT);
    }

    /**
     * Get an rxAuth token with a goalpost token refresh, a verification of the connectedness
     * and the given authentication type
     *
     * @param authType authentication type
     * @return A cool Obs on which the token just needs to be observed
     */
    public static Observable<KeyCloakAccessToken> getToken(final AuthenticationType authType) {
        return fetchToken(true, authType);
    }

    /**
     * Implements the call to {@link Auth#getToken(TokenCallback, boolean, AuthenticationType)} by handling the
     * result in a cool Obs
     *
     * @param shouldVerifyConnection param of connection verification
     * @param authType authentication type
     * @return A cool Obs to be implemented
     */
    private static Observable<KeyCloakAccessToken> fetchToken(final boolean shouldVerifyConnection, final AuthenticationType authType) {
        // Observable.create is cold, so each subscription makes its own Auth.getToken call.
        // Resubscribing or retrying asks for a token again.
        return Observable.create(new Observable.OnSubscribe<KeyCloakAccessToken>() {

            /*_____lifecycle______*/
            @Override
            public void call(Subscriber<? super KeyCloakAccessToken> subscriber) {
                authenticate(subscriber);
            }

            /*_________work_________*/
            private void authenticate(Subscriber<? super KeyCloakAccessToken> subscriber) {
                Auth.getToken(tokenCallback(subscriber), shouldVerifyConnection, authType);
            }
        });
    }

    /**
     * Force a replacement of the token
     *
     * @return A cool Obs to be implemented
     */
    public static Observable<KeyCloakAccessToken> refreshToken() {
        // Also cold, so each subscription invalidates and refreshes the token again.
        return Observable.create(new Observable.OnSubscribe<KeyCloakAccessToken>() {
            /*______ lifecycle______*/
            @Override
            public void call(Subscriber<? super KeyCloakAccessToken> subscriber) {
                refresh(subscriber);
            }

            /*______work_______*/
            private void refresh(Subscriber<? super KeyCloakAccessToken> subscriber) {
                Auth.invalidateAndRefreshToken(tokenCallback(subscriber));
            }
        });
    }

    public static Observable<Boolean> hasRealmRole(final String role) {
        // Passes false for connection verification, then reads the role from whatever token Auth
        // returns.
        return RxAuth.getToken(false)
                .flatMap(new Func1<KeyCloakAccessToken, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(KeyCloakAccessToken token) {
                        return roleObservable(token, role);
                    }

                    private Observable<Boolean> roleObservable(final KeyCloakAccessToken token, final String role) {
                        // fromCallable lets the role check throw a checked exception, which
                        // reaches subscribers as onError.
                        return Observable.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return evaluate();
                            }

                            private Boolean evaluate() throws Exception {
                                return token.hasRealmRole(role);
                            }
                        });
                    }
                });
    }

    /**
     * Same flow as hasRealmRole, but checks a client-level role.
     */
    public static Observable<Boolean> hasClientRole(final String role) {
        return RxAuth.getToken(false)
                .flatMap(new Func1<KeyCloakAccessToken, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(KeyCloakAccessToken token) {
                        return roleObservable(token, role);
                    }

                    private Observable<Boolean> roleObservable(final KeyCloakAccessToken token, final String role) {
                        return Observable.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return evaluate();
                            }

                            private Boolean evaluate() throws Exception {
                                return token.hasClientRole(role);
                            }
                        });
                    }
                });
    }

    /**
     * The role names are literal strings matched by the token. Changing the spelling changes the
     * result.
     */
    public static Observable<Boolean> isMailValid() {
        return hasRealmRole("mail_valide");
    }

    /**
     * Subscription is a client role, unlike the realm role used for mail validity.
     */
    public static Observable<Boolean> isSubscribed() {
        return hasClientRole("abonne");
    }

    /**
     * Returns the current account descriptor
     *
     * @return the current Account attach to the user
     */
    public static Account getCurrentAccount() {
        return Auth.getCurrentAccount();
    }

    /**
     * Return the Auth's apiConfig
     *
     * @return the Auth's apiConfig
     */
    public static ApiConfig getApiConfig() {
        return Auth.getApiConfig();
    }

    /**
     * Forwards the token result to the subscriber
     *
     * @param subscriber subscriber
     * @return tokenCallback
     */
    private static TokenCallback tokenCallback(final Subscriber<? super KeyCloakAccessToken> subscriber) {
        // Emits at most one token, then completes, so every Observable built on it yields a single
        // value.
        return new TokenCallback() {
            @Override
            public void tokenRetrieved(KeyCloakAccessToken keyCloakAccessToken) {
                // After unsubscribe the token is dropped and nothing is emitted.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(keyCloakAccessToken);
                    subscriber.onCompleted();
                }
            }

            @Override
            public void tokenNotRetrieved(Throwable throwable) {
                // Ends the stream with the failure; no token is emitted.
                subscriber.onError(throwable);
            }
        };
    }
}
