/*
 * Hosts the contest chooser: a toolbar titled for exam selection and a fragment container that
 * starts with the first-step fragment. Fragment changes go through GAKFragmentDelegate, whose
 * toolbar updater re-evaluates the toolbar elevation after each change. A back press pops the
 * delegate's stack. When the delegate reports nothing left to show, the activity finishes and,
 * only if a contest was already saved, opens the screen that follows contest selection.
 */
package com.garrino.gak.contestChooser.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.contestChooser.fragments.ContestChooserFirstStepFragment;
import com.garrino.gak.ui.utils.ToolbarUtils;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.ui.home.NavigatorActivity;
import com.garrino.genericak.utils.GAKFragmentDelegate;
import com.garrino.genericak.utils.GAK_ScreenflowHelper;
import com.garrino.genericak.utils.PrefUtils;

public class ContestChooserActivity extends AppCompatActivity
{
	/**
	 * Bundle key under which chooser fragments receive the path of the node they list.
	 */
	public static final String EXTRA_KEY_NODE_PATH = "EXTRA_KEY_NODE_PATH";

	private GAKFragmentDelegate fragmentDelegate;
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		GAKActivityHelper.initContestTypeTheme(this); // MUST be called BEFORE calling super.onCreate()
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_time_chooser);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.select_exam);
		setSupportActionBar(toolbar);
		fragmentDelegate = buildFragmentDelegate();
		// On recreation the fragment manager restores the fragments, so adding one again would
		// stack a duplicate.
		if (savedInstanceState == null)
		{
			addChooserFragment();
		}
		toggleVisibilityActionBarElevation();
		GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(R.string.appTrackingViewContestChooser);
	}

	private GAKFragmentDelegate buildFragmentDelegate()
	{
		return new GAKFragmentDelegate(
						this,
						new NavigatorActivity()
						{
							// Requests from the delegate to show home-as-up do nothing here.
							@Override
							public void setHomeAsUp(boolean display) {}
						},
						R.id.fragmentContainer,
						new GAKFragmentDelegate.ToolbarUpdater()
						{
							@Override
							public void onUpdate()
							{
								toggleVisibilityActionBarElevation();
							}
						}
				);
	}

	private void addChooserFragment()
	{
		showFragment(ContestChooserFirstStepFragment.class, null, false);
	}

	public void showFragment(Class<? extends Fragment> fragmentClass, Bundle fragmentArgs, boolean addToBackStack)
	{
		fragmentDelegate.showFragment(fragmentClass, fragmentArgs, addToBackStack);
	}

	public void toggleVisibilityActionBarElevation()
	{
		// Elevation is on only when the delegate reports no top fragment visible.
		ToolbarUtils.toggleElevation(this, toolbar, !fragmentDelegate.hasTopFragmentVisible());
	}

	@Override
	public void onBackPressed()
	{
		// A true result keeps the activity open and only refreshes the elevation.
		boolean displayContestChooser = fragmentDelegate.onBackPressed();
		if (displayContestChooser)
		{
			toggleVisibilityActionBarElevation();
		}
		else
		{
			finish();
			// Without a saved contest, backing out of the first choice just closes the chooser.
			if (PrefUtils.Global.isContestChosen())
			{
				Intent intent = new Intent(this, GAK_ScreenflowHelper.getNextActivityAfterContestNodeChosen());
				startActivity(intent);
			}
		}
	}
}
