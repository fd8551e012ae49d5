// Stand-in for AdWords conversion tracking (not served here; AdWords is a service that is not rebuilt): install referrers are ignored.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver
{
	public InstallReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
