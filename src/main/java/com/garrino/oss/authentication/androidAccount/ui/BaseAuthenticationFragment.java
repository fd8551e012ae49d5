/*
 * Turns a token obtained by a token request into a device account and completes the authentication
 * activity. onTokenRetrieved builds the Account from the token and adds it to the AccountManager
 * if it is absent. When the token passes verification, it saves the token and finishes the
 * activity with it; otherwise it finishes with an error. If no activity is attached when the token
 * arrives, the token is held and the same steps run in onResume. Token failures are shown to the
 * user as a snackbar.
 */
package com.garrino.oss.authentication.androidAccount.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.garrino.oss.authentication.R;
import com.garrino.oss.authentication.androidAccount.utils.AccountUtils;
import com.garrino.oss.authentication.androidAccount.utils.TokenRequestTask;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakTokenVerifier;
import com.garrino.oss.authentication.auth.support.AccountTokenStore;
import com.google.api.client.auth.oauth2.TokenErrorResponse;

public class BaseAuthenticationFragment extends Fragment implements TokenRequestTask.TokenCallback2
{

	/**
	 * Les informations de l'API
	 */
	public ApiConfig apiConfig;

	/**
	 * Permet de vérifier le token lors de l'authentification
	 */
	private KeyCloakTokenVerifier tokenStore;

	/**
	 * Permet de sauvegarder KeyCloakAccessToken
	 */
	private KeyCloakAccessToken pendingToken;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retained so that pendingToken survives a configuration change while the activity is
		// recreated.
		setRetainInstance(true);

		// The arguments must carry the API configuration; the verifier built from it validates
		// tokens in finishWithToken.
		this.apiConfig = new ApiConfig(getArguments());
		this.tokenStore = new KeyCloakTokenVerifier(this.apiConfig);
	}

	/**
	 * Se lance après l'onCreate()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (pendingToken != null)
		{
			Account account = AccountUtils.accountFromToken(pendingToken, this.apiConfig);
			onAccountRetrieved(AccountManager.get(getActivity()), account);
			finishWithToken((AuthenticationActivity) getActivity(), pendingToken, account);
		}
	}

	@Override
	public void onTokenRetrieved(KeyCloakAccessToken token)
	{
		Account account = AccountUtils.accountFromToken(token, this.apiConfig);
		// The account is added once an activity is attached; when finishing is deferred it is
		// added on resume.
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			onAccountRetrieved(AccountManager.get(activity), account);
			pendingToken = null;
			finishWithToken((AuthenticationActivity) activity, token, account);
		}
		else
			pendingToken = token;
	}

	protected void onAccountRetrieved(AccountManager accountManager, Account account)
	{
		if (!AccountUtils.accountExists(account, accountManager))
			accountManager.addAccountExplicitly(account, null, null);
	}

	private void finishWithToken(AuthenticationActivity activity, KeyCloakAccessToken token, Account account)
	{
		// An invalid token still leaves the account added just before; only the token save and the
		// success result depend on this check.
		if (AccountTokenStore.isTokenValid(token, this.tokenStore))
		{
			AccountTokenStore.saveToken(activity, account, this.apiConfig, token);

			activity.finish(account, token);
		}
		else
			activity.finishBadly();
	}

	@Override
	public void onTokenFailed(TokenErrorResponse response)
	{
		View view = getView();
		if (view != null && response != null)
		{
			String message;
			// invalid_grant gets a fixed no-account message; other errors use the server
			// description, falling back to the error code when that description is empty.
			if (TextUtils.equals(response.getError(), "invalid_grant"))
				message = getString(R.string.errorMsg_noAccount);
			else
				message = response.getErrorDescription();

			Snackbar.make(
					view,
					TextUtils.isEmpty(message) ? response.getError() : message,
					Snackbar.LENGTH_LONG
			).show();
		}
	}

}
