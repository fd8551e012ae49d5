// Stand-in for play-services-analytics (not served here; Google Analytics is a service that is not rebuilt): a tracker that sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
	private String mScreenName;

	Tracker()
	{
	}

	public void setScreenName(String screenName)
	{
		mScreenName = screenName;
	}

	public void send(Map<String, String> params)
	{
	}
}
