package com.garrino.oss.authentication.androidAccount.runtimePermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.os.Message;

import com.garrino.oss.appLife.AppLife;

/**
 * Single entry point to check the account permission, and to ask for it when it is missing.
 */
public class AccountPermissionHelper
{

	/**
	 * Verifie la permission pour les comptes utilisateur.
	 * Si la permission n'est pas accordee, la demande de permission est lancee.
	 *
	 * @param message Message a emettre si la permission est accordee par la suite
	 * @return true si la permission est deja accordee
	 */
	public static synchronized boolean sendOrRequestPermission(Message message)
	{
		boolean ok = !AccountPermissionFragment.isAccountPermissionMissing();

		if (!ok)
			showPermissionFragment(message);

		return ok;
	}


	/**
	 * Affiche le fragment de demande de permission
	 *
	 * @param message Message a emettre si la permission est accordee
	 */
	@TargetApi(23)
	private static void showPermissionFragment(Message message)
	{
		// Without a foreground activity nothing is shown and the message is never sent; the call
		// still returns false.
		final Activity activity = AppLife.tryGetTopActivity();
		if (activity != null)
		{
			final FragmentManager manager = activity.getFragmentManager();
			// While a request is showing, later calls add nothing, and their messages are not
			// kept.
			if (manager.findFragmentByTag(AccountPermissionFragment.TAG) == null)
			{
				AccountPermissionFragment fragment = new AccountPermissionFragment();
				fragment.setArguments(AccountPermissionFragment.createArguments(message));
				manager.beginTransaction().add(fragment, AccountPermissionFragment.TAG).commit();
				// Executed at once so that the next call's findFragmentByTag sees this fragment
				// and does not add a second one.
				manager.executePendingTransactions();
			}
		}
	}

}
