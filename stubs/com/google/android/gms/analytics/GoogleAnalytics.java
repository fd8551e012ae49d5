// Stand-in for play-services-analytics (not served here; Google Analytics is a service that is not rebuilt): hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics sInstance;

	private GoogleAnalytics()
	{
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds)
	{
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker();
	}
}
