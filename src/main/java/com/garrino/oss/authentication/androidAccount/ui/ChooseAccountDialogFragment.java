/*
 * Shows the accounts that have a stored password for the configured API and lets the user pick
 * one, connect to another account, or register a new one. Tapping an account records it and
 * dismisses the dialog; onDismiss then finishes the authentication activity with that account and
 * no token. Each of the two buttons sets actionChosen, so onDismiss leaves the activity open while
 * it switches to the connect or register fragment. Dismissing with neither an account nor a button
 * simply finishes the activity.
 */
package com.garrino.oss.authentication.androidAccount.ui;

import android.accounts.Account;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.ArrayAdapter;

import com.garrino.oss.authentication.R;
import com.garrino.oss.authentication.androidAccount.utils.AccountUtils;
import com.garrino.oss.authentication.auth.model.ApiConfig;

public class ChooseAccountDialogFragment extends AppCompatDialogFragment
{

	public static final String TAG = ChooseAccountDialogFragment.class.getSimpleName();
	private ArrayAdapter<AccountItem> accountAdapter;
	private Account selectedAccount;
	private ApiConfig apiConfig;
	private DialogInterface.OnClickListener accountClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialogInterface, int pos)
		{
			if (accountAdapter != null)
			{
				// Looks the account up again by its displayed name; if accountByName returns null,
				// onDismiss finishes the activity without a result.
				selectedAccount = AccountUtils.accountByName(accountAdapter.getItem(pos).name, apiConfig);
				dismiss();
			}
		}
	};
	/**
	 * Set by either button before dismissal so that onDismiss does not finish the activity.
	 */
	private boolean actionChosen = false;

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());
		builder.setTitle(getActivity().getString(R.string.chooseAccountTitle));

		apiConfig = new ApiConfig(getArguments());

		AccountItem[] accountsArray = AccountItem.fromAccounts(com.garrino.oss.authentication.auth.support.AccountUtils.getAccountsWithPassword(getContext(), apiConfig));

		// With a null account array no list is shown, leaving only the two buttons; the -1 below
		// means no row starts checked.
		if (accountsArray != null)
		{
			accountAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, accountsArray);
			builder.setSingleChoiceItems(accountAdapter, -1, accountClickListener);
		}

		builder.setNegativeButton(getActivity().getString(R.string.otherAccount), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				actionChosen = true;
				((AuthenticationActivity) getActivity()).switchToConnect();
			}
		});

		builder.setPositiveButton(getActivity().getString(R.string.addAccount), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				actionChosen = true;
				((AuthenticationActivity) getActivity()).switchToAddAccount();
			}
		});
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Runs after any dismissal, including a back press or an outside touch, as well as after
		// an account tap.
		if (!actionChosen)
		{
			if (selectedAccount != null)
				((AuthenticationActivity) getActivity()).finish(selectedAccount, null);
			else
			{
				FragmentActivity activity = getActivity();
				if (activity != null)
					activity.finish();
			}
		}
	}


	/**
	 * Représentation String d'un compte utilisateur
	 */
	private static class AccountItem
	{
		private String name;

		public AccountItem(String name)
		{
			this.name = name;
		}

		/**
		 * Transforme tous les comptes en éléments affichables
		 *
		 * @param accounts Les comptes d'un utilisateur
		 * @return Les éléments des comptes, ou null si aucun tableau de comptes
		 */
		public static AccountItem[] fromAccounts(Account[] accounts)
		{
			AccountItem[] items = null;
			if (accounts != null)
			{
				items = new AccountItem[accounts.length];
				for (int i = 0; i < accounts.length; i++)
					items[i] = new AccountItem(accounts[i].name);
			}
			return items;
		}

		@Override
		public String toString()
		{
			// ArrayAdapter renders each row through toString, so the list displays the account
			// names.
			return name;
		}
	}
}
