// Stand-in for play-services-ads (not served here; the ad network is a service that is not rebuilt): an interstitial that is never filled.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private final Context mContext;
	private String mAdUnitId;

	public InterstitialAd(Context context)
	{
		mContext = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest)
	{
		// Never filled. No caller sets a listener on the interstitial, so there is nobody to tell.
	}
}
