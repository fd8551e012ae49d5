// Stand-in for the Facebook SDK (not served here; app events are a service that is not rebuilt): events go nowhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger
{
	private AppEventsLogger()
	{
	}

	public static void activateApp(Context context, String applicationId)
	{
	}
}
