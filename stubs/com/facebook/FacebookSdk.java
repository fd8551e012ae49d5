// Stand-in for the Facebook SDK (not served here; sign-in services are not rebuilt): init only records state and calls back.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private static volatile boolean sInitialized = false;
	private static volatile String sApplicationId = null;

	private FacebookSdk()
	{
	}

	public interface InitializeCallback
	{
		void onInitialized();
	}

	public static void sdkInitialize(Context context)
	{
		sdkInitialize(context, null);
	}

	public static void sdkInitialize(Context context, InitializeCallback callback)
	{
		sInitialized = true;
		if (callback != null) {
			callback.onInitialized();
		}
	}

	public static boolean isInitialized()
	{
		return sInitialized;
	}

	public static String getApplicationId()
	{
		return sApplicationId;
	}

	public static void setApplicationId(String applicationId)
	{
		sApplicationId = applicationId;
	}
}
