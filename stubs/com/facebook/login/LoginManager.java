// Stand-in for the Facebook SDK (not served here; sign-in services are not rebuilt): nobody is ever logged in, so log out does nothing.
package com.facebook.login;

public class LoginManager
{
	private static final LoginManager INSTANCE = new LoginManager();

	private LoginManager()
	{
	}

	public static LoginManager getInstance()
	{
		return INSTANCE;
	}

	public void logOut()
	{
	}
}
