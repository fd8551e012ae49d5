/*
 * Drives Android's AccountManager to get an auth token for the configured account type and passes
 * the parsed Keycloak token, or an error, to the callback registry. Each request builds an options
 * bundle holding an action code and the ApiConfig bundle. cancelAction uses 0,
 * requestAuthentication uses 1 or 3, and startRetrieving uses 2. If an account exists,
 * getAuthToken is called directly. Otherwise, for code 3, addAccount runs first and its result is
 * chained into getAuthToken. authCallback ends each attempt: on success it stores the preferred
 * account and delivers the token, on failure it delivers an error, and in both cases it resets the
 * state to IDLE.
 */
package com.garrino.oss.authentication.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.R;
import com.garrino.oss.authentication.TokenCallback;
import com.garrino.oss.authentication.androidAccount.ui.AuthenticationType;
import com.garrino.oss.authentication.androidAccount.utils.AccountUtils;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;

public class TokenRetriever {
    private static final String TAG = TokenRetriever.class.getSimpleName();

    private final TokenCallbackRegistry callbackRegistry = new TokenCallbackRegistry();
    /**
     * The shared Jackson factory used to parse token strings into KeyCloakAccessToken.
     */
    private final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    private final ApiConfig apiConfig;
    /**
     * AccountManager runs authCallback and the add-account callback on this handler.
     */
    private final Handler handler;
    private enum RetrievalState {
        IDLE,
        LOGOUT,
        RETRIEVING_TOKEN
    }

    /**
     * Starts IDLE; LibLife reads and sets it through the mark and is methods to decide whether to
     * dispatch work.
     */
    private TokenRetriever.RetrievalState state = TokenRetriever.RetrievalState.IDLE;

    public TokenRetriever(LibLife handlerProvider){
        this.handler = handlerProvider.getHandler();
        apiConfig = new ApiConfig(AppLife.getAppContext());
    }

    public void requestToken(boolean needToRegister){
        requestAuthentication(needToRegister, AuthenticationType.CONNECT);
    }

    public void requestAuthentication(boolean needToAuthenticate, @NonNull AuthenticationType authenticationType){
        // True sends code 3 with the given type. False sends code 1 and always uses CONNECT,
        // ignoring authenticationType.
        if(needToAuthenticate){
            launchAccountManager(buildBundle(3, authenticationType));
        } else {
            launchAccountManager(buildBundle(1));
        }
    }

    public void startRetrieving() {
        // Sets the state itself, so the refresh runs as RETRIEVING_TOKEN even if called directly.
        state = TokenRetriever.RetrievalState.RETRIEVING_TOKEN;
        launchAccountManager(buildBundle(2));
    }

    public void cancelAction() {
        // With an account present, code 0 still goes to getAuthToken. With none, it only returns
        // to IDLE without an error.
        launchAccountManager(buildBundle(0));
    }

    public boolean isLoggingOut() {
        return state == TokenRetriever.RetrievalState.LOGOUT;
    }

    public boolean isRetrievingToken() {
        return state == TokenRetriever.RetrievalState.RETRIEVING_TOKEN;
    }

    private void launchAccountManager(@NonNull final Bundle bundle) {
        Context context = AppLife.getAppContext();
        final AccountManager accountManager = AccountManager.get(context);

        Account account = AccountUtils.getAccount(context, apiConfig.getAccountType());
        if (account != null) {

            // The preferred account name travels in the options bundle so the authenticator knows
            // which account is targeted.
            bundle.putString("KEY_PREFERRED_ACCOUNT_NAME", account.name);

            // The outcome arrives in authCallback on the handler thread.
            accountManager.getAuthToken(
                    account,
                    apiConfig.getAuthTokenType(),
                    bundle,
                    AppLife.tryGetTopActivity(),
                    authCallback,
                    handler);
        } else {
            // Only code 3 outside logout starts account creation. With no account, code 1 gets a
            // "No selected account" error, while codes 0 and 2 end silently at IDLE.
            if (!isLoggingOut() && bundle.getInt("KEY_TOKEN_ACTION") == 3) {

                AccountManagerCallback<Bundle> addAccountCallback = new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {

                        try {
                            // The future is complete when this callback runs, so getResult returns
                            // at once or throws.
                            Bundle result = future.getResult();
                            AccountManager accountManager = AccountManager.get(AppLife.getAppContext());

                            String accountName = result.getString(AccountManager.KEY_ACCOUNT_NAME);

                            String accountType = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
                            // An empty name or type is treated as the user leaving account
                            // selection; waiting callbacks get an error.
                            if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountType)) {
                                callbackRegistry.deliverError(new Throwable("Ended account selection"));
                                state = RetrievalState.IDLE;
                                return;
                            }

                            Account account = new Account(accountName, accountType);

                            // The same bundle is reused, so the action code and config also reach
                            // the getAuthToken call.
                            bundle.putString("KEY_PREFERRED_ACCOUNT_NAME", accountName);

                            accountManager.getAuthToken(account,
                                    apiConfig.getAuthTokenType(),
                                    bundle,
                                    AppLife.tryGetTopActivity(),
                                    authCallback,
                                    handler);
                        } catch (OperationCanceledException | IOException | AuthenticatorException e) {

                            callbackRegistry.deliverError(new Throwable("Ended account selection", e));
                            state = RetrievalState.IDLE;
                        }
                    }
                };

