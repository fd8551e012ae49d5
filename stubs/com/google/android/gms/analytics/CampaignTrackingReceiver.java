// Stand-in for play-services-analytics (not served here; Google Analytics is a service that is not rebuilt): install referrers are ignored.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver
{
	public CampaignTrackingReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
