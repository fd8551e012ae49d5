// Stand-in for the Facebook SDK (not served here; sign-in services are not rebuilt): a login result that is never produced.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
	private AccessToken mAccessToken;

	public AccessToken getAccessToken()
	{
		return mAccessToken;
	}
}