                accountManager.addAccount(
                        apiConfig.getAccountType(), apiConfig.getAuthTokenType(), apiConfig.getFeatures(), bundle, AppLife.tryGetTopActivity(), addAccountCallback, handler);
            } else {
                if (bundle.getInt("KEY_TOKEN_ACTION") == 1) {
                    callbackRegistry.deliverError(new Throwable("No selected account"));
                }
                state = RetrievalState.IDLE;
            }
        }
    }

    private AccountManagerCallback<Bundle> authCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Throwable error = null;

            // During logout the result is ignored, the preferred account is cleared and the state
            // returns to IDLE. No callback is notified, because logout already cleared them.
            if (isLoggingOut()) {
                AccountUtils.setPreferredAccount(AppLife.getAppContext(), null);
                state = RetrievalState.IDLE;
                return;
            }

            // A result that arrives while IDLE, for example after markIdle, is dropped without
            // touching the registry.
            if (!isRetrievingToken()) {
                return;
            }

            try {
                // Errors are chosen from the most specific failure. A null bundle gives "no
                // result"; a missing account name gives the no-account string; an empty token
                // gives "token is empty"; a token that fails to parse gives the parsing error.
                Bundle bundle = awaitResult(future);
                if (bundle != null) {

                    String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                    if(!TextUtils.isEmpty(accountName)) {

                        String tokenString = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                        if (!TextUtils.isEmpty(tokenString)) {

                            try {

                                KeyCloakAccessToken token = KeyCloakAccessToken.parse(jsonFactory, tokenString);

                                // The preferred account is saved only after the token parses, so a
                                // bad token never changes it.
                                AccountUtils.setPreferredAccount(AppLife.getAppContext(), accountName);

                                callbackRegistry.deliverToken(token);
                                state = RetrievalState.IDLE;

                                return;

                            } catch (IOException e) {

                                error = new Throwable("Error : parsing token, not valid keycloak token", e);
                            }
                        }
                        // error is still null here only when the token string was empty, since a
                        // parse failure has already set it.
                        if(error == null) {
                            error = new Throwable("Error : token is empty");
                        }
                    }
                    if(error == null) {
                        error = new Throwable(AppLife.getAppContext().getString(R.string.errorMsg_noAccount));
                    }
                }
                if(error == null) {
                    error = new Throwable("Error : no result from authenticator");
                }
            } catch (OperationCanceledException | IOException | AuthenticatorException ex) {

                error = new Throwable("Error : retrieving token from authenticator ", ex);
            }

            callbackRegistry.deliverError(error);
            state = RetrievalState.IDLE;
        }
    };

    private Bundle awaitResult(AccountManagerFuture<Bundle> future) throws AuthenticatorException, OperationCanceledException, IOException {
        // A null future becomes a null bundle, which authCallback reports as "no result from
        // authenticator".
        return future != null ? future.getResult() : null;
    }

    private Bundle buildBundle(int action, AuthenticationType authenticationType) {
        Bundle bundle = new Bundle();

        bundle.putInt("KEY_TOKEN_ACTION", action);

        final Bundle apiConfigBundle = apiConfig.asBundle();
        // The register flag is true only for REGISTER, so code 1 and code 2 requests always carry
        // false.
        apiConfigBundle.putBoolean("KEY_GO_TO_REGISTER", authenticationType == AuthenticationType.REGISTER);
        bundle.putBundle("KEY_API_CONFIG", apiConfigBundle);
        bundle.putInt("KEY_APP_LIB_VERSION_CODE", 9);

        return bundle;
    }

    private Bundle buildBundle(int action) {
        // Actions without a type use CONNECT, so the register flag is false.
        return buildBundle(action, AuthenticationType.CONNECT);
    }

    public void addCallback(TokenCallback callback) {
        callbackRegistry.registerCallback(callback);
    }

    public void clearCallbacks(){
        // Drops pending callbacks without notifying them; LibLife calls this on logout.
        callbackRegistry.reset();
    }

    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    public JsonFactory getJsonFactory() {
        return jsonFactory;
    }

    public void markRetrieving() {
        // Called by LibLife before a message is posted, so a second request sees the retrieval as
        // already running.
        state = RetrievalState.RETRIEVING_TOKEN;
    }

    public void markLoggingOut() {
        state = RetrievalState.LOGOUT;
    }

    public void markIdle() {
        // Used by LibLife when a message could not be sent, so the next request can dispatch
        // again.
        state = RetrievalState.IDLE;
    }
}
