/*
 * Reports the outcome of an account-manager authentication flow to the
 * AccountAuthenticatorResponse carried in the launching intent. onCreate reads that response and
 * marks the request as continued. Subclasses store a result Bundle with
 * setAccountAuthenticatorResult before calling finish, which sends that result, or a cancel error
 * if none was set, and then drops the response.
 */
package com.garrino.oss.authentication.androidAccount.base;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AccountAuthenticatorActivity extends AppCompatActivity
{

	private AccountAuthenticatorResponse response = null;
	private Bundle result = null;
	private boolean resultSent;


	public final void setAccountAuthenticatorResult(Bundle result)
	{
		this.result = result;
	}

	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (response != null)
			response.onRequestContinued();
	}

	@Override
	public void finish()
	{
		resultSent = true;

		if (response != null)
		{
			if (result != null)
				response.onResult(result);
			else
				response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
			response = null;
		}

		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Reports a cancel when the activity is finishing without having passed through finish(),
		// so the caller is not left waiting.
		if (isFinishing() && !resultSent && response != null)
			response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");

		super.onDestroy();
	}

}
