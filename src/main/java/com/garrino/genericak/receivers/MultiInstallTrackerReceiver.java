package com.garrino.genericak.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Appelle le CampaignTrackingReceiver et son pere tutti quanti
 *
 */
public class MultiInstallTrackerReceiver extends BroadcastReceiver
{
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Appel de com.google.android.gms.analytics.CampaignTrackingReceiver
		CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
		// Both SDK receivers get the same context and intent, campaign tracking first. An
		// exception thrown by the first call would stop the second from running.
		campaignTrackingReceiver.onReceive(context, intent);

		// Appel de com.google.ads.conversiontracking.InstallReceiver
		InstallReceiver installReceiver = new InstallReceiver();
		installReceiver.onReceive(context, intent);
	}
}
