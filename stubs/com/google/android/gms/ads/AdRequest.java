// Stand-in for play-services-ads (not served here; the ad network is a service that is not rebuilt): an empty ad request.
package com.google.android.gms.ads;

public class AdRequest
{
	private AdRequest()
	{
	}

	public static class Builder
	{
		public Builder()
		{
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
