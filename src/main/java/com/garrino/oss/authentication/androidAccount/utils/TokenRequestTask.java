package com.garrino.oss.authentication.androidAccount.utils;

import android.os.AsyncTask;

import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeycloakTokenResponse;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenRequest;
import com.google.api.client.auth.oauth2.TokenResponseException;

import java.io.IOException;

/**
 * Runs one token request off the main thread and reports on the main thread. A failure answered by
 * the server gives its error details; a network failure gives null.
 */
public class TokenRequestTask extends AsyncTask<TokenRequest, Void, KeyCloakAccessToken>
{
    public interface Callback
    {
        void onTokenRetrieved(KeyCloakAccessToken token);

        void onTokenFailed(TokenErrorResponse error);
    }

    public interface TokenCallback2 extends Callback
    {
    }

    private final Callback callback;
    private TokenErrorResponse error;

    public TokenRequestTask(Callback callback)
    {
        this.callback = callback;
    }

    @Override
    protected KeyCloakAccessToken doInBackground(TokenRequest... requests)
    {
        KeyCloakAccessToken token = null;
        try
        {
            token = KeycloakTokenResponse.fetch(requests[0]).parseAccessToken();
            // The time checks of the verifier count from the local time the token was received.
            token.setCreateTime(System.currentTimeMillis());
        }
        catch (TokenResponseException e)
        {
            error = e.getDetails();
        }
        catch (IOException e)
        {
            error = null;
        }
        return token;
    }

    @Override
    protected void onPostExecute(KeyCloakAccessToken token)
    {
        if (token != null)
            callback.onTokenRetrieved(token);
        else
            callback.onTokenFailed(error);
    }
}
