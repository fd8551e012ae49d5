// Stand-in for the Facebook SDK (not served here; sign-in services are not rebuilt): no login activity ever returns, so results are ignored.
package com.facebook;

import android.content.Intent;

public class CallbackManager
{
	private CallbackManager()
	{
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}
}
