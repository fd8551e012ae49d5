/*
 * Loads the profile-completion page into a WebView under the user's access token, and tells the
 * host activity when the flow ends. build stores the redirect URL in the arguments. onCreateView
 * inflates the layout and configures the WebView, and onViewCreated then fills it once a token
 * arrives. Success is detected when the page navigates to a URL holding the success marker. A
 * missing URL or a token error ends the flow as not completed. Every ending goes through
 * handleEnd, which forwards to CompleteUserProfileActivity.
 */
package com.garrino.api.userProfile.internal.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrino.api.cyvivikAuth.RxAuth;
import com.garrino.api.userProfile.R;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;

import java.util.Collections;
import java.util.Map;

import rx.Subscriber;

/**
 * creates the bottomSheet & manages the webView.
 */

public class CompleteUserProfileBottomSheetFragment extends Fragment {

    public static final String TAG = CompleteUserProfileBottomSheetFragment.class.getSimpleName();
    public static final String KEY_REDIRECT_URL = "KEY_REDIRECT_URL";
    private static final String KEY_AUTHORIZATION = "Authorization";
    /**
     * Marker sent to the server as the redirect target, then looked for in navigated URLs to
     * detect completion.
     */
    private static final String REDIRECT_SUCCESS = "PROFILE_COMPLETE_REDIRECT";

    /**
     * Set in onCreateView, which runs before onViewCreated, so it is ready when the token callback
     * loads the page.
     */
    private WebView webView;

    public static Fragment build(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_REDIRECT_URL, url);

        Fragment fragment = new CompleteUserProfileBottomSheetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_user_profile, container, false);
        setupWebView(view);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View view) {
        webView = (WebView) view.findViewById(R.id.webContent);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // For example, a navigation to "done/PROFILE_COMPLETE_REDIRECT?x=1" contains the
                // marker, so it ends the flow as completed and returns true, and the WebView does
                // not load it. Any other URL returns false and loads normally.
                if (url.contains("/" + REDIRECT_SUCCESS)) {
                    handleEnd(true);
                    handled = true;
                }

                return handled;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        String redirectUrl = getArguments().getString(KEY_REDIRECT_URL);

        // A null or empty URL leaves nothing to load, so the flow ends at once as not completed.
        if (!TextUtils.isEmpty(redirectUrl)) {

            RxAuth.getToken().subscribe(new Subscriber() {

                @Override
                public void onCompleted() {
                    // nothing to do
                }

                @Override
                public void onError(Throwable e) {
                    // Failing to get a token ends the flow as not completed, so the activity
                    // closes instead of showing an empty page.
                    handleEnd(false);
                }

                @Override
                public void onNext(Object o) {
                    // The subscriber is raw, so each emitted value is cast to KeyCloakAccessToken
                    // before use.
                    KeyCloakAccessToken accessToken = (KeyCloakAccessToken) o;
                    loadWithToken(accessToken);
                }

                public void loadWithToken(KeyCloakAccessToken token) {
                    Map<String, String> headers = Collections.singletonMap(KEY_AUTHORIZATION, token.buildBearer());
                    // Appends with "&", so the stored URL is expected to carry a query already.
                    // For example, "profile?id=7" becomes
                    // "profile?id=7&redirectUrl=PROFILE_COMPLETE_REDIRECT".
                    String redirect = redirectUrl + "&redirectUrl=" + REDIRECT_SUCCESS;
                    webView.loadUrl(redirect, headers);
                }
            });
        } else {
            handleEnd(false);
        }
    }

    /**
     * ask end of the process to the activity.
     *
     * @param completed true is the process should be considered as
     *                  completed, else false.
     */
    public void handleEnd(boolean completed) {
        // The token callback can arrive after the fragment has left its activity, and this guard
        // then drops the call. The cast requires the host to be CompleteUserProfileActivity.
        if (!isDetached() && getActivity() != null) {
            ((CompleteUserProfileActivity) getActivity()).handleEnd(completed);
        }
    }

}
