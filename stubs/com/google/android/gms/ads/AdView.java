// Stand-in for play-services-ads (not served here; the ad network is a service that is not rebuilt): an empty banner view that is never filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
	// The network's "no fill" error code.
	private static final int ERROR_NO_FILL = 3;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdSize mAdSize;
	private AdListener mAdListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
		mAdSize = adSize;
	}

	public void setAdListener(AdListener adListener)
	{
		mAdListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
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

	public void resume()
	{
	}

	public void pause()
	{
	}

	public void destroy()
	{
		mMainHandler.removeCallbacksAndMessages(null);
	}
}
