/*
 * Single-instance enum, registered as a configurator listener in BtsApplication.onCreate. It
 * caches the parsed PastPaperConfig in a static field and clears the cache when the contest
 * changes, so the next getPastPaperConfig call re-reads the new contest's themed values.
 */
package com.garrino.bts.configurator;

import com.garrino.gak.ConfiguratorListener;

public enum BtsConfigurator implements ConfiguratorListener
{
	BTS_CONFIGURATOR;

	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////

	private static PastPaperConfig pastPaperConfig = null;

	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////

	@Override
	public void onContestChanged()
	{
		BtsConfigurator.pastPaperConfig = null;
	}

	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////

	public PastPaperConfig getPastPaperConfig()
	{
		if (BtsConfigurator.pastPaperConfig == null)
		{
			BtsConfigurator.pastPaperConfig = PastPaperConfig.parse();
		}

		return (BtsConfigurator.pastPaperConfig);
	}
}
