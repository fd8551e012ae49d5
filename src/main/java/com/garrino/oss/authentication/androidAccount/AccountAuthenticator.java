/*
 * An Android account authenticator that hands out Keycloak access tokens for accounts of its type.
 * addAccount and getAuthToken read the options bundle. They check a library version code, rebuild
 * the API configuration from KEY_API_CONFIG, and branch on the KEY_TOKEN_ACTION code. From there a
 * request returns a cached token, refreshes with the stored refresh token, logs in with the stored
 * password, or returns an Intent that opens AuthenticationActivity. Network paths call
 * response.onRequestContinued, start a TokenRequestTask in parallel and return null. The result
 * then arrives later through response.onResult. apiConfig and tokenVerifier are fields overwritten
 * by each call with a valid configuration.
 */
package com.garrino.oss.authentication.androidAccount;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;

import com.garrino.oss.authentication.androidAccount.ui.AuthenticationActivity;
import com.garrino.oss.authentication.androidAccount.utils.AccountCallbacks;
import com.garrino.oss.authentication.androidAccount.utils.AccountPasswordUpdater;
import com.garrino.oss.authentication.androidAccount.utils.TokenRequestTask;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.KeycloakServer;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakTokenVerifier;
import com.garrino.oss.authentication.auth.support.AccountTokenStore;
import com.garrino.oss.authentication.auth.support.AccountUtils;
import com.google.api.client.auth.oauth2.PasswordTokenRequest;
import com.google.api.client.auth.oauth2.RefreshTokenRequest;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;

