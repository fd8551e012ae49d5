/*
 * Row view holder that shows a contest node's name, description and icon from its information
 * sheet. On a click it finds the adapter through the parent RecyclerView and passes its current
 * adapter position to chooseContest, so the adapter, not the holder, turns the row into a node.
 */
package com.garrino.gak.contestChooser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.configuration.contestTree.InformationSheet;
import com.garrino.genericak.R;

public class ContestChooserViewHolder extends RecyclerView.ViewHolder
{
	private final TextView contestName;
	private final ImageView contestIcon;
	private final TextView contestDescription;

	/**
	 * Protected so that custom holders returned through ContestChooserItemCustomization can
	 * subclass it.
	 */
	protected ContestChooserViewHolder(View itemView)
	{
		super(itemView);
		// The inflated layout, default or custom, must hold these three ids, or setContestType
		// fails on a null view.
		contestName = (TextView)itemView.findViewById(R.id.contestTypeItemName);
		contestIcon = (ImageView)itemView.findViewById(R.id.contestTypeItemIcon);
		contestDescription = (TextView)itemView.findViewById(R.id.contestTypeItemDescription);

		// Field initializers run right after super(), so itemClickListener is already set when it
		// is attached here.
		itemView.setOnClickListener(itemClickListener);
	}

	/**
	 * The cast assumes the row sits directly in a RecyclerView whose adapter is a
	 * ContestChooserAdapter.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			((ContestChooserAdapter)((RecyclerView)itemView.getParent()).getAdapter()).chooseContest(getAdapterPosition());
		}
	};

	public void setContestType(ContestNode contestNode)
	{
		InformationSheet informationSheet = contestNode.getInformationSheet();
		contestName.setText(informationSheet.getName());
		contestDescription.setText(informationSheet.getDescription());
		// An icon id of -1 means no icon, and the image view is cleared.
		if (informationSheet.getIconId() != -1)
		{
			contestIcon.setImageResource(informationSheet.getIconId());
		}
		else
		{
			contestIcon.setImageDrawable(null);
		}
	}
}
