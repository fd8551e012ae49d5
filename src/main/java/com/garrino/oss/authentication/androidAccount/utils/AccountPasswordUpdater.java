package com.garrino.oss.authentication.androidAccount.utils;

import android.accounts.Account;

/**
 * Gives the form of an account's password kept in the AccountManager, which is also the form sent
 * to the token endpoint; the password is kept as typed.
 */
public class AccountPasswordUpdater
{
    public static void updatePassword(Account account, String password, AccountCallbacks.PasswordListener listener)
    {
        listener.onPasswordRetrieved(password);
    }
}
