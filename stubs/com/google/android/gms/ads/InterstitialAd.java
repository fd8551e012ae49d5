// Stand-in for play-services-ads (not served here; the ad network is a service that is not rebuilt): an interstitial that is never filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
	// The network's "no fill" error code.
	private static final int ERROR_NO_FILL = 3;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private String mAdUnitId;
	private AdListener mAdListener;

	public InterstitialAd(Context context)
	{
		mContext = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener)
	{
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		// Never filled: the listener is told on the main thread, as the network would.
		mMainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(ERROR_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded()
	{
		return false;
	}

	public void show()
	{
	}
}
