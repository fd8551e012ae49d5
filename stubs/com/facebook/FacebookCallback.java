// Stand-in for the Facebook SDK (not served here; sign-in services are not rebuilt): login result callback.
package com.facebook;

public interface FacebookCallback<RESULT>
{
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
