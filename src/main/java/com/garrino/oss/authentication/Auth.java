/*
 * A static entry point for authentication. Every call is forwarded unchanged to one shared LibLife
 * instance. Connection state, listener registration, token retrieval, token refresh, logout, the
 * current account and the API configuration all come from that single object.
 */
package com.garrino.oss.authentication;

import android.accounts.Account;

import com.garrino.oss.authentication.androidAccount.ui.AuthenticationType;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.internal.LibLife;

public class Auth
{
    public final static String TAG = Auth.class.getSimpleName();
    /**
     * A single static instance created at class load, so every caller of Auth shares the same
     * connection and token state.
     */
    private static final LibLife libLife = new LibLife();

    public static boolean isConnected() {
        return libLife.isConnected();
    }

    public static void registerConnectionListener(ConnectionListener listener) {
        libLife.registerConnectionListener(listener);
    }

    public static void unregisterConnectionListener(ConnectionListener listener) {
        libLife.unregisterConnectionListener(listener);
    }

    public static void getToken(TokenCallback callback, boolean verifier, AuthenticationType authenticationType) {
        libLife.getToken(callback, verifier, authenticationType);
    }

    public static void invalidateAndRefreshToken(final TokenCallback callback) {
        libLife.invalidateAndRefreshToken(callback);
    }

    public static void logout() {
        libLife.logout();
    }

    public static Account getCurrentAccount() {
        return libLife.getCurrentAccount();
    }

    public static ApiConfig getApiConfig() {
        return libLife.getApiConfig();
    }
}