public class AccountAuthenticator extends AbstractAccountAuthenticator
{
    private Context context;
    /**
     * Set by the last addAccount or getAuthToken call with a valid configuration; the private
     * helpers read it, so they must run after one of those calls has set it.
     */
    private ApiConfig apiConfig;
    /**
     * Only getAuthToken assigns this; the issued-at flag on it is switched on for cached tokens
     * and off for freshly issued ones.
     */
    private KeyCloakTokenVerifier tokenVerifier;
    private JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    public AccountAuthenticator(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException
    {
        Bundle result;

        if (!isCompatibleVersion(options))
        {
            result = intentBundle(AuthenticationActivity.incompatibleVersionIntent(context, response, options));
        }
        else
        {
            Bundle apiConfigBundle = options.getBundle("KEY_API_CONFIG");
            // Bundle.getInt returns 0 when the key is absent, so a request without
            // KEY_TOKEN_ACTION takes the logout branch.
            int requestType = options.getInt("KEY_TOKEN_ACTION");

            switch (requestType)
            {
                // With a null account, logoutAccount clears nothing and just returns the canceled
                // LOGOUT bundle.
                case 0:

                    // Logout
                    result = logoutAccount(null);
                    break;

                default:

                    if (ApiConfig.isValidExtras(apiConfigBundle))
                    {
                        apiConfig = new ApiConfig(apiConfigBundle);

                        // If at least one account of this configuration already has a stored
                        // password, the user is sent to the account chooser; otherwise straight to
                        // the new-account screen.
                        Intent intent = AccountUtils.getAccountsWithPassword(context, apiConfig).length > 0 ?
                                AuthenticationActivity.createChooseAccountIntent(context, response, apiConfigBundle) :
                                AuthenticationActivity.createNewAccountIntent(context, response, apiConfigBundle);

                        result = intentBundle(intent);
                    }
                    else
                    {
                        result = errorBundle(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "Bad configuration");
                    }

                    break;
            }
        }

        return result;
    }

    private boolean isCompatibleVersion(Bundle options)
    {
        // Passes when no options are given, when the version key is absent, or when the code
        // equals 9. A caller sending 8 or 10 gets the incompatible-version Intent instead of a
        // token.
        return options == null
                || !options.containsKey("KEY_APP_LIB_VERSION_CODE")
                || options.getInt("KEY_APP_LIB_VERSION_CODE") == 9;
    }

    @Override
    public synchronized Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException
    {
        Bundle result;

        if (!isCompatibleVersion(options))
        {
            result = intentBundle(AuthenticationActivity.incompatibleVersionIntent(context, response, options));
        }
        else
        {
            Bundle apiConfigBundle = options.getBundle("KEY_API_CONFIG");

            if (ApiConfig.isValidExtras(apiConfigBundle))
            {
                apiConfig = new ApiConfig(apiConfigBundle);
                // A new verifier per call keeps it tied to this call's configuration.
                tokenVerifier = new KeyCloakTokenVerifier(apiConfig);

                // Action codes: 0 logs out, 1 and 3 fetch a token (3 also validates the cached
                // one), 2 discards stored tokens and re-authenticates, anything else is a
                // bad-arguments error.
                int requestType = options.getInt("KEY_TOKEN_ACTION");

                switch (requestType)
                {
                    case 0:

                        // Logout
                        result = logoutAccount(account);
                        break;

                    case 1:
                    case 3:

                        String preferredAccountName = options.getString("KEY_PREFERRED_ACCOUNT_NAME");
                        // Only code 3 sets checkValidity; code 1 returns the cached token without
                        // checking it.
                        result = chooseTokenPath(response, preferredAccountName, account, authTokenType, requestType == 3);
                        break;

                    case 2:

                        result = tokenForLogin(response, account);
                        break;

                    default:

                        result = errorBundle(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "Bad action for request");
                        break;
                }
            }
            else
            {
                // Get token if any
                AccountManager accountManager = AccountManager.get(context);
                // Without a usable configuration no network request is possible, so only a token
                // already cached by the account manager can be returned.
                String token = accountManager.peekAuthToken(account, authTokenType);

                // An empty or missing cached token becomes a bad-arguments error instead of a
                // token bundle.
                result = !TextUtils.isEmpty(token) ? tokenBundle(account, token) : errorBundle(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "Bad configuration");
            }
        }

        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Chooses between three outcomes. With no account or an empty name, it opens the new-account
     * screen. With a preferred name that is empty or differs from the account name, it asks the
     * user to confirm the account. Only an exact name match goes on to tokenForAccount.
     */
    private Bundle chooseTokenPath(AccountAuthenticatorResponse response, String preferredAccountName, Account account, String authTokenType, boolean checkValidity)
    {
        Bundle bundle;

        if (account == null || TextUtils.isEmpty(account.name))
        {
            bundle = intentBundle(AuthenticationActivity.createNewAccountIntent(context, response, apiConfig.asBundle()));
        }
        else
        {
            // check if this is exactly the preferred account
            if (TextUtils.isEmpty(preferredAccountName) || !TextUtils.equals(account.name, preferredAccountName))
            {
                bundle = intentBundle(AuthenticationActivity.createConfirmAccountIntent(context, response, apiConfig.asBundle(), account.name));
            }
            else
            {
                bundle = tokenForAccount(response, account, authTokenType, checkValidity);
            }
        }

        return bundle;
    }

    private Bundle tokenForAccount(AccountAuthenticatorResponse response, Account account, String authTokenType, boolean checkValidity)
    {
        Bundle result;
        // Try to find already issued auth token
        AccountManager manager = AccountManager.get(context);
        String authToken = manager.peekAuthToken(account, authTokenType);

        // With checkValidity false the cached token is returned as is, which may be null when none
        // is cached.
        if (!checkValidity)
        {
            result = tokenBundle(account, authToken);
        }
        else
        {
            // Check token is valid
            boolean authTokenIsValid = false;

            try
            {
                if (!TextUtils.isEmpty(authToken))
                {
                    // An IOException from parsing is swallowed, leaving authTokenIsValid false, so
                    // an unreadable cached token falls through to the refresh path.
                    KeyCloakAccessToken token = KeyCloakAccessToken.parse(jsonFactory, authToken);

                    // Check to verify issued at
                    tokenVerifier.setIssuedAtCheck(true);

                    // Get stored creation time from account manager
                    String createTime = manager.getUserData(account, AccountTokenStore.createTimeKey(apiConfig));

                    if (!TextUtils.isEmpty(createTime))
                    {
                        // The stored creation time is copied onto the parsed token so the
                        // issued-at check can compare against when the token was saved; without it
                        // the token keeps whatever time parsing gave it.
                        token.setCreateTime(Long.parseLong(createTime));
                    }

                    // Verify token
                    authTokenIsValid = AccountTokenStore.isTokenValid(token, tokenVerifier);
                }
            }
            catch (IOException ignored)
            {}

            if (authTokenIsValid)
            {
                result = tokenBundle(account, authToken);
            }
            else
            {
                // Try to use refresh token to get a new one
                String refreshToken = manager.getUserData(account, AccountTokenStore.refreshTokenKey(apiConfig));
                // The refresh token may be null; bundleForToken then falls back to the stored
                // password or the confirm screen.
                result = bundleForToken(manager, response, account, refreshToken);
            }
        }

        return result;
    }

    private Bundle tokenForLogin(AccountAuthenticatorResponse response, Account account)
    {
        AccountManager manager = AccountManager.get(context);
        // The refresh token is read before clearToken runs, because clearing removes it; the saved
        // value still drives the refresh below.
        String refreshToken = manager.getUserData(account, AccountTokenStore.refreshTokenKey(apiConfig));

        // Clear token (access and refresh)
        AccountTokenStore.clearToken(context, account, apiConfig);

        return bundleForToken(manager, response, account, refreshToken);
    }

    private Bundle logoutAccount(Account account)
    {
        if (account != null)
        {
            // Clear tokens
            AccountTokenStore.clearToken(context, account, apiConfig);
        }

        // A logout always answers with the same canceled bundle, whether or not tokens were
        // cleared.
        return logoutBundle();
    }

    private Bundle intentBundle(Intent intent)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    private Bundle tokenBundle(Account account, String token)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, token);

        return bundle;
    }

