// Stand-in for play-services-ads (not served here; the ad network is a service that is not rebuilt): banner sizes.
package com.google.android.gms.ads;

public class AdSize
{
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize()
	{
	}
}
