// Stand-in for the SmartAdServer SDK (not served here; the ad server is a service that is not rebuilt): an empty banner that is never filled.
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView
{
	public SASBannerView(Context context)
	{
		super(context);
	}
}
