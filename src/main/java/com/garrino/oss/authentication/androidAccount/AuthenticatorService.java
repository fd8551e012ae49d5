/*
 * A bound service that exposes the account authenticator to the system. onCreate builds the
 * authenticator, and onBind returns its binder, so the system needs onCreate to run before
 * binding.
 */
package com.garrino.oss.authentication.androidAccount;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service
{
    private AccountAuthenticator authenticator;

    @Override
    public void onCreate()
    {
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return authenticator.getIBinder();
    }
}
