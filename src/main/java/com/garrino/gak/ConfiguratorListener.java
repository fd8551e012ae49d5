/*
 * Callback run on each registered listener once the contest-themed context has been rebuilt.
 */
package com.garrino.gak;

public interface ConfiguratorListener
{
	public void onContestChanged();
}
