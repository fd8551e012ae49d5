/*
 * Callback that receives the contest node picked from the chooser list.
 */
package com.garrino.gak.contestChooser;

import com.garrino.gak.configuration.contestTree.ContestNode;

public interface ContestChooserListener
{
	void onContestSelected(ContestNode contestNode);
}
