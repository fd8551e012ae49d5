/*
 * First chooser step: lists the children of the root, or of the node named by the arguments, in a
 * two-column vertical grid. Tapping a leaf records the choice and leaves the chooser. Tapping an
 * inner node opens the second step for that node on the back stack, so back returns to this grid.
 */
package com.garrino.gak.contestChooser.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.contestChooser.ContestChooserAdapter;
import com.garrino.gak.contestChooser.activities.ContestChooserActivity;
import com.garrino.genericak.R;

public class ContestChooserFirstStepFragment extends BaseContestChooserFragment
{
	public static final String TAG = ContestChooserFirstStepFragment.class.getName();
	private RecyclerView recyclerContestList;
	private int nbColumn = 2;

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_contest_chooser_recycler;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View result = super.onCreateView(inflater, container, savedInstanceState);
		// Captured here because initContestList, run later from onViewCreated, needs this view.
		recyclerContestList = (RecyclerView)result.findViewById(R.id.contestList);
		return result;
	}

	@Override
	protected void initContestList(ContestNode node)
	{
		// Declares that the list's own size does not change with adapter contents, so RecyclerView
		// can skip a full re-layout on item changes.
		recyclerContestList.setHasFixedSize(true);
		recyclerContestList.setLayoutManager(new GridLayoutManager(getActivity(), nbColumn, GridLayoutManager.VERTICAL, false));
		recyclerContestList.setAdapter(new ContestChooserAdapter(contestChooserListener, node));
	}

	@Override
	protected void onContestChosen(ContestNode contestNode)
	{
		if (contestNode.isLeaf())
		{
			trackAction(contestNode,R.string.appTrackingViewCountryChoose);
			startNextActivity(contestNode);
		}
		else
		{
			// The dash-joined path is what getNodeFromPath resolves in the second step.
			goToNextChooserStep(contestNode.getPathWithDash());
		}
	}

	private void goToNextChooserStep(String nodePath)
	{
		((ContestChooserActivity)getActivity()).showFragment(ContestChooserSecondStepFragment.class, ContestChooserSecondStepFragment.buildBundle(nodePath), true);
	}

	@Override
	public boolean hasCustomAppBar() {
		return false;
	}
}
