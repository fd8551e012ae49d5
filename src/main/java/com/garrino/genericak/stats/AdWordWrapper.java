/*
 * Reports AdWords conversions, but only when the configurator has an analytics entity whose data
 * config carries a conversion id. The constructor reads that config once and caches the two flags
 * and the id, so the wrapper does not see later config changes. reportFirstLaunchEvent checks a
 * global first-launch preference, clears it, and then reports a conversion labelled with a string
 * resource.
 */
package com.garrino.genericak.stats;

import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.analytics.ConfigAnalytics;
import com.garrino.gak.entities.analytics.EntityAnalytics;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.PrefUtils;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class AdWordWrapper
{
	private boolean analyticsEnabled = false;

	private boolean adWordEnabled = false;

	private String conversionId;

	public AdWordWrapper()
	{
		analyticsEnabled = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAnalytics.class) == null ? false : true;
		if (analyticsEnabled) {
			adWordEnabled = ((ConfigAnalytics) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAnalytics.class)
					.getConfig()).getDataConfig().hasAdWordConversionId();
			if (adWordEnabled) {
				conversionId = 	((ConfigAnalytics) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAnalytics.class)
						.getConfig()).getDataConfig().getAdWordConversionId();
			}
		}
	}

	public void reportEvent(String label, String value)
	{
		if (analyticsEnabled && adWordEnabled) {
			// The last argument is the library's repeatable flag, so the same label may be
			// reported more than once.
			AdWordsConversionReporter.reportWithConversionId(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(),
					conversionId, label, value, true);
		}
	}

	private void reportEvent(int adWordTrackingFirstLaunchResId)
	{
		String labelValue = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getString(adWordTrackingFirstLaunchResId);
		// An empty label string skips the report entirely.
		if (!TextUtils.isEmpty(labelValue)) {
			reportEvent(labelValue, null);
		}
	}

	public void reportFirstLaunchEvent()
	{
		if (isAppFirstLaunch()) {
			// The flag is cleared before reporting, so the first-launch event is attempted at most
			// once, even when AdWords reporting is disabled.
			PrefUtils.Global.setIsFirstLaunch(false);
			reportEvent(R.string.adWordTrackingFirstLaunch);
		}
	}

	public boolean isAppFirstLaunch()
	{
		return (PrefUtils.Global.isFirstLaunch());
	}
}
