/*
 * Lists the accounts of the configured account type that have a non-empty stored password.
 */
package com.garrino.oss.authentication.auth.support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.garrino.oss.authentication.auth.model.ApiConfig;

import java.util.ArrayList;

public class AccountUtils
{

	
	/**
	 * Returns null only if AccountManager returns null. Otherwise it returns an array, possibly
	 * empty, in the order the manager lists the accounts.
	 */
	public static Account[] getAccountsWithPassword(Context context, final ApiConfig config)
	{
		final Account[] accounts = AccountManager.get(context).getAccountsByType(config.getAccountType());
		Account[] accountsWithPassword = null;
		if (accounts != null){
			ArrayList<Account> accountsWithPasswordTmp = new ArrayList<>();
			for (Account account : accounts){
				if (!TextUtils.isEmpty(AccountManager.get(context).getPassword(account))){
					accountsWithPasswordTmp.add(account);
				} 
			}
			accountsWithPassword = accountsWithPasswordTmp.toArray(new Account[accountsWithPasswordTmp.size()]);
		}

		return accountsWithPassword;
	}
}
