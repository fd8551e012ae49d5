/*
 * Fetches an OAuth token for a Google account by email off the main thread and hands it to the
 * login callback. doInBackground() stores the token in a field and returns an error only when the
 * fetch threw. onPostExecute() then checks both values on the main thread, so a missing token
 * without an exception is also reported as a failure, with a null error.
 */
package com.garrino.api.cyvivikAuth.ui.login;

import android.accounts.Account;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garrino.api.cyvivikAuth.auth.model.WSError;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

class GoogleTokenTask extends AsyncTask<Void, Void, WSError> {

    private static final String TAG = GoogleTokenTask.class.getSimpleName();

    //fields
    private SocialLoginHelper.SocialLoginCallback callback;
    private final Account account;
    private String token;

    public GoogleTokenTask(@NonNull String email,
                           @NonNull SocialLoginHelper.SocialLoginCallback callback) {
        this.callback = callback;
        this.account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
    }

    @Override
    protected WSError doInBackground(Void... params) {
        return requestToken(params);
    }

    /**
     * GoogleAuthUtil.getToken blocks, so this must run on the background thread. The scope string
     * asks for profile and email access.
     */
    protected WSError requestToken(Void... params) {
        WSError wsError = null;
        // Fetch the token.
        try {
            token = GoogleAuthUtil.getToken(callback.getActivity(), account,
                    "oauth2:profile email");
        } catch (IOException | GoogleAuthException e) {
            wsError = new WSError(e.getLocalizedMessage());
        }
        return wsError;
    }

    @Override
    protected void onPostExecute(WSError result) {
        handleResult(result);
    }

    /**
     * Success needs both no error and a non-empty token; the token goes to the login flow with the
     * provider name "google".
     */
    protected void handleResult(WSError wsError) {
        if (wsError == null && !TextUtils.isEmpty(token)) {
            //send the token to the login flow
            callback.socialLogin(token, "google");
        } else {
            callback.socialFailed(wsError);
        }
    }
}
