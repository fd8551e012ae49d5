/*
 * Keeps two lists of points: the shown list drives the rows, and the retrieved list backs lookups
 * by id or position. swap fills both with the same contents and then dispatches a precomputed
 * DiffUtil result. setPointOfInterestRetrieved alone lets the two lists differ until
 * notifySyncData copies retrieved into shown and refreshes every row. Both lists copy what callers
 * pass in, but the getters return the live internal lists.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.libEntities.map.ui.home.pages.internal.exceptions.PoiNotFoundException;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

import java.util.ArrayList;
import java.util.List;

public class PointOfInterestAdapter extends RecyclerView.Adapter<PointOfInterestViewHolder>
{
	private LayoutInflater   inflater;
	private ViewHolderListener viewHolderListener;

	private List<PointOfInterest> pointOfInterestsShown;
	private List<PointOfInterest> pointOfInterestsRetrieved;

	public PointOfInterestAdapter(Context context, ViewHolderListener viewHolderListener)
	{
		this.inflater = LayoutInflater.from(context);
		this.viewHolderListener = viewHolderListener;
		// Both lists are created once and only cleared and refilled afterwards, so references
		// returned by the getters stay the same objects.
		pointOfInterestsShown = new ArrayList<>();
		pointOfInterestsRetrieved = new ArrayList<>();
	}

	@Override
	public PointOfInterestViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemLayoutView = inflater.inflate(R.layout.item_poi, parent, false);
		return new PointOfInterestViewHolder(itemLayoutView, viewHolderListener);
	}

	@Override
	public void onBindViewHolder(PointOfInterestViewHolder viewHolder, int position)
	{
		viewHolder.bindPosition(position);
		viewHolder.setData(pointOfInterestsShown.get(position));
	}

	@Override
	public int getItemCount()
	{
		return pointOfInterestsShown.size();
	}

	public boolean isEmpty()
	{
		return pointOfInterestsShown.isEmpty();
	}

	public void swap(List<PointOfInterest> newPointOfInterests, DiffUtil.DiffResult diffResult)
	{
		// The lists must hold the new data before dispatchUpdatesTo, because its notify calls
		// cause binds that read the shown list. The diff must have been computed from the old
		// shown list to newPointOfInterests.
		setPointOfInterestShown(newPointOfInterests);
		setPointOfInterestRetrieved(newPointOfInterests);
		diffResult.dispatchUpdatesTo(this);
	}

	private void setPointOfInterestShown(List<PointOfInterest> newPointOfInterests)
	{
		pointOfInterestsShown.clear();
		pointOfInterestsShown.addAll(newPointOfInterests);
	}

	public void setPointOfInterestRetrieved(List<PointOfInterest> newPointOfInterests)
	{
		pointOfInterestsRetrieved.clear();
		pointOfInterestsRetrieved.addAll(newPointOfInterests);
	}

	public PointOfInterest getPointOfInterestById(int id)
	{
		// This is a linear scan, and with duplicate ids the first match wins. A missing id throws
		// PoiNotFoundException instead of returning null.
		for (PointOfInterest pointOfInterest : pointOfInterestsRetrieved)
		{
			if (pointOfInterest.getId() == id)
			{
				return pointOfInterest;
			}
		}
		
		throw new PoiNotFoundException("Could not find point of interest, id: " + id);
	}

	public PointOfInterest getPointOfInterestAt(int position)
	{
		// This indexes the retrieved list, so it matches a row position only while the shown and
		// retrieved lists are in sync.
		return pointOfInterestsRetrieved.get(position);
	}

	public List<PointOfInterest> getPointOfInterestsShown()
	{
		return pointOfInterestsShown;
	}

	public void notifySyncData()
	{
		pointOfInterestsShown.clear();
		pointOfInterestsShown.addAll(pointOfInterestsRetrieved);
		// No diff is available here, so every row is refreshed.
		notifyDataSetChanged();
	}

	public List<PointOfInterest> getPointOfInterestsRetrieved()
	{
		return pointOfInterestsRetrieved;
	}

	/**
	 * Neither list change is announced here; the caller must notify the adapter.
	 */
	public void clearData()
	{
		pointOfInterestsShown.clear();
		pointOfInterestsRetrieved.clear();
	}
}
