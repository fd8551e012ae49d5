/*
 * Signs in through Keycloak's web login page shown in a WebView, using the OAuth2
 * authorization-code flow. onCreate builds the AuthorizationCodeFlow from the Keycloak config.
 * onCreateView then uses it to build the authorization URL with the out-of-band redirect URI, sets
 * a remember-me cookie or clears cookies, and loads the page. When the WebView is about to open a
 * URL containing the response-code endpoint, the code is taken from that URL and exchanged for a
 * token on a background task, with this fragment passed as the task's callback.
 */
package com.garrino.oss.authentication.androidAccount.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrino.oss.authentication.R;
import com.garrino.oss.authentication.androidAccount.utils.TokenRequestTask;
import com.garrino.oss.authentication.auth.model.keycloak.KeycloakServer;
import com.garrino.oss.authentication.auth.model.keycloak.client.KeycloakConfig;
import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.AuthorizationCodeRequestUrl;
import com.google.api.client.auth.oauth2.AuthorizationCodeTokenRequest;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

public class WebViewAuthenticationFragment extends BaseAuthenticationFragment {

	/**
	 * Created in onCreate and used both to build the login URL and to turn the returned code into
	 * a token request; onCreateView relies on onCreate having run first.
	 */
	private AuthorizationCodeFlow authFlow;
	private View progressView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initAuthFlow();
	}

	private void initAuthFlow() {
		KeycloakConfig config = apiConfig.getKeycloakConfig();

		authFlow = new AuthorizationCodeFlow(BearerToken.authorizationHeaderAccessMethod(),
				new NetHttpTransport(), JacksonFactory.getDefaultInstance(),
				new GenericUrl(KeycloakServer.getTokenEndPointUrl(config)),
				KeycloakServer.getClientAuthentication(config), config.getClientId(),
				KeycloakServer.getAuthenticationEndPointUrl(config));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_webview, container, false);

		AuthorizationCodeRequestUrl requestUrl = authFlow.newAuthorizationUrl();
		// The same out-of-band redirect URI is set again on the token request in
		// handleRedirectUrl, since the code exchange must carry the value used here.
		String authorizationUrl = requestUrl.setRedirectUri("urn:ietf:wg:oauth:2.0:oob").build();

		progressView = root.findViewById(R.id.progress);
		// Visible until a page finishes loading, when onPageFinished hides it.
		progressView.setVisibility(View.VISIBLE);
		setupWebView((WebView) root.findViewById(R.id.webview), authorizationUrl);

		return root;
	}

	private void applyRememberMeCookie(String url) {
		String accountName = getAccountNameArgument();
		CookieManager cookieManager = CookieManager.getInstance();

		// With a known account name, a remember-me cookie is set for that user; otherwise all
		// cookies are removed, so no cookie from an earlier session is sent.
		if (!TextUtils.isEmpty(accountName)) {
			setRememberMeCookie(accountName, url, cookieManager);
		} else {
			clearCookies(cookieManager);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void clearCookies(CookieManager cookieManager) {
		// On API 21 and later, cookies are removed asynchronously and written out with flush;
		// older versions need a CookieSyncManager to push the removal to storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeAllCookies(null);
			cookieManager.flush();
		} else {
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getContext());
			cookieSyncMngr.startSync();

			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();

			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
	}

	private String getAccountNameArgument() {
		String accountName = getArguments().getString("KEY_ACCOUNT_NAME");
		return accountName;
	}

	@SuppressWarnings("deprecation")
	private void setRememberMeCookie(String accountName, String url, CookieManager cookieManager) {
		if (!TextUtils.isEmpty(accountName)) {
			// Repeats the emptiness check, so a direct call with an empty name sets nothing.
			cookieManager.setCookie(url, "KEYCLOAK_REMEMBER_ME=username:" + accountName);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
    private WebView setupWebView(WebView webView, String url) {
		// Cookies must be in place before loadUrl below, because the first request to the login
		// page sends them.
		applyRememberMeCookie(url);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				progressView.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from opening the response-code page once the
				// code has been taken; other URLs fall through to the default handling.
				return handleRedirectUrl(url) || super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.loadUrl(url);
		return webView;
	}

	private boolean handleRedirectUrl(String url) {
		boolean handled;

		// Matching is by substring, so any URL that contains the response-code endpoint counts,
		// query string included; the code is then taken from that same URL.
		if (url.contains(KeycloakServer.getResponseCodeEndPointUrl(apiConfig.getKeycloakConfig()))) {
			AuthorizationCodeTokenRequest tokenRequest = authFlow.newTokenRequest(KeycloakServer.extractCode(url))
					.setRedirectUri("urn:ietf:wg:oauth:2.0:oob");
			// The fragment itself is passed as the callback for the task's result.
			AsyncTaskCompat.executeParallel(new TokenRequestTask(WebViewAuthenticationFragment.this), tokenRequest);

			handled = true;
		} else {
			handled = false;
		}

		return handled;
	}
}
