/*
 * Second chooser step: hands the given node to ContestPagerAdapter, shown in a ViewPager with
 * tabs, and that adapter reports taps to the shared listener. Only leaves are valid picks here,
 * and an inner node throws ConfigException because this step opens no further level.
 */
package com.garrino.gak.contestChooser.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.adapters.ContestPagerAdapter;

public class ContestChooserSecondStepFragment extends BaseContestChooserFragment
{
	private ViewPager pagerContestList;
	private TabLayout tabLayout;

	@Override
	protected void onContestChosen(ContestNode contestNode)
	{
		if (!contestNode.isLeaf())
		{
			throw new ConfigException(contestNode.toString());
		}

		trackAction(contestNode, R.string.appTrackingViewContestChooser);
		startNextActivity(contestNode);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View result = super.onCreateView(inflater, container, savedInstanceState);
		pagerContestList = (ViewPager)result.findViewById(R.id.contestList);
		tabLayout = (TabLayout)result.findViewById(R.id.tabLayout);
		return result;
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_contest_chooser_pager;
	}

	@Override
	protected void initContestList(ContestNode node)
	{
		ContestPagerAdapter adapter = new ContestPagerAdapter(getContext(), node, contestChooserListener);
		pagerContestList.setAdapter(adapter);
		tabLayout.setupWithViewPager(pagerContestList);
	}

	@Override
	public boolean hasCustomAppBar()
	{
		if (tabLayout != null)
		{
			// A custom app bar is claimed only when there is more than one tab. Before the view
			// exists, tabLayout is null and the answer is false.
			return tabLayout.getTabCount() > 1;
		}
		return false;
	}
}
