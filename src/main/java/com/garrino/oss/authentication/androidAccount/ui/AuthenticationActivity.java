package com.garrino.oss.authentication.androidAccount.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.garrino.oss.authentication.R;
import com.garrino.oss.authentication.androidAccount.base.AccountAuthenticatorActivity;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;

/**
 * Hosts the account flows (sign in, registration, account choice, incompatible version) and
 * reports the result to the AccountManager caller.
 */
public class AuthenticationActivity extends AccountAuthenticatorActivity
{

	/**
	 * Paramètre qui permet d'aller à l'inscription
	 */
	public final static String KEY_GO_TO_REGISTER = "KEY_GO_TO_REGISTER";
	/**
	 * Nom du compte préexistant
	 */
	public final static String KEY_ACCOUNT_NAME = "KEY_ACCOUNT_NAME";
	/**
	 * Les infos de l'API
	 */

	private ApiConfig apiConfig;


	/**
	 * Crée un intent pour authentifier un compte déjà existant
	 *
	 * @param context    Le context
	 * @param response   L'AccountAuthenticatorResponse
	 * @param intentData L'intent des données
	 * @param accountName Le nom du compte
	 * @return L'intent pour ouvrir l'activité
	 */
	public static Intent createConfirmAccountIntent(Context context, AccountAuthenticatorResponse response, Bundle intentData, String accountName)
	{
		// A null or empty account name leaves KEY_ACCOUNT_NAME out of the intent.
		final Intent intent = createNewAccountIntent(context, response, intentData);
		if (!TextUtils.isEmpty(accountName))
			intent.putExtra(KEY_ACCOUNT_NAME, accountName);
		return intent;
	}

	/**
	 * Crée un intent pour choisir le compte (ou se connecter a un autre compte)
	 *
	 * @param context    Le context
	 * @param response   L'AccountAuthenticatorResponse
	 * @param intentData L'intent des données
	 * @return L'intent pour ouvrir l'activité
	 */
	public static Intent createChooseAccountIntent(Context context, AccountAuthenticatorResponse response, Bundle intentData)
	{
		final Intent intent = createNewAccountIntent(context, response, intentData);
		// Read in onCreate to open the account list instead of the authentication fragment.
		intent.putExtra("KEY_CHOOSE_ACCOUNT", true);
		return intent;
	}

	/**
	 * Crée un intent pour s'authentifier à un compte
	 *
	 * @param context    Le context
	 * @param response   L'AccountAuthenticatorResponse
	 * @param intentData L'intent des données
	 * @return L'intent pour ouvrir l'activité
	 */
	public static Intent createNewAccountIntent(Context context, AccountAuthenticatorResponse response, Bundle intentData)
	{
		final Intent intent = new Intent(context, AuthenticationActivity.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		// Copied after the response, so a response key inside intentData would replace it.
		intent.putExtras(intentData);
		return intent;
	}

	public static Intent incompatibleVersionIntent(Context context, AccountAuthenticatorResponse response, Bundle intentData)
	{
		final Intent intent = createNewAccountIntent(context, response, intentData);
		// Checked before KEY_CHOOSE_ACCOUNT in onCreate, so it wins when both are set.
		intent.putExtra("KEY_INCOMPATIBLE_VERSION", true);
		return intent;
	}

	/**
	 * Lancement de l'activité
	 * Récupère les informations de l'Intent pour l'initialisation du fragment
	 *
	 * @param savedInstance L'état sauvegardé de l'activité
	 */
	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		setContentView(R.layout.activity_authentication);

		final Bundle extras = getIntent().getExtras();
		// Only on first creation; after recreation the fragment manager restores the dialog or
		// fragment.
		if (savedInstance == null)
		{
			if (extras.getBoolean("KEY_INCOMPATIBLE_VERSION", false))
			{
				IncompatibleDialogFragment dialogFragment = new IncompatibleDialogFragment();
				dialogFragment.show(getSupportFragmentManager(), IncompatibleDialogFragment.TAG);
			}
			else if (extras.getBoolean("KEY_CHOOSE_ACCOUNT", false))
			{
				ChooseAccountDialogFragment dialogFragment = new ChooseAccountDialogFragment();
				dialogFragment.setArguments(extras);
				dialogFragment.show(getSupportFragmentManager(), ChooseAccountDialogFragment.TAG);
			}
			else
			{
				setupFragment(extras);
			}
		}

		// Runs on every creation, including recreation, so the listener is attached to the current
		// fragment manager.
		observeBackStack();
	}

