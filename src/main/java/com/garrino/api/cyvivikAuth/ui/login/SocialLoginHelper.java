/*
 * Wires the Facebook and Google sign-in buttons of a login fragment and turns each provider's
 * outcome into one callback.socialLogin(token, provider) or callback.socialFailed(error). The
 * constructor initializes the Facebook SDK and swaps in the Facebook app id from resources,
 * keeping the earlier id in appId; logOut() restores that id before logging out. Google sign-in
 * uses a GoogleApiClient auto-managed on the activity, and its result returns to the fragment,
 * which must pass onActivityResult() calls here. setupButtons() must run before
 * onActivityResult(), because it creates the Facebook CallbackManager.
 */
package com.garrino.api.cyvivikAuth.ui.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;

import com.garrino.api.cyvivikAuth.R;
import com.garrino.api.cyvivikAuth.auth.model.WSError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class SocialLoginHelper {

    //constants
    private static final String TAG = SocialLoginHelper.class.getSimpleName();
    /**
     * Request code that marks the Google sign-in result; onActivityResult() sends any other code
     * to the Facebook CallbackManager.
     */
    private static final int RC_GOOGLE_LOGIN = 1;
    //fields
    private final SocialLoginCallback callback;
    private GoogleApiClient apiClient;
    /**
     * The email that apiClient was built for, possibly null; launchGoogleSignIn() compares it to
     * decide whether the client can be reused.
     */
    private String apiClientEmail;
    private CallbackManager callbackManager;
    private SignInButton googleButton;
    private String appId;

    public SocialLoginHelper(SocialLoginCallback callback,
                             Bundle savedInstanceState) {
        this.callback = callback;
        initFacebookSdk(savedInstanceState);
    }

    public void logOut() {
        FacebookSdk.setApplicationId(appId);
        LoginManager.getInstance().logOut();
    }

    public void setupButtons(View rootView) {
        setupFacebookButton(rootView);
        setupGoogleButton(rootView);
    }

    /**
     * A click starts the red loader reveal first and then the Google sign-in.
     */
    private void setupGoogleButton(View rootView) {
        googleButton = (SignInButton) rootView.findViewById(R.id.googleLogin);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.animProgressReveal(R.color.googleRed);
                startGoogleSignIn();
            }
        });
        //inner view which capture events
        googleButton.getChildAt(0).setOnTouchListener(callback.getTouchPositionUpdater());
    }

    /**
     * Sign-in prefers the account whose email the user typed. When that account is on the device,
     * it is preselected in the options, and the button's scopes follow those options. Otherwise
     * email is null, and the default account is cleared before the sign-in intent is launched.
     */
    private void startGoogleSignIn() {
        String email = findMatchingGoogleAccount();

        GoogleSignInOptions gso = buildSignInOptions(email);

        googleButton.setScopes(gso.getScopeArray());

        launchGoogleSignIn(gso, email);
    }

    /**
     * The old client is reused only when it is not connecting and was built for the same email;
     * TextUtils.equals treats two nulls as equal. In that case the intent starts at once.
     * Otherwise a new client is built, and the intent starts from onConnected().
     */
    private void launchGoogleSignIn(final GoogleSignInOptions gso, final String email) {
        // build a new client unless a ready one exists for the same email
        if (apiClient == null || apiClient.isConnecting() || !TextUtils.equals(email, apiClientEmail)) {
            if (apiClient != null) {
                // only one client can be auto-managed on the activity at a time
                apiClient.stopAutoManage(callback.getActivity());
            }
            apiClientEmail = email;

            GoogleApiClient.OnConnectionFailedListener failedListener =
                    new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            // On a connection failure, any error message is shown in a snackbar
                            // while the fragment still has a view, and the Google button is
                            // hidden.
                            View rootView = callback.getFragment().getView();
                            if (rootView != null && !TextUtils.isEmpty(connectionResult.getErrorMessage())) {
                                Snackbar.make(rootView, connectionResult.getErrorMessage(), Snackbar.LENGTH_LONG).show();
                            }
                            if (googleButton != null) {
                                googleButton.setVisibility(View.GONE);
                            }
                        }
                    };

            apiClient = new GoogleApiClient.Builder(callback.getActivity())
                    .enableAutoManage(callback.getActivity(), failedListener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            // With no preselected email, the first onConnected() clears the default account and
            // reconnects. That reconnect calls onConnected() again with accountCleared set, and
            // that second call launches the sign-in intent and resets the flag. With an email, the
            // intent launches on the first connection.
            apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                // The flag lives in this callback object, so each newly built client starts with
                // it false.
                public boolean accountCleared;

                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    if (!accountCleared && TextUtils.isEmpty(email)) {
                        //clear accounts
                        apiClient.clearDefaultAccountAndReconnect();
                        accountCleared = true;
                    } else if (accountCleared) {
                        //in case previously reseted, now let's launch the choice
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                        callback.getFragment().startActivityForResult(signInIntent, RC_GOOGLE_LOGIN);
                        accountCleared = false;
                    } else {
                        //we successfully connected without resetting anything
                        //so let's login
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                        callback.getFragment().startActivityForResult(signInIntent, RC_GOOGLE_LOGIN);
                        accountCleared = false;
                    }
                }

                @Override
                public void onConnectionSuspended(int i) {
                }
            });
        } else {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            callback.getFragment().startActivityForResult(signInIntent, RC_GOOGLE_LOGIN);
        }
    }

    /**
     * Requests email, profile, an ID token and a server auth code, with both the token and the
     * code tied to the server client id read from resources. The account name is set only when a
     * matching device account was found.
     */
    private GoogleSignInOptions buildSignInOptions(String email) {
        final String clientServerId = callback.getActivity().getString(R.string.googleServerClientId);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(clientServerId)
                .requestIdToken(clientServerId)
                .requestProfile();

        if (!TextUtils.isEmpty(email)) {
            builder.setAccountName(email);
        }

        return builder.build();
    }

    private String findMatchingGoogleAccount() {
        String email = null;
        String mailProvidedByUser = callback.getMailProvidedByUser();
        if (!TextUtils.isEmpty(mailProvidedByUser)) {
            AccountManager accountManager = AccountManager.get(callback.getActivity());
            Account[] accounts = accountManager.getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            for (Account account : accounts) {
                if (TextUtils.equals(account.name, mailProvidedByUser)) {
                    email = mailProvidedByUser;
                    break;
                }
            }
        }
        return email;
    }

    /**
     * The click listener here only starts the blue reveal. Results reach callbackManager, which
     * onActivityResult() feeds. Success passes the access token string with provider "facebook",
     * cancellation passes the localized cancel message, and an error passes the exception's
     * message.
     */
    private void setupFacebookButton(View rootView) {
        LoginButton facebookButton = (LoginButton) rootView.findViewById(R.id.facebookLogin);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.animProgressReveal(R.color.com_facebook_blue);
            }
        });
        facebookButton.setOnTouchListener(callback.getTouchPositionUpdater());
        facebookButton.setReadPermissions("email");
        // The login result returns to the fragment, so the fragment has to forward it to
        // onActivityResult() here.
        facebookButton.setFragment(callback.getFragment());
        callbackManager = CallbackManager.Factory.create();
        facebookButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    public void handleLoginResult(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        callback.socialLogin(accessToken.getToken(), "facebook");
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        String errorMsg = callback.getActivity().getString(R.string.errorMsg_connectCancel);
                        callback.socialFailed(new WSError(errorMsg));
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        callback.socialFailed(new WSError(exception.getLocalizedMessage()));
                    }
                });
    }

    /**
     * The SDK is initialized from the application context before its current id is read. The
     * override always runs last, so every later Facebook call uses the resource id until logOut()
     * sets appId back.
     */
    private void initFacebookSdk(Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(callback.getActivity().getApplicationContext());

        // The current id is captured when there is no saved state, or after a restore when the
        // SDK no longer holds the override; otherwise appId stays null in this instance.
        if (savedInstanceState == null || !TextUtils.equals(FacebookSdk.getApplicationId(),
                callback.getActivity().getString(R.string.garrinoSSOFacebookAppId))) {
            //get current appId property
            appId = FacebookSdk.getApplicationId();
        }
        //override the app id
        FacebookSdk.setApplicationId(callback.getActivity().getString(R.string.garrinoSSOFacebookAppId));
    }

    /**
     * Facebook's CallbackManager exists only after setupButtons(), so calls with other request
     * codes depend on that order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GOOGLE_LOGIN) {
            handleGoogleResult(data);
        } else {
            //forward to Facebook callback
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A successful result with an account starts GoogleTokenTask on the parallel executor with
     * that account's email, and the method returns; the task then reports success or failure by
     * itself. Every other outcome ends in exactly one socialFailed() call.
     */
    private void handleGoogleResult(Intent data) {
        GoogleSignInResult gsResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (gsResult != null && gsResult.isSuccess()) {
            final GoogleSignInAccount signInAccount = gsResult.getSignInAccount();
            if (signInAccount != null) {
                final String email = gsResult.getSignInAccount().getEmail();
                AsyncTaskCompat.executeParallel(new GoogleTokenTask(email, callback));
                return;//early return
            }
        }

        //notify social login failure
        WSError wsError;
        // No result (the sign-in activity gave no data) counts as the user's cancellation.
        Status status = gsResult != null ? gsResult.getStatus() : new Status(12501);
        // 12501: sign in cancelled by the user
        if (status.getStatusCode() == 12501) {
            String errorMsg = callback.getActivity().getString(R.string.errorMsg_connectCancel);
            wsError = new WSError(errorMsg);
        } else {
            // For other status codes, a canceled or interrupted status gives a WSError with a null
            // message. Otherwise the status message is used, or the status's toString() when that
            // message is empty.
            String errorMsg = null;
            if (!status.isCanceled()&&!status.isInterrupted()) {
                errorMsg = status.getStatusMessage();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = status.toString();
                }
            }
            wsError = new WSError(errorMsg);
        }

        callback.socialFailed(wsError);
    }

    //interactions
    public interface SocialLoginCallback {
        Fragment getFragment();

        FragmentActivity getActivity();

        View.OnTouchListener getTouchPositionUpdater();

        void animProgressReveal(@ColorRes int color);

        /**
         * May return null or empty. Only an exact match against a Google account on the device is
         * used.
         */
        String getMailProvidedByUser();

        /**
         * socialAuth carries the provider name, which is "google" or "facebook" in this file.
         */
        void socialLogin(String token, String socialAuth);

        /**
         * wsError can be null, or carry a null message, as handleResult() and handleGoogleResult()
         * show.
         */
        void socialFailed(WSError wsError);
    }

}
