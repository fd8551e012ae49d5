// Stand-in for play-services-ads (not served here; the ad network is a service that is not rebuilt): ad load and close callbacks.
package com.google.android.gms.ads;

public class AdListener
{
	public AdListener()
	{
	}

	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdClosed()
	{
	}
}