	private void setupFragment(Bundle intentData)
	{
		// initApiConfig calls finishBadly on invalid extras; the isFinishing check then keeps a
		// fragment from being built without apiConfig.
		initApiConfig(intentData);
		// Données invalides : l'activité se termine déjà
		if (isFinishing())
			return;

		// The native fragment class is instantiated by name, so it needs a public no-argument
		// constructor.
		Fragment fragment = createAuthFragment();
		fragment.setArguments(intentData);
		// Replace without a back stack entry, so switching between connect and register keeps the
		// up button hidden.
		replaceFragment(fragment);
	}

	/**
	 * Affiche la bonne action onOptionsItemSelected exécutée par l'utilisateur
	 *
	 * @param item Item cliqué par l'utilisateur
	 * @return  true si l'action a été entièrement traitée sinon false
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Initialise l'objet ApiConfig avec les données du Bundle
	 *
	 * @param bundle L'intent des données
	 */
	private void initApiConfig(Bundle bundle)
	{
		if(ApiConfig.isValidExtras(bundle))
		{
			apiConfig = new ApiConfig(bundle);
		}
		else
		{
			finishBadly();
		}
	}

	/**
	 * Change le fragment actuellement utilisé
	 *
	 * @param fragment nouveau fragment
	 */
	private void replaceFragment(Fragment fragment)
	{
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragmentContainer, fragment)
				.commit();
	}

	/**
	 * Créer un fragment pour s'authentifier
	 *
	 * @return le fragment à utiliser
	 */
	private Fragment createAuthFragment()
	{
		return apiConfig.getUseNativeAuthentication()
				? Fragment.instantiate(this, apiConfig.getNativeAuthenticationFragmentClass())
				: new WebViewAuthenticationFragment();
	}

	/**
	 * Active le bouton back si on arrive à un nouveau Fragment.
	 * Le met aussi à jour à chaque changement de la pile des fragments.
	 */
	private void observeBackStack()
	{
		updateHomeButton();
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{
			@Override
			public void onBackStackChanged()
			{
				updateHomeButton();
			}
		});
	}

	/**
	 * Défini si le bouton d'origine doit être affiché.
	 */
	private void updateHomeButton()
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			int count = getSupportFragmentManager().getBackStackEntryCount();
			// The up arrow is shown only when there is at least one back stack entry.
			boolean hasBack = count != 0;
			actionBar.setDisplayHomeAsUpEnabled(hasBack);
		}
	}

	/**
	 * Termine le proccessus
	 *
	 * @param account L'account créé
	 * @param token   Le token d'accès utilisateur
	 */
	public void finish(Account account, KeyCloakAccessToken token)
	{
		Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
		// The token is null when an existing account is picked from the list; the result then
		// carries only the type and name.
		if (token != null)
			intent.putExtra(AccountManager.KEY_AUTHTOKEN, token.getAccessTokenString());

		// Stored before finish(), which hands it to the AccountManager caller; setResult serves a
		// caller using startActivityForResult.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Termine le processus avec une erreur
	 */
	public void finishBadly()
	{
		// No result is set, so the base finish() reports a cancel error to the caller.
		finish();
	}

	/**
	 * Passe à l'inscription d'un nouveau compte
	 */
	public void switchToAddAccount()
	{
		// Written into the activity's intent, so the new fragment's arguments and later reads of
		// getIntent() carry the flag.
		getIntent().putExtra(KEY_GO_TO_REGISTER, true);
		setupFragment(getIntent().getExtras());
	}

	public void switchToConnect()
	{
		getIntent().putExtra(KEY_GO_TO_REGISTER, false);
		setupFragment(getIntent().getExtras());
	}

}