    private Bundle logoutBundle()
    {
        // Logout is reported as an error with ERROR_CODE_CANCELED and the message LOGOUT, which
        // lets callers tell it apart from a real failure.
        return errorBundle(AccountManager.ERROR_CODE_CANCELED, "LOGOUT");
    }

    private Bundle errorBundle(int code, String message)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(AccountManager.KEY_ERROR_CODE, code);
        bundle.putString(AccountManager.KEY_ERROR_MESSAGE, message);

        return bundle;
    }

    private Bundle bundleForToken(final AccountManager manager, final AccountAuthenticatorResponse response, final Account account, String refreshToken)
    {
        Bundle result;
        // Tries credentials in order: refresh token first, then a stored password, then the
        // confirm screen for the user to type a password.
        TokenRequest request = buildRefreshRequest(manager, account, refreshToken);

        if (request != null)
        {
            // This path returns null, since executeTokenRequest delivers its result
            // asynchronously.
            result = executeTokenRequest(request, response, account);
        }
        else
        {
            // Check if user entered password
            String password = manager.getPassword(account);

            if (!TextUtils.isEmpty(password))
            {
                // Request with stored password
                result = requestWithStoredPassword(response, account, password, apiConfig, tokenVerifier);
            }
            else
            {
                // Need password
                result = intentBundle(AuthenticationActivity.createConfirmAccountIntent(context, response, apiConfig.asBundle(), account.name));
            }
        }

        return result;
    }

    private Bundle executeTokenRequest(final TokenRequest request, final AccountAuthenticatorResponse response, final Account account)
    {
        // Copying the fields into finals ties the callbacks to this call's configuration, even if
        // a later call replaces the fields before the task finishes.
        final ApiConfig apiConfig = this.apiConfig;
        final KeyCloakTokenVerifier tokenVerifier = this.tokenVerifier;

        // Tells the account manager the answer will come later through response, matching the null
        // returned below.
        response.onRequestContinued();

        // Launch request
        AsyncTaskCompat.executeParallel(new TokenRequestTask(new TokenRequestTask.Callback()
        {
            @Override
            public void onTokenRetrieved(KeyCloakAccessToken credential)
            {
                finishWithToken(response, account, credential, apiConfig, tokenVerifier);
            }

            @Override
            public void onTokenFailed(TokenErrorResponse error)
            {
                AccountManager manager = AccountManager.get(context);

                // Check if still exists
                if (context != null)
                {
                    // Reset refresh token
                    manager.setUserData(account, AccountTokenStore.refreshTokenKey(apiConfig), null);
                }

                // Check if user entered password
                String password = manager.getPassword(account);

                if (!TextUtils.isEmpty(password))
                {
                    // Request with stored password
                    requestWithStoredPassword(response, account, password, apiConfig, tokenVerifier);
                }
                else
                {
                    Intent intent = AuthenticationActivity.createConfirmAccountIntent(context, response, apiConfig.asBundle(), account.name);
                    response.onResult(intentBundle(intent));
                }
            }
        }), request);

        // No result for asynchronous task
        return null;
    }

    /**
     * Returns null when there is no account or no refresh token. In the second case it also writes
     * null to the refresh token key, so the stored state matches.
     */
    private TokenRequest buildRefreshRequest(final AccountManager manager, final Account account, String refreshToken)
    {
        TokenRequest request = null;

        if (account != null)
        {
            // Check if refresh token is set
            if (refreshToken != null)
            {
                request = new RefreshTokenRequest(new NetHttpTransport(), jsonFactory,
                        new GenericUrl(KeycloakServer.getTokenEndPointUrl(apiConfig.getKeycloakConfig())), refreshToken)
                        .setClientAuthentication(KeycloakServer.getClientAuthentication(apiConfig.getKeycloakConfig()));
            }
            else
            {
                // Remove refresh token
                manager.setUserData(account, AccountTokenStore.refreshTokenKey(apiConfig), null);
            }
        }

        return request;
    }

    private Bundle requestWithStoredPassword(final AccountAuthenticatorResponse response, final Account account, final String password,
                                             final ApiConfig apiConfig, final KeyCloakTokenVerifier tokenVerifier)
    {
        // Result is delivered asynchronously
        response.onRequestContinued();

        // Both outcomes lead to a token request: an updated password when AccountPasswordUpdater
        // supplies one, otherwise the password passed in.
        AccountCallbacks.PasswordListener listener = new AccountCallbacks.PasswordListener()
        {
            @Override
            public void onPasswordRetrieved(String updatedPassword)
            {
                requestToken(updatedPassword);
            }

            @Override
            public void onPasswordFailed(Exception exception)
            {
                requestToken(password);
            }

            private void requestToken(String password)
            {
                // Launch request
                PasswordTokenRequest request = buildPasswordRequest(account, password, apiConfig);
                // Client authentication is added here rather than in buildPasswordRequest, so that
                // builder returns a bare password request.
                request.setClientAuthentication(KeycloakServer.getClientAuthentication(apiConfig.getKeycloakConfig()));

                AsyncTaskCompat.executeParallel(new TokenRequestTask(new TokenRequestTask.Callback()
                {
                    @Override
                    public void onTokenRetrieved(KeyCloakAccessToken credential)
                    {
                        finishWithToken(response, account, credential, apiConfig, tokenVerifier);
                    }

                    @Override
                    public void onTokenFailed(TokenErrorResponse error)
                    {
                        // Check if still exists
                        if (context != null)
                        {
                            // Reset password
                            AccountManager.get(context).clearPassword(account);
                        }

                        Intent intent = AuthenticationActivity.createConfirmAccountIntent(context, response, apiConfig.asBundle(), account.name);
                        response.onResult(intentBundle(intent));
                    }
                }), request);
            }
        };

        // Get the password to use, falling back to the stored one on failure
        AccountPasswordUpdater.updatePassword(account, password, listener);

        // No result for asynchronous task
        return null;
    }

    @NonNull
    private PasswordTokenRequest buildPasswordRequest(Account account, String password, ApiConfig apiConfig)
    {
        // Launch password request
        NetHttpTransport httpTransport = new NetHttpTransport();

        return new PasswordTokenRequest(httpTransport, jsonFactory,
                new GenericUrl(KeycloakServer.getTokenEndPointUrl(apiConfig.getKeycloakConfig())), account.name, password);
    }

    /**
     * Delivers the final asynchronous result. The issued-at check is switched off because the
     * token was just issued. A valid token is saved and returned; an invalid one becomes an
     * invalid-response error.
     */
    private void finishWithToken(AccountAuthenticatorResponse response, Account account, KeyCloakAccessToken credential,
                                 ApiConfig apiConfig, KeyCloakTokenVerifier tokenVerifier)
    {
        // Reset to verify issued at
        tokenVerifier.setIssuedAtCheck(false);

        // Verify token
        boolean authTokenIsValid = AccountTokenStore.isTokenValid(credential, tokenVerifier);

        if (authTokenIsValid)
        {
            // Check if context is still alive
            if (context != null)
            {
                // Save token for future use
                AccountTokenStore.saveToken(context, account, apiConfig, credential);

                // Return result
                response.onResult(tokenBundle(account, credential.getAccessTokenString()));
            }
        }
        else
        {
            response.onResult(errorBundle(AccountManager.ERROR_CODE_INVALID_RESPONSE, "Token not verified"));
        }
    }
}
