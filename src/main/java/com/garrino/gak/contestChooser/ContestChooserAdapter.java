/*
 * Shows the direct children of one contest tree node as RecyclerView rows and sends the tapped
 * row's node to the listener given at construction. Each row holder is made by
 * ContestChooserViewHolderBuilder and bound from the child at its position. On a click, the holder
 * calls chooseContest with its position.
 */
package com.garrino.gak.contestChooser;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garrino.gak.configuration.contestTree.ContestNode;

import java.util.ArrayList;

public class ContestChooserAdapter extends RecyclerView.Adapter<ContestChooserViewHolder>
{
	private final ArrayList<ContestNode> data;
	private ContestChooserListener contestChooserListener;

	public ContestChooserAdapter(ContestChooserListener contestChooserListener, ContestNode root)
	{
		// Only the root's direct children are listed, not deeper descendants, and positions index
		// into this list.
		this.data = root.getChildren();
		this.contestChooserListener = contestChooserListener;
	}

	@Override
	public ContestChooserViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return buildViewHolder(parent);
	}

	protected ContestChooserViewHolder buildViewHolder(ViewGroup parent)
	{
		return new ContestChooserViewHolderBuilder((RecyclerView)parent).build();
	}

	@Override
	public void onBindViewHolder(ContestChooserViewHolder holder, int position)
	{
		holder.setContestType(data.get(position));
	}

	@Override
	public int getItemCount()
	{
		return data.size();
	}

	public void chooseContest(int position)
	{
		contestChooserListener.onContestSelected(data.get(position));
	}
}
