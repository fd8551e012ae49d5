/*
 * Lets the hosting context supply its own chooser row layout and view holder.
 */
package com.garrino.gak.contestChooser;

import android.view.View;

public interface ContestChooserItemCustomization
{
	int onGetContestTypeChooserItemResId();
	ContestChooserViewHolder onGetContestTypeConfigItemViewHolder(View view);
}
