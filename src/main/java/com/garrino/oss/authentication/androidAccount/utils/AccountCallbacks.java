/*
 * Holds the listener interface that reports a retrieved password or its failure.
 */
package com.garrino.oss.authentication.androidAccount.utils;

public class AccountCallbacks
{
    public interface PasswordListener
    {
        void onPasswordRetrieved(String password);

        void onPasswordFailed(Exception exception);
    }
}
