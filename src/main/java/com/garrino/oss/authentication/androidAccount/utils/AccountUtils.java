package com.garrino.oss.authentication.androidAccount.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.ConnectionListener;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;

/**
 * The preferred account is the one the app is connected with: its name is kept in the shared
 * preferences until logout, and it counts only while the account still exists.
 */
public class AccountUtils
{
    private static final String PREFERENCES_NAME = "com.garrino.oss.authentication";
    private static final String KEY_PREFERRED_ACCOUNT_NAME = "KEY_PREFERRED_ACCOUNT_NAME";

    /**
     * The account is named after the token's e-mail, which is also the user name of the password
     * grant.
     */
    public static Account accountFromToken(KeyCloakAccessToken token, ApiConfig apiConfig)
    {
        return accountByName(token.getPayload().getEmail(), apiConfig);
    }

    public static Account accountByName(String name, ApiConfig apiConfig)
    {
        return new Account(name, apiConfig.getAccountType());
    }

    public static boolean accountExists(Account account, AccountManager accountManager)
    {
        for (Account existing : accountManager.getAccountsByType(account.type))
        {
            if (existing.equals(account))
                return true;
        }
        return false;
    }

    /**
     * Returns null when no account is preferred or when the preferred one was removed.
     */
    public static Account getAccount(Context context, String accountType)
    {
        String name = getPreferences(context).getString(KEY_PREFERRED_ACCOUNT_NAME, null);
        if (TextUtils.isEmpty(name))
            return null;

        Account account = new Account(name, accountType);
        return accountExists(account, AccountManager.get(context)) ? account : null;
    }

    /**
     * A null name clears the preferred account.
     */
    public static void setPreferredAccount(Context context, String name)
    {
        getPreferences(context).edit().putString(KEY_PREFERRED_ACCOUNT_NAME, name).apply();
    }

    /**
     * The preferences keep their listeners weakly, so the array holds them, keyed by the
     * connection listener's hash code.
     */
    public static void addConnectionListener(SparseArray<SharedPreferences.OnSharedPreferenceChangeListener> listeners,
                                             final ConnectionListener connectionListener)
    {
        SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
            {
                if (KEY_PREFERRED_ACCOUNT_NAME.equals(key))
                    connectionListener.onConnectionChanged(preferences.getString(key, null) != null);
            }
        };
        listeners.put(connectionListener.hashCode(), preferenceListener);
        getPreferences(AppLife.getAppContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public static void removeConnectionListener(SparseArray<SharedPreferences.OnSharedPreferenceChangeListener> listeners,
                                                ConnectionListener connectionListener)
    {
        SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = listeners.get(connectionListener.hashCode());
        if (preferenceListener != null)
        {
            getPreferences(AppLife.getAppContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
            listeners.remove(connectionListener.hashCode());
        }
    }

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
