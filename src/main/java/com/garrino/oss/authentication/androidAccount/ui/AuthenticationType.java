/*
 * Two authentication modes: signing in to an account, or registering one.
 */
package com.garrino.oss.authentication.androidAccount.ui;

public enum AuthenticationType
{
	CONNECT,
	REGISTER
}
