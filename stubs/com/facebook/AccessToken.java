// Stand-in for the Facebook SDK (not served here; sign-in services are not rebuilt): a token that is never issued.
package com.facebook;

public class AccessToken
{
	private String mToken;

	public String getToken()
	{
		return mToken;
	}
}
