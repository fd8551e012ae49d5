/*
 * Stores a Keycloak access token in the Android AccountManager and checks whether a cached token
 * can still be used. The access token is saved as the auth token with the client id as its token
 * type. The refresh token and creation time go into user data under keys prefixed with that client
 * id, so several clients can share one account.
 */
package com.garrino.oss.authentication.auth.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakTokenVerifier;

import java.security.GeneralSecurityException;

public class AccountTokenStore
{
    public static String refreshTokenKey(ApiConfig configuration) {
        return configuration.getAuthTokenType() + ":KEY_REFRESH_TOKEN";
    }

    public static String createTimeKey(ApiConfig configuration) {
        return configuration.getAuthTokenType() + ":KEY_CREATE_TIME";
    }

    public static void saveToken(Context context, Account account, ApiConfig config, KeyCloakAccessToken accessToken) {
        AccountManager am = AccountManager.get(context);
        am.setAuthToken(account, config.getAuthTokenType(), accessToken.getAccessTokenString());
        am.setUserData(account, refreshTokenKey(config), accessToken.getRefreshTokenString());
        am.setUserData(account, createTimeKey(config), String.valueOf(accessToken.getCreateTime()));
    }

    /**
     * User data is cleared only when a cached token exists. The token is invalidated by account
     * type, not by account.
     */
    public static void clearToken(Context context, Account account, ApiConfig config) {
        AccountManager am = AccountManager.get(context);
        String oldToken = am.peekAuthToken(account, config.getAuthTokenType());
        if (!TextUtils.isEmpty(oldToken)) {
            am.invalidateAuthToken(config.getAccountType(), oldToken);
            am.setUserData(account, refreshTokenKey(config), null);
            am.setUserData(account, createTimeKey(config), null);
        }
    }

    /**
     * Returns false for a null token, a failed verification or a GeneralSecurityException.
     */
    public static boolean isTokenValid(KeyCloakAccessToken token, KeyCloakTokenVerifier tokenVerifier) {
        boolean needFetch = false;
        try {
            needFetch = token == null || ! token.verify(tokenVerifier);
        } catch (GeneralSecurityException e) {
            needFetch = true;
        }
        return !needFetch;
    }
}
